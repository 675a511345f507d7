package com.melvivia.ka.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melvivia.ka.core.Prefs
import com.melvivia.ka.ui.theme.KATheme

internal class ProfileAppearanceItem(
    private val dark: Boolean,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "Apparence",
                color = KATheme.ink(dark),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Stored appearance value paired with its displayed label
                val choix =
                    listOf("auto" to "Automatique", "clair" to "Clair", "sombre" to "Sombre")
                choix.forEach { (value, label) ->
                    val selected = Prefs.appearance == value
                    Text(
                        label,
                        color = if (selected) Color.White else KATheme.ink(dark),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier =
                            Modifier
                                .background(
                                    if (selected) KATheme.green else KATheme.surface(dark),
                                    CircleShape,
                                ).border(1.dp, KATheme.ink(dark).copy(alpha = .3f), CircleShape)
                                .clickable { Prefs.setAppearanceValue(value) }
                                .padding(horizontal = 14.dp, vertical = 8.dp),
                    )
                }
            }
        }
    }
}
