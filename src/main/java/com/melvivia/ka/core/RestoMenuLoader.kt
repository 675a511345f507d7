package com.melvivia.ka.core

/** Section du menu d'un resto : plats (nom, prix affiché). */
data class RestoMenuSection(val name: String, val items: List<Pair<String, String?>>)

/** Menu complet d'un resto de Resto-Ka, par slug ; un échec donne un menu vide. */
object RestoMenuLoader {
    suspend fun load(slug: String): List<RestoMenuSection> = runCatching {
        val base = Ecosystem.universe("resto-ka")?.baseURL ?: return emptyList()
        val json = ApiClient.fetchJson("$base/api/restaurants/$slug/menu", 3600)
        json.objectOrNull?.get("sections").arrayOrNull.orEmpty().mapNotNull { s ->
            val section = s.objectOrNull ?: return@mapNotNull null
            val dishes = section["items"].arrayOrNull.orEmpty().mapNotNull { d ->
                val dish = d.objectOrNull ?: return@mapNotNull null
                (dish.str("name") ?: return@mapNotNull null) to (dish.num("price")?.money2 ?: dish.str("price"))
            }
            RestoMenuSection(section.str("name") ?: return@mapNotNull null, dishes)
        }
    }.getOrDefault(emptyList())
}
