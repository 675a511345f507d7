/*
 * Shows one history entry as a clickable row; a tap encodes the whole item as JSON in Base64 and
 * navigates to a route carrying it, so no separate lookup key is needed.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.ui.theme.KAItemRow

import java.nio.charset.StandardCharsets
import java.util.Base64

internal class HistoryItemRow(
    private val item: KAItem,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke() {
                            KAItemRow(
                                item,
                                modifier = Modifier.clickable {
                                    val json = ApiClient.json.encodeToString(KAItem.serializer(), item)
                                    // The URL-safe alphabet without padding avoids '/', '+' and
                                    // '=', keeping the encoded JSON one route path segment.
                                    val id = Base64.getUrlEncoder().withoutPadding()
                                        .encodeToString(json.toByteArray(StandardCharsets.UTF_8))
                                    nav.navigate("item/$id")
                                },
                            )
    }
}
