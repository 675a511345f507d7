/*
 * Builds the lazy-list content for one API playground endpoint card. The card shows a "GET" badge,
 * the path, the summary and the parameter names, all in the universe's accent styling. A tap makes
 * this endpoint the selected one and resets the shared form and response states.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melvivia.ka.core.Universe
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.accent
import com.melvivia.ka.ui.theme.kaCard

internal fun PlaygroundEndpointItem(
    universe: Universe,
    endpoint: PlaygroundEndpoint,
    selectedState: MutableState<PlaygroundEndpoint?>,
    valuesState: MutableState<Map<String, String>>,
    statusState: MutableState<Int?>,
    responseBodyState: MutableState<String?>,
    latencyMsState: MutableState<Long?>,
    dark: Boolean,
): @Composable LazyItemScope.() -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .kaCard(universe.accent)
            .clickable {
                // Selecting an endpoint clears the previous form values and response
                selectedState.value = endpoint
                // Resetting here means the values typed for the previous endpoint and its status,
                // body and latency do not carry over. Tapping the already selected endpoint clears
                // them too.
                valuesState.value = emptyMap()
                statusState.value = null
                responseBodyState.value = null
                latencyMsState.value = null
            }
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The badge always reads "GET", whatever the endpoint.
            Text(
                text = "GET",
                modifier = Modifier
                    .background(universe.accent, RoundedCornerShape(5.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = endpoint.path,
                color = KATheme.ink(dark),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
        }
        Text(
            text = endpoint.summary,
            color = KATheme.ink2(dark),
            style = MaterialTheme.typography.labelMedium,
        )
        // With no parameters, the whole parameter line is left out.
        if (endpoint.params.isNotEmpty()) {
            // Required parameters are marked with "*"
            Text(
                text = endpoint.params.joinToString(separator = "  ") {
                    // For example, a required q and an optional page give "q*  page", separated by
                    // two spaces and in list order.
                    it.name + if (it.required) "*" else ""
                },
                color = universe.accent,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace,
            )
        }
    }
}
