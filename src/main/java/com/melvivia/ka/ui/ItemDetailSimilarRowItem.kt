/*
 * Draws a heading and a horizontal row of cards for the items in the similar state. Each card
 * shows an image, a title of up to two lines and an optional price. A tap navigates to "item/"
 * followed by encodeNavArg of that item. similar.value is read during composition, so the row
 * redraws when the state changes. The current item is used only for the city in the heading.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe
import com.melvivia.ka.encodeNavArg
import com.melvivia.ka.ui.theme.KAImage
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.kaCard

/** Annonces semblables (même univers, même ville) ; chacune ouvre sa fiche. */
internal class ItemDetailSimilarRowItem(
    private val item: KAItem,
    private val dark: Boolean,
    private val similar: State<List<KAItem>>,
    private val accent: Color,
    private val nav: NavHostController,
    private val universe: Universe?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // For example, a universe with unit "restaurants" and city "Lyon" gives "Autres
            // restaurants à Lyon". A null universe with a null city gives "Autres annonces".
            Text(
                "Autres ${universe?.unit ?: "annonces"}" + (item.city?.let { " à $it" } ?: ""),
                color = KATheme.ink(dark),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keys are item ids, so cards keep their identity when the list changes. Lazy
                // lists reject duplicate keys, so ids within similar must be unique.
                items(similar.value, key = { it.id }) { other ->
                    Column(
                        Modifier
                            .width(180.dp)
                            .kaCard(accent = accent)
                            .clickable { nav.navigate("item/${encodeNavArg(other)}") },
                    ) {
                        // Only the top corners are clipped, to match the top of the card. The
                        // symbol falls back to "photo" when universe is null.
                        KAImage(
                            url = other.imageURL,
                            accent = accent,
                            symbol = universe?.symbol ?: "photo",
                            modifier = Modifier.fillMaxWidth().height(100.dp)
                                .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)),
                        )
                        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // The title is capped at two lines with an ellipsis, so a long title
                            // cannot stretch a 180 dp card downward.
                            Text(
                                other.title,
                                color = KATheme.ink(dark),
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // The price line appears only when priceLabel is non-null.
                            other.priceLabel?.let {
                                Text(it, color = accent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                            }
                        }
                    }
                }
            }
        }
    }
}
