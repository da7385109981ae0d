/*
 * Keeps the running Application in a static field, exposed by three getters under different names,
 * along with a Handler bound to the main looper. Both are set in onCreate, so the getters return
 * null until it has run. A lifecycle callback points FileSourceState.activity at each activity as
 * it resumes, and on pause clears it only if it still refers to the pausing activity.
 */
package com.jalralin.collagemaker.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.collagemaker.appdata.FileSourceState;

public class CollageMakerApplication extends Application {
    private static CollageMakerApplication instance;
    private static Handler handler;

    public static CollageMakerApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * A handler on the main thread.
     */
    public static Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bound to the main looper, so runnables posted through getHandler run on the UI thread
        // whichever thread posts them.
        handler = new Handler(Looper.getMainLooper());
        // FileSourceState.activity follows the resumed activity, so the ad code has a host.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                FileSourceState.activity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The identity check keeps a pause reported after another activity's resume from
                // wiping out the newer host.
                if (FileSourceState.activity == activity) {
                    FileSourceState.activity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
