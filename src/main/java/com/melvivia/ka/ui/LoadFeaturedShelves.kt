/*
 * Starts one FetchFeaturedShelf job per given universe in the caller's scope. It waits for all of
 * them and stores the shelves that have items, in the order of universes.
 */
package com.melvivia.ka.ui

import androidx.compose.runtime.MutableState
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Featured universe shelves: one job per universe, in parallel; shelves without items are dropped.
 */
internal class LoadFeaturedShelves(
    private val universes: List<Universe>,
    private val featured: MutableState<List<Pair<Universe, List<KAItem>>>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // FetchFeaturedShelf(universe) is itself the async block, so it runs with the caller's
        // scope as receiver. If any shelf fails, awaitAll rethrows and featured is not written.
        val results = universes.map { universe -> scope.async(block = FetchFeaturedShelf(universe)) }.awaitAll()
        // Only empty item lists are dropped, and order is kept.
        featured.value = results.filter { it.second.isNotEmpty() }
    }
}
