package com.melvivia.ka.ui

import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe

// Orders sections so that trouve-ka comes after the other universes
class SearchTrouveKaLastComparator : Comparator<Pair<Universe, List<KAItem>>> {
    override fun compare(
        left: Pair<Universe, List<KAItem>>,
        right: Pair<Universe, List<KAItem>>,
    ): Int = compareValues(
        left.first.id == "trouve-ka",
        right.first.id == "trouve-ka",
    )
}
