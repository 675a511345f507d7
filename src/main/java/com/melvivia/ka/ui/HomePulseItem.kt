/*
 * Shows per-universe totals as a heading, a grand-total line and a horizontal row of cards, one
 * per universe, each opening that universe's route. The data comes from a MutableState that holds
 * universe and count pairs. Because its value is read inside the lambda, the item recomposes
 * whenever the state is replaced.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.Universe
import com.melvivia.ka.core.compact
import com.melvivia.ka.core.frFormatted
import com.melvivia.ka.ui.theme.KAMono
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.KAWordmark
import com.melvivia.ka.ui.theme.accent
import com.melvivia.ka.ui.theme.kaCard

// Pulse row: live total of every universe, ranked by volume; a card opens its universe.
internal fun HomePulseItem(
    dark: Boolean,
    nav: NavHostController,
    pulse: MutableState<List<Pair<Universe, Int>>>,
): @Composable LazyItemScope.() -> Unit = {
    val ranked = pulse.value
    if (ranked.isNotEmpty()) {
        // An empty list renders nothing at all, not even the heading, so the item takes no height
        // until totals arrive.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text = "Le pouls de l'écosystème",
                color = KATheme.ink(dark),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // The grand total is the sum of every pair's count, formatted by frFormatted. For
            // example, 1200 and 800 give 2000.
            Text(
                text = "${ranked.sumOf { it.second }.frFormatted} fiches en direct",
                color = KATheme.ink2(dark),
                style = MaterialTheme.typography.labelMedium,
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                items(ranked.size) { index ->
                    val (u, total) = ranked[index]
                    // Padding is applied after clickable, so the padded area inside the card also
                    // responds to taps.
                    Column(
                        modifier = Modifier
                            .kaCard(accent = u.accent)
                            .clickable { nav.navigate("universe/${u.id}") }
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The rank label is just the position plus one. No sorting happens here,
                        // so the list must arrive already ordered.
                        Text(
                            text = "#${index + 1}",
                            color = KATheme.ink2(dark),
                            fontFamily = KAMono,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        KAWordmark(u, size = 14f)
                        // Each card's own count is converted to Double, passed through compact,
                        // and followed by the universe's unit.
                        Text(
                            text = "${total.toDouble().compact} ${u.unit}",
                            color = u.accent,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }
        }
    }
}
