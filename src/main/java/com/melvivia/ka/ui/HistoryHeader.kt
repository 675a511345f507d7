/*
 * Builds the history screen's header row: a back button, a bold title and, only while the viewed
 * list is non-empty, a button that clears the store's history. Reading viewed.value during
 * composition ties the clear button's visibility to that State, so the row recomposes when the
 * list changes.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.ui.theme.KATheme

internal class HistoryHeader(
    private val nav: NavHostController,
    private val dark: Boolean,
    private val store: RecentsStore,
    private val viewed: State<List<KAItem>>,
) {
    @Composable
    operator fun invoke() {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // Pops one destination off the navigation stack, and when there is nothing to
                    // pop it just returns false.
                    IconButton(onClick = { nav.popBackStack() }) { BackArrowIcon(dark)() }
                    Text("Historique", color = KATheme.ink(dark), fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    // Takes up the leftover width so the clear button sits at the row's end.
                    Spacer(Modifier.weight(1f))
                    if (viewed.value.isNotEmpty()) {
                        TextButton(onClick = { store.clearHistory() }) { ClearLabel(dark) }
                    }
                }
    }
}
