/*
 * Lists the item's facts as label and value rows in a single full-width card, with a faint divider
 * between consecutive rows. Each row gives the label its natural width and splits the remaining
 * width between a spacer and the right-aligned value.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.kaCard

internal fun ItemDetailFactsItem(
    item: KAItem,
    dark: Boolean,
): @Composable LazyItemScope.() -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth().kaCard(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        item.facts.forEachIndexed { index, fact ->
            Row(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = fact.label,
                    color = KATheme.ink2(dark),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Weights 1 and 1.4 split the width left after the label. For example, 240dp gives
                // the spacer 100dp and the value 140dp. A very long label leaves little room for
                // the value.
                Spacer(
                    modifier = Modifier.weight(1.0f),
                )
                Text(
                    text = fact.value,
                    modifier = Modifier.weight(1.4f),
                    color = KATheme.ink(dark),
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.End,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Dividers go only between rows: n facts draw n minus 1 dividers, one fact draws none,
            // and an empty list leaves an empty card.
            if (index != item.facts.lastIndex) {
                // The divider is the primary ink at 10% alpha, so it follows the light or dark
                // theme.
                HorizontalDivider(
                    color = KATheme.ink(dark).copy(alpha = 0.10f),
                )
            }
        }
    }
}
