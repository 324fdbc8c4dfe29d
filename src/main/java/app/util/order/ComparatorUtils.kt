/*
 * Gives null-tolerant comparison that puts nulls first, and a natural-order comparator cast to any
 * element type.
 */
package app.util.order

internal fun <T : Comparable<T>> compareNullable(a: T?, b: T?): Int {
    // The identity check returns 0 for two nulls or one instance without calling compareTo;
    // compareNullable(null, 5) gives -1.
    return if (a === b) {
        0
    } else if (a == null) {
        -1
    } else if (b == null) {
        1
    } else {
        a.compareTo(b)
    }
}

internal fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
    // One shared singleton serves every T; the cast is unchecked because the type argument is
    // erased at runtime.
    @Suppress("UNCHECKED_CAST")
    return NaturalOrderComparator as Comparator<T>
}
