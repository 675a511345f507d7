/*
 * Tests the VraiPrix search rules at two levels. runVraiPrixSearch skips queries of two characters
 * or fewer after trimming, and clears searching when it is done. VraiPrixService.search encodes
 * spaces as %20 and drops rows missing an id or an address. That second test answers from its own
 * loopback HttpServer, reached through ApiClient.LOCAL_BASE_PROPERTY, which is restored
 * afterwards.
 */
package com.melvivia.ka.vraiprix

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.VPResult
import com.melvivia.ka.core.VraiPrixService
import com.melvivia.ka.stubs.KAServices
import com.melvivia.ka.ui.runVraiPrixSearch
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class VraiPrixRulesTest {
    @Test fun onlyQueriesOfMoreThanTwoCharactersSearch() = runBlocking {
        KAServices.start()
        // A sentinel result, so a skipped search shows up as results left untouched.
        val before = listOf(VPResult("x", "ancienne", "", null))
        val query = mutableStateOf(" ca ")
        val searching = mutableStateOf(false)
        val results = mutableStateOf(before)
        runVraiPrixSearch(query, searching, results)
        // " ca " trims to two characters, so nothing is fetched.
        assertEquals(before, results.value)
        query.value = " car "
        runVraiPrixSearch(query, searching, results)
        // " car " trims to three characters, which is enough to search.
        assertEquals(listOf("vp-1001", "vp-1002"), results.value.map { it.id })
        assertFalse(searching.value)
    }

    /** A server of the test's own: the stand-in has no incomplete rows and decodes "+" and "%20" alike. */
    @Test fun searchDropsRowsWithoutIdOrAddressAndSendsSpacesAsPercent20() = runBlocking {
        var rawQuery = ""
        // Port 0 lets the system pick a free port; a backlog of 0 takes the default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            rawQuery = ex.requestURI.rawQuery
            // Three rows: one complete, one without an id and one without an address.
            val body = """{"results":[{"id":"a","adresse":"1, rue de la Paix","apt":"4"},{"adresse":"2, rue de la Paix"},{"id":"c"}]}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // The previous base is kept so that finally can restore it for the other tests.
        val base = System.getProperty(ApiClient.LOCAL_BASE_PROPERTY)
        System.setProperty(ApiClient.LOCAL_BASE_PROPERTY, "http://127.0.0.1:${server.address.port}")
        try {
            val results = VraiPrixService.search("rue de la Paix")
            assertEquals("q=rue%20de%20la%20Paix", rawQuery)
            // Only row a survives, with its apartment appended after app.
            assertEquals(listOf("1, rue de la Paix app. 4"), results.map { it.adresse })
        } finally {
            if (base == null) System.clearProperty(ApiClient.LOCAL_BASE_PROPERTY) else System.setProperty(ApiClient.LOCAL_BASE_PROPERTY, base)
            // stop(0) closes the server without waiting for exchanges to finish.
            server.stop(0)
        }
    }
}
