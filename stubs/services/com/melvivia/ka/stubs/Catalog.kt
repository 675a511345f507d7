// Stand-in for the data behind the KA web services (the universe APIs and API-Ka), which cannot be
// reached here: the items of stubs/data/<universe-id>.json, the search rules they share, the
// universe routes (list, geojson, stats, resto menus) and API-Ka's public /v1 routes.
package com.melvivia.ka.stubs

import java.io.File
import java.text.Normalizer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** Un univers du stand-in : sa description (routes, enveloppe, clés de stats) et ses items. */
internal class UniverseData(val id: String, val conf: JsonObject, val items: MutableList<JsonObject>) {
    val name get() = conf.s("name") ?: id
    val search get() = conf.s("search") ?: "q"
    val stats get() = conf.obj("stats")
    val statsParams get() = stats.obj("params").mapValues { it.value.text.orEmpty() }
    val agent get() = conf.obj("agent")
}

internal object Catalog {
    /** Les fichiers de stubs/data (le dossier courant est la racine du dépôt sous Maven). */
    private val dir = File("stubs/data")
    @Volatile var universes: Map<String, UniverseData> = emptyMap()
        private set
    @Volatile var files: Map<String, JsonElement> = emptyMap()
        private set

    @Synchronized fun load() {
        check(dir.isDirectory) { "${dir.absolutePath} introuvable : lancez depuis la racine du dépôt." }
        val all = dir.listFiles { f -> f.name.endsWith(".json") }.orEmpty().sortedBy { it.name }
            .associate { it.name.removeSuffix(".json") to Json.parseToJsonElement(it.readText()) }
        files = all
        universes = all.filterValues { (it as? JsonObject)?.containsKey("items") == true }.mapValues { (id, v) ->
            val o = v as JsonObject
            UniverseData(id, o, o["items"].array.mapNotNull { it as? JsonObject }.toMutableList())
        }
    }

    fun byHost(host: String) = universes.values.firstOrNull { host == "www.${it.id}.example" }

    /** Items qui répondent à tous les paramètres (limit et bbox exclus ; la liste les applique). */
    fun select(u: UniverseData, params: Map<String, String>, searchKey: String = u.search) =
        u.items.filter { it.matches(params - "limit" - "bbox", searchKey) }

    /** Un item tel que servi : sans son menu (servi à part). */
    fun public(o: JsonObject) = JsonObject(o - "menu")

    fun find(u: UniverseData, id: String) = u.items.firstOrNull { o -> listOf("id", "slug", "url").any { o.s(it) == id } }

    fun total() = universes.values.sumOf { it.items.size }

    // MARK: - Routes d'un univers

    fun route(u: UniverseData, c: Call): Reply? {
        val menu = Regex("^${Regex.escape(u.conf.s("path").orEmpty())}/([^/]+)/menu$").find(c.path)
        return when {
            c.path == u.conf.s("path") -> list(u, c.params)
            c.path == u.conf.s("geojson") -> geojson(u, c.params)
            c.path == u.stats.s("path") -> json(200, nested(u.stats["keys"].array.mapNotNull { it.text }, select(u, u.statsParams).size))
            menu != null -> {
                val sections = find(u, menu.groupValues[1])?.get("menu") as? JsonArray
                if (sections == null) fail(404, "Aucun menu pour « ${menu.groupValues[1]} ».")
                else json(200, buildJsonObject { put("sections", sections) })
            }
            else -> null
        }
    }

    /** Liste : l'enveloppe de l'univers (ou un tableau nu) et le total avant le plafond limit. */
    private fun list(u: UniverseData, params: Map<String, String>): Reply {
        val found = select(u, params)
        val shown = JsonArray(found.take(params.limit ?: found.size).map(::public))
        val envelope = u.conf.s("envelope") ?: return json(200, shown)
        return json(200, buildJsonObject {
            put(envelope, shown)
            u.conf.s("totalKey")?.let { put(it, found.size) }
        })
    }

    /** FeatureCollection des items dans bbox=ouest,sud,est,nord. */
    private fun geojson(u: UniverseData, params: Map<String, String>): Reply {
        val box = params["bbox"]?.split(",")?.map { it.trim().toDouble() }
        val inside = select(u, params).filter { o ->
            val lat = o["lat"].number ?: return@filter false
            val lng = o["lng"].number ?: return@filter false
            box == null || (lng in box[0]..box[2] && lat in box[1]..box[3])
        }
        return json(200, buildJsonObject {
            put("type", "FeatureCollection")
            putJsonArray("features") {
                for (o in inside.take(params.limit ?: inside.size)) addJsonObject {
                    put("type", "Feature")
                    putJsonObject("geometry") {
                        put("type", "Point")
                        putJsonArray("coordinates") { add(o["lng"].number); add(o["lat"].number) }
                    }
                    put("properties", JsonObject(public(o) - "lat" - "lng"))
                }
            }
        })
    }

    // MARK: - API-Ka (www.api-ka.example)

