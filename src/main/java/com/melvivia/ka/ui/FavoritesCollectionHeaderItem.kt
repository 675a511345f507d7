/*
 * Returns the lazy-list item content for one favorites collection's header: its name, a chip with
 * how many items it holds, and a delete button. The delete button appears only while collections
 * holds more than one entry, so the last remaining collection cannot be removed from this header.
 * Deleting calls FavoritesStore.removeCollection with the collection's id.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melvivia.ka.core.FavCollection
import com.melvivia.ka.core.FavoritesStore
import com.melvivia.ka.ui.theme.KAChip
import com.melvivia.ka.ui.theme.KATheme

// Header of one collection: name, item count, and delete while another collection remains.
internal fun FavoritesCollectionHeaderItem(
    collection: FavCollection,
    dark: Boolean,
    store: FavoritesStore,
    collections: State<List<FavCollection>>,
): @Composable LazyItemScope.() -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            collection.name,
            color = KATheme.ink(dark),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        // Fixed gap between the name and the count chip.
        Spacer(Modifier.width(8.dp))
        // The count is the size of the collection's items, e.g. "3"; "0" for an empty one.
        KAChip("${collection.items.size}")
        // The weighted spacer takes the free width and pushes the delete button to the row's end.
        Spacer(Modifier.weight(1f))
        // Reading collections.value here makes the header recompose, and the button appear or
        // vanish, when collections are added or removed.
        if (collections.value.size > 1) {
            IconButton(onClick = { store.removeCollection(collection.id) }) {
                Icon(
                    Icons.Filled.Delete,
                    contentDescription = "Supprimer la collection ${collection.name}",
                    tint = KATheme.ink2(dark),
                )
            }
        }
    }
}
