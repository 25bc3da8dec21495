package com.torbetia.moneytransferr3app.thirdparty;

import android.app.Activity;

import com.torbetia.moneytransferr3app.util.Log;

import org.apache.cordova.CallbackContext;

import java.util.Hashtable;

import app.network.CellularUrlInvoker;
import app.network.ResponseCallback;

/**
 * Opens the Zumigo session URL through CellularUrlInvoker, so the carrier sees the request on the
 * phone's mobile network, and answers the page with what the invoker delivers.
 */
public class ZumigoUtil {
    private static ZumigoUtil zumigoUtil;

    public static synchronized ZumigoUtil getInstance() {
        if (zumigoUtil == null) {
            zumigoUtil = new ZumigoUtil();
        }
        return zumigoUtil;
    }

    public void identifyMdn(final boolean cellularOnly, final String sessionUrl,
                            final CallbackContext callbackContext, final Activity activity) {
        // The invoker's timeout Handler needs a Looper on the calling thread: use the main one.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CellularUrlInvoker.invokeUrl(sessionUrl, cellularOnly, "GET",
                        new Hashtable<String, String>(), "", new ResponseCallback() {
                            @Override
                            public void onCompletion(String result) {
                                Log.i("zumigo identifyMdn result " + result);
                                callbackContext.success(result);
                            }
                        }, activity);
            }
        });
    }
}
