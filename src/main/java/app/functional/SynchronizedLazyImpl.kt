/*
 * Computes a value on first read and then returns the cached value, using double-checked locking.
 * A volatile read serves the fast path, and the slow path checks again under the lock, which
 * defaults to the instance itself. The initializer is cleared after use. If it throws, the value
 * stays unset and the next read retries.
 */
package app.functional

import java.io.Serializable

internal class SynchronizedLazyImpl<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile
    private var cachedValue: Any? = UNINITIALIZED_VALUE
    private val lock: Any = lock ?: this

    override fun isInitialized(): Boolean = cachedValue !== UNINITIALIZED_VALUE

    override val value: T
        get() {
            val _v1 = cachedValue
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = cachedValue
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST")
                    (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    cachedValue = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    public override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
