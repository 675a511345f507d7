/*
 * Sets up process-wide state when the application starts. It fixes the JSON cache directory,
 * initialises preferences, creates file-backed favourites and recents stores and restores auth
 * state, then refreshes recents alerts in the background.
 */
package com.melvivia.ka

import android.app.Application
import com.melvivia.ka.auth.KAIDManager
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.FavoritesStore
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.core.RecentsStore
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class KAApp : Application() {
  override fun onCreate() {
    super.onCreate()
    ApiClient.cacheDir = File(cacheDir, "ka-json")
    // Application.onCreate runs before any activity, so Prefs is ready when rootContent reads it.
    Prefs.init(this)
    FavoritesStore.shared = FavoritesStore(File(filesDir, "ka-favoris.json"))
    RecentsStore.shared = RecentsStore(File(filesDir, "ka-recents.json"))
    KAIDManager.restore(this)
    // This coroutine is not awaited. Any exception from refreshAlerts is swallowed by runCatching,
    // and a null shared store is skipped.
    CoroutineScope(Dispatchers.IO).launch {
      runCatching {
        RecentsStore.shared?.refreshAlerts()
      }
    }
  }
}
