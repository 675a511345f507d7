/*
 * Feeds agent events straight into an AgentEventCollector, with no UI involved, and checks the
 * message list the collector edits in place.
 */
package com.melvivia.ka.agent

import androidx.compose.runtime.mutableStateListOf
import com.melvivia.ka.core.AgentEvent
import com.melvivia.ka.ui.AgentEventCollector
import com.melvivia.ka.ui.AgentMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class AgentRulesTest {
    @Test fun deltasFillTheLastAssistantMessageAndToolsGoBeforeIt() {
        val messages = mutableStateListOf(
            AgentMessage(role = "user", content = "Salut"),
            AgentMessage(role = "assistant", content = "Bonjour."),
            AgentMessage(role = "user", content = "Des autos ?"),
            AgentMessage(role = "assistant", content = ""),
        )
        val collector = AgentEventCollector(messages)
        runBlocking {
            collector.emit(AgentEvent.Delta("J'ai "))
            collector.emit(AgentEvent.Tool("search_auto_ka"))
            collector.emit(AgentEvent.Delta("trouvé."))
            collector.emit(AgentEvent.Error("coupure"))
            collector.emit(AgentEvent.Done)
        }
        // Both deltas join into the last assistant message, and the earlier "Bonjour." is left
        // alone. The tool message is inserted just before that message, with its underscores
        // turned into spaces. The Error that arrives after text has streamed and the final Done
        // add no message.
        assertEquals(
            listOf("user" to "Salut", "assistant" to "Bonjour.", "user" to "Des autos ?", "tool" to "search auto ka", "assistant" to "J'ai trouvé."),
            messages.map { it.role to it.content },
        )
    }
}
