package app.video

import media.JsonUtils
import model.Copyable
import model.JsonModel
import model.VideoLoader
import org.json.JSONObject

open class SimpleVideoInfo : JsonModel(), VideoInfo, Copyable<VideoInfo> {

    private var dirUrl: String? = null
    private var frbUrl: String? = null
    private var files: List<String>? = null

    override fun getFrbUrl(): String? {
        return frbUrl
    }

    /**
     * optString yields "" rather than null for a missing key, and isEmpty treats both alike.
     */
    override fun fromJson(json: JSONObject) {
        setDirUrl(json.optString("dirUrl"))
        setFrbUrl(json.optString("frbUrl"))
        setFiles(JsonUtils.jsonToStringList(json.optJSONArray("files")))
    }

    override fun toJson(): JSONObject {
        return JSONObject()
    }

    /**
     * The setters are open and are used by fromJson and copyFrom, so overrides also see loaded and
     * copied values.
     */
    open fun setDirUrl(dirUrl: String?) {
        this.dirUrl = dirUrl
    }

    open fun setFiles(files: List<String>?) {
        this.files = files
    }

    open fun setFrbUrl(frbUrl: String?) {
        this.frbUrl = frbUrl
    }

    /**
     * A null source leaves the current values unchanged.
     */
    override fun copyFrom(t: VideoInfo?) {
        if (t == null) {
            return
        }

        setDirUrl(t.getDirUrl())
        setFrbUrl(t.getFrbUrl())
        setFiles(t.getFiles())
    }

    /**
     * Takes over what the loader finds; nothing found leaves the values as they are.
     */
    fun load(loader: VideoLoader) {
        copyFrom(loader.load())
    }

    override fun getDirUrl(): String? {
        return dirUrl
    }

    override fun getFiles(): List<String>? {
        return files
    }

}
