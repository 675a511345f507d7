/*
 * Walks the Explorer tab: a universe card's stats, the rental list filtered by a room chip and a
 * maximum rent, a search inside the search universe, and the error text shown once KAServices
 * stops. The narrow-screen Config sets the layout the taps are made on.
 */
package com.melvivia.ka.universes

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.launchApp
import com.melvivia.ka.stubs.KAServices
import com.melvivia.ka.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class UniversesTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * True when at least one node has the text; unlike onNodeWithText it never fails on none.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun explorerListsUniversesAndTheirFilteredItems() {
        launchApp().use {
            compose.onNodeWithText("Explorer").performClick()
            compose.waitForText("6 logements") // the stand-in's lou-ka stats
            compose.onNodeWithText("Tous les logements à louer").performClick()
            compose.waitForText("6½ familial à Rosemont")

            compose.onNodeWithText("4½").performClick()
            compose.onNodeWithText("Loyer max").performTextInput("1500")
            // The list updates asynchronously, so the test waits until only the Limoilou 4½ of the
            // three listings remains under the chip and the rent limit of 1500.
            compose.waitUntil(15_000) {
                shown("Grand 4½ rénové à Limoilou") && !shown("4½ sur le Plateau, près du métro") && !shown("3½ meublé dans Montcalm")
            }

            // Back returns to the universe cards.
            compose.onNodeWithContentDescription("Retour").performClick()
            compose.onNodeWithText("Le moteur du web québécois").performClick()
            compose.waitForText("Cherchez le web québécois")
            val field = compose.onNode(hasSetTextAction())
            field.performTextInput("poutine")
            field.performImeAction()
            compose.waitForText("Où manger la meilleure poutine à Québec")

            // Stopping KAServices makes the next search fail, so the screen shows its error text.
            KAServices.stop()
            field.performTextReplacement("sentiers")
            field.performImeAction()
            compose.waitForText("Impossible de charger")
        }
    }
}
