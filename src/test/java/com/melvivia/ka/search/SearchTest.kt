package com.melvivia.ka.search

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.core.Universe
import com.melvivia.ka.launchApp
import com.melvivia.ka.stubs.KAServices
import com.melvivia.ka.ui.doSearch
import com.melvivia.ka.ui.sortItems
import com.melvivia.ka.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
class SearchTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun searchesEveryUniverseRerunsHistoryAndSavesTheSearch() {
        launchApp().use {
            compose.onNodeWithText("Recherche").performClick()
            val field = compose.onNode(hasSetTextAction())
            field.performTextInput("Limoilou")
            field.performImeAction()
            // lou-ka and trouve-ka hold the word; trouve-ka's section comes last.
            compose.waitForText("Grand 4½ rénové à Limoilou")
            compose.waitForText("Où manger la meilleure poutine à Québec")
            assertTrue(top("Lou-") < top("Trouve-"))

            field.performTextReplacement("Rosemont")
            field.performImeAction()
            compose.waitForText("2021 Hyundai Kona")
            field.performTextClearance()
            compose.onNodeWithText("Limoilou").performClick()
            compose.waitForText("Grand 4½ rénové à Limoilou")
            assertEquals("Limoilou\nRosemont", Prefs.searchHistory)

            compose.onNodeWithContentDescription("Sauvegarder cette recherche et créer une alerte").performClick()
            compose.onNodeWithText("Enregistrer").performClick()
            compose.waitUntil(15_000) { RecentsStore.shared!!.savedSearches.value.isNotEmpty() }
            val saved = RecentsStore.shared!!.savedSearches.value.single()
            assertEquals(listOf("Limoilou", "Limoilou", "lou-ka"), listOf(saved.name, saved.query, saved.universeID))
        }
    }

    @Test
    fun searchRulesTrimKeepHistoryShortAndDropFailingUniverses() {
        KAServices.start()
        KAServices.reset()
        val history = (1..8).map { "q$it" }
        Prefs.setSearchHistoryValue(history.joinToString("\n"))
        val submitted = mutableStateOf("")
        val searching = mutableStateOf(false)
        val selected = mutableStateOf(setOf("lou-ka"))
        val sections = mutableStateOf<List<Pair<Universe, List<KAItem>>>>(emptyList())
        val searchables = listOf(Ecosystem.universe("lou-ka")!!, Ecosystem.universe("auto-ka")!!.copy(domain = "www.panne.example"))

        runBlocking { doSearch(history, searchables, submitted, searching, selected, sections, "   ") }
        assertEquals(history.joinToString("\n"), Prefs.searchHistory)
        assertEquals("", submitted.value)

        runBlocking { doSearch(history, searchables, submitted, searching, selected, sections, " q3 ") }
        assertEquals(listOf("q3", "q1", "q2", "q4", "q5", "q6", "q7", "q8"), Prefs.searchHistory.split("\n"))
        runBlocking { doSearch(history, searchables, submitted, searching, selected, sections, "Rosemont ") }
        assertEquals("Rosemont", Prefs.searchHistory.split("\n").first())
        assertEquals(8, Prefs.searchHistory.split("\n").size)
        // auto-ka holds « Rosemont » too, but its fetch fails: only lou-ka's section remains.
        assertEquals(listOf("lou-ka"), sections.value.map { it.first.id })
        assertEquals(listOf("6½ familial à Rosemont"), sections.value[0].second.map { it.title })
        assertEquals("Rosemont", submitted.value)
        assertEquals(false, searching.value)
        assertEquals(emptySet<String>(), selected.value)
    }

    @Test
    fun priceSortPutsItemsWithoutAPriceLastBothWays() {
        val items = listOf(null, 300.0, 100.0, null, 200.0).mapIndexed { i, p -> KAItem("x:$i", "x", "t$i", price = p) }
        fun ids(sort: String) = sortItems(items, sort).map { it.id }
        assertEquals(listOf("x:0", "x:1", "x:2", "x:3", "x:4"), ids("pertinence"))
        assertEquals(listOf("x:2", "x:4", "x:1", "x:0", "x:3"), ids("prixAsc"))
        assertEquals(listOf("x:1", "x:4", "x:2", "x:0", "x:3"), ids("prixDesc"))
    }
}
