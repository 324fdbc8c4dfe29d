/*
 * Extends the policy text fragment so that each checker response reloads the policy text. After
 * the parent view is set up, a CheckerViewModel.Main scoped to this fragment is registered as an
 * observer of the fragment's lifecycle. Its response is observed with the view lifecycle owner, so
 * delivery stops when the view is destroyed.
 */
package app.privacy2

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.fenlavo.common.view.viewmodel.CheckerViewModel
import com.fenlavo.privacypolicy.view.PolicyTextFragment
import app.purchase.SettingsBillingTask

class CheckerPolicyFragment : PolicyTextFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel()
    }

    private fun setupViewModel() {
        val viewModel = ViewModelProvider(this).get(CheckerViewModel.Main::class.java)
        lifecycle.addObserver(viewModel)
        // The result value is ignored, so any emission, null included, triggers a reload.
        viewModel.response.observe(viewLifecycleOwner, { handleCheckerUpdate(this, it) })
    }

    companion object {
        private fun handleCheckerUpdate(fragment: CheckerPolicyFragment, result: SettingsBillingTask.TaskResult?) {
            fragment.loadPolicyText()
        }
    }
}
