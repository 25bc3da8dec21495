package com.torbetia.moneytransferr3app.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.c_2;

public class GPBroadcastReceiver
        extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        c_2.a(context, intent);
    }
}
