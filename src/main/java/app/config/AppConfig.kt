/*
 * Turns a JSON config into eleven read-only settings, seven strings and four ints, on top of
 * KeyStore. It overrides KeyStore's fetchConfig, loadFromJson, getPayload and getSignature.
 * loadFromJson maps short JSON keys to properties and then calls completeLoad, and the two getters
 * return fixed literals. Instances are made through create, which passes the class and a DataKey
 * to the base's init.
 */
package app.config

import app.data.DataKey
import org.json.JSONObject
import storage.KeyStore

/**
 * The class is open, but create always builds a plain AppConfig, so a subclass's overrides apply
 * only to instances built some other way.
 */
open class AppConfig : KeyStore(){

    /**
     * A new RawConfigSource is built and read on every call, so the config text is never cached
     * here.
     */
    override fun fetchConfig(): String { return RawConfigSource().read() }

    /**
     * JSON field names are short codes unrelated to the property names; changing a string here
     * stops that field from being read from existing config.
     */
    private val AD_FREE_KEY = "p1"
    /**
     * The keys p1 to p11 are each used exactly once; a new field needs a key outside that set, or
     * two properties will read the same value.
     */
    private val bannerCountKey = "p5"
    private val bannerIntervalKey = "p6"
    private val divider1_KEY = "p2"
    private val divider2_KEY = "p3"
    private val key_KEY = "p4"
    private val nullFrequency_KEY = "p11"
    private val Null_KEY = "p10"
    private val videoCountKey = "p7"
    private val videoHelp_KEY = "p9"
    private val videoIntervalKey = "p8"

    /**
     * Each lateinit property below is set only in loadFromJson; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adFree: String
        /**
         * All setters are private, so values change only inside this class, in loadFromJson;
         * everyone else can only read them.
         */
        private set

    /**
     * Int fields start at 0, so a configured zero looks the same as a value that was never loaded.
     */
    var bannerCount: Int = 0
        private set

    var bannerInterval: Int = 0
        private set

    lateinit var divider1: String
        private set

    lateinit var divider2: String
        private set

    lateinit var key: String
        private set

    lateinit var nullFrequency: String
        private set

    lateinit var nullValue: String
        private set

    var videoCount: Int = 0
        private set

    lateinit var videoHelp: String
        private set

    var videoInterval: Int = 0
        private set

    /**
     * Every property is assigned on each call, so a second load replaces all values. A key missing
     * from the new JSON falls back to an empty string or 0 rather than keeping the old value.
     */
    protected override fun loadFromJson(json: JSONObject) {
        // The base class reads its own fields first, and this class then reads only its own keys.
        super.loadFromJson(json)
        // optString returns "" for an absent key, so a missing field becomes an empty string
        // instead of an exception.
        adFree = json.optString(AD_FREE_KEY)
        // optString also accepts non-string values and returns their text, so a number 5 in the
        // JSON becomes "5".
        divider1 = json.optString(divider1_KEY)
        divider2 = json.optString(divider2_KEY)
        key = json.optString(key_KEY)
        // optInt returns 0 when the key is absent or the value is not numeric, and a numeric
        // string such as "3" is read as 3.
        bannerCount = json.optInt(bannerCountKey)
        // optInt drops the fraction, so 2.9 is read as 2, and no range check follows, so negative
        // numbers are kept as they are.
        bannerInterval = json.optInt(bannerIntervalKey)
        videoCount = json.optInt(videoCountKey)
        videoInterval = json.optInt(videoIntervalKey)
        videoHelp = json.optString(videoHelp_KEY)
        nullValue = json.optString(Null_KEY)
        nullFrequency = json.optString(nullFrequency_KEY)
        // This runs only after every field is assigned, so anything completeLoad triggers sees the
        // fully populated object.
        completeLoad("F1513094CE4034BB4065D1A21F99FCC4")
    }

    /**
     * Building through create runs the base init with this class and the given key; an AppConfig
     * made with the bare constructor has not been through init.
     */
    companion object{
        /**
         * The result of init is cast to AppConfig, and the cast throws ClassCastException if init
         * returns another type.
         */
        fun create(primaryKey: DataKey) = AppConfig().init(AppConfig::class.java,primaryKey) as AppConfig
    }
    /**
     * This getter and the two after it return their strings exactly as written, embedded line
     * breaks included; any edit changes what callers receive.
     */
    open fun getKeyMaterial(): String {
        return "CWiGmbp+zXKDHETh46nL8uJWPzxnIu2D3M+t6UP3hmR0HhGAwziU/zkBDTCRU61cu2JdH+1NPRLg\njCNckv8Oj3JMBYOt8Hme26Rtp6MaZ+R9d+BLv3tcWaVM3+fLU9giidYmNF4jEu6Y6+tgCCbq99VJ\ncm4+kjk/9oPAloEVC1nErcgTdKw59ZR1JyaDHgAFbf3KZ1BvUUdWOGoqO9VmbqzSSsM3OHjGj56L\nhMvyIvwP4nmm6aBpk/MDC9icW7s9yI0Fzdp3nI+63tJsVaqBNrbya/FdTfV669cCSvfMHRiYfmV9\nWebBLJNJvocKxSMo\n"
    }

