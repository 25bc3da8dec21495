/*
 * Launches MainActivity from deep links, the widget and the launcher, and checks what reaches the
 * page, preferences or library state. The page side is read from the last URL loaded into the web
 * view. callback strips the javascript: call to the angular scope and parses its JSON argument.
 * MainActivity and several libraries keep process-wide statics, so resetStatics clears link params
 * and the Sift instance after each test. freshBranch rebuilds the Branch singleton before tests
 * that rely on it.
 */
package com.torbetia.moneytransferr3app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appboy.Appboy;
import com.appboy.models.InAppMessage;
import com.appboy.models.cards.Card;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.kochava.base.Tracker;
import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.eu.R;
import com.wu.widget.FxWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.branch.referral.Branch;
import siftscience.android.Sift;

@RunWith(RobolectricTestRunner.class)
public class DeepLinksWidgetMessagesTest extends AppTestSupport {
    /**
     * The widget's expected text derives from these fields: sendAmount → receiveAmount
     * selectedCurrency (selectedCountry), then deliveryType / paymentType, giving "100 → 8000 INR
     * (IN)\nCash / Card".
     */
    private static final String WIDGET_DATA = "{\"selectedCountry\":\"IN\",\"sendAmount\":\"100\","
            + "\"receiveAmount\":\"8000\",\"selectedCurrency\":\"INR\",\"deliveryType\":\"Cash\",\"paymentType\":\"Card\"}";

    @After
    public void resetStatics() throws Exception {
        // These statics outlive each test's activity; left set, the next test would see the
        // previous link's params.
        MainActivity.appboyParams = MainActivity.kochavaParams = MainActivity.branchioParams = null;
        MainActivity.widgetParams = MainActivity.INAPP_MESSAGE = null;
        setStatic(Sift.class, "instance", null);
    }

    @Test
    public void appboyLinkReachesThePageOnceLoadedWithWidgetData() throws Exception {
        ps.settings().thirdPartyLibraries = List.of("Branchio");
        // Widget data stored before launch is merged into the callback under WUSMO:
        // selectedCountry becomes receiverCountry, deliveryType payOut, paymentType payIn.
        WUApplication.getInstance(RuntimeEnvironment.getApplication()).setWidgetData(WIDGET_DATA);
        launchToPage(link("wuapp://open?appboyurl=1&promo=SAVE10"));
        assertTrue(loadedUrl().contains("/www/index_fr_BE.html"));

        // The callback URL replaces the page only after the page dismisses its initialize dialog;
        // before this the index page is what was loaded.
        execute("dismissInitializeDialog");
        JSONObject params = callback("appBoyCallBack");
        assertEquals("SAVE10", params.getString("promo"));
        JSONObject wusmo = params.getJSONObject("WUSMO");
        assertEquals("IN", wusmo.getString("receiverCountry"));
        assertEquals("Cash", wusmo.getString("payOut"));
        assertEquals("Card", wusmo.getString("payIn"));
    }

    @Test
    public void linksIgnoredWithoutBranchOrWithBranchDeepLinkId() throws Exception {
        ps.settings().thirdPartyLibraries = List.of("Branchio");
        freshBranch();
        // The a.deeplink.id parameter marks the link as Branch's own, and the app leaves it
        // unhandled.
        MainActivity activity = launchToPage(link("https://wu.app.link/send?a.deeplink.id=7&src=sendmoney")).get();
        String page = loadedUrl();
        execute("dismissInitializeDialog");
        // A one-slot array lets the lambda count. Polling until the count passes 40 gives any
        // asynchronous Branch reply time to arrive, so the null check means something.
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 40); // time for a Branch answer
        assertNull(MainActivity.branchioParams);

