/*
 * Computes an integer state code in the background and publishes it on the main thread through
 * `result`, where -1 means no state applies. onResume subscribes the info check and then the main
 * check, and both write to the same `result`, so whichever value arrives later wins; onPause
 * clears the pending subscriptions. The nested Main, Service and Info classes override the
 * predicate methods that `computeState` and the companion helpers consult. Main also registers a
 * billing callback when its view is created, removes it when the view is destroyed, and forwards
 * billing results and errors to LiveData.
 */
package com.fenlavo.common.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import callback.ResultCallback
import app.consent.ConsentManager
import event.EventLiveData
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import app.core.ServiceLocator
import app.purchase.SettingsBillingTask

open class CheckerViewModel : LifecycleViewModel() {

    /**
     * Holds every subscription made by runChecks; `clear` rather than `dispose` keeps it usable,
     * so onResume can add to it again after onPause.
     */
    private val disposables = CompositeDisposable()
    val result = MutableLiveData<Int>()

    protected fun startCheck() =
        runChecks { checkState(this) }

    // Returns the code of the first state that applies, or -1 when none does.
    protected fun computeState(): Int {
        // The branches are tested in order and the first true one wins, so if the app is both
        // disabled and blocked the result is 2. If only isCheckable holds and
        // checker.resolve(true) returns 1, the result is 5.
        return when {
            ServiceLocator.getInstance().settings().isDisabled() -> 2
            isBlocked() -> 1
            ServiceLocator.getInstance().settings().isRestricted() -> 3
            hasPendingReceipt(false) -> 4
            isTrialExpired() -> 7
            isSkipped() -> 8
            isForced() -> 10
            isCheckable() -> resolveState(true)
            else -> -1
        }
    }

    /**
     * Looked up from ServiceLocator on every access rather than cached; open so a subclass can
     * supply a different checker.
     */
    open val checker get() = ServiceLocator.getInstance().checker()

    /**
     * Maps the checker's codes into this class's range: 1 becomes 5, 2 becomes 6, and any other
     * value becomes -1.
     */
    fun resolveState(forVideo: Boolean) = when (checker.resolve(forVideo)) {
        1 -> 5
        2 -> 6
        else -> -1
    }

    open fun setResult(result: Int) {
        // Assigning `value` requires the main thread, which runChecks guarantees by observing on
        // AndroidSchedulers.mainThread().
        this.result.value = result
    }

    open fun applyConfig() {
        val usAppVersion = ServiceLocator.getInstance().settings().appVersion()
        checker.configure(usAppVersion)
    }

    /**
     * Single.defer delays calling the callable until subscription, so the check itself runs on an
     * io thread rather than on the caller's thread.
     */
    fun runChecks(callable: Callable<SingleSource<Int>>) {
        val subscription = Single
            .defer(callable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Int>() {
                override fun onSuccess(value: Int) {
                    setResult(value)
                }

                // A failing check posts nothing, so `result` keeps whatever value it last held.
                override fun onError(e: Throwable) {
                }
            })
        disposables.add(subscription)
    }

    /**
     * Skips the priority chain in computeState and only consults isCheckable and the checker.
     */
    fun runChecksFor(forVideo: Boolean) =
        runChecks { checkStateFor(this, forVideo) }

    override fun onPause() {
        // Disposes in-flight checks, so a check that finishes after the pause never reaches
        // setResult.
        disposables.clear()
    }

    override fun onResume() {
        startInfoCheck()
        startCheck()
    }

    /**
     * Service and Info return false here, which sends computeState's last branch to -1 and makes
     * checkStateFor emit -1 without calling the checker.
     */
    open fun isCheckable(): Boolean {
        return true
    }

    open fun startInfoCheck() =
        runChecks { checkInfoState(this) }

    protected open fun hasPendingReceipt(subs: Boolean): Boolean {
        val receiptCheckEnabled = ServiceLocator.getInstance().settings().isReceiptCheckEnabled()
        val clearAdsType = ServiceLocator.getInstance().products().isPurchased(2)
        // Example: with receipt checking enabled and product 2 not purchased, the answer comes
        // from settings.hasReceipt(subs); purchasing product 2 forces false.
        return if (!receiptCheckEnabled || clearAdsType) {
            false
        } else ServiceLocator.getInstance().settings().hasReceipt(subs)
    }

