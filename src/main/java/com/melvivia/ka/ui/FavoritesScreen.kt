/*
 * Renders the favorites screen as one lazy column: a header item, a placeholder when nothing is
 * saved, then, for each collection from the shared store, a header, an empty note where needed and
 * one row per saved entry. The store's collections flow is collected as Compose state, so each new
 * value it emits redraws the list. The header item is handed the dialog's visibility state, and
 * while that state is true a dialog lets the user name and create a new collection through the
 * store.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.FavoritesStore
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.LocalKADark

@Composable
fun FavoritesScreen(nav: NavHostController) {
    val dark = LocalKADark.current
    val context = LocalContext.current
    // With no shared store the function returns at once, so the screen draws nothing.
    val store = FavoritesStore.shared ?: return
    // Kept as a State object as well as read by delegate, so the collection header and entry
    // builders receive the same holder the screen reads.
    val collectionsState = store.collections.collectAsState()
    val collections by collectionsState
    var newName by remember { mutableStateOf("") }
    // Held as a MutableState object so the header item can switch it; showNew below reads and
    // writes the same state.
    val showNewState = remember { mutableStateOf(false) }
    var showNew by showNewState
    // One nullable string state shared by every entry row, starting as null.
    val menuFor = remember { mutableStateOf<String?>(null) }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(content = FavoritesHeaderItem(dark, showNewState))

        // Shown when there is no collection or every collection is empty.
        if (collections.all { it.items.isEmpty() }) {
            item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Filled.Bookmark,
                        contentDescription = null,
                        modifier = Modifier.size(26.dp),
                    )
                    Spacer(Modifier.height(6.dp))
                    Text("Aucun favori", fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(3.dp))
                    Text(
                        "Touche l\u2019\u00e9toile \u25C6 sur un marchand pour l\u2019ajouter ici.",
                        fontSize = 12.sp, maxLines = 2,
                    )
                }
            }
        }

        // Item keys carry a prefix and the collection id, so headers, empty notes and entries
        // never clash; collection ids, and entry ids within one collection, must be unique or the
        // lazy list rejects the repeated key.
        collections.forEach { col ->
            item(
                key = "col-${col.id}",
                content = FavoritesCollectionHeaderItem(col, dark, store, collectionsState),
            )

            // An empty collection shows a note in place of entries; for example, three collections
            // with one empty give three headers and one note.
            if (col.items.isEmpty()) {
                item(
                    key = "empty-${col.id}",
                    content = FavoritesEmptyCollectionMessage(dark),
                )
            }

            for (fav in col.items) {
                item(key = "fav-${col.id}-${fav.id}") {
                    // The builder returns a lambda over the item scope, which is invoked here with
                    // this item's scope as receiver.
                    FavoritesEntryItem(
                        fav, col, nav, menuFor, context, store, collectionsState,
                    )(this)
                }
            }
        }
    }

    if (showNew) {
        // Dismissing and cancelling both hide the dialog and clear the name, so it opens blank
        // next time; confirming passes the typed text to addCollection as is, then resets the same
        // two values.
        AlertDialog(
            onDismissRequest = { showNew = false; newName = "" },
            confirmButton = {
                TextButton(onClick = {
                    store.addCollection(newName); newName = ""; showNew = false
                }) { Text("Cr\u00e9er") }
            },
            dismissButton = {
                TextButton(onClick = { showNew = false; newName = "" }) { Text("Annuler") }
            },
            title = { Text("Nouvelle collection") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Une collection peut m\u00e9langer tous les univers : un 4\u00bd, une auto et un resto ensemble.")
                    OutlinedTextField(
                        value = newName, onValueChange = { newName = it },
                        placeholder = { Text("Ex: Mon r\u00e9seau pro, No\u00ebl 2026\u2026") },
                        singleLine = true,
                    )
                }
            },
            containerColor = KATheme.surface(dark),
        )
    }
}
