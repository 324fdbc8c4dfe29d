/*
 * Describes a help video as file names plus a direct URL and a URL to resolve. It turns each file
 * name into a VideoItem whose URLs have the "{FILE}" placeholder filled with that name.
 */
package app.video

import com.lorsalin.Dewdrop.R
import media.StringUtils

interface VideoInfo {

    // Url that is resolved to a direct video url before download
    fun getFrbUrl(): String?

    // Direct video url
    fun getDirUrl(): String?

    fun getFiles(): List<String>?

    fun isEmpty(): Boolean {
        // Having no files makes the info empty whatever the URLs; with files, it is empty only
        // when both URLs are null or empty.
        val files = getFiles()
        if (files.isNullOrEmpty()) {
            return true
        }
        val dirUrl = getDirUrl()
        if (!dirUrl.isNullOrEmpty()) {
            return false
        }
        val frbUrl = getFrbUrl()
        if (!frbUrl.isNullOrEmpty()) {
            return false
        }
        return true
    }

    /**
     * One item a file, each under the help video title.
     */
    fun items(): List<VideoItem> {
        val label = StringUtils.getString(R.string.help_video_title)
        return getFiles().orEmpty().map { VideoItem(label, it, getDirUrl(), getFrbUrl()) }
    }

    open class VideoItem(
        private val label: CharSequence,
        private val fileName: String,
        private val dirUrl: String?,
        private val frbUrl: String?
    ) {

        fun getFileName(): String {
            return fileName
        }

        fun getDirUrl(): String? {
            // A dirUrl of "videos/{FILE}" with file "intro.mp4" gives "videos/intro.mp4"; every
            // placeholder is replaced.
            return dirUrl?.replace("{FILE}", fileName)
        }

        fun getFrbUrl(): String? {
            return frbUrl?.replace("{FILE}", fileName)
        }

        fun getLabel(): CharSequence {
            return label
        }

        fun isEmpty(): Boolean {
            // Checks the raw URLs, before any placeholder is filled in.
            return fileName.isEmpty() || (dirUrl.isNullOrEmpty() && frbUrl.isNullOrEmpty())
        }
    }

}
