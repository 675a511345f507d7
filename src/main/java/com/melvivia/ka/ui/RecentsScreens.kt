/*
 * Builds two scrolling screens over the shared recents store: viewed entries and saved searches.
 * Each collects a store flow as Compose state, so a list change recomposes the screen, then shows
 * a header, an empty-list message when nothing is stored, and one keyed row per item. With no
 * shared store, both draw nothing.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.ui.theme.LocalKADark

@Composable
fun HistoryScreen(nav: NavHostController) {
    val dark = LocalKADark.current
    val recents = RecentsStore.shared ?: return
    // The State itself is kept alongside its delegated value so the header gets the live state,
    // not a snapshot.
    val viewedState = recents.viewed.collectAsState()
    val viewed by viewedState
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { HistoryHeader(nav, dark, recents, viewedState)() }
        if (viewed.isEmpty()) item { EmptyHistoryMessage() }
        for (entry in viewed) {
            // Ids must be unique, since LazyColumn throws on duplicate keys.
            item(key = entry.id) { HistoryItemRow(entry, nav)() }
        }
    }
}

@Composable
fun SavedSearchesScreen(nav: NavHostController) {
    val dark = LocalKADark.current
    // This scope is cancelled when the screen leaves composition, ending any work the header
    // launches.
    val scope = rememberCoroutineScope()
    val recents = RecentsStore.shared ?: return
    val searches by recents.savedSearches.collectAsState()
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { SavedSearchesHeaderItem(nav, dark, scope, recents) }
        if (searches.isEmpty()) item { EmptySavedSearchesMessage() }
        for (search in searches) {
            item(key = search.id) {
                SavedSearchItem(search, dark, recents, nav)
            }
        }
    }
}
