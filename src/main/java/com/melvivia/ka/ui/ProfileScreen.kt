/*
 * Builds the "Mon Compte" profile hub as one scrolling list. ProfileScreen reads the KAID profile,
 * busy and error flows, the comma-separated universe preference and the optional favorites and
 * recents stores. It turns these into a few plain values, such as counts, and hands them to one
 * section composable per list item, in a fixed order. HubRow and ProfileLinkRow are reusable
 * clickable rows for those sections. KAIDCard draws the member card, and its avatar falls back to
 * a lettered circle while the image loads or when it fails.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.SubcomposeAsyncImage
import com.melvivia.ka.auth.KAIDManager
import com.melvivia.ka.auth.KAIDProfile
import com.melvivia.ka.core.FavoritesStore
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.LocalKADark

/**
 * Hub « Mon Compte » : profil KAID et paramètres partagés avec l'écosystème.
 *
 * Sections :
 *  1. Top bar
 *  2. Carte Compte KAID
 *  3. Mon Activité — favoris · vus · alertes
 *  4. Menu
 *  5. Mes univers (sélection issue de `Prefs`)
 *  6. Apparence
 *  7. Liens & paramètres
 *  8. Panneau méritant
 *  9. Footer version
 */
@Composable
fun ProfileScreen(nav: NavHostController) {
    // The theme flag is read once here and passed down explicitly, so every section draws with the
    // same light or dark choice.
    val dark = LocalKADark.current
    val context = LocalContext.current

    // collectAsState subscribes to each manager flow, so a sign-in, a busy toggle or a new error
    // recomposes the screen with the latest value.
    val kaID by KAIDManager.profile.collectAsState()
    val busy by KAIDManager.busy.collectAsState()
    val lastError by KAIDManager.lastError.collectAsState()
    // The stored value is split on commas and empty pieces are dropped, then duplicates collapse
    // in the set; for example "mode,,auto,mode," gives {"mode","auto"}.
    val selectedUniverses = Prefs.favUniverses.split(",").filter { it.isNotEmpty() }.toSet()

    // État live des stores d'activité (s'abonne aux flux → se met à jour seul).
    val collections = FavoritesStore.shared?.collections?.collectAsState()
    val recents = RecentsStore.shared
    val viewed = recents?.viewed?.collectAsState()
    val searches = recents?.savedSearches?.collectAsState()

    // Counts items across all collections; two collections holding 3 and 2 items give 5.
    val favoritesCount = collections?.value?.sumOf { it.items.size } ?: 0
    // Only searches with alerts switched on contribute; one alerting search with 4 new results and
    // one silent search with 7 give 4.
    val newTotal = searches?.value?.filter { it.alertsOn }?.sumOf { it.newCount } ?: 0

    // Each section is a single lazy item, so list order follows the order of the item blocks
    // below.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // 1. Top bar
        item {
            ProfileTopBar(dark)
        }

        // 2. Carte Compte KAID
        item {
            // The busy and lastError values are forwarded, so the account section can reflect an
            // ongoing KAID operation or its failure.
            ProfileAccountSection(kaID, context, dark, busy, lastError)
        }

        // 3. Mon Activité
        item {
            // The viewed and searches states are passed as state objects rather than values, so
            // the section reads their current contents itself.
            ProfileActivitySection(dark, favoritesCount, nav, viewed, newTotal, searches)
        }

        // 4. Menu
        item {
            ProfileMenuSection(dark)
        }

        // 5. Mes univers
        item {
            // The object returned by ProfileUniverseItem becomes the receiver, and its invoke runs
            // inside this lazy item.
            with(ProfileUniverseItem(selectedUniverses, dark)) { invoke() }
        }

        // 6. Apparence
        item {
            with(ProfileAppearanceItem(dark)) { invoke() }
        }

        // 7. Liens & paramètres
        item {
            // Same receiver pattern, but this object exposes Content instead of invoke.
            with(ProfileLinksSection(dark, nav, context)) { Content() }
        }

        // 8. Panneau méritant
        item {
            ProfileSupportSection(dark, context)
        }

        // 9. Footer version
        item {
            ProfileVersionFooter(dark)
        }
    }

}

/** Ligne d'action horizontale pour le hub profil : icône, libellé et étiquette,
 *  mise en avant en pastille rouge si `highlighted`. */
