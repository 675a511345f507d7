package com.melvivia.ka.core

import com.melvivia.ka.R
import java.text.NumberFormat
import java.util.Locale

private val frCA: Locale = Locale.CANADA_FRENCH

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

val Double.compact: String
    get() = when {
        this >= 1_000_000 -> String.format(Locale.US, "%.1f M", this / 1_000_000).replace(".", ",")
        this >= 10_000 -> String.format(Locale.US, "%.0f k", this / 1_000)
        this >= 1_000 -> String.format(Locale.US, "%.1f k", this / 1_000).replace(".", ",")
        else -> toInt().toString()
    }

val Double.money0: String
    get() {
        val f = NumberFormat.getCurrencyInstance(frCA)
        f.maximumFractionDigits = 0
        return f.format(this)
    }

val Double.money2: String
    get() {
        val f = NumberFormat.getCurrencyInstance(frCA)
        f.maximumFractionDigits = 2
        return f.format(this)
    }

val Int.frFormatted: String
    get() = NumberFormat.getIntegerInstance(frCA).format(this)

private val htmlRegex = Regex("<[^>]+>")
fun String.strippingHTML(): String =
    replace(htmlRegex, "")
        .replace("&amp;", "&")
        .replace("&nbsp;", " ")
