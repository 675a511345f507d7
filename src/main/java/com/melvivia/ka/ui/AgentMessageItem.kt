package com.melvivia.ka.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Une bulle de message du chat, rendue via Bubble(). */
internal class AgentMessageItem(
    private val message: AgentMessage,
) {
    /**
     * Draws one chat message as a Bubble inside a lazy list item.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Bubble(message)
    }
}
