/*
 * Hosts the Cordova app and runs its startup: it migrates stored settings after a build change,
 * unpacks the bundled web assets, asks for country and language, posts InitializeApp, may sync
 * newer assets, and loads a locale-specific local index page. CopyAssetsAsyncTask and the locale
 * dialog both lead to afterCopyingAsset, whichever finishes later, and that starts
 * InitializeAppAsyncTask; its result leads to SyncAssetsAsyncTask or gotoWebView. Persistent
 * settings live in WUApplication. Public start methods store a CallbackContext and launch an
 * activity, answered in onActivityResult or onRequestPermissionsResult, and static members push
 * deep-link, widget and push data into the loaded page.
 */
package com.torbetia.moneytransferr3app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Visitor;
import com.appboy.Appboy;
import com.appboy.models.outgoing.AppboyProperties;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.helpshift.support.Support;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Deeplink;
import com.kochava.base.DeeplinkProcessedListener;
import com.kochava.base.Tracker;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.mparticle.MParticle;
import com.mparticle.MParticleOptions;
import com.sofort.mobile.library.MobileLibrary;
import com.torbetia.moneytransferr3app.adapter.LocaleArrayAdapter;
import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.deeplink.DeepLinkInitializer;
import com.torbetia.moneytransferr3app.deeplink.listener.CustomInAppMessageManagerListener;
import com.torbetia.moneytransferr3app.eu.R;
import com.torbetia.moneytransferr3app.kiosk.StatusBarOverlay;
import com.torbetia.moneytransferr3app.model.LocaleCountryModel;
import com.torbetia.moneytransferr3app.model.LocaleLanguageModel;
import com.torbetia.moneytransferr3app.plugins.SessionPlugin;
import com.torbetia.moneytransferr3app.sync.DownloadFileController;
import com.torbetia.moneytransferr3app.util.AndroidUtil;
import com.torbetia.moneytransferr3app.util.CustomDialog;
import com.torbetia.moneytransferr3app.util.Log;
import com.torbetia.moneytransferr3app.util.WuRootUtil;
import com.torbetia.moneytransferr3app.widget.TapnGoPayment;
import com.wu.widget.FxWidget;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import siftscience.android.Sift;

/**
 * Extends CordovaActivity, so loadUrl and appView come from Cordova; appView is copied into the
 * static webView only after the first local page load.
 */
public class MainActivity extends CordovaActivity {

    private Dialog initializeDialog;
    private ProgressBar progressBar;
    private TextView progressIndicator;
    private Dialog localeDialog;
    private ListView countryListView;
    private ListView languageListView;
    private LinearLayout localeNextButton;
    private LinearLayout localePreviousButton;
    private CustomDialog networkUnavailableAlertDialog;
    private CustomDialog serviceUnavailableAlertDialog;
    private CustomDialog permissionAlertDialog;
    private TextView localeTitle;
    /**
     * Private directory from getDir("root"), which Android names app_root; the unzipped site lives
     * under its www subfolder and every asset path in this class is built from it.
     */
    private File fileRoot;
    /**
     * Static so the static helpers below can reach the page without an activity instance; it stays
     * null until loadWebView runs, and each helper checks for null before calling into JavaScript.
     */
    private static CordovaWebView webView;
    /**
     * Request codes for activities started for a result; onActivityResult switches on these, so
     * each must stay distinct from the others.
     */
    private static final int CARD_SCAN_REQUEST_CODE = 2362;
    private static final int SOFORT_REQUEST_CODE = 2361;
    private static final int TRUSTLY_REQUEST_CODE = 2363;
    private static final int MYWU_REQUEST_CODE = 2364;
    private static final int TAPNGO_REQUEST_CODE = 2366;
    private static final int SIGNIN_WITH_GOOGLE = 2365;
    private static final int VOUCHR_REQUEST_CODE = 2368;
    private static final int PIN_LOCK_REQUEST_CODE = 2367;
    private final static int RC_APP_UPDATE = 2609;
    private static final int MYINFO_REQUEST_CODE = 2369;
    /**
     * Permission request codes matched in onRequestPermissionsResult, kept apart from the activity
     * result codes above.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 3521;
    private static final int CONTACTS_PERMISSION_REQUEST_CODE = 3522;
    private static final int PHONE_PERMISSION_REQUEST_CODE = 3523;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 3524;
    private static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 3525;
    private WUApplication wuApp;
    /**
     * Extra SyncAssetsAsyncTask attempts left, set from retry_count in the InitializeApp response
     * and counted down after each failed sync.
     */
    private int mRetryCount = 0;
    /**
     * Set from the manifest's mandatory flag; decides whether a store update blocks the app and
     * whether a sync that has used up its retries ends in a blocking dialog.
     */
    private boolean mIsMandatoryUpdate = false;
    /**
     * Asset URLs to download, filled from file_list while parsing InitializeApp and read by
     * SyncAssetsAsyncTask and by moveSyncFiles after a successful download.
     */
    private ArrayList<String> assetsFileMap = new ArrayList<String>();
    /**
     * Asset version announced by the server; compared with the stored version to decide on a sync,
     * and stored as the new version once a sync's files are moved.
     */
    private double mServerAssetVersion = 0;
    private List<LocaleCountryModel> localeList;
    /**
     * Indexes into localeList and the chosen country's language list; they persist between dialog
     * pages so going back and forward keeps the highlighted rows.
     */
    private int selectedCountryPosition = 0;
    private int selectedLanguagePosition = 0;
    /**
     * Callback of the most recent plugin request; every start method overwrites it, so only the
     * latest launched activity or permission request is answered.
     */
    private CallbackContext callbackContext;
    /**
     * Kept apart from callbackContext so a screen-lock result still reaches its caller when
     * another request has replaced the shared callback meanwhile.
     */
    private CallbackContext callbackContextScreenLock;
    /**
     * Intent extra key under which startSofort passes the payment URL.
     */
    protected String mExtraPaymentUrl = "PAYMENT_URL";
    /**
     * True when the screen lock is for login; the PIN result then only reports success instead of
     * returning the stored credentials.
     */
    private boolean mIsBeforeLogin;
    private static final String PERMISSION_REQUEST_MODULE_CARDIO = "CardIo";
    /**
     * Records which feature asked for a permission; the CardIo value makes a camera grant restart
     * startCardIo instead of answering the callback.
     */
    private String permissionRequestModule = "";
    private boolean mIsKioskMode = false;
    /**
     * Created only in kiosk mode and destroyed in onDestroy.
     */
    private StatusBarOverlay statusBarOverlay = null;
    /**
     * Fixed at false, so every condition that tests it reduces to its other terms: the bundled zip
     * is extracted whenever it is not yet copied, and root blocking applies off emulators.
     */
    private final boolean mLaodUnzippedAsset = false;

    private DeepLinkInitializer deepLinkInitializer;
    /**
     * Static flags and payloads shared with other classes; initDeepLinking skips
     * DeepLinkInitializer when the appboy or kochava flow flag is already set.
     */
    public static boolean kochavaFlowCalled = false;
    public static JSONObject kochavaParams;
    public static boolean branchFlowCalled = false;
    public static JSONObject branchioParams;
    public static boolean appboyFlowCalled = false;
    public static JSONObject appboyParams;
    public static boolean isWidgetFlowCalled = false;
    public static boolean isOpenedFromWidget = false;
    public static JSONObject widgetParams;
    /**
     * Push-navigation state read by triggerOmniturePush; OMNITURE_PUSH_CALLED makes that
     * navigation happen at most once.
     */
    public static JSONObject INAPP_MESSAGE;
    public static boolean OMNITURE_PUSH_CALLED;
    public static String OMNITURE_PUSH_FLOW;
    public static String OMNITURE_PUSH_PROMO;
    /**
     * In-app update mode from the inapp_update field; mIsInAppUpdateEnabled gates inAppUpdate, and
     * mAppUpdateManager stays null unless inAppUpdate ran, which onResume and onDestroy check.
     */
    private int inAppUpdateType = 0;
    private boolean mIsInAppUpdateEnabled = false;
    private AppUpdateManager mAppUpdateManager;
    private Task<AppUpdateInfo> appUpdateInfoTask;
    private InstallStateUpdatedListener installStateUpdatedListener;
    public static final String myInfoType = "MYINFO";

    private static volatile Set<Integer> allowedKeys = Collections.emptySet();

