/*
 * Calls UtilPlugin and SessionPlugin actions the way the web page would, through execute with a
 * JSONArray of arguments, then checks the answers and the app state they change. It covers
 * encrypted stored values, language and toggle reloads, config edits and host switches, sessions
 * from the ps server and their failures, and SDK events with Appboy attributes. The call helper
 * asserts that the action was recognised, so a mistyped action fails at the call itself.
 */
package com.torbetia.moneytransferr3app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.*;

import com.appboy.Appboy;
import com.kochava.base.Tracker;
import com.sun.net.httpserver.HttpServer;
import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.eu.R;
import com.torbetia.moneytransferr3app.fingerprint.WuCryptUtil;
import com.torbetia.moneytransferr3app.plugins.SessionPlugin;

import java.io.File;
import java.net.*;
import java.nio.file.*;
import java.util.*;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import psstandin.PsServer;

@RunWith(RobolectricTestRunner.class)
public class PluginActionsTest extends AppTestSupport {

    /**
     * The arguments are turned into a JSONArray in their given order, and execute must return
     * true.
     */
    private static Answer call(String plugin, String action, Object... args) throws Exception {
        Answer answer = new Answer();
        assertTrue(plugin(plugin).execute(action, new JSONArray(Arrays.asList(args)), answer));
        return answer;
    }

    private static String util(String action, Object... args) throws Exception {
        return call("UtilPlugin", action, args).message();
    }

