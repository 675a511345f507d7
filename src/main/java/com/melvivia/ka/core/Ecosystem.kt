/*
 * Turns raw JSON records from each KA universe into KAItem values, and supplies the formatting
 * helpers those records use. Ecosystem.all lists the universes, and most of them carry a mapper
 * built by listing, by product or by a function for one universe. Every mapper picks its fields
 * and passes them to the shared JsonObject.item builder, which adds the id, images, location and
 * description and drops empty facts. The money, integer and compact extensions format prices and
 * counts in French-Canadian style, and strippingHTML cleans titles, snippets and descriptions.
 * logoResFor pairs each universe id with a drawable.
 */
package com.melvivia.ka.core

import com.melvivia.ka.R
import java.text.NumberFormat
import java.util.Locale
import kotlinx.serialization.json.JsonObject

private val frCA: Locale = Locale.CANADA_FRENCH

/**
 * Covers every id in Ecosystem.all; any other id falls back to the group logo.
 */
fun logoResFor(id: String): Int = when (id) {
    "api-ka" -> R.drawable.logo_api_ka
    "job-ka" -> R.drawable.logo_job_ka
    "lou-ka" -> R.drawable.logo_lou_ka
    "food-ka" -> R.drawable.logo_food_ka
    "auto-ka" -> R.drawable.logo_auto_ka
    "resto-ka" -> R.drawable.logo_resto_ka
    "fabri-ka" -> R.drawable.logo_fabri_ka
    "trouve-ka" -> R.drawable.logo_trouve_ka
    "crea-ka" -> R.drawable.logo_crea_ka
    "vrai-prix" -> R.drawable.logo_vrai_prix
    "sorti-ka" -> R.drawable.logo_sorti_ka
    "immo-ka" -> R.drawable.logo_immo_ka
    else -> R.drawable.logo_groupe_ka
}

/**
 * Thresholds are tested from largest down: 1_234_567 gives "1,2 M", 12_345 gives "12 k" with no
 * decimal, and 1_500 gives "1,5 k". Below 1 000, including negatives, the value is truncated, so
 * 999.9 gives "999". Rounding applies after the branch is chosen, so 9_999 gives "10,0 k".
 */
val Double.compact: String
    get() = when {
        // Formatting with Locale.US always yields a dot, which is then swapped for the French
        // decimal comma.
        this >= 1_000_000 -> String.format(Locale.US, "%.1f M", this / 1_000_000).replace(".", ",")
        this >= 10_000 -> String.format(Locale.US, "%.0f k", this / 1_000)
        this >= 1_000 -> String.format(Locale.US, "%.1f k", this / 1_000).replace(".", ",")
        else -> toInt().toString()
    }

val Double.money0: String
    get() {
        // A new formatter is built on every call, so no unsynchronized NumberFormat is shared
        // between callers.
        val f = NumberFormat.getCurrencyInstance(frCA)
        // Lowering the maximum to zero also lowers the currency's minimum, so 1450.75 renders as 1
        // 451 with the $ sign after the amount, as fr-CA places it.
        f.maximumFractionDigits = 0
        return f.format(this)
    }

val Double.money2: String
    get() {
        val f = NumberFormat.getCurrencyInstance(frCA)
        // The CAD currency instance already shows two decimals, so 3.5 renders with ",50".
        f.maximumFractionDigits = 2
        return f.format(this)
    }

/**
 * Whole numbers with fr-CA digit grouping, used here for kilometres and square feet.
 */
val Int.frFormatted: String
    get() = NumberFormat.getIntegerInstance(frCA).format(this)

/**
 * Tags are removed first, and then only &amp; and &nbsp; are decoded; other entities stay as
 * written. For example, "<b>A</b>&amp;B" becomes "A&B".
 */
private val htmlRegex = Regex("<[^>]+>")
fun String.strippingHTML(): String =
    replace(htmlRegex, "")
        .replace("&amp;", "&")
        .replace("&nbsp;", " ")

