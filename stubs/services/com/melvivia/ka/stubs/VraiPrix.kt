// Stand-in for Vrai-Prix (www.vrai-prix.com), the property-value service, which cannot be reached
// here: address search and estimates computed from the units of stubs/data/vrai-prix.json.
package com.melvivia.ka.stubs

import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object VraiPrix {
    const val HOST = "www.vrai-prix.com"

    private val data get() = Catalog.files["vrai-prix"] as? JsonObject ?: JsonObject(emptyMap())
    private val units get() = data["units"].array.mapNotNull { it as? JsonObject }

    fun route(c: Call): Reply? = when (c.path) {
        "/api/search" -> search(c.params["q"].orEmpty())
        "/api/estimate" -> estimate(c.params["id"].orEmpty())
        "/api/stats" -> json(200, nested(listOf("units.total"), units.size))
        else -> null
    }

    /** Chaque mot de q doit commencer un mot de l'adresse ou de la municipalité. */
    private fun search(q: String): Reply {
        val query = words(q)
        val found = if (query.isEmpty()) emptyList()
        else units.filter { JsonObject(it.filterKeys { k -> k == "adresse" || k == "municipalite" }).hasWords(query) }
        return json(200, buildJsonObject {
            putJsonArray("results") {
                found.forEach { u ->
                    addJsonObject { listOf("id", "adresse", "apt", "municipalite", "typeProp").forEach { k -> u.s(k)?.let { put(k, it) } } }
                }
            }
        })
    }

    /**
     * Règle de l'estimation :
     * - estimate = valeur au dernier rôle × ratio du marché de la municipalité (ventes ÷ rôle, "ratios"
     *   du fichier ; 1 sans ratio), arrondie au millier ;
     * - s = écart type des variations annuelles du rôle (2021 → 2026) : plus le rôle est régulier, plus
     *   l'estimation est sûre ;
     * - confidencePct = 95 − 500 × s, borné à 40..95 ; niveau A dès 85, B dès 70, C dès 55, sinon D ;
     * - fourchette low / high = estimate × (1 ∓ (0,03 + 2 × s)), arrondies au millier.
     */
    private fun estimate(id: String): Reply {
        val unit = units.firstOrNull { it.s("id") == id } ?: return fail(404, "Unité inconnue : $id")
        val history = unit.obj("roles").mapNotNull { (y, v) -> y.toIntOrNull()?.let { year -> v.number?.let { year to it.roundToInt() } } }
            .sortedBy { it.first }
        val role = history.lastOrNull()?.second ?: return fail(404, "Aucun rôle pour l'unité $id")
        val ratio = data.obj("ratios")[unit.s("municipalite").orEmpty()].number ?: 1.0
        val changes = history.zipWithNext { a, b -> b.second.toDouble() / a.second - 1 }
        val mean = changes.average().takeIf { !it.isNaN() } ?: 0.0
        val s = if (changes.isEmpty()) 0.0 else sqrt(changes.sumOf { (it - mean) * (it - mean) } / changes.size)
        val pct = (95 - 500 * s).coerceIn(40.0, 95.0).roundToInt()
        val estimate = role * ratio
        val margin = 0.03 + 2 * s
        return json(200, buildJsonObject {
            put("unit", JsonObject(unit - "roles" + buildJsonObject {
                put("valeurRole", role)
                putJsonArray("history") { history.forEach { (y, v) -> addJsonObject { put("year", y); put("value", v) } } }
            }))
            putJsonObject("result") {
                put("estimate", thousands(estimate))
                put("low", thousands(estimate * (1 - margin)))
                put("high", thousands(estimate * (1 + margin)))
                put("confidenceLevel", when { pct >= 85 -> "A"; pct >= 70 -> "B"; pct >= 55 -> "C"; else -> "D" })
                put("confidencePct", pct)
            }
        })
    }

    private fun thousands(v: Double) = (v / 1000).roundToInt() * 1000
}
