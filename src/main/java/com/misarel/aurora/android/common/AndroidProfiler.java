/*
 * Provides four static triggers that deliberately throw an ArithmeticException from an integer
 * division by zero, each on a different kind of thread: the caller's own thread, the UI thread of
 * the activity registered with BaseApplication, a background daemon thread, or a background
 * non-daemon thread. The three delayed variants start a helper thread that first sleeps about one
 * second, so the calling method has already returned when the exception is thrown.
 */
package com.misarel.aurora.android.common;

import android.util.Log;

public class AndroidProfiler {

    private static final String LOG_I_TAG = AndroidProfiler.class.getName();

    /**
     * this method will cause a break on the current thread
     */
    public static void raiseAJavaException() {
        Log.i(LOG_I_TAG, "AndroidProfiler::raiseAJavaException() Method is invoked, an Exception will be raised soon");
        // Integer division by zero throws ArithmeticException right here, so the exception
        // propagates straight out to whoever called this method.
        int exceptionDummyVar = 1 / 0;
    }
    
    /**
     * this method will cause a break on the ui thread
     */
    public static void raiseAJavaExceptionDelay() {
        Log.i(LOG_I_TAG, "AndroidProfiler::raiseAJavaExceptionDelay() Method is invoked, an Exception will be raised soon");
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    // The one-second pause lets the caller return first; if the sleep is
                    // interrupted, the interruption is only logged and the exception is still
                    // raised afterwards.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    Log.i(this.getClass().getName(), "AndroidProfiler::raiseAJavaExceptionDelay() Exception is caught while trying to sleep");
                }
                // Needs BaseApplication's main activity to have been registered beforehand; the
                // posted runnable then throws on that activity's UI thread rather than on this
                // helper thread.
                BaseApplication.getInstance().getMainActivityInstance().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        int exceptionDummyVar = 1 / 0;
                    }
                });
            }
        });
        // As a daemon, this helper thread does not by itself keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * this method will cause a break on the daemon thread
     */
    public static void raiseAJavaExceptionFromDaemon() {
        Log.i(AndroidProfiler.class.getName(), "AndroidProfiler::raiseAJavaExceptionFromDaemon() Method is invoked, an Exception will be raised soon");
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    Log.i(this.getClass().getName(), "AndroidProfiler::raiseAJavaExceptionFromDaemon() Exception is caught while trying to sleep");
                }
                int exceptionDummyVar = 1 / 0;
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * this method will cause a break on non-daemon thread
     */
    public static void raiseAJavaExceptionFromWorker() {
        Log.i(AndroidProfiler.class.getName(), "AndroidProfiler::raiseAJavaExceptionFromWorker() Method is invoked, an Exception will be raised soon");
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    Log.i(this.getClass().getName(), "AndroidProfiler::raiseAJavaExceptionFromWorker() Exception is caught while trying to sleep");
                }
                int exceptionDummyVar = 1 / 0;
            }
        });
        // Unlike the daemon variant, this non-daemon thread counts toward keeping the JVM running
        // until it ends.
        thread.setDaemon(false);
        thread.start();
    }
}
