package com.melvivia.ka.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.melvivia.ka.core.AgentEvent

import kotlinx.coroutines.flow.FlowCollector

/** Collecte les AgentEvent d'un envoi et met à jour la bulle assistant en place (delta/tool/error). */
internal class AgentEventCollector(
    private val messages: SnapshotStateList<AgentMessage>,
) : FlowCollector<AgentEvent> {
    /**
     * Every event targets the last assistant message. busy blocks a new send, so that is the
     * bubble of the reply now streaming.
     */
    override suspend fun emit(event: AgentEvent) {
        when (event) {
            is AgentEvent.Delta -> {
                // ajoute le texte streamé à la bulle assistant EN COURS (la dernière de rôle "assistant")
                val i = messages.indexOfLast { it.role == "assistant" }
                if (i >= 0) messages[i] = messages[i].copy(content = messages[i].content + event.text)
            }
            is AgentEvent.Tool -> {
                // insère une pastille d'outil juste AVANT la bulle en cours
                val i = messages.indexOfLast { it.role == "assistant" }
                // Inserting at i pushes the assistant bubble down one, so it stays last and later
                // deltas still reach it. A name like "a_b" shows as "a b".
                if (i >= 0) messages.add(i, AgentMessage(role = "tool", content = event.name.replace("_", " ")))
            }
            is AgentEvent.Error -> {
                val i = messages.indexOfLast { it.role == "assistant" }
                // The error text is used only if nothing has streamed yet; a partial answer is
                // kept as it is.
                if (i >= 0 && messages[i].content.isEmpty())
                    messages[i] = messages[i].copy(content = "Désolé, une erreur est survenue (${event.message}). Réessayez.")
            }
            is AgentEvent.Done -> Unit // le texte s'est déjà accumulé via les Delta
        }
    }
}
