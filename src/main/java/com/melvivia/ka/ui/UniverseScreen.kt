package com.melvivia.ka.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.navArg

/** universe/{id} : Vrai-Prix et API-Ka ont leur propre écran, les autres univers leur liste. */
@Composable
fun UniverseScreen(nav: NavHostController) {
    val universe = nav.navArg("id")?.let { Ecosystem.universe(it) } ?: return
    when (universe.id) {
        "vrai-prix" -> VraiPrixScreen(universe, nav)
        "api-ka" -> ApiKaPlaygroundScreen(universe, nav)
        else -> UniverseList(universe, nav)
    }
}
