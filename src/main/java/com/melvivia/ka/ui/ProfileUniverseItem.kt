/*
 * Draws a card listing every universe in Ecosystem.all, one row each, and lets the user mark
 * favourites by tapping a row. The class keeps the favourite IDs and a dark flag given at
 * construction and never changes them. Each row's star state is read from that set. A tap builds a
 * new set from it and passes it to Prefs.setFavUniversesValue as text.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.KALogo
import com.melvivia.ka.ui.theme.kaCard

/**
 * favIDs is a read-only snapshot, so a tap derives the next set from it rather than changing it,
 * and the stars show this snapshot.
 */
internal class ProfileUniverseItem(
    private val favIDs: Set<String>,
    private val dark: Boolean,
) {
    @Composable
        operator fun LazyItemScope.invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().kaCard(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Ecosystem.all.forEachIndexed { i, u ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clickable {
                            // Toggle the universe in the favourites and store them as a sorted, comma-separated list
                            val next =
                                if (u.id in favIDs) favIDs - u.id
                                else favIDs + u.id
                            // Sorting makes the stored text independent of set order; for example
                            // {"b","a"} plus "c" is stored as "a,b,c".
                            Prefs.setFavUniversesValue(next.sorted().joinToString(","))
                        }
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    KALogo(u.id, size = 24.dp)
                    Spacer(Modifier.width(12.dp))
                    Text(u.name, color = KATheme.ink(dark))
                    // The weighted spacer takes all leftover width, pushing the star to the row's
                    // end edge.
                    Spacer(Modifier.weight(1f))
                    val isFav = u.id in favIDs
                    Icon(
                        imageVector = if (isFav) Icons.Filled.Star else Icons.Filled.StarBorder,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = if (isFav) Color(0xFFF4C20D)
                        else KATheme.ink2(dark).copy(alpha = 0.5f)
                    )
                }
                // Dividers go only between rows, so with one universe none is drawn.
                if (i != Ecosystem.all.lastIndex)
                    HorizontalDivider(color = KATheme.ink(dark).copy(alpha = 0.08f))
            }
        }
    }
}
