package com.melvivia.ka.core

// Groupe d'items de l'univers autour d'un point de la carte.
data class MapCluster(val id: String, val latitude: Double, val longitude: Double, val items: List<KAItem>) {
    val isSingle: Boolean get() = items.size == 1
    val item: KAItem get() = items[0]
}
