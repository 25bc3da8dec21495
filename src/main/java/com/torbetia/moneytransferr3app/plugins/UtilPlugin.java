/*
 * Bridges calls from the app's JavaScript layer to native Android features through the Cordova
 * plugin contract. execute receives an action name and a JSON argument array, checks the name
 * against the string constants below in a fixed chain of if-blocks, and handles the first match.
 * Handlers read and write settings on the WUApplication singleton, call into MainActivity (cast
 * from cordova.getActivity()) for screens and flows, start system intents, and forward events and
 * user attributes to the Appboy, Kochava and Adobe Analytics SDKs. Several handlers move to the UI
 * thread or the Cordova thread pool before touching views or doing slow work. Results go back
 * through the CallbackContext, but many actions finish without calling it.
 */
package com.torbetia.moneytransferr3app.plugins;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.adobe.mobile.Analytics;
import com.appboy.Appboy;
import com.appboy.enums.Gender;
import com.appboy.enums.Month;
import com.appboy.models.outgoing.AppboyProperties;
import com.kochava.base.Tracker;
import com.torbetia.moneytransferr3app.ContentCardsActivity;
import com.torbetia.moneytransferr3app.MainActivity;
import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.fingerprint.WuFingerprintManager;
import com.torbetia.moneytransferr3app.thirdparty.ZumigoUtil;
import com.torbetia.moneytransferr3app.util.AndroidUtil;
import com.torbetia.moneytransferr3app.util.Log;
import com.wu.widget.FxWidget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilPlugin extends CordovaPlugin {
    private final String TAG = "UTIL PLUGIN";

    /**
     * These are the action names JavaScript sends. Each is compared with equals, so case and
     * spelling must match exactly. The one exception is emailContent, which is compared ignoring
     * case.
     */
    private static final String SET_USER_COUNTRY = "setUserCountry";
    private static final String GET_USER_COUNTRY = "getUserCountry";
    private static final String SET_USER_LANG = "setUserLanguage";
    private static final String GET_USER_LANG = "getUserLanguage";
    private static final String STORE_CREDS = "storeCredentials";
    private static final String RESET_CREDS = "resetCredentials";
    private static final String VALIDATE_FINGERPRINT = "validateTouchId";
    private static final String IS_FINGERPRINT_OPTED = "isTouchIdOpted";
    private static final String IS_FINGERPRINT_OPT_AVAILABLE = "isTouchIdOptAvailable";
    private static final String IS_FINGERPRINT_HW_SUPPORTED = "isTouchIdHWSupported";
    private static final String IS_SCREEN_LOCK_OPTED = "isScreenLockOpted";
    private static final String IS_SCREEN_LOCK_OPT_AVAILABLE = "isScreenLockOptAvailable";
    private static final String IS_SCREEN_LOCK_HW_SUPPORTED = "isScreenLockHWSupported";
    private static final String CANCEL_FINGERPRINT_OPT = "cancelTouchIdOpt";
    private static final String STORE_SCREEN_LOCK_CREDS = "storeScreenLockCredentials";
    private static final String AUTHENTICATE_FINGERPRINT_BEFORE_LOGIN = "authenticateBeforeLogin";
    private static final String AUTHENTICATE_SCREENLOCK_BEFORE_LOGIN = "authenticateScreenLockBeforeLogin";
    private static final String SET_USERNAME_JS = "setUserNameInJS";
    private static final String VALIDATE_SCREEN_LOCK = "validateScreenLock";
    private static final String RESET_SCREEN_LOCK_CREDS = "resetScreenLockCredentials";
    //sofort
    private static final String CALL_SOFORT_BANKING = "callSofortBanking";
    // tap n go
    private static final String CALL_TAP_N_GO = "doTapnGoSinglePayment";
    private static final String CALL_TRUSTLY_PAYMENT="callTrustlyPayment";
    private static final String RESET_BRANCHIO_PARAMS = "resetBranchIOURLParams";
    //share vouchr
    private static final String SHARE_CONTENT_VOUCHR = "callShareContentVouchr";
    private static final String EMAIL_CONTENT = "emailContent";
    private static final String GOTO_STORE = "gotoStore";
    private static final String SET_THEME = "setTheme";
    private static final String SHOW_WUPAYINS = "showWUPayInstruction";
    private static final String GOTO_EMAIL_INBOX = "gotoEmailInbox";
    private static final String SET_COOKIE_SETTINGS = "setCookieSettings";

    private static final String GET_ASSET_VERSION = "getAssetVersion";
    private static final String GET_BRAZE_USER_ID = "getBrazeUserID";
    private static final String SHARE_CONTENT = "shareContent";

    private static final String SCAN_CARD = "scanCard";

    private static final String UPDATE_PASSWORD = "updatePassword";

    private static final String GET_PERSIST_VALUE = "getPersistValue";
    private static final String SET_PERSIST_VALUE = "setPersistValue";

    private static final String SET_KIOSK_CONFIG = "setKioskConfig";
    private static final String GET_KIOSK_CONFIG = "getKioskConfig";
    private static final String SET_REMEMBER_ME_EMAIL = "setRememberMeEmail";
    private static final String GET_REMEMBER_ME_EMAIL = "getRememberMeEmail";

    private static final String CHANGE_COUNTRY = "changeCountry";
    private static final String CHANGE_LOCALE = "changeLanguage";
    private static final String NAVIGATE_TO_APP_SETTINGS = "navigateToSettingsApp";
    private static final String CHANGE_HOST_NAME = "changeHostName";

    private static final String CHANGE_HOST_NAME_3DS = "changeHostName3DS";

    private static final String CHANGE_HOST_NAME_SNP = "changeSnPHostName";

    private static final String CHANGE_CERTIFICATE_CHECK = "changeCertificateCheck";

    private static final String CHANGE_APP_TYPE = "changeAppType";

    /**
     * execute matches this exact stored text, so the JavaScript caller has to send this same
     * spelling for the action to be recognised.
     */
    private static final String DISABLE_KIOSK_MODE = "diableKioskMode";

    private static final String REQUEST_CONTACTS_PERMISSION = "requestContactsPermission";
    private static final String REQUEST_LOCATION_PERMISSION = "requestLocationPermission";
    private static final String REQUEST_CAMERA_PERMISSION = "requestCameraPermission";
    private static final String REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = "requestReadExternalStoragePermission";
    private static final String GET_APP_PERMISSIONS = "getAppPermissions";
    private static final String DISMISS_INITIALIZE_DIALOG = "dismissInitializeDialog";
    private static final String TRIGGER_HELPSHIFT_FAQ = "triggerHelpShiftFAQ";
    private static final String TRIGGER_HELPSHIFT_CHAT = "triggerHelpShiftChat";
    private static final String SHOW_HELPSHIFT_SINGLE_FAQ = "showHelpShiftSingleFAQ";
    private static final String SHOW_HELPSHIFT_FAQ_SECTION = "showHelpShiftFAQSection";
    private static final String IS_CELLULAR_NT_AVAILABLE = "isCellularNetworkAvailable";
    private static final String TRIGGER_API_VIA_CELLULAR = "triggerAPIViaCellularForURL";
    private static final String GET_PUSH_NOTIFICATION_STATUS = "getPushNotificationAuthorizationStatus";
    private static final String IS_THIRD_PARTY_APP_INSTALLED = "isThirdPartyAppInstalled";
    private static final String OPEN_THIRD_PARTY_APP = "openThirdPartyApp";
    private static final String TRIGGER_ZUMIGO = "triggerZumigoIdentifyMdn";
    private static final String CUSTOM_INAPP_BROWSER = "customInAppBrowser";
    private static final String HTTP_POST = "httpPost";

    private static final String TRIGGER_SDK_EVENT = "triggerSDKEvent";
    private static final String SET_APPBOY_ATTRIBUTE = "setAppboyAttribute";

    private static final String GOTO_BRAZE_CONTENT_CARDS = "gotoBrazeContentCards";
    private static final String GET_BRAZE_CONTENT_CARDS_UNVIEWED_COUNT = "getBrazeContentCardsUnviewedCount";
    private static final String GET_BRAZE_CONTENT_CARDS_COUNT = "getBrazeContentCardsCount";
    private static final String SET_DATA_FOR_WIDGET = "setDataForWidget";
    private static final String SET_USER = "setUser";
    private static final String SET_EXTENDED_LOGIN_DATA = "setExtendedLoginData";
    private static final String GET_EXTENDED_LOGIN_DATA = "getExtendedLoginData";
    private static final String CLEAR_EXTENDED_LOGIN_DATA = "clearExtendedLoginData";
    private static final String GET_BIOMETRIC_CONFIGURATION = "getBiometricConfiguration";
    /**
     * Event values can carry Kochava-only fields nested under this key. triggerSDKEvent splits
     * that object out before it sends the values to Appboy.
     */
    private final String KOCHAVA_VALUES_KEY = "KOCHAVA_ATTR";

    //LOCAL FILE
    private final String UPDATE_FILE = "updateFile";
    private final String SIGNIN_WITH_GOOGLE = "signInWithGoogle";

    /**
     * Maps one standard attribute name, matched ignoring case, to the matching Appboy current-user
     * setter. Names not in the list are ignored without error. It is called only from the
     * setAppboyAttribute worker thread, whose catch block absorbs any parse error thrown here.
     */
    private void setAppboyStandardAttribute(String attrName, String attrValue) {
        Log.d("setAppboyStandardAttribute --> attrName" + attrName + "value" + attrValue);
        // "userID" changes the active Appboy user instead of setting a field on the current one.
        if (attrName.equalsIgnoreCase("userID")) {
            Appboy.getInstance(cordova.getActivity()).changeUser(attrValue);
        } else if (attrName.equalsIgnoreCase("email")) {
            Appboy.getInstance(cordova.getActivity()).getCurrentUser().setEmail(attrValue);
        } else if (attrName.equalsIgnoreCase("country")) {
            Appboy.getInstance(cordova.getActivity()).getCurrentUser().setCountry(attrValue);
        } else if (attrName.equalsIgnoreCase("dateOfBirth")) {
            // Expects "year-month-day" with a 1-based month. For example, "1990-07-15" gives year
            // 1990, Month.getMonth(6) for July, and day 15. Fewer than three parts throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            String[] parts = attrValue.split("-");
            Appboy.getInstance(cordova.getActivity()).getCurrentUser().setDateOfBirth(Integer.valueOf(parts[0]), Month.getMonth(Integer.valueOf(parts[1]) - 1), Integer.valueOf(parts[2]));
        } else if (attrName.equalsIgnoreCase("firstName")) {
            Appboy.getInstance(cordova.getActivity()).getCurrentUser().setFirstName(attrValue);
        } else if (attrName.equalsIgnoreCase("lastName")) {
            Appboy.getInstance(cordova.getActivity()).getCurrentUser().setLastName(attrValue);
        } else if (attrName.equalsIgnoreCase("gender")) {
            // Only "M", in any case, maps to male. Every other value, including an empty one, is
            // recorded as female.
            Appboy.getInstance(cordova.getActivity()).getCurrentUser().setGender(attrValue.equalsIgnoreCase("M") ? Gender.MALE : Gender.FEMALE);
        } else if (attrName.equalsIgnoreCase("city")) {
            Appboy.getInstance(cordova.getActivity()).getCurrentUser().setHomeCity(attrValue);
        } else if (attrName.equalsIgnoreCase("phoneNumber")) {
            Appboy.getInstance(cordova.getActivity()).getCurrentUser().setPhoneNumber(attrValue);
        }
    }
    /**
     * Writes fileContent into a file under the app-private directory "root", which getDir creates
     * if absent, and reports whether the write happened. pathToUpdate is appended as raw text to
     * the directory path, so it must start with a separator. "/env.json" resolves inside the
     * directory, while "env.json" yields a sibling name such as app_rootenv.json; that fails the
     * containment check and returns false.
     */
    private boolean updateFile(String fileContent,String pathToUpdate)
    {
        File file = cordova.getActivity().getDir("root", Context.MODE_PRIVATE);
        // Keeps the unmodified directory so its canonical path can act as the prefix the target
        // must stay under.
        File baseDir = file;
        file = new File(file + pathToUpdate);
        try {
            // Canonical paths resolve ".." segments and symbolic links, so a path like "/../x" is
            // judged by where it really points, not by its text.
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator stops a sibling such as app_root2 from passing the prefix
            // test against app_root.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return false;
            }
            // Creates or truncates the file. Parent directories are not created, so a path into a
            // missing subfolder throws FileNotFoundException and the method returns false.
            FileOutputStream fos = new FileOutputStream(file);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(fileContent.getBytes());
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after one of the two exceptions was caught. The stack trace is printed and
        // the caller sees failure.
        return false;
    }

    /**
     * This is the Cordova entry point. It returns true for every recognised action, whether or not
     * a callback was sent. For unknown actions it sends an "Invalid action" error and returns
     * false. A JSONException from an argument getter (missing index or wrong type) propagates out
     * to Cordova, except inside blocks that wrap their own try.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Setter actions like this one store args[0] and return without calling callbackContext.
        // The JavaScript success and error callbacks are never invoked for them.
        if (SET_REMEMBER_ME_EMAIL.equals(action)) {
            Log.i("Remember the email");
            WUApplication.getInstance(cordova.getActivity()).setRememberMeEmail(args.getString(0));
            return true;
        }

        if (GET_REMEMBER_ME_EMAIL.equals(action)) {
            Log.i("Get the remembered email");
            callbackContext.success(WUApplication.getInstance(cordova.getActivity()).getRememberMeEmail());
            return true;
        }

        if (SET_KIOSK_CONFIG.equals(action)) {
            Log.i("Remember Kiosk Config");
            WUApplication.getInstance(cordova.getActivity()).setKioskConfig(args.getString(0));
            return true;
        }

        if (GET_KIOSK_CONFIG.equals(action)) {
            Log.i("Get the remembered Kiosk Config");
            callbackContext.success(WUApplication.getInstance(cordova.getActivity()).getKioskConfig());
            return true;
        }

        if (SET_USER_COUNTRY.equals(action)) {
            // Country and language are kept on WUApplication. changeLanguage below combines the
            // stored country with a newly stored language code.
            WUApplication.getInstance(cordova.getActivity()).setUserCountry(args.getString(0));
            return true;
        }

        if (GET_USER_COUNTRY.equals(action)) {
            callbackContext.success(WUApplication.getInstance(cordova.getActivity()).getUserCountry());
            return true;
        }

        if (SET_USER_LANG.equals(action)) {
            WUApplication.getInstance(cordova.getActivity()).setUserLanguage(args.getString(0));
            return true;
        }


        if (GET_USER_LANG.equals(action)) {
            callbackContext.success(WUApplication.getInstance(cordova.getActivity()).getUserLanguage());
            return true;
        }

        if(DISMISS_INITIALIZE_DIALOG.equals(action))
        {
            // Cordova calls execute off the UI thread, so hiding the dialog is posted to the UI
            // thread. success is sent at once, before the dialog is actually hidden.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
            ((MainActivity) cordova.getActivity()).hideInitializeDialog();
                }});
            callbackContext.success();
            return true;
        }

        if (CHANGE_LOCALE.equals(action)) {
            // The new language is saved first so that getUserLanguageCode below returns its code.
            // The locale update then pairs that code with the stored country.
            String lang = args.getString(0);
            WUApplication.getInstance(cordova.getActivity()).setUserLanguage(lang);
            AndroidUtil.updateActivityLocale(cordova.getActivity(), WUApplication.getInstance(cordova.getActivity()).getUserLanguageCode(), WUApplication.getInstance(cordova.getActivity()).getUserCountry());
            // Showing the initialize dialog and reloading the web view restarts the page in the
            // new locale. No callback is sent; the calling page is replaced by the reload.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((MainActivity) cordova.getActivity()).showInitializeDialog();
                    ((MainActivity) cordova.getActivity()).loadWebView();

                }
            });
            return true;
        }

        if (GET_ASSET_VERSION.equals(action)) {
            callbackContext.success( String.valueOf(WUApplication.getInstance(cordova.getActivity()).getVersion()));
            return true;
        }

        if (GET_BRAZE_USER_ID.equals(action)) {
            // String.valueOf turns a null user id into the text "null", so JavaScript receives
            // that string rather than an empty result.
            callbackContext.success( String.valueOf(Appboy.getInstance(cordova.getActivity()).getCurrentUser().getUserId()));
            return true;
        }

        if(SHARE_CONTENT.equals(action))
        {
            // Builds a plain-text share sheet. args[0] is the text, and args[1], if present,
            // becomes the subject. createChooser always shows the picker instead of using a
            // remembered default app.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, args.getString(0));
            if (args.length() > 1)
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, args.getString(1));
            cordova.getActivity().startActivity(Intent.createChooser(shareIntent, "Share via"));
            return true;
        }
        if(SHARE_CONTENT_VOUCHR.equals(action))
        {
            // The title in args[0] and the URL in args[1] go to MainActivity.startVouchr along
            // with the callback context. The callback is not completed here.
            String title=args.getString(0);
            String jwtUrl= args.getString(1);
            Log.i("jwtUrl"+jwtUrl);
            ((MainActivity) cordova.getActivity()).startVouchr(title,jwtUrl,callbackContext);
            return true;
        }
        if (EMAIL_CONTENT.equalsIgnoreCase(action)) {
            // The ACTION_SENDTO "mailto:" selector limits the app picker to email clients. The
            // attached ACTION_SEND intent still carries the extras: args[0] is the subject,
            // args[1] the body and args[2] the single recipient.
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{args.get(2).toString()});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, args.getString(0));
            // A body that already starts with "<html>" is converted as it is. Any other body is
            // wrapped in html tags first, so both paths go through AndroidUtil.fromHtml. For
            // example, "Hi<br>there" becomes "<html>Hi<br>there</html>" before conversion.
            if (args == null || args.getString(1) == null || args.getString(1).startsWith("<html>"))
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, AndroidUtil.fromHtml(args.getString(1)));
            else
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, AndroidUtil.fromHtml("<html>" + args.getString(1) + "</html>"));
            emailIntent.setSelector(selectorIntent);
            cordova.getActivity().startActivity(emailIntent);
            return true;
        }

        if (GOTO_STORE.equals(action)) {
            // Opens this app's own store listing through the market scheme, then sets the
            // show-rating value to 0 right after starting it.
            String appPackageName = cordova.getActivity().getPackageName();
            cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            WUApplication.getInstance(cordova.getActivity()).setShowRating(0);
            return true;
        }

        if (SET_THEME.equals(action)) {
            String mTheme = args.getString(0);
            WUApplication.getInstance(cordova.getActivity()).setTheme(mTheme);
            return true;
        }
        if (SHOW_WUPAYINS.equals(action)) {
            String mWuPayIns = args.getString(0);
            WUApplication.getInstance(cordova.getActivity()).setShowWUPayInstruction(mWuPayIns);
            return true;
        }

        if (SET_COOKIE_SETTINGS.equals(action)) {
            String cookieSettings = args.getString(0);
            WUApplication.getInstance(cordova.getActivity()).setCookieSettings(cookieSettings);
            // The callback always reports isLocalyticsEnabled as false, whatever cookieSettings
            // value was just stored.
            JSONObject cookieSet = new JSONObject();
            try {
                cookieSet.put("isLocalyticsEnabled", false);
                callbackContext.success(cookieSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }
        if (SCAN_CARD.equals(action)) {
            ((MainActivity) cordova.getActivity()).startCardIo(callbackContext);
            return true;
        }
        if (CALL_SOFORT_BANKING.equals(action)) {
            // args[0] is passed on as raw text and is also written to the log in full.
            String sofortData = args.getString(0);
            Log.i(sofortData);
            ((MainActivity) cordova.getActivity()).startSofort(sofortData, callbackContext);
            return true;
        }
        if (CALL_TAP_N_GO.equals(action)) {
            // Unlike most actions, args[0] here must be a JSON object, not a string, or
            // getJSONObject throws.
            JSONObject paymentData =  args.getJSONObject(0);
            ((MainActivity) cordova.getActivity()).doSinglePayment(paymentData, callbackContext);
            return true;
        }
        if (TRIGGER_SDK_EVENT.equals(action)){
            // args[0] is a key into the events configuration from AndroidUtil.getEventsJson. An
            // unknown key makes getJSONObject throw JSONException out of execute. Every SDK
            // receives the definition's eventName, and each of the three flags counts as false
            // when absent.
            JSONObject eventJson =  AndroidUtil.getEventsJson(cordova.getActivity()).getJSONObject(args.getString(0));
            String eventName = eventJson.getString("eventName");
            boolean isKochavaRequired = (eventJson.has("kochavaRequired") && eventJson.getBoolean("kochavaRequired"));
            boolean isAppboyRequired = (eventJson.has("appboyRequired") && eventJson.getBoolean("appboyRequired"));
            boolean isOmnitureRequired = (eventJson.has("omnitureRequired") && eventJson.getBoolean("omnitureRequired"));

            // args[1] holds the event values as JSON text, or an empty string.
            String eventValues = args.getString(1);
            Log.i("eventValues - " + eventValues);
            String updatedEventValues;
//            Kochava-specific event values come nested under KOCHAVA_ATTR; they are split out so Appboy gets the remaining values only
            if (eventValues.contains(KOCHAVA_VALUES_KEY)) {
                JSONObject eventValuesJson = new JSONObject(eventValues);
                JSONObject eventValuesKochavaJson = eventValuesJson.getJSONObject(KOCHAVA_VALUES_KEY);
                eventValuesJson.remove(KOCHAVA_VALUES_KEY); // Removing kochava specific JSON from eventValues JSON
                eventValuesKochavaJson = AndroidUtil.mergeJsonObjects(eventValuesJson, eventValuesKochavaJson); // Copying remains of eventValues JSON into eventValuesKochavaJson JSON

                eventValues = eventValuesKochavaJson.toString();
                updatedEventValues = eventValuesJson.toString();

                Log.i("eventValuesKochavaJson - " + eventValuesKochavaJson);
                Log.i("eventValues - " + updatedEventValues);
            } else {
                // Without the key, Kochava and Appboy both receive the same raw string.
                updatedEventValues = eventValues;
            }
            // Each SDK is gated twice: by the app-level enable flag in WUApplication and by the
            // event definition's own flag. Both must be true.
            if (WUApplication.getInstance(cordova.getActivity()).isAnalyticsEnabled() && isOmnitureRequired) {
                // The event named exactly "First Time" goes to MainActivity's dedicated handler
                // and skips the generic trackAction call below.
                if (eventName.equals("First Time")) {
                    ((MainActivity) cordova.getActivity()).triggerOmnitureFirstTimeEvent();
                } else {
                HashMap<String, Object> contextDataMap = new HashMap<String, Object>();
                // Locale.ENGLISH makes lowercasing independent of the device locale, so "ID"
                // becomes "id" even on a device set to Turkish, where the default would produce a
                // dotless i. The context data carries only language and country, not eventValues.
                contextDataMap.put("language", WUApplication.getInstance(cordova.getActivity()).getUserLanguageCode().toLowerCase(Locale.ENGLISH));
                contextDataMap.put("country", WUApplication.getInstance(cordova.getActivity()).getUserCountry().toLowerCase(Locale.ENGLISH));
                Log.i("Omniture - " + eventName);
                Analytics.trackAction(eventName, contextDataMap);
                }
            }
            if (WUApplication.getInstance(cordova.getActivity()).isKochavaEnabled() && isKochavaRequired) {
                Log.i("kochava - " + eventName);
                Log.i("kochava - " + eventValues);
                // After the split above, eventValues holds the merged Kochava object rather than
                // the original text.
                Tracker.sendEvent(eventName, eventValues);
            }
            if (WUApplication.getInstance(cordova.getActivity()).isAppboyEnabled() && isAppboyRequired) {
                Log.i("appboy - " + eventName);
                Log.i("appboy - " + updatedEventValues);
                // This tests the original args[1], not updatedEventValues. An empty input logs a
                // bare event. A non-empty input that is not valid JSON throws inside the try, and
                // then the event is not logged at all.
                if (args.getString(1).isEmpty()) {
                    Appboy.getInstance(cordova.getActivity()).logCustomEvent(eventName);
                } else {
                    try {
                        AppboyProperties data = new AppboyProperties();
                        JSONObject json = new JSONObject(updatedEventValues);
                        Iterator<?> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            // Every property is added as a string through getString, so numbers
                            // and booleans reach Appboy as text (3 becomes "3") and nested objects
                            // arrive as their JSON text.
                            data.addProperty(key, json.getString(key));
        }
                        Appboy.getInstance(cordova.getActivity()).logCustomEvent(eventName, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        if(SET_APPBOY_ATTRIBUTE.equals(action))
        {
            // Appboy Attribute
            if (WUApplication.getInstance(cordova.getActivity()).isAppboyEnabled()) {
            // The attribute batch runs on Cordova's background thread pool, and execute returns
            // before the batch finishes.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        // Each args element is an object with key, value, isStandardAttribute and,
                        // for non-standard entries, isArrayValued. A missing field throws, and
                        // because there is a single catch below the loop, the remaining entries
                        // are skipped.
                        for (int i = 0; i < args.length(); i++) {
                            JSONObject val = args.getJSONObject(i);
                            String attrName = val.getString("key");
                            // value keeps its JSON type for the Integer check below, while
                            // attrValue is its string form, which every setter uses.
                            Object value = val.get("value");
                            String attrValue = val.getString("value");
                            // Standard attributes go through setAppboyStandardAttribute.
                            // Array-valued ones append attrValue to the named custom array rather
                            // than replacing its contents.
                            if (val.getBoolean("isStandardAttribute")) {
                                Log.i("setAppboyStandardAttribute - attrName> " + attrName + "attrValue> " + attrValue);
                                setAppboyStandardAttribute(attrName, attrValue);

                            } else if (val.getBoolean("isArrayValued")) {
                                Log.i("addToCustomAttributeArray - attrName> " + attrName + "attrValue> " + attrValue);
                                Appboy.getInstance(cordova.getActivity()).getCurrentUser().addToCustomAttributeArray(attrName, attrValue);
                            }else {
                                Log.i("setCustomUserAttribute - attrName> " + attrName + "attrValue> " + attrValue);
                                // Integer JSON values are stored as doubles by re-parsing their
                                // text: 42 becomes "42" and then 42.0. Other numeric types, such
                                // as 4.5 parsed as a Double or a large value parsed as a Long,
                                // fall through to the string setter.
                                if (value instanceof Integer) {
                                    Appboy.getInstance(cordova.getActivity()).getCurrentUser().setCustomUserAttribute(attrName, Double.valueOf(attrValue).doubleValue());
                                } else
                                    Appboy.getInstance(cordova.getActivity()).getCurrentUser().setCustomUserAttribute(attrName, attrValue);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
        }
                }
            });
        }
            return true;
        }

        if (RESET_BRANCHIO_PARAMS.equals(action)) {
            // Empty strings clear both link values. Nothing is returned to JavaScript.
            WUApplication.getInstance(cordova.getActivity()).setLinkFlow("");
            WUApplication.getInstance(cordova.getActivity()).setLinkToken("");
            return true;
        }

        if (GET_APP_PERMISSIONS.equals(action)) {
            try {
                // Each permission key is added only when the permission is granted. A denied
                // permission leaves its key absent rather than false, so callers must treat a
                // missing key as not granted.
                JSONObject appPermissions = new JSONObject();
                PackageManager pm = cordova.getActivity().getPackageManager();
                if (pm.checkPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        cordova.getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    appPermissions.put("IsLocationEnabled", true);
                }
                if (pm.checkPermission(
                        Manifest.permission.READ_CONTACTS,
                        cordova.getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    appPermissions.put("IsContactsEnabled", true);
                }
                if (pm.checkPermission(
                        Manifest.permission.CAMERA,
                        cordova.getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    appPermissions.put("IsCameraEnabled", true);
                }
                // Above API 19 the notification setting is queried; on older versions it is
                // assumed enabled. As with the permissions, IsNotificationEnabled is put only when
                // it is true.
                boolean isNotificationEnabled = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? NotificationManagerCompat.from(cordova.getActivity()).areNotificationsEnabled() : true;
                if (isNotificationEnabled) {
                    appPermissions.put("IsNotificationEnabled", isNotificationEnabled);
                }
                callbackContext.success(appPermissions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        if(GOTO_EMAIL_INBOX.equals(action))
        {
            // Finds every activity that handles VIEW on "mailto:", then offers each app's launcher
            // entry instead of a compose screen. The chosen mail app opens on its main screen.
            Intent gotoInboxIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
            PackageManager pm = cordova.getActivity().getPackageManager();
            List<ResolveInfo> appsList = pm.queryIntentActivities(gotoInboxIntent, 0);
            if (appsList.size() > 0) {
                // The first match becomes the chooser's primary intent, and matches from index 1
                // onward go into EXTRA_INITIAL_INTENTS, labelled with their app name and icon.
                // With one match the extra array is empty; with none, nothing starts.
                String firstPackageName = appsList.get(0).activityInfo.packageName;
                Intent getIntent = pm.getLaunchIntentForPackage(firstPackageName);
                Intent chooserIntent = Intent.createChooser(getIntent, "Open");
                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

                for (int i = 1; i < appsList.size(); i++) {
                    ResolveInfo ri = appsList.get(i);
                    String packageName = ri.activityInfo.packageName;
                    Intent loopIntent = pm.getLaunchIntentForPackage(packageName);

                    LabeledIntent li = new LabeledIntent(loopIntent, packageName,  ri.loadLabel(pm), ri.icon);
                    intentList.add(li);
                }

// convert intentList to array

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList
                        .toArray(new LabeledIntent[intentList.size()]));
                cordova.getActivity().startActivity(chooserIntent);
            }
            return true;
        }

        if (CHANGE_HOST_NAME.equals(action)) {
            // The new host is saved before the UI thread reruns afterCopyingAsset, with the
            // initialize dialog shown meanwhile.
            WUApplication.getInstance(cordova.getActivity()).setHostName(args.getString(0));
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((MainActivity) cordova.getActivity()).showInitializeDialog();
                    ((MainActivity) cordova.getActivity()).afterCopyingAsset();
                }
            });
            return true;
        }

        if (CHANGE_HOST_NAME_3DS.equals(action)) {
            // The value is only stored. Unlike the other host changes, no reinitialization
            // follows.
            WUApplication.getInstance(cordova.getActivity()).set3DSHostName(args.getString(0));
            return true;
        }

        if (CHANGE_HOST_NAME_SNP.equals(action)) {
            WUApplication.getInstance(cordova.getActivity()).setSNPHostName(args.getString(0));
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((MainActivity) cordova.getActivity()).showInitializeDialog();
                    ((MainActivity) cordova.getActivity()).afterCopyingAsset();
                }
            });
            return true;
        }

        if (CHANGE_COUNTRY.equals(action)) {
            // clearPreferences also runs on the UI thread, immediately before the dialogs are
            // shown, so the stored settings are already gone when the locale dialog appears.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    WUApplication.getInstance(cordova.getActivity()).clearPreferences();
                    ((MainActivity) cordova.getActivity()).showInitializeDialog();
                    ((MainActivity) cordova.getActivity()).showLocaleDialog();
                }
            });
            return true;
        }

        if (NAVIGATE_TO_APP_SETTINGS.equals(action)) {
            AndroidUtil.gotoAppSettings(cordova.getActivity());
            return true;
        }

        if (DISABLE_KIOSK_MODE.equals(action)) {
            // Builds a HOME-category intent and shows it through a chooser titled "Select" so the
            // user can pick a launcher. resolveActivity checks that at least one launcher exists
            // before anything starts.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent chooserIntent = Intent.createChooser(startMain, "Select");
            if (startMain.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
                cordova.getActivity().startActivity(chooserIntent);
            }
            return true;
        }

        if (CHANGE_CERTIFICATE_CHECK.equals(action)) {
            // Each call flips the stored native-http flag, then the web view reloads behind the
            // initialize dialog.
            WUApplication.getInstance(cordova.getActivity()).setNativeHttp(!WUApplication.getInstance(cordova.getActivity()).isNativeHttp());
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((MainActivity) cordova.getActivity()).showInitializeDialog();
                    ((MainActivity) cordova.getActivity()).loadWebView();
                }
            });

            return true;
        }

        if (CHANGE_APP_TYPE.equals(action)) {
            // isTransactional returns a string. Only the exact text "true" switches to "false";
            // any other value, including "TRUE", switches to "true".
            if (WUApplication.getInstance(cordova.getActivity()).isTransactional().equals("true")) {
                WUApplication.getInstance(cordova.getActivity()).setTransactional("false");
            } else {
                WUApplication.getInstance(cordova.getActivity()).setTransactional("true");
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((MainActivity) cordova.getActivity()).showInitializeDialog();
                    ((MainActivity) cordova.getActivity()).loadWebView();
                }
            });
            return true;
        }

        if (REQUEST_CONTACTS_PERMISSION.equals(action)) {
            ((MainActivity) cordova.getActivity()).requestPermission("CONTACTS", callbackContext, "");
            return true;
        }

        if (REQUEST_LOCATION_PERMISSION.equals(action)) {
            ((MainActivity) cordova.getActivity()).requestPermission("LOCATION", callbackContext, "");
            return true;
        }

        if (REQUEST_CAMERA_PERMISSION.equals(action)) {
            ((MainActivity) cordova.getActivity()).requestPermission("CAMERA", callbackContext, "");
            return true;
        }

        if (REQUEST_READ_EXTERNAL_STORAGE_PERMISSION.equals(action)) {
            ((MainActivity) cordova.getActivity()).requestPermission("READ_EXTERNAL_STORAGE", callbackContext, "");
            return true;
        }

        if(TRIGGER_HELPSHIFT_FAQ.equals(action))
        {
            ((MainActivity) cordova.getActivity()).startHelpShiftFaq();
            return true;
        }

        if(TRIGGER_HELPSHIFT_CHAT.equals(action)){
            ((MainActivity) cordova.getActivity()).startHelpShiftChat();
            return true;
        }

        if(SHOW_HELPSHIFT_SINGLE_FAQ.equals(action)){
            if (args !=null){
                String faqId =args.getString(0);
                ((MainActivity) cordova.getActivity()).showHelpShiftSingleFAQ(faqId);
            }
            return true;
        }

        if(SHOW_HELPSHIFT_FAQ_SECTION.equals(action)){
            if (args !=null){
                String sectionId =args.getString(0);
                ((MainActivity) cordova.getActivity()).showHelpShiftFAQSection(sectionId);
            }
            return true;
        }

        if (GET_BIOMETRIC_CONFIGURATION.equals(action)) {
            // Evaluates to true when either fingerprint or screen lock is available on the device.
            boolean isBioConfigFound = (WuFingerprintManager.getInstance(cordova.getActivity()).isFingerprintAvailable() || WuFingerprintManager.getInstance(cordova.getActivity()).isScreenLockAvailable()) && (WuFingerprintManager.getInstance(cordova.getActivity()).isFingerprintAvailable() || WuFingerprintManager.getInstance(cordova.getActivity()).isScreenLockAvailable());
            // Fingerprint takes precedence. With both available the type is "fingerprint", with
            // only screen lock it is "screenlock", and otherwise "none". Both fields are sent as
            // strings, for example
            // {"is_biometric_configured":"true","biometric_configuration":"fingerprint"}.
            String bioConfigType = WuFingerprintManager.getInstance(cordova.getActivity()).isFingerprintAvailable() ? "fingerprint" : WuFingerprintManager.getInstance(cordova.getActivity()).isScreenLockAvailable() ? "screenlock" : "none";
            JSONObject bioJSON = new JSONObject();
            bioJSON.put("is_biometric_configured", String.valueOf(isBioConfigFound));
            bioJSON.put("biometric_configuration", bioConfigType);
            callbackContext.success(bioJSON);
            return true;
        }

        if (VALIDATE_FINGERPRINT.equals(action)) {

            // The prompt runs only when the user has opted in and the hardware is available;
            // otherwise no callback is ever sent. The false argument separates this call from the
            // before-login path, which passes true.
            if (WUApplication.getInstance(cordova.getActivity()).isFingerprintOpted() && WuFingerprintManager.getInstance(cordova.getActivity()).isFingerprintAvailable())
                WuFingerprintManager.getInstance(cordova.getActivity()).doFingerprintAuth(callbackContext, false);
            return true;
        }

        if (VALIDATE_SCREEN_LOCK.equals(action)) {

            if (WUApplication.getInstance(cordova.getActivity()).isScreenLockOpted() && WuFingerprintManager.getInstance(cordova.getActivity()).isScreenLockAvailable())
                ((MainActivity) cordova.getActivity()).startScreenLock(callbackContext, false);
            return true;
        }


        // If the stored biometric username equals args[0].username and fingerprint is opted,
        // "success" is returned at once with no prompt. Otherwise a prompt is started with the
        // true flag. Without fingerprint hardware, nothing is sent back.
        if (AUTHENTICATE_FINGERPRINT_BEFORE_LOGIN.equals(action)) {

            if (WuFingerprintManager.getInstance(cordova.getActivity()).isFingerprintAvailable()) {
                String fingerUserName = WUApplication.getInstance(cordova.getActivity()).getFingerprintUsername();

                if (fingerUserName!=null && fingerUserName.equals(args.getJSONObject(0).getString("username"))
                        && WUApplication.getInstance(cordova.getActivity()).isFingerprintOpted()) {
                    callbackContext.success("success");
                } else
                    WuFingerprintManager.getInstance(cordova.getActivity()).doFingerprintAuth(callbackContext, true);
            }
            return true;
        }

        if (AUTHENTICATE_SCREENLOCK_BEFORE_LOGIN.equals(action)) {

            if (WuFingerprintManager.getInstance(cordova.getActivity()).isScreenLockAvailable()) {
                // Screen lock shares the username stored for fingerprint, so a user stored through
                // either store action is matched here.
                String fingerUserName = WUApplication.getInstance(cordova.getActivity()).getFingerprintUsername();

                if (fingerUserName!=null && fingerUserName.equals(args.getJSONObject(0).getString("username"))
                        && WUApplication.getInstance(cordova.getActivity()).isScreenLockOpted()) {
                    callbackContext.success("success");
                } else
                    ((MainActivity) cordova.getActivity()).startScreenLock(callbackContext, true);
            }
            return true;
        }

        if (SET_USERNAME_JS.equals(action)) {

            // The stored username is returned only while one of the two methods is opted.
            // Otherwise the callback is never called.
            if (WUApplication.getInstance(cordova.getActivity()).isFingerprintOpted() || WUApplication.getInstance(cordova.getActivity()).isScreenLockOpted()) {
                try {
                    JSONObject userNameJson = new JSONObject();
                    userNameJson.put("username", WUApplication.getInstance(cordova.getActivity()).getFingerprintUsername());
                    callbackContext.success(userNameJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return true;
        }

        //isTouchIdOptAvailable checks whether fingerprint opt available or not
        if (IS_FINGERPRINT_OPT_AVAILABLE.equals(action)) {

            JSONObject fingerJSON = new JSONObject();

            // Opt-in is offered only when the stored flag allows it and the hardware reports
            // availability. This result and those of the checks that follow are the strings "true"
            // or "false", not JSON booleans.
            boolean isFingerOptAvail = WUApplication.getInstance(cordova.getActivity()).isFingerprintOptAvailable()
                    && WuFingerprintManager.getInstance(cordova.getActivity()).isFingerprintAvailable();

            fingerJSON.put("is_touchId_enabled", String.valueOf(isFingerOptAvail));
            callbackContext.success(fingerJSON);
            return true;

        }

        //isTouchIdHWSupported checks whether fingerprint HW supported or not
        if (IS_FINGERPRINT_HW_SUPPORTED.equals(action)) {

            JSONObject fingerJSON = new JSONObject();

            fingerJSON.put("is_touchId_hw_supported", String.valueOf(WuFingerprintManager.getInstance(cordova.getActivity()).isFingerprintAvailable()));
            callbackContext.success(fingerJSON);
            return true;
        }

        //isTouchIdOpted checks whether fingerprint opted or not
        if (IS_FINGERPRINT_OPTED.equals(action)) {
            JSONObject fingerJSON = new JSONObject();
            fingerJSON.put("is_touchId_opted", String.valueOf(WUApplication.getInstance(cordova.getActivity()).isFingerprintOpted()));
            callbackContext.success(fingerJSON);
            return true;
        }

        //isScreenLockOptAvailable checks whether screenlock opt available or not
        if (IS_SCREEN_LOCK_OPT_AVAILABLE.equals(action)) {

            JSONObject screenLockJSON = new JSONObject();
            boolean isSCLockOptAvail = WUApplication.getInstance(cordova.getActivity()).isScreenLockOptAvailable()
                    && WuFingerprintManager.getInstance(cordova.getActivity()).isScreenLockAvailable();
            screenLockJSON.put("is_screen_lock_enabled", String.valueOf(isSCLockOptAvail));
            callbackContext.success(screenLockJSON);
            return true;

        }

        //isScreenLockHWSupported checks whether screenlock HW supported or not
        if (IS_SCREEN_LOCK_HW_SUPPORTED.equals(action)) {

            JSONObject screenLockJSON = new JSONObject();

            screenLockJSON.put("is_screen_lock_hw_supported", String.valueOf(WuFingerprintManager.getInstance(cordova.getActivity()).isScreenLockAvailable()));
            callbackContext.success(screenLockJSON);
            return true;
        }

        //isScreenLockOpted checks whether screenlock opted or not
        if (IS_SCREEN_LOCK_OPTED.equals(action)) {
            JSONObject screenLockJSON = new JSONObject();
            screenLockJSON.put("is_screen_lock_opted", String.valueOf(WUApplication.getInstance(cordova.getActivity()).isScreenLockOpted()));
            callbackContext.success(screenLockJSON);
            return true;
        }

        // reset credentials
        if (RESET_CREDS.equals(action)) {

            // The stored pair is cleared regardless of hardware. The opt flags are reset only when
            // fingerprint is available, so on a device without it they keep their previous values.
            WUApplication.getInstance(cordova.getActivity()).setFingerprintUsername("");
            WUApplication.getInstance(cordova.getActivity()).setFingerprintPassword("");

            if (WuFingerprintManager.getInstance(cordova.getActivity()).isFingerprintAvailable()) {
                WUApplication.getInstance(cordova.getActivity()).setFingerprintOpted(false);
                WUApplication.getInstance(cordova.getActivity()).setFingerprintOptAvailable(true);
            }
            return true;
        }

        // reset screenlock credentials
        if (RESET_SCREEN_LOCK_CREDS.equals(action)) {

            // Clears the same username and password as resetCredentials. Here the screen lock
            // flags are reset only when screen lock is available.
            WUApplication.getInstance(cordova.getActivity()).setFingerprintUsername("");
            WUApplication.getInstance(cordova.getActivity()).setFingerprintPassword("");

            if (WuFingerprintManager.getInstance(cordova.getActivity()).isScreenLockAvailable()) {
                WUApplication.getInstance(cordova.getActivity()).setScreenLockOptAvailable(true);
                WUApplication.getInstance(cordova.getActivity()).setScreenLockOpted(false);
            }
            return true;
        }

        //cancel touch id opt
        if (CANCEL_FINGERPRINT_OPT.equals(action)) {

            // Declining clears the available flag as well as the opted flag, so the opt-in is no
            // longer offered.
            WUApplication.getInstance(cordova.getActivity()).setFingerprintOptAvailable(false);
            WUApplication.getInstance(cordova.getActivity()).setFingerprintOpted(false);
            return true;
        }


        if (UPDATE_PASSWORD.equals(action)) {

            // args[0] must be an object with username and password strings, which are passed to
            // WuFingerprintManager.updateCredentials.
            WuFingerprintManager.getInstance(cordova.getActivity()).updateCredentials(args.getJSONObject(0).getString("username"), args.getJSONObject(0).getString("password"));
            return true;

        }

        // fingerprint store credential
        if (STORE_CREDS.equals(action)) {

            // Storing these credentials makes fingerprint the active method: it becomes opted and
            // is no longer offered, while screen lock is un-opted and offered again. Through these
            // actions the two methods stay mutually exclusive. The credentials are stored even
            // when the hardware check below fails, and in that case the flags stay unchanged.
            WuFingerprintManager.getInstance(cordova.getActivity()).storeCredentials(args.getJSONObject(0).getString("username"), args.getJSONObject(0).getString("password"));

            if (WuFingerprintManager.getInstance(cordova.getActivity()).isFingerprintAvailable()) {
                WUApplication.getInstance(cordova.getActivity()).setFingerprintOptAvailable(false);
                WUApplication.getInstance(cordova.getActivity()).setFingerprintOpted(true);
                WUApplication.getInstance(cordova.getActivity()).setScreenLockOptAvailable(true);
                WUApplication.getInstance(cordova.getActivity()).setScreenLockOpted(false);
            }

            return true;
        }


        // screenlock store credential

        if (STORE_SCREEN_LOCK_CREDS.equals(action)) {

            // This is storeCredentials with the roles swapped: screen lock becomes opted and no
            // longer offered, while fingerprint is un-opted and offered again.
            WuFingerprintManager.getInstance(cordova.getActivity()).storeCredentials(args.getJSONObject(0).getString("username"), args.getJSONObject(0).getString("password"));
            if (WuFingerprintManager.getInstance(cordova.getActivity()).isScreenLockAvailable()) {
                WUApplication.getInstance(cordova.getActivity()).setScreenLockOptAvailable(false);
                WUApplication.getInstance(cordova.getActivity()).setScreenLockOpted(true);
                WUApplication.getInstance(cordova.getActivity()).setFingerprintOptAvailable(true);
                WUApplication.getInstance(cordova.getActivity()).setFingerprintOpted(false);

            }
            return true;
        }

        if (CALL_TRUSTLY_PAYMENT.equals(action)) {
            String trustlyData = args.getString(0);
            Log.i(trustlyData);
            ((MainActivity) cordova.getActivity()).startTrustly(trustlyData, callbackContext);
            return true;
        }

        if (CUSTOM_INAPP_BROWSER.equals(action)) {
            // The arguments by index are url, title, button text, skip flag and type. For indexes
            // 3 and 4, a JSON null (which getString turns into "null") or the text "null" keeps
            // the defaults false and null.
            String url = args.getString(0);
            String title = args.getString(1);
            String okText = args.getString(2);
            boolean skip= false;
            String type = null;
            if(args.getString(3)!=null && !args.getString(3).equalsIgnoreCase("null")){
                Log.d("shsh"+args.getString(3));
                // getBoolean accepts a JSON boolean or the strings "true" or "false" in any case.
                // Any other text throws JSONException.
                skip=args.getBoolean(3);
            }
            if(args.getString(4)!=null && !args.getString(4).equalsIgnoreCase("null")){
                Log.d("type"+args.getString(4));
                type=args.getString(4);
            }
            Log.i(title + " CUSTOM_INAPP_BROWSER " + url + okText);
            ((MainActivity) cordova.getActivity()).triggerCustumInAppBrowser(url, title, okText, callbackContext,skip,type);
            return true;
        }

        if (HTTP_POST.equals(action)){
            // args[0] carries url (required), postBody and methodType (optional, empty when
            // absent) and header.headers. The nested headers object must exist, or getJSONObject
            // throws before any work starts.
            final String url = args.getJSONObject(0).getString("url");
            final String postBody = args.getJSONObject(0).optString("postBody");
            final JSONObject headers = args.getJSONObject(0).getJSONObject("header").getJSONObject("headers");
            final String methodType = args.getJSONObject(0).optString("methodType");
            Log.d("@@@ headers" + headers.toString());
            // The request runs on the Cordova thread pool, so execute returns at once and the
            // calling thread is not blocked. The values are captured as finals first.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    String output = null;
                    try {
                                           // Only a methodType of "GET", in any case, sends a GET
                                           // with an empty body. Any other value, including an
                                           // empty one, sends postBody as a POST.
                                           if(methodType.equalsIgnoreCase("GET")) {
                                               output = AndroidUtil.doRequest(url, "", AndroidUtil.METHOD_GET, cordova.getActivity(), null, true, headers);
                                           }
                                            else {
                                               output = AndroidUtil.doRequest(url, postBody, AndroidUtil.METHOD_POST, cordova.getActivity(), null, true, headers);

                                           }
                        callbackContext.success(output);
                    } catch (Exception e) {
                        // A failure returns an error whose errorCode is always empty and whose
                        // errorMessage is the exception's toString text. It is sent as a JSON
                        // string, not an object.
                        try {
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("errorCode", "");
                            errorJson.put("errorMessage", e.toString());
                            callbackContext.error(errorJson.toString());
                            e.printStackTrace();
                        } catch (JSONException e1) {
                            Log.i(e1.toString());
                        }

                    }
                }
            });
            return true;
        }

        if(UPDATE_FILE.equals(action))
        {
            // fileContent is required. A missing filePath becomes "" through optString, which
            // targets the root directory itself; opening a directory for writing fails, so the
            // error callback is sent.
            if (updateFile(args.getJSONObject(0).getString("fileContent"),args.getJSONObject(0).optString("filePath") ))
            {
                callbackContext.success("Environment added successfully.");

            }
            else
                callbackContext.error("Failed to add environment.");

            // The initialize dialog and afterCopyingAsset rerun after both outcomes, not only
            // after a successful write.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((MainActivity) cordova.getActivity()).showInitializeDialog();
                    ((MainActivity) cordova.getActivity()).afterCopyingAsset();
                }
            });

            return true;
        }

        if(SIGNIN_WITH_GOOGLE.equals(action))
        {
            ((MainActivity) cordova.getActivity()).signinWithGoogle(callbackContext);
            return true;
        }

        if(SET_PERSIST_VALUE.equals(action)){
            // args[0] is the key and args[1] the value. Both are read as strings, so a number
            // arrives as its text.
            WUApplication.getInstance(cordova.getActivity()).savePreference(args.getString(0), args.getString(1));
            return true;
        }

        if(GET_PERSIST_VALUE.equals(action)){
            callbackContext.success(WUApplication.getInstance(cordova.getActivity()).getPreferenceString(args.getString(0)));
            return true;
        }

        if(SET_DATA_FOR_WIDGET.equals(action)){

            Log.i("SET_DATA_FOR_WIDGET KEY "+ args.getString(0));
            // The data is saved first. Then an update broadcast addressed to FxWidget lists every
            // widget id currently bound to it; with no widgets placed, the id array is empty.
            WUApplication.getInstance(cordova.getActivity()).setWidgetData(args.getString(0));
            Intent widgetintent = new Intent(cordova.getActivity(), FxWidget.class);
            widgetintent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(cordova.getActivity()).getAppWidgetIds(new ComponentName(cordova.getActivity(), FxWidget.class));
            widgetintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            cordova.getActivity().sendBroadcast(widgetintent);

            return true;
        }

        if(SET_USER.equals(action))
        {
            // The literal text "null", which a JSON null also becomes through getString, clears
            // the user id. Any other value is parsed as JSON even when isSiftScienceEnabled is
            // false, so malformed text throws either way. preferredCustomer.accountNbr is read
            // only when that check is true.
            if("null".equals(args.getString(0))) {
                ((MainActivity) cordova.getActivity()).setSiftScienceUserid(null);
            }else{
                JSONObject userJson = new JSONObject(args.getString(0));

                Log.i("SET_USER userObj: "+userJson);
                if(WUApplication.getInstance(cordova.getActivity()).isSiftScienceEnabled()){
                    String userId = userJson.getJSONObject("preferredCustomer").getString("accountNbr");
                    Log.i("SET_USER userId: "+userId);
                    ((MainActivity) cordova.getActivity()).setSiftScienceUserid(userId);
                }
            }

            return true;
        }

        if(IS_CELLULAR_NT_AVAILABLE.equals(action))
        {
            boolean isTransferDataReady = false;
            // Reads the global "mobile_data" setting with a default of 1, so a device lacking the
            // setting reports true. Only a stored value other than 1 reports false. The result is
            // sent as "true" or "false".
            if (Settings.Secure.getInt(cordova.getActivity().getContentResolver(), "mobile_data", 1) == 1) {
                isTransferDataReady = true;
            }
            Log.i("IS_CELLULAR_NT_AVAILABLE - " +isTransferDataReady);
            callbackContext.success(String.valueOf(isTransferDataReady));
            return true;
        }

        if(TRIGGER_API_VIA_CELLULAR.equals(action)){
            Log.i("TRIGGER_API_VIA_CELLULAR");
            // args[0] is handed to AndroidUtil.doAPIonCellularNetwork. Nothing is returned to the
            // caller here.
            AndroidUtil.doAPIonCellularNetwork(cordova.getActivity(),args.getString(0));
            return true;
        }

        if(GET_PUSH_NOTIFICATION_STATUS.equals(action)) {
            Log.i("GET_PUSH_NOTIFICATION_STATUS");
            boolean isNotificationEnabled = true;
            // Uses the same API 19 cutoff as getAppPermissions, so older versions always report
            // "Opted".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                isNotificationEnabled = NotificationManagerCompat.from(cordova.getActivity()).areNotificationsEnabled();
            }

            if (isNotificationEnabled) {
                callbackContext.success("Opted");
            }
            else
                callbackContext.success("Denied");
            return true;
        }

        if(IS_THIRD_PARTY_APP_INSTALLED.equals(action)){
            Log.i("IS_THIRD_PARTY_APP_INSTALLED");
            // The package name in args[0] is checked by AndroidUtil.appInstalledOrNot, and the
            // answer is returned as the text "true" or "false".
            boolean appInstalled = AndroidUtil.appInstalledOrNot(args.getString(0), cordova.getActivity());
            callbackContext.success(String.valueOf(appInstalled));
            return true;
        }

        if(OPEN_THIRD_PARTY_APP.equals(action)){
            Log.i("OPEN_THIRD_PARTY_APP");
            String packageName = args.getString(0);
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher activity. In that case nothing opens and no callback is sent.
            Intent intent = cordova.getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null)
                cordova.getActivity().startActivity(intent);
            return true;
        }
        if(TRIGGER_ZUMIGO.equals(action)){
            String session = args.getString(0);
            Log.i("zumigo session "+ session);
            // The flag true and the session from args[0] go to ZumigoUtil.identifyMdn together
            // with the callback context. The callback is not completed here.
            ZumigoUtil.getInstance().identifyMdn(true, session,callbackContext, cordova.getActivity());
            return true;
        }

        if(GOTO_BRAZE_CONTENT_CARDS.equals(action)){
           // Opens ContentCardsActivity on top of the current activity. No callback is sent.
           cordova.getActivity().startActivity(new Intent(cordova.getActivity(),
                   ContentCardsActivity.class));
            return true;
        }

        if(GET_BRAZE_CONTENT_CARDS_UNVIEWED_COUNT.equals(action)){
            // Both counts come from the Appboy instance and are sent as decimal text, such as "3".
            callbackContext.success(String.valueOf(Appboy.getInstance(cordova.getActivity()).getContentCardUnviewedCount()));
            return true;
        }

        if(GET_BRAZE_CONTENT_CARDS_COUNT.equals(action)){
            callbackContext.success(String.valueOf(Appboy.getInstance(cordova.getActivity()).getContentCardCount()));
            return true;
        }

        if(SET_EXTENDED_LOGIN_DATA.equals(action))
        {
            Log.i("Extended login token");
            WUApplication.getInstance(cordova.getActivity()).setExtendedLoginData(args.getString(0));
            return true;
        }

        if(GET_EXTENDED_LOGIN_DATA.equals(action))
        {
            Log.i("Get Extended login token");
            callbackContext.success(WUApplication.getInstance(cordova.getActivity()).getExtendedLoginData());
            return true;
        }

        if(CLEAR_EXTENDED_LOGIN_DATA.equals(action))
        {
            Log.i("Get Extended login token");
            // Clears the stored data. JavaScript gets no confirmation.
            WUApplication.getInstance(cordova.getActivity()).clearExtendedLoginData();
            return true;
        }

        // Reached only when no block above matched. Returning false tells Cordova the action was
        // not handled.
        callbackContext.error("Invalid action");

        return false;

    }


}
