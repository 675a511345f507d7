/*
 * Shows the listing's image URLs as a horizontally scrolling row of 220 dp tall thumbnails. A tap
 * on a thumbnail stores its URL in the shared fullscreenImage state. An empty list draws an empty
 * row.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.melvivia.ka.core.Universe
import com.melvivia.ka.ui.theme.KAImage
import com.melvivia.ka.ui.theme.KATheme

/** Photos de l'annonce ; toucher une photo l'ouvre en plein écran. */
internal class ItemDetailPhotosItem(
    private val images: List<String>,
    private val dark: Boolean,
    private val accent: Color,
    private val universe: Universe?,
    private val fullscreenImage: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // A single image spans the row's full width, and several images are each 300 dp wide.
            // The clip and the border use the same 14 dp shape, so the image and its outline round
            // alike. The symbol falls back to "photo" when universe is null.
            items(images) { url ->
                KAImage(
                    url = url,
                    accent = accent,
                    symbol = universe?.symbol ?: "photo",
                    modifier = (if (images.size == 1) Modifier.fillParentMaxWidth() else Modifier.width(300.dp))
                        .height(220.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .border(1.dp, KATheme.ink(dark).copy(alpha = 0.25f), RoundedCornerShape(14.dp))
                        .clickable { fullscreenImage.value = url },
                )
            }
        }
    }
}
