// Stand-in for KA Agent (POST www.api-ka.example/api/agent/chat), the group's chat assistant, which
// cannot be reached here: it reads the last user message, runs the search that message names on the
// stand-in's data and streams its answer as server-sent events: tool, several deltas, done.
package com.melvivia.ka.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal object KAAgent {
    private val agent get() = Catalog.files["agent"] as? JsonObject ?: JsonObject(emptyMap())
    private val stopwords get() = agent["stopwords"].array.mapNotNull { it.text }.toSet()
    private val splitter = Regex("[^\\p{L}\\p{N}]+")

    fun chat(body: String): Reply {
        val messages = (Json.parseToJsonElement(body) as JsonObject)["messages"] as JsonArray
        val question = messages.mapNotNull { it as? JsonObject }.lastOrNull { it.s("role") == "user" }?.s("content").orEmpty()
        val events = answer(question).map { "data: $it\n\n" }
        return Reply(200, events, "text/event-stream; charset=utf-8", mapOf("Cache-Control" to "no-cache"))
    }

    private fun answer(question: String): List<JsonObject> {
        val u = pick(norm(question)) ?: holding(question) ?: return pieces(about()) + event("done")
        val keywords = keywords(u)
        val stop = stopwords + u.id.split("-")
        val filters = u.agent.obj("filters")
        // Les autres mots de la question deviennent filtres tant que la recherche trouve encore quelque chose.
        var params = u.statsParams
        val used = mutableListOf<String>()
        val search = mutableListOf<String>()
        for (w in question.lowercase().split(splitter)) {
            val n = norm(w)
            if (n.length < 3 || n in stop || keywords.any { it.matches(n) }) continue
            val filter = filters.entries.firstOrNull { forms(it.key).matches(n) }?.value as? JsonObject
            val trial = if (filter != null) params + filter.mapValues { it.value.text.orEmpty() }
            else params + (u.search to (search + n).joinToString(" "))
            if (Catalog.select(u, trial).isEmpty()) continue
            params = trial
            used += w
            if (filter == null) search += n
        }
        val found = Catalog.select(u, params)
        val unit = u.agent["unit"].array.mapNotNull { it.text }
        val asked = if (used.isEmpty()) "" else " pour « ${used.joinToString(" ")} »"
        val text = if (found.isEmpty()) "Je n'ai trouvé aucun résultat sur ${u.name}$asked. Essayez d'autres mots."
        else "J'ai trouvé ${found.size} ${unit.getOrElse(if (found.size == 1) 0 else 1) { "résultats" }} sur ${u.name}$asked. " +
            (if (found.size <= 3) "Les voici : " else "Entre autres : ") + list(found.take(3).map(::title)) +
            ". Ouvrez ${u.name} pour voir le détail."
        return listOf(event("tool", "name" to "search_" + u.id.replace("-", "_"))) + pieces(text) + event("done")
    }

    /** L'univers que la question nomme (10 points) ou évoque par ses mots-clés (1 point chacun) ; à égalité, le premier cité. */
    private fun pick(text: String): UniverseData? = Catalog.universes.values.mapNotNull { u ->
        val named = Regex("\\b" + u.id.split("-").joinToString("[-·\\s]?") + "\\b").find(text)?.range?.first
        val hits = keywords(u).mapNotNull { it.find(text)?.range?.first }
        if (named == null && hits.isEmpty()) null
        else Triple(u, (if (named != null) 10 else 0) + hits.size, (hits + listOfNotNull(named)).min())
    }.sortedWith(compareBy({ -it.second }, { it.third })).firstOrNull()?.first

    /** Sans univers nommé : celui dont les items tiennent le plus de mots de la question. */
    private fun holding(question: String): UniverseData? {
        val stop = stopwords
        val words = question.lowercase().split(splitter).map(::norm).filter { it.length >= 3 && it !in stop }
        return Catalog.universes.values.map { u -> u to words.count { Catalog.select(u, mapOf(u.search to it)).isNotEmpty() } }
            .filter { it.second > 0 }.maxByOrNull { it.second }?.first
    }

    private fun keywords(u: UniverseData) = u.agent["keywords"].array.mapNotNull { it.text }.map(::forms)

    /** Un mot-clé et ses pluriels / féminins simples. */
    private fun forms(word: String) = Regex("\\b${Regex.escape(norm(word))}(s|x|e|es)?\\b")

    private fun about(): String {
        val names = Catalog.universes.values.map { it.name }
        return "${agent.s("about")} J'interroge ${names.size} univers : ${list(names)}, soit ${Catalog.total()} fiches en ce moment. " +
            agent.s("hint").orEmpty()
    }

    private fun title(o: JsonObject) = o.s("title") ?: o.s("name") ?: listOfNotNull(o.s("year"), o.s("make"), o.s("model")).joinToString(" ")

    private fun list(xs: List<String>) = if (xs.size <= 1) xs.joinToString() else xs.dropLast(1).joinToString(", ") + " et " + xs.last()

    /** Le texte en morceaux de quelques mots (trois au moins), un événement delta chacun. */
    private fun pieces(text: String): List<JsonObject> {
        val words = text.trim().split(" ")
        val chunks = words.chunked(((words.size + 2) / 3).coerceIn(1, 5))
        return chunks.mapIndexed { i, c -> event("delta", "text" to c.joinToString(" ") + if (i < chunks.lastIndex) " " else "") }
    }

    private fun event(type: String, vararg fields: Pair<String, String>) = buildJsonObject {
        put("type", type)
        fields.forEach { (k, v) -> put(k, v) }
    }
}
