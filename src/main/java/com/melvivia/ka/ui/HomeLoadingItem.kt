/*
 * Stands in for the featured shelves while they load: a caption followed by three skeleton rows,
 * spaced 12dp apart.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.melvivia.ka.ui.theme.KASkeletonRow
import com.melvivia.ka.ui.theme.KATheme

// Loading state while the featured shelves arrive.
internal fun HomeLoadingItem(dark: Boolean): @Composable LazyItemScope.() -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = "Chargement des vitrines…",
            color = KATheme.ink2(dark),
            style = MaterialTheme.typography.labelMedium,
        )
        // The count of three is fixed. It does not depend on how many shelves eventually arrive.
        repeat(3) { KASkeletonRow() }
    }
}
