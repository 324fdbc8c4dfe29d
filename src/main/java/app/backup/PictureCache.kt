/*
 * Keeps two persisted maps from an image file's name to its absolute path, one for max pictures
 * and one for min pictures, written as two JSON objects under one storage key. readJson and
 * writeJson move the maps to and from JSON. Each add or remove method edits the maps and then
 * calls save() itself when something changed. Keys are bare file names, so two files of the same
 * name in different folders share one entry, and the later add wins.
 */
package app.backup

import media.JsonUtils
import model.JsonModel2
import org.json.JSONObject
import java.io.File

class PictureCache : JsonModel2() {
    companion object {
        private const val KEY_CACHE = "pct_stored"
        private const val KEY_MAX = "max"
        private const val KEY_MIN = "min"
    }

    override fun getStorageKey(): String {
        return KEY_CACHE
    }

    private var minPictures: MutableMap<String, String>
    private var maxPictures: MutableMap<String, String>

    init {
        minPictures = HashMap()
        maxPictures = HashMap()
        // Both maps exist before load() runs, so any member it reaches finds them non-null.
        load()
    }

    /**
     * Entries whose path no longer names an existing file are dropped on read. For example, three
     * stored max entries with one file deleted leave two, the sizes then differ, and the pruned
     * maps are saved back.
     */
    override fun readJson(json: JSONObject) {
        // Get raw collections
        val max = JsonUtils.jsonToStringMap(json.optJSONObject(KEY_MAX))
        val min = JsonUtils.jsonToStringMap(json.optJSONObject(KEY_MIN))

        // Keep only entries whose files exist
        val resultMax: MutableMap<String, String> = HashMap()
        for (entry in max.entries) {
            File(entry.value).takeIf { it.exists() }?.also {
                resultMax[entry.key] = entry.value
            }
        }
        maxPictures = resultMax

        val resultMin: MutableMap<String, String> = HashMap()
        for (entry in min.entries) {
            File(entry.value).takeIf { it.exists() }?.also {
                resultMin[entry.key] = entry.value
            }
        }
        minPictures = resultMin

        // Trigger saving changed collections
        if (max.size != maxPictures.size || min.size != minPictures.size) {
            save()
        }
    }

    /**
     * Writes both maps in full under the same keys that readJson reads them back from.
     */
    override fun writeJson(json: JSONObject) {
        json.put(KEY_MAX, JsonUtils.mapStringToJson(maxPictures))
        json.put(KEY_MIN, JsonUtils.mapStringToJson(minPictures))
    }

    /**
     * Each file is added only if it is readable, independently of the other, and save() runs when
     * at least one was added.
     */
    fun addImageFiles(maxImageFile: File, minImageFile: File) {
        val maxImageValid = maxImageFile.canRead()
        if (maxImageValid) {
            maxPictures[maxImageFile.name] = maxImageFile.absolutePath
        }
        val minImageValid = minImageFile.canRead()
        if (minImageValid) {
            minPictures[minImageFile.name] = minImageFile.absolutePath
        }
        if (maxImageValid || minImageValid) {
            save()
        }
    }

    /**
     * Returns without saving only when both lists are null or empty; otherwise it saves even if no
     * file turned out readable.
     */
    fun addImageFileLists(maxImages: List<File>?, minImages: List<File>?) {
        val isMaxNull = maxImages.isNullOrEmpty()
        val isMinNull = minImages.isNullOrEmpty()
        if (isMaxNull && isMinNull) {
            return
        }

        maxImages?.forEach { maxImageFile ->
            if (maxImageFile.canRead()) {
                maxPictures[maxImageFile.name] = maxImageFile.absolutePath
            }
        }
        minImages?.forEach { minImageFile ->
            if (minImageFile.canRead()) {
                minPictures[minImageFile.name] = minImageFile.absolutePath
            }
        }
        save()
    }

    fun addImagePaths(maxImages: Map<String, String>?, minImages: Map<String, String>?) {
        val isMaxNull = maxImages.isNullOrEmpty()
        val isMinNull = minImages.isNullOrEmpty()
        if (isMaxNull && isMinNull) {
            return
        }

        // The keys of the given maps are ignored: an entry "x" to "/pics/rose_1.jpg" is stored as
        // "rose_1.jpg", keyed by the file's own name.
        maxImages?.forEach { entry ->
            val file = File(entry.value)
            if (file.canRead()) {
                maxPictures[file.name] = file.absolutePath
            }
        }
        minImages?.forEach { entry ->
            val file = File(entry.value)
            if (file.canRead()) {
                minPictures[file.name] = file.absolutePath
            }
        }
        save()
    }

    /**
     * Searches only the max map for the pictures whose names start with fileName, ignoring case:
     * the gallery names a plant's pictures "<plant name>_<time>.jpg" and asks for "<plant name>_".
     * Only readable files are returned.
     */
    fun findFiles(fileName: String): Set<File> {
        // An unreadable match is skipped here, but its entry stays in the map.
        val fileSet = HashSet<File>()
        for (entry in maxPictures.entries) {
            if (entry.key.startsWith(fileName, ignoreCase = true)) {
                File(entry.value).takeIf { it.canRead() }?.also {
                    fileSet.add(it)
                }
            }
        }
        return fileSet
    }

    fun getMaxPicturePath(imageFileName: String?): String? {
        return maxPictures[imageFileName]
    }

    /**
     * Returns the live map itself, not a copy. readJson and removePicturesContaining replace the
     * map, so a reference taken earlier goes stale after them.
     */
    fun getMaxPictures(): Map<String, String> {
        return maxPictures
    }

    fun getMinPicturePath(imageFileName: String?): String? {
        return minPictures[imageFileName]
    }

    fun getMinPictures(): Map<String, String> {
        return minPictures
    }

    /**
     * Removes the name from both maps at once and saves only if either held it. The pair gives the
     * removed max path, then the min path, each null where absent.
     */
    fun removePicture(imageFileName: String?): Pair<String?, String?> {
        val maxPath = maxPictures.remove(imageFileName)
        val minPath = minPictures.remove(imageFileName)
        if (maxPath != null || minPath != null) {
            save()
        }
        return Pair(maxPath, minPath)
    }

    /**
     * Removes the names that start with containedName, ignoring case, as findFiles finds them: "cat_"
     * removes "Cat_1.jpg" but not "bobcat_1.png". The maps are rebuilt rather than removed from
     * during iteration. It always saves, and the returned paths list max entries first, then min.
     */
    fun removePicturesContaining(containedName: String): List<String> {
        val fileList = ArrayList<String>()
        val maxNew = mutableMapOf<String, String>()
        for (entry in maxPictures.entries) {
            if (entry.key.startsWith(containedName, ignoreCase = true)) {
                fileList.add(entry.value)
            } else {
                maxNew[entry.key] = entry.value
            }
        }
        maxPictures = maxNew

        val minNew = mutableMapOf<String, String>()
        for (entry in minPictures.entries) {
            if (entry.key.startsWith(containedName, ignoreCase = true)) {
                fileList.add(entry.value)
            } else {
                minNew[entry.key] = entry.value
            }
        }
        minPictures = minNew
        save()
        return fileList
    }
}
