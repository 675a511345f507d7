/*
 * Defines the app's Material 3 theme and a set of shared composables in a heavy-outline,
 * hard-shadow card style. KAAppTheme decides between dark and light, builds the colour scheme and
 * publishes the decision through LocalKADark. Every component below reads LocalKADark rather than
 * the system setting, so all of them follow the same preference. They get their colours from
 * KATheme helpers and colorFromHex, their fonts from the two families declared here, and their
 * card look from the kaCard modifier. KAItemRow combines most of the pieces: universe lookup,
 * remote image or accent bar, chip and favourite marker.
 */
package com.melvivia.ka.ui.theme

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.SubcomposeAsyncImage

import com.melvivia.ka.R
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.FavoritesStore
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.core.Universe
import com.melvivia.ka.core.logoResFor

/** Thème Material 3 + composants ("néo-brutalistes") de références. */

val LocalKADark = staticCompositionLocalOf { false }

/**
 * Display family used for titles and wordmarks. Compose picks the file matching the requested
 * FontWeight among the three declared.
 */
val KADisplay = FontFamily(
    Font(R.font.space_grotesk_regular, FontWeight.Normal),
    Font(R.font.space_grotesk_medium, FontWeight.Medium),
    Font(R.font.space_grotesk_bold, FontWeight.Bold),
)

/**
 * Monospace family, only used by KAChip in this file. It declares Normal and Bold only.
 */
val KAMono = FontFamily(
    Font(R.font.jetbrains_mono_regular, FontWeight.Normal),
    Font(R.font.jetbrains_mono_bold, FontWeight.Bold),
)

/**
 * Parses "RGB", "RRGGBB" or longer hex, with or without "#", into an opaque Color. For example
 * "#0af" expands to "00aaff", giving r=0, g=170, b=255. Digits beyond the last six are masked off
 * by the shifts, so "80FF0000" yields pure red. Text that fails to parse, including more than 16
 * hex digits, falls back to 0L, which gives black.
 */
fun colorFromHex(hex: String): Color {
    var h = hex.trim().removePrefix("#")
    // Doubles each character, so a three-digit shorthand becomes the six-digit form before
    // parsing.
    if (h.length == 3) h = h.map { "$it$it" }.joinToString("")
    val v = h.toLongOrNull(16) ?: 0L
    val r = ((v shr 16) and 0xFF)
    val g = ((v shr 8) and 0xFF)
    val b = (v and 0xFF)
    return Color(r / 255f, g / 255f, b / 255f)
}

/**
 * Parsed again on every access, since this is a getter with no cache.
 */
val Universe.accent: Color get() = colorFromHex(accentHex)

@Composable
fun KAAppTheme(content: @Composable () -> Unit) {
    // Any appearance value other than the two literals follows the device setting.
    val dark = when (Prefs.appearance) {
        "sombre" -> true
        "clair" -> false
        else -> isSystemInDarkTheme()
    }
    val scheme = if (dark) {
        darkColorScheme(
            primary = KATheme.green,
            background = KATheme.paperDark,
            surface = KATheme.paperDark,
            onBackground = KATheme.inkDark,
            onSurface = KATheme.inkDark,
        )
    } else {
        lightColorScheme(
            primary = KATheme.green,
            background = KATheme.paperLight,
            surface = KATheme.paperLight,
            onBackground = KATheme.inkLight,
            onSurface = KATheme.inkLight,
        )
    }
    // Components read this local instead of calling isSystemInDarkTheme. Without it, a forced
    // "sombre" or "clair" choice would not reach them. Outside this provider the default is false,
    // so they render light.
    CompositionLocalProvider(LocalKADark provides dark) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}

/** Carte "néo-brutaliste" : fond + contour épais + ombre décalée dure. */
fun Modifier.kaCard(accent: Color? = null, radius: Dp = 10.dp): Modifier = composed {
    // The composed wrapper is what allows reading a CompositionLocal inside a Modifier factory.
    val dark = LocalKADark.current
    val ink = KATheme.ink(dark)
    val surface = KATheme.surface(dark)
    // In light mode the shadow is solid ink. In dark mode it is the accent, or inkDark when no
    // accent is given, at 25% alpha, so it stays visible on a dark background.
    val shadow = if (dark) (accent ?: KATheme.inkDark).copy(alpha = 0.25f) else KATheme.inkLight
    val border = ink.copy(alpha = if (dark) 0.35f else 0.85f)
    // Draw order matters. The shadow is drawn first, shifted 6dp right and down, then the surface
    // covers it at the origin, leaving only an L-shaped strip. The border stroke goes on top last.
    // The shadow extends 6dp past the layout bounds, so neighbours need spacing to show it.
    drawBehind {
        val r = CornerRadius(radius.toPx(), radius.toPx())
        val off = 6.dp.toPx()
        drawRoundRect(color = shadow, topLeft = Offset(off, off), size = size, cornerRadius = r)
        drawRoundRect(color = surface, topLeft = Offset.Zero, size = size, cornerRadius = r)
        drawRoundRect(
            color = border, topLeft = Offset.Zero, size = size, cornerRadius = r,
            style = Stroke(width = 1.5.dp.toPx()),
        )
    }
}

