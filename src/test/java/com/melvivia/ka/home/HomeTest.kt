package com.melvivia.ka.home

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.MainActivity
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.core.Universe
import com.melvivia.ka.launchApp
import com.melvivia.ka.stubs.KAServices
import com.melvivia.ka.ui.HomeScreenHomeScreenClosure1x1x1
import com.melvivia.ka.ui.contextualUniverses
import com.melvivia.ka.waitForText
import java.util.TimeZone
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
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
            compose.onNodeWithText("Continuer").performClick()
            compose.onNodeWithText("Lou-Ka").performClick()
            compose.onNodeWithText("Auto-Ka").performClick()
            compose.onNodeWithText("C'est parti", substring = true).performClick()
            // First shelf: lou-ka's first listing; pulse: lou-ka's live total from /api/stats.
            compose.waitForText("Grand 4½ rénové à Limoilou")
            compose.onNodeWithText("Tout voir").assertExists()
            compose.waitForText("6 logements")
            assertEquals("auto-ka,lou-ka", Prefs.favUniverses)
        }
        // A new process reads the stored flag: the tabs open directly.
        Prefs.init(ApplicationProvider.getApplicationContext())
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Grand 4½ rénové à Limoilou")
            assertTrue(compose.onAllNodesWithText("Continuer").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun favouritesComeFirstEvenWhenTheHourAlreadyProposesThem() {
        val saved = TimeZone.getDefault()
        // A zone where it is now 19 h: the evening order is resto-ka, sorti-ka, crea-ka.
        val utcHour = (System.currentTimeMillis() / 3_600_000 % 24).toInt()
        val offset = (19 - utcHour + 36) % 24 - 12
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(offset)))
        try {
            Prefs.setFavUniversesValue("crea-ka,lou-ka")
            assertEquals(listOf("crea-ka", "lou-ka", "resto-ka", "sorti-ka"), contextualUniverses().map { it.id })
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun aFailingUniverseLosesItsShelfAndTheOthersStay() {
        KAServices.start()
        KAServices.reset()
        val broken = Ecosystem.universe("auto-ka")!!.copy(domain = "www.panne.example")
        val featured = mutableStateOf<List<Pair<Universe, List<KAItem>>>>(emptyList())
        runBlocking {
            coroutineScope(HomeScreenHomeScreenClosure1x1x1(listOf(Ecosystem.universe("lou-ka")!!, broken), featured))
        }
        assertEquals(listOf("lou-ka"), featured.value.map { it.first.id })
        assertEquals("lou-ka:lou-101", featured.value[0].second[0].id)
    }
}
