/*
 * Drives a purchase screen through a billing client and a billing router taken from the service
 * locator. Once the client reports it is ready, the view model posts whether billing is enabled.
 * If it is, it loads the premium state, a store description and the product list on an IO thread
 * and publishes each through LiveData. buy checks the cached premium state and the product before
 * choosing a subscription, a purchase of an owned item or an in-app flow. Lifecycle hooks turn off
 * auto-connect on create, clear the one-shot LiveData on stop and release the client on destroy.
 */
package com.fenlavo.common.view.viewmodel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import billing.BillingException;
import billing.BillingListener;
import billing.BillingClient;
import billing.Messages;
import billing.PurchaseChecker;
import billing.BillingRouter;
import app.model.SizedBase;

import app.billing.product.AppVersion;
import app.billing.product.PurchaseResult;

import app.base.BillingCore;
import app.core.ServiceLocator;
import links.LinkOpener;

import java.util.Objects;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import media.StringUtils;

import network.DownloadErrors;

import res.Strings;

public class BillingViewModel extends LifecycleViewModel {

    private final MutableLiveData<SparseArray<AppVersion>> productsData = new MutableLiveData<>();
    private final MutableLiveData<String> descriptionData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> premiumData = new MutableLiveData<>();
    private final MutableLiveData<String> messageData = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errorData = new MutableLiveData<>();
    private final BillingClient billingClient;
    private final BillingRouter billingRouter;
    /**
     * Stays null until loadBillingAvailability finishes; buy treats null as available and blocks
     * only on false.
     */
    private Boolean billingAvailable;

    public BillingViewModel() {
        // The listener and checker built here call back into this instance, so readiness, errors
        // and messages all end up in its LiveData.
        this.billingClient = BillingClient.create(ServiceLocator.getInstance().getContext(), ServiceLocator.getInstance().billing())
                .withListener(createBillingListener())
                .withChecker(createOwnedChecker())
                .build();
        this.billingRouter = ServiceLocator.get(BillingCore.class).getBillingRouter();
        // Construction fails with a NullPointerException when BillingCore has no router.
        Objects.requireNonNull(billingRouter, "BillingRouter should not be null");
    }

