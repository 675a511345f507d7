/*
 * Keeps the user's favourite items grouped in named collections, published as a StateFlow and
 * saved as JSON in one file. The constructor loads that file. Every change goes through update,
 * which replaces the whole list in memory and then rewrites the file. Items are matched by id
 * only, so an item counts as a favourite wherever it is stored.
 */
package com.melvivia.ka.core

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class FavoritesStore(private val file: File) {
    /**
     * ignoreUnknownKeys lets a saved file with extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val _collections = MutableStateFlow<List<FavCollection>>(emptyList())
    val collections: StateFlow<List<FavCollection>> = _collections

    init {
        // A missing file or bad JSON gives an empty list instead of an exception.
        val decoded = runCatching {
            json.decodeFromString<List<FavCollection>>(file.readText())
        }.getOrNull().orEmpty()
        // An empty result is replaced by one default collection, so toggle's fallback to index 0
        // has a target.
        _collections.value = decoded.ifEmpty {
            listOf(FavCollection(name = "Mes favoris"))
        }
    }

    val allItems: List<KAItem> get() = _collections.value.flatMap { it.items }

    fun isFavorite(item: KAItem): Boolean =
        _collections.value.any { coll -> coll.items.any { it.id == item.id } }

    /**
     * The flow is set before the write, and write errors are swallowed, so memory and disk can
     * differ until the next successful update.
     */
    private fun update(block: (List<FavCollection>) -> List<FavCollection>) {
        _collections.value = block(_collections.value)
        runCatching {
            file.parentFile?.mkdirs()
            file.writeText(json.encodeToString(_collections.value))
        }
    }

    /** Ajoute/retire un item (toggle cœur rapide). */
    fun toggle(item: KAItem, collectionID: String? = null) {
        if (isFavorite(item)) {
            // Removing strips the id from every collection, not just one.
            update { cols -> cols.map { c -> c.copy(items = c.items.filter { it.id != item.id }) } }
        } else {
            // A null or unknown collectionID gives -1 from indexOfFirst, so the item goes to the
            // first collection. It is added at the front, so the newest item comes first.
            update { cols ->
                val target = cols.indexOfFirst { it.id == collectionID }.let { i ->
                    if (i >= 0) i else 0
                }
                cols.mapIndexed { i, c ->
                    if (i == target) c.copy(items = listOf(item) + c.items) else c
                }
            }
        }
    }

    fun addCollection(name: String) {
        // Blank names are ignored. Names are stored trimmed, so "  Autos " becomes "Autos".
        val n = name.trim(); if (n.isEmpty()) return
        update { it + FavCollection(name = n) }
    }

    fun removeCollection(id: String) {
        // The last remaining collection is never removed. An unknown id changes nothing but still
        // rewrites the file.
        if (_collections.value.size > 1) update { cols -> cols.filter { it.id != id } }
    }

    /** Déplace un item d'une collection à une autre. */
    fun move(item: KAItem, collectionID: String) {
        update { cols ->
            cols.map { c ->
                val without = c.items.filter { it.id != item.id }
                // The item is removed from every list before it is put at the front of the target,
                // so it ends up stored once.
                if (c.id == collectionID) c.copy(items = listOf(item) + without)
                else c.copy(items = without)
            }
        }
    }

    companion object {
        @Volatile var shared: FavoritesStore? = null
    }
}
