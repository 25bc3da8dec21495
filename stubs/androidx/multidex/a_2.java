package androidx.multidex;

import android.content.Context;

// Obfuscated name the app calls for androidx MultiDex (served): hands the call on.
public class a_2 {
    public static void c(Context context) {
        MultiDex.install(context);
    }
}