/** Les univers de la famille KA, dans l'ordre d'affichage, avec leur API et leur mappeur. */
object Ecosystem {
    // vrai-prix and api-ka pass null for the API path and the mapper. fabri-ka and food-ka share
    // the product mapper, while lou-ka and immo-ka share the listing mapper, with only lou-ka
    // adding "/mois" to its price.
    val all: List<Universe> = listOf(
        Universe("lou-ka", "Lou·Ka", "Lou-Ka", "Tous les logements à louer", "#2f7de1", "key",
            "www.lou-ka.example", "logements", "/api/listings", "listings", "q",
            listOf("listings.active", "total"), listing("lou-ka", monthly = true)),
        Universe("immo-ka", "Immo·Ka", "Immo-Ka", "Toutes les propriétés à vendre", "#0f8a5f", "house",
            "www.immo-ka.example", "propriétés", "/api/listings?status=active", "listings", "q",
            listOf("listings.active", "total"), listing("immo-ka", monthly = false)),
        Universe("vrai-prix", "Vrai·Prix", "Vrai-Prix", "La vraie valeur d'une adresse", "#7c3aed", "chart",
            "www.vrai-prix.com", "unités", null, "results", "q", listOf("units.total"), null),
        Universe("auto-ka", "Auto·Ka", "Auto-Ka", "Toutes les autos d'occasion", "#e4572e", "car",
            "www.auto-ka.example", "véhicules", "/api/vehicles", "vehicles", "q", listOf("vehicles.total"), ::vehicle),
        Universe("fabri-ka", "Fabri·Ka", "Fabri-Ka", "Les produits fabriqués ici", "#b5651d", "box",
            "www.fabri-ka.example", "produits", "/api/products", "products", "q", listOf("products.total"), product("fabri-ka")),
        Universe("food-ka", "Food·Ka", "Food-Ka", "Les prix d'épicerie", "#f59e0b", "cart",
            "www.food-ka.example", "produits", "/api/products", "products", "q", listOf("products.total"), product("food-ka")),
        Universe("resto-ka", "Resto·Ka", "Resto-Ka", "Les restos et leurs menus", "#d62839", "restaurant",
            "www.resto-ka.example", "restos", "/api/restaurants", "restaurants", "q", listOf("restaurants.total"), ::resto),
        Universe("sorti-ka", "Sorti·Ka", "Sorti-Ka", "Toutes les sorties", "#ff006e", "ticket",
            "www.sorti-ka.example", "sorties", "/api/events", "events", "search", listOf("events.upcoming"), ::event),
        Universe("crea-ka", "Créa·Ka", "Créa-Ka", "Les créateurs d'ici", "#8338ec", "sparkles",
            "www.crea-ka.example", "créateurs", "/api/creators", "creators", "q", listOf("creators.total"), ::creator),
        Universe("job-ka", "Job·Ka", "Job-Ka", "Toutes les offres d'emploi", "#3a86ff", "briefcase",
            "www.job-ka.example", "emplois", "/api/jobs", "jobs", "q", listOf("jobs.open", "total"), ::job),
        Universe("trouve-ka", "Trouve·Ka", "Trouve-Ka", "Le moteur du web québécois", "#00a6a6", "search",
            "www.trouve-ka.example", "pages", "/api/search", "results", "q", listOf("index.pages"), ::page),
        Universe("api-ka", "API·Ka", "API-Ka", "Les données de KA en API", "#475569", "terminal",
            "www.api-ka.example", "enregistrements", null, "items", "q", listOf("datasets.items"), null),
    )

    // Built once from all; associateBy keeps the last entry if an id repeats, and universe returns
    // null for an unknown id.
    private val byID = all.associateBy { it.id }

    fun universe(id: String): Universe? = byID[id]

    /** Adresses de contact du studio (courriel → sujet). */
    val contacts: List<Pair<String, String>> = listOf(
        "bonjour@orion-studio.example" to "Questions, commentaires",
        "partenaires@orion-studio.example" to "Partenariats et données",
        "presse@orion-studio.example" to "Presse",
    )

    // MARK: - Mappeurs (JSON brut → KAItem)

    private fun listing(universeID: String, monthly: Boolean): (JsonObject) -> KAItem = { o ->
        val price = o.num("price")
        o.item(universeID, o.str("title"), o.str("address", "unit_type"),
            price, price?.let { if (monthly) "${it.money0}/mois" else it.money0 },
            listOf("Taille" to o.str("unit_type"), "Chambres" to o.str("bedrooms"),
                "Superficie" to o.num("area_sqft")?.let { "${it.toInt().frFormatted} pi²" }))
    }

    // The title joins year, make and model with spaces and skips absent parts. When all three are
    // missing, the title is an empty string rather than the "Sans titre" fallback.
    private fun vehicle(o: JsonObject): KAItem {
        val price = o.num("price")
        return o.item("auto-ka", listOfNotNull(o.str("year"), o.str("make"), o.str("model")).joinToString(" "),
            o.str("dealer"), price, price?.money0,
            listOf("Marque" to o.str("make"), "Modèle" to o.str("model"), "Année" to o.str("year"),
                "Kilométrage" to o.num("km")?.let { "${it.toInt().frFormatted} km" }))
    }