    private void loadDescription() {
        // Runs on an IO thread and delivers on the main thread. An empty router description yields
        // an empty string; otherwise a space and the store label are appended, so "Pro" becomes
        // "Pro " followed by the label.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    if (!emitter.isDisposed()) {
                        String desc = "";
                        if (billingRouter != null) {
                            String description = billingRouter.getDescription();
                            if (!TextUtils.isEmpty(description)) {
                                desc = description + " " + StringUtils.getString(Messages.STORE_LABEL);
                            }
                        }
                        emitter.onSuccess(desc);
                    }
                } catch (Throwable throwable) {
                    emitter.onError(throwable);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<String>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // Failures go to errorData, the same stream that carries billing errors.
                        errorData.postValue(throwable);
                    }

                    @Override
                    public void onSuccess(String description) {
                        descriptionData.postValue(description);
                    }
                });
    }

    private void loadProducts() {
        Single.create(new SingleOnSubscribe<SparseArray<AppVersion>>() {
            @Override
            public void subscribe(SingleEmitter<SparseArray<AppVersion>> emitter) {
                try {
                    if (!emitter.isDisposed()) {
                        SparseArray<AppVersion> products = null;
                        if (billingRouter != null) {
                            products = billingRouter.getProducts();
                        }
                        // A null product list becomes an empty SparseArray, so observers get no
                        // null from this path.
                        if (products == null)
                            products = new SparseArray<>();
                        emitter.onSuccess(products);
                    }
                } catch (Throwable throwable) {
                    emitter.onError(throwable);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<SparseArray<AppVersion>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        errorData.postValue(throwable);
                    }

                    @Override
                    public void onSuccess(SparseArray<AppVersion> appVersions) {
                        productsData.postValue(appVersions);
                    }
                });
    }

    private void loadBillingAvailability() {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                try {
                    if (!emitter.isDisposed()) {
                        // Billing counts as available exactly when the license is not premium.
                        emitter.onSuccess(!ServiceLocator.get(BillingCore.class).getLicense().isPremium());
                    }
                } catch (Throwable throwable) {
                    emitter.onError(throwable);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // If the license can't be read, buying stays allowed.
                        billingAvailable = true;
                    }

                    @Override
                    public void onSuccess(Boolean available) {
                        billingAvailable = available;
                    }
                });
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the store's result to the client; the hosting screen has to call this from its
        // own onActivityResult.
        billingClient.handleActivityResult(requestCode, resultCode, data);
    }

    //
    // Callbacks
    //

    public final void onBillingReady() {
        // premiumData carries the billing-enabled setting, not the license state. When billing is
        // disabled nothing else loads, so the description, products and availability stay unset.
        final boolean billingEnabled = ServiceLocator.getInstance().settings().isBillingEnabled();
        premiumData.postValue(billingEnabled);
        if (billingEnabled) {
            loadBillingAvailability();
            loadDescription();
            loadProducts();
        }
    }

    //
    // Listeners
    //

    private PurchaseChecker createOwnedChecker() {
        return new PurchaseChecker() {
            @Override
            public boolean check(String id) {
                final BillingRouter router = billingRouter;
                // Ownership is decided by the router, which the constructor ensures is non-null.
                return router.isOwned(id);
            }
        };
    }

    private BillingListener createBillingListener() {
        return new BillingListener() {
            @Override
            public void onOpenStore() {
                LinkOpener.open(ServiceLocator.getInstance().checker().getStoreUrl());
            }

            @Override
            public void onBillingReady(SizedBase info) {
                BillingViewModel.this.onBillingReady();
            }

            @Override
            public void onError(BillingException e) {
                // Code 2 is replaced by an exception with the DownloadErrors.itemUnavailable text;
                // other errors pass through unchanged.
                if (e instanceof BillingException && e.getCode() == 2) {
                    e = new BillingException(StringUtils.getString(DownloadErrors.itemUnavailable));
                }
                errorData.postValue(e);
            }

            @Override
            public void onMessage(String message) {
                messageData.postValue(message);
            }

        };
    }

    //
    // Lifecycle
    //

    @Override
    protected final void onCreateView() {
        // Turns off automatic connection of the client when the observed lifecycle is created.
        billingClient.setAutoConnect(false);
    }

    @Override
    protected void onStop() {
        // setValue clears synchronously, so observers that resubscribe don't get a stale flag,
        // message or error again; observers must accept null. Products and description are kept.
        premiumData.setValue(null);
        messageData.setValue(null);
        errorData.setValue(null);
    }

    @Override
    protected final void onDestroyView() {
        if (billingClient != null) {
            billingClient.release();
        }
    }

    //
    // Buy
    //

    public final void buy(PurchaseResult product, Activity activity) {
        // The premium check comes before the null-product check, so a premium user gets the
        // already-premium error even when no product is given.
        if (billingAvailable != null && !billingAvailable) {
            errorData.postValue(new UnknownError("\ud83d\ude03 " + StringUtils.getString(Strings.alreadyPremium)));
            return;
        }
        if (product == null) {
            errorData.postValue(new NullPointerException("Can't buy, because product is null"));
            return;
        }
        final boolean owned = product.isOwned();
        final String sku = product.getSku();
        // A subscription launches only when the product reports owned; otherwise a
        // product-unavailable message is posted.
        if (product.isSubscription()) {
            if (owned) {
                billingClient.launchSubscription(sku, activity);
            } else {
                messageData.postValue(StringUtils.getString(Strings.productUnavailable));
            }
        } else {
            // The router may map the sku to another id; if it returns null, the sku itself is used
            // for launching.
            final String productId = billingRouter.resolveSku(sku, owned);
            final String ok = TextUtils.isEmpty(productId) ? sku : productId;
            if (owned) {
                // Owned items launch a purchase with both the original sku and the resolved id;
                // the rest go through the in-app flow with the resolved id alone.
                billingClient.launchPurchase(sku, ok, activity);
            } else {
                billingClient.launchInApp(ok, activity);
            }
        }
    }

    //
    // Getters
    //

    public LiveData<String> getDescriptionData() {
        return descriptionData;
    }

    /**
     * Each stream is exposed as read-only LiveData; only this class posts to them.
     */
    public final LiveData<SparseArray<AppVersion>> getProductsData() {
        return productsData;
    }

    public final LiveData<Throwable> getErrorData() {
        return errorData;
    }

    public final LiveData<Boolean> getPremiumData() {
        return premiumData;
    }

    public final LiveData<String> getMessageData() {
        return messageData;
    }

}
