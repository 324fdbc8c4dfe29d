/*
 * Gates the main checker on CheckerState status and an active subscription.
 */
package com.lorsalin.Dewdrop.helper

import com.fenlavo.common.billing.core.TrialAndSubs
import com.fenlavo.common.view.viewmodel.CheckerViewModel

class MainCheckerViewModel : CheckerViewModel.Main() {

    override fun isEnabled() = CheckerState.status.isActive()

    override fun shouldCheck(): Boolean {
        // Also requires items 9 and 8 to be checked; && short-circuits, so items are read only
        // when subscribed.
        return TrialAndSubs.getInstance().isSubscriptionActive() && CheckerState.items.isChecked(9) && CheckerState.items.isChecked(8)
    }
}