// ---------------------------------------------------------------------------
// Composants
// ---------------------------------------------------------------------------

@Composable
fun KAWordmark(universe: Universe, size: Float = 22f) {
    val dark = LocalKADark.current
    // With limit = 2, only the first "·" splits. For "Foo·Bar·Baz" the head is "Foo-" and the pill
    // text is "Bar·Baz".
    val parts = universe.wordmark.split("·", limit = 2)
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Without a separator, the whole wordmark is shown as plain text and no pill is drawn.
        val head = if (parts.size > 1) "${parts[0]}-" else universe.wordmark
        Text(head, color = KATheme.ink(dark), fontSize = size.sp,
            fontWeight = FontWeight.Bold, fontFamily = KADisplay)
        if (parts.size > 1) {
            Spacer(Modifier.width(3.dp))
            // Pill metrics scale with size. At the default 22, the text is 18.92sp, the corner
            // radius 5.72dp, and the padding 6.16dp by 1.76dp.
            Text(parts[1], color = Color.White, fontSize = (size * 0.86f).sp,
                fontWeight = FontWeight.Bold, fontFamily = KADisplay,
                modifier = Modifier.background(universe.accent, RoundedCornerShape((size * 0.26f).dp))
                    .padding(horizontal = (size * 0.28f).dp, vertical = (size * 0.08f).dp))
        }
    }
}

@Composable
fun MelviViaMark(size: Float = 24f) {
    val dark = LocalKADark.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Groupe", color = KATheme.ink(dark), fontSize = size.sp,
            fontWeight = FontWeight.Bold, fontFamily = KADisplay)
        Spacer(Modifier.width(4.dp))
        // Rotation comes before background in the chain, so the dark pill itself is tilted 2
        // degrees, not just the text. The pill uses the light ink in both themes.
        Text("KA", color = KATheme.lime, fontSize = (size * 0.9f).sp,
            fontWeight = FontWeight.Bold, fontFamily = KADisplay,
            modifier = Modifier.rotate(-2f)
                .background(KATheme.inkLight, RoundedCornerShape((size * 0.28f).dp))
                .padding(horizontal = (size * 0.3f).dp, vertical = (size * 0.1f).dp))
    }
}

@Composable
fun KAChip(text: String, color: Color? = null) {
    val dark = LocalKADark.current
    // The optional color only tints the background at 12% alpha. The text and the 40% border
    // always use the theme ink.
    val c = color ?: KATheme.ink(dark)
    Text(
        text.uppercase(), color = KATheme.ink(dark), fontSize = 10.sp, maxLines = 1,
        fontWeight = FontWeight.Bold, fontFamily = KAMono,
        modifier = Modifier.clip(CircleShape)
            .background(c.copy(alpha = 0.12f))
            .border(1.dp, KATheme.ink(dark).copy(alpha = 0.4f), CircleShape)
            .padding(horizontal = 9.dp, vertical = 4.dp),
    )
}

/** Logo d'univers depuis les ressources bundlées. */
@Composable
fun KALogo(id: String, size: Dp = 40.dp, modifier: Modifier = Modifier) {
    // The logo is purely decorative, so it has a null contentDescription. The drawable is whatever
    // logoResFor maps the id to.
    Image(
        painter = painterResource(logoResFor(id)),
        contentDescription = null,
        modifier = modifier.size(size),
    )
}

/** Résout un nom de symbole vers l'icône Material correspondante. */
fun universeIcon(symbol: String): ImageVector = when (symbol) {
    "restaurant" -> Icons.Filled.Restaurant
    "terminal" -> Icons.Filled.Terminal
    "search" -> Icons.Filled.Search
    "ticket" -> Icons.Filled.ConfirmationNumber
    "box" -> Icons.Filled.Inventory2
    "car" -> Icons.Filled.DirectionsCar
    "key" -> Icons.Filled.Key
    "cart" -> Icons.Filled.ShoppingCart
    "chart" -> Icons.Filled.TrendingUp
    "house" -> Icons.Filled.Home
    "briefcase" -> Icons.Filled.Work
    "sparkles" -> Icons.Filled.AutoAwesome
    else -> Icons.Filled.Photo
}

/**
 * Image distante. Pendant le chargement et en cas d'erreur : fond teinté
 * à la couleur de l'univers avec son icône.
 */
