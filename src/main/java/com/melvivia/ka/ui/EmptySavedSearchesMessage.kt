/*
 * Shows the empty-state placeholder for saved searches: a bell icon, a title and a hint inviting
 * the user to save a search for alerts.
 */
package com.melvivia.ka.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.runtime.Composable
import com.melvivia.ka.ui.theme.KAEmptyState

@Composable
internal fun EmptySavedSearchesMessage() {
    KAEmptyState(
        Icons.Filled.NotificationsNone,
        "Aucune recherche sauvegardée",
        "Sauvegarde une recherche pour être alerté des nouveautés.",
    )
}
