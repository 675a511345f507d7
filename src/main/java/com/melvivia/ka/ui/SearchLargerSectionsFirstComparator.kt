package com.melvivia.ka.ui

import com.melvivia.ka.core.KAItem
import com.melvivia.ka.core.Universe

// Falls back to larger result lists first when the previous comparator ties
class SearchLargerSectionsFirstComparator(
    private val then: Comparator<Pair<Universe, List<KAItem>>>,
) : Comparator<Pair<Universe, List<KAItem>>> {
    override fun compare(
        left: Pair<Universe, List<KAItem>>,
        right: Pair<Universe, List<KAItem>>,
    ): Int {
        val previous = then.compare(left, right)
        if (previous != 0) {
            return previous
        }
        return compareValues(
            right.second.size,
            left.second.size,
        )
    }
}
