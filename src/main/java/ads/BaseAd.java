/*
 * Base for ad placements that share ad unit id handling, a listener and a pool of Rx
 * subscriptions. Subclasses register work with addDisposable and cancel all of it with
 * clearDisposables. createRequest starts a timeout that posts a delay error event unless it is
 * disposed first. The notify methods report failures to the listener.
 */
package ads;

import android.text.TextUtils;
import android.view.View;

import java.util.concurrent.TimeUnit;

import events.AdEvent;
import events.EventBus;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import manager.AdListener;
import manager.AdsManager;

public abstract class BaseAd implements AdTypeProvider {

    private CompositeDisposable disposables;
    protected String adUnitId;
    protected AdListener listener;

    /**
     * A new instance replaces it when absent or disposed, so later adds go to a fresh one.
     */
    private CompositeDisposable getDisposables() {
        if (disposables == null || disposables.isDisposed())
            disposables = new CompositeDisposable();
        return disposables;
    }

    protected void addDisposable(Disposable disposable) {
        getDisposables().add(disposable);
    }

    /**
     * Cancels every subscription added so far, including a createRequest timer if one was added.
     */
    protected void clearDisposables() {
        getDisposables().dispose();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    abstract public String getPlacement();

    /**
     * Waits AdsManager.getAdLoadingTimeout seconds on the io scheduler, then on the main thread
     * posts an AdEvent carrying a delay error for this ad's type and placement. Disposing the
     * returned Disposable before the timer ends stops that post.
     */
    protected Disposable createRequest() {
        return Completable.timer(AdsManager.getInstance().getAdLoadingTimeout(), TimeUnit.SECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        AdsError error = AdsError.Factory.createDelayError(getAdType(), getPlacement());
                        EventBus.getInstance().post(new AdEvent(getAdType(), 5, error));
                    }
                });
    }

    public boolean hasAdUnitId() {
        return !isAdUnitIdMissing();
    }

    /**
     * Null and empty ids both count as missing.
     */
    public boolean isAdUnitIdMissing() {
        return TextUtils.isEmpty(getAdUnitId());
    }

    /**
     * Does nothing without a listener; otherwise onError is always called before onFinished.
     */
    protected void notifyError(int code, String text) {
        if (listener != null) {
            AdsError error = new AdsError(getAdType(), code, text);
            listener.onError(error);
            listener.onFinished();
        }
    }

    protected void hideAndNotifyError(View parent, int code, String text) {
        if (parent != null)
            parent.setVisibility(View.GONE);
        notifyError(code, text);
    }

    /**
     * Same sequence as notifyError, with code -1 and the exception's toString as the text.
     */
    protected void notifyException(Throwable ex) {
        if (listener != null) {
            AdsError error = new AdsError(getAdType(), -1,
                    ex.toString());
            listener.onError(error);
            listener.onFinished();
        }
    }

    public BaseAd setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public BaseAd setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }
}
