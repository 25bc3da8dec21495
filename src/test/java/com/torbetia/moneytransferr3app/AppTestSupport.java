/*
 * Provides a Robolectric base for MainActivity tests. Before each test it starts a PsServer on
 * port 8765 serving stubs/psstandin/data. It also uses reflection to null or reset static
 * singletons and flags, which would otherwise carry over between tests in one JVM. After each test
 * it drains AsyncTask work, stops page loading in every activity built through launch, and stops
 * the server. Subclasses build activities with launch or launchToPage, pump the main looper with
 * waitFor, and call Cordova plug-ins directly through plugin and Answer.
 */
package com.torbetia.moneytransferr3app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.torbetia.moneytransferr3app.application.WUApplication;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.appboy.Appboy;
import com.kochava.base.Tracker;
import com.torbetia.moneytransferr3app.fingerprint.WuCryptUtil;
import com.torbetia.moneytransferr3app.fingerprint.WuFingerprintManager;
import com.torbetia.moneytransferr3app.plugins.SessionPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import psstandin.PsServer;

/** Starts the PS stand-in on this machine and resets the app's process-wide state per test. */
public abstract class AppTestSupport {
    protected PsServer ps;
    private static final List<MainActivity> launched = new ArrayList<>();

    @Before
    public void startPsAndResetState() throws Exception {
        // The fixed port allows one server at a time, so each test's server is stopped in
        // drainTasksAndStopPs.
        ps = PsServer.start(8765, Paths.get("stubs/psstandin/data"));
        // Nulling the singleton and then calling getInstance gives this test a fresh WUApplication
        // instead of one configured by an earlier test.
        setStatic(WUApplication.class, "wuApp", null);
        WUApplication.getInstance(RuntimeEnvironment.getApplication());
        for (String flag : new String[]{"kochavaFlowCalled", "branchFlowCalled", "appboyFlowCalled",
                "isWidgetFlowCalled", "isOpenedFromWidget"}) {
            setStatic(MainActivity.class, flag, false);
        }
        setStatic(MainActivity.class, "webView", null);
        setStatic(WuCryptUtil.class, "wuCryptUtil", null);
        setStatic(WuFingerprintManager.class, "wuFingerprintManager", null);
        setStatic(SessionPlugin.class, "SESSION_CALLED", false);
        setStatic(SessionPlugin.class, "SESSION_FLAG", 0);
        // Clears analytics data and recorded events so assertions only see what this test
        // produced.
        Appboy.wipeData(RuntimeEnvironment.getApplication());
        Tracker.getSentEvents().clear();
    }

    /** A returning user: locale chosen, app version stored, host "local" (the PS stand-in). */
    protected static void returningUser() {
        WUApplication wuApp = WUApplication.getInstance(RuntimeEnvironment.getApplication());
        wuApp.setVersion(1.0);
        wuApp.setHostName("local");
        wuApp.setUserCountry("BE");
        wuApp.setUserLanguage("fr_BE");
        wuApp.setLocaleSelected(true);
    }

    /** A returning user launches the app with the intent: waits until the page loads. */
    protected static ActivityController<MainActivity> launchToPage(Intent intent) throws InterruptedException {
        returningUser();
        ActivityController<MainActivity> controller = launch(intent);
        // loadedUrl turns non-null once MainActivity's web view exists and has loaded a URL.
        // waitFor fails the test after about 10 s.
        waitFor(() -> loadedUrl() != null);
        return controller;
    }

    protected static MainActivity launchToPage() throws InterruptedException {
        return launchToPage(launcherIntent()).get();
    }

    /** The plug-in as Cordova created it for MainActivity's web view. */
    protected static CordovaPlugin plugin(String name) {
        return MainActivity.getWebView().getPluginManager().getPlugin(name);
    }

    /** Records what a plug-in answers, as the page's callback would get it. */
    protected static class Answer extends CallbackContext {
        public PluginResult result;

        public Answer() {
            // The callback id is "test". Because sendPluginResult is overridden, results are kept
            // here and never reach the web view.
            super("test", MainActivity.getWebView());
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }

        public String message() {
            // String results are read raw through getStrMessage, and other types through
            // getMessage. It returns null before any answer arrives.
            return result == null ? null : result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING
                    ? result.getStrMessage() : result.getMessage();
        }

        public boolean ok() {
            // getStatus returns an int, so it is compared with the enum's ordinal.
            return result != null && result.getStatus() == PluginResult.Status.OK.ordinal();
        }
    }

    /** Lets the test's background tasks finish here, so none of them answers into the next test. */
    @After
    public void drainTasksAndStopPs() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The loop stops after three checks in a row with no active or queued pool task, or after
        // 400 rounds of 25 ms. A busy check resets the count, so quiet, busy, quiet, quiet, quiet
        // ends on round five.
        for (int i = 0, quiet = 0; i < 400 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(25);
        }
        // Pages never finish loading here: clear Cordova's 20 s load timeout, whose "Application
        // Error" dialog would otherwise show up in a later test.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        for (MainActivity activity : launched) {
            CordovaWebView view = (CordovaWebView) appView.get(activity);
            // The view can be null when the activity never created it.
            if (view != null) view.stopLoading();
        }
        // Clearing the list keeps the next test's cleanup from touching these activities.
        launched.clear();
        ps.stop();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones. The
        // field is static, so set takes null as its target.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper (and lets background tasks finish) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 25 ms give about 10 s. The final assertTrue checks once more, so a
        // condition met on the last round still passes.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Recorded so drainTasksAndStopPs can stop this activity's page loading.
        launched.add(controller.get());
        return controller;
    }

    protected static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.torbetia.moneytransferr3app.eu", MainActivity.class.getName());
    }

    protected static String loadedUrl() {
        // This is null until MainActivity has a web view, and the shadow returns null until a
        // first URL is loaded.
        return MainActivity.getWebView() == null ? null
                : shadowOf((WebView) MainActivity.getWebView().getView()).getLastLoadedUrl();
    }
}
