/*
 * Draws one favorite inside a collection together with its long-press menu. A tap serializes the
 * KAItem to JSON, encodes the UTF-8 bytes as URL-safe Base64 without padding and navigates to
 * "item/<encoded>". A long press writes "<collectionId>-<itemId>" into the shared menuFor state; a
 * row's menu is open only while that state equals its own key, and each menu action clears it. The
 * menu lists a move to each other collection, a share entry when the item has a URL, and a toggle
 * through the store.
 */
package com.melvivia.ka.ui

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.FavCollection
import com.melvivia.ka.core.FavoritesStore
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.ui.theme.KAItemRow
import java.nio.charset.StandardCharsets
import java.util.Base64

// Row of one favorite inside a collection, with a long-press menu to move, share or remove it.
internal class FavoritesEntryItem(
    private val fav: KAItem,
    private val collection: FavCollection,
    private val controller: NavHostController,
    private val menuFor: MutableState<String?>,
    private val context: Context,
    private val store: FavoritesStore,
    private val collections: State<List<FavCollection>>,
) {
    /**
     * combinedClickable is marked experimental in the foundation library, hence the opt-in.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Box {
            KAItemRow(
                item = fav,
                modifier = Modifier
                    .combinedClickable(
                        onClick = {
                            // The item travels in the route as URL-safe Base64 of its JSON form.
                            val payload = ApiClient.json
                                .encodeToString(KAItem.serializer(), fav)
                                .toByteArray(StandardCharsets.UTF_8)
                            val encoded = Base64.getUrlEncoder().withoutPadding()
                                .encodeToString(payload)
                            controller.navigate("item/$encoded")
                        },
                        onLongClick = {
                            menuFor.value = "${collection.id}-${fav.id}"
                        },
                    ),
            )
            // The menu is placed in the same Box as the row so it anchors to it.
            DropdownMenu(
                expanded = menuFor.value == "${collection.id}-${fav.id}",
                onDismissRequest = { menuFor.value = null },
            ) {
                // Move targets exclude the current collection; with a single collection no move
                // entry is shown.
                collections.value.filter { it.id != collection.id }.forEach { target ->
                    DropdownMenuItem(
                        text = FavoritesMoveMenuLabel(target),
                        onClick = {
                            store.move(fav, target.id)
                            menuFor.value = null
                        },
                    )
                }
                // The share entry exists only when the item carries a URL, which is what gets
                // shared with the title.
                fav.url?.let { link ->
                    DropdownMenuItem(
                        text = {
                            shareMenuLabel()
                        },
                        onClick = {
                            shareUrl(context, link, fav.title)
                            menuFor.value = null
                        },
                    )
                }
                // Always present; what toggling does to the favorite is decided by the store.
                DropdownMenuItem(
                    text = {
                        toggleMenuLabel()
                    },
                    onClick = {
                        store.toggle(fav)
                        menuFor.value = null
                    },
                )
            }
        }
    }
}
