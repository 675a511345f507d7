/*
 * Builds the site screen's header as a column holding a row of controls and, below it, an optional
 * progress bar. All of its state comes from the caller's holders, and reading them here makes the
 * bar recompose whenever they change. Back, forward and reload act directly on the WebView in the
 * webView holder, so they do nothing while it holds null. Share and open-externally hand
 * currentUrl.value to shareUrl and openUrl. Close pops the navigation back stack.
 */
package com.melvivia.ka.ui

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.melvivia.ka.ui.theme.KALogo

// Top bar of the site screen: close, brand and current URL, browser actions and load progress.
@Composable
internal fun SiteTopBarContent(
    nav: NavHostController,
    brand: SiteBrand,
    context: Context,
    currentUrl: MutableState<String>,
    canGoBack: MutableState<Boolean>,
    webView: MutableState<WebView?>,
    canGoForward: MutableState<Boolean>,
    progress: MutableIntState
) {
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Leaves this screen by popping the nav back stack; the Boolean result, false when
            // there is nothing to pop, is ignored.
            IconButton(
                onClick = { nav.popBackStack() },
                modifier = Modifier.size(36.dp),
                content = { Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White) },
            )
            Spacer(Modifier.width(4.dp))
            KALogo(brand.id, size = 28.dp)
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives this column whatever width the fixed-size icons and spacers leave,
            // so long names and URLs are cut with an ellipsis instead of pushing the buttons off
            // the row.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    brand.name,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                val shortUrl = currentUrl.value.removePrefix("https://").removePrefix("http://")
                Text(
                    shortUrl,
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 10.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // enabled follows canGoBack, so the button is greyed out when there is no history. The
            // ?. call still skips goBack while no WebView is held.
            IconButton(
                onClick = { webView.value?.goBack() },
                modifier = Modifier.size(36.dp),
                enabled = canGoBack.value,
                content = {
                    BackIcon(
                        canGoBack = canGoBack.value,
                    )
                },
            )
            // This mirrors the back button, gated by canGoForward.
            IconButton(
                onClick = { webView.value?.goForward() },
                modifier = Modifier.size(36.dp),
                enabled = canGoForward.value,
                content = {
                    ForwardIcon(
                        canGoForward = canGoForward.value,
                    )
                },
            )
            IconButton(
                onClick = { webView.value?.reload() },
                modifier = Modifier.size(36.dp),
                content = { Icon(Icons.Filled.Refresh, contentDescription = null, tint = Color.White) },
            )
            // currentUrl.value is read inside the click lambda, so the URL shared is the one
            // current at the moment of the tap, not at the last composition.
            IconButton(
                onClick = { shareUrl(context, currentUrl.value, brand.name) },
                modifier = Modifier.size(36.dp),
                content = { Icon(Icons.Filled.Share, contentDescription = null, tint = Color.White) },
            )
            // This also reads the URL at tap time and passes it to openUrl along with the context.
            IconButton(
                onClick = { openUrl(context, currentUrl.value) },
                modifier = Modifier.size(36.dp),
                content = {
                    Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null, tint = Color.White)
                },
            )
        }
        val loadingProgress = progress.intValue
        // The bar shows only while the value is strictly between 0 and 100. At 0 (not started) or
        // 100 (finished) it is removed from the layout instead of being drawn empty or full.
        if (loadingProgress in 1..99) {
            LinearProgressIndicator(
                progress = { progress.intValue / 100f },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp),
                color = Color.White,
                trackColor = Color.White.copy(alpha = 0.25f),
            )
        }
    }
}
