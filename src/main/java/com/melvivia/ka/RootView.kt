/*
 * Builds the app's root navigation: a Scaffold whose bottom tab bar appears only on the five tab
 * routes, a NavHost that maps each route to a screen, and a floating "Ka" button that opens the
 * assistant. Objects passed between screens travel inside the route itself. encodeNavArg turns a
 * value into JSON with ApiClient.json, then into URL-safe Base64 without padding, so it fits in
 * one path segment. decodeNavArg reverses this. The item and estimate destinations decode their
 * argument and show nothing when decoding fails.
 */
package com.melvivia.ka

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Workspaces
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.VPResult
import com.melvivia.ka.ui.AgentChatScreen
import com.melvivia.ka.ui.EstimateScreen
import com.melvivia.ka.ui.FavoritesScreen
import com.melvivia.ka.ui.HistoryScreen
import com.melvivia.ka.ui.HomeScreen
import com.melvivia.ka.ui.ItemDetailScreen
import com.melvivia.ka.ui.MapScreen
import com.melvivia.ka.ui.ProfileScreen
import com.melvivia.ka.ui.SavedSearchesScreen
import com.melvivia.ka.ui.SearchScreen
import com.melvivia.ka.ui.SiteScreen
import com.melvivia.ka.ui.UniverseScreen
import com.melvivia.ka.ui.UniversesScreen
import com.melvivia.ka.ui.theme.Haptics
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.LocalKADark
import kotlinx.serialization.serializer
import java.nio.charset.StandardCharsets
import java.util.Base64

/**
 * One bottom-bar entry; route must be a destination registered in the NavHost below, or navigating
 * to it throws.
 */
internal data class Tab(val route: String, val label: String, val icon: ImageVector)

/**
 * List order is the bar's left-to-right order, and membership decides whether the bar is shown, so
 * "favorites", "history" and "alerts" render without it.
 */
internal val tabs = listOf(
    Tab("home", "Accueil", Icons.Filled.Home),
    Tab("search", "Recherche", Icons.Filled.Search),
    Tab("universes", "Explorer", Icons.Filled.Workspaces),
    Tab("map", "Carte", Icons.Filled.Map),
    Tab("profile", "Profil", Icons.Filled.Person),
)

// MARK: - Navigation args

inline fun <reified T> encodeNavArg(value: T): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(
        ApiClient.json.encodeToString(serializer<T>(), value).toByteArray(StandardCharsets.UTF_8),
    )

/**
 * runCatching turns both Base64 errors and JSON errors into null, so callers only check for null;
 * the URL decoder accepts the unpadded text the encoder produces.
 */
inline fun <reified T> decodeNavArg(raw: String): T? =
    runCatching {
        /**
         * Decodes the bytes as UTF-8, matching the encoder's toByteArray(UTF_8).
         */
        ApiClient.json.decodeFromString(
            serializer<T>(),
            String(Base64.getUrlDecoder().decode(raw), StandardCharsets.UTF_8),
        )
    }.getOrNull()

/** Argument {name} de la destination courante, lu une fois à son entrée dans la composition. */
@Composable
internal fun NavHostController.navArg(name: String): String? =
    remember(this) { currentBackStackEntry?.arguments?.getString(name) }

// MARK: - Root navigation

@Composable
fun RootView() {
    val navController = rememberNavController()
    // Observing the back stack as state recomposes RootView on every navigation, which keeps the
    // bar selection and the button visibility current.
    val backStack by navController.currentBackStackEntryAsState()
    // This is the route pattern, e.g. "site/{universeId}", not the filled-in path, which is why
    // the prefix and equality checks below work without arguments.
    val route = backStack?.destination?.route
    val isTab = route in tabs.map { it.route }

    val paper = KATheme.paper(LocalKADark.current)
    // Called only on tab clicks, before navigating.
    val tap = Haptics.rememberTap()

    Scaffold(
        containerColor = paper,
        bottomBar = {
            if (isTab) {
                NavigationBar(containerColor = KATheme.surface(LocalKADark.current)) {
                    // Each click pops back to "home", keeping it, then navigates with
                    // launchSingleTop. Example: from [home, search], tapping Carte gives [home,
                    // map]. Tapping Accueil gives [home] with no second copy.
                    tabs.forEach { tab ->
                        NavigationBarItem(
                            selected = route == tab.route,
                            onClick = { tap(); navController.navigate(tab.route) { popUpTo("home"); launchSingleTop = true } },
                            icon = { Icon(tab.icon, contentDescription = tab.label) },
                            label = { Text(tab.label) },
                        )
                    }
                }
            }
        },
    ) { inner ->
        Box(Modifier.fillMaxSize().padding(inner)) {
            NavHost(navController, startDestination = "home") {
            composable("home") { HomeScreen(navController) }
            composable("search") { SearchScreen(navController) }
            composable("universes") { UniversesScreen(navController) }
            composable("map") { MapScreen(navController) }
            composable("favorites") { FavoritesScreen(navController) }
            composable("history") { HistoryScreen(navController) }
            composable("alerts") { SavedSearchesScreen(navController) }
            composable("profile") { ProfileScreen(navController) }

            composable("universe/{id}") { UniverseScreen(navController) }
            // A missing argument becomes an empty string rather than skipping the screen.
            composable("site/{universeId}") { entry -> SiteScreen(entry.arguments?.getString("universeId").orEmpty(), navController) }
            composable("item/{data}") { ItemScreen(navController) }
            // Unlike ItemScreen, the argument is decoded again on each recomposition of this
            // destination.
            composable("estimate/{data}") { entry ->
                val input = entry.arguments?.getString("data")?.let { decodeNavArg<VPResult>(it) }
                // A null result leaves the destination empty.
                if (input != null) EstimateScreen(input)
            }
            composable("agent") { AgentScreen(navController) }
            }

            // Bouton flottant Ka — masqué sur l'assistant, la carte et les écrans de site.
            if (route != "agent" && route != "map" && route?.startsWith("site/") != true) {
                // Declared after the NavHost in the same Box, so it draws above the screens. While
                // route is still null it is shown, because neither check matches null.
                // launchSingleTop keeps repeated taps from stacking several assistant entries.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 16.dp, bottom = 18.dp)
                        .size(54.dp)
                        .shadow(3.dp, CircleShape)
                        .background(KATheme.lime, CircleShape)
                        .border(2.dp, KATheme.inkLight, CircleShape)
                        .clickable { navController.navigate("agent") { launchSingleTop = true } },
                    contentAlignment = Alignment.Center,
                ) {
                    Text("Ka", color = KATheme.inkLight, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** item/{data} : l'annonce voyage en Base64 URL-safe de son JSON ; rien n'est affiché si elle ne se décode pas. */
@Composable
private fun ItemScreen(nav: NavHostController) {
    // The elvis return leaves the composable before anything is emitted, so an undecodable or
    // missing argument gives a blank screen.
    val item = nav.navArg("data")?.let { decodeNavArg<KAItem>(it) } ?: return
    ItemDetailScreen(item, nav)
}

@Composable
private fun AgentScreen(nav: NavHostController) {
    AgentChatScreen(nav)
}
