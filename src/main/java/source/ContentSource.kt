/*
 * Template for text sources: read calls the subclass's readContent and returns its text unchanged.
 */
package source

/**
 * A source of text; subclasses say where the text comes from.
 */
abstract class ContentSource {

    fun read(): String = readContent()

    protected abstract fun readContent(): String
}
