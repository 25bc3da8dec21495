package androidx.core.app;

import android.app.Activity;

// Obfuscated name the app calls for androidx core's ActivityCompat (served): hands the call on.
public class a_2 {
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
