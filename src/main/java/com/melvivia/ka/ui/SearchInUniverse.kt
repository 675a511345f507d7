package com.melvivia.ka.ui

import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe
import com.melvivia.ka.core.UniverseService
import kotlinx.coroutines.CoroutineScope

internal class SearchInUniverse(
    private val u: Universe,
    private val q: String,
) : suspend (CoroutineScope) -> Pair<Universe, List<KAItem>> {
    override suspend fun invoke(scope: CoroutineScope): Pair<Universe, List<KAItem>> {
        // A failing universe contributes an empty result list
        val list = runCatching { UniverseService.fetch(u, q, limit = 8) }.getOrNull()

        return u to (list ?: emptyList())
    }
}
