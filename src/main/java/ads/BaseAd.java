package ads;

import android.text.TextUtils;
import android.view.View;

import java.util.concurrent.TimeUnit;

import events.AdEvent;
import events.EventBus;
import manager.AdListener;
import manager.AdsManager;

public abstract class BaseAd implements AdTypeProvider {

    private mb.a_2 disposables;
    protected String adUnitId;
    protected AdListener listener;

    /**
     * A new instance replaces it when absent or when its c() returns true, so later adds go to a
     * fresh one.
     */
    private mb.a_2 getDisposables() {
        if (disposables == null || disposables.c())
            disposables = new mb.a_2();
        return disposables;
    }

    protected void addDisposable(mb.b_2 disposable) {
        getDisposables().b(disposable);
    }

    protected void clearDisposables() {
        getDisposables().d();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    abstract public String getPlacement();

    /**
     * The callback posts a timeout AdError as an AdEvent with code 5. getAdLoadingTimeout is
     * passed with TimeUnit.SECONDS.
     */
    protected mb.b_2 createRequest() {
        return jb.a_2.f(AdsManager.getInstance().getAdLoadingTimeout(), TimeUnit.SECONDS, bc.a_2.b())
                .e(bc.a_2.b())
                .b(lb.a_2.a())
                .c(new ob.a_2() {
                    @Override
                    public void run() {
                        AdsError error = AdsError.Companion.timeout(getAdType(), getPlacement());
                        EventBus.getInstance().post(new AdEvent(getAdType(), 5, error));
                    }
                });
    }

    public boolean hasAdUnitId() {
        return !isAdUnitIdMissing();
    }

    public boolean isAdUnitIdMissing() {
        return TextUtils.isEmpty(getAdUnitId());
    }

    /**
     * Without a listener nothing is reported. Otherwise onError always comes before onFinished.
     */
    protected void notifyError(int code, String text) {
        if (listener != null) {
            AdsError error = new AdsError(getAdType(), code, text);
            listener.onError(error);
            listener.onFinished();
        }
    }

    /**
     * GONE removes the view from layout before the error is reported.
     */
    protected void hideAndNotifyError(View parent, int code, String text) {
        if (parent != null)
            parent.setVisibility(View.GONE);
        notifyError(code, text);
    }

    protected void notifyException(Throwable ex) {
        if (listener != null) {
            // Exceptions are reported with code -1 and ex.toString() as the text.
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
