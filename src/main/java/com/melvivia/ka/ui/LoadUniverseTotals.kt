package com.melvivia.ka.ui

import androidx.compose.runtime.MutableState
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.UniverseService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Fetch live totals for every universe in parallel and store them in [totals].
 * Universes without a total are left out of the map.
 */
internal class LoadUniverseTotals(
    private val totals: MutableState<Map<String, Int>>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Fetches one total per universe in parallel and pairs each with the universe's id.
    val results = Ecosystem.all.map { u -> scope.async { u.id to UniverseService.liveTotal(u) } }.awaitAll()
    // Only null totals are removed, so a universe with a total of 0 keeps its entry.
    totals.value = results.mapNotNull { (id, total) ->
      total?.let { id to it }
    }.toMap()
  }
}
