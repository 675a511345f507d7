/*
 * Keeps one KA ID session as observable state. login starts a browser round trip tagged with a
 * random state value, handleCallback checks that value on return, and exchange posts the token to
 * the backend on the IO dispatcher and builds the profile from the JSON reply. UI code observes
 * the profile, busy and lastError flows; login raises busy, and each ending path lowers it.
 * Storage is separate: exchange never saves, so keeping a signed-in profile across restarts needs
 * a persist call, and restore reads it back.
 */
package com.melvivia.ka.auth

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.objectOrNull
import com.melvivia.ka.core.str
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Manages the KA ID session against the shared KA hub.
 *
 * 1. [login] opens the hub SSO page in a Custom Tab.
 * 2. The hub redirects back to `ka-android://auth/callback?ka_token=…&state=…`;
 *    [handleCallback] exchanges the token with the backend for the account profile.
 * 3. The resulting [KAIDProfile] is published through [profile]; [persist]
 *    stores it in SharedPreferences.
 *
 * Singleton: `KAIDManager`.
 */
object KAIDManager {

    private const val STORE_KEY = "ka.id.profile"
    private const val PREFS = "ka_prefs"

    /**
     * Null means signed out. logout sets it to null, and restore sets it to null when the stored
     * JSON cannot be decoded.
     */
    val profile = MutableStateFlow<KAIDProfile?>(null)
    val busy = MutableStateFlow(false)
    val lastError = MutableStateFlow<String?>(null)

    /**
     * Holds the UUID from the latest login. A callback whose state differs is rejected. If login
     * has not run in this process, the value is null and every callback is rejected.
     */
    private var pendingState: String? = null

    /** Hydrates the session from SharedPreferences; an unreadable entry yields no profile. */
    fun restore(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs.getString(STORE_KEY, null) ?: return
        // runCatching turns corrupt or incompatible stored JSON into no profile rather than a
        // crash.
        profile.value = runCatching {
            ApiClient.json.decodeFromString(KAIDProfile.serializer(), raw)
        }.getOrNull()
    }

    /** Opens the hub SSO page. Returns immediately; the result comes back through the deep link. */
    fun login(context: Context) {
        // A second login while one is pending is ignored. busy stays true until a callback,
        // cancelIfPending or a failed launch clears it.
        if (busy.value) return
        busy.value = true
        lastError.value = null
        val state = UUID.randomUUID().toString()
        pendingState = state

        val uri = Uri.parse("https://sso-hub.example/sso/authorize").buildUpon()
            .appendQueryParameter("client_id", "YOUR_CLIENT_ID")
            .appendQueryParameter("redirect_uri", "ka-android://auth/callback")
            .appendQueryParameter("state", state)
            .build()

        // launchUrl throws when no app can handle the intent. The catch clears busy and shows a
        // message so the UI does not stay stuck loading.
        try {
            CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(context, uri)
        } catch (_: Exception) {
            busy.value = false
            lastError.value = "Aucun navigateur disponible pour la connexion."
        }
    }

    /** Resets the loading state when no profile has been obtained. */
    fun cancelIfPending() {
        // When a profile already exists, busy is left as it is.
        if (profile.value == null) busy.value = false
    }

    /** Handles `ka-android://auth/callback?ka_token=…&state=…`. */
    suspend fun handleCallback(uri: Uri) {
        val state = uri.getQueryParameter("state")
        val token = uri.getQueryParameter("ka_token")
        // A missing token, a missing state or a mismatched state ends the attempt without a
        // network call.
        if (state == null || state != pendingState || token == null) {
            lastError.value = "Réponse du hub invalide."
            busy.value = false
            return
        }
        exchange(token)
    }

    private suspend fun exchange(token: String) = withContext(Dispatchers.IO) {
        try {
            val body = buildJsonObject { put("ka_token", token) }.toString()
            val request = Request.Builder()
                .url("https://api-host.example/api/ios/auth/exchange")
                .post(body.toRequestBody("application/json".toMediaType()))
                .build()
            ApiClient.http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                // A null body is parsed as an empty object, so it reaches the ka_id check below
                // instead of failing the parse.
                val json = ApiClient.json.parseToJsonElement(response.body?.string() ?: "{}").objectOrNull
                val kaId = json?.str("ka_id")
                if (json == null || kaId == null) {
                    lastError.value = "Vérification du compte impossible."
                } else {
                    // Top-level name and picture win over the nested ones, and email is read only
                    // from the top level. For example, {"ka_id":"a","profile":{"name":"B"}} gives
                    // name B.
                    val nested = json["profile"].objectOrNull
                    profile.value = KAIDProfile(
                        kaID = kaId,
                        name = json.str("name") ?: nested?.str("name"),
                        email = json.str("email"),
                        picture = json.str("picture") ?: nested?.str("picture"),
                        roleLabel = nested?.str("role_label"),
                        city = nested?.str("city"),
                        bio = nested?.str("bio"),
                    )
                }
            }
        } catch (_: Exception) {
            // This catches the non-2xx IOException thrown above as well as parse and network
            // errors. The finally block clears busy on every path.
            lastError.value = "Réseau indisponible — réessayez."
        } finally {
            busy.value = false
        }
    }

    /**
     * With no profile, the stored entry is removed, so a later restore returns early.
     */
    fun persist(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        profile.value?.let {
            prefs.edit().putString(STORE_KEY, ApiClient.json.encodeToString(KAIDProfile.serializer(), it)).apply()
        } ?: prefs.edit().remove(STORE_KEY).apply()
    }

    fun logout(context: Context) {
        // Clearing memory first makes persist remove the stored entry.
        profile.value = null
        persist(context)
    }
}
