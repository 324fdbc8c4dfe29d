/*
 * Sets up a policy activity that uses the two checker-aware fragments. The step controller gets
 * two groups of steps: the first holds a BusAwareController config and the policy step, and the
 * second holds the first, dialog and third steps, in that order.
 */
package app.privacy2

import app.lifecycle.BusAwareController
import com.fenlavo.privacypolicy.view.PolicyListFragment
import com.fenlavo.privacypolicy.view.PolicyTextFragment
import com.fenlavo.privacypolicy.view.PrivacyPolicyActivity
import lifecycle.Step

open class PrivacyPolicyScreen : PrivacyPolicyActivity() {
    override fun createPolicyTextFragment(): PolicyTextFragment? {
        return CheckerPolicyFragment()
    }

    override fun createPolicyListFragment(): PolicyListFragment? {
        return CheckerPolicyPageFragment()
    }

    override fun init() {
        stepController.initialize(
            this,
            arrayOf<Step>(createConfig(), getPolicyStep()),
            arrayOf<Step>(getFirstStep(), getDialogStep(), getThirdStep())
        )
    }

    /**
     * Creates a new controller on every call, so each init gets its own instance.
     */
    protected fun createConfig() = BusAwareController()
}
