package com.melvivia.ka.ui

import androidx.compose.runtime.MutableState
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.Editorial
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.UniverseService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Editorial collections in parallel, keyed by collection id; collections with an unknown universe
 * are skipped and a failed fetch yields an empty list.
 */
internal class LoadEditorialItems(
    private val state: MutableState<Map<String, List<KAItem>>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Unknown universes are filtered out before async, so they never start a fetch or get a
        // map entry.
        val fetched = Editorial.collections.mapNotNull { collection ->
            Ecosystem.universe(collection.universeID)?.let { universe ->
                scope.async<Pair<String, List<KAItem>>> {
                    // A thrown error or a null result becomes an empty list, so the collection's
                    // id is still present with no items. Each fetch asks for at most 8 items.
                    collection.id to (runCatching {
                        UniverseService.fetch(universe, collection.query, limit = 8, params = collection.params)
                    }.getOrNull() ?: emptyList())
                }
            }
        }.awaitAll()
        // If two collections share an id, the later one wins.
        state.value = fetched.toMap()
    }
}
