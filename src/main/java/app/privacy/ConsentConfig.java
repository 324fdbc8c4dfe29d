package app.privacy;

/**
 * Consent details a provider hands out (ConsentProvider.createConsentInfo); nothing reads one yet.
 */
public class ConsentConfig {
}
