package com.melvivia.ka.core

import com.melvivia.ka.stubs.KAServices
import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** Core rules the jobs load their data through, run against the KA services stand-in. */
class CoreServicesTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before fun setUp() {
        KAServices.start()
        KAServices.reset()
        // The rule gives each test a fresh folder, so a body cached by one test cannot answer a
        // fetch in the next.
        ApiClient.cacheDir = tmp.newFolder("cache")
    }

    private fun u(id: String) = Ecosystem.universe(id)!!

    @Test fun jsonHelpersReadLooselyAndNeverThrow() {
        val o = ApiClient.json.parseToJsonElement(
            """{"a": 12.0, "b": 12.5, "c": "", "d": true, "e": ["x", 2], "f": "7", "g": null}""",
        ).jsonObject
        // A whole double reads as "12" with no decimal, while 12.5 keeps its decimal. An empty
        // string and a boolean read as null, and an array is joined with ", ".
        assertEquals("12", o["a"].text)
        assertEquals("12.5", o["b"].text)
        assertNull(o["c"].text)
        assertNull(o["d"].text)
        assertEquals("x, 2", o["e"].text)
        // A numeric string such as "7" is not parsed, so numberOrNull gives null.
        assertNull(o["f"].numberOrNull)
        assertEquals(true, o["d"].boolOrNull)
        assertNull(o["missing"].objectOrNull)
        // str takes the first key that has text: c is empty and g is null, so f's "7" wins. num in
        // the same way skips the string f and returns b's 12.5.
        assertEquals("7", o.str("c", "g", "f"))
        assertEquals(12.5, o.num("f", "b")!!, 0.0)
    }

    @Test fun cachedBodyServesASecondFetchWithinItsTtlAndANon2xxThrows() = runBlocking {
        val url = UniverseService.listURL(u("lou-ka"))!!
        val first = ApiClient.fetchJson(url, 600)
        KAServices.add("lou-ka", buildJsonObject { put("id", "lou-999"); put("title", "Nouveau 5½") })
        assertEquals(first, ApiClient.fetchJson(url, 600))
        assertNotEquals(first, ApiClient.fetchJson(url, 0))
        assertThrows(IOException::class.java) { runBlocking { ApiClient.fetchJson("https://www.lou-ka.example/api/inconnu") } }
        // Ends the runBlocking block with Unit so the test method returns nothing; otherwise its
        // last value would be the Throwable from assertThrows.
        Unit
    }

    @Test fun totalsReadTotalOrCountAndLiveTotalsFollowTheStatsDotPaths() = runBlocking {
        // total reads the list's count. trouve-ka has a total only when it has a query, and null
        // without one.
        val listed = UniverseService.fetch(u("lou-ka")).size
        assertEquals(listed, UniverseService.total(u("lou-ka")))
        assertEquals(UniverseService.fetch(u("trouve-ka"), "poutine").size, UniverseService.total(u("trouve-ka"), "poutine"))
        assertNull(UniverseService.total(u("trouve-ka")))
        assertEquals(listed, UniverseService.liveTotal(u("lou-ka")))
        // liveTotal tries the statTotalKeys in order. A dot path that does not resolve, like
        // listings.missing, falls through to "total". A key list with only "listings" yields null.
        assertEquals(listed, UniverseService.liveTotal(u("lou-ka").copy(statTotalKeys = listOf("listings.missing", "total"))))
        assertNull(UniverseService.liveTotal(u("lou-ka").copy(statTotalKeys = listOf("listings"))))
    }

    @Test fun trouveKaMakesNoRequestWithoutAQuery() = runBlocking {
        KAServices.stop()
        assertTrue(UniverseService.fetch(u("trouve-ka")).isEmpty())
        assertThrows(IOException::class.java) { runBlocking { UniverseService.fetch(u("lou-ka")) } }
        Unit
    }

    @Test fun eachMapperShapeTurnsTheRawFieldsIntoAnItem() = runBlocking {
        // Fetches the universe's list, with an optional query, and keeps its first mapped item.
        suspend fun first(id: String, q: String? = null) = UniverseService.fetch(u(id), q).first()
        with(first("lou-ka")) {
            assertEquals("lou-ka:lou-101", id)
            assertEquals("${1295.0.money0}/mois", priceLabel)
            assertTrue(KAItem.Fact("Taille", "4½") in facts)
            assertTrue(detail.startsWith("Beau 4½") && "Chauffage & eau" in detail)
            assertEquals(imageURLs.first(), imageURL)
            assertEquals(46.8268, latitude!!, 0.0)
        }
        with(first("auto-ka")) {
            assertEquals("2016 Honda Civic", title)
            assertTrue(KAItem.Fact("Kilométrage", "${86000.frFormatted} km") in facts)
        }
        with(first("food-ka")) {
            assertEquals("food-ka", universeID)
            assertEquals(12.99.money2, priceLabel)
            assertTrue(KAItem.Fact("En solde", "Oui") in facts)
        }
        with(first("resto-ka")) {
            assertEquals("resto-ka:le-roi-de-la-poutine", id)
            assertEquals("$", priceLabel)
        }
        with(first("sorti-ka")) { assertEquals("Gratuit", priceLabel) }
        with(first("crea-ka")) {
            assertEquals(KAItem.Fact("Profil", "https://www.crea-ka.example/c/camillecuisine"), links.first())
            assertEquals("184 k abonnés", priceLabel)
        }
        with(first("job-ka")) {
            assertEquals("${85000.0.money0}/an", priceLabel)
            assertEquals("Vous développerez nos applications mobiles en Kotlin & Jetpack Compose.", detail)
        }
        with(first("trouve-ka", "poutine")) { assertTrue(subtitle!!.contains("la poutine est reine")) }
    }
}
