/*
 * Tears down a map screen when its composition effect ends. It stops lifecycle events, shuts the
 * map view down and empties the shared single-slot holders for the view and the map.
 */
package com.melvivia.ka.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap

class MapViewDisposeEffect(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val views: Array<MapView?>,
    private val maps: Array<MapboxMap?>,
) : DisposableEffectResult {
  override fun dispose() {
    // The observer is removed first, so no more lifecycle events reach the view while it is being
    // shut down.
    lifecycle.removeObserver(observer)
    // Failures while tearing down the map view are ignored.
    views[0]?.run {
      // All three calls share one runCatching, so an exception in onPause or onStop also skips the
      // later calls.
      runCatching {
        onPause()
        onStop()
        onDestroy()
      }
    }
    // The slots are cleared whether or not teardown succeeded, so code that checks views[0] or
    // maps[0] sees null afterwards.
    views[0] = null
    maps[0] = null
  }
}
