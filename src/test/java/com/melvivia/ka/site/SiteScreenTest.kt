/*
 * Checks that the portal row on the Profile tab and a universe's site button both open their site
 * in an in-app WebView. It also checks that the WebView's client sends mail links to an outside
 * ACTION_VIEW activity, and that back returns to the Profile tab. The WebView is found by walking
 * the activity's view tree, and Robolectric shadows read the last loaded URL and the next started
 * activity.
 */
package com.melvivia.ka.site

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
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
import com.melvivia.ka.launchApp
import com.melvivia.ka.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SiteScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The application's Robolectric shadow records activities started from the app, which is how
     * the mail intent is read.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Depth-first search of the view tree; returns the first WebView found or null.
     */
    private fun View.webView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }

    private fun webView(scenario: ActivityScenario<MainActivity>): WebView {
        lateinit var web: WebView
        // onActivity runs the block on the main thread before returning, so web is set by the time
        // it is read; !! fails the test when no WebView is shown.
        scenario.onActivity { web = it.window.decorView.webView()!! }
        return web
    }

    /**
     * A minimal main-frame GET request with a user gesture; only the URL varies.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test fun portalAndUniverseSitesOpenInTheWebView() {
        launchApp().use { scenario ->
            compose.onNodeWithText("Profil").performClick()
            val portal = "Visiter orion-studio.example — le portail"
            // Brings the portal row into view in the scrollable list before it is clicked.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(portal))
            compose.onNodeWithText(portal).performClick()
            compose.waitForText("Studio Nova")
            val web = webView(scenario)
            // lastLoadedUrl is the URL the app passed to loadUrl.
            assertEquals("https://www.studio-nova.example", shadowOf(web).lastLoadedUrl)

            // Calls the client directly, as a tapped mail link in the page would.
            scenario.onActivity { web.webViewClient.shouldOverrideUrlLoading(web, request("mailto:bonjour@orion-studio.example")) }
            val mail = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, mail.action)
            assertEquals("mailto:bonjour@orion-studio.example", mail.dataString)

            // Back leaves the site screen, so the portal row shows again.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForText(portal)

            compose.onNodeWithText("Explorer").performClick()
            compose.waitForText("Tous les logements à louer")
            compose.onNodeWithText("Tous les logements à louer").performClick()
            compose.waitForText("Voir le site")
            compose.onNodeWithText("Voir le site").performClick()
            compose.waitForText("Lou-Ka")
            // The WebView is looked up again, since the new screen may hold a different one.
            assertEquals("https://www.lou-ka.example", shadowOf(webView(scenario)).lastLoadedUrl)
        }
    }
}
