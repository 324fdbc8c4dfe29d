package config;

import app.privacy.ConsentManager;

/**
 * Base of an app's consent-type provider.
 */
public abstract class ConsentProviderBase extends ConsentManager {
}
