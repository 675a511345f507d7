/*
 * Draws the back and forward arrows for page history. Each one takes whether that direction is
 * possible and keeps a white tint, dimmed to 35% alpha when it isn't possible.
 */
package com.melvivia.ka.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Flèches de l'historique du WebView (SiteTopBarContent) : blanches, estompées quand inactives.

@Composable
internal fun BackIcon(canGoBack: Boolean) {
    // The content description stays the same in both states; only the tint shows whether the
    // action is possible.
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        "Page précédente",
        tint = if (canGoBack) Color.White else Color.White.copy(alpha = 0.35f),
    )
}

@Composable
internal fun ForwardIcon(canGoForward: Boolean) {
    Icon(
        Icons.AutoMirrored.Filled.ArrowForward,
        "Page suivante",
        tint = if (canGoForward) Color.White else Color.White.copy(alpha = 0.35f),
    )
}
