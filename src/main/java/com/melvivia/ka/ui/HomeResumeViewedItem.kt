/*
 * Draws one recently seen item as a small card in the resume row and opens its detail route when
 * tapped. invoke reads seen[index] and looks up the item's universe through Ecosystem to pick the
 * card accent and the image fallback. It then lays out an optional thumbnail and a one-line title.
 * The tap handler builds the same item/<Base64 JSON> route as the featured carousel, so both must
 * keep the same encoding.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.ui.theme.KAImage
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.accent
import com.melvivia.ka.ui.theme.kaCard
import java.nio.charset.StandardCharsets
import java.util.Base64

// Row for one recently seen item in the home screen list; opens the item on click.
internal class HomeResumeViewedItem(
    private val seen: List<KAItem>,
    private val nav: NavHostController,
    private val dark: Boolean
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = seen[index]
        // The lookup may return null, so every later use goes through u?. In that case kaCard
        // receives a null accent and the image falls back to gray and the photo symbol.
        val u = Ecosystem.universe(item.universeID)
        val accent = u?.accent
        Row(
            modifier = Modifier
                .kaCard(accent)
                .clickable {
                    // The item travels in the route as URL-safe Base64 of its JSON form.
                    val json = ApiClient.json.encodeToString(KAItem.serializer(), item)
                    // The URL-safe alphabet without padding keeps the encoded JSON free of /, +
                    // and =, which could break matching of the item/ route.
                    val encoded = Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(json.toByteArray(StandardCharsets.UTF_8))
                    nav.navigate("item/$encoded")
                }
                .padding(horizontal = 10.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val url = item.imageURL
            // Without an image URL, neither the thumbnail nor its spacer is drawn, so the title
            // starts at the card's padding.
            if (url != null) {
                KAImage(
                    url,
                    u?.accent ?: Color.Gray,
                    u?.symbol ?: "photo",
                    Modifier
                        .size(34.dp)
                        .clip(
                            RoundedCornerShape(7.dp)
                        )
                )
                Spacer(Modifier.width(8.dp))
            }
            // The title is capped at 180dp and one line, with an ellipsis past that, which bounds
            // each card's width in the row.
            Text(
                item.title,
                modifier = Modifier.widthIn(max = 180.dp),
                color = KATheme.ink(dark),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
