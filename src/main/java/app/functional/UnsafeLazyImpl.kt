/*
 * Computes its value on first read and caches it without any locking, so it suits single-thread
 * use. A throwing initializer leaves the value unset, and it runs again on the next read. toString
 * doesn't force computation.
 */
package app.functional

import java.io.Serializable

internal class UnsafeLazyImpl<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    private var cachedValue: Any? = UNINITIALIZED_VALUE

    override fun isInitialized(): Boolean = cachedValue !== UNINITIALIZED_VALUE

    override val value: T
        get() {
            if (cachedValue === UNINITIALIZED_VALUE) {
                cachedValue = initializer!!()
                initializer = null
            }
            @Suppress("UNCHECKED_CAST")
            return cachedValue as T
        }

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