    /**
     * Like getKeyMaterial, returns the same literal on every call and in every instance.
     */
    override fun getPayload(): String {
        return "+ib1tTl4z8jQATmsGk+y4EFgx9a3eizpwXz87Up9/8W6jEVEKV4ULz4/2Ib7ZvH1uH4P1+H9ZWjY\nxh7wjOazjBd9pjlq4qfdty+XUc27yIj6mZe66+zpOAMFofynFX9Ph9lch9S3FsTs+UXTuukr00xy\nSdMwY7DnZkAZN8AG0+IDK4u2GjjDlHlB2YE8xCV/U3UphJDAjuKE2xqv7C32mnpTBlUWpiobI+Zx\n2QU4o9Hit8x3jZYrbm/duKGKArElQU0Tt7tIxKpTIPRFOYMNlVXzBhkjXwHr882xJnLtHEY9A2hG\nZlM1+Z0VfsZ0nJtd6ZgZOh85HZRXhnbWyMDtFl+ENHWf0Ex7F5X6CjJoZjC16F8eHQTVTDRf1g3b\nfBZK/f7qA2+OQFkstz7aQMxnDaufC+1SjHfpx9K4bYX1YsSeJxaLoNpcXFhe8IaTTBP97/3St5up\nSijwD1qHnlVj3u/BqKT+PbFSEcayxzKGsvp7LcB/zA4dCL2bRbZWIoYMwHT59y2Yde/hQInWIaKa\nj/kT54ImECnlvZ2W3rbgYU57p7uC7TarjKZ7BHe4cC48PiSAUo6C+/5PW7SqibQtNwzj8838eJX4\nXCBQYQNBtRo9m1deiXhdPhLn39uAd2od7X9CCOE08oqBgCBY2XQQcNaopvmP994zM3LWS9Qa++1O\nCyVPd9yhvywK2ECJMfMFpx6L8hprkKWpgwEbJRxJ4pP8fV2Ix1dh69/z6Qvgn1iHgrGL3zd5/pjD\nzuOfuXuEE8eHRrALZXrHUTq34R5jwpet4GXdy3FqyQ+dYYV8l9XWqj/5rZ+Wb14k3URFY+yt2tHR\nAyjKfn6s1ljMHxsI65s4KhUMbHvGxv1VPPhbeFfDYe6ScMmpu0rhB6g1jqQkWmuMlKM6S0IHpV7w\nUAZ4PSFLUMnYGkhRJaoyBF2SIJ18tuRyDWRcW+ywMilKERcUNmohNMORwOphZ10HjoY+L1azafDG\ndP64YOrkM5u6wJFMuW/MVTyGewwyNmUvKyMn0ySWAu+H2n1OGtWieYHDd4oMmJsaywyo/3yJ1Fp8\ndY7oa8i8KmsZ+QJhrSBAFu+pHDBDxgDGBbm4/9tF+9OzShwJ0bZR75XPtm/ottmYg8hKLJb78bm4\ntcojp95iIzoE23ojRoK0OoEiRvviodMyKcJlAmHSJVQP+qzMfoQTFdlxqt+gZWfRu9d0MkrNb5Ck\nXM3V4gkLBPfaKhoEXefAq6aUBbBwqy1axMxzYuUBuYdH4sKzXjxKtRbUeSHLXqM8KjPrR06/74+0\nrcY8GapSUx96FyWVpJjLwqUT5LFsQune7T56eZM0vn/W8im+5ehaB8+yBYkEnKXDR/WZKKJqt4Am\ntQcDFKHPRU/vliYBorG5f71ANGSFLGkwlwWip5qXsxSufXNTfx9yKIpjmAuo1w41Ue/KLX1NXDeP\nAa/jte4fGGlYuFjpJ93zZX9hVyCS8Cibcx6/PBypQDyq2foYuJ+eyWdpZjrmlSMuhZQZotucHMtE\nZciaXq9letyhQlNLipbgu8pwUqIsZuf4UjPf+O2m3GwV1L5gSeeFLxBZ9KgCHNTJmYMwkplgx2gu\nhV09ucqZtwRCsz0lD0e9EskJvN1XNzPQUuXw7sRfIRk9D5l5Xhv3k4A2HlHxiARxRDM6kMxi6cdI\nzEVbZYmRARWH+kYANfDKnJzw4ZG2zBCFDN65pwmpxC0jeNww5/vW7czGSDPwGRLJDHQCwgbx1Laj\nQqX1cRsody8+1fQnz8oymPbQm08EyTpfIvtS/2SUIFL+\n"
    }

