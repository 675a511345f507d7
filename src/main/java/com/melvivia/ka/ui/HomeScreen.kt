/*
 * Builds the home screen as one lazy column: a greeting, a pulse row, a resume row from recents,
 * one carousel per contextually ordered universe, editorial collections, a loading placeholder, an
 * agent card and a footer. A one-time effect fills remembered state holders in a fixed order, and
 * each update recomposes the list. contextualUniverses picks and orders the featured universes by
 * hour, weekend and saved favourites, and FeaturedSection draws one of those shelves.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.Editorial
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.core.Universe
import com.melvivia.ka.ui.theme.KAWordmark
import com.melvivia.ka.ui.theme.accent
import com.melvivia.ka.ui.theme.LocalKADark
import kotlinx.coroutines.coroutineScope

@Composable
fun HomeScreen(nav: NavHostController) {
    val dark = LocalKADark.current
    val featured = remember { mutableStateOf<List<Pair<Universe, List<KAItem>>>>(emptyList()) }
    val pulse = remember { mutableStateOf<List<Pair<Universe, Int>>>(emptyList()) }
    val editorialItems = remember { mutableStateOf<Map<String, List<KAItem>>>(emptyMap()) }
    var loadingFeatured by remember { mutableStateOf(true) }
    // Recents / saved searches : sans RecentsStore.shared, les deux listes restent vides.
    val store = RecentsStore.shared
    // collectAsState keeps both lists live, so a new view or saved search recomposes the resume
    // row.
    val viewedState = store?.viewed?.collectAsState()
    val savedState = store?.savedSearches?.collectAsState()

    // Keyed on Unit, the effect runs once while the screen stays in composition; each
    // coroutineScope waits for its block, so featured shelves load first, the loading flag drops,
    // then pulse, then editorial items.
    LaunchedEffect(Unit) {
        loadingFeatured = true
        val contextual = contextualUniverses()
        coroutineScope(LoadFeaturedShelves(contextual, featured))
        // Cleared only after the featured shelves finish, so the loading row below can show until
        // then.
        loadingFeatured = false
        coroutineScope(LoadEcosystemPulse(pulse))
        coroutineScope(LoadEditorialItems(editorialItems))
    }

    val (greeting, subtitle) = greeting()

    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // 1. Greeting header
        item(content = HomeGreetingHeader(dark, greeting, subtitle))

        // 2. Pulse row
        item(content = HomePulseItem(dark, nav, pulse))

        // 3. Resume row (saved + viewed)
        val saved = savedState?.value ?: emptyList()
        val viewed = viewedState?.value ?: emptyList()
        // The resume row appears when either list has entries; with no store both lists stay empty
        // and it is skipped.
        if (saved.isNotEmpty() || viewed.isNotEmpty()) {
            item(key = "resume") { HomeResumeItem(dark, saved, nav, viewed)(this) }
        }

        // 4. Featured per universe
        for ((u, items) in featured.value) {
            // Lazy item keys must be unique across the whole column, so featured rows use the
            // universe id while the resume and editorial rows use "resume" and an "edit-" prefix.
            item(key = u.id) { HomeFeaturedSectionItem(u, items, nav)(this) }
        }

        // 5. Editorial collections
        for (col in Editorial.collections) {
            val colItems = editorialItems.value[col.id] ?: emptyList()
            val u = Ecosystem.universe(col.universeID)
            // A collection is skipped until its items have loaded, and also whenever its universe
            // id does not resolve.
            if (colItems.isNotEmpty() && u != null) {
                item(key = "edit-${col.id}", content = HomeEditorialItem(colItems, u, nav, dark, col))
            }
        }

        // 6. Loading state
        if (loadingFeatured && featured.value.isEmpty()) item(content = HomeLoadingItem(dark))

        item(content = HomeAgentCardItem(nav, dark))

        item(content = HomeFooterItem(dark))
    }
}

/** Section d'un univers (wordmark + "Tout voir" + carousel cards). */
@Composable
internal fun FeaturedSection(u: Universe, items: List<KAItem>, nav: NavHostController) {
    val dark = LocalKADark.current
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            KAWordmark(u, size = 17f)
            Spacer(Modifier.weight(1f))
            Text(
                "Tout voir",
                style = MaterialTheme.typography.labelMedium,
                color = u.accent,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable { nav.navigate("universe/${u.id}") },
            )
        }
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(vertical = 4.dp),
        ) {
            // At most 8 cards are shown; the builder gets the full list and the card index.
            items(items.take(8).size) { HomeFeaturedCarouselItem(items, u, nav, dark)(this, it) }
        }
    }
}

// ── Greeting helpers ───────────────────────────────────────────────────────

private fun greeting(): Pair<String, String> {
    // Calendar uses the device's default time zone, so the greeting follows local time.
    val cal = java.util.Calendar.getInstance()
    val h = cal.get(java.util.Calendar.HOUR_OF_DAY)
    val day = cal.get(java.util.Calendar.DAY_OF_WEEK)
    val isWeekend = day == java.util.Calendar.SATURDAY || day == java.util.Calendar.SUNDAY
    // Hours 22 to 4 fall to the night greeting; the weekend only changes the morning and evening
    // subtitles, e.g. Saturday at 18 gives "Resto ? Sortie ? KA a des idées."
    return when (h) {
        in 5..11  -> "Bon matin ☀️" to if (isWeekend) "On planifie la fin de semaine ?" else "L'écosystème a travaillé toute la nuit."
        in 12..16 -> "Bon après-midi 👋" to "Tout le Québec, dans votre poche."
        in 17..21 -> "Bonsoir 🌆" to if (isWeekend) "Resto ? Sortie ? KA a des idées." else "On soupe où ce soir ?"
        else      -> "Bonne nuit 🌙" to "Les connecteurs veillent — revenez demain matin."
    }
}

/** Ordre dynamique selon l'heure, la fin de semaine et les favoris. */
internal fun contextualUniverses(): List<Universe> {
    val cal = java.util.Calendar.getInstance()
    val h = cal.get(java.util.Calendar.HOUR_OF_DAY)
    val day = cal.get(java.util.Calendar.DAY_OF_WEEK)
    val isWeekend = day == java.util.Calendar.SATURDAY || day == java.util.Calendar.SUNDAY

    // These hour bands differ from greeting: here 22 still counts as evening and 11 already counts
    // as lunch.
    val base: MutableList<String> = when (h) {
        in 5..10  -> mutableListOf("job-ka", "food-ka", "immo-ka")
        in 11..13 -> mutableListOf("resto-ka", "food-ka", "sorti-ka")
        in 14..16 -> if (isWeekend) mutableListOf("sorti-ka", "resto-ka", "auto-ka")
                     else mutableListOf("immo-ka", "auto-ka", "lou-ka")
        in 17..22 -> mutableListOf("resto-ka", "sorti-ka", "crea-ka")
        else      -> mutableListOf("sorti-ka", "crea-ka", "lou-ka")
    }

    // Favourites are walked in reverse and each is moved to the front, so they end up in saved
    // order ahead of the base list with no duplicates; e.g. at 12 on a weekday, "auto-ka" gives
    // auto-ka, resto-ka, food-ka, sorti-ka.
    Prefs.favUniverses.split(",").filter { it.isNotEmpty() }.reversed().forEach { fav ->
        base.remove(fav); base.add(0, fav)
    }

    // Only the first four ids are kept before lookup, so unknown ids or universes whose map is
    // null can shrink the result below four, even to empty.
    return base.take(4).mapNotNull { Ecosystem.universe(it) }.filter { it.map != null }
}
