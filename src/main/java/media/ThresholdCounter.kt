package media

import java.util.concurrent.atomic.AtomicInteger

open class ThresholdCounter(private val limit: Int) {
	private val counter = AtomicInteger()

	// Only increments while the limit has not been reached yet.
	fun checkAndIncrement(): Boolean = isReached() || incrementAndCheck()

	/**
	 * Always increments. It returns true once the count reaches limit, e.g. limit 3 is true from
	 * the third call; a limit of 0 or less is true at once.
	 */
	fun incrementAndCheck(): Boolean {
		return counter.incrementAndGet() >= limit
	}

	fun isReached() = counter.get() >= limit

	fun reset() {
		counter.set(0)
	}
}
