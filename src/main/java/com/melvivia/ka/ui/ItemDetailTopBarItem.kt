/*
 * Draws the detail top bar with a back button, a favourite button and, when the item has a URL, a
 * share button. isFav is a value passed in, not observed here, so the heart changes only when the
 * caller recomposes with a new value. Favourite taps go through FavoritesStore.toggle, or they set
 * showCollections. Sharing goes through shareItem to shareUrl.
 */
package com.melvivia.ka.ui

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController

import com.melvivia.ka.core.FavCollection
import com.melvivia.ka.core.FavoritesStore
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.ui.theme.KATheme

internal class ItemDetailTopBarItem(
    private val nav: NavHostController,
    private val isFav: Boolean,
    private val favorites: FavoritesStore,
    private val item: KAItem,
    private val collections: State<List<FavCollection>>,
    private val context: Context,
    private val dark: Boolean,
    private val showCollections: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back pops the navigation back stack.
            IconButton(onClick = { nav.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = KATheme.ink(dark))
            }
            Spacer(Modifier.weight(1f))
            // A tap on a favourite always removes it, whatever the number of collections. A tap on
            // a non-favourite adds it at once when there are zero or one collections. Only with
            // two or more collections does it just set showCollections and leave the store
            // unchanged.
            IconButton(onClick = {
                // Adding with several collections lets the user pick one first
                if (isFav) favorites.toggle(item)
                else if (collections.value.size > 1) showCollections.value = true
                else favorites.toggle(item)
            }) {
                // The icon, the accessibility label and the tint all follow isFav: a red filled
                // heart when it is a favourite, an outline in ink colour otherwise.
                Icon(
                    imageVector = if (isFav) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = if (isFav) "Retirer des favoris" else "Ajouter aux favoris",
                    tint = if (isFav) Color.Red else KATheme.ink(dark)
                )
            }
            // The share button exists only when item.url is non-null, which is what shareItem
            // relies on.
            if (item.url != null) {
                IconButton(onClick = { shareItem(context, item) }) {
                    Icon(Icons.Filled.Share, contentDescription = "Partager", tint = KATheme.ink(dark))
                }
            }
        }
    }

    private fun shareItem(context: Context, item: KAItem) {
        // The non-null assertion holds only because of the check above. Calling shareItem with an
        // item whose url is null throws NullPointerException.
        val url = item.url!!
        // The item's title goes along with the URL.
        shareUrl(context, url, item.title)
    }
}
