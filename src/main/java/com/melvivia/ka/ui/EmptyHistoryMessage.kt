/*
 * Shows the empty-state placeholder, a history icon with a title and a hint, when no listing has
 * been viewed yet.
 */
package com.melvivia.ka.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable
import com.melvivia.ka.ui.theme.KAEmptyState

@Composable
internal fun EmptyHistoryMessage() {
    KAEmptyState(Icons.Filled.History, "Aucun historique", "Les annonces que tu consultes apparaîtront ici.")
}
