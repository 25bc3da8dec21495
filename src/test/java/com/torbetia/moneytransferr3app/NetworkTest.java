/*
 * Runs the plugin's network actions and CellularUrlInvoker against a local echo HttpServer bound
 * to a free loopback port. Each test starts the server, then launches to the page, and the server
 * is stopped afterwards. Requests sent over cellular wait until offerCellular hands a mobile
 * network to the callbacks the app registered. The shadow on Network lets those lookups resolve on
 * the JVM.
 */
package com.torbetia.moneytransferr3app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.network.CellularUrlInvoker;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTest.ShadowLookupNetwork.class)
public class NetworkTest extends AppTestSupport {
    /** The JVM lacks libcore's per-network DNS lookup that Network.openConnection uses: look up plainly. */
    @Implements(Network.class)
    public static class ShadowLookupNetwork extends ShadowNetwork {
        @Implementation
        protected InetAddress[] getAllByName(String host) throws UnknownHostException {
            // A name ending in .invalid fails with no message, so its exception's text is just the
            // class name, java.net.UnknownHostException.
            if (host.endsWith(".invalid")) throw new UnknownHostException(); // a failure with no message
            return InetAddress.getAllByName(host);
        }
    }

    private HttpServer server;
    private String base;
    /**
     * Synchronized, because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    private MainActivity activity;

    /** Echoes method, X-Page header, Content-Type and body; /start redirects, /hop sets a cookie; /short, /utf8 answer text. */
    @Before
    public void startEchoServer() throws Exception {
        // Port 0 makes the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(exchange.getRequestMethod() + " " + path);
            // /missing... answers 404, /start 302, /hop 399 and every other path 200.
            int status = path.startsWith("/missing") ? 404 : path.equals("/start") ? 302 : path.equals("/hop") ? 399 : 200;
            // Every response carries a Location header: /start points to /hop and every other path
            // to /final.
            exchange.getResponseHeaders().add("Location", base + (path.equals("/start") ? "/hop" : "/final"));
            exchange.getResponseHeaders().add("Set-Cookie", "sid=42");
            // /short answers "{}" and /utf8 answers "a" followed by 1000 é characters, 2001 bytes
            // in UTF-8. Every other path echoes method|X-Page|Content-Type|Cookie|body, where a
            // missing header prints as null.
            byte[] out = path.equals("/short") ? "{}".getBytes() : path.equals("/utf8")
                    ? ("a" + "\u00e9".repeat(1000)).getBytes(StandardCharsets.UTF_8) : (exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("X-Page") + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                    + exchange.getRequestHeaders().getFirst("Cookie") + "|" + body).getBytes(StandardCharsets.UTF_8);
            // The exact body length is announced, so clients read the body to its end with no
            // chunking.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // base can be built only after start, when the port is known, and handlers use it for
        // Location headers.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The page is loaded only after the server is up, so tests begin from a fully launched
        // app.
        activity = launchToPage();
    }

    @After
    public void stopEchoServer() {
        server.stop(0);
    }

    private Answer call(String action, Object arg) throws Exception {
        Answer answer = new Answer();
        // The single argument becomes element 0 of the action's JSONArray.
        plugin("UtilPlugin").execute(action, new JSONArray().put(arg), answer);
        return answer;
    }

    /**
     * Sends the httpPost action with a fixed body and headers (X-Page p1, Content-Type
     * text/plain). The answer arrives asynchronously, so it waits until a result is set.
     */
    private Answer httpPost(String path, String method) throws Exception {
        Answer answer = call("httpPost", new org.json.JSONObject().put("url", base + path).put("methodType", method)
                .put("postBody", "{\"a\":1}").put("header", new org.json.JSONObject().put("headers",
                        new org.json.JSONObject().put("X-Page", "p1").put("Content-Type", "text/plain"))));
        waitFor(() -> answer.result != null);
        return answer;
    }

