package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.Universe

/** Grid card for the universe at [idx]; a click opens that universe. */
internal class UniversesGridItem(
    private val nav: NavHostController,
    private val totals: MutableState<Map<String, Int>>,
) {
  @Composable
  operator fun invoke(scope: LazyGridItemScope, idx: Int) {
    val u: Universe = Ecosystem.all[idx]
    val itemCount: Int? = totals.value[u.id]
    UniverseCard(u, itemCount, Modifier.clickable { nav.navigate("universe/" + u.id) })
  }
}