    /**
     * A fixed override of KeyStore's member, the same in every instance.
     */
    override fun getSignature(): String {
        return "DnfXDZ55wgN/fKN9ZTiK5PExt5F40tiJ4HtNdid3ocjJaGQnGASLkFkKjdEZp6XLEhkORu3E1Hbi\n8Kz08P17mP9Ble9VmGLEx5h2snIz7EtTXwuZJZ2TR8eOg8mVIXu8Vq2voKxhdgE2mUSjv7ZPEWBb\nqEtMwIpFzxzYLIdj2XIyhfxgWioZu09CdSjnIXOnEXBFk/G9DFg3JTOaAUAI4BX7qB+wpB81CPln\nF8chrsFuC/QO0yZ8Ku5OM4el5DwO7EXdkk+A5r2w5xrvpOAL0Yh12slsZOvYkZd/QcjcFA9wrkdO\nkV8A/hs0qR0VxGGZELlWeg2GdJqrSBQjyuJeZUbrJVcPiqZsz9A/XNqdef++6Q2cl9eXoZSskPUa\nGSP5DdtoJGt9AxJH7zHC55aNokVms93greKQX07WR45rZXgWRMJkyJ3L4juYg5pO+gS1vb44vASC\nYHHxIZPiAthxM7NWZVqLr2BdR9B2j/9t86Dcn5na9E+QWmqNP7Ry1ECf+sgYQYpaXxaYXRiAsweV\n+hSRvHZKLXb7jBe9wq00FSXmPAUh+xne9m6O4Ox/9DjBsGlLxBBBLT6xfMNz/VoBtUEgGE5GNSer\nSwlCkRdQmNQjbup9S0zLg+h2Qg/xecyuK52P/VrScQDIqkrUvNU9Laa3VvsMqDx8hcwu3sjWQiT3\n7XqhSrEJG/MsLdSdu+LMZ9a6W9YkDk1RACVkDPEbhT1KfYRG71err8rJcCwIt0xknvuuur4oYGBN\nIuTTtmUkYsA7s6gZsgjE6LrhbVuUTkerKiRMIKbVurPRKp5K13AdArwggl7Kgmk7zi1pv/VbyIZL\nfsaI+HZ5tJUE5c2KtN3MCNYZinpr2j5pBoSwGaNj2YWuvWy7ai/rp19g1rUJEVGnx1vsUCbKGVaD\ngBShfY7wZCki3QTXuSGoiY5GWUmAbeIaGfE6vJ+aNUblOb394lhyNtTUquQyKZ6in2O+GaWbBQ4U\nr29yXae7WwFDsjFwOiM3vYPtc36kP+n4HMG6J5Gby6nGvzCuEpTkrEsADm9FLjJ8p2dfI2++io3j\ny0Qw1gT6qeru7ZmLccx17Hp1usB6/4df6GJYNz6cDqkhOHi+KwAV2LuQFgbHe4cqS2VPA1U4VoQj\njq5nOqkqf6BO4NRE6ipIT3mzY4rra0Kqqd1JqLEuTgH9W3kERnvtKeTwlDhSGomu4sePvnpm04sl\nATp6SgOwMqNbxFzrtpBprdVnnNfxauMcxCWPrjOowYl629LnxsGApbNJajaDWWQFHAxYIyNYx0D8\nriF+R2J4Ygmr3myhNzwIr0FnKltuLPG3t64gzTJ6TXltpQec2AHNWfGrJqfOL3cnop+yF7lzj0tj\nGa5hoESHn7oObG9H/fMrRtcqSRDIReUmrQZRLumylOUHeT3TRxeeGdAVdNvB/lQmUUliLH1ecZ6h\nLuiOMJv6b5p+FP7ftxSZ9TwDgM4AxusPS9uMYe7cKcdnfPcvsPdfO2EzPuTD1/mQjqk/heXaJNnc\nX/RmU1PhU9N8DFh9E0qFmxduO2yf7vVUCSwp4x+r/UkqkS0RWNy2RL50UkMiZrdlQ3lARTKYwmaK\nlemY13y5g1uErWaV0Y04Hrnfzazy/lHSf+CFFELg3c9aXgA6s0sG3yYjA5T0k3cwcjRKZLY7vpFW\nBbjRSZd8ku0tdlf1OkyiLKJB2oa3nB1wKNuun1SghV2k093bTxc8lVkkJwG+tyO1E88xMxVLJig4\n36JtWDeW+B6SCmmrKsTZq7Yftk1bJ7dsYOVNeEI7UpAXEO4LHTPF/MzKSTrjmmbNvHZRabbMnvZN\n0w7HQ2Yi2f0ivmjrYFLb90fHc5EJPGWSTUHAMLOOldnskU5NJNlrDws25WQwXng6tDdlM4QoES8C\nogBpenF/fRZdD2MtJP0pDLCWxCCZ8OZpr9Y1RfkmLsKHKWgXKktVehR9uvdq7lnr1GUvSVNm4/iC\nWrNBQDWE7WnMU0uyXHc8G533+K9Dc8g0KFn8oNIBCvE5AnYwRfTzFrD11uJ0uLuQluBEJR1N1gNs\nfZVkCS8MNpTuh33YT1g7sfXAJTYEqsdf51bvuOVzUli03li96fRA4cGOMQ+g\n"
    }

    // Not supported by this class
    protected open fun writeToJson(json: JSONObject) {
        // AbstractMethodError is an Error, not an Exception, so a catch (e: Exception) around a
        // call does not catch it.
        throw AbstractMethodError()
    }
}
