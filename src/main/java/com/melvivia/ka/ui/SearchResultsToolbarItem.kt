package com.melvivia.ka.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationAdd
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melvivia.ka.ui.theme.KATheme
import java.net.URLEncoder

internal class SearchResultsToolbarItem(
    private val dark: Boolean,
    private val context: Context,
    private val sort: MutableState<String>,
    private val submitted: MutableState<String>,
    private val saveName: MutableState<String>,
    private val showSave: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Sort chips: key stored in the sort state, label shown to the user.
            for ((key, label) in listOf("pertinence" to "Pertinence", "prixAsc" to "Prix ↑", "prixDesc" to "Prix ↓")) {
                val active = sort.value == key
                val chipModifier = Modifier
                    .background(if (active) KATheme.green else KATheme.surface(dark), CircleShape)
                    .border(1.dp, KATheme.ink(dark).copy(alpha = 0.3f), CircleShape)
                val onClick = remember<() -> Unit>(key) {
                    { sort.value = key }
                }
                Text(
                    text = label,
                    modifier = chipModifier
                        .clickable(onClick = onClick)
                        .padding(horizontal = 10.dp, vertical = 7.dp),
                    color = if (active) Color.White else KATheme.ink2(dark),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                )
            }

            Spacer(Modifier.weight(1f))
            val onSave = remember<() -> Unit> {
                {
                    saveName.value = submitted.value
                    showSave.value = true
                }
            }
            Icon(
                imageVector = Icons.Filled.NotificationAdd,
                contentDescription = "Sauvegarder cette recherche et créer une alerte",
                modifier = Modifier
                    .clickable(onClick = onSave)
                    .padding(4.dp)
                    .size(22.dp),
                tint = KATheme.green,
            )
            val onShare = remember<() -> Unit>(context) {
                {
                    shareUrl(
                        context,
                        "https://www.listings.example/search?q=" + URLEncoder.encode(submitted.value, "UTF-8"),
                        "Recherche KA : " + submitted.value
                    )
                }
            }
            Icon(
                imageVector = Icons.Filled.Share,
                contentDescription = "Partager la recherche",
                modifier = Modifier
                    .clickable(onClick = onShare)
                    .padding(4.dp)
                    .size(20.dp),
                tint = KATheme.ink2(dark),
            )
        }
    }
}
