package com.melvivia.ka

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.stubs.KAServices

/** Starts the KA services stand-in on fresh data, then MainActivity as Android would (past onboarding unless asked). */
fun launchApp(onboarded: Boolean = true, favourites: String = ""): ActivityScenario<MainActivity> {
    KAServices.start()
    KAServices.reset()
    if (onboarded) {
        Prefs.setFavUniversesValue(favourites)
        Prefs.setOnboardedDone()
    }
    return ActivityScenario.launch(MainActivity::class.java)
}

/** Waits until a node shows [text] (data from the stand-in arrives on background threads). */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}
