/*
 * Skips the check once the store reports a purchase, and keeps the inherited pending-check state
 * unchanged.
 */
package com.lorsalin.Dewdrop.presentation.activity

import com.fenlavo.common.view.viewmodel.CheckerViewModel

import app.billing.AppServices
import app.core.ServiceLocator

class MainCheckerViewModel : CheckerViewModel.Main() {

    override fun isSkipped() = ServiceLocator.get(AppServices::class.java)
        .getStore().isPurchased()

    override fun isPendingCheck() = super.isPendingCheck()
}
