/*
 * Gives RandomBase a java.util.Random obtained from its own ImplStorage instance.
 */
package random

import java.util.Random

class StorageRandom : RandomBase() {

    private val implStorage = ImplStorage<Random>()

    override fun getRandom(): Random = implStorage.get()
}
