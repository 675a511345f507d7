/*
 * Calls doSearch and sortItems directly, with plain mutable states standing for the screen's
 * state. The first test checks that a query is trimmed, that a blank query does nothing and that
 * history is reordered and capped at eight. It also checks that a universe whose fetch fails
 * leaves no section, and that the states are reset when the search ends. The second checks where
 * items without a price go under each sort.
 */
package com.melvivia.ka.search

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.core.Universe
import com.melvivia.ka.stubs.KAServices
import com.melvivia.ka.ui.doSearch
import com.melvivia.ka.ui.sortItems
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SearchRulesTest {
    @Test
    fun searchRulesTrimKeepHistoryShortAndDropFailingUniverses() {
        KAServices.start()
        KAServices.reset()
        val history = (1..8).map { "q$it" }
        // History is stored as one newline-joined string.
        Prefs.setSearchHistoryValue(history.joinToString("\n"))
        val submitted = mutableStateOf("")
        val searching = mutableStateOf(false)
        val selected = mutableStateOf(setOf("lou-ka"))
        val sections = mutableStateOf<List<Pair<Universe, List<KAItem>>>>(emptyList())
        // auto-ka is copied with another domain, so of the two universes only lou-ka can answer.
        val searchables = listOf(Ecosystem.universe("lou-ka")!!, Ecosystem.universe("auto-ka")!!.copy(domain = "www.panne.example"))

        runBlocking { doSearch(history, searchables, submitted, searching, selected, sections, "   ") }
        assertEquals(history.joinToString("\n"), Prefs.searchHistory)
        // A whitespace-only query leaves both history and the submitted text untouched.
        assertEquals("", submitted.value)

        runBlocking { doSearch(history, searchables, submitted, searching, selected, sections, " q3 ") }
        // " q3 " is trimmed and moved to the front without a duplicate, so the count stays eight.
        assertEquals(listOf("q3", "q1", "q2", "q4", "q5", "q6", "q7", "q8"), Prefs.searchHistory.split("\n"))
        runBlocking { doSearch(history, searchables, submitted, searching, selected, sections, "Rosemont ") }
        assertEquals("Rosemont", Prefs.searchHistory.split("\n").first())
        // A new query goes in front and the list stays at eight, so one older entry is dropped.
        assertEquals(8, Prefs.searchHistory.split("\n").size)
        // auto-ka holds « Rosemont » too, but its fetch fails: only lou-ka's section remains.
        assertEquals(listOf("lou-ka"), sections.value.map { it.first.id })
        assertEquals(listOf("6½ familial à Rosemont"), sections.value[0].second.map { it.title })
        assertEquals("Rosemont", submitted.value)
        assertEquals(false, searching.value)
        // The selection made before the search is cleared once it ends.
        assertEquals(emptySet<String>(), selected.value)
    }

    @Test
    fun priceSortPutsItemsWithoutAPriceLastBothWays() {
        // Indexes map to prices: x:0 none, x:1 300, x:2 100, x:3 none, x:4 200.
        val items = listOf(null, 300.0, 100.0, null, 200.0).mapIndexed { i, p -> KAItem("x:$i", "x", "t$i", price = p) }
        fun ids(sort: String) = sortItems(items, sort).map { it.id }
        assertEquals(listOf("x:0", "x:1", "x:2", "x:3", "x:4"), ids("pertinence"))
        // 100, 200 and 300 come in order, then the two unpriced items keep their input order.
        assertEquals(listOf("x:2", "x:4", "x:1", "x:0", "x:3"), ids("prixAsc"))
        // Descending is not just the ascending order reversed: unpriced items still come last.
        assertEquals(listOf("x:1", "x:4", "x:2", "x:0", "x:3"), ids("prixDesc"))
    }
}
