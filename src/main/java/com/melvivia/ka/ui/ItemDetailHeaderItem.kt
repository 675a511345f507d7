/*
 * Renders the top of the item detail page, stacked 6dp apart: an optional universe chip, the
 * title, then price, subtitle and city when present. The accent colour arrives separately from the
 * universe, so the price keeps its colour even when no universe is known.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe
import com.melvivia.ka.ui.theme.KAChip
import com.melvivia.ka.ui.theme.KATheme

/** En-tête de l'annonce : univers, titre, prix, sous-titre et ville. */
internal class ItemDetailHeaderItem(
    private val universe: Universe?,
    private val item: KAItem,
    private val dark: Boolean,
    private val accent: Color,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The chip appears only when a universe was resolved, and it shows that universe's
            // wordmark in the passed accent.
            universe?.let { KAChip(it.wordmark, accent) }
            Text(
                item.title,
                color = KATheme.ink(dark),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            // Price and subtitle are skipped only when null. An empty string still takes a row and
            // its spacing.
            item.priceLabel?.let {
                Text(it, color = accent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            }
            item.subtitle?.let {
                Text(it, color = KATheme.ink2(dark), style = MaterialTheme.typography.bodyMedium)
            }
            // City must be both non-null and non-empty. The contract of isNullOrEmpty also lets
            // item.city pass as a non-null String to Text below.
            if (!item.city.isNullOrEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Place, null, modifier = Modifier.size(16.dp), tint = KATheme.ink2(dark))
                    Text(item.city, color = KATheme.ink2(dark), style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}
