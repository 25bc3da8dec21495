// Stand-in for the Appboy (Braze) SDK, which no registry serves: queues in-app messages and hands
// each to the custom listener while an activity is registered; DISPLAY_NOW shows its text as a
// toast, DISPLAY_LATER keeps it queued, DISCARD drops it.
package com.appboy.ui.inappmessage;

import android.app.Activity;
import android.widget.Toast;

import com.appboy.models.InAppMessage;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;

import java.util.ArrayDeque;
import java.util.Deque;

public class AppboyInAppMessageManager {
    private static final AppboyInAppMessageManager sInstance = new AppboyInAppMessageManager();

    private final Deque<InAppMessage> pending = new ArrayDeque<>();
    private Activity activity;
    private IInAppMessageManagerListener listener;

    public static AppboyInAppMessageManager getInstance() {
        return sInstance;
    }

    public void registerInAppMessageManager(Activity activity) {
        this.activity = activity;
        deliverPending();
    }

    public void unregisterInAppMessageManager(Activity activity) {
        this.activity = null;
    }

    public void setCustomInAppMessageManagerListener(IInAppMessageManagerListener listener) {
        this.listener = listener;
        deliverPending();
    }

    /** A message as the server would push it. */
    public void addInAppMessage(InAppMessage message) {
        pending.add(message);
        deliverPending();
    }

    private void deliverPending() {
        while (activity != null && listener != null && !pending.isEmpty()) {
            InAppMessage message = pending.peek();
            InAppMessageOperation operation = listener.beforeInAppMessageDisplayed(message);
            if (operation == InAppMessageOperation.DISPLAY_LATER) {
                return;
            }
            pending.poll();
            if (operation == InAppMessageOperation.DISPLAY_NOW) {
                Toast.makeText(activity, message.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
