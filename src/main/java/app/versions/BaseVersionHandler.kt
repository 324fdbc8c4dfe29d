/*
 * Inflates the versions layout, binds the list and the year and month product views, and connects
 * them to a fragment-scoped BillingViewModel. Products from the ViewModel go to onAppVersions,
 * where subclasses place them. Errors and messages are shown through the host CoreActivity. Buy
 * taps on either card come back to onBuyRequested and go to the ViewModel's buy.
 */
package app.versions

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.billing.product.AppVersion
import app.billing.product.PurchaseResult
import app.plant.ui2.AppVersionController
import base.CoreActivity
import com.fenlavo.billing.widget.BaseProductView
import com.fenlavo.common.view.viewmodel.BillingViewModel
import com.fenlavo.common.view.widget.billing.BillingView
import com.lorsalin.Dewdrop.R

/**
 * The versions page: the purchase offers, as a list or as year and month cards. Subclasses place
 * the offers; a buy request goes to billing.
 */
abstract class BaseVersionHandler : Fragment(), BaseProductView.BuyRequestListener {

    protected lateinit var versionList: BillingView
    protected lateinit var yearView: BaseProductView
    protected lateinit var monthView: BaseProductView
    protected lateinit var yearContainer: View
    protected lateinit var monthContainer: View
    private lateinit var billingViewModel: BillingViewModel

    abstract fun onAppVersions(appVersions: SparseArray<AppVersion>)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_versions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! calls make a layout that lacks any of these ids fail at once with
        // NullPointerException.
        versionList = view.findViewById<BillingView>(R.id.version_list)!!
        yearView = view.findViewById<BaseProductView>(R.id.year_view)!!
        monthView = view.findViewById<BaseProductView>(R.id.month_view)!!
        yearContainer = view.findViewById<View>(R.id.year_container)!!
        monthContainer = view.findViewById<View>(R.id.month_container)!!
        yearView.setBuyRequest(this)
        monthView.setBuyRequest(this)
        // ViewModelProvider(this) keeps one ViewModel for the fragment across view recreation, and
        // each new view lifecycle adds it as an observer.
        billingViewModel = ViewModelProvider(this)[BillingViewModel::class.java].also {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }
        // The cast throws ClassCastException unless the hosting activity is a CoreActivity.
        val host = requireActivity() as CoreActivity
        billingViewModel.productsData.observe(viewLifecycleOwner) { onAppVersions(it) }
        // Null values are skipped, so a null in errorData or messageData shows nothing.
        billingViewModel.errorData.observe(viewLifecycleOwner) { it?.let(host::showError) }
        billingViewModel.messageData.observe(viewLifecycleOwner) {
            it?.let { message -> host.messageDialog(getString(R.string.paywall_message), message).show() }
        }
    }

    override fun onBuyRequested(product: PurchaseResult?) {
        // A null product is passed on unchanged, along with the current activity.
        billingViewModel.buy(product, requireActivity())
    }

    companion object {
        /**
         * The app's versions page.
         */
        @JvmStatic
        fun newInstance(): BaseVersionHandler = AppVersionController()
    }
}
