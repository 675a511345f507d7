package com.melvivia.ka.apika

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.launchApp
import com.melvivia.ka.ui.playgroundEndpoints
import com.melvivia.ka.ui.playgroundURL
import com.melvivia.ka.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class ApiKaPlaygroundTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun endpointIsCalledWithItsParameters() {
        launchApp()
        compose.onNodeWithText("Explorer").performClick()
        compose.onNodeWithText("Les données de KA en API").performClick()
        compose.waitForText("/v1/stats")
        compose.onNodeWithText("/v1/universes/{id}/items").performClick()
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

    @Test fun pathParametersReplaceTheirNameAndFilledQueryParametersFollow() {
        val items = playgroundEndpoints.first { it.path == "/v1/universes/{id}/items" }
        assertEquals(
            "https://www.api-ka.example/v1/universes/lou-ka/items?q=grand%204%C2%BD&limit=5",
            playgroundURL("https://www.api-ka.example", items, mapOf("id" to "lou-ka", "q" to "grand 4½", "city" to " ", "limit" to "5")),
        )
        val one = playgroundEndpoints.first { it.path == "/v1/items/{universeId}/{id}" }
        assertEquals(
            "https://www.api-ka.example/v1/items/job-ka/a%20b%2Fc",
            playgroundURL("https://www.api-ka.example", one, mapOf("universeId" to "job-ka", "id" to "a b/c")),
        )
    }
}
