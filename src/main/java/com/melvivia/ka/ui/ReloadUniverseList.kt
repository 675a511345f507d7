package com.melvivia.ka.ui

import androidx.compose.runtime.MutableState
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe
import kotlinx.coroutines.CoroutineScope

/** Coroutine that runs the universe list load with the captured list state. */
internal class ReloadUniverseList(
    private val searchFirst: Boolean,
    private val universe: Universe,
    private val query: MutableState<String>,
    private val items: MutableState<List<KAItem>>,
    private val loading: MutableState<Boolean>,
    private val errorText: MutableState<String>,
    private val filterParams: MutableState<Map<String, String>>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    loadUniverseList(searchFirst, universe, query, items, loading, errorText, filterParams)
  }
}
