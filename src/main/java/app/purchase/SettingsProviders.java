/*
 * Wraps a three-step lookup in a deferred Observable. Nothing loads until subscription, and then
 * the sources are asked in order: primary, secondary, fallback.
 */
package app.purchase;

import config.SettingsProvider;
import io.reactivex.Observable;
import sources.DefaultSource;
import sources.KeyedSource;

/**
 * Loads settings from the first source that has them.
 */
final class SettingsProviders {

    private SettingsProviders() {
    }

    static Observable<SettingsProvider> load(final KeyedSource<SettingsProvider> primary,
                                             final KeyedSource<SettingsProvider> secondary,
                                             final DefaultSource<SettingsProvider> fallback) {
        return Observable.fromCallable(() -> {
            SettingsProvider settings = primary.load();
            if (settings == null) {
                settings = secondary.load();
            }
            // If fallback also returns null, RxJava 2's fromCallable emits a NullPointerException
            // as an error rather than a null item.
            return settings != null ? settings : fallback.load();
        });
    }
}
