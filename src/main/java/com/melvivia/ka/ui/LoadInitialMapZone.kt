/*
 * Wraps one loadZone call as a suspend function of a CoroutineScope. The map slots and the map
 * states it needs are held as fields until the function is invoked.
 */
package com.melvivia.ka.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.MapCluster
import com.melvivia.ka.core.Universe
import com.mapbox.mapboxsdk.maps.MapboxMap

import kotlinx.coroutines.CoroutineScope

/**
 * maps is a single-slot holder shared with other map code, so the map is read from it only when
 * invoke runs.
 */
internal class LoadInitialMapZone(
    private val context: Context,
    private val maps: Array<MapboxMap?>,
    private val loading: MutableState<Boolean>,
    private val zoneDirty: MutableState<Boolean>,
    private val selected: MutableState<KAItem?>,
    private val mapUniverses: List<Universe>,
    private val enabled: MutableState<Set<String>>,
    private val items: MutableState<List<KAItem>>,
    private val markerIndex: Map<Long, MapCluster>,
    private val resultCount: MutableState<Int>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is not passed on. loadZone takes context last, unlike the
        // constructor, which takes it first.
        loadZone(maps, loading, zoneDirty, selected, mapUniverses, enabled, items, markerIndex, resultCount, context)
    }
}
