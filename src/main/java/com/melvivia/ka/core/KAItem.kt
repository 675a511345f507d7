package com.melvivia.ka.core

import kotlinx.serialization.Serializable

/** Une annonce de n'importe quel univers, normalisée par le mappeur de son univers. */
@Serializable
data class KAItem(
    /** "universeID:rawId". */
    val id: String,
    val universeID: String,
    val title: String,
    val subtitle: String? = null,
    val priceLabel: String? = null,
    /** Le montant derrière [priceLabel], pour le tri par prix. */
    val price: Double? = null,
    val city: String? = null,
    val imageURL: String? = null,
    val imageURLs: List<String> = emptyList(),
    val url: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val detail: String = "",
    val facts: List<Fact> = emptyList(),
    val links: List<Fact> = emptyList(),
) {
    /** Paire libellé / valeur (fait affiché ou lien : la valeur est alors l'URL). */
    @Serializable
    data class Fact(val label: String, val value: String)
}
