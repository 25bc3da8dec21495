/*
 * Exercises the fingerprint and screen-lock login actions through UtilPlugin, using Robolectric
 * shadows for FingerprintManager and KeyguardManager. fingerprint and screenLock set device state
 * before calls, and answers joins the JSON replies of several no-argument actions so one assertion
 * covers a whole state. The tests opt in with stored credentials and switch between fingerprint
 * and screen lock. They also reset, then authenticate, where the reply waits for the sensor or the
 * confirm-credential result.
 */
package com.torbetia.moneytransferr3app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.eu.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest extends AppTestSupport {
    /**
     * Credentials in the form the page sends: an array holding one username/password object.
     */
    private static final String ANN = "[{\"username\":\"ann@x.be\",\"password\":\"pw1\"}]";

    private static Answer call(String action, String args) throws Exception {
        Answer answer = new Answer();
        // args is JSON array text, parsed as the page's arguments.
        plugin("UtilPlugin").execute(action, new JSONArray(args), answer);
        return answer;
    }

    private static ShadowFingerprintManager fingerprint(boolean enrolled) {
        ShadowFingerprintManager shadow = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(FingerprintManager.class));
        // Hardware detection and enrollment are set together: true gives one enrolled fingerprint,
        // false none.
        shadow.setIsHardwareDetected(enrolled);
        shadow.setDefaultFingerprints(enrolled ? 1 : 0);
        return shadow;
    }

    private static void screenLock(boolean secure) {
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        // Both keyguard-secure and device-secure are set, so either check the app makes sees the
        // same state.
        shadowOf(keyguard).setIsKeyguardSecure(secure);
        shadowOf(keyguard).setIsDeviceSecure(secure);
    }

    /**
     * Replies are joined with no separator, so expected strings are JSON objects back to back.
     */
    private static String answers(String... actions) throws Exception {
        StringBuilder all = new StringBuilder();
        for (String action : actions) {
            all.append(call(action, "[]").message());
        }
        return all.toString();
    }

    @Test
    public void capabilityAnswersFollowSensorKeyguardAndOptFlags() throws Exception {
        launchToPage();
        fingerprint(false);
        screenLock(false);
        assertEquals("{\"is_biometric_configured\":\"false\",\"biometric_configuration\":\"none\"}"
                        + "{\"is_touchId_hw_supported\":\"false\"}{\"is_touchId_enabled\":\"false\"}"
                        + "{\"is_screen_lock_hw_supported\":\"false\"}{\"is_screen_lock_enabled\":\"false\"}",
                answers("getBiometricConfiguration", "isTouchIdHWSupported", "isTouchIdOptAvailable",
                        "isScreenLockHWSupported", "isScreenLockOptAvailable"));

        screenLock(true);
        // Screen lock alone gives configuration "screenlock"; with neither present it was "none".
        assertEquals("{\"is_biometric_configured\":\"true\",\"biometric_configuration\":\"screenlock\"}"
                        + "{\"is_screen_lock_hw_supported\":\"true\"}{\"is_screen_lock_enabled\":\"true\"}",
                answers("getBiometricConfiguration", "isScreenLockHWSupported", "isScreenLockOptAvailable"));

        fingerprint(true);
        // With both present, configuration reports "fingerprint", and neither method is opted yet.
        assertEquals("{\"is_biometric_configured\":\"true\",\"biometric_configuration\":\"fingerprint\"}"
                        + "{\"is_touchId_hw_supported\":\"true\"}{\"is_touchId_enabled\":\"true\"}"
                        + "{\"is_touchId_opted\":\"false\"}{\"is_screen_lock_opted\":\"false\"}",
                answers("getBiometricConfiguration", "isTouchIdHWSupported", "isTouchIdOptAvailable",
                        "isTouchIdOpted", "isScreenLockOpted"));
    }

    @Test
    public void optInKeepsEncryptedCredentialsAndOptOutClears() throws Exception {
        MainActivity activity = launchToPage();
        WUApplication wuApp = WUApplication.getInstance(activity);
        fingerprint(true);
        screenLock(true);
        // With nothing stored, setUserNameInJS gives no result.
        assertNull(call("setUserNameInJS", "[]").result);

        call("storeCredentials", ANN);
        String stored = activity.getSharedPreferences("Western Union Digital", Context.MODE_PRIVATE).getAll().toString();
        // Dumps all preferences and requires neither the username nor the password to appear in
        // plain text.
        assertFalse(stored, stored.contains("ann@x.be") || stored.contains("pw1"));
        // After storeCredentials, touch id is opted and no longer offered, while screen lock stays
        // unopted and offered.
        assertEquals("{\"is_touchId_opted\":\"true\"}{\"is_touchId_enabled\":\"false\"}"
                        + "{\"is_screen_lock_opted\":\"false\"}{\"is_screen_lock_enabled\":\"true\"}"
                        + "{\"username\":\"ann@x.be\"}",
                answers("isTouchIdOpted", "isTouchIdOptAvailable", "isScreenLockOpted",
                        "isScreenLockOptAvailable", "setUserNameInJS"));

        // updatePassword changes the password only for the stored username: bob leaves pw1, ann
        // sets pw3.
        call("updatePassword", "[{\"username\":\"bob@x.be\",\"password\":\"pw2\"}]");
        assertEquals("pw1", wuApp.getFingerprintPassword());
        call("updatePassword", "[{\"username\":\"ann@x.be\",\"password\":\"pw3\"}]");
        assertEquals("pw3", wuApp.getFingerprintPassword());

        call("storeScreenLockCredentials", "[{\"username\":\"bob@x.be\",\"password\":\"pw4\"}]");
        // Storing screen-lock credentials replaces the fingerprint opt-in: touch id is offered
        // again, and the same store now holds bob's pw4.
        assertEquals("{\"is_touchId_opted\":\"false\"}{\"is_touchId_enabled\":\"true\"}"
                        + "{\"is_screen_lock_opted\":\"true\"}{\"is_screen_lock_enabled\":\"false\"}"
                        + "{\"username\":\"bob@x.be\"}",
                answers("isTouchIdOpted", "isTouchIdOptAvailable", "isScreenLockOpted",
                        "isScreenLockOptAvailable", "setUserNameInJS"));
        assertEquals("pw4", wuApp.getFingerprintPassword());

        call("resetScreenLockCredentials", "[]");
        // Concatenating both values checks that username and password are now empty strings.
        assertEquals("", wuApp.getFingerprintUsername() + wuApp.getFingerprintPassword());
        assertEquals("{\"is_screen_lock_opted\":\"false\"}{\"is_screen_lock_enabled\":\"true\"}",
                answers("isScreenLockOpted", "isScreenLockOptAvailable"));
        assertNull(call("setUserNameInJS", "[]").result);

        call("storeCredentials", ANN);
        // resetCredentials clears the username and touch-id opt and offers the opt again;
        // cancelTouchIdOpt then withdraws the offer.
        call("resetCredentials", "[]");
        assertEquals("", wuApp.getFingerprintUsername());
        assertEquals("{\"is_touchId_opted\":\"false\"}{\"is_touchId_enabled\":\"true\"}",
                answers("isTouchIdOpted", "isTouchIdOptAvailable"));
        call("cancelTouchIdOpt", "[]");
        assertEquals("{\"is_touchId_enabled\":\"false\"}", answers("isTouchIdOptAvailable"));
    }

    @Test
    public void fingerprintAuthenticationAnswersCredentialsOrSuccessOrFailure() throws Exception {
        launchToPage();
        ShadowFingerprintManager sensor = fingerprint(true);
        call("storeCredentials", ANN);

        // No result until the sensor succeeds; the stored username and password are then returned.
        Answer validate = call("validateTouchId", "[]");
        assertNull(validate.result);
        sensor.authenticationSucceeds();
        assertEquals("{\"username\":\"ann@x.be\",\"password\":\"pw1\"}", validate.message());

        // The stored username succeeds at once; any other username waits for a scan, then answers
        // "success".
        assertEquals("success", call("authenticateBeforeLogin", ANN).message());
        Answer other = call("authenticateBeforeLogin", "[{\"username\":\"bob@x.be\"}]");
        assertNull(other.result);
        sensor.authenticationSucceeds();
        assertEquals("success", other.message());

        Answer failed = call("validateTouchId", "[]");
        sensor.authenticationFails();
        // A failed scan answers through the error path with "failed".
        assertFalse(failed.ok());
        assertEquals("failed", failed.message());
    }

    @Test
    public void screenLockConfirmationAnswersCredentialsOrSuccessOrToast() throws Exception {
        MainActivity activity = launchToPage();
        screenLock(true);
        call("storeScreenLockCredentials", ANN);
        ShadowActivity shadow = shadowOf(activity);

        Answer validate = call("validateScreenLock", "[]");
        // Validation starts the system confirm-credential screen for result; RESULT_OK returns the
        // stored credentials.
        Intent confirm = shadow.getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
        shadow.receiveResult(confirm, Activity.RESULT_OK, null);
        assertEquals("{\"username\":\"ann@x.be\",\"password\":\"pw1\"}", validate.message());

        // Same rule as the fingerprint case: a matching username succeeds at once, another waits
        // for the confirm result.
        assertEquals("success", call("authenticateScreenLockBeforeLogin", ANN).message());
        Answer other = call("authenticateScreenLockBeforeLogin", "[{\"username\":\"bob@x.be\"}]");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("success", other.message());

        Answer cancelled = call("validateScreenLock", "[]");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled confirm leaves the answer empty and shows the failure toast instead.
        assertNull(cancelled.result);
        assertEquals(activity.getString(R.string.toast_fingerprint_fail), ShadowToast.getTextOfLatestToast());
    }
}
