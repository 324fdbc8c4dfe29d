/*
 * Connects a shared view model to the activity lifecycle and turns its LiveData outputs into UI
 * actions. Integer commands from getResult go through handleCommand to dialogs, the in-app review
 * flow or overridable no-op hooks. Billing task results go to refreshData, and errors go to
 * onError. The view model is built lazily by getViewModel through createViewModel, so subclasses
 * can supply their own. Dialog buttons act on the service locator's checker, for example opening
 * the store URL, postponing a prompt or skipping an update.
 */
package app.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Observer;

import app.campaign.CampaignDialogFragment;
import app.consent.ConsentManager;
import app.model.SilentException;
import app.paywall.PurchasePage;
import app.purchase.SettingsBillingTask;

import base.CoreActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.fenlavo.common.view.viewmodel.CheckerViewModel;

import common.Strings;
import common.TransitionAnims;

import dialog.MessageDialog;

import lifecycle.ActivityHelper;

import links.LinkOpener;

import media.AppLogger;
import media.StringUtils;

import app.core.ServiceLocator;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public abstract class BaseActivity extends CoreActivity {

    /**
     * Filled lazily by getViewModel. refreshData reads the field directly, so it does nothing
     * until getViewModel has run at least once.
     */
    protected CheckerViewModel.Main viewModel;

    @Override
    protected void onInit() {
        // Observers are attached only after CoreActivity's own onInit has completed.
        super.onInit();
        observeViewModel();
    }

    /**
     * Override point for a different view model. getViewModel calls this only while the field is
     * null, so a null return makes every later getViewModel call try again, and observeViewModel
     * then wires nothing.
     */
    protected CheckerViewModel.Main createViewModel() {
        return new CheckerViewModel.Main();
    }

    protected CheckerViewModel.Main getViewModel() {
        if (viewModel == null) {
            viewModel = createViewModel();
        }
        return viewModel;
    }

    protected void onPreload() {
    }

    protected void onStartSetup() {
    }

    protected void onErrorShown() {
    }

    protected void onError(Throwable error) {
        // A SilentException ends here with no UI; any other throwable is passed to showError.
        if (error instanceof SilentException) {
            return;
        }
        showError(error);
    }

    protected void onReset() {
    }

    protected void onDialogDismissed() {
    }

    //region Data Operations

    protected void observeViewModel() {
        final CheckerViewModel.Main vm = getViewModel();
        if (vm != null) {
            // Registering the view model as a lifecycle observer lets it follow this activity's
            // lifecycle events. Passing this as the LiveData owner binds each of the three
            // subscriptions to the activity, so callbacks arrive only while it is at least started
            // and stop once it is destroyed.
            getLifecycle().addObserver(vm);
            vm.getResult()
                    .observe(this, new Observer<Integer>() {
                        @Override
                        public void onChanged(Integer result) {
                            // Posted commands must be non-null, because the Integer is unboxed
                            // into handleCommand's int parameter.
                            handleCommand(result);
                        }
                    });
            vm.getResponse()
                    .observe(this, new Observer<SettingsBillingTask.TaskResult>() {
                        @Override
                        public void onChanged(SettingsBillingTask.TaskResult response) {
                            refreshData(response);
                        }
                    });
            vm.getError()
                    .observe(this, new Observer<Throwable>() {
                        @Override
                        public void onChanged(Throwable error) {
                            onError(error);
                        }
                    });
        }
    }

    protected void refreshData(SettingsBillingTask.TaskResult result) {
        // Checks the field rather than calling getViewModel, so a billing result never creates a
        // view model here; it only re-applies the existing one's config.
        if (viewModel != null) {
            viewModel.applyConfig();
        }
    }

    protected void showExitDialog() {
        // The exit message is filled in with the app name from the app config.
        MessageDialog.withMessage(getString(Strings.exitAppMessage, ServiceLocator.getAppConfig().getAppName()))
                .setListener(new MessageDialog.Listener() {
                    @Override
                    public void onNeutral(String tag, Object data) {
                        // Neutral is routed to onNegative, so both of these buttons close the
                        // activity. Only positive keeps it open and sends the user to the store.
                        onNegative(tag, data);
                    }

                    @Override
                    public void onNegative(String tag, Object data) {
                        // The activity is finished only when ActivityHelper does not report it as
                        // unavailable, because the dialog can outlive it.
                        if (!ActivityHelper.isUnavailable(BaseActivity.this)) {
                            BaseActivity.this.finish();
                        }
                    }

                    @Override
                    public void onPositive(String tag, Object data) {
                        LinkOpener.open(ServiceLocator.getInstance().checker().getStoreUrl());
                    }
                })
                .show(this);
    }

    protected void requestInAppReview() {
        // The review runs in two asynchronous steps: requestReviewFlow fetches a ReviewInfo, then
        // launchReviewFlow shows it. Anything thrown synchronously while setting this up is caught
        // and printed, so a review failure never reaches the caller.
        try {
            final ReviewManager manager = ReviewManagerFactory.create(this);
            manager.requestReviewFlow()
                    .addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(Task<ReviewInfo> task) {
                            if (task.isSuccessful()) {
                                final Activity activity = BaseActivity.this;
                                // The first request finishes later, possibly after the activity
                                // has gone. The launch needs a live activity, so the flow stops
                                // quietly in that case.
                                if (!ActivityHelper.isActive(activity)) {
                                    return;
                                }
                                final ReviewInfo reviewInfo = task.getResult();
                                manager.launchReviewFlow(activity, reviewInfo)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                // This completion listener runs on every outcome of
                                                // the launch task, so markReviewed is called whether
                                                // or not the launch succeeded.
                                                getViewModel().getChecker().markReviewed();
                                            }
                                        });

                            } else {
                                // A failed request is only logged; nothing is marked and no UI is
                                // shown.
                                AppLogger.log("in-app review error: " + String.valueOf(task.getException()));
                            }
                        }
                    });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    protected void showConfirmDialog() {
        // Neutral only postpones the prompt. Negative and positive both mark it handled, and
        // positive first opens the store URL.
        MessageDialog.create()
                .setListener(new MessageDialog.Listener() {
                    @Override
                    public void onNeutral(String tag, Object data) {
                        ServiceLocator.getInstance().checker().postponePrompt();
                    }

                    @Override
                    public void onNegative(String tag, Object data) {
                        ServiceLocator.getInstance().checker().markPromptHandled();
                    }

                    @Override
                    public void onPositive(String tag, Object data) {
                        LinkOpener.open(ServiceLocator.getInstance().checker().getStoreUrl());
                        ServiceLocator.getInstance().checker().markPromptHandled();
                    }
                })
                .show(this);

    }

    protected void showUpdateDialog() {
        // Negative records a skipped update and positive opens the store. Neutral is not
        // overridden here, so it does whatever MessageDialog.Listener does by default.
        MessageDialog.withMessage(StringUtils.format(Strings.updateAppMessage, ServiceLocator.getAppConfig().getAppName()))
                .setListener(new MessageDialog.Listener() {
                    @Override
                    public void onNegative(String tag, Object data) {
                        ServiceLocator.getInstance().checker().skipUpdate();
                    }

                    @Override
                    public void onPositive(String tag, Object data) {
                        LinkOpener.open(ServiceLocator.getInstance().checker().getStoreUrl());
                    }
                })
                .show(this);

    }


    protected void clearState() {
        // Resets the PurchasePage instance held by the service locator.
        ServiceLocator.get(PurchasePage.class).reset();
    }

    protected void handleCommand(int command) {
        // Maps view-model command codes to actions: -1 error shown, 1 setup, 2 exit dialog, 3
        // update dialog, 4 dialog dismissed, 5 confirm dialog, 6 in-app review, 7 campaign dialog,
        // 8 preload, 9 clearState, 10 reset. Any other value, 0 included, matches no case and does
        // nothing. For example, a posted 6 runs requestInAppReview.
        switch (command) {
            case -1: {
                onErrorShown();
                break;
            }

            case 1: {
                onStartSetup();
                break;
            }

            case 2: {
                showExitDialog();
                break;
            }

            case 3: {
                showUpdateDialog();
                break;
            }

            case 4: {
                onDialogDismissed();
                break;
            }

            case 5: {
                showConfirmDialog();
                break;
            }

            case 6: {
                requestInAppReview();
                break;
            }

            case 7: {
                // Shown on whichever activity CampaignDialogFragment treats as current, not
                // necessarily this one.
                CampaignDialogFragment.showOnCurrentActivity();
                break;
            }

            case 8: {
                onPreload();
                break;
            }

            case 9: {
                clearState();
                break;
            }

            case 10: {
                onReset();
                break;
            }
        }

    }

    protected void setProgressVisible(boolean visible) {
        // Only forwards the flag to runChecksFor on the view model; no view is changed in this
        // class.
        getViewModel().runChecksFor(visible);
    }
    //endregion

    //region Lifecycle

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result also goes to the consent manager, with the request and result
        // codes but without the data Intent.
        ConsentManager.getInstance().handleResult(this, requestCode, resultCode);
    }

    @Override
    public void onBackPressed() {
        // finish is called directly instead of super.onBackPressed. overridePendingTransition must
        // come right after finish so that the back animation pair applies to that closing
        // transition.
        super.finish();
        overridePendingTransition(TransitionAnims.backEnter, TransitionAnims.backExit);
    }
    //endregion
}
