/*
 * Returns a composable lambda that draws a back arrow tinted for the light or dark theme, with
 * "Retour aux endpoints" as its accessibility label.
 */
package com.melvivia.ka.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.melvivia.ka.ui.theme.KATheme

/**
 * Only the icon is drawn. Tap handling belongs to whatever hosts the lambda.
 */
internal fun PlaygroundBackToEndpointsIcon(
    dark: Boolean,
): @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Retour aux endpoints",
        tint = KATheme.ink(dark),
    )
}
