/*
 * Copies one stream into another in buffer-sized chunks until read returns -1, adding up the byte
 * count, while readBytes gathers a whole stream into a byte array; neither function closes either
 * stream.
 */
package app.fileio

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

public fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}

public fun InputStream.readBytes(): ByteArray {
    // available() only sets the starting capacity, never less than DEFAULT_BUFFER_SIZE; the buffer
    // grows as needed for longer streams.
    val buffer = ByteArrayOutputStream(maxOf(DEFAULT_BUFFER_SIZE, this.available()))
    copyTo(buffer)
    return buffer.toByteArray()
}
