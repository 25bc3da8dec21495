/*
 * Sets up third-party SDKs once per process in onCreate, in a fixed order. It first builds a
 * config through the chained a(...) calls on the d.d.b.a builder, using a string resource, and
 * hands it to b_2.a(). It then installs Helpshift and configures Appboy push. Last, it registers a
 * lifecycle callback that initializes APIGuard on each activity creation. The application keeps
 * one APIGuard instance, exposes it through getAPIGuard, and acts as that SDK's callback.
 */
package com.torbetia.moneytransferr3app.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.apiguard3.APIGuard;
import com.appboy.Appboy;
import com.appboy.AppboyLifecycleCallbackListener;
import com.appboy.configuration.AppboyConfig;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.torbetia.moneytransferr3app.MainActivity;
import com.torbetia.moneytransferr3app.eu.R;
import com.torbetia.moneytransferr3app.util.Log;

import d.d.b.a.b_2;

import io.branch.referral.BranchApp;

import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;

/*
@apiNote This is the main application class.
 Initialization of iovation, helpshift, appboy and apiguard happens here.
*/
public class WuBranchApplication extends BranchApp implements APIGuard.Callback {
    /**
     * Created along with the application object; initApiGuard re-initializes this same instance
     * each time, and getAPIGuard returns it.
     */
    private APIGuard apiGuard = new APIGuard();

    private void initApiGuard() {
        // Passes this application both as the context and as the APIGuard.Callback, so the SDK's
        // log and certificate callbacks reach the overrides below.
        apiGuard.initialize(this, this, "basekernel.json", 2, "prod");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so the base context exists when secondary dex files
        // are installed, and before onCreate touches any SDK class.
        MultiDex.install(this);
    }

    public APIGuard getAPIGuard() {
        return apiGuard;
    }

    @Override
    public void log(String message) {
        // The SHAPE_LOG prefix sets SDK messages apart from the app's own log lines.
        Log.i("SHAPE_LOG " + message);
    }

    @Override
    public void checkCertificates(List<Certificate> list, String hostname) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // All setup shares one try block, so an exception in an earlier SDK skips every later
        // step, including the APIGuard callback registration, and is only printed.
        try {
            // Initialize Iovation

            d.d.b.a.a_2.a_3 iovationConfigBuilder = new d.d.b.a.a_2.a_3();
            iovationConfigBuilder
                    .a(getString(R.string.iovation_sub_key));
            iovationConfigBuilder.a(true);
            d.d.b.a.a_2 iovationConfig = iovationConfigBuilder.a();
            b_2.a().a(iovationConfig, this.getApplicationContext());
            
            Log.i("Initialize Iovation blackbox data =");

            // Initialize HelpShift

            Core.init(Support.getInstance());

            HashMap<String, Object> helpshiftConfig = new HashMap<>();
            // The Helpshift install options set only this one flag.
            helpshiftConfig.put("enableInAppNotification", true);
            Core.install(this, getString(R.string.helpshift_api_key), getString(R.string.helpshift_domain),
                    getString(R.string.helpshift_app_id), helpshiftConfig);
            
            
            
            // Initialize APPBoy

            // Creates a new AppboyConfig.Builder and pass it to Appboy.configure
            Appboy.configure(this, new AppboyConfig.Builder()
                    .setDefaultNotificationChannelName("Appboy Push")
                    .setDefaultNotificationChannelDescription("Appboy related push")
                    .setPushDeepLinkBackStackActivityEnabled(true)
                    .setPushDeepLinkBackStackActivityClass(MainActivity.class)
                    .setHandlePushDeepLinksAutomatically(true)
                    .build()
            );
            // Creates the AppboyLifecycleCallbackListener
            registerActivityLifecycleCallbacks(new AppboyLifecycleCallbackListener());


            // Initialize APIGuard
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Fires for every activity creation, including recreation after a configuration
                // change, so initApiGuard can run many times on the same instance.
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    Log.d("shape--> initApiGuard");
                    initApiGuard();
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });

        } catch (Exception e) {
            // Startup continues with whatever SDKs were set up before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on production
        // devices, so no teardown should depend on it.
        super.onTerminate();
    }
}
