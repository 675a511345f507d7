/*
 * Opens the Carte tab and checks which items its MapLibre markers show for the toggled universes,
 * then taps a single-item marker and follows it to the item's detail. MapStateHolder keeps map
 * state outside the screen, so a set-up method resets it before each test.
 */
package com.melvivia.ka.map

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.melvivia.ka.launchApp
import com.melvivia.ka.ui.MapStateHolder
import com.melvivia.ka.waitForText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MapTabTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before
    fun startZone() {
        // Resets the shared map state so the tab opens on the same zone around Québec, with both
        // universes on and no items left from a previous test.
        MapStateHolder.lat = 46.81
        MapStateHolder.lon = -71.21
        MapStateHolder.zoom = 10.5
        MapStateHolder.pitch = 0.0
        MapStateHolder.enabled = setOf("lou-ka", "immo-ka")
        MapStateHolder.items = emptyList()
    }

    /**
     * Searches the view tree depth first for the first MapView.
     */
    private fun View.mapView(): MapView? =
        this as? MapView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).mapView() } }

    /** Items behind the markers: a single item's marker bears its title, a cluster's its count. */
    private fun MapboxMap.itemCount() = markers.sumOf { it.title!!.toIntOrNull() ?: 1 }

    @Test
    fun carteShowsTheZoneItemsOfTheToggledUniversesAndOpensATappedMarker() {
        launchApp().use { scenario ->
            compose.onNodeWithText("Carte").performClick()
            // Start zone around Québec: lou-ka 101-104 and immo-ka 201-203; Montréal and Gatineau stay out.
            compose.waitForText("7 résultats", substring = true)
            lateinit var map: MapboxMap
            // map is used right after this call, so the getMapAsync callback must already have
            // run; if it has not, reading the lateinit map throws.
            scenario.onActivity { it.window.decorView.mapView()!!.getMapAsync { m -> map = m } }
            // The 7 markers are the 4 lou-ka and 3 immo-ka items in the zone.
            assertEquals(7, map.itemCount())

            // Tapping Immo·Ka turns it off, so only lou-ka's 4 items remain.
            compose.onNodeWithText("Immo·Ka").performClick()
            compose.waitForText("4 résultats", substring = true)
            assertEquals(4, map.itemCount())

            // A marker whose title is not a number belongs to a single item.
            val marker = map.markers.first { it.title!!.toIntOrNull() == null }
            compose.runOnUiThread { map.performMarkerClick(marker) }
            // The tapped marker's card shows the item's title.
            compose.waitForText(marker.title!!)
            compose.onNodeWithText("Voir l'annonce").performClick()
            // The favourites button appears only on the detail screen, so its presence shows that
            // the detail has opened.
            compose.waitUntil(15_000) {
                compose.onAllNodesWithContentDescription("Ajouter aux favoris").fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithText(marker.title!!).assertExists()
        }
    }
}
