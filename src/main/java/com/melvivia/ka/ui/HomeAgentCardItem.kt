/*
 * Returns the lazy-list item content for a card that opens KA Agent: tapping anywhere on it
 * navigates to the "agent" route. It shows a lime rounded badge with a sparkle icon, then a bold
 * title above a short pitch. The modifiers apply kaCard before clickable and padding after, so the
 * touch area and ripple cover the whole card, inner padding included.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.kaCard

// Closing card: opens the KA Agent.
internal fun HomeAgentCardItem(
    nav: NavHostController,
    dark: Boolean,
): @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .kaCard()
            .clickable { nav.navigate("agent") }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 34dp badge with 9dp corners; the 18dp icon sits centered in it.
        Box(
            Modifier
                .size(34.dp)
                .background(KATheme.lime, RoundedCornerShape(9.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative, so it has no content description; lime and inkLight take no
            // dark flag, so the badge looks the same in both themes.
            Icon(Icons.Filled.AutoAwesome, null, Modifier.size(18.dp), tint = KATheme.inkLight)
        }
        // 12dp gap between the badge and the texts.
        Spacer(Modifier.width(12.dp))
        // 2dp between the title and the pitch.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = "Demandez à KA Agent",
                color = KATheme.ink(dark),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Secondary ink2 color and a smaller style mark the pitch as subordinate to the title.
            Text(
                text = "Votre IA d'ici fouille les vraies données de l'écosystème.",
                color = KATheme.ink2(dark),
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
