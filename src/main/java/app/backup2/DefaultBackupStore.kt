package app.backup2

import java.io.File

import media.AppSettings
import media.CacheDirUtils

/**
 * Every call looks up AppSettings or CacheDirUtils again; no instance or path is held.
 */
open class DefaultBackupStore(
) : app.backup2.BackupStore {

    override fun encrypt(p: String?): String? {
        return AppSettings.getInstance().getStorage().getCipher().encrypt(p)
    }

    override fun decompress(p: String?): String? {
        return AppSettings.decompress(p)
    }

    override fun getResourceName(i: Int): String? {
        return AppSettings.readRawText(AppSettings.getInstance().context, i)
    }

    override fun copyFile(inputPath: String, outputFilePath: String, outputFileName: String) {
        CacheDirUtils.copyFile(inputPath, outputFilePath, outputFileName)
    }

    override fun getBackupDir(backupDirName: String): File {
        // The backup directory is created under the cache directory of the AppSettings context.
        return CacheDirUtils.getDirInCacheDir(AppSettings.getInstance().context, backupDirName)
    }

    override fun decrypt(p: String?): String? {
        return AppSettings.getInstance().getStorage().getCipher().decrypt(p)
    }

    override fun compress(p: String?) = AppSettings.compress(p)
}
