/*
 * Renders the fixed label Retirer as a single Text.
 */
package com.melvivia.ka.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun toggleMenuLabel() {
    Text("Retirer")
}
