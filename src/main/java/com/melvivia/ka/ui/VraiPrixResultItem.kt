/*
 * Shows one Vrai-Prix search result as a tappable card with the address in bold, then the
 * municipality and, when present, a type chip. A tap serializes the whole result with the shared
 * ApiClient.json and passes it to the estimate route as a single path segment, so the next screen
 * gets the full record without another lookup.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.Universe
import com.melvivia.ka.core.VPResult
import com.melvivia.ka.ui.theme.KAChip
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.accent
import com.melvivia.ka.ui.theme.kaCard
import java.util.Base64

@Composable
fun LazyItemScope.VraiPrixResultItem(universe: Universe, nav: NavHostController, result: VPResult, dark: Boolean) {
    // One accent colour, taken from the universe, is used for both the card outline and the type
    // chip, so they always match.
    val accent = universe.accent
    Column(
        Modifier.fillMaxWidth().kaCard(accent).clickable {
            // The result travels to the estimate screen as URL-safe Base64 of its JSON form
            val encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(ApiClient.json.encodeToString(VPResult.serializer(), result).toByteArray())
            nav.navigate("estimate/$encoded")
        }.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(result.adresse, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, color = KATheme.ink(dark))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(result.municipalite, style = MaterialTheme.typography.labelMedium, color = KATheme.ink2(dark))
            // The type is optional: when it is null, the municipality stands alone in the row.
            if (result.type != null) KAChip(result.type, accent)
        }
    }
}
