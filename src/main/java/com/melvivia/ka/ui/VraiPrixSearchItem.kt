/*
 * Builds the Vrai-Prix address search field and runs the search when the keyboard's Search action
 * fires; typing alone only updates the text. The caller owns all state as three MutableStates:
 * query, searching and results. The field writes query, and onSearch hides the keyboard and
 * launches runVraiPrixSearch in the caller's scope. That function sets searching, replaces results
 * with the service's answer and clears searching, while the trailing icon reads searching to show
 * a spinner.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import com.melvivia.ka.core.Universe
import com.melvivia.ka.core.VPResult
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.accent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.unit.dp
import com.melvivia.ka.core.VraiPrixService

@Composable
fun LazyItemScope.VraiPrixSearchItem(
    keyboard: SoftwareKeyboardController?, scope: CoroutineScope, universe: Universe, dark: Boolean,
    query: MutableState<String>, searching: MutableState<Boolean>, results: MutableState<List<VPResult>>,
) {
    OutlinedTextField(
        value = query.value, onValueChange = { query.value = it }, modifier = Modifier.fillMaxWidth(),
        placeholder = { VraiPrixSearchPlaceholder(dark) }, leadingIcon = { VraiPrixSearchLeadingIcon(dark) },
        trailingIcon = { VraiPrixSearchTrailingIcon(universe, searching) }, keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { keyboard?.hide(); scope.launch { runVraiPrixSearch(query, searching, results) } }),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(focusedContainerColor = KATheme.surface(dark), unfocusedContainerColor = KATheme.surface(dark),
            focusedBorderColor = universe.accent, unfocusedBorderColor = KATheme.ink(dark).copy(alpha = 0.4f)),
    )
}

/** Recherche Vrai-Prix : seulement au-delà de deux caractères, drapeau [searching] pendant l'appel. */
suspend fun runVraiPrixSearch(query: MutableState<String>, searching: MutableState<Boolean>, results: MutableState<List<VPResult>>) {
    val q = query.value.trim()
    // Length is counted after trimming, so "  ab " becomes "ab" (2 characters) and returns early,
    // leaving searching and the previous results untouched; "abc" goes ahead.
    if (q.length <= 2) return
    searching.value = true
    // Results are replaced as a whole list, not merged, so each search shows only its own matches.
    results.value = VraiPrixService.search(q)
    searching.value = false
}

@Composable
fun VraiPrixSearchPlaceholder(dark: Boolean) {
    Text("Adresse, ex. 1200 rue Principale", color = KATheme.ink2(dark))
}

@Composable
fun VraiPrixSearchLeadingIcon(dark: Boolean) {
    // A null contentDescription marks the icon as decorative for accessibility services.
    Icon(Icons.Filled.Search, contentDescription = null, tint = KATheme.ink2(dark))
}

/** Indicateur de progression pendant la recherche. */
@Composable
fun VraiPrixSearchTrailingIcon(universe: Universe, searching: MutableState<Boolean>) {
    // Reading searching.value during composition makes this icon recompose whenever the flag
    // flips, so the spinner appears and disappears without any other wiring.
    if (searching.value) CircularProgressIndicator(color = universe.accent, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
}
