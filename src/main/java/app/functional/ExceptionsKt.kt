package app.functional

import java.io.PrintWriter
import java.io.StringWriter

public fun Throwable.addSuppressed(exception: Throwable) {
        // Self-suppression is skipped silently, since Throwable.addSuppressed rejects it with
        // IllegalArgumentException.
        if (this !== exception) {
            return (this as java.lang.Throwable).addSuppressed(exception)
        }
    }

/**
 * Returns the detailed description of this throwable with its stack trace.
 */
public fun Throwable.stackTraceToString(): String {
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        printStackTrace(printWriter)
        // Flush so buffered text reaches the StringWriter before it is read.
        printWriter.flush()
        return stringWriter.toString()
    }
