/*
 * Wraps a home-shelf fetch for one universe as a suspend function object: invoke asks
 * UniverseService for 8 items and returns them paired with the universe, so the caller knows which
 * shelf each result belongs to.
 */
package com.melvivia.ka.ui

import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe
import com.melvivia.ka.core.UniverseService
import kotlinx.coroutines.CoroutineScope

/**
 * Has the shape of a coroutine block taking its scope, so an instance can be handed to a coroutine
 * builder.
 */
internal class FetchFeaturedShelf(
    private val universe: Universe
) : suspend (CoroutineScope) -> Pair<Universe, List<KAItem>> {
    override suspend fun invoke(scope: CoroutineScope): Pair<Universe, List<KAItem>> {
        // A failed fetch yields an empty list for this universe
        val items = runCatching { UniverseService.fetch(universe, limit = 8) }.getOrNull()
        // The pair is returned even when the fetch failed, with an empty list as its second value.
        return universe to (items ?: emptyList())
    }
}
