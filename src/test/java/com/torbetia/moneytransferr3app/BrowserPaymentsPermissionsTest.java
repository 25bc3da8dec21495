/*
 * Drives UtilPlugin actions on a launched MainActivity under Robolectric and checks what each one
 * starts, asks for or answers. run launches the page once per test and stores a fresh Answer for
 * every call. open takes the activity that call started for result and builds it from the same
 * intent. back then feeds that child's result into main, so the plugin's reply can be read from
 * answer. The request field ties open to back, so each back must follow its own open. app
 * registers fake installed packages so actions that resolve intents have something to find.
 */
package com.torbetia.moneytransferr3app;

import static android.Manifest.permission.*;
import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.webkit.*;
import android.widget.TextView;

import com.google.identitytoolkit.GitkitClient;
import com.helpshift.support.*;
import com.helpshift.support.activities.ParentActivity;
import com.helpshift.support.util.Meta;
import com.sofort.mobile.library.MobileLibrary;
import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.eu.R;
import com.torbetia.moneytransferr3app.trustly.TrustlyJavascriptInterface;
import com.torbetia.moneytransferr3app.widget.TapnGoPayment;

import io.card.payment.*;

import java.lang.reflect.Proxy;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserPaymentsPermissionsTest extends AppTestSupport {
    /**
     * Created by the first run of a test and reused by every later call in that test; JUnit makes
     * a new test instance per method, so it is never shared between tests.
     */
    private MainActivity main;
    private Intent request;
    /**
     * Points at the Answer of the latest run; back reads this field, so a run between open and
     * back would make back read the newer call's reply.
     */
    private Answer answer;

    private Answer run(String action, Object... args) throws Exception {
        if (main == null) main = launchToPage();
        // Arguments go in a JSONArray, the form the page passes. The Answer is stored before
        // execute, so replies that arrive later, after a child activity or a permission prompt,
        // land in the object the test reads.
        plugin("UtilPlugin").execute(action, new JSONArray(args), answer = new Answer());
        return answer;
    }

    private <T extends Activity> T open(Class<T> type, String action, Object... args) throws Exception {
        run(action, args);
        // The started-for-result queue is cleared after the check, so later next() and
        // getNextStartedActivityForResult calls see only intents started afterwards. The child is
        // built from the same intent, so it reads the extras the plugin put in.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();
        return Robolectric.buildActivity(type, request).setup().get();
    }

    private LoadUrlActivity browse(Object... args) throws Exception {
        return open(LoadUrlActivity.class, "customInAppBrowser", args);
    }

    private String back(Activity child) {
        assertTrue(child.isFinishing());
        // The child must have finished itself. Its result goes back paired with the original
        // request, so main's onActivityResult sees the request code it used; the plugin's reply is
        // then read from answer.
        shadowOf(main).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return answer.message();
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.webViewExternal);
    }

    private static void started(Activity a, String url) {
        // Calls the client's onPageStarted directly, as a navigation would. This is how the tests
        // make the browser reach a URL it watches for.
        shadowOf(web(a)).getWebViewClient().onPageStarted(web(a), url, null);
    }

    private static String text(android.view.View v) {
        return ((TextView) v).getText().toString();
    }

    private Object[] answerPermission(int result) {
        var asked = shadowOf(main).getLastRequestedPermission();
        // Replies for the single asked permission with the given code (0 grants, -1 denies) and
        // returns what was asked, so the caller can check which permission the action wanted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        return asked.requestedPermissions;
    }

    private Intent next() {
        // Consumes one started intent; each call moves one step along the queue.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Installs pkg.Main; filters: action, categories or (no dot) a scheme. */
    private void app(String pkg, String[]... filters) {
        // The activity is always pkg + ".Main", so app("p") registers p.Main, the class name the
        // openThirdPartyApp and gotoEmailInbox checks expect.
        var cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(cn);
        for (String[] f : filters) {
            var filter = new IntentFilter(f[0]);
            // The first element is the action. Later elements with a dot become categories, the
            // rest data schemes. {ACTION_VIEW, "mailto"} gives a VIEW filter for the mailto
            // scheme; {ACTION_MAIN, CATEGORY_LAUNCHER} gives MAIN with the launcher category.
            for (String c : f) if (c != f[0]) if (c.contains(".")) filter.addCategory(c); else filter.addDataScheme(c);
            shadowOf(main.getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
    }

    @Test
    public void customInAppBrowserAndTrustly() throws Exception {
        // Header title "Help" is shown. "null" is passed as a string, not as JSON null. Tapping
        // Done finishes the browser with the reply "OK".
        var b = browse("http://a", "Help", "X", "null", "null");
        assertEquals("http://a", shadowOf(web(b)).getLastLoadedUrl());
        assertEquals("Help", text(b.findViewById(R.id.header_text)));
        b.findViewById(R.id.header_done_text).performClick();
        assertEquals("OK", back(b));

        // With the fifth argument "MYINFO", a page start at the complete-profile URL finishes the
        // browser and returns that URL; Back in the header returns "CANCEL" instead.
        b = browse("http://a", "Me", "", "null", "MYINFO");
        started(b, "http://a/complete-profile");
        assertEquals("http://a/complete-profile", back(b));

        b = browse("http://a", "Me", "", "null", "MYINFO");
        b.findViewById(R.id.header_back).performClick();
        assertEquals("CANCEL", back(b));

        // With the fourth argument "true", link clicks leave the app: shouldOverrideUrlLoading
        // returns true and an intent carrying the link as data is started.
        b = browse("http://a", "", "", "true", "null");
        Uri link = Uri.parse("http://x");
        // The proxy handler returns the Uri for every method, which suits getUrl; a call to any
        // other method of the interface would fail on its return type.
        var click = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, getUrl, a) -> link);
        assertTrue(shadowOf(web(b)).getWebViewClient().shouldOverrideUrlLoading(web(b), click));
        assertEquals(link, next().getData());

        // Built directly with an empty URL, bypassing the plugin, so no request or answer exists
        // for this case.
        b = Robolectric.buildActivity(LoadUrlActivity.class, new Intent().putExtra(LoadUrlActivity.LOAD_URL, "")).setup().get();
        b.onBackPressed(); // nothing loaded: Back leaves
        assertTrue(b.isFinishing());

        b = open(LoadUrlActivity.class, "callTrustlyPayment", "http://a");
        var bridge = (TrustlyJavascriptInterface) shadowOf(web(b)).getJavascriptInterface("TrustlyAndroid");
        // openURLScheme returns false until a package named se.bank is installed; afterwards it
        // starts an intent whose data is the given URL.
        assertFalse(bridge.openURLScheme("se.bank", "bank:"));
        app("se.bank");
        assertTrue(bridge.openURLScheme("se.bank", "bank:"));
        assertEquals("bank:", next().getDataString());
        // A page start at docupload-handler.html finishes the Trustly browser and returns that
        // URL.
        started(b, "http://a/docupload-handler.html");
        assertEquals("http://a/docupload-handler.html", back(b));
    }

    @Test
    public void sofortTapnGoAndVouchr() throws Exception {
        // The URL is handed over in the PAYMENT_URL extra. The library activity finishes here
        // without a success result, which the plugin reports as "ERROR".
        var sofort = open(MobileLibrary.class, "callSofortBanking", "http://s");
        assertEquals("http://s", request.getStringExtra("PAYMENT_URL"));
        assertEquals("ERROR", back(sofort));

        var payment = new JSONObject().put("sum", 1);
        // Without the payment app installed, TapnGoPayment finishes at once with a reply
        // containing NOT_INSTALLED.
        assertTrue(back(open(TapnGoPayment.class, "doTapnGoSinglePayment", payment)).contains("NOT_INSTALLED"));

        app("com.hktpayment.tapngo");
        // Once the package is installed, the payment JSON string goes to it for result. Its
        // payResult extra comes back JSON-quoted, so PAID reaches the page as "\"PAID\"".
        var tapngo = open(TapnGoPayment.class, "doTapnGoSinglePayment", payment);
        var toApp = shadowOf(tapngo).getNextStartedActivityForResult().intent;
        assertEquals("com.hktpayment.tapngo", toApp.getPackage());
        assertEquals(payment.toString(), toApp.getStringExtra("payment"));
        shadowOf(tapngo).receiveResult(toApp, Activity.RESULT_OK, new Intent().putExtra("payResult", "PAID"));
        assertEquals("\"PAID\"", back(tapngo));

        var g = open(EGreetingActivity.class, "callShareContentVouchr", "Card", "http://v");
        assertEquals("Card", text(g.findViewById(R.id.header_text)));
        assertEquals("http://v", shadowOf(web(g)).getLastLoadedUrl());
        // A page start whose query has urlparam finishes the activity and returns that parameter's
        // value, here g.
        started(g, "http://v?urlparam=g");
        assertEquals("g", back(g));
    }

    @Test
    public void signInWithGoogle() throws Exception {
        // The signed-in user is set only while the sign-in activity is built. Clearing it makes
        // the second attempt answer {"error":"error"} through the failure path.
        GitkitClient.setSignedInUser("tok", "a@b");
        var signIn = open(IdentityToolkitActivity.class, "signInWithGoogle");
        GitkitClient.setSignedInUser(null, null);
        assertEquals("{\"token\":\"tok\",\"email\":\"a@b\"}", back(signIn));
        assertEquals("{\"error\":\"error\"}", back(open(IdentityToolkitActivity.class, "signInWithGoogle")));
        assertFalse(answer.ok());

        // With no active network, the action shows the no-network dialog instead of starting
        // sign-in.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        run("signInWithGoogle");
        assertEquals(main.getString(R.string.dialog_no_network_title), text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)));
    }

    @Test
    public void scanCard() throws Exception {
        run("scanCard");
        // Queued activities are dropped, so the next result intent read is the scanner started
        // after the permission reply.
        shadowOf(main).clearNextStartedActivities();
        // Granted in the app shadow before replying 0, so any permission check after the reply
        // also sees camera granted.
        shadowOf(main.getApplication()).grantPermissions(CAMERA);
        assertEquals(CAMERA, answerPermission(0)[0]);
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("fr", request.getStringExtra(CardIOActivity.EXTRA_LANGUAGE_OR_LOCALE));
        // Expiry is kept two years ahead of the current year, so the card is never expired
        // whenever the test runs.
        int year = java.time.Year.now().getValue() + 2;
        var scan = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4111111111111111", 12, year, null, null, null));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, scan);
        // The number is grouped in fours with spaces; month and year are JSON numbers.
        assertEquals("{\"cardNumber\":\"4111 1111 1111 1111\",\"expMonth\":12,\"expYear\":" + year + "}", answer.message());
    }

    @Test
    public void permissions() throws Exception {
        // action, permission, toast on denial (null: dialog 11)
        Object[][] cases = {{"Camera", CAMERA, null}, {"ReadExternalStorage", READ_EXTERNAL_STORAGE, null},
                {"Contacts", READ_CONTACTS, R.string.toast_permission_deny_contacts},
                {"Location", ACCESS_FINE_LOCATION, R.string.toast_permission_deny_location}};
        // Each case asks and is denied (-1), and must not answer yet. Camera and storage show a
        // dialog, contacts and location a toast. The permission is then granted, and a second ask
        // answers ok at once.
        for (Object[] c : cases) {
            String action = "request" + c[0] + "Permission";
            run(action);
            assertArrayEquals(new Object[]{c[1]}, answerPermission(-1));
            assertNull(answer.result);
            var alert = ShadowDialog.getLatestDialog();
            // The action name is the message, so a failing case can be identified.
            assertEquals(action, c[2] == null, alert != null && alert.isShowing());
            assertEquals(c[2] == null ? null : main.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
            // Dismissed because getLatestDialog keeps returning it; left showing, it would pass
            // the next case's isShowing check wrongly.
            if (alert != null) alert.dismiss();
            shadowOf(main.getApplication()).grantPermissions((String) c[1]);
            assertTrue(run(action).ok());
        }
        // Robolectric grants all asked for: ask camera only
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).requestedPermissions = new String[]{CAMERA};
        // Camera was granted in the loop's first case, hence IsCameraEnabled is true.
        assertEquals("{\"IsCameraEnabled\":true,\"IsNotificationEnabled\":true}", run("getAppPermissions").message());
    }

    @Test
    public void intentJobs() throws Exception {
        run("shareContent", "Hi");
        // shareContent starts a chooser; the text sits in the wrapped intent under EXTRA_INTENT.
        assertEquals("Hi", next().<Intent>getParcelableExtra(EXTRA_INTENT).getStringExtra(EXTRA_TEXT));

        // The body is read as HTML: "<html><b>P</b></html>" yields "P", and plain "a\nb" has its
        // newline folded into a space, giving "a b".
        run("emailContent", "R", "<html><b>P</b></html>", "a@b");
        var mail = next();
        assertArrayEquals(new String[]{"a@b"}, mail.getStringArrayExtra(EXTRA_EMAIL));
        assertEquals("P", mail.getCharSequenceExtra(EXTRA_TEXT).toString());
        run("emailContent", "R", "a\nb", "a@b");
        assertEquals("a b", next().getCharSequenceExtra(EXTRA_TEXT).toString());

        // Opens the store page for this package and resets the show-rating value to 0.
        run("gotoStore");
        assertEquals("market://details?id=" + main.getPackageName(), next().getDataString());
        assertEquals(0, WUApplication.getInstance(main).getShowRating());

        run("navigateToSettingsApp");
        assertEquals("package:" + main.getPackageName(), next().getDataString());

        // A home app is registered, so the kiosk-exit chooser has a HOME target; the action name
        // is used exactly as written.
        app("home", new String[]{ACTION_MAIN, CATEGORY_HOME, CATEGORY_DEFAULT});
        run("diableKioskMode");
        assertTrue(next().<Intent>getParcelableExtra(EXTRA_INTENT).hasCategory(CATEGORY_HOME));

        String[] mailto = {ACTION_VIEW, "mailto"}, launcher = {ACTION_MAIN, CATEGORY_LAUNCHER};
        app("m", mailto, launcher);
        // The inbox chooser targets the launcher activity of the app that also handles mailto.
        run("gotoEmailInbox");
        assertEquals("m.Main", next().<Intent>getParcelableExtra(EXTRA_INTENT).getComponent().getClassName());

        app("p", launcher);
        // The reply is the string "true", not a JSON boolean.
        assertEquals("true", run("isThirdPartyAppInstalled", "p").message());
        run("openThirdPartyApp", "p");
        assertEquals("p.Main", next().getComponent().getClassName());
    }

    @Test
    public void helpshiftScreensInUserLanguage() throws Exception {
        // Each row holds the action, the extra to check, and its expected String.valueOf: "null"
        // when the FAQ screen has no support_mode, "1" for chat, "42" the passed id.
        String[][] cases = {{"triggerHelpShiftFAQ", "support_mode", "null"}, {"triggerHelpShiftChat", "support_mode", "1"},
                {"showHelpShiftSingleFAQ", "questionPublishId", "42"}, {"showHelpShiftFAQSection", "sectionPublishId", "42"}};
        for (String[] c : cases) {
            run(c[0], "42");
            // The help screen starts asynchronously, so the test polls until an activity is
            // queued.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            var screen = next();
            assertEquals(ParentActivity.class.getName(), screen.getComponent().getClassName());
            assertEquals(c[2], String.valueOf(screen.getExtras().get(c[1])));
            assertEquals("BE", Meta.getCustomMeta().getString("User Country Code"));
        }
        // The SDK language lives in a static storage field reached by reflection and is set
        // asynchronously; it must become fr_BE, matching country BE.
        waitFor(() -> "fr_BE".equals(ReflectionHelpers.<HSStorage>getStaticField(SupportInternal.class, "storage").getSdkLanguage()));
    }
}
