package com.kochava.base;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.torbetia.moneytransferr3app.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Kochava SDK, which no registry serves. No attribution server: events are kept
// in a list (getSentEvents) instead of being sent, and processDeeplink reads the link itself:
// its destination is the link's "destination" query parameter, else the link itself; an empty
// link has destination "". The listener is told on the main looper.
public class Tracker {
    public static final int LOG_LEVEL_INFO = 3;

    private static Configuration configuration;
    private static final List<String[]> sentEvents = new ArrayList<>();

    public static void configure(Configuration config) {
        configuration = config;
        Log.i("Kochava configured, app guid " + config.appGuid);
    }

    // Events as {name, data}, oldest first; a test may read or clear it.
    public static List<String[]> getSentEvents() {
        return sentEvents;
    }

    public static void sendEvent(String eventName, String eventData) {
        Log.i("Kochava event " + eventName + " " + eventData);
        synchronized (sentEvents) {
            sentEvents.add(new String[]{eventName, eventData});
        }
    }

    public static void processDeeplink(String link, double timeoutSeconds, final DeeplinkProcessedListener listener) {
        String destination = "";
        JSONObject params = new JSONObject();
        if (link != null && !link.isEmpty()) {
            Uri uri = Uri.parse(link);
            destination = link;
            if (uri.isHierarchical()) {
                for (String name : uri.getQueryParameterNames()) {
                    try {
                        params.put(name, uri.getQueryParameter(name));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String target = uri.getQueryParameter("destination");
                if (target != null && !target.isEmpty()) {
                    destination = target;
                }
            }
        }
        final Deeplink deeplink = new Deeplink(destination, params);
        Log.i("Kochava deeplink destination " + destination);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDeeplinkProcessed(deeplink);
            }
        });
    }

    public static class Configuration {
        final Context context;
        String appGuid;
        int logLevel;
        AttributionUpdateListener attributionUpdateListener;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.attributionUpdateListener = listener;
            return this;
        }
    }
}
