package com.helpshift.support;

import android.app.Activity;

import java.util.Map;

// Obfuscated name the app calls for Helpshift's Support (served): hands each call on.
public class o {
    public static void a(String language) {
        Support.setSDKLanguage(language);
    }

    public static void a(Activity activity, Map<String, Object> config) {
        Support.showConversation(activity, config);
    }

    public static void b(Activity activity, Map<String, Object> config) {
        Support.showFAQs(activity, config);
    }

    public static void a(Activity activity, String sectionId, Map<String, Object> config) {
        Support.showFAQSection(activity, sectionId, config);
    }

    public static void b(Activity activity, String faqId, Map<String, Object> config) {
        Support.showSingleFAQ(activity, faqId, config);
    }

    public static Support b() {
        return Support.getInstance();
    }
}
