// Stands in for the Mapbox Maps SDK (com.mapbox.mapboxsdk), a native map renderer that cannot load here:
// same packages and signatures, only the members the app calls.
package com.mapbox.mapboxsdk.annotations

import com.mapbox.mapboxsdk.geometry.LatLng

class MarkerOptions {
    var title: String? = null
        private set

    fun position(position: LatLng) = this
    fun title(title: String) = apply { this.title = title }
}

class Marker(val id: Long, val title: String?)
