// Stand-in for the KA sign-in hub (sso-hub.example), which cannot be reached here: its authorize page
// signs in the first member of stubs/data/members.json at once and redirects to the app with a fresh
// token it issued and the state it got. The KA backend's exchange (KAServices) accepts only its tokens.
package com.melvivia.ka.stubs

import java.net.URLEncoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject

object KAHub {
    const val HOST = "sso-hub.example"

    private val issued = ConcurrentHashMap<String, JsonObject>()
    private val random = SecureRandom()

    /** Émet un jeton frais pour le membre qui se connecte (le premier de members.json). */
    fun issue(): String {
        if (Catalog.files.isEmpty()) Catalog.load()
        val member = Catalog.files["members"].array.firstOrNull() as? JsonObject
            ?: throw IllegalStateException("stubs/data/members.json est vide")
        val token = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        issued[token] = member
        return token
    }

    /** Le membre à qui le hub a émis [token], ou null. */
    fun member(token: String): JsonObject? = issued[token]

    /** GET /sso/authorize?client_id&redirect_uri&state → 302 vers redirect_uri?ka_token=…&state=…. */
    internal fun route(c: Call): Reply? {
        if (c.path != "/sso/authorize") return null
        val redirect = c.params.getValue("redirect_uri")
        val state = c.params["state"]?.let { "&state=" + URLEncoder.encode(it, Charsets.UTF_8) }.orEmpty()
        val location = redirect + (if ('?' in redirect) "&" else "?") + "ka_token=" + issue() + state
        return Reply(302, emptyList(), headers = mapOf("Location" to location))
    }
}
