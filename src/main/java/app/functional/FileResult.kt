package app.functional

/**
 * The result of a picture file task that carries no value: it says the task completed.
 */
object FileResult
