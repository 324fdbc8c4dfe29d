/*
 * Single-method callback that receives an AdsError, so a Kotlin lambda can implement it.
 */
package ads

fun interface AdsErrorListener {
	fun onError(error: AdsError)
}
