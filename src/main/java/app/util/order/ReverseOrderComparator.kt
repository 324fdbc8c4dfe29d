/*
 * Swaps the arguments to give descending order. reversed returns the NaturalOrderComparator
 * singleton rather than a wrapping comparator.
 */
package app.util.order

internal object ReverseOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrderComparator
    }
}
