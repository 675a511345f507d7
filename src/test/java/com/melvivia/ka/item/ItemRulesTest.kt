/*
 * Checks the favourites and recents stores directly, each backed by its own JSON file in a
 * temporary folder.
 */
package com.melvivia.ka.item

import com.melvivia.ka.core.FavoritesStore
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.RecentsStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ItemRulesTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Builds a bare lou-ka item; n sets both its id and its title.
     */
    private fun item(n: Int) = KAItem(id = "lou-ka:$n", universeID = "lou-ka", title = "Logement $n")

    /**
     * Lists each collection's name with the ids it holds, in store order.
     */
    private fun FavoritesStore.names(): List<Pair<String, List<String>>> =
        collections.value.map { c -> c.name to c.items.map { it.id } }

    @Test
    fun favouritesGoToTheChosenCollectionMoveAndKeepTheLastCollection() {
        val file = File(tmp.root, "fav.json")
        val store = FavoritesStore(file)
        store.addCollection("Voyage")
        // A new store starts with one collection, and addCollection appends Voyage after it.
        val (first, trip) = store.collections.value
        store.toggle(item(1), trip.id)
        // An unknown collection id sends the item to the first collection, "Mes favoris".
        store.toggle(item(2), "inconnue")
        assertEquals(listOf("Mes favoris" to listOf("lou-ka:2"), "Voyage" to listOf("lou-ka:1")), store.names())
        // Toggling an item that is already saved removes it, even if the id given is for another
        // collection. move then shifts item 2 from Mes favoris into Voyage.
        store.toggle(item(1), first.id)
        store.move(item(2), trip.id)
        assertEquals(listOf("Mes favoris" to emptyList<String>(), "Voyage" to listOf("lou-ka:2")), store.names())
        store.removeCollection(first.id)
        // The first removal succeeds, but Voyage is the last collection left, so it stays.
        store.removeCollection(trip.id)
        assertEquals(listOf("Voyage" to listOf("lou-ka:2")), store.names())
        // A new store read from the same file sees the same collections, so every change was
        // written to disk.
        assertEquals(store.collections.value, FavoritesStore(file).collections.value)
    }

    @Test
    fun historyKeepsEachItemOnceNewestFirstAndAtMost30() {
        val store = RecentsStore(File(tmp.root, "recents.json"))
        (0..30).forEach { store.record(item(it)) }
        store.record(item(10))
        val ids = store.viewed.value.map { it.id }
        assertEquals(30, ids.size)
        assertEquals(listOf("lou-ka:10", "lou-ka:30", "lou-ka:29"), ids.take(3))
        assertEquals(ids.distinct(), ids)
        assertEquals("lou-ka:1", ids.last())
    }
}
