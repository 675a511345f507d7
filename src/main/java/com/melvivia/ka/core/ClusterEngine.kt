/*
 * Buckets items with coordinates into grid cells sized from the visible span, then turns each
 * occupied cell into a cluster at its members' mean position, keeping the 150 largest.
 */
package com.melvivia.ka.core

import kotlin.math.floor
import kotlin.math.max

/** Regroupement de proximité par grille. */
object ClusterEngine {
    fun clusterize(items: List<KAItem>, latSpan: Double, lonSpan: Double, grid: Double = 9.0): List<MapCluster> {
        // The floor keeps a zero span from giving zero-sized cells; latSpan 0.9 with grid 9 gives
        // 0.1.
        val latCell = max(latSpan / grid, 0.0001)
        val lonCell = max(lonSpan / grid, 0.0001)
        val cells = LinkedHashMap<String, MutableList<KAItem>>()
        items.forEach { item ->
            val lat = item.latitude ?: return@forEach
            val lon = item.longitude ?: return@forEach
            // floor, not truncation, sends -0.05 to cell -1, apart from 0.05 in cell 0.
            val key = "${floor(lat / latCell).toInt()}|${floor(lon / lonCell).toInt()}"
            cells.getOrPut(key) { mutableListOf() }.add(item)
        }
        return cells.map { (key, list) ->
            val lat = list.mapNotNull { it.latitude }.sum() / list.size
            val lon = list.mapNotNull { it.longitude }.sum() / list.size
            MapCluster("$key:${list.size}", lat, lon, list)
        }.sortedByDescending { it.items.size }.take(150)
    }
}
