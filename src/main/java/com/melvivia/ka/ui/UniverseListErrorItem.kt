package com.melvivia.ka.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SignalWifiOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.melvivia.ka.ui.theme.KAEmptyState

/** List item shown when loading the universe list failed. */
internal class UniverseListErrorItem(
    private val errorText: MutableState<String>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    KAEmptyState(
        Icons.Filled.SignalWifiOff,
        "Impossible de charger",
        errorText.value + "\nRéessayez plus tard.",
    )
  }
}
