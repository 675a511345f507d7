package com.melvivia.ka.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.melvivia.ka.ui.theme.KATheme

// Leading icon of the search field.
internal fun SearchFieldLeadingIcon(dark: Boolean): @Composable () -> Unit = {
    Icon(Icons.Filled.Search, contentDescription = null, tint = KATheme.ink2(dark))
}
