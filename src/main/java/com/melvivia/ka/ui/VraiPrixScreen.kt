/*
 * Two Compose screens for looking up a property's value: a search list that shows the addresses
 * found by VraiPrixService, and an estimate screen that loads VraiPrixService.estimate for one
 * chosen result id. Both keep their state in remembered MutableState holders and rebuild a
 * LazyColumn from that state on each recomposition. The estimate screen has three states, loading,
 * failed and loaded, depending on which holder its LaunchedEffect has set. Estimate data arrives
 * as raw JsonObject values read through num and str, so most fields are optional and the cards
 * leave out what is missing.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.compact
import com.melvivia.ka.core.money0
import com.melvivia.ka.core.Universe
import com.melvivia.ka.core.VPResult
import com.melvivia.ka.core.VraiPrixService
import com.melvivia.ka.core.num
import com.melvivia.ka.core.str
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.LocalKADark
import com.melvivia.ka.ui.theme.accent
import com.melvivia.ka.ui.theme.colorFromHex
import com.melvivia.ka.ui.theme.kaCard
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlin.math.max
import android.content.Context
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import com.melvivia.ka.ui.theme.KAEmptyState

/**
 * VraiPrix — recherche d'adresse + estimation valeur foncière.
 */
@Composable
fun VraiPrixScreen(universe: Universe, nav: NavHostController) {
    val isDark = LocalKADark.current
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    // The query, searching and results holders are passed as MutableState objects to
    // VraiPrixSearchItem, so this screen and that item share the same state.
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf<List<VPResult>>(emptyList()) }
    val searching = remember { mutableStateOf(false) }

    // Ne lance la recherche qu'au-delà de deux caractères.
    suspend fun search() {
        val q = query.value.trim()
        if (q.length <= 2) return
        searching.value = true
        results.value = VraiPrixService.search(q)
        searching.value = false
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item { searchHeader(universe, isDark) }
        item { VraiPrixSearchItem(keyboard, scope, universe, isDark, query, searching, results) }
        // The empty state needs text typed, no results and no search running; results start empty,
        // so the hint appears as soon as a character is typed, before any search has run.
        if (results.value.isEmpty() && query.value.isNotEmpty() && !searching.value) {
            item { emptyResults() }
        }
        for (result in results.value) {
            // Keying by result.id keeps each row's identity when the list changes; LazyColumn
            // requires unique keys, so two results with the same id would throw.
            item(key = result.id) {
                VraiPrixResultItem(universe, nav, result, isDark)
            }
        }
    }
}

/** Estimation d'une adresse choisie : valeur, historique et caractéristiques de l'unité. */
@Composable
fun EstimateScreen(result: VPResult) {
    val isDark = LocalKADark.current
    val context = LocalContext.current
    // The !! throws at composition if no universe is registered under this name.
    val universe = Ecosystem.universe("vrai-prix")!!
    val unit = remember { mutableStateOf<JsonObject?>(null) }
    val res = remember { mutableStateOf<JsonObject?>(null) }
    val failed = remember { mutableStateOf(false) }

    // Keyed on result.id, so the effect runs once per id and is cancelled and restarted if the id
    // changes.
    LaunchedEffect(result.id) {
        val r = VraiPrixService.estimate(result.id)
        // The service returns a pair of unit data and estimate. Only the estimate is required: a
        // null pair or a null second counts as failure, while a null first still shows the
        // estimate card and footer, without history or portrait.
        if (r != null && r.second != null) {
            unit.value = r.first
            res.value = r.second
        } else failed.value = true
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item { estimateHeader(result, isDark) }
        // Copying the estimate into a local val lets the when branch smart-cast it to non-null.
        val estimate = res.value
        // Branch order matters: a loaded estimate wins over the failed flag, and the spinner shows
        // only while neither is set.
        when {
            estimate != null -> {
                item { EstimateCard(estimate, unit.value, universe) }
                unit.value?.let {
                    item { HistoryCard(it, universe) }
                    item { PortraitCard(it) }
                }
                item { resultFooter(universe, context, result) }
            }
            failed.value -> {
                item { failedHint() }
            }
            else -> {
                item { loadingHint(universe, isDark) }
            }
        }
    }
}

