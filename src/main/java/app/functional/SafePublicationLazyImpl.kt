package app.functional

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal class SafePublicationLazyImpl<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    @Volatile
    private var initializer: (() -> T)? = initializer
    // the field name is looked up by valueUpdater
    @Volatile
    private var c: Any? = UNINITIALIZED_VALUE
    // final field is required to enable safe publication of constructed instance
    private val finalValue: Any? = UNINITIALIZED_VALUE

    override fun isInitialized(): Boolean = c !== UNINITIALIZED_VALUE

    override val value: T
        get() {
            val _v1 = c
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            val initializerValue = initializer
            // if we see null in initializer here, it means that the value is already set by another thread
            if (initializerValue != null) {
                val newValue = initializerValue()
                // Only the first compareAndSet away from UNINITIALIZED_VALUE wins; a losing thread
                // drops its own result and returns the winner's value below.
                if (valueUpdater.compareAndSet(this, UNINITIALIZED_VALUE, newValue)) {
                    // Clearing the initializer releases whatever it captured; readers that then
                    // see null go straight to c.
                    initializer = null
                    return newValue
                }
            }

            @Suppress("UNCHECKED_CAST")
            return c as T
        }

    public override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    companion object {
        /**
         * The name "c" must match the field exactly; renaming the field makes this updater fail
         * when the class loads.
         */
        private val valueUpdater = AtomicReferenceFieldUpdater.newUpdater(
            SafePublicationLazyImpl::class.java,
            Any::class.java,
            "c"
        )
    }
}
