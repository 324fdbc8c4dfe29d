package com.fenlavo.common.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.t_2
import callback.ResultCallback
import app.consent.ConsentManager
import event.EventLiveData
import java.util.concurrent.Callable
import jb.l_2
import jb.p_2
import app.core.ServiceLocator
import mb.a_2
import app.purchase.SettingsBillingTask
import zb.b_2

open class CheckerViewModel : LifecycleViewModel() {

    private val disposables = a_2()
    val result = t_2<Int>()

    protected fun startCheck() =
        runChecks { checkState(this) }

    // Returns the code of the first state that applies, or -1 when none does.
    protected fun computeState(): Int {
        // Order sets priority: the first true branch wins, so disabled (2) hides every later
        // state, and isCheckable is consulted only when no fixed state applies. Reordering changes
        // the code callers see.
        return when {
            ServiceLocator.getInstance().settings().isDisabled() -> 2
            isBlocked() -> 1
            ServiceLocator.getInstance().settings().isRestricted() -> 3
            hasPendingReceipt(false) -> 4
            isTrialExpired() -> 7
            isSkipped() -> 8
            isForced() -> 10
            // This path always asks the checker with forVideo true, and it can still yield -1.
            isCheckable() -> resolveState(true)
            else -> -1
        }
    }

    open val checker get() = ServiceLocator.getInstance().checker()

    /**
     * Checker results 1 and 2 map to states 5 and 6. Any other result becomes -1, the same as no
     * state.
     */
    fun resolveState(forVideo: Boolean) = when (checker.resolve(forVideo)) {
        1 -> 5
        2 -> 6
        else -> -1
    }

    open fun setResult(result: Int) {
        this.result.o(result)
    }

    open fun applyConfig() {
        val usAppVersion = ServiceLocator.getInstance().settings().appVersion()
        checker.configure(usAppVersion)
    }

    /**
     * Every run is added to disposables. The error override is empty, so a failed check leaves
     * result as it was.
     */
    fun runChecks(callable: Callable<p_2<Int>>) {
        val subscription = l_2
            .e(callable)
            .n(bc.a_2.b())
            .l(lb.a_2.a())
            .o(object : b_2<Int>() {
                override fun onSuccess(value: Int) {
                    setResult(value)
                }

                override fun a(e: Throwable) {
                }
            })
        disposables.b(subscription)
    }

    fun runChecksFor(forVideo: Boolean) =
        runChecks { checkStateFor(this, forVideo) }

    override fun onPause() {
        disposables.f()
    }

    /**
     * Both runs end in setResult, so result may hold 9 from the info check or a state code from
     * startCheck.
     */
    override fun onResume() {
        startInfoCheck()
        startCheck()
    }

    open fun isCheckable(): Boolean {
        return true
    }

    open fun startInfoCheck() =
        runChecks { checkInfoState(this) }

    /**
     * Returns false when receipt checks are off or product 2 is owned. A null consents also gives
     * false.
     */
    protected open fun hasPendingReceipt(subs: Boolean): Boolean {
        val receiptCheckEnabled = ServiceLocator.getInstance().settings().isReceiptCheckEnabled()
        val clearAdsType = ServiceLocator.getInstance().products().isOwned(2)
        return if (!receiptCheckEnabled || clearAdsType) {
            false
        } else ServiceLocator.getInstance().settings().consents()?.hasReceipt(subs) == true
    }

    open fun isTrialExpired(): Boolean {
        val times = ServiceLocator.getInstance().settings().times()
        return times.isExpired()
    }

    open fun isSkipped(): Boolean {
        return false
    }

    protected open fun isForced(): Boolean {
        return false
    }


    /**
     * The same callback instance is added in onCreateView and removed in onDestroyView, so removal
     * matches registration.
     */
    open class Main : CheckerViewModel() {
        private val responses = EventLiveData<SettingsBillingTask.TaskResult>()
        private val errors = t_2<Throwable>()
        private val callback =
            object : ResultCallback<SettingsBillingTask.TaskResult> {
                override fun onResult(response: SettingsBillingTask.TaskResult) {
                    responseData.m(response)
                }

