/*
 * Lets the user try the public GET routes of API-Ka against a universe's base URL. The screen
 * shows either the endpoint list or, once one is chosen, a field per parameter, a send button,
 * then the status, latency and body of the last response. All of it lives in remembered states:
 * selected endpoint, parameter values, status, latency and body. Endpoint items receive those
 * states, and SendPlaygroundRequest receives the three result states and runs on an IO coroutine.
 * playgroundURL turns the endpoint template and typed values into the request URL.
 */
package com.melvivia.ka.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.melvivia.ka.core.Universe
import com.melvivia.ka.ui.theme.KATheme
import com.melvivia.ka.ui.theme.KAWordmark
import com.melvivia.ka.ui.theme.LocalKADark
import com.melvivia.ka.ui.theme.accent
import com.melvivia.ka.ui.theme.kaCard
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/** Les corps de réponse JSON, réindentés pour la lecture. */
internal val prettyJson = Json { prettyPrint = true }

/** Les routes GET publiques d'API-Ka. */
internal val playgroundEndpoints = listOf(
    PlaygroundEndpoint("/v1/universes", "Les univers de l'écosystème et leurs totaux", emptyList()),
    PlaygroundEndpoint(
        "/v1/universes/{id}/items", "Les enregistrements d'un univers",
        listOf(
            PlaygroundParam("id", "path", true, "string"),
            PlaygroundParam("q", "query", false, "string"),
            PlaygroundParam("city", "query", false, "string"),
            PlaygroundParam("limit", "query", false, "integer"),
        ),
    ),
    PlaygroundEndpoint(
        "/v1/items/{universeId}/{id}", "Un enregistrement",
        listOf(PlaygroundParam("universeId", "path", true, "string"), PlaygroundParam("id", "path", true, "string")),
    ),
    PlaygroundEndpoint("/v1/stats", "Statistiques de la plateforme", emptyList()),
)

/** URL de l'appel : paramètres de chemin à la place de {nom}, paramètres de requête ajoutés s'ils sont remplis. */
internal fun playgroundURL(base: String, endpoint: PlaygroundEndpoint, values: Map<String, String>): String {
    // URLEncoder does form encoding, which turns spaces into "+"; swapping in %20 gives the URL
    // form, e.g. "Montréal centre" becomes "Montr%C3%A9al%20centre", while a typed "+" is already
    // %2B and stays intact.
    fun enc(v: String) = URLEncoder.encode(v, "UTF-8").replace("+", "%20")
    var path = endpoint.path
    val query = mutableListOf<String>()
    for (p in endpoint.params) {
        // A missing key reads as an empty string, and surrounding spaces are trimmed before use.
        val v = values[p.name].orEmpty().trim()
        // Path parameters are always substituted; empty query parameters are dropped. With id
        // "resto-ka", q "pizza" and limit "" the result is base +
        // "/v1/universes/resto-ka/items?q=pizza".
        if (p.where == "path") path = path.replace("{${p.name}}", enc(v))
        else if (v.isNotEmpty()) query.add("${p.name}=${enc(v)}")
    }
    // Query pairs keep the order of the endpoint's params list, joined with "&".
    return base + path + if (query.isEmpty()) "" else "?" + query.joinToString("&")
}

/** Playground API-Ka : choisir une route GET, remplir ses paramètres, envoyer, lire la réponse. */
@Composable
fun ApiKaPlaygroundScreen(universe: Universe, nav: NavHostController) {
    // Theme flag read once per composition and passed down to the items.
    val dark = LocalKADark.current
    val scope = rememberCoroutineScope()
    // Null means the endpoint list is shown; non-null means the form for that endpoint.
    val selected = remember { mutableStateOf<PlaygroundEndpoint?>(null) }
    // Holds values for every parameter typed so far, keyed by name.
    val values = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Written by the request job; a non-null status makes the status line appear.
    val status = remember { mutableStateOf<Int?>(null) }
    val responseBody = remember { mutableStateOf<String?>(null) }
    val latencyMs = remember { mutableStateOf<Long?>(null) }

    // Reads values at click time, so the URL uses what is in the fields when Envoyer is pressed.
    fun send(endpoint: PlaygroundEndpoint) {
        val url = playgroundURL(universe.baseURL, endpoint, values.value)
        // The request runs on Dispatchers.IO so the network call stays off the main thread.
        scope.launch(Dispatchers.IO, block = SendPlaygroundRequest(url, status, latencyMs, responseBody))
    }

    // One lazy list holds both modes, so the header item stays at the top in each.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Header item: back button, universe wordmark and the domain the requests go to.
        item {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { nav.popBackStack() }) { BackArrowIcon(dark)() }
                    KAWordmark(universe, size = 20f)
                }
                Text("Playground — requêtes GET en direct sur ${universe.domain}", color = KATheme.ink2(dark), style = MaterialTheme.typography.bodyMedium)
            }
        }
        // Read once per composition; changing selected recomposes the list into the other mode.
        val endpoint = selected.value
        if (endpoint == null) {
            for (e in playgroundEndpoints) {
                // Each endpoint item gets the screen's states so it can select itself and set up
                // the form.
                item(content = PlaygroundEndpointItem(universe, e, selected, values, status, responseBody, latencyMs, dark))
            }
        } else {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Returns to the list by clearing only selected; typed values and the last
                    // response remain in state.
                    IconButton(onClick = { selected.value = null }, content = PlaygroundBackToEndpointsIcon(dark))
                    Text("GET ${endpoint.path}", color = KATheme.ink(dark), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                }
            }
            // One text field per declared parameter, in declaration order.
            for (p in endpoint.params) {
                item {
                    OutlinedTextField(
                        value = values.value[p.name].orEmpty(),
                        onValueChange = { values.value = values.value + (p.name to it) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(p.name + if (p.required) "*" else "") },
                        placeholder = { Text("${p.where} · ${p.type}") },
                        singleLine = true,
                    )
                }
            }
            item {
                Button(
                    onClick = { send(endpoint) },
                    enabled = endpoint.params.none { it.required && values.value[it.name].isNullOrBlank() },
                    colors = ButtonDefaults.buttonColors(containerColor = universe.accent),
                ) { Text("Envoyer") }
            }
            // Status and latency appear once the first response has set status.
            if (status.value != null) item { PlaygroundStatusItem(status, latencyMs, dark)(this) }
            // The body is shown as stored, in monospace inside a card.
            responseBody.value?.let { body ->
                item {
                    Text(
                        body, color = KATheme.ink(dark), fontSize = 11.sp, fontFamily = FontFamily.Monospace,
                        modifier = Modifier.fillMaxWidth().kaCard().padding(12.dp),
                    )
                }
            }
        }
    }
}
