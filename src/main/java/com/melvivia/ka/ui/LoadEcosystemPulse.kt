/*
 * Fetches a live total for every universe in Ecosystem.all concurrently. It drops null totals and
 * stores the rest as pairs ranked from largest to smallest.
 */
package com.melvivia.ka.ui

import androidx.compose.runtime.MutableState
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.Universe
import com.melvivia.ka.core.UniverseService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** Pulse: live total per universe, ranked by volume; universes without a total are left out. */
internal class LoadEcosystemPulse(
    private val state: MutableState<List<Pair<Universe, Int>>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // All requests start in the caller's scope before any is awaited. If one throws, awaitAll
        // rethrows and state keeps its old value.
        val counted = Ecosystem.all.map { universe -> scope.async { universe to UniverseService.liveTotal(universe) } }.awaitAll()
        // For example, A=5, B=null, C=12 gives [(C,12),(A,5)]. The sort is stable, so equal totals
        // keep the order of Ecosystem.all.
        state.value = counted
            .mapNotNull { (universe, total) -> total?.let { universe to it } }
            .sortedByDescending { it.second }
    }
}
