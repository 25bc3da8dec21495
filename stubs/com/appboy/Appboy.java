// Stand-in for the Appboy (Braze) SDK, which no registry serves: keeps the current user, the
// logged events, the open sessions and the content cards in memory on this device.
package com.appboy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.appboy.configuration.AppboyConfig;
import com.appboy.models.cards.Card;
import com.appboy.models.outgoing.AppboyProperties;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Appboy {
    private static Appboy sInstance;
    private static AppboyConfig sConfig;

    private final String deviceId;
    private AppboyUser currentUser = new AppboyUser(null);
    private final List<Map.Entry<String, AppboyProperties>> loggedEvents = new ArrayList<>();
    private final List<Card> contentCards = new ArrayList<>();
    private int openSessions;

    private Appboy(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appboy_standin", Context.MODE_PRIVATE);
        if (!prefs.contains("device_id")) {
            prefs.edit().putString("device_id", UUID.randomUUID().toString()).commit();
        }
        deviceId = prefs.getString("device_id", null);
    }

    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy(context.getApplicationContext());
        }
        return sInstance;
    }

    public static void configure(Context context, AppboyConfig config) {
        sConfig = config;
    }

    /** The configuration last given to configure. */
    public static AppboyConfig getConfiguration() {
        return sConfig;
    }

    /** Forgets user, events, sessions and cards: the next getInstance starts afresh (the device id stays). */
    public static synchronized void wipeData(Context context) {
        sInstance = null;
    }

    public void openSession(Activity activity) {
        openSessions++;
    }

    public void closeSession(Activity activity) {
        openSessions--;
    }

    public boolean isSessionOpen() {
        return openSessions > 0;
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }

    /** Switches to the user with this id; a new id starts with no attributes. */
    public void changeUser(String userId) {
        if (!userId.equals(currentUser.getUserId())) {
            currentUser = new AppboyUser(userId);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void logCustomEvent(String eventName) {
        logCustomEvent(eventName, null);
    }

    public void logCustomEvent(String eventName, AppboyProperties properties) {
        loggedEvents.add(new AbstractMap.SimpleEntry<>(eventName, properties));
    }

    /** Events in the order logged: name and properties (null when logged without). */
    public List<Map.Entry<String, AppboyProperties>> getLoggedEvents() {
        return loggedEvents;
    }

    /** Adds a card as the server would deliver it. */
    public void addContentCard(Card card) {
        contentCards.add(card);
    }

    public List<Card> getContentCards() {
        return contentCards;
    }

    public int getContentCardCount() {
        return contentCards.size();
    }

    public int getContentCardUnviewedCount() {
        int count = 0;
        for (Card card : contentCards) {
            if (!card.isViewed()) {
                count++;
            }
        }
        return count;
    }
}
