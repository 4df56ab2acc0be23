package ph.quasator.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * The application class. It gives static access to the application context and tells whether
 * any of the app's activities is on screen.
 */
public class AppBase extends Application {

    private static Context context;
    // Read from the push receivers' threads, so it is volatile.
    private static volatile int startedActivities;

    @Override
    public void onCreate() {
        // Set first: SharedPreferencesProvider reads the context in its static initialiser.
        context = getApplicationContext();
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getAppContext() {
        return context;
    }

    public static boolean isBackground() {
        return startedActivities == 0;
    }
}
