/*
 * Tracks pictures and their thumbnails in an in-memory PictureCache and runs file work as
 * background tasks through PurchaseManager. loadStoredPictures fills storedPictures
 * asynchronously. Until its callback runs, the getters return null and add, save and remove calls
 * leave the cache untouched. Folders are scanned once, and a stored flag stops later scans; after
 * that, new pictures enter only through savePictures, copyToPictures or addImagePaths.
 */
package app.billing

import android.content.Context
import app.ThumbnailCreator
import app.backup.PictureCache
import callback.ResultCallback
import app.core.ServiceLocator
import app.functional.FileResult
import app.purchase.CoroutineTask
import app.purchase.PurchaseManager
import media.AppSettings
import media.CacheDirUtils
import media.ImagePicker
import media.StorageUtils
import java.io.File

class PictureManager(
    private val context: Context,
    private val tasks: PurchaseManager
) {
    /**
     * Null until loadStoredPictures delivers its result. Each reader copies it into a local first,
     * so the null check and the use see the same value.
     */
    private var storedPictures: PictureCache? = null

    private fun collectFiles(folder: String): List<File> {
        // The LinkedHashSet drops File entries with equal paths and keeps public-folder files
        // ahead of cache-folder files.
        val files: MutableSet<File> = LinkedHashSet<File>()
        val paths = ImagePicker.Paths
        val publicImageDir = paths.getPublicImageDir(context, folder)
        val publicFiles = listReadableFiles(publicImageDir)
        files.addAll(publicFiles)
        val cacheImageDir = paths.getCacheImageDir(context, folder)
        val cacheFiles = listReadableFiles(cacheImageDir)
        files.addAll(cacheFiles)
        return ArrayList(files)
    }

    private fun listReadableFiles(directory: File): List<File> {
        // listFiles returns null when the folder is missing or can't be listed; that case yields
        // an empty list. Unreadable files are skipped.
        val rawFiles = directory.listFiles()
        val filtered: MutableList<File> = ArrayList<File>()
        if (rawFiles != null) {
            for (element in rawFiles) {
                if (element.canRead()) {
                    filtered.add(element)
                }
            }
        }

        return filtered
    }

    private fun deleteFile(file: File) {
        // The Boolean from delete is ignored, so a file that can't be removed fails silently.
        file.delete()
    }

    /**
     * Copies an existing file into the thumbnail folder and registers the copy as both original
     * and thumbnail. A missing file is ignored. The copy still happens when the cache isn't
     * loaded, but it is not registered then.
     */
    fun copyToPictures(file: File) {
        if (file.exists()) {
            val path = file.absolutePath
            val storedFolder = getImageFolder(smallDirName)
            val name = file.name
            val absolutePath = storedFolder.absolutePath
            CacheDirUtils.copyFile(path, absolutePath, name)
            val copiedFile = File(storedFolder, name)
            val pictures = storedPictures
            if (pictures != null) {
                pictures.addImageFiles(copiedFile, copiedFile)
            }
        }
    }

    /**
     * Returns FileResult once the paths are added, or null when the cache hasn't loaded.
     */
    fun addImagePaths(
        picturePaths: Map<String, String>?,
        miniPaths: Map<String, String>?
    ): FileResult? {
        val pictures = storedPictures
        return if (pictures != null) {
            pictures.addImagePaths(picturePaths, miniPaths)
            FileResult
        } else {
            null
        }
    }

    fun savePictures(path: List<String>, callback: ResultCallback<FileResult>?) {
        tasks.execute(SavePicturesTask(path), callback)
    }

    /**
     * This lookup and the three below return null while the cache hasn't loaded, and otherwise
     * pass straight to PictureCache.
     */
    fun getMaxPicturePath(imagePath: String?): String? {
        val pictures = storedPictures
        return if (pictures != null) pictures.getMaxPicturePath(imagePath) else null
    }

    fun getMaxPictures(): Map<String, String>? {
        val pictures = storedPictures
        return if (pictures != null) pictures.getMaxPictures() else null
    }

    fun getMinPicturePath(imagePath: String?): String? {
        val pictures = storedPictures
        return if (pictures != null) pictures.getMinPicturePath(imagePath) else null
    }

    fun getMinPictures(): Map<String, String>? {
        val pictures = storedPictures
        return if (pictures != null) pictures.getMinPictures() else null
    }

    /**
     * Searches the cache for files matching plantName in the background. An unloaded cache and a
     * search with no match both give an empty list.
     */
    fun loadPictures(plantName: String, event: ResultCallback<List<File>>) {
        tasks.execute(object : CoroutineTask<List<File>>() {
            override fun tag(): String {
                return "get_pct"
            }

            override suspend fun doInBackground(): List<File> {
                val pictures = storedPictures
                val found = pictures?.findFiles(plantName)
                val files: MutableList<File> = ArrayList<File>()
                if (found != null) {
                    files.addAll(found)
                }

                return files
            }
        }, event)
    }

    /**
     * Asks ImagePicker.Paths for the folder, passing whether external storage is currently
     * mounted.
     */
    fun getImageFolder(imageFolderName: String): File {
        val isMounted: Boolean = StorageUtils.isExternalStorageMounted()
        return ImagePicker.Paths.getImageDir(context, imageFolderName, isMounted)
    }

    /**
     * Stored in the app preferences under pct_is_collected, so it survives restarts. Once it is
     * true, loadStoredPictures no longer scans any folder.
     */
    var isCollected: Boolean
        get() {
            return AppSettings.getInstance().getPreferences().getBoolean("pct_is_collected", false)
        }
        set(collected) {
            AppSettings.getInstance().getPreferences().putBoolean("pct_is_collected", collected)
        }

    /**
     * The first time, scans the originals folder and the thumbnail folder into a new PictureCache
     * and sets isCollected. Later runs return an empty cache. If the scan throws, the flag stays
     * false and the next call scans again. onResult then sets storedPictures, replacing any cache
     * already held.
     */
    fun loadStoredPictures() {
        tasks.executeSilent(object :
            CoroutineTask<PictureCache>() {
            override fun tag(): String {
                return "l_av_im"
            }

            override suspend fun doInBackground(): PictureCache {
                val pictures = PictureCache()
                if (!isCollected) {
                    try {
                        val originals =
                            this@PictureManager.collectFiles("rostok")
                        val thumbnails =
                            this@PictureManager.collectFiles(smallDirName)
                        pictures.addImageFileLists(originals, thumbnails)
                        isCollected = true
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                return pictures
            }
        }, object : ResultCallback<PictureCache> {
            override fun onResult(storedPictures: PictureCache) {
                this@PictureManager.storedPictures = storedPictures
            }
        })
    }

    /**
     * isEnabled reports false once the file is gone. The cache entry is looked up by file name,
     * and both the picture path and the mini path it returns are deleted from disk.
     */
    fun removePicture(file: File, callback: ResultCallback<FileResult>?) {
        tasks.execute(object : CoroutineTask<FileResult>() {
            override fun isEnabled(): Boolean {
                return file.exists()
            }

            override fun tag(): String {
                return "remove_pct"
            }

            override suspend fun doInBackground(): FileResult {
                val pictures = storedPictures
                val removed = pictures?.removePicture(file.name)
                if (removed != null) {
                    val picturePath = removed.first
                    if (picturePath != null) {
                        deleteFile(File(picturePath))
                    }

                    val miniPath = removed.second
                    if (miniPath != null) {
                        deleteFile(File(miniPath))
                    }
                }

                return FileResult
            }
        }, callback)
    }

    /**
     * isEnabled is false for a null or empty fragment. doInBackground unwraps fragment with !! and
     * deletes every path the cache removed for that fragment.
     */
    fun removePicturesContaining(fragment: String?, callback: ResultCallback<FileResult>?) {
        tasks.execute(object : CoroutineTask<FileResult>() {
            override fun isEnabled(): Boolean {
                return fragment != null && fragment.length > 0
            }

            override fun tag(): String {
                return "remove_pct_contains"
            }

            override suspend fun doInBackground(): FileResult {
                val pictures = storedPictures
                val removedPaths = pictures?.removePicturesContaining(fragment!!)
                if (removedPaths != null) {
                    for (path in removedPaths) {
                        deleteFile(File(path))
                    }
                }

                return FileResult
            }
        }, callback)
    }

    companion object {
        val originalsCacheDir: File
            get() {
                val paths = ImagePicker.Paths
                val context: Context = ServiceLocator.getInstance().context
                return paths.getCacheImageDir(context, "rostok")
            }

        /**
         * The folder of PLANT.plant and of imported text (the FileProvider shares it); imported
         * photos go to its "small" subfolder, the thumbnail folder.
         */
        val directory: File
            get() = originalsCacheDir

        val storageDir: File
            get() = directory

        val photoDir: File
            get() = directory

        /**
         * Relative thumbnail folder; with the "/" separator it reads rostok/small.
         */
        private val smallDirName: String
            get() {
                return "rostok" + File.separator + "small"
            }
    }

    /**
     * Each existing original is kept, and a thumbnail is created for it unless it already sits in
     * the thumbnail folder. Missing files are left out, so the two lists can differ in length.
     */
    private inner class SavePicturesTask(private val paths: List<String>) : CoroutineTask<FileResult>() {
        override fun tag(): String {
            return "save_pct"
        }

        override suspend fun doInBackground(): FileResult {
            val originals: MutableList<File> = ArrayList<File>()
            val thumbnails: MutableList<File> = ArrayList<File>()
            for (path in paths) {
                val thumbnailFolder: File = getImageFolder(smallDirName)
                val maxImageFile = File(path)
                val maxImageFilePath: String = maxImageFile.path
                val fileName: String = maxImageFile.name
                val thumbnailFolderPath: String = thumbnailFolder.path
                // images already inside the thumbnail folder serve as their own thumbnail
                val thumbnail: File? = if (maxImageFilePath.startsWith(thumbnailFolderPath)) {
                    maxImageFile
                } else {
                    // A failed thumbnail counts as none.
                    ThumbnailCreator().createThumbnail(maxImageFile, "small", fileName).getOrNull()
                }

                if (thumbnail != null && thumbnail.exists()) {
                    thumbnails.add(thumbnail)
                }

                if (maxImageFile.exists()) {
                    originals.add(maxImageFile)
                }
            }

            // Skipped when the cache hasn't loaded yet; any thumbnails already written to disk
            // stay there.
            storedPictures?.addImageFileLists(originals, thumbnails)
            return FileResult
        }
    }
}
