// Stands in for the Mapbox Maps SDK (com.mapbox.mapboxsdk), a native map renderer that cannot load here:
// same packages and signatures, only the members the app calls.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap

class CameraPosition(
    @JvmField val target: LatLng,
    @JvmField val zoom: Double,
    @JvmField val tilt: Double,
) {
    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0.0
        private var tilt = 0.0

        fun target(target: LatLng) = apply { this.target = target }
        fun zoom(zoom: Double) = apply { this.zoom = zoom }
        fun tilt(tilt: Double) = apply { this.tilt = tilt }
        fun build() = CameraPosition(target, zoom, tilt)
    }
}

fun interface CameraUpdate {
    fun getCameraPosition(mapboxMap: MapboxMap): CameraPosition
}

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition) = CameraUpdate { cameraPosition }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Double) = CameraUpdate { map ->
        CameraPosition(latLng, zoom, map.cameraPosition.tilt)
    }
}
