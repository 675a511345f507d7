/*
 * Calls the remote search and estimate endpoints and turns their JSON into search results or a
 * pair of objects. Search results supply the ids that estimate accepts. A failed fetch yields an
 * empty list or null, not an exception.
 */
package com.melvivia.ka.core

import java.net.URLEncoder

import kotlinx.serialization.json.JsonObject

object VraiPrixService {

    suspend fun search(q: String): List<VPResult> {
        // spaces are sent as %20 rather than '+'
        val encoded = URLEncoder.encode(q, "UTF-8").replace("+", "%20")
        val url = "https://www.vrai-prix.com/api/search?q=$encoded"
        // Both a thrown fetch error and a null body end in an empty list.
        val data = runCatching { ApiClient.fetchJson(url) }.getOrNull() ?: return emptyList()
        val results = data.objectOrNull?.get("results").arrayOrNull ?: return emptyList()
        return results.mapNotNull { r ->
            val obj = r.objectOrNull ?: return@mapNotNull null
            val id = obj.str("id") ?: return@mapNotNull null
            val adresse = obj.str("adresse") ?: return@mapNotNull null
            val apt = obj.str("apt")
            // Entries without an object, id or adresse are skipped; apt "4B" turns "12 rue X" into
            // "12 rue X app. 4B".
            VPResult(
                id = id,
                adresse = if (!apt.isNullOrEmpty()) "$adresse app. $apt" else adresse,
                municipalite = obj.str("municipalite") ?: "",
                type = obj.str("typeProp")
            )
        }
    }

    suspend fun estimate(id: String): Pair<JsonObject?, JsonObject?>? {
        val url = "https://www.vrai-prix.com/api/estimate?id=$id"
        val data = runCatching { ApiClient.fetchJson(url, 3600L) }.getOrNull() ?: return null
        val obj = data.objectOrNull ?: return null
        val unit = obj["unit"].objectOrNull
        val result = obj["result"].objectOrNull
        // Null overall means the fetch or top-level parse failed.
        return unit to result
    }
}
