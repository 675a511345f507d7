/*
 * Draws the heading row of the menu block, with a chip on the right that counts dishes across
 * every section held in menu. The count comes from reading menu.value during composition, so
 * replacing the list in that state redraws the chip.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.melvivia.ka.core.RestoMenuSection
import com.melvivia.ka.ui.theme.KAChip
import com.melvivia.ka.ui.theme.KATheme

internal class ItemDetailMenuHeaderItem(
    private val dark: Boolean,
    private val accent: Color,
    private val menu: MutableState<List<RestoMenuSection>>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Menu & prix réels", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = KATheme.ink(dark))
            Spacer(Modifier.weight(1f))
            // Nombre total de plats, toutes sections confondues
            val n = menu.value.sumOf { it.items.size }
            // For example, sections of 3 and 5 dishes give "8 plats", and an empty menu gives "0
            // plats".
            KAChip("$n plats", accent)
        }
    }
}
