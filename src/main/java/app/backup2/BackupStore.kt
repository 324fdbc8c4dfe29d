/*
 * Declares the operations a backup needs, covering encryption, compression, raw resources, file
 * copying and a backup directory, with default file saving and reading built on Kotlin text file
 * helpers.
 */
package app.backup2

import java.io.File
import java.io.IOException

interface BackupStore {

    fun encrypt(text: String?): String?

    fun decompress(text: String?): String?

    fun readRawResource(resId: Int): String?

    @Throws(IOException::class)
    fun saveToFile(file: File?, text: String?) {
        // Null or empty text writes nothing, so an existing file keeps its old content.
        if (file != null && text != null && text.isNotEmpty()) {
            file.writeText(text)
        }
    }

    @Throws(IOException::class)
    fun readFromFile(file: File?): String? {
        return file?.readText()
    }

    fun copyFile(inputPath: String, outputFilePath: String, outputFileName: String)

    fun getBackupDir(backupDirName: String): File

    fun decrypt(text: String?): String?

    fun compress(text: String?): String?
}
