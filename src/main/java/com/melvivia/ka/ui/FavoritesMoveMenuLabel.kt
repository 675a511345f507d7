package com.melvivia.ka.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.melvivia.ka.core.FavCollection

// Label of the long-press menu entry moving a favorite into another collection.
internal fun FavoritesMoveMenuLabel(
    target: FavCollection,
): @Composable () -> Unit = {
    Text("D\u00e9placer vers ${target.name}")
}
