package com.melvivia.ka.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.melvivia.ka.ui.theme.KATheme

// Placeholder of the search field.
internal fun SearchFieldPlaceholder(dark: Boolean): @Composable () -> Unit = {
    Text(text = "Logements, autos, emplois, restos…", color = KATheme.ink2(dark))
}
