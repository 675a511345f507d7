/*
 * Serializable record of one search hit, with an optional property type.
 */
package com.melvivia.ka.core

import kotlinx.serialization.Serializable

@Serializable
data class VPResult(
    val id: String,
    val adresse: String,
    val municipalite: String,
    val type: String?
)
