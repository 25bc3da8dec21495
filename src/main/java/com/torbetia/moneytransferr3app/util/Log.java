package com.torbetia.moneytransferr3app.util;

/**
 * App-wide logging under one tag. Debug lines are written only while DEBUG is true (MainActivity
 * sets it from the config's non-prod flag).
 */
public class Log {
    private static final String TAG = "MoneyTransfer";

    public static boolean DEBUG = false;

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void d(String message) {
        if (DEBUG) {
            android.util.Log.d(TAG, message);
        }
    }
}
