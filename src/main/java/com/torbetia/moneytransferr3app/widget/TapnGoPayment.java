/*
 * Relays a payment to the external app named by Constant.TAP_N_GO_URI. The caller's "payment"
 * string extra is forwarded unchanged, and that app's "payResult" extra comes back as this
 * activity's result, after which the activity finishes. If that package is absent, it finishes at
 * once with RESULT_CANCELED and a NOT_INSTALLED JSON.
 */
package com.torbetia.moneytransferr3app.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbetia.moneytransferr3app.config.Constant;
import com.torbetia.moneytransferr3app.util.AndroidUtil;
import com.torbetia.moneytransferr3app.util.Log;

/*
 Hands the "payment" JSON to the Tap & Go app and answers its result as "payResult"; answers
 RESULT_CANCELED with a "not installed" payResult when that app is missing.
 */
public class TapnGoPayment extends Activity {
    private static final int TAP_N_GO_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AndroidUtil.appInstalledOrNot(Constant.TAP_N_GO_URI, this)) {
            Log.i("Tap & Go is not installed");
            setResult(Activity.RESULT_CANCELED, new Intent().putExtra("payResult",
                    "{\"resultCode\":\"NOT_INSTALLED\",\"message\":\"Tap & Go app is not installed\"}"));
            finish();
            // Without this return, startActivityForResult would still run after finish.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(Constant.TAP_N_GO_URI);
        // This is null when the caller sent no "payment" extra.
        intent.putExtra("payment", getIntent().getStringExtra("payment"));
        startActivityForResult(intent, TAP_N_GO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Tap & Go result " + resultCode);
        // requestCode is not checked. A null data intent yields a null payResult alongside
        // whatever resultCode the other app gave.
        setResult(resultCode, new Intent().putExtra("payResult", data != null ? data.getStringExtra("payResult") : null));
        finish();
    }
}
