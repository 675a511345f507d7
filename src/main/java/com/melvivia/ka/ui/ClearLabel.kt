/*
 * Draws the fixed label "Effacer", colored by KATheme.ink2 for the dark flag; as a RowScope
 * extension it is callable only inside a row.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.melvivia.ka.ui.theme.KATheme

@Composable
internal fun RowScope.ClearLabel(dark: Boolean) {
    Text("Effacer", color = KATheme.ink2(dark))
}
