/*
 * Builds the KA Agent chat screen: a header with a back button, a lazy list of message bubbles (or
 * a welcome item with suggestions while the list is empty), and a single-line input with a send
 * button. The screen keeps the message list and a busy flag in remembered state and hands both to
 * send, which appends a user bubble and an empty assistant bubble, then launches the AgentClient
 * stream whose events AgentEventCollector writes into the last assistant bubble. Busy is set
 * before that launch and cleared in a finally block. While a reply streams, the button and
 * keyboard action are disabled and send returns early. Bubble draws each message by its role.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.AgentClient
import com.melvivia.ka.ui.theme.KAChip
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.LocalKADark
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** KA Agent : accueil et suggestions, fil de messages, saisie. */
@Composable
fun AgentChatScreen(nav: NavHostController) {
    // Used to pick colors for both themes in the header and bubbles.
    val dark = LocalKADark.current
    // Scope tied to this screen's composition; streaming coroutines launched in it are cancelled
    // when the screen leaves.
    val scope = rememberCoroutineScope()
    // Shared with the welcome item and the collector, so every writer updates the same observable
    // list.
    val messages = remember { mutableStateListOf<AgentMessage>() }
    // Kept as a MutableState object rather than a delegated var so it can be passed to send and
    // the welcome item and written from the coroutine.
    val busy = remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    // Clears the field after every submit, even when send ignores the text because it is blank,
    // e.g. "   " is dropped and the field is emptied.
    val submit = { send(messages, scope, busy, input); input = "" }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { nav.popBackStack() }) { BackArrowIcon(dark)() }
            Text("KA Agent", color = KATheme.ink(dark), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // weight(1f) gives the list all height left between the header and the input row.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Shown only while no message exists; the first send adds two messages, so the welcome
            // item disappears on the next recomposition.
            if (messages.isEmpty()) item { AgentWelcomeItem(dark, scope, messages, busy)(this) }
            // Keyed by message id so the streaming bubble keeps its item identity when a tool chip
            // is inserted ahead of it.
            items(messages, key = { it.id }) { AgentMessageItem(it)(this) }
        }
        Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Posez votre question…") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(onSend = { if (!busy.value) submit() }),
            )
            // Reading busy.value here makes the button recompose and re-enable when the
            // coroutine's finally block clears it.
            IconButton(onClick = submit, enabled = !busy.value) {
                Icon(Icons.AutoMirrored.Filled.Send, "Envoyer", tint = KATheme.green)
            }
        }
    }
}

/** Envoie [text] : bulle user + bulle assistant vide, puis la réponse streamée la remplit. Rien pendant un envoi. */
internal fun send(messages: SnapshotStateList<AgentMessage>, scope: CoroutineScope, busy: MutableState<Boolean>, text: String) {
    // Trimmed first, so "  hi " is sent as "hi" and whitespace-only input counts as empty.
    val question = text.trim()
    // The busy check also protects the welcome chips, which call send directly without checking
    // busy.
    if (question.isEmpty() || busy.value) return
    messages.add(AgentMessage(role = "user", content = question))
    // Snapshot taken after the user turn is added and before the empty assistant placeholder, so
    // the request ends with the question and leaves out tool chips.
    val conversation = messages.filter { it.role != "tool" }.map { it.role to it.content }
    // Empty placeholder that Bubble shows as a spinner and that the collector fills from deltas.
    messages.add(AgentMessage(role = "assistant", content = ""))
    // Set synchronously before the launch, so a second call arriving before the coroutine starts
    // is already rejected.
    busy.value = true
    scope.launch {
        try {
            // collect suspends until the stream completes, so busy stays true for the whole reply.
            AgentClient.ask(conversation).collect(AgentEventCollector(messages))
        } finally {
            // Runs on normal completion, on an exception from the stream and on cancellation, so
            // input is never left disabled.
            busy.value = false
        }
    }
}

/** Bulle : user à droite sur encre, assistant à gauche sur surface (vide → en train d'écrire), outil en pastille. */
@Composable
internal fun Bubble(message: AgentMessage) {
    val dark = LocalKADark.current
    // Tool messages are drawn as a green chip and skip the bubble layout.
    if (message.role == "tool") {
        KAChip(message.content, color = KATheme.green)
        return
    }
    val user = message.role == "user"
    // The full-width outer box only positions the bubble: user messages at the end, others at the
    // start.
    Box(Modifier.fillMaxWidth(), contentAlignment = if (user) Alignment.CenterEnd else Alignment.CenterStart) {
        Box(
            Modifier
                .widthIn(max = 300.dp)
                .background(if (user) KATheme.ink(dark) else KATheme.surface(dark), RoundedCornerShape(14.dp))
                .padding(horizontal = 12.dp, vertical = 9.dp),
        ) {
            // Empty content means no delta or error text has arrived yet; the spinner stays if the
            // stream ends without either.
            if (message.content.isEmpty()) {
                CircularProgressIndicator(Modifier.size(16.dp), color = KATheme.green, strokeWidth = 2.dp)
            } else {
                Text(
                    message.content,
                    color = if (user) KATheme.paper(dark) else KATheme.ink(dark),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
