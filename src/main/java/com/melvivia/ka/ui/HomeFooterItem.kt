/*
 * Builds the last home list item: the group mark at size 16 above a short tagline, centred across
 * the full width.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.MelviViaMark

// Footer: the group's wordmark.
internal fun HomeFooterItem(dark: Boolean): @Composable LazyItemScope.() -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 60.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        MelviViaMark(size = 16f)
        // The tagline uses the secondary ink for the current theme. The 60dp bottom padding on the
        // column leaves empty space below it at the end of the list.
        Text(
            text = "Mille sites. Un seul KA.",
            color = KATheme.ink2(dark),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
