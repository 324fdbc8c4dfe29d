/*
 * Lets an implementer report which AdNetwork it belongs to.
 */
package ads

interface AdTypeProvider {
	fun getAdType(): AdNetwork
}