@Composable
fun HubRow(icon: ImageVector, label: String, tag: String, highlighted: Boolean = false, onClick: () -> Unit) {
    // The row reads the theme flag itself rather than taking it as a parameter.
    val dark = LocalKADark.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, modifier = Modifier.size(20.dp), tint = KATheme.green)
        Spacer(Modifier.width(10.dp))
        // Weight 1 lets the label take all the free width, which pushes the tag to the row's end.
        Text(label, color = KATheme.ink(dark), style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        // When highlighted, the tag turns white on a padded red circle; otherwise it is plain
        // secondary-ink text with no background.
        Text(
            tag,
            color = if (highlighted) Color.White else KATheme.ink2(dark),
            fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold, fontSize = 10.sp,
            modifier = if (highlighted) Modifier.background(Color(0xFFD32F2F), CircleShape)
                .padding(horizontal = 7.dp, vertical = 2.dp) else Modifier,
        )
    }
}

/**
 * Unlike HubRow, this row has no trailing tag. A non-null tint colours both the icon and the
 * label, while null keeps the green icon and the normal ink label.
 */
@Composable
internal fun ProfileLinkRow(
    icon: ImageVector,
    label: String,
    tint: Color? = null,
    onClick: () -> Unit,
) {
    val dark = LocalKADark.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, modifier = Modifier.size(20.dp), tint = tint ?: KATheme.green)
        Spacer(Modifier.width(10.dp))
        Text(
            label,
            color = tint ?: KATheme.ink(dark),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Carte membre KAID (fond encre, liseré lime, avatar et identité).
 */
@Composable
fun KAIDCard(profile: KAIDProfile) {
    // The card has a fixed ink background in both themes, so the light paper colour is used for
    // its text and overlays.
    val inverse = KATheme.paperLight

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(KATheme.inkLight, RoundedCornerShape(16.dp))
            .border(1.2.dp, KATheme.lime.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Marque « Groupe KA » + badge MEMBRE
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Groupe", color = inverse, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.width(4.dp))
            Text(
                "KA",
                color = KATheme.lime,
                fontWeight = FontWeight.Bold,
                fontSize = 11.sp,
                modifier = Modifier
                    .background(inverse.copy(alpha = 0.14f), RoundedCornerShape(6.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            )
            // The weighted spacer pushes the MEMBRE badge to the card's right edge.
            Spacer(Modifier.weight(1f))
            Text(
                "MEMBRE",
                color = KATheme.lime,
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.Bold,
                fontSize = 9.sp,
            )
        }

        // Avatar + identité
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The picture is cropped into a 54dp lime-bordered circle. AvatarFallback shows both
            // during loading and on error, so the slot is never blank.
            SubcomposeAsyncImage(
                model = profile.picture,
                contentDescription = null,
                modifier = Modifier
                    .size(54.dp)
                    .clip(CircleShape)
                    .border(1.6.dp, KATheme.lime, CircleShape),
                loading = { AvatarFallback(profile) },
                error = { AvatarFallback(profile) },
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(12.dp))
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // A profile without a name shows the generic "Membre KA" label.
                Text(
                    profile.name ?: "Membre KA",
                    color = inverse,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    profile.kaID,
                    color = KATheme.lime,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.Bold,
                    fontSize = 11.sp,
                )
                (profile.roleLabel ?: profile.city)?.let {
                    // This line appears only when roleLabel or, failing it, city is non-null.
                    // roleLabel wins when both are set, and neither shows when both are null.
                    Text(it, color = inverse.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall)
                }
            }
        }

        // Sous-titre
        Text(
            "Un seul compte pour les 13 plateformes de l'écosystème.",
            color = inverse.copy(alpha = 0.55f),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
private fun AvatarFallback(profile: KAIDProfile) {
    // The tinted box sits behind the initial and takes the size the avatar slot allows.
    Box(
        modifier = Modifier
            .background(KATheme.lime.copy(alpha = 0.25f))
            ,
        contentAlignment = Alignment.Center,
    ) {
        // Shows the first character of the name, such as "A" for "Awa". Falls back to 'K' when the
        // name is null or empty.
        Text(
            (profile.name?.firstOrNull() ?: 'K').toString(),
            color = KATheme.lime,
            fontWeight = FontWeight.Bold,
            fontSize = 20.sp,
        )
    }
}
