package com.torbetia.moneytransferr3app.deeplink.listener;

import android.app.Activity;

import com.appboy.models.InAppMessage;
import com.appboy.ui.inappmessage.InAppMessageOperation;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;
import com.torbetia.moneytransferr3app.MainActivity;
import com.torbetia.moneytransferr3app.application.WUApplication;
import com.torbetia.moneytransferr3app.util.Log;

import org.json.JSONObject;

/*
 Keeps each Appboy in-app message for the web page (WUApplication and MainActivity.INAPP_MESSAGE)
 instead of letting Appboy show it natively.
 */
public class CustomInAppMessageManagerListener implements IInAppMessageManagerListener {
    private Activity activity;

    public CustomInAppMessageManagerListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public InAppMessageOperation beforeInAppMessageDisplayed(InAppMessage inAppMessage) {
        JSONObject message = inAppMessage.forJsonPut();
        Log.i("Braze in-app message " + message);
        WUApplication.getInstance(activity).setBrazeInAppMessage(message);
        MainActivity.INAPP_MESSAGE = message;
        return InAppMessageOperation.DISCARD;
    }
}
