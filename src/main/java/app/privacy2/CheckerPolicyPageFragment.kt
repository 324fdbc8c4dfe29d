/*
 * Extends the policy list fragment so that every checker response reloads the policy list. The
 * view model is scoped to this fragment and watches the fragment's lifecycle. Responses are
 * observed only while the view lifecycle is active, and the setup runs after super.onViewCreated
 * has built the view.
 */
package app.privacy2

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.fenlavo.common.view.viewmodel.CheckerViewModel
import com.fenlavo.privacypolicy.view.PolicyListFragment
import app.purchase.SettingsBillingTask

class CheckerPolicyPageFragment : PolicyListFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel()
    }

    private fun setupViewModel() {
        val viewModel = ViewModelProvider(this).get(CheckerViewModel.Main::class.java)
        lifecycle.addObserver(viewModel)
        // The emitted TaskResult is not used; each update, null or not, calls loadPolicy.
        viewModel.response.observe(viewLifecycleOwner, { handleCheckerUpdate(this, it) })
    }

    companion object {
        private fun handleCheckerUpdate(fragment: CheckerPolicyPageFragment, result: SettingsBillingTask.TaskResult?) {
            fragment.loadPolicy()
        }
    }
}
