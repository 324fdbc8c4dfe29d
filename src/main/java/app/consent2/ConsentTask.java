/*
 * Base for consent lookups that deliver a ConsentManager.ConsentStatus through ConsentAsyncTask.
 * It holds the manager from which subclasses read debug geography, test device ids and URLs.
 */
package app.consent2;

import app.privacy.ConsentManager;

import task.ConsentAsyncTask;

public abstract class ConsentTask extends ConsentAsyncTask<ConsentManager.ConsentStatus> {

    protected ConsentManager consentManager;

    public ConsentTask(ConsentManager consentManager) {
        this.consentManager = consentManager;
    }

    /**
     * Carries either an EEA-or-unknown flag or an error from a background step; hasError decides
     * which one the receiver uses.
     */
    public static class ConsentResult {

        Boolean eeaOrUnknown;
        Throwable error;

        public ConsentResult(Boolean eeaOrUnknown) {
            this.eeaOrUnknown = eeaOrUnknown;
        }

        boolean hasError() {
            return error != null;
        }

        public ConsentResult(Throwable error) {
            this.error = error;
        }
    }

    @Override
    public boolean isAvailable() {
        // The task runs only when the provider offers age options.
        return !app.consent.ConsentManager.getInstance().getProvider().getAgeOptions().isEmpty();
    }

    @Override
    public String getName() {
        return "PBTask";
    }
}
