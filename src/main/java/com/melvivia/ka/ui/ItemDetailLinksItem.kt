/*
 * Renders one detail-screen section: a bold heading, then one tappable row for each entry in
 * item.links, in list order. Each row shows the entry's label in the accent colour between a link
 * icon and an open-in-new icon. A tap passes the entry's value to openUrl with the stored context.
 * The class holds no mutable state, and every input comes through the constructor.
 */
package com.melvivia.ka.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Link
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
import com.melvivia.ka.ui.theme.KATheme

/**
 * Section « Comptes & liens » — un bouton par lien de l'élément.
 * Chaque bouton ouvre l'URL correspondante via [openUrl].
 */
internal class ItemDetailLinksItem(
    private val dark: Boolean,
    private val item: KAItem,
    private val accent: Color,
    private val context: Context
) {

    /**
     * The lazy item scope is only a call argument, and the content is drawn the same way for any
     * scope.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The 8 dp spacing sits between the heading and the first row as well as between rows.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                "Comptes & liens",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = KATheme.ink(dark)
            )
            // An empty links list leaves only the heading. In each row's modifier chain,
            // background and clickable come before padding, so the tinted rounded box and the tap
            // target both cover the full padded row.
            item.links.forEach { link ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(accent.copy(alpha = 0.1f), RoundedCornerShape(10.dp))
                        .clickable { openUrl(context, link.value) }
                        .padding(11.dp)
                ) {
                    // Both icons have a null content description, so accessibility services read
                    // only the label text of the row.
                    Icon(Icons.Filled.Link, null, modifier = Modifier.size(18.dp), tint = accent)
                    Spacer(Modifier.width(8.dp))
                    Text(link.label, color = accent, fontWeight = FontWeight.SemiBold)
                    // The row fills the width, so this weighted spacer takes the leftover space
                    // and pushes the open-in-new icon to the right edge.
                    Spacer(Modifier.weight(1f))
                    Icon(
                        Icons.AutoMirrored.Filled.OpenInNew,
                        null,
                        modifier = Modifier.size(14.dp),
                        tint = accent
                    )
                }
            }
        }
    }
}
