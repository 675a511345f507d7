/*
 * Walks the sign-in flow on the Profil tab. A sign-in tap opens the hub in a Custom Tab, whose URL
 * is read from the started activity. hubRedirect fetches that URL with redirects turned off and
 * reads the app callback from the Location header. deliver then passes the callback to the
 * activity as a VIEW intent. Bad state, a foreign state and an unknown token are each refused
 * before a real round trip signs in, and the session survives a restore and ends with logout.
 */
package com.melvivia.ka.profile

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvivia.ka.MainActivity
import com.melvivia.ka.auth.KAIDManager
import com.melvivia.ka.core.ApiClient
import com.melvivia.ka.core.Prefs
import com.melvivia.ka.launchApp
import com.melvivia.ka.waitForText
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ProfileSignInTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The application context is used to read started activities and to restore the stored
     * session.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before fun signedOut() {
        // KAIDManager's state is shared across tests, so each test starts signed out, not busy,
        // and with no error.
        KAIDManager.profile.value = null
        KAIDManager.busy.value = false
        KAIDManager.lastError.value = null
    }

    private fun openProfile() = compose.onNodeWithText("Profil").performClick()

    /** « Se connecter » → l'URL du hub que la Custom Tab ouvre. */
    private fun tapSignIn(): Uri {
        compose.onNodeWithText("Se connecter").performClick()
        // The Custom Tab is launched as an activity, and its data is the hub URL that carries the
        // state for this sign-in.
        return shadowOf(app).nextStartedActivity.data!!
    }

    /** Ce que le hub renvoie : la redirection vers l'app. */
    private fun hubRedirect(hub: Uri): Uri =
        ApiClient.http.newBuilder().followRedirects(false).build()
            .newCall(Request.Builder().url(hub.toString()).build()).execute()
            .use { Uri.parse(it.header("Location")) }

    /**
     * Hands the callback URI to the running activity through onNewIntent, as a link into the app
     * arrives.
     */
    private fun deliver(scenario: ActivityScenario<MainActivity>, uri: Uri) =
        scenario.onActivity { it.onNewIntent(Intent(Intent.ACTION_VIEW, uri)) }

    @Test fun hubSignInShowsTheCardAcrossRestartsUntilLogout() {
        launchApp().use { scenario ->
            openProfile()

            // No sign-in started: a callback without state is refused.
            deliver(scenario, hubRedirect(Uri.parse("https://sso-hub.example/sso/authorize?redirect_uri=ka-android://auth/callback")))
            // This hub URL was not built from a sign-in, so its callback carries no state and is
            // refused. The profile stays null.
            compose.waitForText("Réponse du hub invalide.")
            assertNull(KAIDManager.profile.value)

            val token = hubRedirect(tapSignIn()).getQueryParameter("ka_token")
            // A real hub token paired with a state that does not match the pending sign-in is
            // refused.
            deliver(scenario, Uri.parse("ka-android://auth/callback?ka_token=$token&state=autre"))
            compose.waitForText("Réponse du hub invalide.")

            val state = tapSignIn().getQueryParameter("state")
            // The matching state with an unknown token passes the state check, but the profile
            // lookup fails and shows the network message.
            deliver(scenario, Uri.parse("ka-android://auth/callback?ka_token=inconnu&state=$state"))
            compose.waitForText("Réseau indisponible — réessayez.")

            // A full round trip: tap sign-in, follow the hub's redirect and deliver it, and the
            // profile name appears.
            deliver(scenario, hubRedirect(tapSignIn()))
            compose.waitForText("Marie-Ève Tremblay")
        }
        KAIDManager.profile.value = null
        // Clearing the in-memory profile and then restoring it from storage stands in for a
        // restart.
        KAIDManager.restore(app)
        ActivityScenario.launch(MainActivity::class.java).use {
            openProfile()
            compose.waitForText("Marie-Ève Tremblay")
            compose.onNodeWithText("Se déconnecter").performClick()
            compose.waitForText("Se connecter")
        }
        KAIDManager.restore(app)
        // After logout, a restore finds no stored session.
        assertNull(KAIDManager.profile.value)
    }

    @Test fun darkAppearanceSwitchesTheTheme() {
        launchApp().use {
            openProfile()
            // Sombre lies below the fold of the scrolling profile, so the test scrolls to it
            // before tapping.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("Sombre"))
            compose.onNodeWithText("Sombre").performClick()
            // The appearance is stored as the lower-case "sombre".
            assertEquals("sombre", Prefs.appearance)
        }
    }
}
