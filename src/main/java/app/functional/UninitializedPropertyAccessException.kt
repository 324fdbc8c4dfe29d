/*
 * Open RuntimeException subclass built with no message and no members.
 */
package app.functional

public open class UninitializedPropertyAccessException : RuntimeException()
