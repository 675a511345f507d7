/*
 * Adapts FeaturedSection to a LazyItemScope slot: invoke passes the stored universe, items and
 * navigator straight through.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe

internal class HomeFeaturedSectionItem(
    private val universe: Universe,
    private val items: List<KAItem>,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FeaturedSection(universe, items, nav)
    }
}
