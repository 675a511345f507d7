package com.melvivia.ka

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.melvivia.ka.auth.KAIDManager
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The auth link is handled before the UI is set, so a cold start from a redirect is processed
    // too.
    handleAuthIntent(intent)
    setContent(content = AppComposables.appContent)
  }

  public override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    handleAuthIntent(intent)
  }

  public override fun onResume() {
    super.onResume()
    KAIDManager.cancelIfPending()
  }

  private fun handleAuthIntent(intent: Intent?) {
    val uri = intent?.data
    // Intents without matching data, such as a plain launcher start, are ignored.
    if(uri?.scheme == "ka-android" && uri.host == "auth") {
      lifecycleScope.launch {
        // persist runs only after handleCallback returns, so the saved state includes the
        // callback's result.
        KAIDManager.handleCallback(uri)
        KAIDManager.persist(this@MainActivity)
      }
    }
  }
}
