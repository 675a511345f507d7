package com.melvivia.ka.agent

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.UniverseService
import com.melvivia.ka.launchApp
import com.melvivia.ka.stubs.KAServices
import com.melvivia.ka.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AgentChatTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun askSuggestion() {
        // The matcher needs the node's text list to be exactly ["Ka"], so a button whose label
        // only contains Ka, such as Lou-Ka, does not match.
        compose.onNode(SemanticsMatcher("le bouton Ka") { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf("Ka") } and hasClickAction())
            .performClick()
        compose.waitForText("Combien de logements à louer ?")
        compose.onNodeWithText("Combien de logements à louer ?").performClick()
    }

    @Test fun suggestionGetsAToolChipThenTheStreamedAnswer() {
        launchApp().use {
            val count = runBlocking { UniverseService.liveTotal(Ecosystem.universe("lou-ka")!!) }
            askSuggestion()
            val answer = "J'ai trouvé $count logements sur Lou-Ka"
            compose.waitForText(answer, substring = true)
            val chip = compose.onNodeWithText("SEARCH LOU KA").getBoundsInRoot()
            val bubble = compose.onNodeWithText(answer, substring = true).getBoundsInRoot()
            // The tool chip must end at or above the top of the answer bubble, which shows that
            // the tool message is placed before the streamed answer.
            assertTrue(chip.bottom <= bubble.top)
        }
    }

    @Test fun unreachableAgentShowsTheErrorBubble() {
        launchApp().use {
            KAServices.stop()
            askSuggestion()
            compose.waitForText("Désolé, une erreur est survenue", substring = true)
        }
    }
}
