/*
 * Builds the Reprendre section: a heading over one horizontal row that lists saved searches first,
 * then recently seen items. Each cell is delegated to HomeResumeSavedSearchItem or
 * HomeResumeViewedItem, which are built with the full list and given the cell index.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.SavedSearch
import com.melvivia.ka.ui.theme.KATheme

internal class HomeResumeItem(
    private val dark: Boolean,
    private val saved: List<SavedSearch>,
    private val nav: NavHostController,
    private val seen: List<KAItem>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text = "Reprendre",
                color = KATheme.ink(dark),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // take(3).size equals min(3, saved.size), so at most the first three saved
                // searches appear. With none, no cells are added but the heading stays.
                items(
                    saved.take(3).size,
                ) {
                    HomeResumeSavedSearchItem(
                        saved,
                        nav,
                        dark,
                    )(this, it)
                }
                items(
                    seen.take(6).size,
                ) {
                    // Indices restart at 0 in this block. They address the first six entries of
                    // seen, not positions after the saved searches.
                    HomeResumeViewedItem(
                        seen,
                        nav,
                        dark,
                    )(this, it)
                }
            }
        }
    }
}
