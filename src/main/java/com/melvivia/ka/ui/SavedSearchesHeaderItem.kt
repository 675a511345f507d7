/*
 * Draws the header row of the saved-searches list as a lazy-list item. The row holds a back button
 * that pops the navigation stack, a bold title, and a bell button pushed to the far end. Tapping
 * the bell starts refreshSavedAlerts as a coroutine on the scope the caller passes in. The click
 * handler returns at once and nothing waits on the result.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.ui.theme.KATheme

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.SavedSearchesHeaderItem(
    nav: NavHostController,
    dark: Boolean,
    scope: CoroutineScope,
    store: RecentsStore
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { nav.popBackStack() }) {
            Icon(Icons.Filled.ArrowBack, contentDescription = "Retour", tint = KATheme.ink(dark))
        }
        Text("Recherches & alertes", color = KATheme.ink(dark), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // Weight 1f takes all the width the Row has left, so the bell stays right-aligned however
        // long the title is.
        Spacer(modifier = Modifier.weight(1f))
        IconButton(onClick = { launchSavedSearchAlerts(scope, store) }) {
            Icon(Icons.Filled.Notifications, contentDescription = "Vérifier les alertes")
        }
    }
}

private fun launchSavedSearchAlerts(scope: CoroutineScope, store: RecentsStore) {
    // The job belongs to the caller's scope, so it is cancelled when that scope is cancelled.
    scope.launch {
        refreshSavedAlerts(store)
    }
}
