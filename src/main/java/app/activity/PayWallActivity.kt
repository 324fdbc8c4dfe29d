/*
 * Shows a paywall: onCreate sets the layout, wires up the close button and purchase view, attaches
 * a BillingViewModel and fills in the terms links. Product data from the view model's LiveData is
 * bound to the purchase view, and buy taps return through onBuyRequested to the view model. The
 * screen finishes when there are no products, when the product at key 4 is missing or fails to
 * bind, or when premium data is false. Error and message data open dialogs.
 */
package app.activity

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProvider
import app.billing.product.AppVersion
import app.billing.product.PurchaseResult
import app.consent.ConsentManager
import app.consent.R as ConsentR
import com.fenlavo.R
import com.fenlavo.billing.widget.BaseProductView
import com.fenlavo.billing.widget.PurchaseOptionView
import com.fenlavo.common.view.viewmodel.BillingViewModel
import media.CollectionUtils
import media.StringUtils

open class PayWallActivity : BaseActivity(), BaseProductView.BuyRequestListener {

    /**
     * Assigned in initViews, which onCreate calls before initViewModel and updateTerms; both of
     * those use it.
     */
    protected lateinit var payWallView: PurchaseOptionView
    private lateinit var billingViewModel: BillingViewModel

    /**
     * Called by the purchase view after initViews registers this activity as its listener; a null
     * product is passed on unchanged.
     */
    override fun onBuyRequested(product: PurchaseResult?) {
        billingViewModel.buy(product, this)
    }

    /**
     * Left empty; all observation is set up in initViewModel.
     */
    override fun observeViewModel() {
    }

    protected open fun onProductsLoaded(array: SparseArray<AppVersion>?) {
        if (CollectionUtils.isEmpty(array)) {
            finish()
        }
        // Only the entry at key 4 is shown; finish is called when that key is absent or bindItem
        // returns false.
        array!!.get(4)?.let {
            payWallView.apply {
                if (!bindItem(it)) {
                    finish()
                }
            }
        } ?: finish()
    }

    /**
     * Example: with both URLs set, the text is the policy link, then "&nbsp;&nbsp; •
     * &nbsp;&nbsp;", then the terms link. With only one URL set, that link stands alone, and with
     * neither, null is passed to setTerms.
     */
    open fun updateTerms() {
        val termsConfig = ConsentManager.getInstance().provider.createTermsConfig()

        val policy = StringUtils.getString(ConsentR.string.privacy_policy)
        val terms = StringUtils.getString(ConsentR.string.terms_conditions)

        val termsPolicyHtml =
            termsConfig.privacyPolicyUrl?.ifEmpty { null }?.let { "<a href=\"$it\">$policy</a>" }
        val termsConditionHtml =
            termsConfig.termsUrl?.ifEmpty { null }?.let { "<a href=\"$it\">$terms</a>" }

        val privacy = when {
            termsPolicyHtml.isNullOrEmpty() && termsConditionHtml.isNullOrEmpty() -> null
            termsConditionHtml.isNullOrEmpty() -> termsPolicyHtml
            termsPolicyHtml.isNullOrEmpty() -> termsConditionHtml
            else -> {
                val nbsp = "&nbsp;&nbsp;"
                val separator = nbsp + " \u2022 " + nbsp// "•"
                termsPolicyHtml + separator + termsConditionHtml
            }
        }
        payWallView.apply {
            setTerms(privacy)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed on to the view model after the base class has handled
        // it.
        billingViewModel.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paywall)
        // Must run first: the LiveData callbacks and updateTerms both rely on payWallView being
        // assigned.
        initViews()
        initViewModel()
        updateTerms()
    }

    protected open fun initViewModel() {
        billingViewModel = ViewModelProvider(this)[BillingViewModel::class.java].apply {
            // The view model observes this activity's lifecycle.
            this@PayWallActivity.lifecycle.addObserver(this)

            getProductsData().observe(this@PayWallActivity) {
                onProductsLoaded(it)
            }

            // exception processor
            getErrorData().observe(this@PayWallActivity) { exception ->
                exception?.let {
                    createErrorDialog(it).show()

                }
            }

            // message
            getMessageData().observe(this@PayWallActivity) { message ->
                message?.let {
                    messageDialog(StringUtils.getString(R.string.paywall_message), it)
                        .show()
                }
            }

            getPremiumData().observe(this@PayWallActivity) { ready ->
                if (ready == false) {
                    // Only an explicit false closes the screen; null and true leave it open.
                    finish()
                }
            }
        }
    }

    protected open fun initViews() {
        // The !! throws if the layout has no close button with this ID.
        findViewById<ImageButton>(R.id.paywall_close)!!
            .setOnClickListener {
                finish()
            }

        payWallView = findViewById<PurchaseOptionView>(R.id.paywall_purchase_view)!!
        payWallView.apply {
            setBuyRequest(this@PayWallActivity)
        }
    }

    companion object
}
