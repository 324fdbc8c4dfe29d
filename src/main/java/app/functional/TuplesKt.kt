package app.functional

/**
 * Converts this `A` to [Pair] with [second] value.
 */
public infix fun <A, B> A.to(second: B): Pair<A, B> = Pair(this, second)
