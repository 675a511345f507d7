package com.melvivia.ka.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.melvivia.ka.ui.theme.KATheme

/** Title item at the top of the universe grid. */
internal class UniversesTitleItem(
    private val dark: Boolean,
) {
  @Composable
  operator fun invoke(scope: LazyGridItemScope) {
    Text(text = "Univers", color = KATheme.ink(dark), fontSize = 28.sp, fontWeight = FontWeight.Bold)
  }
}
