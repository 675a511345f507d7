/*
 * Checks RecentsStore's saved-search alert rules against a file in a temporary folder. A first
 * refresh records a search's total without counting anything new, and later refreshes count growth
 * over that total. markSeen folds the count into the total, and a search with alerts off is never
 * touched. A second store built on the same file must read back identical state. A search removed
 * while a refresh is still running stays removed.
 */
package com.melvivia.ka.recents

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.stubs.KAServices
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RecentsRulesTest {
    /**
     * A fresh folder per test, so the store starts from the JSON written below and not from an
     * earlier run.
     */
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun alertsRecordTheTotalFirstThenCountGrowthUntilSeenAndSkipSearchesSwitchedOff() = runBlocking {
        KAServices.start()
        KAServices.reset()
        val file = File(tmp.root, "recents.json")
        file.writeText(
            """{"searches": [{"id": "on", "name": "Poutine", "universeID": "resto-ka", "query": "poutine"},
               {"id": "off", "name": "Sushi", "universeID": "resto-ka", "query": "sushi", "alertsOn": false}]}""",
        )
        val store = RecentsStore(file)
        // Returns (lastTotal, newCount) for one saved search; first throws if the id is missing.
        fun counts(id: String) = store.savedSearches.value.first { it.id == id }.let { it.lastTotal to it.newCount }

        store.refreshAlerts()
        // The first refresh finds one poutine result: it becomes lastTotal, and newCount stays 0.
        assertEquals(1 to 0, counts("on"))
        for (n in 1..2) KAServices.add("resto-ka", buildJsonObject { put("slug", "p$n"); put("name", "Poutine $n") })
        // Emptying the cache makes the next refresh fetch again instead of reusing the earlier
        // total of 1.
        ApiClient.cacheDir?.listFiles()?.forEach { it.delete() }
        store.refreshAlerts()
        // lastTotal stays 1 and newCount is 3 − 1 = 2.
        assertEquals(1 to 2, counts("on"))
        assertEquals(null to 0, counts("off"))

        store.markSeen("on")
        // The seen total is 1 + 2 = 3, and the count goes back to 0.
        assertEquals(3 to 0, counts("on"))
        store.record(KAItem(id = "lou-ka:loft", universeID = "lou-ka", title = "Loft au canal"))
        // Reading the same file again proves that both lists were persisted before these calls
        // returned.
        val reread = RecentsStore(file)
        assertEquals(store.savedSearches.value, reread.savedSearches.value)
        assertEquals(store.viewed.value, reread.viewed.value)

        // A search removed while the refresh awaits the totals stays removed.
        val refresh = launch { store.refreshAlerts() }
        // runBlocking runs on one thread, so the launched refresh only starts here and then
        // suspends while it awaits the totals, letting remove run in between.
        yield()
        store.remove("on")
        refresh.join()
        assertEquals(listOf("off"), store.savedSearches.value.map { it.id })
    }
}
