/*
 * Draws one saved search as a compact card in the resume row and opens its universe when tapped.
 * invoke receives the cell index from the enclosing LazyRow and reads that entry from the full
 * saved list, so the index must be below saved.size. The card shows a notification icon in the
 * theme's green, the search name on one line, and a count badge when newCount is positive.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.SavedSearch
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.kaCard

// Row for one saved search in the home screen list; opens its universe on click.
internal class HomeResumeSavedSearchItem(
    private val saved: List<SavedSearch>,
    private val nav: NavHostController,
    private val dark: Boolean
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val search = saved[index]
        // Only the universe ID goes into the route, so the tap opens universe/<universeID> rather
        // than the search itself.
        Row(
            modifier = Modifier
                .kaCard()
                .clickable { nav.navigate("universe/${search.universeID}") }
                .padding(horizontal = 12.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Filled.NotificationsActive, contentDescription = null,
                modifier = Modifier.size(13.dp), tint = KATheme.green
            )
            Spacer(Modifier.width(6.dp))
            Text(
                search.name,
                color = KATheme.ink(dark),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            // The badge appears only for a positive newCount, so zero or a negative value hides
            // both the spacer and the badge. For example, 4 shows +4.
            if (search.newCount > 0) {
                Spacer(Modifier.width(6.dp))
                // background comes before padding, so the fixed colour fills the padded box.
                // CircleShape has a 50% corner radius, which turns a box wider than it is tall
                // into a pill.
                Text(
                    "+${search.newCount}",
                    color = Color.White,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.Bold,
                    fontSize = 10.sp,
                    modifier = Modifier
                        .background(Color(0xFFD32F2F), CircleShape)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                )
            }
        }
    }
}