    open fun isTrialExpired(): Boolean {
        return ServiceLocator.getInstance().settings().isExpired()
    }

    open fun isSkipped(): Boolean {
        return false
    }

    protected open fun isForced(): Boolean {
        return false
    }


    /**
     * Bridges billing task callbacks to LiveData; postValue lets the callback be delivered from
     * any thread.
     */
    open class Main : CheckerViewModel() {
        private val responses = EventLiveData<SettingsBillingTask.TaskResult>()
        private val errors = MutableLiveData<Throwable>()
        /**
         * Kept in a field so the same instance that onCreateView registers can be removed in
         * onDestroyView.
         */
        private val callback =
            object : ResultCallback<SettingsBillingTask.TaskResult> {
                override fun onResult(response: SettingsBillingTask.TaskResult) {
                    responseData.postValue(response)
                }

                override fun onError(throwable: Throwable) {
                    errorData.postValue(throwable)
                }
            }

        /**
         * Protected accessors let subclasses post to the same holders that `response` and `error`
         * expose read-only.
         */
        protected val responseData: EventLiveData<SettingsBillingTask.TaskResult>
            get() {
                return responses
            }
        protected val errorData: MutableLiveData<Throwable>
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
                signatures.runOptionalTask()
            }
        }

        /**
         * Unlike releaseIfEnabled, this runs the settings task regardless of isCheckEnabled.
         */
        fun startChecking() {
            val signatures = ServiceLocator.getInstance().billing()
            signatures.runSettingsTask()
        }

        open fun isCheckEnabled(): Boolean {
            return true
        }

        override fun onCreateView() {
            ServiceLocator
                .getInstance()
                .billing()
                .withCallback(callback)
        }

        override fun onDestroyView() {
            ServiceLocator
                .getInstance()
                .billing()
                .task.removeCallback(callback)
        }

        /**
         * super runs both checks first, then the optional settings and purchase refresh runs only
         * when isCheckEnabled is true. Service and Info skip the refresh.
         */
        override fun onResume() {
            super.onResume()
            releaseIfEnabled()
        }
    }

    /**
     * With these overrides computeState can only yield 2, 1, 3 or -1, and the billing refresh on
     * resume is skipped.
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
        /**
         * Drops the purchase requirement of the base isPendingCheck, so the info code 9 depends
         * only on the info setting.
         */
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

    protected open fun isPendingCheck(): Boolean {
        // True only when the info setting is on and product 9 or product 2 is purchased;
        // checkInfoState turns this into code 9.
        return ServiceLocator.getInstance().settings().isInfoEnabled() && ((ServiceLocator.getInstance().products().isPurchased(9) || ServiceLocator.getInstance().products().isPurchased(2)))
    }

    protected open fun isBlocked(): Boolean {
        // Consent being required yields code 1, which ranks below the disabled state in
        // computeState.
        return ConsentManager.getInstance().isConsentRequired()
    }

    open fun isActive(): Boolean {
        // Returning false makes checkState emit -1 without evaluating computeState at all.
        return true
    }

    companion object {
        @JvmStatic
        private fun checkState(model: CheckerViewModel) =
            if (model.isActive()) {
                // computeState runs here, inside the deferred callable, so all of its lookups
                // happen on the io thread.
                Single.just(model.computeState())
            } else {
                Single.just(-1)
            }

        @JvmStatic
        private fun checkInfoState(model: CheckerViewModel) =
            Single.just(
                if (model.isPendingCheck())
                    9
                else
                    -1
            )

        @JvmStatic
        private fun checkStateFor(model: CheckerViewModel, forVideo: Boolean) =
            if (model.isCheckable()) {
                // isCheckable is evaluated first; only when it is true does the inner defer call
                // resolveState at subscription time.
                Single.defer { checkStateNow(model, forVideo) }
            } else {
                Single.just(-1)
            }

        @JvmStatic
        private fun checkStateNow(model: CheckerViewModel, forVideo: Boolean) =
            Single.just(model.resolveState(forVideo))
    }
}
