package com.melvivia.ka.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class SiteWebViewClient(
    private val ctx: Context,
    private val currentUrl: MutableState<String>,
    private val canGoBack: MutableState<Boolean>,
    private val canGoForward: MutableState<Boolean>,
) : WebViewClient() {
    /**
     * Intercepts non-HTTP(S) URIs (mailto:, tel:, sms:, etc.) and hands them
     * off to the matching system app via an Intent.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url ?: return false
        val scheme = uri.scheme
        if (scheme == "http" || scheme == "https") return false
        // Failures (e.g. no handler installed) are swallowed.
        runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (url != null) {
            currentUrl.value = url
        }
        canGoBack.value = view?.canGoBack() == true
        canGoForward.value = view?.canGoForward() == true
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        if (url != null) {
            currentUrl.value = url
        }
        canGoBack.value = view?.canGoBack() == true
        canGoForward.value = view?.canGoForward() == true
    }
}
