// Stands in for the Mapbox Maps SDK (com.mapbox.mapboxsdk), a native map renderer that cannot load here:
// same packages and signatures, only the members the app calls. Camera, markers and listeners are plain
// state; the visible bounds come from the camera and the view's size (Web Mercator, 256 px tiles).
// performMarkerClick is the stand-in's own member: it does what a tap on a drawn marker would.
package com.mapbox.mapboxsdk.maps

import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.geometry.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

class MapboxMap internal constructor(private val view: MapView) {
    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0.0, 0.0)
        private set
    private val added = mutableListOf<Marker>()
    val markers: List<Marker> get() = added
    private var nextId = 0L
    private var markerClick: OnMarkerClickListener? = null
    private val idleListeners = mutableListOf<OnCameraIdleListener>()

    val projection: Projection get() = Projection()

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.getCameraPosition(this)
        idleListeners.toList().forEach { it.onCameraIdle() }
    }

    fun animateCamera(update: CameraUpdate, durationMs: Int) = moveCamera(update)

    fun addMarker(options: MarkerOptions): Marker =
        Marker(nextId++, options.title).also { added.add(it) }

    fun clear() = added.clear()

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClick = listener
    }

    fun addOnCameraIdleListener(listener: OnCameraIdleListener) {
        idleListeners.add(listener)
    }

    fun performMarkerClick(marker: Marker): Boolean = markerClick?.onMarkerClick(marker) ?: false

    inner class Projection {
        val visibleRegion: VisibleRegion
            get() {
                val density = view.resources.displayMetrics.density
                val w = (if (view.width > 0) view.width else view.measuredWidth) / density
                val h = (if (view.height > 0) view.height else view.measuredHeight) / density
                val world = 256 * 2.0.pow(cameraPosition.zoom)
                val lat = Math.toRadians(cameraPosition.target.latitude)
                val x = (cameraPosition.target.longitude + 180) / 360 * world
                val y = (1 - ln(tan(lat) + 1 / cos(lat)) / PI) / 2 * world
                fun lon(px: Double) = px / world * 360 - 180
                fun lat(py: Double) = Math.toDegrees(atan(sinh(PI * (1 - 2 * py / world))))
                return VisibleRegion(LatLngBounds(lat(y - h / 2), lon(x + w / 2), lat(y + h / 2), lon(x - w / 2)))
            }
    }
}
