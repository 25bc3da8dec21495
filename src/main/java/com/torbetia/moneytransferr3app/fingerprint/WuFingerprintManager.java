package com.torbetia.moneytransferr3app.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.util.Log;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fingerprint and screen-lock checks, fingerprint authentication and the stored credentials.
 * A failed authentication answers the error "failed" (print not recognised) or "error" (the
 * sensor gave up, e.g. cancelled or locked out).
 */
public class WuFingerprintManager {
    private static WuFingerprintManager wuFingerprintManager;
    private final Context context;
    private CancellationSignal cancellationSignal;

    private WuFingerprintManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WuFingerprintManager getInstance(Context context) {
        if (wuFingerprintManager == null) {
            wuFingerprintManager = new WuFingerprintManager(context);
        }
        return wuFingerprintManager;
    }

    private FingerprintManager getFingerprintManager() {
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean isFingerprintAvailable() {
        FingerprintManager fingerprintManager = getFingerprintManager();
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isScreenLockAvailable() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    public void doFingerprintAuth(final CallbackContext callbackContext, final boolean beforeLogin) {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        getFingerprintManager().authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                Log.i("fingerprint authentication succeeded");
                cancellationSignal = null;
                if (beforeLogin) {
                    callbackContext.success("success");
                    return;
                }
                try {
                    WUApplication wuApp = WUApplication.getInstance(context);
                    JSONObject appObject = new JSONObject();
                    appObject.put("username", wuApp.getFingerprintUsername());
                    appObject.put("password", wuApp.getFingerprintPassword());
                    callbackContext.success(appObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                Log.i("fingerprint not recognised");
                signal.cancel();
                cancellationSignal = null;
                callbackContext.error("failed");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                Log.i("fingerprint authentication error " + errorCode + " " + errString);
                if (cancellationSignal == signal) {
                    cancellationSignal = null;
                }
                callbackContext.error("error");
            }
        }, null);
    }

    public void storeCredentials(String username, String password) {
        WUApplication wuApp = WUApplication.getInstance(context);
        wuApp.setFingerprintUsername(username);
        wuApp.setFingerprintPassword(password);
    }

    public void updateCredentials(String username, String password) {
        WUApplication wuApp = WUApplication.getInstance(context);
        if (username.equals(wuApp.getFingerprintUsername())) {
            wuApp.setFingerprintPassword(password);
        }
    }
}