    /**
     * Runs the start sequence in a fixed order: locale, splash, root check, SDK setup, settings
     * migration, asset copy and locale choice, then kiosk window setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wuApp = WUApplication.getInstance(this);
        // getDir creates the folder if absent; it has to be set before any asset task or
        // loadWebView builds paths from it.
        fileRoot = getDir("root", Context.MODE_PRIVATE);
        // Applies the stored or device locale before any dialog is inflated so its strings come
        // out in that language.
        updateActivityLocale();

        showInitializeDialog();

        // Off emulators, a rooted device gets a non-cancelable alert and onCreate stops here,
        // leaving the splash up and skipping the asset copy, locale selection and every SDK start
        // below.
        if ((!AndroidUtil.isEmulator() && !mLaodUnzippedAsset) && WuRootUtil.isDeviceRooted()) {
            showBlockRootAlert();
            return;
        }
        String packageName = getPackageName();
        // mParticle starts for every package except the .ru one; a resource value of DEV selects
        // the development environment, anything else production.
        if (!packageName.equalsIgnoreCase("com.torbetia.moneytransferr3app.ru")) {
            MParticleOptions.Builder builder = MParticleOptions.builder(this);
            builder.credentials(getResources().getString(R.string.mparticle_key), getResources().getString(R.string.mparticle_secret));
            if (getResources().getString(R.string.mparticle_environment).equalsIgnoreCase("DEV")) {
                builder.environment(MParticle.Environment.Development);
            } else {
                builder.environment(MParticle.Environment.Production);
            }
            MParticle.start(builder.build());
        }
        // Marks the R2US app, which doAppInstallOrUpdateEssentials checks, so this flag has to be
        // set before that call.
        if (packageName.equalsIgnoreCase("com.torbetia.android.mtapp")) {
            wuApp.setR2USApp(true);
        }
        // Must run before the asset-copied check below: on a build change it clears that flag,
        // which makes this launch extract the bundled zip again.
        doAppInstallOrUpdateEssentials();
        String countryCode = WUApplication.getInstance(this).getUserCountry();
        // Reads the country stored by an earlier locale choice; a country picked in this launch's
        // dialog is not stored yet at this point.
        if (countryCode.equalsIgnoreCase("US")) {
            enableHomeScreenWidget();
        }
        // Extraction runs in the background only when the bundled assets have not been copied
        // since the last build change.
        if (!wuApp.didAssetWidgetsHasBeenCopied() || mLaodUnzippedAsset)
            new CopyAssetsAsyncTask().execute();

        // Both the copy and the locale are already done here, so startup continues at once; when
        // the copy is still pending, CopyAssetsAsyncTask continues startup when it ends.
        if (wuApp.isLocaleSelected()) {
            if ((!mLaodUnzippedAsset && wuApp.didAssetWidgetsHasBeenCopied()) || mLaodUnzippedAsset)
                afterCopyingAsset();
        } else {
            // No locale yet: triggerLocaleSelected continues startup after the user picks one, or
            // straight away when only one country and one language exist.
            showLocaleDialog();
        }

        // App Center analytics and crash reporting, then the Adobe Config context that the later
        // lifecycle and visitor-id calls use.
        AppCenter.start(this.getApplication(), getString(R.string.app_center_key),
                com.microsoft.appcenter.analytics.Analytics.class, Crashes.class);
        Config.setContext(getApplicationContext());
        Config.setDebugLogging(true);

        // The flag is a string resource, so anything other than true, ignoring case, leaves widget
        // handling off.
        if (Boolean.valueOf(getResources().getString(R.string.is_widget_enabled))) {
            checkWidgetData();
        }

        // Also a string resource; when true, the window goes fullscreen, a StatusBarOverlay is
        // created, and back, finish, pause and focus loss behave differently below.
        mIsKioskMode = Boolean.valueOf(getResources().getString(R.string.is_kiosk_mode));

        if (mIsKioskMode) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            statusBarOverlay = new StatusBarOverlay(this);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    /**
     * Migrates stored settings when the installed build changes. The build version is parsed as a
     * double, so 5.1 compares as greater than a stored 5.0.
     */
    private void doAppInstallOrUpdateEssentials() {
        Double currentAppVersion = Double.valueOf(AndroidUtil.getBuildVersion(this));
        // One-time copy of the US remember-me email, plus the fingerprint username when
        // fingerprint or screen lock is opted in, for R2US builds at 5 or later; the done flag
        // keeps it from repeating.
        if (wuApp.isR2USApp() && currentAppVersion >= 5 && !wuApp.isUsUsernameEncryptionDone()) {
            if (!wuApp.getUSRememberMeEmail().isEmpty()) {
                wuApp.setRememberMeEmail(wuApp.getUSRememberMeEmail());
                if (wuApp.isFingerprintOpted() || wuApp.isScreenLockOpted())
                    wuApp.setFingerprintUsername(wuApp.getUSFingerprintUsername());
            }
            wuApp.setUsUsernameEncryptionDone(true);
        }
        // Runs only when the build is newer than the stored version. A stored 0 means a fresh
        // install and records the first launch time; a positive value means an upgrade. Example:
        // stored 4.9, current 5.0 gives compare greater than 0 and setAppUpdated(true).
        if (Double.compare(currentAppVersion, wuApp.getVersion()) > 0) {
            Double existingVersion = wuApp.getVersion();
            if (existingVersion > 0) {
                wuApp.setAppUpdated(true);
            } else {
                wuApp.setFirstLaunchTime(System.currentTimeMillis());
            }
            // Clearing the copied flag forces the bundled zip to be extracted again, and the host
            // names and transactional value are blanked before getQueryParamsString next passes
            // them to the page.
            wuApp.setDidAssetWidgetsHasBeenCopied(false);
            wuApp.setShowRating(1);
            wuApp.setVersion(currentAppVersion);
            wuApp.setTransactional("");
            wuApp.setHostName("");
            wuApp.set3DSHostName("");
            wuApp.setSNPHostName("");
        }
    }

    /**
     * Hands the intent's data URI to DeepLinkInitializer, only when Branch is enabled by the
     * InitializeApp response and neither the Appboy nor the Kochava path has handled a link. It
     * runs from onStart, hideInitializeDialog and onNewIntent, so one intent can be offered more
     * than once.
     */
    private void initDeepLinking() {
        Intent intent = getIntent();
        if (intent.getData() != null && wuApp.isBranchIoEnabled()) {
            if (!appboyFlowCalled && !kochavaFlowCalled) {
                deepLinkInitializer = new DeepLinkInitializer(getIntent().getData(), wuApp, this);
                deepLinkInitializer.processResponse();
            }
        }
    }

    /**
     * Builds the splash dialog once and reuses it; the progress bar stays hidden until
     * updateProgress reports download progress.
     */
    public void showInitializeDialog() {
        Log.i("Showing initialize splash");

        if (initializeDialog == null) {
            initializeDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            initializeDialog.setContentView(R.layout.dialog_initialize);
            initializeDialog.setCancelable(false);

            progressBar = (ProgressBar) initializeDialog.findViewById(R.id.progressBar1);
            progressIndicator = (TextView) initializeDialog.findViewById(R.id.progress_indicator);
        }
        progressBar.setVisibility(View.INVISIBLE);
        initializeDialog.show();
    }

    /**
     * Dismisses the splash only while the activity is not finishing, then tries deep-link handling
     * again.
     */
    public void hideInitializeDialog() {
        if (!isFinishing())
            if (initializeDialog != null && initializeDialog.isShowing()) {
                initializeDialog.dismiss();
            }
        if (!isFinishing()) {
            initDeepLinking();
        }
    }

