/*
 * Holds ad network ids and sync keys read from config JSON that subclasses supply through
 * fetchConfig. init fetches and parses the text, and loadFromJson copies each field. Until init
 * runs, every id is an empty string, adMobExtras is null and getSyncKeys gives an empty object.
 * getSyncKeys returns the stored object itself, so a caller's changes show in later calls. The
 * interval and enabled setters return this so calls can chain.
 */
package storage

import app.data.DataKey
import org.json.JSONObject

/**
 * The app's keys and ids, loaded from the JSON that fetchConfig gives. Values are read as they
 * stand: nothing is decoded.
 */
abstract class KeyStore {

    /**
     * Anyone can read these fields, but only loadFromJson assigns them.
     */
    var adMobAppId: String = ""
        private set
    var adMobExtras: Array<String>? = null
        private set
    var adMobBannerId: String = ""
        private set
    var adMobInterstitialId: String = ""
        private set
    var yandexBannerId: String = ""
        private set
    var yandexInterstitialId: String = ""
        private set
    var inMobiAccountId: String = ""
        private set
    var inMobiBannerId: String = ""
        private set
    var inMobiInterstitialId: String = ""
        private set
    var appLovinSdkKey: String = ""
        private set
    var appLovinBannerId: String = ""
        private set
    var appLovinInterstitialId: String = ""
        private set

    private var syncKeys = JSONObject()
    private var checkInterval = 0L
    private var expireInterval = 0L
    private var retryInterval = 0L
    private var refreshInterval = 0L
    private var enabled = false

    abstract fun fetchConfig(): String

    /**
     * Loads the config. The type and the key would select and unlock hidden values; as nothing is
     * decoded, the config is loaded as it stands.
     */
    fun init(type: Class<*>, primaryKey: DataKey): KeyStore {
        // Text that is not a JSON object makes init throw JSONException. Each call fetches again
        // and overwrites every field.
        loadFromJson(JSONObject(fetchConfig()))
        return this
    }

    /**
     * Subclasses can override this to read more keys. An override that skips super leaves the
     * fields below as they were.
     */
    protected open fun loadFromJson(json: JSONObject) {
        // A missing key gives "" through optString, not null.
        adMobAppId = json.optString("adMobAppId")
        // An absent or non-array value gives null. Otherwise each element is kept as text, so
        // ["a", 2] gives "a" and "2".
        adMobExtras = json.optJSONArray("adMobExtras")?.let { a -> Array(a.length()) { a.optString(it) } }
        adMobBannerId = json.optString("adMobBannerId")
        adMobInterstitialId = json.optString("adMobInterstitialId")
        yandexBannerId = json.optString("yandexBannerId")
        yandexInterstitialId = json.optString("yandexInterstitialId")
        inMobiAccountId = json.optString("inMobiAccountId")
        inMobiBannerId = json.optString("inMobiBannerId")
        inMobiInterstitialId = json.optString("inMobiInterstitialId")
        appLovinSdkKey = json.optString("appLovinSdkKey")
        appLovinBannerId = json.optString("appLovinBannerId")
        appLovinInterstitialId = json.optString("appLovinInterstitialId")
        // A missing sync value, or one that is not an object, becomes an empty object, so
        // getSyncKeys never returns null.
        syncKeys = json.optJSONObject("sync") ?: JSONObject()
    }

    /**
     * Ends a load. The hash is not checked.
     */
    protected fun completeLoad(hash: String) {}

    /**
     * Subclasses override these to supply values; by default both give empty strings.
     */
    open fun getPayload(): String = ""

    open fun getSignature(): String = ""

    /**
     * The keys of the sync service, as the config gives them.
     */
    fun getSyncKeys(): JSONObject = syncKeys

    /**
     * Each setter stores its value and returns this, so calls can chain.
     */
    fun setCheckInterval(millis: Long): KeyStore = apply { checkInterval = millis }

    fun setExpireInterval(millis: Long): KeyStore = apply { expireInterval = millis }

    fun setRetryInterval(millis: Long): KeyStore = apply { retryInterval = millis }

    fun setRefreshInterval(millis: Long): KeyStore = apply { refreshInterval = millis }

    fun setEnabled(enabled: Boolean): KeyStore = apply { this.enabled = enabled }
}
