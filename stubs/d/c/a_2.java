package d.c;

import android.app.Application;

import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;

import java.util.Map;

// Obfuscated name the app calls for Helpshift's Core (served): hands each call on.
public class a_2 {
    public static void a(Core.ApiProvider provider) {
        Core.init(provider);
    }

    public static void a(Application application, String apiKey, String domain, String appId,
                         Map<String, Object> config) throws InstallException {
        Core.install(application, apiKey, domain, appId, config);
    }
}
