/*
 * Covers the launch path end to end. It tests locale selection with one or several choices,
 * copying assets once per app version, libraries started from the InitializeApp answer, blocking
 * of rooted devices, asset sync with retries, store updates, and dialogs for no network or no
 * service. It also tests page URL parameters with a deep link and a kiosk build. Small static
 * helpers wrap the common waits on dialogs and page loads. Tests change ps.settings() before
 * launching to steer what the server answers, and count requests through ps.requests().
 */
package com.torbetia.moneytransferr3app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.adobe.mobile.Config;
import com.appboy.Appboy;
import com.kochava.base.Tracker;
import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.eu.R;
import com.torbetia.moneytransferr3app.kiosk.StatusBarOverlay;
import com.torbetia.moneytransferr3app.model.LocaleCountryModel;
import com.torbetia.moneytransferr3app.model.LocaleLanguageModel;
import com.torbetia.moneytransferr3app.util.AndroidUtil;

import java.io.File;
import java.nio.file.*;
import java.util.*;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import psstandin.PsServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {
    /**
     * The singleton is resolved from the Robolectric application, so helpers work without an
     * activity reference.
     */
    private static WUApplication app() { return WUApplication.getInstance(RuntimeEnvironment.getApplication()); }

    /**
     * United Kingdom sits at position 0 and has a single language, so one Next after the pick
     * finishes the choice with no language step. Next waits for the asset copy, like the other
     * tests.
     */
    private static void pickGb(Dialog d) throws Exception {
        ((ListView) d.findViewById(R.id.listViewCountry)).performItemClick(null, 0, 0);
        waitFor(app()::didAssetWidgetsHasBeenCopied);
        d.findViewById(R.id.buttonLocaleNext).performClick();
    }

    private static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    private static void page() throws Exception { waitFor(() -> loadedUrl() != null); }

    /**
     * Polls the latest dialog until it is showing and its dialog_title text equals the given
     * string resource. A hidden dialog, or one without that title view, counts as not there yet.
     */
    private static void waitForDialog(int title) throws Exception {
        waitFor(() -> { Dialog d = ShadowDialog.getLatestDialog(); TextView t = d.isShowing() ? d.findViewById(R.id.dialog_title) : null;
            return t != null && t.getText().toString().equals(str(title)); });
    }

    /**
     * Presses the right-hand button of whichever dialog was shown last; callers first wait for the
     * right dialog with waitForDialog.
     */
    private static void clickDialog() { ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_right).performClick(); }

    /**
     * Counts recorded requests whose path element r[1] equals path exactly, so a longer path with
     * the same prefix is not counted.
     */
    private long hits(String path) { return ps.requests().stream().filter(r -> r[1].equals(path)).count(); }

    /**
     * Resolves a path inside the app's "root" directory; mode 0 is MODE_PRIVATE.
     */
    private static File root(String path) { return new File(RuntimeEnvironment.getApplication().getDir("root", 0), path); }

    /** A build whose locale list holds one country with one language. */
    @Implements(AndroidUtil.class)
    public static class ShadowSingleLocale {
        /**
         * Replaces the asset-based locale list with one country holding one language. The test's
         * Config instruments the util package so this shadow takes effect.
         */
        @Implementation
        public static List<LocaleCountryModel> getLocaleFromAssetLocale(android.content.Context context) {
            return List.of(new LocaleCountryModel("GB", "United Kingdom", List.of(new LocaleLanguageModel("en_GB", "English"))));
        }
    }

    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.torbetia.moneytransferr3app.util", shadows = ShadowSingleLocale.class)
    public void singleLocaleIsChosenWithoutTheDialog() throws Exception {
        // With only one possible choice, launching must select GB/en_GB by itself; the check below
        // confirms that no shown dialog ever held a country list.
        launch(launcherIntent());
        assertTrue(app().isLocaleSelected());
        assertEquals("GB", app().getUserCountry());
        assertEquals("en_GB", app().getUserLanguage());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.listViewCountry) != null));
    }

    @Test
    public void localePreviousAndSingleLanguage() throws Exception {
        MainActivity a = launch(launcherIntent()).get();
        app().setHostName("local");
        // This build's region name is EU.
        assertEquals("EU", app().getRegionName());
        Dialog d = ShadowDialog.getLatestDialog();
        ListView countries = d.findViewById(R.id.listViewCountry);
        // Renders row 0 with no recycled view; a non-null drawable shows the flag image was
        // resolved for the row.
        assertNotNull(((ImageView) countries.getAdapter().getView(0, null, countries).findViewById(R.id.imageViewLocale)).getDrawable());

        // Belgium (position 1) has two languages, so Next moves to the language step and Previous
        // must bring back the country title.
        countries.performItemClick(null, 1, 1);
        d.findViewById(R.id.buttonLocaleNext).performClick();
        d.findViewById(R.id.buttonLocalePrevious).performClick();
        assertEquals(str(R.string.locale_country_title), ((TextView) d.findViewById(R.id.textViewLocaleTitle)).getText().toString());
        pickGb(d);
        assertEquals("GB/en_GB", app().getUserCountry() + "/" + app().getUserLanguage());
        // Picking en_GB also switches the activity's resource configuration to that locale.
        assertEquals(new Locale("en", "GB"), a.getResources().getConfiguration().getLocales().get(0));
        // Waits for both the page load and the removal of other countries' assets, so the Belgian
        // index pages must be gone afterwards.
        waitFor(() -> loadedUrl() != null && app().isOtherCountryAssetDeleted());
        assertTrue(loadedUrl().contains("/www/index_en_GB.html?"));
        assertFalse(root("www/index_fr_BE.html").exists() || root("www/index_nl_BE.html").exists());
    }

    @Test
    public void assetCopyOncePerAppVersion() throws Exception {
        // The first launch copies the assets and creates the WUDB database.
        MainActivity a = launchToPage();
        assertTrue(new File(a.getApplicationInfo().dataDir, "databases/WUDB.db").isFile());
        File page = root("www/index_en_GB.html");
        page.delete();
        launch(launcherIntent());
        // The second InitializeApp marks the relaunch as finished; the deleted page must still be
        // missing, because the version did not change and the assets are not copied again.
        waitFor(() -> hits("/ps/InitializeApp") == 2);
        assertFalse(page.exists());

        // A lower stored version makes the next launch count as an update. With no active network
        // it still copies the assets back, and its host name comes out empty.
        app().setVersion(0.5);
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch(launcherIntent());
        assertTrue(app().isAppUpdated() && app().getHostName().isEmpty());
        waitFor(page::exists);
    }

    @Test
    public void initializeAppStartsLibraries() throws Exception {
        // Lists the libraries the InitializeApp answer should switch on.
        ps.settings().thirdPartyLibraries = List.of("Evergage", "Kochava", "Appboy");
        MainActivity a = launchToPage();
        // The first recorded request must be InitializeApp, carrying exactly the body the app
        // computes, at index 2 of the record.
        assertEquals(com.torbetia.moneytransferr3app.util.AndroidUtil.getInitializeAppPostBody(a), ps.requests().get(0)[2]);
        assertTrue(Tracker.getSentEvents().stream().anyMatch(e -> e[0].equals("APP LAUNCHED")));
        assertEquals("BE", Appboy.getInstance(a).getCurrentUser().getAttributes().get("COUNTRY"));
        // One library name from the list shows up as an enabled flag in the page query string.
        assertTrue(loadedUrl().contains("&isEvergageEnabled=true&"));
    }

    @Test
    public void rootedDeviceIsBlocked() throws Exception {
        // test-keys in the build tags make the device look rooted to the start-up check.
        ShadowBuild.setFingerprint("acme/phone:1/user"); ShadowBuild.setModel("Phone"); ShadowBuild.setProduct("phone");
        ShadowBuild.setTags("test-keys");
        returningUser();
        launch(launcherIntent());
        // The check runs off the main thread; the sleep plus idling the main looper lets its alert
        // be posted and shown before the asserts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str(R.string.block_rooted_device), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A blocked device sends no request and copies no assets.
        assertTrue(ps.requests().isEmpty());
        assertFalse(root("www").exists());

        // blockroot: rooted by the answer
        ShadowAlertDialog.reset();
        // Release-keys at launch pass the start-up check, and the tags return to test-keys only
        // before the locale pick. The alert therefore comes from the later check, which runs
        // because blockroot is in the library list.
        ShadowBuild.setTags("release-keys");
        // Clearing the locale choice brings the locale dialog back on this launch.
        app().setLocaleSelected(false);
        ps.settings().thirdPartyLibraries = List.of("blockroot");
        launch(launcherIntent());
        ShadowBuild.setTags("test-keys");
        pickGb(ShadowDialog.getLatestDialog());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(loadedUrl());
    }

    @Test
    public void assetSync() throws Exception {
        // A server version above the bundled 1.0 makes launch sync assets. Afterwards sync.js
        // exists, the temporary folder is gone, the version is 1.1, and the splash progress bar
        // reads 100.
        ps.settings().serverVersion = "1.1";
        MainActivity a = launchToPage();
        assertTrue(root("www/js/sync.js").isFile());
        assertFalse(root("www/_sync_temp").exists());
        assertEquals(1.1, app().getVersion(), 0);
        assertEquals(100, ((ProgressBar) ShadowDialog.getShownDialogs().get(0).findViewById(R.id.progressBar1)).getProgress());

        // a URL leaving _sync_temp is refused
        MainActivity.getWebView().loadUrl("about:blank");
        // The sync task is run directly with a URL whose path climbs out through "..". Loading
        // about:blank first means the wait for index_fr_BE proves the page reloaded after the
        // task. Nothing may be written outside root, and no request for that path may be sent.
        a.new SyncAssetsAsyncTask().execute(new ArrayList<>(List.of("http://localhost:8765/ps/files/www/../../evil/x.js")));
        waitFor(() -> loadedUrl().contains("index_fr_BE"));
        assertFalse(root("evil").exists());
        assertTrue(ps.requests().stream().noneMatch(r -> r[1].contains("evil")));
    }

    @Test
    public void assetSyncRetries() throws Exception {
        // The server's data folder lists one file whose name contains '?'. A request for it is cut
        // at that '?', so every download attempt hits a path ending in "gone" and the sync fails.
        Path data = Files.createTempDirectory("ps");
        Files.copy(Paths.get("stubs/psstandin/data/settings.json"), data.resolve("settings.json"));
        Files.createDirectories(data.resolve("files/www/js"));
        Files.writeString(data.resolve("files/www/js/gone?.js"), "x");
        ps.stop();
        // The server restarts on the same port 8765 with this data folder.
        ps = PsServer.start(8765, data);
        PsServer.Settings set = ps.settings();
        // retryCount 2 gives 3 attempts in all. Because the update is mandatory, the failure
        // dialog's button finishes the activity.
        set.serverVersion = "1.1"; set.retryCount = 2; set.mandatory = "Y";
        returningUser();
        MainActivity a = launch(launcherIntent()).get();
        waitForDialog(R.string.dialog_update_failed_title);
        assertEquals(3, hits("/ps/files/www/js/gone"));
        clickDialog();
        assertTrue(a.isFinishing());

        // With the update optional and no retries, the next launch makes one more attempt (4 in
        // total), loads the page anyway, and keeps version 1.0.
        set.mandatory = "N"; set.retryCount = 0;
        launch(launcherIntent());
        page();
        assertEquals(4, hits("/ps/files/www/js/gone"));
        assertEquals(1.0, app().getVersion(), 0);
    }

    @Test
    public void storeUpdate() throws Exception {
        PsServer.Settings set = ps.settings();
        // A chained assignment makes both the store update and the mandatory flag "Y".
        set.appstoreUpdate = set.mandatory = "Y";
        returningUser();
        MainActivity a = launch(launcherIntent()).get();
        waitForDialog(R.string.dialog_store_update_title);
        clickDialog();
        // The store-update button opens the download URL from the settings.
        assertEquals(Uri.parse(set.appDownloadUrl), shadowOf(a).getNextStartedActivity().getData());

        // An optional store update does not stop the page from loading.
        set.mandatory = "N";
        launch(launcherIntent());
        page();

        // no in-app update offered: sync goes on
        setStatic(MainActivity.class, "webView", null);
        // With no store update and an in-app update kind of "I", launch goes on to sync the
        // assets, and the version becomes 1.1.
        set.appstoreUpdate = "N"; set.inappUpdate = "I"; set.serverVersion = "1.1";
        launch(launcherIntent());
        page();
        assertEquals(1.1, app().getVersion(), 0);
    }

    @Test
    public void noNetworkAndServiceUnavailable() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app shows its no-network dialog before sending any request.
        // Network is restored before the dialog button is pressed, so the retry loads the page.
        shadowOf(cm).setActiveNetworkInfo(null);
        returningUser();
        launch(launcherIntent());
        waitForDialog(R.string.dialog_no_network_title);
        assertTrue(ps.requests().isEmpty());
        shadowOf(cm).setActiveNetworkInfo(network);
        clickDialog();
        page();

        setStatic(MainActivity.class, "webView", null);
        // A stopped server gives the service-unavailable dialog. The server is restarted with the
        // default data before the button is pressed, so the retry succeeds.
        ps.stop();
        launch(launcherIntent());
        waitForDialog(R.string.dialog_service_unavailable_title);
        ps = PsServer.start(8765, Paths.get("stubs/psstandin/data"));
        clickDialog();
        page();
    }

    @Test
    public void pageLoadVisitorIdAndDeepLink() throws Exception {
        ps.settings().thirdPartyLibraries = List.of("Omniture", "Branchio");
        returningUser();
        // A visitor id set before launch must appear as sdk_vid in the page URL. It is reset right
        // after the load so other tests start without it.
        Config.setUserIdentifier("v42");
        launch(launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("wu://x?kochavaurl=1")));
        page();
        Config.setUserIdentifier(null);
        assertTrue(loadedUrl().contains("?sdk_vid=v42&"));
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        // The deep link's callback is held back while the splash dialog is up.
        assertFalse(loadedUrl().startsWith("javascript:"));

        Answer answer = new Answer();
        // Idling the main looper runs the work the dismiss action posts. After it the splash is
        // hidden, and the deep-link callback is loaded as a javascript URL.
        plugin("UtilPlugin").execute("dismissInitializeDialog", new JSONArray(), answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer.ok() && !splash.isShowing());
        assertTrue(loadedUrl().startsWith("javascript:angular.element(document.body).scope().kochavaCallBack("));
    }

    /** A kiosk build's is_kiosk_mode. */
    public static class KioskActivity extends MainActivity {
        /**
         * Created once, on the first getResources call, and returned on every later call.
         */
        private Resources kiosk;

        /**
         * Wraps the real resources with the same assets, metrics and configuration, answering
         * "true" only for is_kiosk_mode and delegating every other string id.
         */
        @Override
        public Resources getResources() {
            Resources r = super.getResources();
            return kiosk != null ? kiosk : (kiosk = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                public String getString(int id) { return id == R.string.is_kiosk_mode ? "true" : super.getString(id); }
            });
        }
    }

    @Test
    public void kioskMode() throws Exception {
        returningUser();
        // setup drives the activity through create, start and resume with a plain MAIN intent.
        ActivityController<KioskActivity> c = Robolectric.buildActivity(KioskActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        KioskActivity a = c.get();
        page();
        // Kiosk mode sets the window to full screen, hides the action bar and adds a status-bar
        // overlay view to the window manager.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(a.getSupportActionBar().isShowing());
        ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
        assertTrue(wm.getViews().stream().anyMatch(v -> v instanceof StatusBarOverlay));
        // Back and finish are both ignored in kiosk mode, so the activity is not finishing
        // afterwards.
        a.onBackPressed(); a.finish();
        assertFalse(a.isFinishing());
        c.pause().resume();
        // Losing window focus leads, within the 600 ms wait, to a broadcast that closes system
        // dialogs.
        a.onWindowFocusChanged(false);
        Thread.sleep(600);
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction())));
        // Destroying the activity removes the overlay from the window manager.
        c.pause().stop().destroy();
        assertTrue(wm.getViews().stream().noneMatch(v -> v instanceof StatusBarOverlay));
    }
}
