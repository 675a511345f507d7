/*
 * Maps a universe id string to the ordered list of filters that the search UI offers for it. The
 * lists are rebuilt on every call and hold no state. Each filter has an id, a French label and a
 * Kind. Kind is free text with a hint, a fixed list of options, a single toggle value, or a MinMax
 * range.
 */
package com.melvivia.ka.core

import com.melvivia.ka.core.KAFilter.Kind

/** Catalogue de filtres par univers. */
object FilterCatalog {
    /**
     * Matching is exact and case-sensitive. For example, "auto-ka" gives five filters, while
     * "Auto-KA" or any unknown id gives an empty list. Several universes reuse the filter ids
     * "city" and "prix". Each MinMax range carries a pair of strings such as "price_min" and
     * "price_max" next to its own id.
     */
    fun filters(universeID: String): List<KAFilter> = when (universeID) {
        "auto-ka" -> listOf(
            KAFilter("make", "Marque", Kind.Text("Toyota, Kia…")),
            KAFilter("model", "Modèle", Kind.Text("Corolla…")),
            KAFilter("annee", "Année", Kind.MinMax("year_min", "year_max", "", 1.0, 2000.0, 2026.0)),
            KAFilter("prix", "Prix", Kind.MinMax("price_min", "price_max", "$", 1000.0, 1000.0, 120_000.0)),
            KAFilter("km_max", "Km max", Kind.Options(listOf("50000", "100000", "150000", "200000"))),
        )
        "immo-ka" -> listOf(
            KAFilter("city", "Ville", Kind.Text("Lévis, Gatineau…")),
            KAFilter("prix", "Prix", Kind.MinMax("price_min", "price_max", "$", 25_000.0, 50_000.0, 2_000_000.0)),
        )
        "lou-ka" -> listOf(
            KAFilter("city", "Ville", Kind.Text("Québec, Montréal…")),
            KAFilter("unit_type", "Taille", Kind.Options(listOf("Studio", "1½", "2½", "3½", "4½", "5½", "6½"))),
            KAFilter("loyer", "Loyer", Kind.MinMax("price_min", "price_max", "$", 50.0, 300.0, 4_000.0)),
        )
        "job-ka" -> listOf(
            KAFilter("city", "Ville", Kind.Text("Montréal, Québec…")),
        )
        "resto-ka" -> listOf(
            KAFilter("city", "Ville", Kind.Text("Montréal…")),
            KAFilter("cuisine", "Cuisine", Kind.Options(listOf("italien", "quebecois", "sushi", "bbq-grillades", "mexicain", "indien", "vegetarien", "dejeuner"))),
        )
        "food-ka" -> listOf(
            KAFilter("on_sale", "En solde 🏷️", Kind.Toggle("true")),
        )
        "sorti-ka" -> listOf(
            KAFilter("city", "Ville", Kind.Text("Sherbrooke…")),
            KAFilter("region", "Région", Kind.Options(listOf("Montréal", "Capitale-Nationale", "Montérégie", "Estrie", "Laurentides", "Outaouais", "Mauricie"))),
            KAFilter("free", "Gratuit 🎉", Kind.Toggle("true")),
        )
        else -> emptyList()
    }
}
