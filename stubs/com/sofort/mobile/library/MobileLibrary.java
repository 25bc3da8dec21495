package com.sofort.mobile.library;

import android.app.Activity;
import android.os.Bundle;

import com.torbetia.moneytransferr3app.util.Log;

// Stand-in for the Sofort mobile payment library, which no registry serves. There is no payment
// service: the activity answers RESULT_CANCELED (not paid) for the "PAYMENT_URL" it is given,
// unless a test has called setPaid(true), and finishes.
public class MobileLibrary extends Activity {
    private static boolean paid = false;

    // Test hook: whether the next payments answer paid.
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Sofort payment " + getIntent().getStringExtra("PAYMENT_URL") + " paid=" + paid);
        setResult(paid ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