                override fun onError(throwable: Throwable) {
                    errorData.m(throwable)
                }
            }

        protected val responseData: EventLiveData<SettingsBillingTask.TaskResult>
            get() {
                return responses
            }
        protected val errorData: t_2<Throwable>
            get() {
                return errors
            }
        val response: LiveData<SettingsBillingTask.TaskResult>
            get() {
                return responseData
            }
        val error: LiveData<Throwable>
            get() {
                return errorData
            }

        private fun releaseIfEnabled() {
            if (isCheckEnabled()) {
                val signatures = ServiceLocator.getInstance().billing()
                signatures.release()
            }
        }

        fun startChecking() {
            val signatures = ServiceLocator.getInstance().billing()
            signatures.start()
        }

        open fun isCheckEnabled(): Boolean {
            return true
        }

        override fun onCreateView() {
            ServiceLocator
                .getInstance()
                .billing()
                .addCallback(callback)
        }

        override fun onDestroyView() {
            ServiceLocator
                .getInstance()
                .billing()
                .removeCallback(callback)
        }

        /**
         * super runs both checks first, then billing is released only when isCheckEnabled is true.
         * Service and Info skip the release.
         */
        override fun onResume() {
            super.onResume()
            releaseIfEnabled()
        }
    }

    /**
     * With these overrides computeState can only give disabled, blocked, restricted, skipped or
     * forced states, or -1.
     */
    open class Service : Main() {
        override fun isCheckEnabled(): Boolean {
            return false
        }

        override fun isCheckable(): Boolean {
            return false
        }

        override fun hasPendingReceipt(subs: Boolean): Boolean {
            return false
        }

        override fun isTrialExpired(): Boolean {
            return false
        }
    }

    open class Info : Main() {
        override fun isPendingCheck() =
            ServiceLocator.getInstance().settings().isInfoEnabled()

        override fun isCheckEnabled(): Boolean {
            return false
        }

        override fun isCheckable(): Boolean {
            return false
        }

        override fun hasPendingReceipt(subs: Boolean): Boolean {
            return false
        }

        override fun isTrialExpired(): Boolean {
            return false
        }
    }

    /**
     * True only when info is enabled and product 9 or 2 is owned. Info drops the ownership
     * condition.
     */
    protected open fun isPendingCheck(): Boolean {
        return ServiceLocator.getInstance().settings().isInfoEnabled() && ((ServiceLocator.getInstance().products().isOwned(9) || ServiceLocator.getInstance().products().isOwned(2)))
    }

    protected open fun isBlocked(): Boolean {
        return ConsentManager.createConsentForm().isConsentRequired()
    }

    open fun isActive(): Boolean {
        return true
    }

    companion object {
        /**
         * An inactive model gives -1 without computing any state.
         */
        @JvmStatic
        private fun checkState(model: CheckerViewModel) =
            if (model.isActive()) {
                l_2.i(model.computeState())
            } else {
                l_2.i(-1)
            }

        @JvmStatic
        private fun checkInfoState(model: CheckerViewModel) =
            l_2.i(
                if (model.isPendingCheck())
                    9
                else
                    -1
            )

        /**
         * When isCheckable is false, the result is -1 and the checker is never asked. Service and
         * Info both take this branch.
         */
        @JvmStatic
        private fun checkStateFor(model: CheckerViewModel, forVideo: Boolean) =
            if (model.isCheckable()) {
                l_2.e { checkStateNow(model, forVideo) }
            } else {
                l_2.i(-1)
            }

        @JvmStatic
        private fun checkStateNow(model: CheckerViewModel, forVideo: Boolean) =
            l_2.i(model.resolveState(forVideo))
    }
}
