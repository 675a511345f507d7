package com.melvivia.ka.ui

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableIntState

class SiteProgressChromeClient(private val progress: MutableIntState) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progress.intValue = newProgress
    }
}
