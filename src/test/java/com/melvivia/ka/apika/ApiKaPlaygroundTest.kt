/*
 * Opens the API playground from the Explorer tab, sends a request for one endpoint, and reads the
 * status, timing and body shown for a known universe and then an unknown one.
 */
package com.melvivia.ka.apika

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.launchApp
import com.melvivia.ka.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The tall screen qualifier gives the layout room for the nodes tapped below.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class ApiKaPlaygroundTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun endpointIsCalledWithItsParameters() {
        launchApp().use {
            compose.onNodeWithText("Explorer").performClick()
            compose.onNodeWithText("Les données de KA en API").performClick()
            compose.waitForText("/v1/stats")
            compose.onNodeWithText("/v1/universes/{id}/items").performClick()
            // Envoyer stays disabled while the required id* field is empty.
            compose.onNodeWithText("Envoyer").assertIsNotEnabled()
            compose.onNodeWithText("id*").performTextInput("lou-ka")
            compose.onNodeWithText("Envoyer").performClick()
            compose.waitForText("HTTP 200")
            compose.waitForText(" ms", substring = true)
            compose.waitForText("\"universe\": \"lou-ka\"", substring = true) // pretty-printed

            compose.onNodeWithText("id*").performTextReplacement("nulle-part")
            compose.onNodeWithText("Envoyer").performClick()
            compose.waitForText("HTTP 404")
            compose.waitForText("Univers inconnu : nulle-part", substring = true)
        }
    }
}
