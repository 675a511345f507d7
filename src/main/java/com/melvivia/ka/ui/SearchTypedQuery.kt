package com.melvivia.ka.ui

import androidx.compose.runtime.MutableState
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe
import kotlinx.coroutines.CoroutineScope

// The search key runs the search on the field's text.
internal class SearchTypedQuery(
    private val query: MutableState<String>,
    private val history: List<String>,
    private val searchables: List<Universe>,
    private val submitted: MutableState<String>,
    private val searching: MutableState<Boolean>,
    private val selected: MutableState<Set<String>>,
    private val sections: MutableState<List<Pair<Universe, List<KAItem>>>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        doSearch(
            history,
            searchables,
            submitted,
            searching,
            selected,
            sections,
            query.value
        )
    }
}
