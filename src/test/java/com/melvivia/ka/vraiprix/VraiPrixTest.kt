/*
 * Runs the address search on the VraiPrix screen. Results list each unit with its apartment.
 * Opening a unit while KAServices is stopped shows the unavailable message. After a restart, the
 * estimate shows its amount, range, confidence level, yearly roles and construction year.
 */
package com.melvivia.ka.vraiprix

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.core.money0
import com.melvivia.ka.launchApp
import com.melvivia.ka.stubs.KAServices
import com.melvivia.ka.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class VraiPrixTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Types a street, submits it and waits for a unit row, which is how each visit starts.
     */
    private fun search() {
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("avenue cartier")
        field.performImeAction()
        compose.waitForText("1010, avenue Cartier app. 3") // units show their apartment
    }

    @Test fun addressSearchOpensTheEstimate() {
        launchApp().use {
            compose.onNodeWithText("Explorer").performClick()
            compose.onNodeWithText("La vraie valeur d'une adresse").performClick()
            search()
            // Stopping after the results load makes only the estimate request fail.
            KAServices.stop()
            compose.onNodeWithText("1010, avenue Cartier app. 5").performClick()
            compose.waitForText("Estimation indisponible")

            compose.onNodeWithContentDescription("Retour").performClick()
            KAServices.start()
            // The search runs again because the screen was left through Retour.
            search()
            compose.onNodeWithText("1010, avenue Cartier app. 3").performClick()
            // Stand-in rule: role 2026 (286 000 $) × Québec's market ratio 1.12, to the thousand; steady roles give level A.
            compose.waitForText(320_000.0.money0)
            compose.onNodeWithText("Fourchette", substring = true).assertExists()
            compose.onNodeWithText("Confiance A").assertExists()
            // One role per year from 2021 to 2026 is shown.
            for (year in 2021..2026) compose.onNodeWithText("$year").assertExists()
            compose.onNodeWithText("Année de construction").assertExists()
            compose.onNodeWithText("1962").assertExists()
        }
    }
}
