/*
 * Abstract integer source whose companion, itself a serializable RandomSource, forwards both calls
 * to the platform's default random, which is created once when the companion loads.
 */
package random

import java.io.Serializable
import platform.RandomProvider

abstract class RandomSource {
    abstract fun nextInt(): Int

    abstract fun nextInt(range: Int): Int

    companion object SerializedRandom : RandomSource(), Serializable {
        private val defaultImpl = RandomProvider.implementations.defaultRandom()

        override fun nextInt(): Int {
            return defaultImpl.nextInt()
        }

        override fun nextInt(range: Int): Int {
            return defaultImpl.nextInt(range)
        }
    }
}
