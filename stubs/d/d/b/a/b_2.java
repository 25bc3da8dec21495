package d.d.b.a;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.torbetia.moneytransferr3app.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

// Stand-in for the Iovation FraudForce SDK (obfuscated names), which no registry serves: the
// manager. Its blackbox is the Base64 of a small JSON of device facts and the subscriber key.
public class b_2 {
    private static final b_2 instance = new b_2();

    private a_2 config;

    public static b_2 a() {
        return instance;
    }

    // Starts the manager with its configuration.
    public void a(a_2 config, Context context) {
        this.config = config;
        Log.i("Iovation started for " + context.getPackageName());
    }

    // The blackbox string.
    public String a(Context context) {
        JSONObject facts = new JSONObject();
        try {
            facts.put("subscriberKey", config == null ? "" : config.subscriberKey);
            facts.put("package", context.getPackageName());
            facts.put("manufacturer", Build.MANUFACTURER);
            facts.put("model", Build.MODEL);
            facts.put("osVersion", Build.VERSION.RELEASE);
            facts.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(facts.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
