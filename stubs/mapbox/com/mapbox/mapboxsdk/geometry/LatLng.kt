// Stands in for the Mapbox Maps SDK (com.mapbox.mapboxsdk), a native map renderer that cannot load here:
// same packages and signatures, only the members the app calls.
package com.mapbox.mapboxsdk.geometry

import kotlin.math.abs

class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val latNorth: Double, val lonEast: Double, val latSouth: Double, val lonWest: Double) {
    val latitudeSpan: Double get() = abs(latNorth - latSouth)
    val longitudeSpan: Double get() = abs(lonEast - lonWest)
}

class VisibleRegion(@JvmField val latLngBounds: LatLngBounds)
