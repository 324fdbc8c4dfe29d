/*
 * Reads or writes a whole file as text or bytes, using UTF-8 by default; use closes each stream
 * even when the read or write throws, and each write replaces the file's contents.
 */
package app.fileio

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

public fun File.readText(charset: Charset = Charsets.UTF_8): String =
    InputStreamReader(FileInputStream(this), charset).use { it.readText() }

public fun File.writeBytes(array: ByteArray): Unit {
    FileOutputStream(this).use { it.write(array) }
}

public fun File.writeText(text: String, charset: Charset = Charsets.UTF_8): Unit {
    writeBytes(text.toByteArray(charset))
}
