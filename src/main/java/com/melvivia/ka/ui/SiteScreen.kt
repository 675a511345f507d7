/*
 * Shows a universe's website in a WebView below a top bar tinted with that universe's accent
 * colour. The brand is resolved from the universe id, falling back to a fixed default site. The
 * WebView reference, load progress, back/forward availability and current URL are remembered state
 * holders. The same holders are passed to the top bar content and to the WebView's clients, so
 * they all share one copy of that state.
 */
package com.melvivia.ka.ui

import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.accent

// Falls back to the group's own site when the universe id is unknown.
private fun brandFor(universeId: String): SiteBrand =
    Ecosystem.universe(universeId)?.let {
        // Maps the known universe's id, name, accent and base URL into a SiteBrand.
        SiteBrand(it.id, it.name, it.accent, it.baseURL)
    } ?: SiteBrand("groupe-ka", "Studio Nova", KATheme.green, "https://www.studio-nova.example")

/**
 * In-app web view, themed per-universe.
 */
@Composable
fun SiteScreen(
    universeId: String,
    nav: NavHostController,
) {
    // Keyed on universeId, so the brand is recomputed only when the id changes.
    val brand = remember(universeId) { brandFor(universeId) }
    val context = LocalContext.current
    // Stays null until the AndroidView factory runs, so the safe calls on it do nothing before
    // then.
    val webView  = remember { mutableStateOf<WebView?>(null) }
    val progress = remember { mutableIntStateOf(0) }
    // Also enables the BackHandler. When it is false, back presses go to other handlers such as
    // app navigation instead of WebView history.
    val canBack    = remember { mutableStateOf(false) }
    val canForward = remember { mutableStateOf(false) }
    // Starts at the brand's URL, the same address the WebView loads first.
    val currentUrl = remember { mutableStateOf(brand.url) }

    // OS back gesture → WebView history first, then app nav.
    BackHandler(enabled = canBack.value) { webView.value?.goBack() }

    Column(Modifier.fillMaxSize()) {
        Surface(
            color = brand.accent,
            shadowElevation = 3.dp,
        ) {
            SiteTopBarContent(nav, brand, context, currentUrl, canBack, webView, canForward, progress)
        }

        // The weight gives the WebView all the height left below the top bar.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.loadWithOverviewMode = true
                    settings.useWideViewPort = true
                    // The client gets the shared URL and back/forward holders to update.
                    webViewClient = SiteWebViewClient(ctx, currentUrl, canBack, canForward)
                    webChromeClient = SiteProgressChromeClient(progress)
                    loadUrl(brand.url)
                    webView.value = this
                }
            },
            modifier = Modifier.weight(1f).fillMaxWidth(),
        )
    }

    // Keyed on Unit, so it is set up once when the screen enters composition. The disposal work is
    // delegated with the WebView holder.
    DisposableEffect(Unit) {
        SiteWebViewDisposeEffect(webView)
    }
}

/**
 * Colours and target URL used to theme and load one universe's site.
 */
internal data class SiteBrand(
    val id: String,
    val name: String,
    val accent: Color,
    val url: String,
)