    // Works as a factory, so fabri-ka and food-ka share one mapper under their own ids. Prices
    // keep cents through money2, and the "En solde" fact exists only when on_sale is exactly true.
    private fun product(universeID: String): (JsonObject) -> KAItem = { o ->
        val price = o.num("price")
        o.item(universeID, o.str("name", "title"), o.str("store", "brand"),
            price, price?.money2,
            listOf("Marque" to o.str("brand"), "Prix unitaire" to o.str("unit_price"),
                "En solde" to (if (o["on_sale"].boolOrNull == true) "Oui" else null)))
    }

    // There is no numeric price; price_range is shown as the label, and slug is preferred over the
    // default id field.
    private fun resto(o: JsonObject): KAItem =
        o.item("resto-ka", o.str("name"), listOfNotNull(o.str("cuisine"), o.str("address")).joinToString(" · "),
            null, o.str("price_range"), listOf("Cuisine" to o.str("cuisine"), "Adresse" to o.str("address")),
            rawId = o.str("slug", "id"))

    private fun event(o: JsonObject): KAItem {
        val free = o["free"].boolOrNull == true
        // A free event is priced 0.0 and labelled "Gratuit", whatever its price field says.
        val price = if (free) 0.0 else o.num("price")
        return o.item("sorti-ka", o.str("name", "title"), listOfNotNull(o.str("venue"), o.str("date")).joinToString(" · "),
            price, if (free) "Gratuit" else price?.money2,
            listOf("Date" to o.str("date"), "Lieu" to o.str("venue"), "Région" to o.str("region")))
    }

    // Audience is shown compactly, so 12_300 gives "12 k abonnés".
    private fun creator(o: JsonObject): KAItem =
        o.item("crea-ka", o.str("name"), listOfNotNull(o.str("handle"), o.str("niche")).joinToString(" · "),
            null, o.num("audience")?.let { "${it.compact} abonnés" },
            listOf("Niche" to o.str("niche"), "Région" to o.str("region"), "Langue" to o.str("language")),
            links = o["links"].arrayOrNull.orEmpty().mapNotNull { l ->
                val link = l.objectOrNull ?: return@mapNotNull null
                // Entries that are not objects, or that lack a label or a url, are skipped.
                KAItem.Fact(link.str("label") ?: return@mapNotNull null, link.str("url") ?: return@mapNotNull null)
            })

    private fun job(o: JsonObject): KAItem {
        val salary = o.num("salary")
        // The salary label is yearly, so 52000.0 becomes roughly "52 000 $/an".
        return o.item("job-ka", o.str("title"), o.str("employer"), salary, salary?.let { "${it.money0}/an" },
            listOf("Employeur" to o.str("employer"), "Horaire" to o.str("schedule")))
    }

    // The snippet is stripped of tags, and the page url is preferred as the raw id.
    private fun page(o: JsonObject): KAItem =
        o.item("trouve-ka", o.str("title"), o.str("snippet")?.strippingHTML(), null, null,
            listOf("Site" to o.str("domain")), rawId = o.str("url", "id"))

    // rawId defaults to this object's id field and is evaluated on each call. When it is null, the
    // title's hash takes its place, so records without ids get the same id whenever their titles
    // match.
    private fun JsonObject.item(
        universeID: String,
        title: String?,
        subtitle: String?,
        price: Double?,
        priceLabel: String?,
        facts: List<Pair<String, String?>>,
        links: List<KAItem.Fact> = emptyList(),
        rawId: String? = str("id"),
    ): KAItem {
        // Only array elements that yield text are kept. The first of them becomes imageURL when
        // there is no single image field.
        val images = this["images"].arrayOrNull.orEmpty().mapNotNull { it.text }
        // An empty subtitle, such as one joined from no parts, becomes null. A missing description
        // becomes an empty string, and facts with null values are dropped while the rest keep
        // their order.
        return KAItem(
            id = "$universeID:${rawId ?: title.hashCode()}",
            universeID = universeID,
            title = title?.strippingHTML() ?: "Sans titre",
            subtitle = subtitle?.takeIf { it.isNotEmpty() },
            priceLabel = priceLabel,
            price = price,
            city = str("city"),
            imageURL = str("image") ?: images.firstOrNull(),
            imageURLs = images,
            url = str("url"),
            latitude = num("lat", "latitude"),
            longitude = num("lng", "longitude"),
            detail = str("description")?.strippingHTML()?.trim().orEmpty(),
            facts = facts.mapNotNull { (label, value) -> value?.let { KAItem.Fact(label, it) } },
            links = links,
        )
    }
}
