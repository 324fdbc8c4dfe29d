package app.backup2

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import media.AppSettings
import media.CacheDirUtils

/**
 * Every call looks up AppSettings or CacheDirUtils again; no instance or path is held.
 * The backup file format: compress is gzip and encrypt is AES-CBC with a random IV written before
 * the data, both as Base64 text without line breaks. Null in gives null out.
 */
open class DefaultBackupStore(
) : app.backup2.BackupStore {

    override fun encrypt(p: String?): String? {
        if (p == null) return null
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(p.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + data, Base64.NO_WRAP)
    }

    override fun decompress(p: String?): String? {
        if (p == null) return null
        val input = GZIPInputStream(ByteArrayInputStream(Base64.decode(p, Base64.NO_WRAP)))
        return input.use { String(it.readBytes(), Charsets.UTF_8) }
    }

    override fun getResourceName(i: Int): String? {
        return AppSettings.getResourceName(AppSettings.getInstance().context, i)
    }

    override fun copyFile(inputPath: String, outputFilePath: String, outputFileName: String) {
        CacheDirUtils.copyFile(inputPath, outputFilePath, outputFileName)
    }

    override fun getBackupDir(backupDirName: String): File {
        // The backup directory is created under the cache directory of the AppSettings context.
        return CacheDirUtils.getDirInCacheDir(AppSettings.getInstance().context, backupDirName)
    }

    override fun decrypt(p: String?): String? {
        if (p == null) return null
        val bytes = Base64.decode(p, Base64.NO_WRAP)
        val data = cipher(Cipher.DECRYPT_MODE, bytes.copyOf(16)).doFinal(bytes, 16, bytes.size - 16)
        return String(data, Charsets.UTF_8)
    }

    override fun compress(p: String?): String? {
        if (p == null) return null
        val output = ByteArrayOutputStream()
        GZIPOutputStream(output).use { it.write(p.toByteArray(Charsets.UTF_8)) }
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
    }

    private fun cipher(mode: Int, iv: ByteArray): Cipher {
        val key = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.toByteArray(Charsets.UTF_8))
        return Cipher.getInstance("AES/CBC/PKCS5Padding")
            .apply { init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }
    }

    private companion object {
        const val KEY_SEED = "com.lorsalin.Dewdrop backup"
    }
}
