package com.melvivia.ka.home

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.core.Universe
import com.melvivia.ka.stubs.KAServices
import com.melvivia.ka.ui.HomeScreenHomeScreenClosure1x1x1
import com.melvivia.ka.ui.contextualUniverses
import java.util.TimeZone
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode

// A sandbox of its own (the looper mode is part of Robolectric's sandbox key): Compose state written
// outside any composition, as these rules do, stalls the UI tests that follow in a shared sandbox.
@LooperMode(LooperMode.Mode.LEGACY)
@RunWith(AndroidJUnit4::class)
class HomeRulesTest {
    private val sharedServices = System.getProperty(ApiClient.LOCAL_BASE_PROPERTY)

    /** The stand-in started here is this sandbox's own: the other tests get theirs back. */
    @After
    fun giveTheServicesBack() {
        KAServices.stop()
        sharedServices?.let { System.setProperty(ApiClient.LOCAL_BASE_PROPERTY, it) }
            ?: System.clearProperty(ApiClient.LOCAL_BASE_PROPERTY)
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
