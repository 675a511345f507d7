/*
 * Serializable named list of saved items; the id defaults to a fresh random UUID.
 */
package com.melvivia.ka.core

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class FavCollection(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val items: List<KAItem> = emptyList(),
)
