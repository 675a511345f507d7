/*
 * Builds the detail page for one KAItem as a lazily built column of sections, plus two overlay
 * dialogs: a pinch-zoom photo viewer and a collection picker. ItemDetailScreen keeps remembered
 * state for the menu, expanded menu sections, similar items, the fullscreen image URL and the
 * picker flag. It hands the MutableState holders themselves to the section builders, so writes
 * made inside those builders recompose this screen. Each builder's result is invoked with the lazy
 * item scope as (this). openUrl and shareUrl start system intents and discard any exception thrown
 * by startActivity.
 */
package com.melvivia.ka.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.FavoritesStore
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.core.RestoMenuLoader
import com.melvivia.ka.core.RestoMenuSection
import com.melvivia.ka.core.UniverseService
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.KAImage
import com.melvivia.ka.ui.theme.LocalKADark
import com.melvivia.ka.ui.theme.accent

@Composable
fun ItemDetailScreen(item: KAItem, nav: NavHostController) {
    val isDark = LocalKADark.current
    val context = LocalContext.current
    val universe = Ecosystem.universe(item.universeID)
    val accent = universe?.accent ?: Color.Gray
    // The !! throws if FavoritesStore.shared is null, so the store must be set up before this
    // screen composes.
    val favorites = FavoritesStore.shared!!
    val collectionsState = favorites.collections.collectAsState()
    val collections by collectionsState
    // Recomputed on every emission of the collections flow; it is true as soon as any collection
    // holds an item with this id.
    val isSaved = collections.any { col -> col.items.any { it.id == item.id } }
    val showCollectionsState = remember { mutableStateOf(false) }
    var showCollections by showCollectionsState
    // The menu starts empty and stays empty for items outside the resto-ka universe, which keeps
    // every menu item out of the list.
    val menuState = remember { mutableStateOf<List<RestoMenuSection>>(emptyList()) }
    var menu by menuState
    val expandedState = remember { mutableStateOf<Set<String>>(emptySet()) }
    val similarState = remember { mutableStateOf<List<KAItem>>(emptyList()) }
    var similar by similarState
    val fullscreenImageState = remember { mutableStateOf<String?>(null) }
    var fullscreenImageURL by fullscreenImageState

    // Keyed on item.id, so it runs once per item rather than on every recomposition.
    LaunchedEffect(item.id) {
        RecentsStore.shared?.record(item)
        if (item.universeID == "resto-ka") {
            // For example, "resto-ka:abc" becomes "abc"; an id without the prefix is passed
            // through unchanged.
            val slug = item.id.removePrefix("resto-ka:")
            menu = RestoMenuLoader.load(slug)
        }
        // Similar items need a known universe that has a map. The isNotEmpty check stops a second
        // fetch once a list has been stored.
        if (universe == null || universe.map == null || similar.isNotEmpty()) return@LaunchedEffect
        // Any failure from fetch becomes an empty list, so the similar row stays hidden instead of
        // the effect crashing.
        val similarItems = runCatching {
            UniverseService.fetch(u = universe, city = item.city, limit = 10)
        }.getOrDefault(emptyList())
        // Drops the current item and then caps the result at six. With 10 fetched and the current
        // item among them, 9 remain and 6 are kept.
        similar = similarItems.filter { it.id != item.id }.take(6)
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            ItemDetailTopBarItem(
                nav,
                isSaved,
                favorites,
                item,
                collectionsState,
                context,
                isDark,
                showCollectionsState
            )(this)
        }

        // The gallery list takes priority, with the single imageURL as a fallback. If both are
        // empty, there is no photos section at all.
        val images = if (item.imageURLs.isNotEmpty()) item.imageURLs else listOfNotNull(item.imageURL)
        if (images.isNotEmpty()) {
            item {
                ItemDetailPhotosItem(
                    images,
                    isDark,
                    accent,
                    universe,
                    fullscreenImageState
                )(this)
            }
        }

        item { ItemDetailHeaderItem(universe, item, isDark, accent)(this) }
        if (!item.detail.isNullOrEmpty()) {
            item { ItemDetailAboutItem(isDark, item)(this) }
        }
        if (item.facts.isNotEmpty()) {
            item { ItemDetailFactsItem(item, isDark)(this) }
        }
        if (item.links.isNotEmpty()) {
            item { ItemDetailLinksItem(isDark, item, accent, context)(this) }
        }
        if (menu.isNotEmpty()) {
            item {
                ItemDetailMenuHeaderItem(isDark, accent, menuState)(this)
            }
            // Only the first six sections are shown. Each gets a key built from its name, so its
            // identity stays stable across recompositions.
            menu.take(6).forEach { section ->
                item(key = "menu-${section.name}") {
                    ItemDetailMenuSectionItem(
                        section,
                        expandedState,
                        isDark,
                        accent
                    )(this)
                }
            }
        }
        // Actions appear when there is a URL, or when both coordinates are present; a lone
        // latitude or longitude is not enough.
        if (item.url != null || (item.latitude != null && item.longitude != null)) {
            item { ItemDetailActionsItem(item, isDark, accent, context)(this) }
        }
        if (similar.isNotEmpty()) {
            item {
                ItemDetailSimilarRowItem(
                    item,
                    isDark,
                    similarState,
                    accent,
                    nav,
                    universe
                )(this)
            }
        }
    }

    // fullscreenImageURL dialog (transformable for pinch-to-zoom)
    val viewerURL = fullscreenImageURL
    // Copying the state into a local val lets the non-null check smart-cast viewerURL for use
    // inside the dialog content.
    if (viewerURL != null) {
        // Turning off the platform default width lets the black box span the full screen width.
        Dialog(
            onDismissRequest = { fullscreenImageURL = null },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // These values are remembered inside the Dialog content, so they are discarded when
            // the dialog closes. Each opening therefore starts at scale 1 with no offset.
            val zoomScaleState = remember { mutableStateOf(1f) }
            var zoomScale by zoomScaleState
            val offsetXState = remember { mutableStateOf(0f) }
            var offsetX by offsetXState
            val offsetYState = remember { mutableStateOf(0f) }
            var offsetY by offsetYState
            // Zoom is multiplicative and clamped to 1–5: a scale of 4 pinched by 1.5 gives 6,
            // which is clamped to 5. Pan accumulates without bounds, and the rotation argument is
            // ignored.
            val transformState = rememberTransformableState { zoom, pan, _ ->
                zoomScale = (zoomScale * zoom).coerceIn(1f, 5f)
                offsetX += pan.x
                offsetY += pan.y
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.Black)
                    .pointerInput(Unit) {
                        // The Unit key installs this gesture handler once. It receives the three
                        // state holders so a double tap can write them directly.
                        ItemDetailDoubleTapZoomReset(zoomScaleState, offsetXState, offsetYState)(this)
                    }
            ) {
                // graphicsLayer only changes how the image is drawn, not its layout, so the 520dp
                // box stays fixed while its contents scale and move.
                KAImage(
                    url = viewerURL,
                    accent = accent,
                    symbol = universe?.symbol ?: "photo",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(520.dp)
                        .align(Alignment.Center)
                        .graphicsLayer(
                            scaleX = zoomScale,
                            scaleY = zoomScale,
                            translationX = offsetX,
                            translationY = offsetY
                        )
                        .transformable(state = transformState)
                )
                // Clearing the URL removes the Dialog from composition, which also resets the zoom
                // state.
                Icon(
                    Icons.Filled.Cancel,
                    contentDescription = "Fermer la photo",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(16.dp)
                        .clickable { fullscreenImageURL = null }
                        .size(30.dp),
                    tint = Color.White.copy(alpha = 0.85f)
                )
            }
        }
    }

    // Lists every collection. Tapping one calls favorites.toggle with the item and that
    // collection's id, then closes the picker.
    if (showCollections) {
        AlertDialog(
            onDismissRequest = { showCollections = false },
            confirmButton = { TextButton(onClick = { showCollections = false }) { Text("Fermer") } },
            title = { Text("Ajouter a une collection") },
            text = {
                Column {
                    collections.forEach { collection ->
                        TextButton(onClick = {
                            favorites.toggle(item, collection.id)
                            showCollections = false
                        }) {
                            ItemDetailCollectionLabel(collection)(this)
                        }
                    }
                }
            },
            containerColor = KATheme.surface(isDark)
        )
    }
}

/**
 * ACTION_VIEW on the parsed URL. If no activity can handle it or startActivity throws, the
 * exception is dropped and nothing visible happens.
 */
fun openUrl(context: Context, url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    runCatching { context.startActivity(intent) }
}

/**
 * The URL is sent as plain text with the subject as an extra. The same subject titles the chooser,
 * and a failure to start it is ignored.
 */
fun shareUrl(context: Context, url: String, subject: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, url)
    }
    runCatching { context.startActivity(Intent.createChooser(intent, subject)) }
}
