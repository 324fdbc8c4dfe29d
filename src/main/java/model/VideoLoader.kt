/*
 * Builds a SimpleVideoInfo from the video-help JSON in the AppConfig that ServiceLocator provides.
 */
package model

import app.config.AppConfig
import app.core.ServiceLocator
import app.video.SimpleVideoInfo
import app.video.VideoInfo
import org.json.JSONObject

/**
 * Reads the help videos the app config lists, as JSON with dirUrl, frbUrl and files.
 */
class VideoLoader {

    /**
     * Null when the config lists none or its value is no such JSON.
     */
    fun load(): VideoInfo? {
        // A missing AppConfig gives null here, and the next line treats null the same as empty
        // text.
        val json = ServiceLocator.get(AppConfig::class.java)?.videoHelp
        if (json.isNullOrEmpty()) return null
        return try {
            // Any failure, whether from malformed JSON or from fromJson itself, gives null instead
            // of an exception.
            SimpleVideoInfo().apply { fromJson(JSONObject(json)) }
        } catch (e: Exception) {
            null
        }
    }
}
