package com.melvivia.ka.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.core.Universe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SearchSaveConfirmButton(
    private val scope: CoroutineScope,
    private val selected: MutableState<Set<String>>,
    private val sections: MutableState<List<Pair<Universe, List<KAItem>>>>,
    private val saveName: MutableState<String>,
    private val submitted: MutableState<String>,
    private val showSave: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        val press = remember<() -> Unit>(scope) {
            {
                // A single selected universe wins, otherwise the one with the most results
                val uid = if (selected.value.size == 1) {
                    selected.value.first()
                } else {
                    sections.value.maxByOrNull { it.second.size }?.first?.id ?: "lou-ka"
                }
                val name = saveName.value
                val q = submitted.value
                showSave.value = false
                scope.launch {
                    RecentsStore.shared?.saveSearch(name, uid, q, emptyMap())
                }
            }
        }
        TextButton(onClick = press, content = { Text("Enregistrer") })
    }
}
