package d.f.a;

import android.app.Application;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.AppCenterService;

// Obfuscated name the app calls for App Center (served): hands the call on to AppCenter.start.
// An empty app secret is refused by App Center with an error log line, not an exception.
public class b_2 {
    @SafeVarargs
    public static void b(Application application, String appSecret, Class<? extends AppCenterService>... services) {
        AppCenter.start(application, appSecret, services);
    }
}
