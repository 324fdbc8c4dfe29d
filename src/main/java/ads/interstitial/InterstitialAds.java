/*
 * Tracks whether a full-screen ad is ready for any of its registered network and unit-id pairs.
 * The chained add calls register the pairs, then load subscribes to the app's EventBus on the main
 * thread and sets ready when a matching ready event arrives. isReady combines that flag with the
 * global ads switch at the moment of asking.
 */
package ads.interstitial;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ads.AdNetwork;
import events.AdEvent;
import events.EventBus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import manager.AdsManager;

/**
 * The full-screen ad of a screen: its networks in order, each with its unit id. It is ready once a
 * network reports one of these placements ready (an AdEvent of type 3 tagged with the unit id).
 */
public class InterstitialAds {

    /**
     * Pairs keep their add order, and the same pair may appear twice without effect, since any
     * single match sets ready.
     */
    private final List<Pair<AdNetwork, String>> units = new ArrayList<>();
    private int type;
    private int[] frequency;
    private Disposable subscription;
    private boolean ready;

    public InterstitialAds type(int type) {
        this.type = type;
        return this;
    }

    /**
     * The limits on showing; kept for the show step, which the app does not have.
     */
    public InterstitialAds frequency(int interval, int maxCount, int skipCount) {
        this.frequency = new int[]{interval, maxCount, skipCount};
        return this;
    }

    public InterstitialAds add(AdNetwork network, String unitId) {
        units.add(new Pair<>(network, unitId));
        return this;
    }

    /**
     * Listens for the placements to become ready; with ads off nothing loads.
     */
    public void load(Activity activity) {
        // Disposing the previous subscription first means repeated load calls never leave two
        // listeners writing ready.
        if (subscription != null)
            subscription.dispose();
        ready = false;
        if (AdsManager.getInstance().isDisabled())
            return;
        subscription = EventBus.getInstance().ofType(AdEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AdEvent>() {
                    @Override
                    public void accept(AdEvent event) {
                        if (event.getType() == 3 && isQueued(event))
                            ready = true;
                    }
                });
    }

    private boolean isQueued(AdEvent event) {
        for (Pair<AdNetwork, String> unit : units) {
            // Networks compare by identity and tags ignore case, so unit id "Abc" matches tag
            // "abc"; a null or empty unit id never matches.
            if (unit.first == event.getAdType() && !TextUtils.isEmpty(unit.second)
                    && unit.second.equalsIgnoreCase(event.getTag()))
                return true;
        }
        return false;
    }

    public boolean isReady() {
        // The switch is read on every call, so turning ads off after the ready event hides
        // readiness without a new load.
        return ready && !AdsManager.getInstance().isDisabled();
    }
}
