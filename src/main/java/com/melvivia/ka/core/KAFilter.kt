package com.melvivia.ka.core

// Filtre d'univers : identifiant, libellé et forme du champ (options, intervalle, bascule ou texte libre).
data class KAFilter(val id: String, val label: String, val kind: Kind) {
    sealed class Kind {
        data class Options(val options: List<String>) : Kind()
        data class MinMax(val minParam: String, val maxParam: String, val unit: String, val step: Double, val min: Double, val max: Double) : Kind()
        data class Toggle(val value: String) : Kind()
        data class Text(val placeholder: String) : Kind()
    }
}
