package com.melvivia.ka.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/** Photo plein écran : un double toucher ramène le zoom à 1 et recentre l'image. */
internal class ItemDetailDoubleTapZoomReset(
    private val zoomScale: MutableState<Float>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>,
) {
    /**
     * Suspends for as long as gestures are watched on this pointer input. Only the double tap is
     * acted on here, and it resets zoom and both offsets together.
     */
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(onDoubleTap = {
            zoomScale.value = 1f
            offsetX.value = 0f
            offsetY.value = 0f
        })
    }
}
