/*
 * Renders one saved search as a card with three rows: a header (name, optional red new-results
 * badge, alerts switch), a detail row (universe chip, quoted query, optional result total) and an
 * action row. Each control writes straight to the given RecentsStore or navigates through nav. The
 * card keeps no state of its own and shows only what the passed SavedSearch holds, so a change
 * appears only once the caller recomposes it with an updated search.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.core.SavedSearch
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.KAChip
import com.melvivia.ka.ui.theme.colorFromHex
import com.melvivia.ka.ui.theme.kaCard

/** ───────── Carte recherche sauvegardée (alerte) ───────── */
@Composable
fun SavedSearchItem(
    search: SavedSearch,
    dark: Boolean,
    store: RecentsStore,
    nav: NavHostController,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .kaCard()
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name all leftover width, which keeps the badge and switch
            // pinned to the right edge.
            Text(
                search.name,
                Modifier.weight(1f),
                color = KATheme.ink(dark),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // The badge and its spacer appear only when newCount is positive; zero shows neither.
            if (search.newCount > 0) {
                Text(
                    "+${search.newCount} nouveautés",
                    color = androidx.compose.ui.graphics.Color.White,
                    fontSize = 10.sp, fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier
                        .background(androidx.compose.ui.graphics.Color(0xFFD32F2F), CircleShape)
                        .padding(horizontal = 7.dp, vertical = 3.dp),
                )
                Spacer(Modifier.width(8.dp))
            }
            // The switch draws search.alertsOn rather than local state, so toggling it changes its
            // position only after the caller supplies a search with the new value.
            Switch(
                checked = search.alertsOn,
                onCheckedChange = { on -> store.setAlerts(search.id, on) },
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // When the universe lookup returns null the chip is left out and the quoted query
            // starts the row.
            Ecosystem.universe(search.universeID)?.let {
                KAChip(it.wordmark, colorFromHex(it.accentHex))
            }
            Text("« ${search.query} »",
                Modifier.weight(1f), color = KATheme.ink2(dark),
                style = MaterialTheme.typography.labelMedium,
            )
            // Copying lastTotal to a local lets the null check smart-cast it; for example,
            // lastTotal 40 and newCount 3 show "43 résultats", while a null total hides the label.
            val t = search.lastTotal
            if (t != null) Text("${t + search.newCount} résultats",
                color = KATheme.ink2(dark), fontSize = 10.sp,
                fontFamily = FontFamily.Monospace,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // "Marquer vu" is offered only while the search has new results.
            if (search.newCount > 0) {
                TextButton(onClick = { store.markSeen(search.id) }) {
                    Text("Marquer vu")
                }
            }
            // The route is the literal "universe/" followed by universeID, and it is built even
            // when the chip above found no universe.
            TextButton(onClick = { nav.navigate("universe/${search.universeID}") }) {
                SavedSearchesOpenUniverseLabel(dark)
            }
            Spacer(Modifier.weight(1f))
            // Deletion calls store.remove at once, with no confirmation step.
            IconButton(onClick = { store.remove(search.id) }) {
                SavedSearchesDeleteIcon(dark)
            }
        }
    }
}
