package com.melvivia.ka.core

import java.util.UUID
import kotlinx.serialization.Serializable

/** A saved search query, with its alert setting and last known result counts. */
@Serializable
data class SavedSearch(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val universeID: String,
    val query: String,
    val params: Map<String, String> = emptyMap(),
    val alertsOn: Boolean = true,
    val lastTotal: Int? = null,
    val newCount: Int = 0,
    val lastChecked: Long? = null,
)
