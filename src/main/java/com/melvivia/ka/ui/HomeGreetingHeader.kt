/*
 * Renders the home greeting as two stacked texts 4dp apart. The greeting and subtitle strings
 * arrive ready-made from the caller, so this item only picks colours and type styles.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melvivia.ka.ui.theme.KADisplay
import com.melvivia.ka.ui.theme.KATheme

// Greeting header: greeting of the hour and its subtitle.
internal fun HomeGreetingHeader(
    dark: Boolean,
    greeting: String,
    subtitle: String,
): @Composable LazyItemScope.() -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // fontFamily KADisplay overrides the family from headlineMedium but keeps the style's
        // size, because explicit parameters win over the style.
        Text(
            text = greeting,
            color = KATheme.ink(dark),
            fontWeight = FontWeight.Bold,
            fontFamily = KADisplay,
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            text = subtitle,
            color = KATheme.ink2(dark),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