    /** Offers a cellular network to every callback waiting in ConnectivityManager. */
    private void offerCellular() {
        // Registers network 7 as a connected mobile network and calls onAvailable on every
        // registered callback. A copy of the callback list is iterated because callbacks can
        // unregister themselves during onAvailable.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(7);
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(network);
        }
    }

    private List<String> invoke(String url, String method, String body) {
        List<String> results = new ArrayList<>();
        Hashtable<String, String> headers = new Hashtable<>();
        headers.put("X-Page", "z");
        // Each result string the invoker produces is collected into the returned list in arrival
        // order.
        CellularUrlInvoker.invokeUrl(url, true, method, headers, body, results::add, activity);
        return results;
    }

    @Test
    public void httpPostSendsPageHeadersAndAnswersBodyOrErrorJson() throws Exception {
        // A POST reaches the server with "; charset=utf-8" added to its Content-Type, while a GET
        // keeps text/plain and sends no body.
        assertEquals("POST|p1|text/plain; charset=utf-8|null|{\"a\":1}", httpPost("/echo", "POST").message());
        Answer get = httpPost("/echo?q=1", "GET");
        assertTrue(get.ok());
        assertEquals("GET|p1|text/plain|null|", get.message());
        assertEquals("[POST /echo, GET /echo?q=1]", seen.toString());

        Answer failed = httpPost("/missing", "POST");
        assertFalse(failed.ok());
        // A 404 is answered as error JSON with an empty errorCode and the IOException text.
        // JSONObject writes '/' as "\/", hence the replace on base.
        assertEquals("{\"errorCode\":\"\",\"errorMessage\":\"java.io.IOException: HTTP 404 from " + base.replace("/", "\\/")
                + "\\/missing\"}", failed.message());
    }

    @Test
    public void zumigoFollowsRedirectsOnCellularCarryingTheCookieOrTimesOut() throws Exception {
        // No result until a cellular network is offered. Then /start, /hop and /final are each
        // fetched once, and the final request carries the cookie set earlier.
        Answer answer = call("triggerZumigoIdentifyMdn", base + "/start");
        assertNull(answer.result);
        offerCellular();
        assertEquals("GET|null|null|sid=42|", answer.message());
        assertEquals("[GET /start, GET /hop, GET /final]", seen.toString());
        // Idling past the 15 second limit after success leaves the first answer unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("GET|null|null|sid=42|", answer.message());

        Answer late = call("triggerZumigoIdentifyMdn", base + "/start");
        // With no network offered, there is still no answer at 14 seconds. At 15 seconds the
        // timeout answers UNABLE_TO_CONNECT, and the network callback is unregistered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNull(late.result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("{\"status\":\"UNABLE_TO_CONNECT\", \"info\":\"Requested network not available in timeout (15 seconds)\"}",
                late.message());
        assertTrue(shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void cellularInvokerAnswersPostUnsupportedMethodAndErrorText() throws Exception {
        // All calls are queued before the network is offered and run once offerCellular is called.
        // Without headers the POST is sent as form-urlencoded, PUT is refused, and a quoted URL
        // fails as having no protocol. The 2001-byte UTF-8 body comes back intact, the .invalid
        // host fails on lookup, and a null header table is accepted.
        List<String> post = invoke(base + "/echo", "POST", "{\"b\":2}");
        List<String> put = invoke(base + "/echo", "PUT", "");
        List<String> bad = invoke("\"bad\"", "GET", "");
        List<String> utf8 = invoke(base + "/utf8", "GET", "");
        List<String> unnamed = invoke("http://unnamed.invalid/", "GET", "");
        List<String> noHeaders = new ArrayList<>();
        CellularUrlInvoker.invokeUrl(base + "/short", true, "GET", null, "", noHeaders::add, activity);
        offerCellular();
        assertEquals("[POST|z|application/x-www-form-urlencoded|null|{\"b\":2}]", post.toString());
        assertEquals("[{\"status\":\"UNSUPPORTED_METHOD\", \"method\":\"PUT\"}]", put.toString());
        assertEquals("[{\"status\":\"UNABLE_TO_CONNECT\", \"info\":\"no protocol: 'bad'\"}]", bad.toString());
        assertEquals(List.of("a" + "\u00e9".repeat(1000)), utf8);
        assertEquals("[{\"status\":\"UNABLE_TO_CONNECT\", \"info\":\"java.net.UnknownHostException\"}]", unnamed.toString());
        assertEquals("[{}]", noHeaders.toString());
        // Sorted, since the requests may reach the server in any order; the refused, malformed and
        // unresolvable calls never reach it.
        assertEquals("[GET /short, GET /utf8, POST /echo]", seen.stream().sorted().toList().toString());

        // When the write-settings app-op is denied and the release is 6.0, the invoker answers
        // UNSUPPORTED_ON_VERSION. RELEASE is restored in finally so later tests see the real
        // value.
        String release = Build.VERSION.RELEASE;
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode("android:write_settings",
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "6.0");
        try {
            assertEquals("[{\"status\":\"UNSUPPORTED_ON_VERSION\", \"version\":\"6.0\"}]",
                    invoke(base + "/echo", "GET", "").toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", release);
        }
    }

    @Test
    public void apiViaCellularCallsTheUrlAndMobileDataSettingAnswers() throws Exception {
        // The URL is requested once the cellular network is offered, with its query string kept.
        call("triggerAPIViaCellularForURL", base + "/api?x=1");
        offerCellular();
        assertEquals("[GET /api?x=1]", seen.toString());

        assertEquals("true", call("isCellularNetworkAvailable", "").message());
        // Setting the secure mobile_data value to 0 makes the availability check answer "false".
        Settings.Secure.putInt(activity.getContentResolver(), "mobile_data", 0);
        assertEquals("false", call("isCellularNetworkAvailable", "").message());
    }

    @Test
    public void pushNotificationStatusFollowsTheNotificationSetting() throws Exception {
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(true);
        // Enabled notifications map to "Opted" and disabled ones to "Denied".
        assertEquals("Opted", call("getPushNotificationAuthorizationStatus", "").message());
        shadowOf(notifications).setNotificationsEnabled(false);
        assertEquals("Denied", call("getPushNotificationAuthorizationStatus", "").message());
    }
}
