/*
 * Unit checks of UniverseService: listURL's query string, and fetch reading the different response
 * envelopes the universes answer with.
 */
package com.melvivia.ka.universes

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.UniverseService
import com.melvivia.ka.stubs.KAServices
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UniverseServiceRulesTest {
    @Test fun listURLKeepsTheListPathQueryAndSortsParams() {
        // The expected URL starts with status=active, then q and city, then the params sorted by
        // name with the blank beds dropped, and ends with limit=30. Spaces become %20, and é is
        // percent-encoded as its UTF-8 bytes.
        assertEquals(
            "https://www.immo-ka.example/api/listings?status=active&q=grand%20duplex&city=L%C3%A9vis&price_max=500000&price_min=100000&limit=30",
            UniverseService.listURL(Ecosystem.universe("immo-ka")!!, "grand duplex", "Lévis",
                params = mapOf("price_min" to "100000", "price_max" to "500000", "beds" to "")),
        )
    }

    /** food-ka answers under "items", crea-ka "hits", fabri-ka a bare array, trouve-ka "results". */
    @Test fun fetchReadsEveryEnvelope() = runBlocking {
        KAServices.start()
        KAServices.reset()
        for ((id, query, count) in listOf(Triple("food-ka", null, 5), Triple("crea-ka", null, 4), Triple("fabri-ka", null, 4), Triple("trouve-ka", "poutine", 1))) {
            // A null query lists a universe's items; trouve-ka is given a query. The id is passed
            // as the message, so a failure names the universe.
            assertEquals(id, count, UniverseService.fetch(Ecosystem.universe(id)!!, query).size)
        }
    }
}
