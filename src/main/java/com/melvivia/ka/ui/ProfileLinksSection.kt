/*
 * Shows a titled contact card in a profile list. The card has one tappable entry per configured
 * contact, each opening a mail composer, then two link rows: one navigates inside the app and one
 * opens an external status page. The class stores the theme flag, navigation controller and
 * context given by its caller, and Content reads them both when drawing and when handling taps.
 * Content is an extension on LazyItemScope, so it can only be called from inside a lazy list item.
 */
package com.melvivia.ka.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.Ecosystem
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.kaCard

/**
 * dark selects the text and divider colors through KATheme.ink and ink2, nav handles in-app
 * routes, and context launches other activities.
 */
internal class ProfileLinksSection(
    private val dark: Boolean,
    private val nav: NavHostController,
    private val context: Context,
) {

@Composable
fun LazyItemScope.Content() {
                        // ─── Contacts ─────────────
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(
                                "Joindre le Studio Orion",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold,
                                color = KATheme.ink(dark),
                            )
                            Column(Modifier.fillMaxWidth().kaCard()) {
                                // Each contact is destructured into its first two components,
                                // email then label; an empty list leaves only the two link rows in
                                // the card.
                                Ecosystem.contacts.forEach { (email, label) ->
                                    Column(
                                        Modifier
                                            .fillMaxWidth()
                                            .clickable {
                                                // SENDTO with a mailto URI targets only apps that
                                                // handle mail; runCatching discards any exception
                                                // from startActivity, such as when no app accepts
                                                // the intent, so the tap then does nothing.
                                                runCatching { context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))) }
                                            }
                                            .padding(horizontal = 14.dp, vertical = 10.dp),
                                        verticalArrangement = Arrangement.spacedBy(2.dp),
                                    ) {
                                        Text(
                                            email,
                                            style = MaterialTheme.typography.bodyMedium,
                                            fontWeight = FontWeight.SemiBold,
                                            color = KATheme.ink(dark),
                                        )
                                        // The label uses the secondary ink color so the address
                                        // above stays the prominent line.
                                        Text(
                                            label,
                                            style = MaterialTheme.typography.labelMedium,
                                            color = KATheme.ink2(dark),
                                        )
                                    }
                                    // The divider follows every contact, including the last, so it
                                    // also separates the final address from the website row below.
                                    HorizontalDivider(color = KATheme.ink(dark).copy(alpha = 0.08f))
                                }
                                // This row stays inside the app, pushing the site route onto the
                                // navigation back stack instead of launching a browser.
                                ProfileLinkRow(
                                    icon = Icons.Filled.Language,
                                    label = "Visiter orion-studio.example — le portail",
                                ) { nav.navigate("site/groupe-ka") }
                                HorizontalDivider(color = KATheme.ink(dark).copy(alpha = 0.08f))
                                // Unlike the row above, this one leaves the app through openUrl
                                // with the stored context.
                                ProfileLinkRow(
                                    icon = Icons.Filled.MonitorHeart,
                                    label = "État des services en direct",
                                ) { openUrl(context, "https://www.orion-studio.example/status") }
                            }
                        }
}
}
