/*
 * Orders values by their own compareTo in a stateless singleton. reversed returns the
 * ReverseOrderComparator object, so reversing twice gives back this same object.
 */
package app.util.order

internal object NaturalOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return ReverseOrderComparator
    }
}
