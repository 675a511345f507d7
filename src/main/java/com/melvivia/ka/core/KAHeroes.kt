/*
 * Holds the fixed French header text for the themed screens, keyed by universe id, and a lookup
 * over that table. The table is built once, when the object is first accessed, and never changes
 * afterwards. Callers pass an id and get back the HeroCopy for that universe, or null when the id
 * has no entry. The object holds no mutable state, so lookups need no call order beyond that first
 * access.
 */
package com.melvivia.ka.core

// Textes d'en-tête des écrans thématiques, indexés par id d'univers.
object KAHeroes {
    /**
     * Thirteen entries, each a HeroCopy built from four positional strings. Because no named
     * arguments are used, the order of the strings in every call must match HeroCopy's parameter
     * order. Iterating the map returned by mapOf follows insertion order, so any code that walks
     * all sees the universes in the order listed here. In each entry the third string repeats
     * words from the second: for lou-ka, the second string ends with chez-vous. and the third is
     * chez-vous. If a key appeared twice, the later entry would silently replace the earlier one.
     */
    val all: Map<String, HeroCopy> = mapOf(
        "lou-ka" to HeroCopy(
            "La porte d'entrée vers votre prochain chez-vous.",
            "Trouvez votre prochain chez-vous.",
            "chez-vous.",
            "Tous les logements à louer au Québec, regroupés au même endroit — mis à jour automatiquement, avec toutes les photos et un lien direct vers l'annonce originale.",
        ),
        "immo-ka" to HeroCopy(
            "Agrégateur — toutes les agences du Québec",
            "Toutes les propriétés à vendre, un seul endroit.",
            "un seul",
            "Immo-Ka rassemble les propriétés à vendre affichées par les agences de courtage immobilier du Québec — RE/MAX, Sutton, Via Capitale, Proprio Direct et plus — avec toutes les photos et un lien direct vers l'annonce originale.",
        ),
        "vrai-prix" to HeroCopy(
            "Québec · 2021-2026",
            "La vraie valeur. Sans boîte noire.",
            "Sans boîte noire.",
            "Estimation basée sur 3,7 millions d'unités d'évaluation et 745 000 ventes réelles au Québec (2021-2026). Pas de boîte noire : on vous montre le calcul.",
        ),
        "auto-ka" to HeroCopy(
            "Agrégateur indépendant — direct des concessionnaires",
            "Toutes les voitures usagées à vendre au Québec. Un seul endroit.",
            "Un seul endroit.",
            "Auto-Ka visite les sites des concessionnaires et marchands d'occasion de toutes les régions, normalise chaque annonce et détecte les nouveautés, les ventes et les baisses de prix — automatiquement.",
        ),
        "fabri-ka" to HeroCopy(
            "Le répertoire des produits d'ici",
            "Tous les produits québécois. Un seul endroit.",
            "Un seul endroit.",
            "Fabri-Ka rassemble les catalogues des boutiques en ligne d'ici — fabriqué, conçu et vendu au Québec.",
        ),
        "food-ka" to HeroCopy(
            "Agrégateur — épicerie du Québec",
            "Tous les prix d'épicerie du Québec. Un seul endroit.",
            "un seul",
            "Food·Ka rassemble les produits affichés par les bannières d'épicerie du Québec — Metro, IGA, Maxi, Super C, Provigo et plus — mis à jour automatiquement, avec prix unitaires et lien direct vers la fiche originale.",
        ),
        "resto-ka" to HeroCopy(
            "Agrégateur — 17 régions du Québec",
            "Tous les restos. Tous les menus. Tous les prix.",
            "Tous les prix.",
            "Resto-Ka rassemble les restaurants du Québec avec leurs menus complets et leurs prix réels — cherchez un resto ou un plat, comparez, le contexte du prix (salle, emporter, livraison) est toujours affiché.",
        ),
        "sorti-ka" to HeroCopy(
            "Agrégateur indépendant · mise à jour horaire",
            "Toutes les sorties du Québec, un seul endroit.",
            "un seul endroit.",
            "Concerts, festivals, spectacles, expositions, sport, famille — agrégés depuis des billetteries et des sources ouvertes officielles, dans les 17 régions. Chaque fiche renvoie vers la billetterie ou la source originale.",
        ),
        "crea-ka" to HeroCopy(
            "Annuaire des créateurs du Québec",
            "Chaque créateur québécois. Tous ses liens.",
            "liens.",
            "Un « Linktree collectif » du Québec : influenceurs, youtubeurs, streamers, podcasteurs — leurs comptes regroupés et découvrables par niche, région, langue et taille d'audience.",
        ),
        "job-ka" to HeroCopy(
            "Offres directement des employeurs",
            "L'emploi au Québec, à la source.",
            "à la source.",
            "Job·Ka agrège les offres directement depuis les pages carrières des employeurs québécois. Salaires transparents, lien vers l'offre originale, aucun intermédiaire.",
        ),
        "trouve-ka" to HeroCopy(
            "Le moteur de recherche du web québécois",
            "Trouve KA",
            "KA",
            "Le moteur de recherche indépendant du web québécois.",
        ),
        "api-ka" to HeroCopy(
            "Plateforme centrale · node M3U96b",
            "Toutes les données KA, centralisées chaque jour.",
            "KA",
            "API-Ka collecte, sauvegarde et historise quotidiennement les données de l'écosystème Groupe KA, puis les expose via une API publique, versionnée et documentée.",
        ),
        "groupe-ka" to HeroCopy(
            "Holding d'agrégateurs automatisés · Québec",
            "Mille sites. Un seul ·KA.",
            "·KA.",
            "Ka, c'est l'agrégation. Des centaines de connecteurs lisent les sites à la source, normalisent la donnée et se resynchronisent seuls, jour et nuit.",
        ),
    )

    /**
     * This is a plain map lookup, so the id must match a key exactly, including case and hyphens.
     * For example, "lou-ka" finds an entry, but "Lou-Ka" or "lou_ka" returns null, and callers
     * must handle that null.
     */
    fun hero(id: String): HeroCopy? = all[id]
}
