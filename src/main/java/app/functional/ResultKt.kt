package app.functional

/**
 * Creates an instance of the [Result.Failure] marker class holding [exception].
 */
@PublishedApi
internal fun createFailure(exception: Throwable): Any =
    Result.Failure(exception)

/**
 * Throws the held exception if the result is a failure.
 */
@PublishedApi
internal fun Result<*>.throwOnFailure() { if (value is Result.Failure) throw value.exception }
