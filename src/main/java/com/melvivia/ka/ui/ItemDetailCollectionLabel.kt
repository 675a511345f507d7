/*
 * Draws a favourites collection's name as plain text in the theme green, for use inside a Row.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.melvivia.ka.core.FavCollection
import com.melvivia.ka.ui.theme.KATheme

internal class ItemDetailCollectionLabel(
    private val collection: FavCollection,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(collection.name, color = KATheme.green)
    }
}
