/*
 * Draws one card of the featured carousel and opens the item's detail route when tapped.
 * HomeFeaturedCarouselItem holds the whole list plus the universe, navigator and theme flag. Its
 * invoke operator runs once per LazyRow cell and picks the item at the given index. The card
 * stacks a 118dp image with rounded top corners over a padded block holding a two-line title and a
 * row with price and city.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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

internal class HomeFeaturedCarouselItem(
    private val items: List<KAItem>,
    private val universe: Universe,
    private val nav: NavHostController,
    private val dark: Boolean
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must lie within items. The caller derives it from items.size, and an index outside
        // the list would throw.
        val item = items[index]
        // The fixed 216dp width keeps every card the same size in the row. clickable comes after
        // kaCard, so the whole card surface is the touch target. Its handler is remembered on nav
        // and item, so the same lambda is reused until either one changes.
        Column(
            modifier = Modifier
                .width(216.dp)
                .kaCard(accent = universe.accent)
                .clickable(
                    onClick = remember(nav, item) {
                        {
                            // The item travels in the route as URL-safe Base64 JSON
                            val json = ApiClient.json.encodeToString(KAItem.serializer(), item)
                            // URL-safe Base64 swaps + and / for - and _, and withoutPadding drops
                            // the trailing =, so the route segment contains no characters that
                            // would split it. For example, 5 UTF-8 bytes of JSON give 7 characters
                            // instead of 8.
                            val encoded = Base64.getUrlEncoder().withoutPadding()
                                .encodeToString(json.toByteArray(StandardCharsets.UTF_8))
                            // Whatever reads the item/ route must reverse these steps: URL-safe
                            // Base64 decode, then UTF-8, then KAItem JSON with the same
                            // serializer.
                            nav.navigate("item/$encoded")
                        }
                    }
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,

            ) {
            KAImage(
                url = item.imageURL,
                accent = universe.accent,
                symbol = universe.symbol,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(118.dp)
                    .clip(
                        RoundedCornerShape(
                            topStart = 14.dp, topEnd = 14.dp,
                            bottomStart = 0.dp, bottomEnd = 0.dp
                        )
                    )
            )
            Column(
                modifier = Modifier.padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)

            ) {
                // minLines equals maxLines, so every title takes exactly two lines. Short titles
                // are padded and long ones are ellipsised, which keeps card heights aligned.
                Text(
                    text = item.title,
                    style = MaterialTheme.typography.bodyMedium,
                    color = KATheme.ink(dark),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    minLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    item.priceLabel?.let {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.labelMedium,
                            color = universe.accent,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                    }
                    // The weighted spacer takes up the leftover width, which pushes the city to
                    // the right edge even when there is no price.
                    Spacer(Modifier.weight(1f))
                    item.city?.let {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.labelSmall,
                            color = KATheme.ink2(dark),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}
