package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

// Obfuscated name the app calls for Adobe Mobile's Config (served): hands each call on.
public class l {
    public static void a(Context context) {
        Config.setContext(context);
    }

    public static void a(Boolean debugLogging) {
        Config.setDebugLogging(debugLogging);
    }

    public static String a() {
        return Config.getUserIdentifier();
    }

    public static void a(Activity activity, Map<String, Object> contextData) {
        Config.collectLifecycleData(activity, contextData);
    }

    public static void b() {
        Config.pauseCollectingLifecycleData();
    }
}
