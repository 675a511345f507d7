package com.melvivia.ka.core

import kotlinx.serialization.json.JsonObject

/**
 * Static descriptor for a single universe in the family.
 */
data class Universe(
    val id: String,
    val wordmark: String,
    val name: String,
    val tagline: String,
    val accentHex: String,
    val symbol: String,
    val domain: String,
    val unit: String,
    val listPath: String?,
    val itemsKey: String,
    val searchParam: String,
    val statTotalKeys: List<String>,
    /** Maps a raw JSON item of this universe into a [KAItem]; may be absent. */
    val map: ((JsonObject) -> KAItem)?,
) {
    val baseURL: String get() = "https://$domain"

    /** The universe glyph drawable, derived from [id]. */
    val logoRes: Int get() = logoResFor(id)
}
