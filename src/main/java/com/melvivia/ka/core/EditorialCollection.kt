/*
 * Curated shortcut into one universe: labels, symbol, optional query and string filters.
 */
package com.melvivia.ka.core

data class EditorialCollection(
    val id: String,
    val title: String,
    val subtitle: String,
    val symbol: String,
    val universeID: String,
    val query: String?,
    val params: Map<String, String>,
)
