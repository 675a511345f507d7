/*
 * Shows the item's outward actions as full-width buttons: one opens the listing URL and the other
 * opens a geo: URI for a maps app. Both go through openUrl with the stored Context. Each button
 * appears only when its data is present, so an item with neither leaves an empty column.
 */
package com.melvivia.ka.ui

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melvivia.ka.core.KAItem
import com.melvivia.ka.ui.theme.KATheme

/** Actions : ouvrir l'annonce sur son site, la situer dans l'appli de cartes (intent geo:). */
internal class ItemDetailActionsItem(
    private val item: KAItem,
    private val dark: Boolean,
    private val accent: Color,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item.url?.let { url ->
                Button(
                    onClick = { openUrl(context, url) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White),
                ) {
                    Text("Voir l'annonce", fontWeight = FontWeight.Bold)
                }
            }
            // Copying the coordinates into locals lets the null check below smart-cast both
            // values. Both must be present, or the map button is hidden.
            val lat = item.latitude
            val lng = item.longitude
            if (lat != null && lng != null) {
                // The geo URI repeats the coordinates in q and adds the title in parentheses as
                // the label. Uri.encode escapes the title, so Loft Paris becomes Loft%20Paris.
                OutlinedButton(
                    onClick = { openUrl(context, "geo:$lat,$lng?q=$lat,$lng(${Uri.encode(item.title)})") },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Voir sur la carte", color = KATheme.ink(dark), fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
