package app.fileio

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

/**
 * Copies until read returns -1 and returns the char count; neither the reader nor the writer is
 * closed here.
 */
public fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)
    var chars = read(buffer)
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}

/**
 * Reads the content of this reader buffered and returns its content as a [String]
 */
public fun Reader.readText(): String {
    // The reader is left open; the caller owns it.
    val buffer = StringWriter()
    copyTo(buffer)
    return buffer.toString()
}
