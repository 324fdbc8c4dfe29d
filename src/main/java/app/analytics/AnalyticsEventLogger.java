package app.analytics;

import android.os.Bundle;

import app.connector.AnalyticsConnector;

/**
 * Logs analytics events through the connector with the "clx" origin.
 */
public class AnalyticsEventLogger implements EventLogger {

  private final AnalyticsConnector analytics;

  public AnalyticsEventLogger(AnalyticsConnector analytics) {
    this.analytics = analytics;
  }

  @Override
  public void logEvent(String eventName, Bundle params) {
    // Every event is sent under the fixed origin "clx"; name and params are forwarded as given.
    analytics.logEvent("clx", eventName, params);
  }

}
