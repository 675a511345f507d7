package com.melvivia.ka.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe
import com.melvivia.ka.ui.theme.KATheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SearchFieldItem(
    private val keyboard: SoftwareKeyboardController?,
    private val scope: CoroutineScope,
    private val history: List<String>,
    private val searchables: List<Universe>,
    private val dark: Boolean,
    private val query: MutableState<String>,
    private val submitted: MutableState<String>,
    private val searching: MutableState<Boolean>,
    private val selected: MutableState<Set<String>>,
    private val sections: MutableState<List<Pair<Universe, List<KAItem>>>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The search key hides the keyboard and runs the search in the screen's scope.
        val onSearch = remember<KeyboardActionScope.() -> Unit>(keyboard, scope, history, searchables) {
            {
                keyboard?.hide()
                scope.launch(
                    block = SearchTypedQuery(
                        query, history, searchables, submitted, searching, selected, sections
                    )
                )
            }
        }
        val colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = KATheme.surface(dark),
            unfocusedContainerColor = KATheme.surface(dark),
            focusedBorderColor = KATheme.ink(dark),
            unfocusedBorderColor = KATheme.ink(dark).copy(alpha = 0.4f),
        )
        val onValueChange = remember<(String) -> Unit> {
            { query.value = it }
        }
        OutlinedTextField(
            value = query.value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = SearchFieldPlaceholder(dark),
            leadingIcon = SearchFieldLeadingIcon(dark),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = onSearch),
            singleLine = true,
            colors = colors,
        )
    }
}
