/*
 * Renders one editorial collection as a home list item: a header row with the collection's symbol
 * icon, title and subtitle, then a horizontal carousel over the given items. The function returns
 * a composable lambda with LazyItemScope as its receiver, so the caller can pass it as an item
 * body. Each carousel cell is delegated to HomeEditorialCarouselItem, which gets the same list,
 * universe, navigator and theme flag.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.EditorialCollection
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.accent
import com.melvivia.ka.ui.theme.universeIcon

// Editorial collection: title, subtitle and a carousel of its items.
internal fun HomeEditorialItem(
    items: List<KAItem>,
    universe: Universe,
    nav: NavHostController,
    dark: Boolean,
    collection: EditorialCollection,
): @Composable LazyItemScope.() -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon takes its glyph from the collection but its tint from the universe. The
            // null content description marks it as decorative for accessibility.
            Icon(universeIcon(collection.symbol), null, Modifier.size(18.dp), tint = universe.accent)
            Spacer(Modifier.width(8.dp))
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = collection.title,
                    color = KATheme.ink(dark),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = collection.subtitle,
                    color = KATheme.ink2(dark),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(vertical = 4.dp),
        ) {
            // items(...) here is LazyListScope's count-based builder, while items.size reads the
            // parameter list. A new HomeEditorialCarouselItem is built for each cell and invoked
            // with that cell's scope and an index from 0 to size minus 1.
            items(items.size) { HomeEditorialCarouselItem(items, universe, nav, dark)(this, it) }
        }
    }
}
