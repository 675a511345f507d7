package com.melvivia.ka.ui

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Destroys the WebView held in the given state when the effect is disposed.
 */
class SiteWebViewDisposeEffect(private val webViewState: MutableState<WebView?>) : DisposableEffectResult {
    override fun dispose() {
        webViewState.value?.destroy()
    }
}