@Composable
fun KAImage(url: String?, accent: Color, symbol: String, modifier: Modifier = Modifier) {
    // Loading and error share the same layout but differ in strength. Loading shows a faint icon
    // (35% tint on 8% background), while error shows a stronger one (60% on 10%), so a failed
    // image reads differently from one still loading.
    SubcomposeAsyncImage(
        model = url,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = modifier,
        loading = {
            Box(
                modifier = Modifier.background(accent.copy(alpha = 0.08f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(universeIcon(symbol), null,
                    tint = accent.copy(alpha = 0.35f))
            }
        },
        error = {
            Box(
                modifier = Modifier.background(accent.copy(alpha = 0.10f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(universeIcon(symbol), null,
                    tint = accent.copy(alpha = 0.6f))
            }
        },
    )
}

/** Ligne d'annonce. */
@Composable
fun KAItemRow(item: KAItem, modifier: Modifier = Modifier) {
    val dark = LocalKADark.current
    // The universe may be null. The accent then falls back to gray, the icon symbol to "photo",
    // and no chip is shown.
    val u = Ecosystem.universe(item.universeID)
    val accent = u?.accent ?: Color.Gray
    // collectAsState makes the row recompose when the favourite collections change. The == true
    // collapses a missing store or state into false. An item counts as a favourite if its id
    // appears in any collection.
    val isFav = FavoritesStore.shared?.collections
        ?.collectAsState()
        ?.value
        ?.any { coll -> coll.items.any { it.id == item.id } } == true
    Row(
        modifier = modifier.fillMaxWidth().kaCard(accent = accent).padding(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        val imageUrl = item.imageURL
        // Rows with an image get a 74dp bordered thumbnail. Rows without one get a 5dp accent bar
        // of the same height, so the text column keeps its vertical rhythm.
        if (imageUrl != null) {
            KAImage(
                url = imageUrl, accent = accent,
                symbol = u?.symbol ?: "photo",
                modifier = Modifier.size(74.dp).clip(RoundedCornerShape(10.dp))
                    .border(1.dp, KATheme.ink(dark).copy(alpha = 0.25f), RoundedCornerShape(10.dp)),
            )
        } else {
            Box(
                Modifier.width(5.dp).height(74.dp).clip(RoundedCornerShape(8.dp))
                    .background(accent.copy(alpha = 0.9f)),
            )
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left after the thumbnail and the optional
        // heart icon.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(item.title, color = KATheme.ink(dark), fontWeight = FontWeight.Bold,
                maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
            // An empty subtitle is treated like a missing one, so no blank line takes up space.
            item.subtitle?.takeIf { it.isNotEmpty() }?.let {
                Text(it, color = KATheme.ink2(dark), maxLines = 2,
                    overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                item.priceLabel?.let {
                    Text(it, color = accent, fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.width(8.dp))
                }
                if (!item.city.isNullOrEmpty()) {
                    Text(item.city, color = KATheme.ink2(dark),
                        style = MaterialTheme.typography.labelSmall)
                }
                // The weighted spacer pushes the universe chip to the far end of the price and
                // city line.
                Spacer(Modifier.weight(1f))
                if (u != null) KAChip(u.wordmark, color = u.accent)
            }
        }
        // The heart sits outside the text column, after the weighted column, so it does not shrink
        // the title lines.
        if (isFav) {
            Spacer(Modifier.width(6.dp))
            Icon(
                Icons.Filled.Favorite, contentDescription = "Dans vos favoris",
                tint = Color.Red, modifier = Modifier.size(14.dp),
            )
        }
    }
}

/** Placeholder de chargement : vignette 74 dp + 3 lignes. */
@Composable
fun KASkeletonRow() {
    val dark = LocalKADark.current
    val transition = rememberInfiniteTransition(label = "shimmer")
    // Alpha swings from 0.9 to 0.5 over 800ms, then back, indefinitely, producing a pulse.
    val pulse by transition.animateFloat(
        initialValue = 0.9f, targetValue = 0.5f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse), label = "alpha",
    )
    val bar = KATheme.ink(dark).copy(alpha = 0.12f)
    // alpha is applied before kaCard, so the card's shadow and border fade along with the bars.
    Row(
        modifier = Modifier.fillMaxWidth().alpha(pulse)
            .kaCard().padding(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The thumbnail size matches KAItemRow's 74dp so content does not jump when real rows
        // replace the skeleton.
        Box(Modifier.size(74.dp).clip(RoundedCornerShape(10.dp)).background(bar))
        Spacer(Modifier.width(12.dp))
        // This column has no weight, so the fillMaxWidth bar takes the width remaining after the
        // thumbnail and spacer. The 180dp and 90dp bars mimic shorter subtitle and price lines.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.fillMaxWidth().height(14.dp).clip(RoundedCornerShape(4.dp)).background(bar))
            Box(Modifier.width(180.dp).height(11.dp).clip(RoundedCornerShape(4.dp)).background(bar))
            Box(Modifier.width(90.dp).height(11.dp).clip(RoundedCornerShape(4.dp)).background(bar))
        }
    }
}

@Composable
fun KAEmptyState(icon: ImageVector, title: String, subtitle: String? = null) {
    val dark = LocalKADark.current
    // Content is centred horizontally with 30dp padding. The icon uses the secondary ink so the
    // title stays the strongest element.
    Column(
        modifier = Modifier.fillMaxWidth().padding(30.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(icon, null, tint = KATheme.ink2(dark), modifier = Modifier.size(40.dp))
        Text(title, color = KATheme.ink(dark), fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium)
        // The subtitle is centred because it may wrap over several lines. It is skipped entirely
        // when null.
        subtitle?.let {
            Text(it, color = KATheme.ink2(dark), textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium)
        }
    }
}
