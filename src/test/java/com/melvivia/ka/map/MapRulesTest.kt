/*
 * Checks the map's clustering rules with ClusterEngine, and the fallback a universe uses when it
 * serves no geojson.
 */
package com.melvivia.ka.map

import com.melvivia.ka.core.ClusterEngine
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.UniverseService
import com.melvivia.ka.stubs.KAServices
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class MapRulesTest {
    /**
     * Builds a lou-ka item at the given position; n sets its id and title, and a null coordinate
     * is allowed.
     */
    private fun item(n: Int, lat: Double?, lon: Double?) =
        KAItem(id = "lou-ka:$n", universeID = "lou-ka", title = "Logement $n", latitude = lat, longitude = lon)

    @Test
    fun clustersGroupItemsByGridCellBiggestFirstAndStopAt150() {
        // Span 0.9 / grid 9: cells of 0.1 degree.
        val items = listOf(
            item(3, 46.71, -71.21), item(1, 46.81, -71.21), item(2, 46.83, -71.25),
            item(4, 46.89, -71.29), item(5, null, -71.2),
        )
        // Items 1, 2 and 4 fall in the 46.8–46.9 cell, and item 3 falls in 46.7–46.8. Item 5 has
        // no latitude, so it is left out.
        val clusters = ClusterEngine.clusterize(items, 0.9, 0.9)
        assertEquals(listOf(listOf(1, 2, 4), listOf(3)), clusters.map { c -> c.items.map { it.title.last().digitToInt() } })
        // The cluster's centre is the mean position. The latitude is (46.81 + 46.83 + 46.89) / 3 =
        // 46.8433, and the longitude is (-71.21 - 71.25 - 71.29) / 3 = -71.25.
        assertEquals(46.8433, clusters[0].latitude, 1e-4)
        assertEquals(-71.25, clusters[0].longitude, 1e-4)
        assertEquals(false, clusters[0].isSingle)

        // With a 0.09 span the cells are 0.01 wide. The items sit 0.01 apart at cell centres, so
        // each one gets its own cell.
        val spread = (0 until 200).map { item(it, 45.005 + it * 0.01, -71.0) }
        // That gives 200 single-item clusters, and the result is cut to 150.
        assertEquals(150, ClusterEngine.clusterize(spread, 0.09, 0.09).size)
    }

    @Test
    fun universeWithoutGeojsonFallsBackToItsListFilteredByTheBox() = runBlocking {
        KAServices.start()
        KAServices.reset()
        // resto-ka serves no geojson: its list, cut to the Québec box (its Montréal restos stay out).
        val found = UniverseService.mapItems(Ecosystem.universe("resto-ka")!!, -71.4, 46.7, -71.0, 46.9)
        assertEquals(setOf("Le Roi de la Poutine", "Café Matin Doux"), found.map { it.title }.toSet())
    }
}
