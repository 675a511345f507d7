/*
 * Fixed set of curated shortcuts, each pointing at a universe id from Ecosystem.all with preset
 * filter parameters instead of a search query.
 */
package com.melvivia.ka.core

object Editorial {
    /**
     * All four leave query null and filter only through params, whose values are strings, such as
     * "15000" and "2015" for the first-car collection.
     */
    val collections = listOf(
        EditorialCollection(
            id = "week-end", title = "Le week-end s'organise", subtitle = "Sorties gratuites à venir partout au Québec",
            symbol = "ticket", universeID = "sorti-ka", query = null, params = mapOf("free" to "true"),
        ),
        EditorialCollection(
            id = "aubaines-epicerie", title = "Le panier futé", subtitle = "Les soldes d'épicerie du moment",
            symbol = "cart", universeID = "food-ka", query = null, params = mapOf("on_sale" to "true"),
        ),
        EditorialCollection(
            id = "premiere-auto", title = "Première auto", subtitle = "Des véhicules récents sous 15 000 $",
            symbol = "car", universeID = "auto-ka", query = null, params = mapOf("price_max" to "15000", "year_min" to "2015"),
        ),
        EditorialCollection(
            id = "quatre-et-demi", title = "Le classique 4½", subtitle = "Les 4½ fraîchement affichés",
            symbol = "key", universeID = "lou-ka", query = null, params = mapOf("unit_type" to "4½"),
        ),
    )
}
