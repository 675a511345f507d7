package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.kaCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SearchSuggestionItem(
    private val suggestion: String,
    private val scope: CoroutineScope,
    private val history: List<String>,
    private val searchables: List<Universe>,
    private val query: MutableState<String>,
    private val submitted: MutableState<String>,
    private val searching: MutableState<Boolean>,
    private val selected: MutableState<Set<String>>,
    private val sections: MutableState<List<Pair<Universe, List<KAItem>>>>,
    private val dark: Boolean,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Tapping a suggestion puts it in the query field and runs the search
        val press = remember<() -> Unit>(suggestion, scope, history, searchables) {
            {
                query.value = suggestion
                scope.launch(
                    block = SearchSuggestedQuery(
                        suggestion,
                        history,
                        searchables,
                        submitted,
                        searching,
                        selected,
                        sections,
                    ),
                )
            }
        }

        Row(
            Modifier.fillMaxWidth().kaCard().clickable(onClick = press).padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Search, null, tint = KATheme.green)
            Spacer(Modifier.width(10.dp))
            Text(suggestion, color = KATheme.ink(dark))
        }
    }
}
