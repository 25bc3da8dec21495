package com.adobe.mobile;

// Obfuscated name the app calls for Adobe Mobile's Visitor (served): hands the call on.
public class v0 {
    public static String a() {
        return Visitor.getMarketingCloudId();
    }
}
