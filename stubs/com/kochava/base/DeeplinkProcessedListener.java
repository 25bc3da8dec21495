package com.kochava.base;

// Stand-in for the Kochava SDK, which no registry serves: told the result of Tracker.processDeeplink.
public interface DeeplinkProcessedListener {
    void onDeeplinkProcessed(Deeplink deeplink);
}
