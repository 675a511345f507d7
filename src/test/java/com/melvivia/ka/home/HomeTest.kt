/*
 * Walks through onboarding on a fresh install, checks the home screen it leads to, then relaunches
 * to check that the stored flag skips onboarding and that Back moves between the tabs.
 */
package com.melvivia.ka.home

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.MainActivity
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.launchApp
import com.melvivia.ka.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun onboardingStoresTheChosenUniversesAndHomeShowsTheirShelvesAndThePulse() {
        launchApp(onboarded = false).use {
            // The onboarding scrolls on a small screen.
            for (text in listOf("Continuer", "Lou-Ka", "Auto-Ka", "C'est parti 🚀")) {
                // Each button is scrolled into view before it is tapped, because it may be below
                // the fold.
                compose.onNodeWithText(text).performScrollTo().performClick()
            }
            // First shelf: auto-ka's first vehicle; pulse: lou-ka's live total from /api/stats.
            compose.waitForText("2016 Honda Civic")
            compose.onNodeWithText("Tout voir").assertExists()
            compose.waitForText("6 logements")
            // The choice is stored as "auto-ka,lou-ka", although Lou-Ka was tapped first.
            assertEquals("auto-ka,lou-ka", Prefs.favUniverses)
        }
        // A new process reads the stored flag: the tabs open directly.
        Prefs.init(ApplicationProvider.getApplicationContext())
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForText("2016 Honda Civic")
            assertTrue(compose.onAllNodesWithText("Continuer").fetchSemanticsNodes().isEmpty())
            // Tabs replace one another above Accueil: Back returns there, then leaves the app.
            for (tab in listOf("Explorer", "Profil")) compose.onNodeWithText(tab).performClick()
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // After Explorer and then Profil, one Back returns to Accueil rather than to Explorer.
            compose.onNodeWithText("Accueil").assertIsSelected()
            // A second Back from Accueil finishes the activity.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(it.isFinishing) }
        }
    }
}
