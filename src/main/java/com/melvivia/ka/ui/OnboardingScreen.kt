/*
 * Shows a two-step onboarding screen that writes the user's favourite universes to Prefs and marks
 * onboarding as done. An animated logo and tagline stay on top for both steps. Below them, step 0
 * shows three pitch rows and step 1 shows a three-column grid of universes that the user can
 * toggle. A single bottom button moves from step 0 to step 1. On step 1 the same button saves the
 * sorted selected ids as one comma-joined string and then sets the onboarding flag. PitchRow is a
 * private helper that draws one icon, title and subtitle line for step 0.
 */
package com.melvivia.ka.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.LocalKADark
import com.melvivia.ka.ui.theme.accent
import com.melvivia.ka.ui.theme.universeIcon

/**
 * Mon KA éditorial : logo incliné + spring + glow lent, pitch "Une recherche,
 * tout le Québec", puis choix des univers favoris. Une fois enregistrés,
 * les univers choisis sont sauvegardés et l'onboarding est marqué comme terminé.
 */
@Composable
fun OnboardingScreen() {
    // Read once per composition and passed to every KATheme colour function, so the whole screen
    // switches palette together.
    val dark = LocalKADark.current
    // Only ever 0 or 1: the button moves it from 0 to 1, and nothing in this screen sets it back.
    var step by remember { mutableStateOf(0) }
    // Holds universe ids; since it is a Set, tapping the same universe twice removes it again
    // instead of adding a duplicate.
    var selected by remember { mutableStateOf<Set<String>>(emptySet()) }

    // Animation logo au montage (halo retardé).
    var started by remember { mutableStateOf(false) }
    // Both springs share damping 0.55 and stiffness 200, so rotation (-14° to -4°) and scale (0.6
    // to 1) overshoot and settle in step.
    val rot by animateFloatAsState(if (started) -4f else -14f, spring(dampingRatio = 0.55f, stiffness = 200f), label = "rotation")
    val scale by animateFloatAsState(if (started) 1f else 0.6f, spring(dampingRatio = 0.55f, stiffness = 200f), label = "scale")
    // The halo waits 500 ms and then ramps over 1100 ms, so it reaches full strength about 1.6 s
    // after the screen appears.
    val glow by animateFloatAsState(if (started) 1f else 0f, tween(1100, delayMillis = 500), label = "glow")
    // Keyed on Unit, so it runs once on entry; flipping started after the first frame makes the
    // three animations run from their initial values instead of starting at their targets.
    LaunchedEffect(Unit) { started = true }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // In the logo tile below, scale and rotate come before shadow and background, so the lime
        // glow turns and grows with the tile; its elevation is 24 × glow dp, from 0 dp up to 24
        // dp.
        Spacer(Modifier.weight(1f))
        // Logo KA sombre, légèrement incliné, rebond + halo lime.
        Box(
            modifier = Modifier
                .size(128.dp)
                .scale(scale)
                .rotate(rot)
                .shadow(elevation = (24f * glow).dp, shape = RoundedCornerShape(30.dp), clip = false, ambientColor = KATheme.lime, spotColor = KATheme.lime)
                .background(KATheme.inkLight, RoundedCornerShape(30.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text("KA", color = KATheme.lime, fontSize = 56.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.size(18.dp))
        // Shown on both steps, unlike the block below it.
        Text("Mille sites. Un seul KA.", color = KATheme.ink(dark), fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Spacer(Modifier.weight(1f))

        // Any value other than 0 falls through to the universe picker.
        if (step == 0) {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                PitchRow(Icons.Filled.Search, "Une recherche, tout le Québec", "Logements, propriétés, autos, emplois, restos, sorties — interrogés d'un coup.")
                PitchRow(Icons.Filled.Favorite, "Des favoris qui traversent les univers", "Un 4½, une auto et un resto dans une même collection.")
                PitchRow(Icons.Filled.AutoAwesome, "KA Agent, votre IA d'ici", "Posez une question, il fouille les vraies données de l'écosystème.")
            }
        } else {
            // Ecosystem.all is split into rows of three; for example, seven universes give rows of
            // 3, 3 and 1, and the last row adds two weighted spacers so its single cell still
            // takes a third of the width.
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Vos univers du quotidien ?", style = MaterialTheme.typography.titleMedium, color = KATheme.ink(dark), fontWeight = FontWeight.Bold)
                Text("Ils remonteront en tête de votre accueil (modifiable dans Profil).", style = MaterialTheme.typography.labelMedium, color = KATheme.ink2(dark))
                // Grille 3 colonnes.
                Ecosystem.all.chunked(3).forEach { row ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each cell derives on from selected. A click replaces the whole set with
                        // one that has the id added or removed, and the new state recomposes the
                        // cell with the universe accent background and white icon and label.
                        row.forEach { u ->
                            val on = u.id in selected
                            Column(
                                Modifier
                                    .weight(1f)
                                    .background(if (on) u.accent else KATheme.surface(dark), RoundedCornerShape(11.dp))
                                    .border(1.dp, KATheme.ink(dark).copy(alpha = 0.2f), RoundedCornerShape(11.dp))
                                    .clickable { selected = if (on) selected - u.id else selected + u.id }
                                    .padding(vertical = 10.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                // Content description is null because the universe name is drawn
                                // right below the icon.
                                Icon(universeIcon(u.symbol), null, Modifier.size(18.dp), tint = if (on) Color.White else KATheme.ink(dark))
                                // maxLines 1 + overflow : les noms longs restent sur une
                                // ligne dans des cases étroites.
                                Text(u.name, color = if (on) Color.White else KATheme.ink(dark), fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                        // Compense les slots manquants pour garder des colonnes égales.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }

        Spacer(Modifier.size(16.dp))
        // One button drives both steps; its click and its label both branch on step.
        Box(
            Modifier
                .fillMaxWidth()
                .background(KATheme.inkLight, RoundedCornerShape(14.dp))
                .clickable {
                    // The first tap only advances, so nothing is saved until a second tap on step
                    // 1.
                    if (step == 0) step = 1
                    else {
                        // Sorting makes the stored string independent of tap order: tapping b then
                        // a stores "a,b".
                        Prefs.setFavUniversesValue(selected.sorted().joinToString(","))
                        // Runs only after the favourites have been written.
                        Prefs.setOnboardedDone()
                    }
                }
                .padding(vertical = 15.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Label examples: step 0 shows "Continuer"; step 1 with nothing picked shows "Explorer
            // sans choisir"; step 1 with at least one universe picked shows "C'est parti 🚀".
            Text(
                if (step == 0) "Continuer" else if (selected.isEmpty()) "Explorer sans choisir" else "C'est parti 🚀",
                color = KATheme.lime, fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.size(4.dp))
    }
}

/**
 * Draws one step-0 row: an 18 dp green icon centred in a 34 dp square with a faint green fill,
 * then a bold title above a secondary-colour subtitle.
 */
@Composable
private fun PitchRow(icon: ImageVector, title: String, subtitle: String) {
    // Read here as well, so the row's text colours follow the same dark flag as the parent screen.
    val dark = LocalKADark.current
    Row(verticalAlignment = Alignment.Top) {
        Box(
            Modifier
                .size(34.dp)
                .background(KATheme.green.copy(alpha = 0.12f), RoundedCornerShape(9.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, Modifier.size(18.dp), tint = KATheme.green)
        }
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, style = MaterialTheme.typography.bodyMedium, color = KATheme.ink(dark), fontWeight = FontWeight.Bold)
            Text(subtitle, style = MaterialTheme.typography.labelMedium, color = KATheme.ink2(dark))
        }
    }
}
