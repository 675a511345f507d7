/*
 * Runs the Search tab end to end on a launched app. It submits a query across every universe and
 * checks that the chips follow section order. It reruns a query from the history list, checks how
 * history is kept, and saves the search as an alert. The wide-screen Config keeps the save
 * dialog's text field able to settle.
 */
package com.melvivia.ka.search

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.launchApp
import com.melvivia.ka.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w800dp-h2400dp")
class SearchTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Left edge in root coordinates of the first node with the text; indexing throws if there is
     * none.
     */
    private fun left(text: String) = compose.onAllNodesWithText(text)[0].fetchSemanticsNode().boundsInRoot.left

    @Test
    fun searchesEveryUniverseRerunsHistoryAndSavesTheSearch() {
        launchApp().use {
            compose.onNodeWithText("Recherche").performClick()
            val field = compose.onNode(hasSetTextAction())
            field.performTextInput("Limoilou")
            // The IME action submits the typed query.
            field.performImeAction()
            // lou-ka and trouve-ka hold the word; trouve-ka's section comes last.
            compose.waitForText("Grand 4½ rénové à Limoilou")
            // The filter chips follow the section order (the first node of each wordmark is its chip).
            assertTrue(left("LOU·KA") < left("TROUVE·KA"))
            val list = compose.onNode(hasScrollToNodeAction())
            // Scrolling to the last section's item proves it is in the scrollable list; the list
            // then returns to the top.
            list.performScrollToNode(hasText("Où manger la meilleure poutine à Québec"))
            list.performScrollToIndex(0)

            field.performTextReplacement("Rosemont")
            field.performImeAction()
            compose.waitForText("6½ familial à Rosemont")
            field.performTextClearance()
            // With the field cleared the history shows, and tapping an entry reruns it.
            compose.onNodeWithText("Limoilou").performClick()
            compose.waitForText("Grand 4½ rénové à Limoilou")
            // History is newest first and holds no duplicates: Limoilou, Rosemont, Limoilou gives
            // Limoilou then Rosemont.
            assertEquals("Limoilou\nRosemont", Prefs.searchHistory)

            compose.onNodeWithContentDescription("Sauvegarder cette recherche et créer une alerte").performClick()
            compose.onNodeWithText("Enregistrer").performClick()
            // Saving is asynchronous, so the test waits up to 15 s for the store to hold the
            // search.
            compose.waitUntil(15_000) { RecentsStore.shared!!.savedSearches.value.isNotEmpty() }
            val saved = RecentsStore.shared!!.savedSearches.value.single()
            // The dialog's default name is the query, and the saved universe is lou-ka.
            assertEquals(listOf("Limoilou", "Limoilou", "lou-ka"), listOf(saved.name, saved.query, saved.universeID))
        }
    }
}
