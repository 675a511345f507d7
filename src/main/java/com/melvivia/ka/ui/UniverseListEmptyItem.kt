package com.melvivia.ka.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.melvivia.ka.ui.theme.KAEmptyState

/** List item shown when there is nothing to list: a search prompt or a "no result" notice. */
internal class UniverseListEmptyItem(
    private val searchFirst: Boolean,
    private val query: MutableState<String>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    if (searchFirst && query.value.isBlank()) {
      KAEmptyState(
          Icons.Filled.Search,
          "Cherchez le web québécois",
          "1,2 M de pages d'ici indexées — tapez un mot dans la barre de recherche ci-dessus.",
      )
    } else {
      KAEmptyState(
          Icons.Filled.Inbox,
          "Aucun résultat",
          "Essayez d'autres mots-clés.",
      )
    }
  }
}
