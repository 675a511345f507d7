/*
 * Drives the Profile tab's favourites, history and saved-search screens through Compose on an app
 * from launchApp. Each test seeds the shared FavoritesStore or RecentsStore directly, navigates
 * with open, then acts by French label and checks both the screen and the store. The wide-screen
 * Config keeps dialogs with text fields able to settle.
 */
package com.melvivia.ka.recents

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.FavoritesStore
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.launchApp
import com.melvivia.ka.stubs.KAServices
import com.melvivia.ka.waitForText
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// Wide screen: under Robolectric a dialog with a text field (328 dp) wider than 320 dp never settles.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w800dp-h2400dp")
class RecentsScreensTest {
    /**
     * An empty rule has no activity of its own: launchApp starts one, and use closes it when each
     * test ends.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val loft = KAItem(id = "lou-ka:loft", universeID = "lou-ka", title = "Loft au canal")

    /** Opens one of the Profile tab's activity rows. */
    private fun open(row: String) {
        // Tapping Profil first makes the row reachable whichever tab is showing.
        compose.onNodeWithText("Profil").performClick()
        compose.onNodeWithText(row).performClick()
    }

    @Test
    fun favouritesGetANewCollectionAMoveAndARemoval() {
        launchApp().use {
            val store = FavoritesStore.shared!!
            // With no favourites yet, toggle adds the loft to the first collection, which is where
            // the move below takes it from.
            store.toggle(loft)
            open("Favoris")
            compose.onNodeWithText("Nouvelle collection").performClick()
            // The collection-name field is the only node that accepts text.
            compose.onNode(hasSetTextAction()).performTextInput("Voyage")
            compose.onNodeWithText("Créer").performClick()
            compose.waitForText("Voyage")
            compose.onNodeWithText("Loft au canal").performTouchInput { longClick() }
            compose.onNodeWithText("Déplacer vers Voyage").performClick()
            // Collections keep their order: the default one is now empty and Voyage holds the
            // loft.
            assertEquals(listOf(emptyList(), listOf("lou-ka:loft")), store.collections.value.map { c -> c.items.map { it.id } })
            compose.onNodeWithText("Collection vide").assertExists()

            compose.onNodeWithText("Loft au canal").performTouchInput { longClick() }
            // Retirer drops the item from favourites altogether, so no collection holds anything
            // afterwards.
            compose.onNodeWithText("Retirer").performClick()
            compose.waitForText("Aucun favori")
            compose.onNodeWithContentDescription("Supprimer la collection Mes favoris").performClick()
            compose.waitUntil { store.collections.value.map { it.name } == listOf("Voyage") }
            // Once Voyage is the only collection, it offers no delete button.
            compose.onNodeWithContentDescription("Supprimer la collection Voyage").assertDoesNotExist()
        }
    }

    @Test
    fun historyListsViewedItemsUntilCleared() {
        launchApp().use {
            // Recording before the screen opens means the list has an item on first display.
            RecentsStore.shared!!.record(loft)
            open("Vus récemment")
            compose.waitForText("Loft au canal")
            compose.onNodeWithText("Effacer").performClick()
            compose.waitForText("Aucun historique")
            assertTrue(RecentsStore.shared!!.viewed.value.isEmpty())
        }
    }

    @Test
    fun aSavedSearchShowsNewResultsThenIsSeenSwitchedOffAndDeleted() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        launchApp().use {
            val store = RecentsStore.shared!!
            // The start-up alert check writes the store's file once it is done.
            compose.waitUntil { File(app.filesDir, "ka-recents.json").exists() }
            // An empty name is passed; runBlocking is needed because saveSearch suspends.
            runBlocking { store.saveSearch("", "resto-ka", "poutine", emptyMap()) }
            for (n in 1..2) KAServices.add("resto-ka", buildJsonObject { put("slug", "p$n"); put("name", "Poutine $n") })
            ApiClient.cacheDir!!.listFiles()!!.forEach { it.delete() } // as the cache's 60 s passing would
            open("Recherches et alertes")
            compose.onNodeWithContentDescription("Vérifier les alertes").performClick()
            // The saved search's first total is the one poutine result, so two added results show
            // as +2.
            compose.waitForText("+2 nouveautés")

            compose.onNodeWithText("Marquer vu").performClick()
            compose.waitUntil { compose.onAllNodesWithText("+2 nouveautés").fetchSemanticsNodes().isEmpty() }
            // Marquer vu folds the count into the total: 1 + 2 = 3.
            assertEquals(3, store.savedSearches.value.single().lastTotal)
            // The alerts switch is the only toggleable node on the screen.
            compose.onNode(isToggleable()).performClick()
            assertFalse(store.savedSearches.value.single().alertsOn)
            compose.onNodeWithContentDescription("Supprimer").performClick()
            compose.waitForText("Aucune recherche sauvegardée")
        }
    }
}
