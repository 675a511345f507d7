/*
 * Draws one row of the map results list for vis[index]. A tap hides the list, marks the item
 * selected, flies the camera to it when possible and redraws the markers. The map comes from the
 * shared slot mapRef[0], which may be null.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.MapCluster
import com.melvivia.ka.ui.theme.KAItemRow
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap

internal class MapResultItem(
    private val vis: List<KAItem>,
    private val mapRef: Array<MapboxMap?>,
    private val markerIndex: Map<Long, MapCluster>,
    private val showListState: MutableState<Boolean>,
    private val selectedState: MutableState<KAItem?>,
    private val itemsState: MutableState<List<KAItem>>,
    private val enabledState: MutableState<Set<String>>,
    private val resultCountState: MutableState<Int>
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // index must be a valid position in vis.
    val item = vis[index]
    // The context is read during composition because the click lambda cannot call a composable. It
    // is captured for renderMarkers.
    val context = LocalContext.current
    // renderMarkers runs after selectedState is set, so it sees the new selection. It runs even
    // when the camera move below was skipped.
    KAItemRow(
        item = item,
        modifier = Modifier.clickable(
            onClick = {
              // Tapping a row closes the list, selects the item and flies the camera to it.
              showListState.value = false
              selectedState.value = item
              val map = mapRef[0]
              if (map != null && item.latitude != null && item.longitude != null) {
                // The camera moves only when a map is present and both coordinates are non-null.
                // It zooms to 14.5, keeps the current tilt and animates over 420 ms.
                map.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder()
                            .target(LatLng(item.latitude, item.longitude))
                            .zoom(14.5)
                            .tilt(
                                map.cameraPosition.tilt,
                            )
                            .build(),
                    ),
                    420,
                )
              }
              renderMarkers(
                  mapRef,
                  markerIndex,
                  itemsState,
                  enabledState,
                  selectedState,
                  resultCountState,
                  context,
              )
            },
        ),
    )
  }
}
