package com.melvivia.ka.auth

import kotlinx.serialization.Serializable

/** Profil du compte KA ID, tel que l'échange de jeton le renvoie. */
@Serializable
data class KAIDProfile(
    val kaID: String,
    val name: String? = null,
    val email: String? = null,
    val picture: String? = null,
    val roleLabel: String? = null,
    val city: String? = null,
    val bio: String? = null,
)
