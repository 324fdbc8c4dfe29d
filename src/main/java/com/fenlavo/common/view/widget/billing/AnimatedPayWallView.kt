/*
 * Extends a purchase option view with a Lottie animation that is chosen in the background each
 * time an item binds successfully. doInBackground returns a Pair whose first element tags the
 * source: 1 for a non-empty premium value from the settings' consents, 0 for the app config's
 * default paywall animation. onResult loads tag 1 as a URL and tag 0 as JSON, and skips null or
 * empty strings. findViews must run before loadAnimation, because onResult writes to the lateinit
 * lottieView.
 */
package com.fenlavo.common.view.widget.billing

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.fenlavo.billing.widget.PurchaseOptionView
import app.functional.Pair
import app.core.ServiceLocator
import app.billing.product.AppVersion
import app.billing.AppBase
import app.purchase.CoroutineTask
import ui.R

@Suppress("DEPRECATION")
open class AnimatedPayWallView : PurchaseOptionView {

    protected lateinit var lottieView: LottieAnimationView

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bindViews() {
        setOrientation(LinearLayout.VERTICAL)
        // Inflating with `this` as the root attaches the layout's children directly to this
        // vertical LinearLayout.
        val view = inflate(context, R.layout.view_animated_paywall, this)
        findViews(view)
    }

    override fun bindItem(item: AppVersion?): Boolean {
        val bound = super.bindItem(item)
        // A failed bind leaves the previous animation in place.
        if (bound) loadAnimation(item)
        return bound
    }

    protected override fun findViews(view: View) {
        super.findViews(view)
        // The !! throws if the inflated layout lacks paywall_media_view.
        lottieView = view.findViewById<LottieAnimationView>(R.id.paywall_media_view)!!
        // Load failures are only printed; nothing else reacts to them.
        lottieView.setFailureListener {
            it.printStackTrace()
        }
    }

    protected open fun loadAnimation(item: AppVersion?) {
        object : CoroutineTask<Pair<Int, String?>>() {
            override suspend fun doInBackground(): Pair<Int, String?> {
                val consents = ServiceLocator.getInstance().getSettings<AppBase>().consents()
                val premiumAnimationOrJson = consents?.premiumAnimation()?.toString()
                // A premium value that is null or empty falls through to the default animation.
                return if (premiumAnimationOrJson != null && !premiumAnimationOrJson.isEmpty()) {
                    Pair(1, premiumAnimationOrJson)
                } else {
                    val defaultAnimationOrJson = ServiceLocator.getAppConfig().payWall().defaultAnimation()
                    Pair(0, defaultAnimationOrJson)
                }

            }

            override fun onResult(value: Pair<Int, String?>) {
                val animationOrJson = value.second
                if (animationOrJson == null || animationOrJson.isEmpty()) return
                when (value.first) {
                    0 -> lottieView.setAnimationFromJson(animationOrJson)
                    1 -> lottieView.setAnimationFromUrl(animationOrJson)
                }
            }
        }.execute()
    }

    companion object
}
