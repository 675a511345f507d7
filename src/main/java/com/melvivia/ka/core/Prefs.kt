/*
 * Mirrors four user settings from the private file ka_prefs into Compose state, so composables
 * that read them recompose when a setter changes them. init must run before any setter is called.
 * Each setter updates the state first and then writes the same value under the key that init
 * reads.
 */
package com.melvivia.ka.core

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Préférences locales (SharedPreferences), exposées en état Compose pour la réactivité.
object Prefs {
    /**
     * Only init assigns this field, so calling a setter before init throws an
     * uninitialized-property error.
     */
    private lateinit var sp: SharedPreferences

    var onboarded by mutableStateOf(false); private set
    var appearance by mutableStateOf("clair"); private set
    var favUniverses by mutableStateOf("");    private set
    var searchHistory by mutableStateOf("");   private set

    fun init(context: Context) {
        sp = context.getSharedPreferences("ka_prefs", Context.MODE_PRIVATE)
        onboarded = sp.getBoolean("ka.onboarded", false)
        appearance = sp.getString("ka.appearance", "clair") ?: "clair"
        favUniverses = sp.getString("ka.favUniverses", "") ?: ""
        searchHistory = sp.getString("ka.search.history", "") ?: ""
    }

    /**
     * apply() updates memory at once, writes to disk in the background and reports no failure.
     */
    fun setOnboardedDone() { onboarded = true; sp.edit().putBoolean("ka.onboarded", true).apply() }
    fun setAppearanceValue(v: String) { appearance = v; sp.edit().putString("ka.appearance", v).apply() }
    fun setFavUniversesValue(v: String) { favUniverses = v; sp.edit().putString("ka.favUniverses", v).apply() }
    fun setSearchHistoryValue(v: String) { searchHistory = v; sp.edit().putString("ka.search.history", v).apply() }
}
