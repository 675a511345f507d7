/*
 * Draws a small caption in the secondary ink colour that invites the user to open the universe,
 * placed inside a Row.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.melvivia.ka.ui.theme.KATheme

@Composable
internal fun RowScope.SavedSearchesOpenUniverseLabel(dark: Boolean) {
    Text("Ouvrir l'univers →", color = KATheme.ink2(dark), fontSize = 12.sp)
}
