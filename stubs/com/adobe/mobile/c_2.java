package com.adobe.mobile;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

// Obfuscated name the app calls for Adobe Mobile's Analytics (served): hands each call on.
public class c_2 {
    public static String a() {
        return Analytics.getTrackingIdentifier();
    }

    public static void a(String action, Map<String, Object> contextData) {
        Analytics.trackAction(action, contextData);
    }

    public static void b(String state, Map<String, Object> contextData) {
        Analytics.trackState(state, contextData);
    }

    public static void a(Context context, Intent intent) {
        Analytics.processReferrer(context, intent);
    }
}
