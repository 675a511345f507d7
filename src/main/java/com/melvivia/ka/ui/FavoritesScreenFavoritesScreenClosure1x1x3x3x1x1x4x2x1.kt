package com.melvivia.ka.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.melvivia.ka.core.FavCollection

// Label of the long-press menu entry moving a favorite into another collection.
internal fun FavoritesScreenFavoritesScreenClosure1x1x3x3x1x1x4x2x1(
    target: FavCollection,
): @Composable () -> Unit = {
    Text("D\u00e9placer vers ${target.name}")
}
