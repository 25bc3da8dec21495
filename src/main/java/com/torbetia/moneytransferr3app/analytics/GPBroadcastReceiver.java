/*
 * Forwards every broadcast it receives, with its context and intent unchanged, to Adobe Mobile
 * Analytics' referrer handler, and keeps no state of its own.
 */
package com.torbetia.moneytransferr3app.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.Analytics;

public class GPBroadcastReceiver
        extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Analytics.processReferrer(context, intent);
    }
}
