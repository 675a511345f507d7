/*
 * Draws one card of a home editorial carousel, taking its item by index from the items list: an
 * image, a two-line title and, when present, a price. A tap encodes the item the same way as the
 * favorites rows, JSON then UTF-8 bytes then URL-safe Base64 without padding, and navigates to
 * "item/<encoded>". The index must lie within the list, since items[index] throws otherwise.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe
import com.melvivia.ka.ui.theme.KAImage
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.accent
import com.melvivia.ka.ui.theme.kaCard
import java.nio.charset.StandardCharsets
import java.util.Base64

/**
 * One instance serves every card of a carousel; each call receives the index of the card to draw.
 */
internal class HomeEditorialCarouselItem(
    private val items: List<KAItem>,
    private val universe: Universe,
    private val nav: NavHostController,
    private val dark: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Valid indexes run from 0 to items.size - 1.
        val item = items[index]
        // A fixed 170dp width gives every card in the row the same width, and kaCard is given the
        // universe accent.
        val cardModifier = Modifier.width(170.dp).kaCard(universe.accent)
        Column(
            modifier = cardModifier.clickable {
                // The item travels to the detail route as URL-safe Base64 JSON
                val encoder = Base64.getUrlEncoder().withoutPadding()
                // The serializer is passed explicitly, and ApiClient.json is used for encoding.
                val value = ApiClient.json.encodeToString(KAItem.serializer(), item)
                val bytes = value.toByteArray(StandardCharsets.UTF_8)
                val encodedString = encoder.encodeToString(bytes)
                // The encoded text contains only letters, digits, "-" and "_", so it fits in the
                // route.
                nav.navigate("item/$encodedString")
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) { 
            // The image receives the item's URL together with the universe accent and symbol.
            KAImage(
                item.imageURL,
                universe.accent,
                universe.symbol,
                Modifier.fillMaxWidth().height(96.dp).clip(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp)),
            )
            Column(modifier = Modifier.padding(9.dp), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
                // minLines and maxLines both set to 2 make every title take exactly two lines, so
                // short and long titles give cards of equal height.
                Text(
                    item.title,
                    color = KATheme.ink(dark),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    minLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelMedium,
                )
                // No price line is drawn when priceLabel is null, which makes that card shorter
                // than the others.
                item.priceLabel?.let {
                    Text(it, color = universe.accent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