    private static WUApplication app() {
        return WUApplication.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * kind 1 marks a standard attribute, kind 2 an array-valued one, and any other kind a plain
     * custom attribute.
     */
    private static JSONObject attr(String key, Object value, int kind) throws Exception {
        return new JSONObject().put("key", key).put("value", value).put("isStandardAttribute", kind == 1)
                .put("isArrayValued", kind == 2);
    }

    private long requests(String path) {
        return ps.requests().stream().filter(r -> r[1].equals(path)).count();
    }

    @Test
    public void storedValuesRoundTripEncrypted() throws Exception {
        MainActivity activity = launchToPage();
        for (String get : new String[]{"getRememberMeEmail", "getKioskConfig", "getExtendedLoginData"})
            assertEquals("", util(get)); // fresh install
        util("setUserCountry", "GB");
        util("setUserLanguage", "en_GB");
        util("setRememberMeEmail", "ann@x.eu");
        util("setKioskConfig", "kiosk-7");
        util("setExtendedLoginData", "token-1");
        util("storeCredentials", new JSONObject().put("username", "ann").put("password", "pw-9"));
        SharedPreferences prefs = activity.getSharedPreferences("Western Union Digital", Context.MODE_PRIVATE);
        // Each pair is a preference key and a plaintext fragment. The pattern "|.*x.*" matches an
        // empty value or any value containing x, so each stored value must be non-empty and must
        // not show its plaintext.
        String[][] secrets = {{"keyRememberMeEmail", "ann@"}, {"kioskConfig", "kiosk-7"},
                {"keyExtendedLoginToken", "token-1"}, {"fingerprintEmail", "ann"}, {"fingerprintPassword", "pw-9"}};
        for (String[] secret : secrets)
            assertFalse(prefs.getString(secret[0], "").matches("|.*" + secret[1] + ".*"));
        // Clearing the cached crypt instance makes it load again; the values below must still
        // decrypt, so the key outlives it.
        setStatic(WuCryptUtil.class, "wuCryptUtil", null); // as after a restart: the key is kept
        assertEquals("GB", util("getUserCountry"));
        assertEquals("en_GB", util("getUserLanguage"));
        assertEquals("ann@x.eu", util("getRememberMeEmail"));
        assertEquals("kiosk-7", util("getKioskConfig"));
        assertEquals("token-1", util("getExtendedLoginData"));
        assertEquals("ann/pw-9", app().getFingerprintUsername() + "/" + app().getFingerprintPassword());
        util("clearExtendedLoginData");
        assertEquals("", util("getExtendedLoginData"));

        util("setPersistValue", "promoSeen", "yes");
        assertEquals("yes", util("getPersistValue", "promoSeen"));
        util("setTheme", "light");
        util("showWUPayInstruction", "false");
        // The "GA" cookie setting answers with a disabled-analytics flag.
        assertEquals("{\"isLocalyticsEnabled\":false}", util("setCookieSettings", "GA"));
        app().setLinkFlow("sendMoney");
        app().setLinkToken("t-1");
        util("resetBranchIOURLParams");
        // The query string carries the theme, WUPay and cookie settings, and after the reset src=
        // and token= are empty, so the link flow and token were cleared.
        assertTrue(MainActivity.getQueryParamsString(activity)
                .matches(".*&theme=light&showWUPay=false&cookieSettings=GA&.*&src=&token=&.*"));
        assertEquals("1.0", util("getAssetVersion"));

        Answer wrong = new Answer();
        // An unknown action returns false and answers "Invalid action".
        assertFalse(plugin("UtilPlugin").execute("getUserCountri", new JSONArray(), wrong));
        assertEquals("Invalid action", wrong.message());
    }

    @Test
    public void languageTogglesAndCountryReload() throws Exception {
        MainActivity activity = launchToPage();
        // Changing the language reloads the nl_BE page and switches the activity's locale to
        // Dutch.
        util("changeLanguage", "nl_BE");
        waitFor(() -> loadedUrl().contains("/www/index_nl_BE.html?"));
        assertEquals("nl", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Pairs of an action and the URL fragment expected after it. Each action flips its flag,
        // so the two calls in a row give true and then false.
        String[] toggles = {"changeCertificateCheck", "isCertificateCheckEnabled=true&", "changeCertificateCheck",
                "isCertificateCheckEnabled=false&", "changeAppType", "isTransactional=true&", "changeAppType",
                "isTransactional=false&"};
        // The 3DS host is set first, so every reload below carries hostNameKey3DS=lab3ds.
        util("changeHostName3DS", "lab3ds");
        for (int i = 0; i < toggles.length; i += 2) {
            String expected = toggles[i + 1];
            util(toggles[i], "lab3ds");
            waitFor(() -> loadedUrl().contains(expected));
        }
        assertTrue(loadedUrl().contains("hostNameKey3DS=lab3ds&"));
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertTrue(call("UtilPlugin", "dismissInitializeDialog").ok());
        assertFalse(splash.isShowing());

        // A remember-me email set before changeCountry must survive the reset. The reset reopens
        // the locale dialog, clears the locale choice, marks a first launch and empties the host
        // name.
        app().setRememberMeEmail("ann@x.eu");
        util("changeCountry");
        Dialog locale = ShadowDialog.getLatestDialog();
        assertTrue(locale.isShowing() && locale.findViewById(R.id.listViewCountry) != null);
        assertTrue(!app().isLocaleSelected() && app().isFirstLaunch() && app().getHostName().isEmpty());
        assertEquals("ann@x.eu", app().getRememberMeEmail());
    }

    @Test
    public void updateFileAndHostNamesReReadConfig() throws Exception {
        File root = launchToPage().getDir("root", Context.MODE_PRIVATE);
        File configFile = new File(root, "www/config.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), UTF_8));
        String lab = "http://127.0.0.1:8765/ps";
        // Adds a "lab" host whose three URLs all point at the local ps server on port 8765.
        config.getJSONObject("hosts").put("lab", new JSONObject().put("psUrl", lab).put("csUrl", lab).put("spPsUrl", lab));
        long inits = requests("/ps/InitializeApp");

        // A successful updateFile writes the content verbatim and causes one more InitializeApp
        // request.
        Answer added = call("UtilPlugin", "updateFile",
                new JSONObject().put("filePath", "/www/config.json").put("fileContent", config.toString()));
        assertEquals("true Environment added successfully.", added.ok() + " " + added.message());
        assertEquals(config.toString(), new String(Files.readAllBytes(configFile.toPath()), UTF_8));
        waitFor(() -> requests("/ps/InitializeApp") == inits + 1);
        // A path that climbs out of root is refused and nothing is written, yet InitializeApp
        // still runs again, making inits + 2.
        Answer refused = call("UtilPlugin", "updateFile",
                new JSONObject().put("filePath", "/../escaped.json").put("fileContent", "{}"));
        assertEquals("false Failed to add environment.", refused.ok() + " " + refused.message());
        assertFalse(new File(root.getParentFile(), "escaped.json").exists());
        waitFor(() -> requests("/ps/InitializeApp") == inits + 2);

        // Switching either host name to lab sends one more InitializeApp, puts its key in the page
        // URL and stores the lab URL.
        util("changeHostName", "lab");
        waitFor(() -> requests("/ps/InitializeApp") == inits + 3 && loadedUrl().contains("&hostNameKey=lab&"));
        assertEquals(lab, app().getPsUrl());
        util("changeSnPHostName", "lab");
        waitFor(() -> requests("/ps/InitializeApp") == inits + 4 && loadedUrl().contains("&spHostNameKey=lab&"));
        assertEquals(lab, app().getSpPsUrl());
    }

    @Test
    public void sessionFromPsAndFailures() throws Exception {
        launchToPage();
        app().setUserCountry("NL");
        // Two getSession calls made back to back share one GwpCreateSession request and get the
        // same answer.
        Answer first = call("SessionPlugin", "getSession");
        Answer second = call("SessionPlugin", "getSession");
        waitFor(() -> first.result != null && second.result != null);
        assertEquals(1, requests("/ps/GwpCreateSession"));
        assertEquals(first.message(), second.message());
        JSONObject params = new JSONObject(second.message());
        String id = params.getString("sessionId"); // the stand-in's encrypted id is Base64 of the id
        assertEquals(Base64.getEncoder().encodeToString(id.getBytes(UTF_8)), params.getString("encryptedSessionId"));
        assertEquals("LOCAL", params.getString("dataCenter"));
        assertEquals(ps.settings().evUrl, params.getString("evUrl"));
        // A session from a successful request carries sessionFlag 1.
        assertEquals(1, params.getInt("sessionFlag"));

        // With country GB the session comes from CreateSession instead.
        app().setUserCountry("GB");
        Answer created = call("SessionPlugin", "createSession");
        waitFor(() -> created.result != null);
        assertEquals(1, requests("/ps/CreateSession"));
        // The answer equals the plugin's static session parameters, and a later getSession returns
        // the same value.
        assertEquals(SessionPlugin.getSessionParameters().toString(), created.message());
        assertEquals(created.message(), call("SessionPlugin", "getSession").message());

        ps.stop(); // no answer, then an unreadable one: SESSION_FLAG 2
        Answer failed = call("SessionPlugin", "createSession");
        waitFor(() -> failed.result != null);
        assertEquals(2, new JSONObject(failed.message()).getInt("sessionFlag"));

        // This server answers 200 with a 7-byte "<html/>" body that is not JSON. The ps server is
        // restarted, and the app's ps URL is pointed at this one.
        HttpServer garbled = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        garbled.createContext("/", x -> { x.sendResponseHeaders(200, 7); x.getResponseBody().write("<html/>".getBytes()); x.close(); });
        garbled.start();
        ps = PsServer.start(8765, Paths.get("stubs/psstandin/data"));
        app().setPsUrl("http://127.0.0.1:" + garbled.getAddress().getPort());
        Answer unreadable = call("SessionPlugin", "createSession");
        waitFor(() -> unreadable.result != null);
        garbled.stop(0);
        assertEquals(2, new JSONObject(unreadable.message()).getInt("sessionFlag"));
    }

    @Test
    public void sdkEventsAndAppboyAttributes() throws Exception {
        ps.settings().thirdPartyLibraries = Arrays.asList("Omniture", "Kochava", "Appboy");
        MainActivity activity = launchToPage();
        // Events logged at launch are cleared, so only the triggers below are counted.
        Tracker.getSentEvents().clear();
        var braze = Appboy.getInstance(activity).getLoggedEvents();
        braze.clear();
        // sendMoney is logged as "Send Money Start". Kochava gets the KOCHAVA_ATTR fields merged
        // in, and Appboy gets the remaining properties.
        util("triggerSDKEvent", "sendMoney", "{\"amount\":\"10\",\"KOCHAVA_ATTR\":{\"currency\":\"EUR\"}}");
        util("triggerSDKEvent", "firstTime", "");
        // Kochava is disabled before appLaunch, so it records one event, while Appboy still logs
        // APP LAUNCHED with no properties. firstTime shows up only in the ADBMobile log.
        app().setKochavaEnabled(false);
        util("triggerSDKEvent", "appLaunch", "");

        assertEquals(1, Tracker.getSentEvents().size()); // Kochava gets KOCHAVA_ATTR merged in, Appboy the rest
        assertArrayEquals(new String[]{"Send Money Start", "{\"currency\":\"EUR\",\"amount\":\"10\"}"},
                Tracker.getSentEvents().get(0));
        assertEquals(2, braze.size());
        assertEquals("Send Money Start", braze.get(0).getKey());
        assertEquals("{\"amount\":\"10\"}", braze.get(0).getValue().forJsonPut().toString());
        assertEquals("APP LAUNCHED", braze.get(1).getKey());
        assertNull(braze.get(1).getValue());
        // Waits until ADBMobile logs each action as queued with country be and language fr.
        for (String action : new String[]{"action=Send%20Money%20Start&", "action=First%20Time&"})
            waitFor(() -> ShadowLog.getLogsForTag("ADBMobile").stream().anyMatch(log -> log.msg.contains(
                    "Request Queued") && log.msg.contains(action) && log.msg.contains("country=be&language=fr&")));

        // userID becomes the user id rather than an attribute. dateOfBirth is stored as dob,
        // gender M as MALE, the two array values build one interests list, and the number 3 comes
        // back as 3.0.
        util("setAppboyAttribute", attr("userID", "u-42", 1), attr("email", "ann@x.eu", 1),
                attr("dateOfBirth", "1990-05-17", 1), attr("gender", "M", 1), attr("interests", "fx", 2),
                attr("interests", "bills", 2), attr("visits", 3, 0), attr("tier", "gold", 0));
        // tier is the last attribute set, so its presence shows all the others have been applied.
        waitFor(() -> Appboy.getInstance(activity).getCurrentUser().getAttributes().containsKey("tier"));
        assertEquals("{email=ann@x.eu, dob=1990-05-17, gender=MALE, interests=[fx, bills], visits=3.0, tier=gold}",
                Appboy.getInstance(activity).getCurrentUser().getAttributes().toString());
        assertEquals("u-42", util("getBrazeUserID"));
    }
}
