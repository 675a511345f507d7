/*
 * Checks how playgroundURL builds a request URL from an endpoint's path template and a map of
 * parameter values.
 */
package com.melvivia.ka.apika

import com.melvivia.ka.ui.playgroundEndpoints
import com.melvivia.ka.ui.playgroundURL
import org.junit.Assert.assertEquals
import org.junit.Test

class ApiKaPlaygroundRulesTest {
    @Test fun pathParametersReplaceTheirNameAndFilledQueryParametersFollow() {
        val items = playgroundEndpoints.first { it.path == "/v1/universes/{id}/items" }
        // {id} is replaced by lou-ka, and the blank city value is dropped. q is percent-encoded,
        // with a space as %20 and ½ as its UTF-8 bytes %C2%BD.
        assertEquals(
            "https://www.api-ka.example/v1/universes/lou-ka/items?q=grand%204%C2%BD&limit=5",
            playgroundURL("https://www.api-ka.example", items, mapOf("id" to "lou-ka", "q" to "grand 4½", "city" to " ", "limit" to "5")),
        )
        val one = playgroundEndpoints.first { it.path == "/v1/items/{universeId}/{id}" }
        // Path values are encoded too, and "/" becomes %2F, so "a b/c" stays one path segment.
        assertEquals(
            "https://www.api-ka.example/v1/items/job-ka/a%20b%2Fc",
            playgroundURL("https://www.api-ka.example", one, mapOf("universeId" to "job-ka", "id" to "a b/c")),
        )
    }
}
