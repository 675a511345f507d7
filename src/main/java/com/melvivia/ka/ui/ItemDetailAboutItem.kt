/*
 * Renders the item's description in a full-width card under the heading À propos. The heading and
 * body are stacked 6dp apart inside 14dp of padding.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.kaCard

internal fun ItemDetailAboutItem(
    dark: Boolean,
    item: KAItem,
): @Composable LazyItemScope.() -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth()
            .kaCard()
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "À propos",
            color = KATheme.ink(dark),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        // maxLines is 12 and no overflow is set, so Text's default clipping applies and a longer
        // detail is cut after the twelfth line with no ellipsis. An empty detail leaves an empty
        // text under the heading.
        Text(
            text = item.detail,
            color = KATheme.ink2(dark),
            maxLines = 12,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
