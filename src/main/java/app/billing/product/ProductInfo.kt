/*
 * Holds one product's id, purchase time in milliseconds and duration in days, and reads and writes
 * them as JSON. getRemainingDays turns these into days left. Builder creates an instance only from
 * a non-empty id, a positive purchase time and a receipt that Period.parse turns into a day count;
 * otherwise build returns null. Time and duration start at -1, which getRemainingDays treats as
 * unknown.
 */
package app.billing.product

import model.JsonModel
import java.util.concurrent.TimeUnit
import media.Period
import org.json.JSONObject

/**
 * Product id with its purchase time and duration in days, stored as JSON.
 */
class ProductInfo : JsonModel {

    /**
     * Reading this before a constructor or fromJson sets it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var productId: String
    /**
     * -1 marks an unknown time; any negative value makes getRemainingDays return -1.
     */
    private var purchaseTimeMillis: Long = -1
    private var durationDays: Int = -1

    constructor()

    constructor(productId: String, purchaseTimeMillis: Long, durationDays: Int) : this() {
        this.productId = productId
        this.purchaseTimeMillis = purchaseTimeMillis
        this.durationDays = durationDays
    }

    fun getProductId(): String = productId

    /** Days left, capped at the duration; 0 when expired, -1 when unknown. */
    fun getRemainingDays(): Int {
        if (durationDays >= 0 && purchaseTimeMillis >= 0) {
            // This is the time left in milliseconds, not an absolute expiry time.
            val expirationTimeMillis = purchaseTimeMillis +
                    TimeUnit.DAYS.toMillis(durationDays.toLong()) -
                    System.currentTimeMillis()

            return if (expirationTimeMillis > 0) {
                // Partial days round up: with 30 days bought 10.5 days ago, 19.5 days remain,
                // toDays gives 19 and the result is 20. At the very moment of purchase, toDays
                // gives 30 and adding 1 gives 31, which the cap brings back to 30.
                val days = TimeUnit.MILLISECONDS.toDays(expirationTimeMillis).toInt() + 1
                if (days > durationDays) durationDays else days
            } else 0
        }
        return -1
    }

    class Builder(
        val productId: String,
        private val purchaseTimeMillis: Long?
    ) {
        private var receipt: String? = null

        fun setReceipt(receipt: String?): Builder {
            this.receipt = receipt
            return this
        }

        fun build(): ProductInfo? {
            var product: ProductInfo? = null
            // An empty id, a null or non-positive time, or an empty receipt each yields null.
            if (productId.isNotEmpty() &&
                purchaseTimeMillis != null && purchaseTimeMillis > 0 &&
                !receipt.isNullOrEmpty()
            ) {
                // The receipt is read as a period, and a null parse or day count also leaves the
                // product null.
                val days = Period.parse(receipt)?.getDays()
                if (days != null) {
                    product = ProductInfo(
                        productId,
                        purchaseTimeMillis,
                        days
                    )
                }
            }
            return product
        }
    }

    /**
     * Keys "1" to "3" must match toJson; a missing time or duration reads back as -1, while a
     * missing id throws.
     */
    override fun fromJson(json: JSONObject) {
        setProductId(json.getString("1"))
        purchaseTimeMillis = json.optLong("2", -1)
        durationDays = json.optInt("3", -1)
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        // Throws if the id was never set, since reading the lateinit field fails.
        json.put("1", getProductId())
        json.put("2", purchaseTimeMillis)
        json.put("3", durationDays)
        return json
    }

    fun setProductId(productId: String) {
        this.productId = productId
    }

    companion object
}
