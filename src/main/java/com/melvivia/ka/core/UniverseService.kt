package com.melvivia.ka.core

import java.net.URLEncoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Implémentation GÉNÉRIQUE des requêtes API partagées par tout le réseau : l'univers ne décrit que
 * le nécessaire (listPath + clés + mappeur), l'I/O est commune à tous les univers.
 */
object UniverseService {

    /** Liste brute depuis le listPath (query existante préservée + search/city + params + limit=). */
    fun listURL(
        u: Universe,
        query: String? = null,
        city: String? = null,
        limit: Int = 30,
        params: Map<String, String> = emptyMap(),
    ): String? {
        // limit = 2 leaves any later "?" inside the query part.
        val parts = (u.listPath ?: return null).split("?", limit = 2)
        val pairs = mutableListOf<Pair<String, String?>>()
        if (parts.size > 1) {
            for (item in parts[1].split("&")) {
                val kv = item.split("=", limit = 2)
                pairs.add(kv[0] to kv.getOrNull(1))
            }
        }
        if (!query.isNullOrEmpty()) pairs.add(u.searchParam to query)
        if (!city.isNullOrEmpty()) pairs.add("city" to city)
        // Sorting by key keeps the URL the same for equal params, whatever the map's order.
        for ((key, value) in params.entries.sortedBy { it.key }) {
            if (value.isNotEmpty()) pairs.add(key to value)
        }
        pairs.add("limit" to limit.toString())

        val qs = pairs.joinToString("&") { (key, value) ->
            if (value == null) key
            else "$key=" + URLEncoder.encode(value, "UTF-8").replace("+", "%20")
        }
        return u.baseURL + parts[0] + "?" + qs
    }

    /** Annonces → [KAItem] via le mapper de l'univers (tolère tableau nu ou enveloppe {items/results/hits}). */
    suspend fun fetch(
        u: Universe,
        query: String? = null,
        city: String? = null,
        limit: Int = 30,
        params: Map<String, String> = emptyMap(),
    ): List<KAItem> {
        // trouve-ka : aucune requête réseau sans recherche textuelle.
        if (u.id == "trouve-ka" && query.isNullOrEmpty()) return emptyList()
        val url = listURL(u, query, city, limit, params) ?: return emptyList()
        val map = u.map ?: return emptyList()
        // Unlike total() and mapItems(), network errors here reach the caller.
        val json = ApiClient.fetchJson(url)
        // A non-object body becomes an empty object, so the key lookups fail and the bare-array
        // case is tried.
        val obj = json.objectOrNull ?: JsonObject(emptyMap())
        // The universe's itemsKey wins, then items/results/hits, then a bare top-level array.
        val list = obj[u.itemsKey].arrayOrNull
            ?: obj["items"].arrayOrNull
            ?: obj["results"].arrayOrNull
            ?: obj["hits"].arrayOrNull
            ?: json.arrayOrNull
            ?: emptyList()
        // Entries that are not objects, or that the mapper rejects, are dropped.
        return list.mapNotNull { it.objectOrNull?.let { item -> map(item) } }
    }

    // MARK: - Stats

    /** Total de la liste (champ "total" ou "count"). trouve-ka sans requête → null. Erreur réseau → null. */
    suspend fun total(
        u: Universe,
        query: String? = null,
        params: Map<String, String> = emptyMap(),
    ): Int? {
        // trouve-ka sans requête : pas de total affiché.
        if (u.id == "trouve-ka" && query.isNullOrEmpty()) return null
        // Only the total is read, so a single item is requested.
        val url = listURL(u, query, null, 1, params) ?: return null
        val json = runCatching { ApiClient.fetchJson(url, 60) }.getOrNull() ?: return null
        json.objectOrNull?.num("total", "count")?.let { return it.toInt() }
        return null
    }

    /** Annonces géolocalisées DANS une bbox → KAItem via le mapper de l'univers. Quand l'univers ne
     *  sert pas de canal GeoJSON, on retombe sur fetch() filtré par bbox. */
    suspend fun mapItems(
        u: Universe,
        west: Double, south: Double, east: Double, north: Double,
        limit: Int = 150,
    ): List<KAItem> {
        val path = mapOf(
            "lou-ka" to "/api/listings.geojson",
            "immo-ka" to "/api/listings.geojson",
            "job-ka" to "/api/jobs.geojson",
        )[u.id]
        val map = u.map
        if (path == null || map == null) {
            // A failed fetch gives an empty list, and items without coordinates are dropped.
            return (runCatching { fetch(u, limit = limit) }.getOrNull() ?: emptyList()).filter {
                val lat = it.latitude ?: return@filter false
                val lng = it.longitude ?: return@filter false
                lat in south..north && lng in west..east
            }
        }
        val url = "https://${u.domain}$path?bbox=$west,$south,$east,$north&limit=$limit"
        val json = runCatching { ApiClient.fetchJson(url, 90) }.getOrNull() ?: return emptyList()
        val features = json.objectOrNull?.get("features").arrayOrNull ?: return emptyList()
        return features.mapNotNull { feature ->
            val fobj = feature.objectOrNull ?: return@mapNotNull null
            val props = fobj["properties"].objectOrNull ?: return@mapNotNull null
            val coords = fobj["geometry"].objectOrNull?.get("coordinates").arrayOrNull
            if (coords == null || coords.size < 2) return@mapNotNull null
            // GeoJSON stores coordinates as [longitude, latitude], so index 0 is lng.
            val lng = coords[0].numberOrNull ?: return@mapNotNull null
            val lat = coords[1].numberOrNull ?: return@mapNotNull null
            // lat/lng injectés dans les propriétés pour le mapper.
            map(JsonObject(props + mapOf("lat" to JsonPrimitive(lat), "lng" to JsonPrimitive(lng))))
        }
    }

    /** Compteur « live » depuis /api/stats (trouve-ka : /api/status) : la 1re clé de statTotalKeys
     *  (dot-path) donnant un nombre gagne. Erreur réseau → null. */
    suspend fun liveTotal(u: Universe): Int? {
        val path = if (u.id == "trouve-ka") "/api/status" else "/api/stats"
        val json = runCatching { ApiClient.fetchJson("https://${u.domain}$path", 300) }.getOrNull() ?: return null
        for (keyPath in u.statTotalKeys) {
            var v: JsonElement? = json
            // A key such as "data.total" walks nested objects, and a missing step falls through to
            // the next key.
            for (k in keyPath.split(".")) v = v?.objectOrNull?.get(k)
            v?.numberOrNull?.let { return it.toInt() }
        }
        return null
    }
}
