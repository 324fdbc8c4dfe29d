/*
 * Carries an ad failure's network, code and message; createDelayError builds the long-delay case
 * with code -4.
 */
package ads

class AdsError(private val type: AdNetwork, val code: Int, val message: String?) {
	override fun toString(): String = "AdsError{type=$type, code=$code, message='${message}'}"

	companion object Factory {
		fun createDelayError(type: AdNetwork, format: String): AdsError {
			return AdsError(type, -4, "Very long delay, skip ${type.name} $format")
		}
	}
}
