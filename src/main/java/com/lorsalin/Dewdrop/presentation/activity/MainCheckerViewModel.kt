package com.lorsalin.Dewdrop.presentation.activity

import com.fenlavo.common.view.viewmodel.CheckerViewModel

import app.billing.ServiceLocator as BillingServiceLocator
import app.core.ServiceLocator

class MainCheckerViewModel : CheckerViewModel.Main() {

    /**
     * The check is skipped once the billing purchases report a purchase.
     */
    override fun isSkipped() = ServiceLocator.getComponent(BillingServiceLocator::class.java)
        .getPurchases().isPurchased()

    override fun isPendingCheck() = super.isPendingCheck()
}
