package com.melvivia.ka.ui

// Falls back to larger result lists first when the previous comparator ties
class SearchScreenSearchScreenDoSearchInvokeSuspendInlinedThenByDescendingClosure2x1<T>(
    private val then: Comparator<in T>,
) : Comparator<T> {
    override fun compare(
        left: T,
        right: T,
    ): Int {
        val previous = then.compare(left, right)
        if (previous != 0) {
            return previous
        }
        return compareValues(
            ((right as Pair<*, *>).second as List<*>).size,
            ((left as Pair<*, *>).second as List<*>).size,
        )
    }
}
