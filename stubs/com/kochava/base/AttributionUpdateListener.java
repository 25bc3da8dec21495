package com.kochava.base;

// Stand-in for the Kochava SDK, which no registry serves: attribution callback (never called here,
// as no attribution server answers).
public interface AttributionUpdateListener {
    void onAttributionUpdated(String attribution);
}
