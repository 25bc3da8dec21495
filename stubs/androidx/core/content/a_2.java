package androidx.core.content;

import android.content.Context;

// Obfuscated name the app calls for androidx core's ContextCompat (served): hands the call on.
public class a_2 {
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
