package com.melvivia.ka.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.melvivia.ka.ui.theme.KATheme

// Line shown under a collection that holds nothing yet.
internal fun FavoritesEmptyCollectionMessage(
    dark: Boolean,
): @Composable LazyItemScope.() -> Unit = {
    Text("Collection vide", color = KATheme.ink2(dark), style = MaterialTheme.typography.bodyMedium)
}
