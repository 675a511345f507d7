/*
 * Builds the app's UI as composable lambdas. appContent applies KAAppTheme to themedSurface.
 * themedSurface paints a full-screen surface and hosts rootContent, which shows onboarding or the
 * root view. estimateDestination is a navigation destination that rebuilds a VPResult from its
 * route argument and passes it to EstimateScreen.
 */
package com.melvivia.ka

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.core.VPResult
import com.melvivia.ka.ui.EstimateScreen
import com.melvivia.ka.ui.OnboardingScreen
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.KAAppTheme
import com.melvivia.ka.ui.theme.LocalKADark
import java.util.Base64

internal object AppComposables {
  // The "data" argument carries a base64url-encoded JSON VPResult; nothing is shown if it can't be decoded.
  val estimateDestination: @Composable AnimatedContentScope.(backStackEntry:
      NavBackStackEntry) -> Unit = { backStackEntry ->
      val encoded = backStackEntry.arguments?.getString("data")
      val json = encoded?.let {
        // Malformed base64 makes decode throw; runCatching turns that into a null json.
        runCatching {
          String(Base64.getUrlDecoder().decode(encoded))
        }.getOrNull()
      }
      val result = try {
            // A JSON parse failure also yields null, so any bad argument leaves the destination
            // blank instead of crashing.
            json?.let { ApiClient.json.decodeFromString(VPResult.serializer(), it) }
        } catch (_: Throwable) {
            null
        }
      result?.let { EstimateScreen(result = it) }
  }

  val rootContent: @Composable () -> Unit = {
      if(Prefs.onboarded) {
        RootView()
      } else {
        OnboardingScreen()
      }
  }

  val themedSurface: @Composable () -> Unit = {
      Surface(modifier = Modifier.fillMaxSize(), color = KATheme.paper(LocalKADark.current)) {
        rootContent()
      }
  }

  val appContent: @Composable () -> Unit = {
      KAAppTheme(content = themedSurface)
  }
}
