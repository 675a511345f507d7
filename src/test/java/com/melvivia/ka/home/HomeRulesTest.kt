/*
 * Checks two home rules without the UI: the order of the contextual universes, and how featured
 * shelves are kept when one universe fails to load.
 */
package com.melvivia.ka.home

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.core.Universe
import com.melvivia.ka.stubs.KAServices
import com.melvivia.ka.ui.LoadFeaturedShelves
import com.melvivia.ka.ui.contextualUniverses
import java.util.TimeZone
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeRulesTest {
    @Test
    fun favouritesComeFirstEvenWhenTheHourAlreadyProposesThem() {
        val saved = TimeZone.getDefault()
        // A zone where it is now 19 h: the evening order is resto-ka, sorti-ka, crea-ka.
        val utcHour = (System.currentTimeMillis() / 3_600_000 % 24).toInt()
        // Picks the offset that puts local time at 19 h, kept within -12..11. For example, at 3 h
        // UTC: (19 - 3 + 36) % 24 - 12 = -8, and GMT-8 gives 19 h. At 22 h UTC the result is -3.
        val offset = (19 - utcHour + 36) % 24 - 12
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(offset)))
        try {
            Prefs.setFavUniversesValue("crea-ka,lou-ka")
            // Favourites come first in their saved order, then the evening universes. crea-ka is
            // already a favourite, so it is not listed again.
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
            // LoadFeaturedShelves runs as the block of coroutineScope, so all the loads it starts
            // finish before the assertions.
            coroutineScope(LoadFeaturedShelves(listOf(Ecosystem.universe("lou-ka")!!, broken), featured))
        }
        // Only lou-ka keeps a shelf, and its first item is lou-101.
        assertEquals(listOf("lou-ka"), featured.value.map { it.first.id })
        assertEquals("lou-ka:lou-101", featured.value[0].second[0].id)
    }
}
