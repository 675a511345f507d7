/*
 * Returns the lazy-list item at the top of the favorites screen: the "Favoris" title and a
 * "Nouvelle collection" button. The button only sets showNew to true; whatever reads that state
 * shows the dialog, and this item never sets it back to false.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.melvivia.ka.ui.theme.KATheme

// Title of the favorites screen, with the button that opens the new-collection dialog.
internal fun FavoritesHeaderItem(
    dark: Boolean,
    showNew: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The title uses a fixed 24sp size rather than a typography style.
        Text("Favoris", color = KATheme.ink(dark), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // The weighted spacer pushes the button to the row's end.
        Spacer(Modifier.weight(1f))
        TextButton(onClick = { showNew.value = true }) {
            // No content description, because the text beside the icon already names the action.
            Icon(Icons.Filled.Add, contentDescription = null, tint = KATheme.ink(dark))
            Text("Nouvelle collection", color = KATheme.ink(dark))
        }
    }
}
