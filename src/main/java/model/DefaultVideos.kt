/*
 * A fixed VideoInfo fallback: no frbUrl, a directory URL read from the app settings, and a single
 * file name.
 */
package model

import app.video.VideoInfo
import media.AppSettings

/**
 * The help video used when the config lists none: one file, fetched from the URL that the
 * "help_video_url" setting holds ("{FILE}" in it stands for the file name).
 */
class DefaultVideos : VideoInfo {

    override fun getFrbUrl(): String? = null

    /**
     * Returns "" rather than null when the setting was never stored.
     */
    override fun getDirUrl(): String? = AppSettings.getInstance().preferences.getString(URL_KEY, "")

    override fun getFiles(): List<String> = listOf("help.mp4")

    companion object {
        const val URL_KEY = "help_video_url"
    }
}