    fun apiKa(c: Call): Reply? {
        val parts = c.path.removePrefix("/").split("/", limit = 4)
        return when {
            c.path == "/api/stats" || c.path == "/v1/stats" -> json(200, stats())
            c.path == "/v1/universes" -> json(200, buildJsonArray {
                universes.values.forEach { u -> addJsonObject { put("id", u.id); put("name", u.name); put("total", u.items.size) } }
            })
            parts.size == 4 && parts[0] == "v1" && parts[1] == "universes" && parts[3] == "items" -> run {
                val u = universes[parts[2]] ?: return@run fail(404, "Univers inconnu : ${parts[2]}")
                val found = select(u, c.params, searchKey = "q")
                json(200, buildJsonObject {
                    put("universe", u.id)
                    put("total", found.size)
                    put("items", JsonArray(found.take(c.params.limit ?: found.size).map(::public)))
                })
            }
            parts.size == 4 && parts[0] == "v1" && parts[1] == "items" -> {
                val item = universes[parts[2]]?.let { find(it, parts[3]) }
                if (item == null) fail(404, "Aucun item ${parts[2]}/${parts[3]}.") else json(200, public(item))
            }
            else -> null
        }
    }

    private fun stats() = buildJsonObject {
        putJsonObject("datasets") { put("items", total()); put("universes", universes.size) }
        putJsonObject("universes") { universes.values.forEach { put(it.id, it.items.size) } }
    }
}

// MARK: - Règles de recherche, partagées par les routes, API-Ka et KA Agent

private val marks = Regex("\\p{M}+")
private val markup = Regex("<[^>]+>|&\\w+;")
private val nonWord = Regex("[^\\p{L}\\p{N}]+")

/** Minuscules sans accents. */
internal fun norm(s: String): String = Normalizer.normalize(s, Normalizer.Form.NFD).replace(marks, "").lowercase()

/** Mots d'un texte (balises HTML et entités retirées), minuscules sans accents. */
internal fun words(s: String): List<String> = norm(s.replace(markup, " ")).split(nonWord).filter { it.isNotEmpty() }

/** Les champs qui ne comptent pas dans la recherche plein texte. */
private val unsearched = setOf("url", "image", "images", "menu")

private fun JsonElement.wordsInto(into: MutableSet<String>) {
    when (this) {
        is JsonObject -> forEach { (k, v) -> if (k !in unsearched) v.wordsInto(into) }
        is JsonArray -> forEach { it.wordsInto(into) }
        is JsonPrimitive -> if (isString) into += words(content)
    }
}

/** Chaque mot cherché doit commencer un mot des valeurs texte de l'item (« érable » trouve « érables »). */
internal fun JsonObject.hasWords(query: List<String>): Boolean {
    val own = mutableSetOf<String>().also { wordsInto(it) }
    return query.all { q -> own.any { it.startsWith(q) } }
}

/**
 * Un paramètre vide est ignoré ; [searchKey] : les mots de la recherche ; `<f>_min` / `<f>_max` : borne
 * sur le nombre f ; sinon égalité avec le champ (booléen "true"/"false", nombre, ou texte sans casse
 * ni accents, ce qui couvre city).
 */
internal fun JsonObject.matches(params: Map<String, String>, searchKey: String): Boolean = params.all { (key, value) ->
    val field = this[key.removeSuffix("_min").removeSuffix("_max")]
    when {
        value.isEmpty() -> true
        key == searchKey -> hasWords(words(value))
        key.endsWith("_min") || key.endsWith("_max") -> {
            val bound = value.toDoubleOrNull()
            val n = field.number
            bound == null || (n != null && if (key.endsWith("_min")) n >= bound else n <= bound)
        }
        else -> equal(this[key], value)
    }
}

private fun equal(e: JsonElement?, value: String): Boolean {
    val p = e as? JsonPrimitive ?: return false
    return when {
        p.isString -> norm(p.content) == norm(value)
        p.booleanOrNull != null -> p.content == value.lowercase()
        else -> value.toDoubleOrNull()?.let { it == p.content.toDoubleOrNull() } ?: false
    }
}

// MARK: - Petits outils JSON

internal val Map<String, String>.limit get() = this["limit"]?.toIntOrNull()?.coerceAtLeast(0)
internal fun JsonObject.s(key: String) = this[key].text
internal fun JsonObject.obj(key: String) = this[key] as? JsonObject ?: JsonObject(emptyMap())
internal val JsonElement?.text get() = (this as? JsonPrimitive)?.contentOrNull
internal val JsonElement?.number get() = (this as? JsonPrimitive)?.contentOrNull?.toDoubleOrNull()
internal val JsonElement?.array get() = this as? JsonArray ?: JsonArray(emptyList())

/** {"a": {"b": n}, "c": n} pour les clés "a.b" et "c". */
internal fun nested(keys: List<String>, value: Int): JsonObject = keys.fold(JsonObject(emptyMap())) { acc, key ->
    fun put(o: JsonObject, path: List<String>): JsonObject = JsonObject(o + (path[0] to
        if (path.size == 1) JsonPrimitive(value) else put(o[path[0]] as? JsonObject ?: JsonObject(emptyMap()), path.drop(1))))
    put(acc, key.split("."))
}
