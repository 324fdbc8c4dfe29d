package app.functional

/**
 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer]
 * and the thread-safety mode specified by [mode].
 *
 * If the initialization of a value throws an exception, it will attempt to reinitialize the value at next access.
 *
 * Note that when the [LazyThreadSafetyMode.SYNCHRONIZED] mode is specified the instance of [Lazy] returned will be
 * serializable by default.
 */
public fun <T> lazy(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> {
        // The when is exhaustive over the enum, so a new mode will not compile until it is mapped
        // here.
        return when (mode) {
            LazyThreadSafetyMode.SYNCHRONIZED -> SynchronizedLazyImpl(initializer)
            LazyThreadSafetyMode.PUBLICATION -> SafePublicationLazyImpl(initializer)
            // NONE does no locking at all; use it only when a single thread ever reads the value.
            LazyThreadSafetyMode.NONE -> UnsafeLazyImpl(initializer)
        }
    }

/**
 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer].
 *
 * The returned instance uses itself to synchronize on. Do not synchronize from external code on
 * the returned instance as it may cause accidental deadlock.
 *
 * If the initialization of a value throws an exception, it will attempt to reinitialize the value at next access.
 *
 * The returned instance is serializable.
 */
public fun <T> lazy(initializer: () -> T): Lazy<T> = SynchronizedLazyImpl(initializer)
