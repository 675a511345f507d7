/*
 * Draws one universe chip in the map filter strip. The chip is on when the universe's id is in
 * enabled: then it is filled with the universe accent and shows white content, and otherwise it
 * shows the surface colour with secondary ink. A tap flips that membership, copies the new set
 * into MapStateHolder.enabled, clears the selection and launches loadZone in the given scope.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.MapCluster
import com.melvivia.ka.core.Universe
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.accent
import com.melvivia.ka.ui.theme.universeIcon
import com.mapbox.mapboxsdk.maps.MapboxMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MapUniverseFilterItem(
    private val mapUniverses: List<Universe>,
    private val dark: Boolean,
    private val scope: CoroutineScope,
    private val mapRef: Array<MapboxMap?>,
    private val markerIndex: Map<Long, MapCluster>,
    private val enabled: MutableState<Set<String>>,
    private val selected: MutableState<KAItem?>,
    private val loading: MutableState<Boolean>,
    private val zoneDirty: MutableState<Boolean>,
    private val items: MutableState<List<KAItem>>,
    private val resultCount: MutableState<Int>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // index must be a valid position in mapUniverses.
        val u =
            mapUniverses[index]
        val on =
            u.id in enabled.value
        // The context is read during composition so the click lambda can pass it to loadZone.
        val context =
            LocalContext.current
        // In the modifier chain, background and border come before clickable and padding, so the
        // ripple and the tap area cover the whole padded pill. For example, with enabled {a, b},
        // tapping b leaves {a} and tapping c gives {a, b, c}.
        Row(
            modifier =
                Modifier
                    .background(
                        if (on) u.accent else KATheme.surface(dark),
                        CircleShape,
                    ).border(1.dp, KATheme.ink(dark).copy(0.25f), CircleShape)
                    .clickable {
                        // Toggle the universe filter, clear the selection and reload the visible zone
                        enabled.value =
                            if (on) enabled.value - u.id else enabled.value + u.id
                        // The copy is taken after the update, so MapStateHolder holds the same new
                        // set as the state.
                        MapStateHolder.enabled = enabled.value
                        // The selection is cleared before the reload, so no item stays selected
                        // under the new filter.
                        selected.value = null
                        scope.launch {
                            // loadZone reads enabled after the update above, so the reload uses
                            // the new filter, and the click handler returns without waiting.
                            loadZone(mapRef, loading, zoneDirty, selected, mapUniverses, enabled, items, markerIndex, resultCount, context)
                        }
                    }.padding(horizontal = 11.dp, vertical = 8.dp),
            verticalAlignment =
                Alignment
                    .CenterVertically,
        ) {
            Icon(
                universeIcon(u.symbol),
                null,
                Modifier.size(13.dp),
                tint = if (on) Color.White else KATheme.ink2(dark),
            )
            Spacer(Modifier.width(5.dp))
            Text(
                text = u.wordmark,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                color = if (on) Color.White else KATheme.ink2(dark),
            )
        }
    }
}
