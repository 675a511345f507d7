package com.melvivia.ka.ui

import com.melvivia.ka.core.Universe

// Orders sections so that trouve-ka comes after the other universes
class SearchScreenSearchScreenDoSearchInvokeSuspendInlinedCompareByClosure2x1<T> : Comparator<T> {
    override fun compare(
        left: T,
        right: T,
    ): Int = compareValues(
        ((left as Pair<*, *>).first as Universe).id == "trouve-ka",
        ((right as Pair<*, *>).first as Universe).id == "trouve-ka",
    )
}
