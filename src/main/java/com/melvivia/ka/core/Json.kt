/*
 * Offers null-returning readers for loosely typed JSON responses, so a missing key, a wrong type
 * or a JSON null never throws. The lookups str and num try keys in order and return the first
 * usable value.
 */
package com.melvivia.ka.core

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// Helpers de lecture tolérante des réponses — ne plante jamais (renvoient null).
val JsonElement?.text: String?
    get() {
        if (this == null || this is JsonNull) return null
        if (this is JsonPrimitive) {
            // An empty string gives null, so str moves on to its next key.
            if (isString) return content.ifEmpty { null }
            // Booleans give null. Whole numbers lose their decimals, so 3.0 becomes "3" while 2.5
            // stays "2.5".
            return content.takeIf { it != "true" && it != "false" }?.toDoubleOrNull()?.let {
                if (it == kotlin.math.floor(it) && !it.isInfinite()) it.toLong().toString() else it.toString()
            }
        }
        if (this is JsonArray) {
            // A mixed array such as ["a", 1, null] is joined as "a, 1".
            val parts = mapNotNull { it.text }
            return if (parts.isEmpty()) null else parts.joinToString(", ")
        }
        return null
    }

/**
 * Quoted numbers like "5" give null here. Only unquoted JSON numbers parse.
 */
val JsonElement?.numberOrNull: Double?
    get() = (this as? JsonPrimitive)?.takeIf { !it.isString }?.content?.toDoubleOrNull()

val JsonElement?.stringOrNull: String?
    get() = (this as? JsonPrimitive)?.takeIf { it.isString }?.content

val JsonElement?.arrayOrNull: JsonArray? get() = this as? JsonArray
val JsonElement?.objectOrNull: JsonObject? get() = this as? JsonObject
val JsonElement?.boolOrNull: Boolean?
    get() = (this as? JsonPrimitive)?.takeIf { !it.isString }?.content?.toBooleanStrictOrNull()

/** Lookup multi-clé tolérant : le premier champ non nul/non vide gagne. */
fun JsonObject.str(vararg keys: String): String? = keys.firstNotNullOfOrNull { this[it].text }
fun JsonObject.num(vararg keys: String): Double? = keys.firstNotNullOfOrNull { this[it].numberOrNull }
