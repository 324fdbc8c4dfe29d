/*
 * Implements the backup store by handing each overridden operation to the AppSettings singleton or
 * CacheDirUtils, keeping no state of its own, so that singleton must be set up before any call.
 */
package app.backup2

import java.io.File

import media.AppSettings
import media.CacheDirUtils

open class DefaultBackupStore(
) : app.backup2.BackupStore {

    /**
     * The cipher is fetched from storage on every call, so a cipher replaced there applies to
     * later encrypt and decrypt calls.
     */
    override fun encrypt(text: String?): String? {
        return AppSettings.getInstance().getStorage().getCipher().encrypt(text)
    }

    override fun decompress(text: String?): String? {
        return AppSettings.decompress(text)
    }

    override fun readRawResource(resId: Int): String? {
        return AppSettings.readRawText(AppSettings.getInstance().context, resId)
    }

    override fun copyFile(inputPath: String, outputFilePath: String, outputFileName: String) {
        CacheDirUtils.copyFile(inputPath, outputFilePath, outputFileName)
    }

    override fun getBackupDir(backupDirName: String): File {
        return CacheDirUtils.getDirInCacheDir(AppSettings.getInstance().context, backupDirName)
    }

    override fun decrypt(text: String?): String? {
        return AppSettings.getInstance().getStorage().getCipher().decrypt(text)
    }

    override fun compress(text: String?) = AppSettings.compress(text)
}
