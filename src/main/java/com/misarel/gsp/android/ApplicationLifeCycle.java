/*
 * Logs every lifecycle event of each activity in the app at info level, with the event name and
 * the activity's class name. Building an instance is the only setup it needs. The constructor
 * registers it on the environment's Application, and from then on Android calls the seven
 * callbacks, each of which goes through log.
 */
package com.misarel.gsp.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Registered on the environment's Application, it logs each activity's lifecycle.
 */
public class ApplicationLifeCycle implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ApplicationLifeCycle";

    /**
     * Each instance registers itself, so building two would log every event twice.
     */
    public ApplicationLifeCycle(BasicEnvironment environment) {
        environment.getApplication().registerActivityLifecycleCallbacks(this);
    }

    private void log(String event, Activity activity) {
        Log.i(TAG, event + ": " + activity.getClass().getName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log("created", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log("started", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log("resumed", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log("paused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log("stopped", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        log("saveInstanceState", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log("destroyed", activity);
    }
}
