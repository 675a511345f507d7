/*
 * Renders one menu section as a collapsible card. The header row with the name and an arrow is
 * always shown, and the dish rows appear only while the section's name is in the shared
 * expandedSections set. A tap writes a new set back into that state, and every card that reads it
 * recomposes. Sections are matched by name, so two sections with the same name open and close
 * together.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melvivia.ka.core.RestoMenuSection
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.kaCard

internal class ItemDetailMenuSectionItem(
    private val section: RestoMenuSection,
    private val expandedSections: MutableState<Set<String>>,
    private val dark: Boolean,
    private val accent: Color,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Membership is tested on the name only, not on the section object.
        val expanded = section.name in expandedSections.value
        // Tapping the card adds or removes this section from the expanded set
        val onToggle =
            remember(expanded, section) {
                {
                    // plus and minus return new sets, so the state gets a new value and notices
                    // the change. Adding a name that is already present leaves the set equal.
                    expandedSections.value =
                        if (expanded) {
                            expandedSections.value - section.name
                        } else {
                            expandedSections.value + section.name
                        }
                }
            }
        // clickable comes after kaCard and before padding, so the whole card, including the dish
        // rows, is the tap target. A tap on a dish also collapses the section, because dish rows
        // have no click handler of their own.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth().kaCard()
                    .clickable(onClick = onToggle)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    section.name,
                    color = KATheme.ink(dark),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.weight(1f))
                // The arrow points up while the section is open and down while it is closed.
                Icon(
                    if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                    contentDescription = null,
                    tint = KATheme.ink2(dark)
                )
            }
            if (expanded) {
                Spacer(Modifier.height(4.dp))
                // Each dish is destructured into name and price through its component functions,
                // in that order.
                section.items.forEachIndexed { index, (name, price) ->
                    Row(Modifier.padding(vertical = 7.dp), verticalAlignment = Alignment.Top) {
                        // The name has weight 1f, so it takes all the width the price leaves and
                        // wraps instead of pushing the price out.
                        Text(
                            name,
                            style = MaterialTheme.typography.bodyMedium,
                            color = KATheme.ink(dark),
                            modifier = Modifier.weight(1f)
                        )
                        // A null price shows only the name.
                        price?.let {
                            Text(
                                it,
                                style = MaterialTheme.typography.bodyMedium,
                                color = accent,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    // Dividers go only between rows. One dish gives no divider, and three dishes
                    // give two.
                    if (index != section.items.lastIndex) HorizontalDivider(color = KATheme.ink(dark).copy(0.08f))
                }
            }
        }
    }
}
