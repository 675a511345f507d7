/*
 * Draws the filled Delete icon, tinted by KATheme.ink2 according to the dark flag.
 */
package com.melvivia.ka.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.melvivia.ka.ui.theme.KATheme

@Composable
internal fun SavedSearchesDeleteIcon(dark: Boolean) {
    // Screen readers announce the French contentDescription; clicks are left to the caller.
    Icon(Icons.Filled.Delete, contentDescription = "Supprimer", tint = KATheme.ink2(dark))
}
