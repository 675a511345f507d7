package com.melvivia.ka.ui

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableIntState

class SiteScreenSiteScreenClosure2x2x1x1x2(private val progress: MutableIntState) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progress.intValue = newProgress
    }
}
