package com.torbetia.moneytransferr3app.trustly;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.torbetia.moneytransferr3app.util.AndroidUtil;
import com.torbetia.moneytransferr3app.util.Log;

/*
 JS bridge exposed to the Trustly page as "TrustlyAndroid": opens a bank app through its URL scheme.
 */
public class TrustlyJavascriptInterface {
    private Activity activity;

    public TrustlyJavascriptInterface(Activity activity) {
        this.activity = activity;
    }

    /** Opens urlScheme when the app packageName is installed; answers whether it was. */
    @JavascriptInterface
    public boolean openURLScheme(String packageName, String urlScheme) {
        if (!AndroidUtil.appInstalledOrNot(packageName, activity)) {
            Log.i("Trustly: " + packageName + " is not installed");
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme)));
        return true;
    }
}
