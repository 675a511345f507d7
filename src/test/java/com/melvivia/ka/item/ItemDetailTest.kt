/*
 * Opens two items from the Explorer tab and checks the detail screen: its facts, links and menu
 * sections; the recording of the view; adding the item to favourites; sharing its URL; and opening
 * it on a map. Robolectric's shadow of the application records each started activity, so the share
 * and map intents are read back from it.
 */
package com.melvivia.ka.item

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.core.FavoritesStore
import com.melvivia.ka.core.RecentsStore
import com.melvivia.ka.launchApp
import com.melvivia.ka.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class ItemDetailTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun anItemShowsItsFactsLinksAndMenuAndCanBeKeptSharedAndMapped() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        launchApp().use {
            compose.onNodeWithText("Explorer").performClick()
            compose.onNodeWithText("Les créateurs d'ici").performClick()
            compose.waitForText("Camille Gagnon")
            compose.onNodeWithText("Camille Gagnon").performClick()
            compose.waitForText("Comptes & liens")
            compose.onNodeWithText("Niche").assertExists()
            compose.onNodeWithText("Cuisine").assertExists()
            compose.onNodeWithText("Vidéos").assertExists()
            // The visit is recorded off the UI thread, so the test waits until crea-ka:cr-701
            // heads the recents list.
            compose.waitUntil { RecentsStore.shared!!.viewed.value.firstOrNull()?.id == "crea-ka:cr-701" }
            compose.onNodeWithContentDescription("Ajouter aux favoris").performClick()
            // The shared store holds the item right after the tap.
            assertTrue(FavoritesStore.shared!!.allItems.any { it.id == "crea-ka:cr-701" })

            compose.onNodeWithContentDescription("Retour").performClick()
            // Two Backs return from the item, then from its list, to Explorer.
            compose.onNodeWithContentDescription("Retour").performClick()
            compose.onNodeWithText("Les restos et leurs menus").performClick()
            compose.waitForText("Le Roi de la Poutine")
            compose.onNodeWithText("Le Roi de la Poutine").performClick()
            compose.waitForText("Poutines")
            compose.onNodeWithText("Poutines").performClick()
            compose.waitForText("Classique")

            // Clears the activities started so far, so the next one read is the share chooser.
            shadowOf(app).clearNextStartedActivities()
            compose.onNodeWithContentDescription("Partager").performClick()
            val chooser = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser wraps the actual SEND intent, whose text is the item's public URL.
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("https://www.resto-ka.example/restos/le-roi-de-la-poutine", send.getStringExtra(Intent.EXTRA_TEXT))

            compose.onNodeWithText("Voir sur la carte").performClick()
            // The map opens through a geo: URI that repeats the coordinates in q, with the item's
            // name percent-encoded as a label.
            assertEquals("geo:46.8136,-71.2252?q=46.8136,-71.2252(Le%20Roi%20de%20la%20Poutine)",
                shadowOf(app).nextStartedActivity.dataString)
        }
    }
}
