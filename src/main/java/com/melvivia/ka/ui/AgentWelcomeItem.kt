/*
 * Renders the chat's welcome item: a greeting, a line describing what can be asked, and four
 * suggestion chips. It holds the same message list, busy flag and coroutine scope as the chat
 * screen, so tapping a chip goes through the same send path as typed text. A tap while a reply
 * streams is ignored by send's busy check, and a tap that does send adds messages, which makes the
 * screen drop this item.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melvivia.ka.ui.theme.KATheme

import kotlinx.coroutines.CoroutineScope

/** Message d'accueil + chips de suggestions. */
internal class AgentWelcomeItem(
    private val dark: Boolean,
    private val scope: CoroutineScope,
    private val messages: SnapshotStateList<AgentMessage>,
    private val busy: MutableState<Boolean>,
) {
    /**
     * Called from the lazy list's item block, which passes its LazyItemScope as the argument.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // 8dp spacing separates the two texts and each chip from the next.
        Column(
            Modifier.padding(4.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Title uses the main ink color; the description below uses the secondary ink2 color.
            Text(
                "👋 Je suis KA Agent.",
                color = KATheme.ink(dark),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                "Posez-moi n'importe quelle question sur l'écosystème Groupe KA et ses données : logements, propriétés, autos, emplois, prix d'épicerie, restos, sorties, créateurs, statistiques…",
                color = KATheme.ink2(dark),
                style = MaterialTheme.typography.bodyMedium
            )
            // The suggestions are fixed strings; each one is sent exactly as written and never
            // placed in the input field.
            listOf(
                "Combien de logements à louer ?",
                "Un resto italien à Montréal",
                "Les sorties gratuites ce week-end",
                "C'est quoi le Groupe KA ?"
            ).forEach {
                // un clic sur la suggestion l'envoie comme question
                Text(
                    it,
                    modifier = Modifier
                        .background(KATheme.ink(dark).copy(alpha = 0.08f), CircleShape)
                        .clickable { send(messages, scope, busy, it) }
                        .padding(horizontal = 11.dp, vertical = 7.dp),
                    color = KATheme.ink(dark),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}
