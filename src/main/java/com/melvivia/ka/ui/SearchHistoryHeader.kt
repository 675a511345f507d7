package com.melvivia.ka.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.melvivia.ka.ui.theme.KATheme

internal class SearchHistoryHeader(private val dark: Boolean) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Text(text = "Récemment cherché", color = KATheme.ink(dark), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }
}
