// Stands in for the Mapbox Maps SDK (com.mapbox.mapboxsdk), a native map renderer that cannot load here:
// same packages and signatures, only the members the app calls. Nothing is drawn: a blank view that holds
// the map's state; the map is ready once the view has its size, as the SDK's surface is.
package com.mapbox.mapboxsdk.maps

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout

fun interface OnMapReadyCallback {
    fun onMapReady(mapboxMap: MapboxMap)
}

class MapView(context: Context) : FrameLayout(context) {
    private val map = MapboxMap(this)
    private val pending = mutableListOf<OnMapReadyCallback>()
    private var ready = false

    init {
        addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (!ready && width > 0 && height > 0) {
                ready = true
                post {
                    pending.forEach { it.onMapReady(map) }
                    pending.clear()
                }
            }
        }
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (ready) callback.onMapReady(map) else pending.add(callback)
    }

    // Lifecycle of the renderer: nothing to start or release in the stand-in.
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
}