        // With Branch turned off, an appboyurl link via onNewIntent is ignored: the page URL stays
        // and appboyFlowCalled stays false.
        WUApplication.getInstance(activity).setBranchIoEnabled(false);
        activity.onNewIntent(link("wuapp://open?appboyurl=1&promo=SAVE10"));
        execute("dismissInitializeDialog");
        assertEquals(page, loadedUrl());
        assertFalse(MainActivity.appboyFlowCalled);
    }

    @Test
    public void kochavaHandsTheLaunchLinkDestinationToThePage() throws Exception {
        ps.settings().thirdPartyLibraries = List.of("Kochava");
        // The destination is encoded once more into the outer link. Its note=%2522 must reach the
        // page as "%22", so each layer is decoded exactly once on the way.
        String destination = "wuapp://send?kochavaurl=1&amount=50&note=%2522";
        launchToPage(link("wuapp://open?kochavaurl=1&destination=" + Uri.encode(destination)));
        // kochavaFlowCalled is set asynchronously, so the test polls for it.
        waitFor(() -> MainActivity.kochavaFlowCalled);

        JSONObject params = callback("kochavaCallBack");
        assertEquals("50", params.getString("amount"));
        assertEquals("%22", params.getString("note"));
        // The destination key itself is not forwarded, only its own parameters; the _Deeplink
        // event sent to the tracker carries the whole destination as uri.
        assertFalse(params.has("destination"));
        JSONObject event = new JSONObject(Tracker.getSentEvents().stream()
                .filter(e -> e[0].equals("_Deeplink")).findFirst().get()[1]);
        assertEquals(destination, event.getString("uri"));
    }

    @Test
    public void branchLinkSetsTheLinkFlowAndTokenAndCallsThePage() throws Exception {
        ps.settings().thirdPartyLibraries = List.of("Branchio");
        freshBranch();
        // src becomes the app's link flow and token its link token; the token also reaches the
        // page in branchIOCallBack.
        MainActivity activity = launchToPage(link("https://wu.app.link/send?src=sendmoney&token=T42")).get();
        execute("dismissInitializeDialog");
        waitFor(() -> MainActivity.branchioParams != null);

        WUApplication wuApp = WUApplication.getInstance(activity);
        assertEquals("sendmoney", wuApp.getLinkFlow());
        assertEquals("T42", wuApp.getLinkToken());
        assertEquals("T42", callback("branchIOCallBack").getString("token"));
    }

    @Test
    public void widgetShowsStoredDataAndItsTapOpensTheSendMoneyFlow() throws Exception {
        MainActivity activity = launchToPage(launcherIntent()).get();
        ComponentName widget = new ComponentName(activity, FxWidget.class);
        // Before any user country is set, the widget component keeps its default state; only the
        // US case below enables it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                activity.getPackageManager().getComponentEnabledSetting(widget));
        var widgets = shadowOf(AppWidgetManager.getInstance(activity));
        // Creates an FxWidget instance with this layout; the returned id reads its views later.
        int id = widgets.createWidget(FxWidget.class, R.layout.fx_widget);

        execute("setDataForWidget", WIDGET_DATA);
        // Idling the main looper runs the posted widget update before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WIDGET_DATA, WUApplication.getInstance(activity).getWidgetData());
        assertEquals("100 \u2192 8000 INR (IN)\nCash / Card",
                ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_text)).getText().toString());

        widgets.getViewFor(id).findViewById(R.id.widget_root).performClick();
        // The tap starts from the application context, so the intent is read from the
        // application's shadow.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Delivered by hand, as a running activity would receive it.
        activity.onNewIntent(tap);
        JSONObject params = callback("navigateFromNativeMenuItem");
        assertEquals("sendmoney", params.getString("src"));
        assertEquals("IN", params.getString("receivercountry"));
        // The key is spelled "sendamout", as the app writes it.
        assertEquals("100", params.getString("sendamout"));
        assertEquals("Card", params.getString("payment"));
        assertTrue(MainActivity.isOpenedFromWidget && MainActivity.isWidgetFlowCalled);
    }

    @Test
    public void usUsersGetTheWidgetEnabled() {
        // The country must be stored before launch; a US user gets the widget component enabled.
        WUApplication.getInstance(RuntimeEnvironment.getApplication()).setUserCountry("US");
        MainActivity activity = launch(launcherIntent()).get();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, FxWidget.class)));
    }

    @Test
    public void inAppMessageIsKeptForThePageNotShown() throws Exception {
        ps.settings().thirdPartyLibraries = List.of("Appboy");
        MainActivity activity = launchToPage(launcherIntent()).get();
        JSONObject message = new JSONObject().put("message", "Welcome back");
        var messages = AppboyInAppMessageManager.getInstance();
        messages.addInAppMessage(new InAppMessage(message));
        // Unregistering the manager from the activity leaves the message unshown. assertSame shows
        // the same JSONObject is kept for the page, and no toast appears.
        messages.unregisterInAppMessageManager(activity);

        assertSame(message, WUApplication.getInstance(activity).getBrazeInAppMessage());
        assertSame(message, MainActivity.INAPP_MESSAGE);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void contentCardsAreCountedAndShown() throws Exception {
        MainActivity activity = launchToPage(launcherIntent()).get();
        Appboy appboy = Appboy.getInstance(activity);
        appboy.addContentCard(new Card("Fee-free", "First transfer free"));
        appboy.addContentCard(new Card("Rates", "Better rates"));
        assertEquals("2", execute("getBrazeContentCardsCount").message());
        assertEquals("2", execute("getBrazeContentCardsUnviewedCount").message());

        // Opening the cards screen marks both cards viewed, so the unviewed count drops from 2 to
        // 0.
        execute("gotoBrazeContentCards");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Each card shows its title and then its description, in the order the cards were added.
        assertEquals(List.of("Fee-free", "First transfer free", "Rates", "Better rates"), texts(started));
        assertEquals("0", execute("getBrazeContentCardsUnviewedCount").message());

        Appboy.wipeData(activity);
        // The started screen is built again after wipeData and shows only "No messages".
        assertEquals(List.of("No messages"), texts(started));
    }

    @Test
    public void installReferrerGoesToAdobeAndSetUserSetsTheSiftUserId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Adobe and Sift keep the first application's state: start afresh, as a new process would.
        setStatic(Class.forName("com.adobe.mobile.StaticMethods"), "prefs", null);
        setStatic(Sift.class, "instance", null);
        // The referrer query is split into context data: utm_source becomes
        // a.referrer.campaign.source and utm_campaign a.referrer.campaign.name.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=promo&utm_campaign=spring"));
        // Idling lets the broadcast receiver run.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences adobe = app.getSharedPreferences("APP_MEASUREMENT_CACHE", Context.MODE_PRIVATE);
        waitFor(() -> adobe.getString("ADMS_Referrer_ContextData_Json_String", "").contains(
                "{\"a.referrer.campaign.name\":\"spring\",\"a.referrer.campaign.source\":\"promo\"}"));

        ps.settings().thirdPartyLibraries = List.of("SiftScience");
        var controller = launchToPage(launcherIntent());
        SharedPreferences sift = app.getSharedPreferences("siftscience", Context.MODE_PRIVATE);
        // accountNbr from preferredCustomer becomes the Sift user id and appears in Sift's
        // preferences after pause. "null" clears it; resume comes first so the second pause is a
        // real transition.
        execute("setUser", "{\"preferredCustomer\":{\"accountNbr\":\"12345\"}}");
        controller.pause();
        waitFor(() -> sift.getAll().containsValue("12345"));
        controller.resume();
        execute("setUser", "null");
        controller.pause();
        waitFor(() -> !sift.getAll().containsValue("12345"));
    }

    /** Branch is a process-wide singleton: start it afresh. */
    private static void freshBranch() throws Exception {
        // Clears the instance and the lifecycle-registered flag, so getAutoInstance builds a new
        // instance and registers callbacks with this application.
        setStatic(Branch.class, "branchReferral_", null);
        setStatic(Branch.class, "isActivityLifeCycleCallbackRegistered_", false);
        Branch.getAutoInstance(RuntimeEnvironment.getApplication());
    }

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static Answer execute(String action, String... args) throws Exception {
        Answer answer = new Answer();
        // Each string is one element of the JSONArray the plugin receives.
        plugin("UtilPlugin").execute(action, new JSONArray(args), answer);
        return answer;
    }

    /** The JSON handed to the page's callback. */
    private static JSONObject callback(String name) throws Exception {
        String prefix = "javascript:angular.element(document.body).scope()." + name + "(";
        String url = loadedUrl();
        assertTrue(url, url.startsWith(prefix));
        // lastIndexOf keeps any ')' inside the JSON, since only the final one closes the call.
        return new JSONObject(Uri.decode(url.substring(prefix.length(), url.lastIndexOf(')')))); // as the web view decodes it
    }

    private static List<String> texts(Intent intent) {
        ViewGroup content = Robolectric.buildActivity(ContentCardsActivity.class, intent).setup().get()
                .findViewById(android.R.id.content);
        // Assumes content holds a container whose first child is the list, each row a TextView
        // with one text.
        ViewGroup list = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