/** Hero de l'estimation : grand $, fourchette, badge de confiance, rôle. */
@Composable
private fun EstimateCard(estimate: JsonObject, role: JsonObject?, universe: Universe) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(KATheme.inkLight, RoundedCornerShape(16.dp))
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            "ESTIMATION VRAI-PRIX",
            color = KATheme.paperLight.copy(alpha = 0.6f),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
        )
        // A missing estimate field is shown as 0 formatted by money0, not hidden.
        Text(
            (estimate.num("estimate") ?: 0.0).money0,
            color = universe.accent,
            fontSize = 38.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        // The range line appears only when both low and high are present; either one alone shows
        // nothing.
        estimate.num("low")?.let { low ->
            estimate.num("high")?.let { high ->
                Text(
                    "Fourchette ${low.money0} – ${high.money0}",
                    color = KATheme.paperLight.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            estimate.str("confidenceLevel")?.let { level ->
                Text(
                    "Confiance $level",
                    modifier = Modifier
                        .background(confColor(level), CircleShape)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = Color.Black,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                )
            }
            // The percentage is truncated, not rounded, so 87.9 is shown as "87 %".
            estimate.num("confidencePct")?.let {
                Text("${it.toInt()} %", color = KATheme.paperLight.copy(alpha = 0.7f), style = MaterialTheme.typography.labelMedium)
            }
            // The weighted spacer pushes the role value to the right edge of the row.
            Spacer(Modifier.weight(1f))
            // The role value is read from the unit object, passed in as role; with no unit, or no
            // valeurRole, the right column is left out.
            role?.num("valeurRole")?.let { roleVal ->
                Column(horizontalAlignment = Alignment.End) {
                    Text("Rôle 2026", color = KATheme.paperLight.copy(alpha = 0.55f), fontSize = 9.sp, fontFamily = FontFamily.Monospace)
                    Text(roleVal.money0, color = KATheme.paperLight, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** Tendance de la valeur foncière sur les rôles disponibles (barres). */
@Composable
private fun HistoryCard(unit: JsonObject, universe: Universe) {
    val isDark = LocalKADark.current
    // The card draws nothing unless history is a JSON array with at least two entries.
    val rawArr = unit["history"] as? JsonArray ?: return
    if (rawArr.size <= 1) return
    // Entries that are not objects or lack a numeric year or value are dropped; a year stored as
    // 2024.0 becomes the label "2024".
    val pts = rawArr.mapNotNull { el ->
        val o = el as? JsonObject ?: return@mapNotNull null
        val year = o.num("year") ?: return@mapNotNull null
        val value = o.num("value") ?: return@mapNotNull null
        Pair(year.toInt().toString(), value)
    }
    // Checked again after filtering, because dropped entries can leave one point or none.
    if (pts.size <= 1) return
    // The tallest value sets the scale; if it is zero or negative, 1.0 is used so the division
    // below never divides by zero.
    val maxVal = pts.maxOf { it.second }.takeIf { it > 0.0 } ?: 1.0
    Column(
        modifier = Modifier.fillMaxWidth().kaCard(universe.accent)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Valeur au rôle, 2021 → 2026", color = KATheme.ink(isDark), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            pts.forEach { (label, value) ->
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(value.compact, color = KATheme.ink2(isDark), fontSize = 8.sp, fontFamily = FontFamily.Monospace)
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(max((90 * (value / maxVal)).toFloat(), 6f).dp)
                            .background(universe.accent.copy(alpha = if (label == pts.last().first) 1f else 0.45f), RoundedCornerShape(3.dp)),
                    )
                    Text(label, color = KATheme.ink(isDark), fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                }
            }
        }
    }
}

/** Caractéristiques de l'unité — type, année de construction, aire, terrain, logements. */
@Composable
private fun PortraitCard(unit: JsonObject) {
    val isDark = LocalKADark.current
    // Type prefers cubfLibelle and falls back to typeProp; numbers are truncated to integers, and
    // rows whose value is null are filtered out.
    val rows = listOf(
        "Type" to (unit.str("cubfLibelle") ?: unit.str("typeProp")),
        "Année de construction" to unit.num("anneeConstruction")?.let { it.toInt().toString() },
        "Aire des étages" to unit.num("aireEtagesM2")?.let { "${it.toInt()} m²" },
        "Terrain" to unit.num("superficieTerrainM2")?.let { "${it.toInt()} m²" },
        "Logements" to unit.num("nbLogements")?.let { it.toInt().toString() },
    ).filter { it.second != null }
    // With no known characteristic the card is left out entirely rather than shown empty.
    if (rows.isEmpty()) return

    Column(
        modifier = Modifier.fillMaxWidth().kaCard(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Dividers go between rows only, never after the last one.
        rows.forEachIndexed { index, entry ->
            Row(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(entry.first, color = KATheme.ink2(isDark), style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.weight(1f))
                Text(entry.second ?: "", color = KATheme.ink(isDark), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            }
            if (index != rows.lastIndex) {
                HorizontalDivider(color = KATheme.ink(isDark).copy(alpha = 0.1f))
            }
        }
    }
}

/**
 * Maps the confidence level to a badge colour; any value other than exactly "A", "B" or "C",
 * including lowercase letters, falls to the last colour.
 */
private fun confColor(level: String) = when (level) {
    "A" -> KATheme.lime
    "B" -> colorFromHex("#a8e063")
    "C" -> colorFromHex("#e8a33d")
    else -> colorFromHex("#ff8a80")
}

/** En-tête de la recherche : le hero Vrai-Prix. */
@Composable
private fun searchHeader(universe: Universe, dark: Boolean) {
    // Only delegates to the shared universe hero so the search list begins with the same header as
    // other universes.
    UniverseHeroCopy(universe, dark)
}

@Composable
private fun emptyResults() {
    // Shown by the list when a query exists but results are empty and no search is running.
    KAEmptyState(Icons.Filled.Home, "Aucune adresse", "Tapez au moins 3 caractères d'une adresse, puis lancez la recherche.")
}

/** Retour (pas de contrôleur de navigation ici : le bouton passe par le retour système), adresse et municipalité. */
@Composable
private fun estimateHeader(result: VPResult, dark: Boolean) {
    // The dispatcher may be absent, in which case the back button does nothing.
    val back = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    Row(verticalAlignment = Alignment.CenterVertically) {
        // BackArrowIcon(dark) returns a composable lambda, which the trailing () invokes inside
        // the button.
        IconButton(onClick = { back?.onBackPressed() }) { BackArrowIcon(dark)() }
        Column(Modifier.weight(1f)) {
            // The address takes the weighted column so a long address wraps instead of pushing the
            // icon off screen.
            Text(result.adresse, color = KATheme.ink(dark), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(result.municipalite, color = KATheme.ink2(dark), style = MaterialTheme.typography.labelMedium)
        }
    }
}

@Composable
private fun loadingHint(universe: Universe, dark: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Shown until the LaunchedEffect sets either the estimate or the failed flag.
        CircularProgressIndicator(color = universe.accent, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
        Text("Calcul de l'estimation…", color = KATheme.ink2(dark), style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun failedHint() {
    // Reached when the service returned null or no estimate object; this screen offers no retry,
    // so leaving and reopening starts a new request.
    KAEmptyState(Icons.Filled.ErrorOutline, "Estimation indisponible", "Cette adresse n'a pas pu être estimée. Réessayez plus tard.")
}

/** Source des données et lien vers le site Vrai-Prix. */
@Composable
private fun resultFooter(universe: Universe, context: Context, result: VPResult) {
    // Reads the theme flag itself rather than taking it as a parameter like the other helpers.
    val dark = LocalKADark.current
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            "Source : rôles d'évaluation foncière du Québec et ventes réelles, 2021-2026. Estimation indicative, pas une évaluation agréée.",
            color = KATheme.ink2(dark), style = MaterialTheme.typography.labelMedium,
        )
        // The link shows universe.domain but opens universe.baseURL, using the context captured in
        // EstimateScreen.
        Text(
            "Ouvrir ${universe.domain} →",
            color = universe.accent, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.clickable { openUrl(context, universe.baseURL) },
        )
    }
}
