package com.misarel.gsp.android;

import android.util.Log;

/**
 * Logs the SDK's start-up steps, each with its time in milliseconds since the first step.
 */
public class PerformanceCounter {
    private static final String TAG = "PerformanceCounter";

    private static final PerformanceCounter instance = new PerformanceCounter();

    private long firstStepMillis = -1;

    public static PerformanceCounter getInstance() {
        return instance;
    }

    public synchronized void add(String step) {
        long now = System.nanoTime() / 1000000;
        if (firstStepMillis < 0) {
            firstStepMillis = now;
        }
        Log.d(TAG, step + " +" + (now - firstStepMillis) + "ms");
    }
}