    /**
     * Builds the locale dialog once from the locale list in the assets; later calls only show it
     * again.
     */
    public void showLocaleDialog() {
        if (localeDialog == null) {
            localeList = AndroidUtil.getLocaleFromAssetLocale(this);

            // With a single country and a single language, select it
            // without showing the locale dialog.
            if (localeList != null && localeList.size() == 1
                    && localeList.get(0).getLanguageList().size() == 1) {
                triggerLocaleSelected();
                return;
            }

            localeDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            localeDialog.setContentView(R.layout.dialog_locale_selection);
            localeDialog.setCancelable(false);

            countryListView = (ListView) localeDialog.findViewById(R.id.listViewCountry);
            // Both list views share the same vertically centred layout params, so they sit in one
            // slot and only one is visible at a time.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) countryListView
                    .getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            countryListView.setLayoutParams(layoutParams);
            languageListView = (ListView) localeDialog.findViewById(R.id.listViewLanguage);
            languageListView.setLayoutParams(layoutParams);

            localeNextButton = (LinearLayout) localeDialog.findViewById(R.id.buttonLocaleNext);
            localePreviousButton = (LinearLayout) localeDialog
                    .findViewById(R.id.buttonLocalePrevious);
            localeTitle = (TextView) localeDialog.findViewById(R.id.textViewLocaleTitle);

            // With several countries the dialog opens on the country page; with one, it opens on
            // the language page, where showLanguageList selects at once if that country has a
            // single language.
            if (localeList.size() > 1) {
                showCountryList();
            } else {
                showLanguageList();
            }

            localePreviousButton.setContentDescription("Prev_Button");
            localeNextButton.setContentDescription("Next_Button");
            // Next acts as Done on the language page and as Next on the country page.
            localeNextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (languageListView.getVisibility() == View.VISIBLE) {
                        triggerLocaleSelected();
                    } else {
                        showLanguageList();
                    }
                }
            });
            localePreviousButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Going back resets the language choice to the first row because the next
                    // country may have a different language list.
                    selectedLanguagePosition = 0;
                    showCountryList();
                }
            });
        }
        localeDialog.show();
    }

    /**
     * Does nothing when the dialog was never built, as in the single-locale case, or when the
     * activity is finishing.
     */
    public void hideLocaleDialog() {
        if (!isFinishing())
            if (localeDialog != null && localeDialog.isShowing()) {
                localeDialog.dismiss();
            }
    }

    /**
     * Shows the country page. The adapter and click listener are made only on the first call;
     * later calls refresh the rows and scroll the saved selection into view 100 pixels from the
     * top.
     */
    private void showCountryList() {
        if (countryListView.getAdapter() == null) {
            final LocaleArrayAdapter countryListAdapter = new LocaleArrayAdapter(this,
                    R.layout.locale_row, R.id.localeText, localeList.toArray(),
                    selectedCountryPosition, true);
            countryListView.setAdapter(countryListAdapter);
            countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the tapped row and redraws the list so the adapter can move the
                    // highlight to it.
                    selectedCountryPosition = position;
                    countryListView.invalidateViews();
                    countryListAdapter.setLocaleItemSelected(view, position);
                }
            });
        }
        countryListView.invalidateViews();
        countryListView.setSelectionFromTop(selectedCountryPosition, 100);
        countryListView.setVisibility(View.VISIBLE);
        languageListView.setVisibility(View.INVISIBLE);
        localePreviousButton.setVisibility(View.INVISIBLE);
        // Region names containing acs, mcc or apac, in any case, get the receiver-style country
        // title.
        if (wuApp.getRegionName().toLowerCase().contains("acs") || wuApp.getRegionName().toLowerCase().contains("mcc") || wuApp.getRegionName().toLowerCase().contains("apac"))
            localeTitle.setText(getString(R.string.locale_country_title_receiver));
        else
            localeTitle.setText(getString(R.string.locale_country_title));
        localeNextButton.findViewById(R.id.imageViewNext).setVisibility(View.VISIBLE);
        ((TextView) localeNextButton.findViewById(R.id.textViewLocaleNext))
                .setText(getString(R.string.locale_next));
    }

    /**
     * Shows the language page for the selected country, or selects at once when it has only one
     * language. A new adapter is built on every call because the country, and so the language
     * list, may have changed.
     */
    private void showLanguageList() {
        int count = localeList.get(selectedCountryPosition).getLanguageList().size();
        if (count > 1) {
            java.util.List<LocaleLanguageModel> languageList = localeList
                    .get(selectedCountryPosition).getLanguageList();
            final LocaleArrayAdapter languageAdapter = new LocaleArrayAdapter(this,
                    R.layout.locale_row, R.id.localeText, languageList.toArray(),
                    selectedLanguagePosition, false);
            languageListView.setAdapter(languageAdapter);
            languageListView.setSelectionFromTop(selectedLanguagePosition, 100);
            languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedLanguagePosition = position;
                    languageListView.invalidateViews();
                    languageAdapter.setLocaleItemSelected(view, position);
                }
            });
            languageListView.setVisibility(View.VISIBLE);
            countryListView.setVisibility(View.INVISIBLE);
            // Region names containing cz use their own language title.
            if (wuApp.getRegionName().toLowerCase().contains("cz"))
                localeTitle.setText(getString(R.string.locale_language_title_cz));
            else
                localeTitle.setText(getString(R.string.locale_language_title));
            ((TextView) localeNextButton.findViewById(R.id.textViewLocaleNext))
                    .setText(getString(R.string.locale_done));
            localeNextButton.findViewById(R.id.imageViewNext).setVisibility(View.GONE);
            // Back is only offered when the country page was ever built, which happens only with
            // more than one country.
            if (countryListView.getAdapter() != null) {
                localePreviousButton.setVisibility(View.VISIBLE);
            }
        } else {
            triggerLocaleSelected();
        }
    }

    /**
     * Stores the chosen country and language from the saved positions, marks the locale chosen and
     * reapplies the activity locale. Startup continues here only if the asset copy is done;
     * otherwise CopyAssetsAsyncTask continues it when it ends, since it checks isLocaleSelected.
     */
    private void triggerLocaleSelected() {
        LocaleCountryModel selectedLocaleCountryModel = localeList.get(selectedCountryPosition);
        wuApp.setUserCountry(selectedLocaleCountryModel.getCountryCode());
        LocaleLanguageModel selectedLocaleLanguageModel = selectedLocaleCountryModel
                .getLanguageList().get(selectedLanguagePosition);
        wuApp.setUserLanguage(selectedLocaleLanguageModel.getCountrySpecificCode());
        wuApp.setLocaleSelected(true);
        updateActivityLocale();
        hideLocaleDialog();

        if (!mLaodUnzippedAsset && wuApp.didAssetWidgetsHasBeenCopied()) {
            afterCopyingAsset();
        }
    }

    /**
     * An empty stored language or country falls back to the device value, which is the case before
     * the first locale choice.
     */
    private void updateActivityLocale() {
        String userLanguageCode = wuApp.getUserLanguageCode();
        String userCountry = wuApp.getUserCountry();
        AndroidUtil.updateActivityLocale(this,
                userLanguageCode.isEmpty() ? AndroidUtil.getDeviceLanguage(this) : userLanguageCode,
                userCountry.isEmpty() ? AndroidUtil.getDeviceCountry(this) : userCountry);
    }

    /**
     * Loads the app configs and sets debug logging from the non-prod setting before the network
     * part of startup.
     */
    public void afterCopyingAsset() {
        AndroidUtil.setAppConfigs(this);
        Log.DEBUG = wuApp.isNonProdSettings();
        afterCopyingAssetWithoutConfigSet();
    }

    /**
     * Retry dialog built once. Each tap rechecks connectivity: still offline shows the dialog
     * again, online restarts InitializeApp.
     */
    private void showNetworkUnavailableAlert() {
        if (networkUnavailableAlertDialog == null) {
            networkUnavailableAlertDialog = new CustomDialog(this);
            networkUnavailableAlertDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    networkUnavailableAlertDialog.dismissDialog();
                    if (!AndroidUtil.isNetworkAvailable(MainActivity.this)) {
                        showNetworkUnavailableAlert();
                    } else {
                        new InitializeAppAsyncTask().execute(wuApp.getPsUrl());
                    }
                }
            });
            networkUnavailableAlertDialog.createDialog(0);
        }
        if (!networkUnavailableAlertDialog.isShowing()) {
            networkUnavailableAlertDialog.showDialog();

        }
    }

    /**
     * Shown when InitializeApp returns nothing while online or returns unparsable JSON; each tap
     * retries InitializeApp without checking the network first.
     */
    private void showServiceUnavailableAlert() {
        if (serviceUnavailableAlertDialog == null) {
            serviceUnavailableAlertDialog = new CustomDialog(this);
            serviceUnavailableAlertDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    serviceUnavailableAlertDialog.dismissDialog();
                    new InitializeAppAsyncTask().execute(wuApp.getPsUrl());
                }
            });
            serviceUnavailableAlertDialog.createDialog(10);
        }
        if (!serviceUnavailableAlertDialog.isShowing()) {
            serviceUnavailableAlertDialog.showDialog();
        }
    }

    /**
     * Acknowledge-only dialog for a denied permission; it does not answer the pending callback.
     */
    private void showPermissionDenyAlert() {
        if (permissionAlertDialog == null) {
            permissionAlertDialog = new CustomDialog(this);
            permissionAlertDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    permissionAlertDialog.dismissDialog();
                }
            });
            permissionAlertDialog.createDialog(11);
        }
        if (!permissionAlertDialog.isShowing()) {
            permissionAlertDialog.showDialog();
        }
    }

    /**
     * Non-cancelable alert with no buttons, so startup cannot go past it.
     */
    private void showBlockRootAlert() {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.block_rooted_device));
        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    /**
     * Posts InitializeApp and, from its answer, enables SDKs, checks root blocking and store
     * updates, then either syncs assets or opens the web view. Values the sync needs go into
     * activity fields so SyncAssetsAsyncTask can read them.
     */
    private class InitializeAppAsyncTask extends AsyncTask<String, Integer, String> {

        private String storeUrl;
        private boolean isStoreUpdate = false;
        private int timeLapse = 0;
        private boolean isBlockRoot = false;

        /**
         * A stored version below the server's starts a sync of assetsFileMap; otherwise the local
         * assets are current and the web view loads. Example: stored 5.0 and server 5.1 compare as
         * -1, so the sync runs.
         */
        private void continueWithSync() {
            if (Double.compare(wuApp.getVersion(), mServerAssetVersion) < 0) {
                if (mIsMandatoryUpdate) {
                    new SyncAssetsAsyncTask().execute(assetsFileMap);
                } else {
                    new SyncAssetsAsyncTask().execute(assetsFileMap);
                }
            } else {
                gotoWebView();
            }
        }

        private void showAssetUpdateAvailableDialog() {
            Log.i("Showing asset update dialog");

            final CustomDialog alertDialog = new CustomDialog(MainActivity.this);

            alertDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (R.id.dialog_button_left == v.getId()) {
                        wuApp.setTimeLapseSetDateMillis(System.currentTimeMillis());
                        gotoWebView();
                    } else {
                        new SyncAssetsAsyncTask().execute(assetsFileMap);
                    }
                    alertDialog.dismissDialog();
                }
            });
            alertDialog.createDialog(9);
            alertDialog.showDialog();
        }

        /**
         * Reads three parts: the store URL and update flags, the server asset version and in-app
         * update mode, and the third-party library list that switches features on. A store update
         * skips the sync fields, so mServerAssetVersion stays 0 and no sync can start.
         */
        private void mapInitializeAppResponse(JSONObject rootObject) throws JSONException {
            if (rootObject.has("mobile_assets")) {
                JSONObject mobileAssetsObj = rootObject.getJSONObject("mobile_assets");
                if (mobileAssetsObj.has("app_download_url")) {
                    storeUrl = mobileAssetsObj.getString("app_download_url");
                }
            }
            if (rootObject.has("sync_service_manifest")) {
                JSONObject syncServiceManifestObj = rootObject
                        .getJSONObject("sync_service_manifest");
                if (syncServiceManifestObj.has("appstore_update")) {
                    // Only the first character counts, so Y and Yes both mean true; an empty
                    // string throws, and onPostExecute's generic catch then opens the web view.
                    isStoreUpdate = syncServiceManifestObj.getString("appstore_update").charAt(0) == 'Y';
                }
                if (syncServiceManifestObj.has("mandatory")) {
                    mIsMandatoryUpdate = syncServiceManifestObj.getString("mandatory").charAt(0) == 'Y';
                }
                if (!isStoreUpdate) {
                    if (syncServiceManifestObj.has("file_list")) {
                        // Each listed URL is appended to the shared assetsFileMap; entries are
                        // cast to String, so a non-string entry throws.
                        JSONArray fileListArray = syncServiceManifestObj.getJSONArray("file_list");
                        int count = fileListArray.length();
                        for (int i = 0; i < count; i++) {
                            String file = (String) fileListArray.get(i);
                            if (file != null) {
                                assetsFileMap.add(file);
                            }
                        }
                    }
                    if (syncServiceManifestObj.has("retry_count")) {
                        mRetryCount = syncServiceManifestObj.getInt("retry_count");
                    }
                    if (syncServiceManifestObj.has("time_lapse")) {
                        timeLapse = syncServiceManifestObj.getInt("time_lapse");
                    }
                }
            }

            if (!isStoreUpdate) {
                if (rootObject.has("application")) {
                    JSONObject applicationObject = rootObject.getJSONObject("application");
                    if (applicationObject.has("server_version")) {
                        // The version string is parsed as a double; a non-numeric value throws,
                        // which onPostExecute also answers by opening the web view.
                        mServerAssetVersion = Double.valueOf(applicationObject.getString("server_version"));
                    }
                    if (applicationObject.has("inapp_update")) {
                        String inAppUpdate = applicationObject.getString("inapp_update");
                        if (inAppUpdate.equals("N")) {
                            mIsInAppUpdateEnabled = false;
                        } else if (inAppUpdate.equals("F")) {
                            inAppUpdateType = AppUpdateType.FLEXIBLE;
                            mIsInAppUpdateEnabled = true;
                        } else if (inAppUpdate.equals("I")) {
                            inAppUpdateType = AppUpdateType.IMMEDIATE;
                            mIsInAppUpdateEnabled = true;
                        }
                    }
                }
            }
            // Each named library, matched ignoring case, switches on a flag in WUApplication.
            // Iovation, Kochava, Appboy and SiftScience also start their SDK right away. blockroot
            // only sets a local flag that onPostExecute checks, and DisablePinning turns the
            // certificate check off.
            if (rootObject.has("third_party_library_list")) {
                JSONObject thirdPartyLibraryObject = rootObject
                        .getJSONObject("third_party_library_list");
                if (thirdPartyLibraryObject.has("third_party_library")) {
                    JSONArray libraryArray = thirdPartyLibraryObject
                            .getJSONArray("third_party_library");
                    int count = libraryArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject libraryObject = libraryArray.getJSONObject(i);
                        if (libraryObject.has("name")) {
                            String name = libraryObject.getString("name");
                            if (name.equalsIgnoreCase("Iovation")) {
                                wuApp.setIovationEnabled(true);
                                AndroidUtil.getIovationString(MainActivity.this);
                            } else if (name.equalsIgnoreCase("Omniture")) {
                                wuApp.setAnalyticsEnabled(true);
                            } else if (name.equalsIgnoreCase("Kochava")) {
                                wuApp.setKochavaEnabled(true);
                                startKochava();
                            } else if (name.equalsIgnoreCase("Appboy")) {
                                // Appboy user ids beginning with defaultUser are wiped before the
                                // session opens. The COUNTRY attribute and the APP LAUNCHED event
                                // are sent only once, guarded by stored flags, while the language
                                // attribute is refreshed on every run.
                                wuApp.setAppboyEnabled(true);
                                Log.i("Braze_User " + Appboy.getInstance(MainActivity.this).getCurrentUser().getUserId());
                                if (Appboy.getInstance(MainActivity.this).getCurrentUser().getUserId()!=null && Appboy.getInstance(MainActivity.this).getCurrentUser().getUserId().startsWith("defaultUser")) {
                                    Appboy.wipeData(MainActivity.this);
                                    Log.i("Braze_User if default and after wipe " + Appboy.getInstance(MainActivity.this).getCurrentUser().getUserId());
                                }
                                Appboy.getInstance(MainActivity.this).openSession(MainActivity.this);
                                AppboyInAppMessageManager.getInstance().registerInAppMessageManager(MainActivity.this);
                                AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(new CustomInAppMessageManagerListener(MainActivity.this));
                                if (!wuApp.isCountryChosenTriggered()) {
                                    Appboy.getInstance(MainActivity.this).getCurrentUser().setCustomUserAttribute("COUNTRY", wuApp.getUserCountry());
                                    wuApp.setIsCountryChosenTriggered(true);
                                }
                                Appboy.getInstance(MainActivity.this).getCurrentUser().setCustomUserAttribute("Language App", wuApp.getUserLanguageCode());
                                if (!wuApp.isAppboyAppLaunchTriggered()) {
                                    Log.i("Braze_User deviceid " + Appboy.getInstance(MainActivity.this).getDeviceId());
                                    AppboyProperties properties = new AppboyProperties();
                                    properties.addProperty("App Country", wuApp.getUserCountry());
                                    Appboy.getInstance(MainActivity.this).logCustomEvent("APP LAUNCHED", properties);
                                    wuApp.setAppboyAppLaunchTriggered(true);
                                }
                            } else if (name.equalsIgnoreCase("Branchio")) {
                                wuApp.setBranchIoEnabled(true);
                            } else if (name.equalsIgnoreCase("Helpshift")) {
                                wuApp.setHelpshiftEnabled(true);
                            } else if (name.equalsIgnoreCase("HelpshiftChat")) {
                                wuApp.setHelpshiftChatEnabled(true);
                            } else if (name.equalsIgnoreCase("Evergage")) {
                                wuApp.setEvergageEnabled(true);
                            } else if (name.equalsIgnoreCase("QuantumMetric")) {
                                wuApp.setQuantumMetricEnabled(true);
                            } else if (name.equalsIgnoreCase("Shape")) {
                                // Nothing to set up for Shape.
                            } else if (name.equalsIgnoreCase("blockroot")) {
                                isBlockRoot = true;
                            } else if (name.equalsIgnoreCase("Amplitude")) {
                                wuApp.setAmplitudeEnabled(true);
                            } else if (name.equalsIgnoreCase("DisablePinning")) {
                                wuApp.setCertificateCheck(false);
                            } else if (name.equalsIgnoreCase("SiftScience")) {
                                wuApp.setSiftScienceEnabled(true);
                                initializeSiftScience();
                            } else if (name.equalsIgnoreCase("NuDetect")) {
                                wuApp.setNuDetectEnabled(true);
                            } else if (name.equalsIgnoreCase("Apptimize")) {
                                wuApp.setApptimizeEnabled(true);
                            } else if (name.equalsIgnoreCase("MParticle")) {
                                wuApp.setMParticleEnabled(true);
                            } else if (name.equalsIgnoreCase("WuFingerprint")) {
                                wuApp.setWuFingerprintSdkEnabled(true);
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.INVISIBLE);
            progressIndicator.setText(getString(R.string.preparing_asset));
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = params[0] + "/InitializeApp";
                String requestJson = AndroidUtil.getInitializeAppPostBody(MainActivity.this);
                String response = AndroidUtil.doRequest(url, requestJson, AndroidUtil.METHOD_POST, MainActivity.this);

                // Non-prod settings keep the last request and response in the AppInitializeAPI
                // preference.
                if (wuApp.isNonProdSettings()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("request", requestJson);
                    jsonObject.put("response", response);
                    wuApp.savePreference("AppInitializeAPI", jsonObject.toString());
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progressIndicator.setText("");
            // Checks run in order: root blocking when the server asked for it, then a mandatory
            // store update, then an optional one, and only otherwise in-app update and asset sync.
            if (result != null && result.length() > 0) {
                try {
                    JSONObject rootObject = new JSONObject(result);
                    Log.i("Initialize App Response" + rootObject.toString());
                    mapInitializeAppResponse(rootObject);

                    if ((!AndroidUtil.isEmulator() && !mLaodUnzippedAsset)
                            && (isBlockRoot && WuRootUtil.isDeviceRooted())) {
                        showBlockRootAlert();
                    } else if (isStoreUpdate && mIsMandatoryUpdate) {
                        // This dialog is only built when the update is mandatory, so every tap
                        // opens the store listing and the dialog stays up.
                        final CustomDialog alertDialog = new CustomDialog(MainActivity.this);
                        alertDialog.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mIsMandatoryUpdate) {
                                    AndroidUtil.gotoPlayStore(MainActivity.this, storeUrl);
                                } else if (R.id.dialog_button_left == v.getId()) {
                                    gotoWebView();
                                    alertDialog.dismissDialog();
                                } else {
                                    AndroidUtil.gotoPlayStore(MainActivity.this, storeUrl);
                                }
                            }
                        });
                        alertDialog.createDialog(8);
                        alertDialog.showDialog();
                    } else if (isStoreUpdate && !mIsMandatoryUpdate) {
                        gotoWebView();
                    } else {
                        // The Play in-app update check runs alongside the asset sync and does not
                        // wait for it.
                        if (mIsInAppUpdateEnabled) {
                            inAppUpdate();
                        }
                        continueWithSync();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showServiceUnavailableAlert();
                } catch (Exception e) {
                    e.printStackTrace();
                    gotoWebView();
                }
            } else {
                // An empty or failed response is split by connectivity: online means the service
                // dialog, offline the network dialog.
                if (AndroidUtil.isNetworkAvailable(MainActivity.this)) {
                    showServiceUnavailableAlert();
                } else {
                    showNetworkUnavailableAlert();
                }
            }
        }
    }

    /**
     * Clears the Cordova view's cache and history, stops Sift, removes the kiosk overlay and
     * detaches the install listener that inAppUpdate registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.clearCache();
            appView.clearHistory();
        }
        if (wuApp.isSiftScienceEnabled()) {
            Sift.close();
        }
        if (mIsKioskMode) {
            if (statusBarOverlay != null) {
                statusBarOverlay.destroy(this);
                statusBarOverlay = null;
            }
        }
        if (mAppUpdateManager != null && installStateUpdatedListener != null) {
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    /**
     * Pauses Adobe lifecycle collection, Appboy in-app messages and Sift; in kiosk mode it brings
     * this task straight back to the front.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
        if (wuApp.isAppboyEnabled()) {
            AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(this);
        }
        if (wuApp.isSiftScienceEnabled()) {
            Sift.pause();
        }
        if (mIsKioskMode) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    /**
     * On each resume: reopens an in-app update already in progress, shows the restart snackbar for
     * a downloaded update, makes sure a visitor id exists before the lifecycle call, resumes Sift
     * and refreshes the settings page's permissions.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // mAppUpdateManager exists only after inAppUpdate ran during startup, so before that no
        // update check happens here.
        if (mAppUpdateManager != null) {
            try {
                mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                        appUpdateInfo -> {
                            if (appUpdateInfo.updateAvailability()
                                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                try {
                                    mAppUpdateManager.startUpdateFlowForResult(
                                            appUpdateInfo,
                                            inAppUpdateType,
                                            MainActivity.this,
                                            RC_APP_UPDATE
                                    );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
                mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                        appUpdateInfo -> {
                            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                popupSnackbarForCompleteUpdate();
                            }
                        });
            } catch (Exception e) { e.printStackTrace();}
        }

        // Without a visitor id, AnalyticAsyncTask(true) fetches one first and then calls
        // triggerOmnitureLifeCycle itself.
        if (wuApp.getVisitorId().isEmpty()) {
            Log.d("Omniture VistorId is null so generating");
            new AnalyticAsyncTask(true).execute();
        } else {
            Log.d("Omniture VistorId is not null so trigger lifecycle");
            triggerOmnitureLifeCycle();
        }
        if (wuApp.isSiftScienceEnabled()) {
            Sift.resume(this);
        }
        // Runs only once a page has loaded; it calls the page's getAppPermissions when the
        // location hash contains settings.
        if (getWebView() != null) {
            loadUrl("javascript:if(location.hash.contains('settings')) {angular.element(document.body).scope().getAppPermissions();}");
        }

    }

    /**
     * Deep links are tried on every start, and an Appboy session is opened when enabled; onStop
     * closes it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initDeepLinking();
        if (wuApp.isAppboyEnabled()) {
            Appboy.getInstance(this).openSession(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (wuApp.isAppboyEnabled()) {
            Appboy.getInstance(this).closeSession(this);
        }
    }

    /**
     * Routes each returned activity to the stored callback, turning the result into a string or
     * JSON object. Because callbackContext holds only the latest request, each result goes to
     * whichever caller launched last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both report OK or ERROR from the result code.
            case SOFORT_REQUEST_CODE:
            case MYWU_REQUEST_CODE:
                String result = "ERROR";
                if (resultCode == Activity.RESULT_OK) {
                    result = "OK";
                }
                if (callbackContext != null) {
                    callbackContext.success(result);
                }
                break;
            // Sends the formatted card number and, when valid, expiry month and year; with no scan
            // result, or if reading it fails, the callback gets an error with the object as built
            // so far.
            case CARD_SCAN_REQUEST_CODE:
                JSONObject object = new JSONObject();
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    try {
                        CreditCard scanResult = data
                                .getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                        object.put("cardNumber", scanResult.getFormattedCardNumber());
                        if (scanResult.isExpiryValid()) {
                            object.put("expMonth", scanResult.expiryMonth);
                            object.put("expYear", scanResult.expiryYear);
                        }
                        if (callbackContext != null) {
                            callbackContext.success(object);
                        }
                    } catch (Exception e) {
                        if (callbackContext != null) {
                            callbackContext.error(object);
                        }
                    }
                } else if (callbackContext != null) {
                    callbackContext.error(object);
                }
                break;
            // Only a successful result with a url extra is reported; a cancel leaves the callback
            // unanswered.
            case TRUSTLY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("url")) {
                    String url = data.getStringExtra("url");
                    if (callbackContext != null) {
                        callbackContext.success(url);
                    }
                }
                break;
            // On success returns token and email from the extras; otherwise an object whose error
            // field is error.
            case SIGNIN_WITH_GOOGLE:
                JSONObject signInResult = new JSONObject();

                try {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        signInResult.put("token", data.getExtras().getString("token"));
                        signInResult.put("email", data.getExtras().getString("email"));
                        callbackContext.success(signInResult);
                    } else {
                        signInResult.put("error", "error");
                        callbackContext.error(signInResult);
                    }
                } catch (JSONException e) {
                }
                break;
            // payResult is serialised with Gson, so a value abc reaches the callback as the quoted
            // string "abc" and an absent one as null; with no data the callback gets an empty
            // string. Success and cancel both use success.
            case TAPNGO_REQUEST_CODE:
                Log.i("in tap n go result");
                Gson gson = new Gson();
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Log.i("gson" + gson.toJson(""));
                    String paymentResult = data.getExtras().getString("payResult");
                    Log.i("in tap n go result ok " + paymentResult);
                    callbackContext.success(gson.toJson(paymentResult));
                } else {
                    if (data != null) {
                        String paymentResult = data.getExtras().getString("payResult");
                        Log.i("in tap n go result cancel " + paymentResult);
                        Log.i("gson" + gson.toJson(paymentResult));
                        callbackContext.success(gson.toJson(paymentResult));
                    } else {
                        callbackContext.success("");
                    }


                }
                break;
            // Reports the urlparam extra on success; nothing is sent otherwise.
            case VOUCHR_REQUEST_CODE:
                Log.i("Vouchr ");
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("urlparam")) {
                    String url = data.getStringExtra("urlparam");
                    if (callbackContext != null) {
                        callbackContext.success(url);
                    }
                }
                break;
            // On success, a login unlock just reports success, while any other unlock returns the
            // stored fingerprint username and password. RESULT_FIRST_USER is ignored and a cancel
            // shows a toast without answering the callback.
            case PIN_LOCK_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (mIsBeforeLogin) {
                            if (callbackContextScreenLock != null) {
                                callbackContextScreenLock.success("success");
                            }
                        } else {
                            JSONObject appObject = new JSONObject();
                            appObject.put("username", wuApp.getFingerprintUsername());
                            appObject.put("password", wuApp.getFingerprintPassword());
                            if (callbackContextScreenLock != null) {
                                callbackContextScreenLock.success(appObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == RESULT_FIRST_USER) {
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.toast_fingerprint_fail),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // A url extra is passed back on success; a cancel is reported as the string CANCEL.
            case MYINFO_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.hasExtra("url")) {
                        String url = data.getStringExtra("url");
                        Log.i("myinfourl" + url);
                        if (callbackContext != null) {
                            callbackContext.success(url);
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    if (callbackContext != null) {
                        callbackContext.success("CANCEL");
                    }
                }
                break;
            case RC_APP_UPDATE:
                // The in-app update result needs no handling.
                break;
        }
    }

    /**
     * With analytics on, the page load waits for AnalyticAsyncTask(false) to fetch the visitor id,
     * which the query string carries as sdk_vid.
     */
    private void gotoWebView() {
        progressBar.setVisibility(View.INVISIBLE);
        if (wuApp.isAnalyticsEnabled()) {
            new AnalyticAsyncTask(false).execute();
        } else {
            loadWebView();
        }
    }

    public void loadWebView() {
        String loadPath = "file:///"
                + fileRoot.getAbsolutePath() + "/www/index_"
                + wuApp.getUserLanguage() + ".html" + getQueryParamsString(this);

        loadUrl(loadPath);
        if (wuApp.isFirstLaunch()) {
            wuApp.setFirstLaunch(false);
        }
        webView = appView;
        webView.clearCache();
    }

    /**
     * Deletes other countries' assets once on production settings, then starts InitializeApp or,
     * offline, the network dialog.
     */
    public void afterCopyingAssetWithoutConfigSet() {
        if (!wuApp.isNonProdSettings() && !wuApp.isOtherCountryAssetDeleted()) {
            new DeleteOtherCountryFilesAsync().execute();
        }
        if (AndroidUtil.isNetworkAvailable(MainActivity.this)) {
            new InitializeAppAsyncTask().execute(wuApp.getPsUrl());
        } else {
            showNetworkUnavailableAlert();
        }
    }

    /**
     * Removes images, index pages, static data and templates of countries other than the stored
     * one. localeList is filled only by showLocaleDialog, so on a launch with the locale already
     * chosen nothing is deleted and the done flag stays false.
     */
    private class DeleteOtherCountryFilesAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            if (localeList != null) {
                String imagePath = fileRoot.getAbsolutePath() + "/www/images/";
                String templatePath = fileRoot.getAbsolutePath() + "/www/templates/";
                String staticPath = fileRoot.getAbsolutePath() + "/www/static-data/";
                String rootPath = fileRoot.getAbsolutePath() + "/www/";
                for (LocaleCountryModel countryModel : localeList) {
                    // Example: with stored country US, a country DE loses www/images/de, and each
                    // of its language codes X loses index_X.html, static-data/X and
                    // templates/template_X.js.
                    if (!countryModel.getCountryCode().equalsIgnoreCase(wuApp.getUserCountry())) {
                        String localImagePath = imagePath
                                + countryModel.getCountryCode().toLowerCase(Locale.ENGLISH);
                        AndroidUtil.deleteFileOrDir(new File(localImagePath));
                        for (LocaleLanguageModel languageModel : countryModel.getLanguageList()) {
                            String htmlFilePath = rootPath + "index_"
                                    + languageModel.getCountrySpecificCode() + ".html";
                            AndroidUtil.deleteFileOrDir(new File(htmlFilePath));
                            String staticDataFolder = staticPath
                                    + languageModel.getCountrySpecificCode();
                            AndroidUtil.deleteFileOrDir(new File(staticDataFolder));
                            String templateFile = templatePath + "template_"
                                    + languageModel.getCountrySpecificCode() + ".js";
                            AndroidUtil.deleteFileOrDir(new File(templateFile));
                        }
                    }
                }
                wuApp.setOtherCountryAssetDeleted(true);
            }
            return null;
        }
    }

    /**
     * Builds the page query string from the current WUApplication values at call time; the page
     * reads its settings from these parameters. Being static, it can be used by callers without a
     * MainActivity instance.
     */
    public static String getQueryParamsString(Context context) {
        WUApplication wuApplication = WUApplication.getInstance(context);
        /*The query parameter are used to set the app configs*/
        StringBuilder queryParams = new StringBuilder();
        queryParams.append("?sdk_vid=").append(wuApplication.getVisitorId())
                .append("&cc=").append(wuApplication.getUserCountry())
                .append("&showRating=").append(wuApplication.getShowRating())
                .append("&theme=").append(wuApplication.getTheme())
                .append("&showWUPay=").append(wuApplication.isShowWUPayInstruction())
                .append("&cookieSettings=").append(wuApplication.getCookieSettings())
                .append("&firstLaunch=").append(wuApplication.isFirstLaunch())
                .append("&isAppOpenedFromURL=").append(wuApplication.isOpenedFromLink())
                .append("&clientVersion=").append(wuApplication.getVersion())
                .append("&src=").append(wuApplication.getLinkFlow())
                .append("&token=").append(wuApplication.getLinkToken())
                .append("&hostNameKey=").append(wuApplication.getHostName())
                .append("&hostNameKey3DS=").append(wuApplication.get3DSHostName())
                .append("&spHostNameKey=").append(wuApplication.getSNPHostName())
                .append("&isTransactional=").append(wuApplication.isTransactional())
                .append("&isHelpShiftFaqEnabled=").append(wuApplication.isHelpshiftEnabled())
                .append("&isHelpShiftChatEnabled=").append(wuApplication.isHelpshiftChatEnabled())
                .append("&homePageCookie=").append(wuApplication.isHomePageCookieEnabled())
                .append("&isCertificateCheckEnabled=").append(wuApplication.isNativeHttp())
                .append("&wikoInstalled=").append(wuApplication.getPreInstalled())
                .append("&wikoWelcomeText=").append(AndroidUtil.showWikoPromo(context))
                .append("&isEvergageEnabled=").append(wuApplication.isEvergageEnabled())
                .append("&isNuDetectEnabled=").append(wuApplication.isNuDetectEnabled())
                .append("&isQuantumMetricEnabled=").append(wuApplication.isQuantumMetricEnabled())
                .append("&isAmplitudeEnabled=").append(wuApplication.isAmplitudeEnabled())
                .append("&isApptimizeEnabled=").append(wuApplication.isApptimizeEnabled())
                .append("&isWelcomeExperience=").append(wuApplication.isWelcomeExperience())
                .append("&isWuFingerprintSdkEnabled=").append(wuApplication.isWuFingerprintSdkEnabled())
                .append("&isMParticleEnabled=").append(wuApplication.isMParticleEnabled());

        return queryParams.toString();
    }

    /**
     * Downloads each listed asset into www/_sync_temp, keeping folder paths, then moves them into
     * place and records the server version. Failures retry up to mRetryCount times, after which a
     * mandatory update blocks the app and an optional one opens the web view with the old assets.
     */
    public class SyncAssetsAsyncTask extends AsyncTask<ArrayList<String>, String, String> {

        private ArrayList<String> syncList;
        private String fileUrl = null;
        private String zipFileUrl = null;
        private File innerTempFolder = null;
        private boolean zipDownload = false;
        private boolean downloadSuccess = false;
        private DownloadFileController downloadFileController;

        /**
         * One DownloadFileController serves both the downloads in doInBackground and the moves in
         * onPostExecute.
         */
        public SyncAssetsAsyncTask() {
            downloadFileController = new DownloadFileController(MainActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ArrayList<String>... params) {
            try {
                syncList = params[0];
                Iterator<String> it = syncList.iterator();
                String fileName;
                // The temp folder is set up before each run so downloads land under one known
                // root.
                File tempFolder = new File(fileRoot, "www/_sync_temp");
                if (tempFolder.exists()) {
                    tempFolder.delete();
                }
                tempFolder.mkdirs();
                while (it.hasNext()) {
                    fileUrl = it.next().toString();
                    if (fileUrl.contains(".zip")) {
                        fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                        zipFileUrl = fileUrl;
                        zipDownload = true;
                    } else {
                        fileName = fileUrl.substring(fileUrl.indexOf("/www/") + 5);
                    }
                    if (fileName.contains("/")) {
                        String folderName = fileName.substring(0, fileName.lastIndexOf("/"));
                        innerTempFolder = new File(fileRoot + "/www/_sync_temp", folderName);
                        // Stops the sync when the folder part resolves outside _sync_temp, for
                        // instance through ../ segments.
                        if (!isWithinFolder(tempFolder, innerTempFolder)) {
                            return "false";
                        }
                        if (!innerTempFolder.exists()) {
                            innerTempFolder.mkdirs();
                        }
                        downloadSuccess = downloadFileController.downloadFile(fileUrl, innerTempFolder);
                    } else {
                        downloadSuccess = downloadFileController.downloadFile(fileUrl, tempFolder);
                    }
                    // One failed download ends the run with false so the retry logic in
                    // onPostExecute takes over.
                    if (!downloadSuccess) {
                        return "false";
                    }
                }
                return "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";
        }

        protected void onPostExecute(String result) {
            progressIndicator.setText("");
            // A zip URL anywhere in the list makes the move use that zip, the last one seen,
            // instead of the file list. The version is stored only when the move does not throw;
            // the web view loads either way.
            if (result.equals("true")) {
                try {
                    if (zipDownload) {
                        downloadFileController.moveSyncZipFile(zipFileUrl);
                    } else {
                        downloadFileController.moveSyncFiles(assetsFileMap);
                    }
                    wuApp.setVersion(mServerAssetVersion);
                    wuApp.setTimeLapseSetDateMillis(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gotoWebView();
            } else {
                // The counter is tested before it is decreased: starting from 2, the checks see 2
                // and 1, giving two retries, and the third failure sees 0 and falls through.
                if (mRetryCount-- > 0) {
                    Log.i("retryCounter : " + mRetryCount);
                    new SyncAssetsAsyncTask().execute(assetsFileMap);
                } else if (mIsMandatoryUpdate) {
                    Log.i("update is mandatory but you don't have retry options left");
                    // After the retries run out on a mandatory update, this dialog's only action
                    // is finish, which does nothing in kiosk mode.
                    final CustomDialog dialog = new CustomDialog(MainActivity.this);
                    dialog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    dialog.createDialog(7);
                    dialog.showDialog();
                } else {
                    gotoWebView();
                }
            }
        }
    }


    /**
     * Compares canonical paths so .. segments and symlinks are resolved first. The separator is
     * appended so /x/_sync_temp_old is not taken as inside /x/_sync_temp, while /x/_sync_temp/js
     * and the folder itself are.
     */
    private static boolean isWithinFolder(File folder, File target) throws IOException {
        String basePath = folder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Fetches the Adobe visitor id in the background and stores it in WUApplication and
     * SessionPlugin.VISITOR_ID. With start true, as from onResume, it then sends lifecycle data;
     * with false, as from gotoWebView, it loads the web view unless the activity is finishing.
     */
    public class AnalyticAsyncTask extends AsyncTask<String, Integer, String> {

        private boolean mIsStart = true;

        AnalyticAsyncTask(boolean start) {
            mIsStart = start;
        }

        @Override
        protected String doInBackground(String... params) {

            String visitorId = null;

            // Prefers the Config user identifier, then the Analytics tracking id. When neither
            // exists, visitorId stays null and nothing is stored, so a later onResume that finds
            // the id empty runs this task again.
            if (Config.getUserIdentifier() != null) {
                visitorId = Config.getUserIdentifier();
                Log.d("Omniture Config.getUserIdentifier() " + visitorId);
            } else if (Analytics.getTrackingIdentifier() != null) {
                visitorId = Analytics.getTrackingIdentifier();
                Log.d("Omniture Analytics.getTrackingIdentifier() " + visitorId);
            } else {
                Visitor.getMarketingCloudId();
            }

            if (visitorId != null) {
                Log.d("Omniture visitorId " + visitorId);
                wuApp.setVisitorId(visitorId);
                SessionPlugin.VISITOR_ID = visitorId;
            }
            return visitorId;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mIsStart) {
                triggerOmnitureLifeCycle();
            } else {
                if (!isFinishing()) {
                    loadWebView();
                }
            }
        }
    }

    /**
     * Sends Adobe lifecycle data with lower-cased country and language, platform, time and visitor
     * id, plus a preinstalled build source when getPreInstalled is the string true. For a widget
     * launch it sends a second collection with bundle details and, before any page exists, a
     * widget page-load state.
     */
    private void triggerOmnitureLifeCycle() {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("country", wuApp.getUserCountry()
                .toLowerCase(Locale.ENGLISH));
        map.put("language", wuApp.getUserLanguageCode()
                .toLowerCase(Locale.ENGLISH));
        map.put("platform", "mobileapp");
        map.put("timeparting  ", AndroidUtil.getCurrentTimeForAnalytics());
        map.put("vid  ", wuApp.getVisitorId());
        if (wuApp.getPreInstalled().equals("true"))
            map.put("wuapp.buildsource", "preinstalled");
        Config.collectLifecycleData(MainActivity.this, map);

        if (isWidgetFlowCalled && isOpenedFromWidget) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String versionCodeSuffix = " (" + pInfo.versionCode + ")";
                // The version name is parsed as a double, so 5.10 becomes 5.1; with version code
                // 510 the value is 5.1 (510). A non-numeric name throws and is caught below,
                // skipping the rest of the widget reporting.
                map.put("wuappbundleversion", Double.parseDouble(pInfo.versionName) + versionCodeSuffix);
                map.put("wuappbundleid", getPackageName());
                map.put("timeparting  ", AndroidUtil.getCurrentTimeForAnalytics());
                map.put("wuappvid  ", wuApp.getVisitorId());
                Config.collectLifecycleData(MainActivity.this, map);

                // getWebView is null until loadWebView has run, so this page-load state is tracked
                // only before the first page load.
                if (isOpenedFromWidget && getWebView() == null) {
                    Log.i("R3Widget triggerOmnitureLifeCycle sc_widget_page_load");
                    HashMap<String, Object> contextMap = new HashMap<String, Object>();
                    contextMap.put("wuappwidgetname", AndroidUtil.getWidgetLinkForAnalytics(this, widgetParams.getString("src")));
                    Analytics.trackState("sc_widget_page_load", contextMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reports a First Time action with lower-cased language and country.
     */
    public void triggerOmnitureFirstTimeEvent() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("language", wuApp.getUserLanguageCode().toLowerCase(Locale.ENGLISH));
        map.put("country", wuApp.getUserCountry().toLowerCase(Locale.ENGLISH));
        Log.i("Omniture - First Time");
        Analytics.trackAction("First Time", map);
    }

    private class CopyAssetsAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressIndicator.setText(getString(R.string.preparing_asset));
        }

        @Override
        protected Void doInBackground(String... params) {
            if (!mLaodUnzippedAsset) {
                copyWUAssetsToInternalStorage("www/www.zip", fileRoot.getAbsolutePath());
            }
            AndroidUtil.copyFileFromAssetToAppdata(MainActivity.this, "WUDB.db",
                    "/databases/WUDB.db");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressIndicator.setText("");
            wuApp.setDidAssetWidgetsHasBeenCopied(true);
            if (!mLaodUnzippedAsset && wuApp.isLocaleSelected()) {
                afterCopyingAsset();
            }
        }
    }

    /**
     * Streams each zip entry from the APK assets into targetPath/www, creating folders for
     * directory entries and parents that do not exist yet. Example: entry css/app.css becomes
     * <targetPath>/www/css/app.css. Returns false on an I/O error.
     */
    private boolean copyWUAssetsToInternalStorage(String sourceName, String targetPath) {
        try {
            Log.i("Inside copyWUAssetsToInternalStorage");
            InputStream in = getAssets().open(sourceName);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                File file = new File(targetPath + "/www/" + name);
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();

                // 8 KiB, that is 8192 bytes, used for both the read buffer and the output stream
                // buffer.
                final int BUFFER_SIZE = 8 * 1024;
                byte[] buffer = new byte[BUFFER_SIZE];
                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                int count;
                while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    bos.write(buffer, 0, count);
                }
                bos.flush();
                bos.close();
            }
            zis.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Can be called off the main thread, since the view changes are posted with runOnUiThread.
     * Example: 42 shows the downloading text followed by 42%.
     */
    public void updateProgress(final int percent) {
        runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(percent);
                progressIndicator.setText(getString(R.string.downloading_asset) + percent + "%");
            }
        });
    }

    /**
     * Calls into the Angular scope of the loaded page, so it has an effect only after such a page
     * is loaded.
     */
    public void showHybridLoadingSpinner() {
        Log.d("Show Loading Dialog");
        loadUrl("javascript:angular.element(document.body).scope().showHybridLoadingSpinner();");
    }

    public void hideHybridLoadingSpinner() {
        Log.d("Hide Loading Dialog");
        loadUrl("javascript:angular.element(document.body).scope().hideHybridLoadingSpinner();");
    }


    /**
     * Opens the URL in LoadUrlActivity; the final url comes back under TRUSTLY_REQUEST_CODE.
     */
    public void startTrustly(String url, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        Intent intent = new Intent(this, LoadUrlActivity.class);
        intent.putExtra(LoadUrlActivity.LOAD_URL, url);
        startActivityForResult(intent, TRUSTLY_REQUEST_CODE);
    }

    /**
     * The SDK language joins the language code and upper-cased country, for example de and at give
     * de_AT; the user's country is attached as custom metadata.
     */
    public void startHelpShiftChat() {
        String languageCode = wuApp.getUserLanguageCode() + "_" + wuApp.getUserCountry().toUpperCase();
        Support.setSDKLanguage(languageCode);
        HashMap<String, Object> configMap = new HashMap<>();
        HashMap<String, String> sessionCustomMetadata = new HashMap<String, String>();
        sessionCustomMetadata.put("User Country Code", wuApp.getUserCountry());
        configMap.put("hs-custom-metadata", sessionCustomMetadata);

        Support.showConversation(this, configMap);
    }


    /**
     * Same language and metadata setup as the chat, but opens the FAQ list and hides contact-us
     * when chat is not enabled.
     */
    public void startHelpShiftFaq() {
        String languageCode = wuApp.getUserLanguageCode() + "_" + wuApp.getUserCountry().toUpperCase();
        Support.setSDKLanguage(languageCode);

        HashMap<String, Object> configMap = new HashMap<>();

        if (!wuApp.isHelpshiftChatEnabled()) {
            configMap.put("enableContactUs", Support.EnableContactUs.NEVER);
        }

        HashMap<String, String> sessionCustomMetadata = new HashMap<String, String>();
        sessionCustomMetadata.put("User Country Code", wuApp.getUserCountry());
        configMap.put("hs-custom-metadata", sessionCustomMetadata);
        Support.showFAQs(this, configMap);
    }

    /**
     * Opens one FAQ section by id with the same language, contact and metadata setup.
     */
    public void showHelpShiftFAQSection(String faqSectionString) {
        Log.d("WU FAQ sectionId=" + faqSectionString);
        String languageCode = wuApp.getUserLanguageCode() + "_" + wuApp.getUserCountry().toUpperCase();
        Support.setSDKLanguage(languageCode);//"fr_BE"

        HashMap<String, Object> configMap = new HashMap<>();
        if (!wuApp.isHelpshiftChatEnabled()) {
            configMap.put("enableContactUs", Support.EnableContactUs.NEVER);
        }
        HashMap<String, String> sessionCustomMetadata = new HashMap<String, String>();
        sessionCustomMetadata.put("User Country Code", wuApp.getUserCountry());
        configMap.put("hs-custom-metadata", sessionCustomMetadata);
        Support.showFAQSection(this, faqSectionString, configMap);
    }

    /**
     * Opens a single FAQ by id with the same setup.
     */
    public void showHelpShiftSingleFAQ(String singleFAQString) {
        Log.d("WU FAQ faqId=" + singleFAQString);
        String languageCode = wuApp.getUserLanguageCode() + "_" + wuApp.getUserCountry().toUpperCase();
        Support.setSDKLanguage(languageCode);
        HashMap<String, Object> configMap = new HashMap<>();
        if (!wuApp.isHelpshiftChatEnabled()) {
            configMap.put("enableContactUs", Support.EnableContactUs.NEVER);
        }

        HashMap<String, String> sessionCustomMetadata = new HashMap<String, String>();
        sessionCustomMetadata.put("User Country Code", wuApp.getUserCountry());
        configMap.put("hs-custom-metadata", sessionCustomMetadata);
        Support.showSingleFAQ(this, singleFAQString, configMap);
    }

    /**
     * The callback is stored before the network check, so when offline it stays unanswered while
     * the network dialog shows.
     */
    public void signinWithGoogle(CallbackContext callbackContext) {

        this.callbackContext = callbackContext;
        if (!AndroidUtil.isNetworkAvailable(this)) {
            showNetworkUnavailableAlert();
        } else {
            Intent intent = new Intent(this, IdentityToolkitActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, SIGNIN_WITH_GOOGLE);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Starts card scanning with expiry, CVV and postal code not required and manual entry and
     * confirmation suppressed. Without camera permission it asks for it under the CardIo module
     * tag, and onRequestPermissionsResult calls this method again after a grant.
     */
    public void startCardIo(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        if (checkCameraPermission()) {
            Intent scanIntent = new Intent(this, CardIOActivity.class);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
            scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_LANGUAGE_OR_LOCALE, wuApp.getUserLanguageCode());
            startActivityForResult(scanIntent, CARD_SCAN_REQUEST_CODE);
        } else {
            requestPermission("CAMERA", null, PERMISSION_REQUEST_MODULE_CARDIO);
        }
    }

    // Check Camera permission
    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Launches the Sofort library activity with the URL under the PAYMENT_URL extra;
     * onActivityResult answers OK or ERROR.
     */
    public void startSofort(String url, CallbackContext callbackContext) {

        this.callbackContext = callbackContext;
        Intent i = new Intent(this, MobileLibrary.class);
        i.putExtra(mExtraPaymentUrl, url);
        startActivityForResult(i, SOFORT_REQUEST_CODE);
    }

    /**
     * Sends the payment object as a JSON string extra to TapnGoPayment; the reply comes back under
     * TAPNGO_REQUEST_CODE.
     */
    public void doSinglePayment(JSONObject clickandGoObject, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        Log.i("doSinglePayment---" + clickandGoObject);
        Log.i("doSinglePayment string---" + clickandGoObject.toString());
        Intent intent = new Intent(this, TapnGoPayment.class);
        intent.putExtra("payment", clickandGoObject.toString());
        startActivityForResult(intent, TAPNGO_REQUEST_CODE);
    }

    /**
     * Passes the token under the jwturl extra, with the title and a visible header, to
     * EGreetingActivity.
     */
    public void startVouchr(String title, String jwtToken, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        Intent intent = new Intent(this, EGreetingActivity.class);
        intent.putExtra("jwturl", jwtToken);
        intent.putExtra("title", title);
        intent.putExtra("showHeader", true);
        startActivityForResult(intent, VOUCHR_REQUEST_CODE);
    }

    /**
     * Shows the header and done button only for a non-empty title and done text. The MYINFO type
     * turns done off and back on and routes the result to MYINFO_REQUEST_CODE; every other type
     * uses MYWU_REQUEST_CODE.
     */
    public void triggerCustumInAppBrowser(String url, String title, String doneText, CallbackContext callbackContext, boolean showForwardBackButton, String infoType) {
        this.callbackContext = callbackContext;
        Intent intent = new Intent(MainActivity.this, LoadUrlActivity.class);
        intent.putExtra(LoadUrlActivity.LOAD_URL, url);
        intent.putExtra(LoadUrlActivity.OPEN_URL_EXTERNAL, showForwardBackButton);
        if (title != null && !TextUtils.isEmpty(title)) {
            intent.putExtra(LoadUrlActivity.SHOW_HEADER, true);
            intent.putExtra(LoadUrlActivity.HEADER_TEXT, title);
        } else {
            intent.putExtra(LoadUrlActivity.SHOW_HEADER, false);
        }

        if (doneText != null && !TextUtils.isEmpty(doneText)) {
            intent.putExtra(LoadUrlActivity.SHOW_DONE, true);
            intent.putExtra(LoadUrlActivity.DONE_TEXT, doneText);

        } else {
            intent.putExtra(LoadUrlActivity.SHOW_DONE, false);
        }

        if (infoType != null && infoType.equalsIgnoreCase(myInfoType)) {
            intent.putExtra(LoadUrlActivity.SHOW_DONE, false);
            intent.putExtra(LoadUrlActivity.SHOW_BACK, true);
            intent.putExtra(LoadUrlActivity.MY_INFO_TYPE, myInfoType);
            startActivityForResult(intent, MYINFO_REQUEST_CODE);
        } else {
            startActivityForResult(intent, MYWU_REQUEST_CODE);
        }

    }

    /**
     * Asks the system to confirm the device credential. KeyguardManager returns a null intent when
     * no secure lock is set; then nothing starts and the callback is never answered.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startScreenLock(CallbackContext callbackContext, Boolean isForLogin) {
        this.callbackContextScreenLock = callbackContext;
        mIsBeforeLogin = isForLogin;
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(getResources()
                        .getString(R.string.unlock),
                getResources().getString(R.string.confirm_pattern));
        if (intent != null) {
            startActivityForResult(intent, PIN_LOCK_REQUEST_CODE);
        }

    }

    /**
     * Enables the FxWidget receiver component; DONT_KILL_APP keeps the running process alive while
     * the setting changes.
     */
    public void enableHomeScreenWidget() {
        ComponentName receiver = new ComponentName(this, FxWidget.class);
        PackageManager pm = this.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Answers at once when the permission is already granted, otherwise asks the system and lets
     * onRequestPermissionsResult answer. For the CardIo module the callback field keeps what
     * startCardIo stored, since that call passes null. PHONESTATE never answers the callback
     * directly.
     */
    public void requestPermission(String permissionType, CallbackContext contextCallback, String from) {
        permissionRequestModule = from;
        if (!from.equals(PERMISSION_REQUEST_MODULE_CARDIO))
            this.callbackContext = contextCallback;
        if (permissionType.equals("CAMERA")) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                if (contextCallback != null)
                    contextCallback.success();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST_CODE);
            }
        } else if (permissionType.equals("CONTACTS")) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                if (contextCallback != null)
                    contextCallback.success();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                        CONTACTS_PERMISSION_REQUEST_CODE);
            }
        } else if (permissionType.equals("LOCATION")) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (contextCallback != null)
                    contextCallback.success();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else if (permissionType.equals("PHONESTATE")) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        PHONE_PERMISSION_REQUEST_CODE);
            }
        } else if (permissionType.equals("READ_EXTERNAL_STORAGE")) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (contextCallback != null)
                    contextCallback.success();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Returns early when no callback is stored. A camera grant resumes card scanning or answers
     * success. Denials show the dialog or a toast by shouldShowRequestPermissionRationale: camera
     * and storage use the dialog when it is false, contacts, phone and location when it is true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (callbackContext == null) {
            return;
        }
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissionRequestModule.equals(PERMISSION_REQUEST_MODULE_CARDIO))
                        startCardIo(callbackContext);
                    else
                        callbackContext.success();
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                        showPermissionDenyAlert();
                    else
                        Toast.makeText(this,
                                getString(R.string.toast_permission_deny_camera),
                                Toast.LENGTH_SHORT).show();
                }
                break;

            case CONTACTS_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callbackContext.success();
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
                        Toast.makeText(this,
                                getString(R.string.toast_permission_deny_contacts),
                                Toast.LENGTH_SHORT).show();
                    else
                        showPermissionDenyAlert();
                }
                break;
            }

            case READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callbackContext.success();
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                        showPermissionDenyAlert();
                    else
                        Toast.makeText(this,
                                getString(R.string.toast_permission_deny_read_external_storage),
                                Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case PHONE_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE))
                        Toast.makeText(this,
                                getString(R.string.toast_permission_deny_phone),
                                Toast.LENGTH_SHORT).show();
                    else
                        showPermissionDenyAlert();
                }
                break;
            }

            case LOCATION_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callbackContext.success();
                } else {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                        Toast.makeText(this,
                                getString(R.string.toast_permission_deny_location),
                                Toast.LENGTH_SHORT).show();
                    else
                        showPermissionDenyAlert();
                }
                break;
            }

        }
    }

    /**
     * A null user id clears the Sift user; any other value sets it.
     */
    public void setSiftScienceUserid(String userId) {
        Log.i("setSiftScienceUserid calling");
        if (userId == null) {
            Sift.unsetUserId();
        } else {
            Sift.setUserId(userId);
        }
    }

    /**
     * Navigates the page once to the pushed flow and promo when a page exists and the flow is
     * non-empty; OMNITURE_PUSH_CALLED then blocks repeats. The logging before it only traces which
     * conditions hold.
     */
    public static void triggerOmniturePush() {

        Log.d("Omniture@@@@ triggerOmniturePush Method");
        if (getWebView() != null) {
            Log.d("Omniture@@@@ triggerOmniturePush 1 getWebView() != null");
        }
        if (!OMNITURE_PUSH_CALLED) {
            Log.d("Omniture@@@@ triggerOmniturePush 2 !OMNITURE_PUSH_CALLED");
        }
        if (OMNITURE_PUSH_FLOW != null) {
            Log.d("Omniture@@@@ triggerOmniturePush 3 OMNITURE_PUSH_FLOW!=null");
        }
        if (OMNITURE_PUSH_FLOW != null && !OMNITURE_PUSH_FLOW.isEmpty()) {
            Log.d("Omniture@@@@ triggerOmniturePush 4 !OMNITURE_PUSH_FLOW.isEmpty()");
        }
        if (OMNITURE_PUSH_PROMO != null && !OMNITURE_PUSH_PROMO.isEmpty()) {
            Log.d("Omniture@@@@ triggerOmniturePush 5 !OMNITURE_PUSH_PROMO.isEmpty()");
        }
        if (getWebView() != null && !OMNITURE_PUSH_CALLED && OMNITURE_PUSH_FLOW != null && !OMNITURE_PUSH_FLOW.isEmpty()) {
            // Both values are placed inside single-quoted JavaScript strings; a null promo appears
            // as the text null.
            getWebView().loadUrl("javascript:angular.element(document.body).scope().navigateFromShortCutMenuItem('" + OMNITURE_PUSH_FLOW + "','" + OMNITURE_PUSH_PROMO + "');");
            OMNITURE_PUSH_CALLED = true;
        }
    }

    /**
     * Configures the Kochava tracker with the app GUID resource and logs APP LAUNCHED; the
     * deep-link result is delivered to mDeepLinkProcessedListener.
     */
    private void startKochava() {
        Tracker.configure(new Tracker.Configuration(getApplicationContext())
                .setAppGuid(getString(R.string.kochava_key))
                .setLogLevel(Tracker.LOG_LEVEL_INFO)
                .setAttributionUpdateListener(new AttributionUpdateListener() {
                    @Override
                    public void onAttributionUpdated(@Nullable String s) {

                    }
                })
        );
        Tracker.sendEvent("APP LAUNCHED", "");
        Intent intent = getIntent();
        String dataString = null;
        if (intent != null) {
            dataString = intent.getDataString();
        }

        double secondsToWait;

        // Process deeplink
        if (dataString != null && !dataString.isEmpty())
        {
            // If intent provided in a non-empty string, processDeeplink and wait 10 seconds
            secondsToWait = 10.0;
            Tracker.processDeeplink(dataString, secondsToWait, mDeepLinkProcessedListener);
        }
        else
        {
            // Otherwise pass an empty string and wait 15 seconds
            secondsToWait = 15.0;
            Tracker.processDeeplink("", secondsToWait, mDeepLinkProcessedListener);
        }


    }
    /**
     * A non-empty destination is parsed as a URI and handled like an intent link by
     * DeepLinkInitializer; an empty one is ignored.
     */
    private DeeplinkProcessedListener mDeepLinkProcessedListener = new DeeplinkProcessedListener() {
        @Override
        public void onDeeplinkProcessed(final @NonNull Deeplink deeplink) {
            if (!deeplink.destination.isEmpty()) {
                Uri intentUri = Uri.parse(deeplink.destination);
                deepLinkInitializer = new DeepLinkInitializer(intentUri, wuApp,MainActivity.this);
                deepLinkInitializer.processResponse();

            }
        }
    };

    /**
     * Creates the Play update manager, registers a listener that shows the restart snackbar once a
     * download finishes, and starts the update flow when an update is available and the chosen
     * type is allowed. onDestroy removes the listener and onResume reuses the manager.
     */
    private void inAppUpdate() {
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
        installStateUpdatedListener = installState -> {
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            } else {
                Log.i("Not downloaded yet");
            }
        };
        mAppUpdateManager.registerListener(installStateUpdatedListener);

        try {
            appUpdateInfoTask.addOnSuccessListener(
                    appUpdateInfo -> {
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                && appUpdateInfo.isUpdateTypeAllowed(inAppUpdateType)
                        ) {
                            try {
                                mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, inAppUpdateType, this, RC_APP_UPDATE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (Exception e) { e.printStackTrace();}
    }

    /**
     * Indefinite snackbar whose action installs the downloaded update through completeUpdate; any
     * error while building it is only printed.
     */
    private void popupSnackbarForCompleteUpdate() {
        try {
            Snackbar snackbar =
                    Snackbar.make(
                            findViewById(android.R.id.content),
                            getText(R.string.inapp_update_snackbar_desc),
                            Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getText(R.string.inapp_update_snackbar_button), view -> {
                if (mAppUpdateManager != null) {
                    mAppUpdateManager.completeUpdate();
                }
            });
            ((TextView)snackbar.getView().findViewById(R.id.snackbar_action)).setAllCaps(false);
            snackbar.setActionTextColor(getResources().getColor(R.color.yellow));
            snackbar.show();
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Passes branchioParams to the page's branchIOCallBack. Percent signs are written as %25 so
     * they reach the page unchanged after the javascript: URL is decoded.
     */
    public static void afterBranchioCallback() {
        if (branchioParams != null && getWebView() != null) {
            getWebView().loadUrl("javascript:angular.element(document.body).scope().branchIOCallBack(" + branchioParams.toString().replace("%", "%25") + " );");
        }
    }

    /**
     * Sends widgetParams to the page's navigateFromNativeMenuItem and marks the widget flow
     * handled, but only once a page exists; triggerOmnitureLifeCycle reads that mark.
     */
    public static void afterWidgetClick() {
        if (widgetParams != null && getWebView() != null) {
            Log.i("R3Widget - " + widgetParams.toString());
            getWebView().loadUrl("javascript:angular.element(document.body).scope().navigateFromNativeMenuItem(" + widgetParams + ");");
            isWidgetFlowCalled = true;
        }
    }

    public static CordovaWebView getWebView() {
        return webView;
    }

    /**
     * Back is ignored in kiosk mode.
     */
    @Override
    public void onBackPressed() {
        if (!mIsKioskMode)
            super.onBackPressed();
    }

    /**
     * In kiosk mode finish does nothing, including calls from this class's dialogs.
     */
    @Override
    public void finish() {
        if (!mIsKioskMode)
            super.finish();
    }

    /**
     * In kiosk mode, losing focus closes system dialogs, brings this task back to the front with
     * home, and repeats the close broadcast after 500 ms from a one-shot timer that cancels
     * itself.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!mIsKioskMode) {
            super.onWindowFocusChanged(hasFocus);
        } else {
            super.onWindowFocusChanged(hasFocus);
            if (!hasFocus) {
                System.out.println("Focus lost - closing system dialogs");
                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeDialog);
                ActivityManager activityManager = (ActivityManager) getSystemService(
                        Context.ACTIVITY_SERVICE);
                activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        sendBroadcast(closeDialog);
                        timer.cancel();
                    }
                }, 500);
            }
        }
    }



    @Override
    public void onNewIntent(Intent intent) {
        // setIntent comes first so initDeepLinking and checkWidgetData read the new intent rather
        // than the launch intent.
        setIntent(intent);
        Log.i("onNewIntent");
        initDeepLinking();
        checkWidgetData();
    }

    /**
     * Builds widgetParams when the intent says it came from the widget: src holds widgetFlow, or
     * empty if absent, and stored widget data adds fields under new keys, for example
     * selectedCountry becomes receivercountry and sendAmount becomes sendamout. A JSON error skips
     * the page call.
     */
    private void checkWidgetData() {
        Log.i("R3Widget onStart");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.i("R3Widget bundle present");
            boolean isTriggeredFromWidget = bundle.getBoolean("isTriggeredFromWidget", false);
            if (isTriggeredFromWidget) {
                Log.i("R3Widget IS_TRIGGERED_FROM_WIDGET" + bundle.getString("widgetFlow"));
                isOpenedFromWidget = true;
                try {
                    widgetParams = new JSONObject();
                    widgetParams.put("src", bundle.getString("widgetFlow",""));
                    if(!TextUtils.isEmpty(wuApp.getWidgetData())){
                        JSONObject widgetData = new JSONObject(wuApp.getWidgetData());
                        if(widgetData.has("selectedCountry")){
                            widgetParams.put("receivercountry", widgetData.getString("selectedCountry"));
                        }
                        if(widgetData.has("sendAmount")){
                            widgetParams.put("sendamout", widgetData.getString("sendAmount"));
                        }
                        if(widgetData.has("selectedCurrency")){
                            widgetParams.put("receivercurrency", widgetData.getString("selectedCurrency"));
                        }
                        if(widgetData.has("deliveryType")){
                            widgetParams.put("delivery", widgetData.getString("deliveryType"));
                        }
                        if(widgetData.has("paymentType")){
                            widgetParams.put("payment", widgetData.getString("paymentType"));
                        }
                    }
                    afterWidgetClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Opens Sift with the account id and beacon key resources and starts collection; the same
     * enabled flag controls pause, resume and close in the lifecycle methods.
     */
    private void initializeSiftScience() {
        Log.i("initializeSiftScience");
        Sift.open(this,
                new Sift.Config.Builder()
                        .withAccountId(getString(R.string.sift_science_accound_id))
                        .withBeaconKey(getString(R.string.sift_science_beacon_key))
                        .build());
        Sift.collect();
    }


}
