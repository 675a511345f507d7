package com.melvivia.ka.core

import java.net.URLEncoder

import kotlinx.serialization.json.JsonObject

object VraiPrixService {

    suspend fun search(q: String): List<VPResult> {
        // spaces are sent as %20 rather than '+'
        val encoded = URLEncoder.encode(q, "UTF-8").replace("+", "%20")
        val url = "https://www.vrai-prix.com/api/search?q=$encoded"
        val data = runCatching { ApiClient.fetchJson(url) }.getOrNull() ?: return emptyList()
        val results = getObjectOrNull(data)?.get("results")?.let { getArrayOrNull(it) } ?: return emptyList()
        return results.mapNotNull { r ->
            val obj = getObjectOrNull(r) ?: return@mapNotNull null
            val id = str(obj, "id") ?: return@mapNotNull null
            val adresse = str(obj, "adresse") ?: return@mapNotNull null
            val apt = str(obj, "apt")
            VPResult(
                id = id,
                adresse = if (!apt.isNullOrEmpty()) "$adresse app. $apt" else adresse,
                municipalite = str(obj, "municipalite") ?: "",
                type = str(obj, "typeProp")
            )
        }
    }

    suspend fun estimate(id: String): Pair<JsonObject?, JsonObject?>? {
        val url = "https://www.vrai-prix.com/api/estimate?id=$id"
        val data = runCatching { ApiClient.fetchJson(url, 3600L) }.getOrNull() ?: return null
        val obj = getObjectOrNull(data) ?: return null
        val unit = getObjectOrNull(obj["unit"])
        val result = getObjectOrNull(obj["result"])
        return unit to result
    }
}
