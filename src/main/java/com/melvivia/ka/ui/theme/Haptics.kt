package com.melvivia.ka.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback

/**
 * Tactile feedback helpers. Compose only exposes a coarse HapticFeedbackType
 * (LongPress, TextHandleMove, etc.); KA's interactions are mapped onto the
 * closest semantic equivalents.
 */
object Haptics {
    /**
     * Light tap, e.g. for tab switches. Maps to `TextHandleMove` so it lands
     * as a short tick rather than the heavier LongPress buzz.
     */
    @Composable
    fun rememberTap(): () -> Unit {
        val haptic = LocalHapticFeedback.current
        return remember(haptic) {
            { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove) }
        }
    }
}
