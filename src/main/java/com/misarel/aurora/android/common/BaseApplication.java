/*
 * Abstract application base that publishes itself through a static instance set in its
 * constructor, owns the DCAgent and starts it from onCreate, and holds the main activity reference
 * that an activity registers later. Subclasses supply the DC server node, unique key, platform and
 * sub-platform, which DCAgent reads during that startup.
 */
package com.misarel.aurora.android.common;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.misarel.gsp.android.dc.model.DcServerNode;

public abstract class BaseApplication extends Application {

    // const
    private final String LOG_I_TAG                  = getClass().getName();

    // static
    private static BaseApplication _instance        = null;
    
    // instance
    private Activity        _mainActivityInstance   = null;
    private DCAgent         _dcAgent                = null;
    
    public BaseApplication(){
        _instance = this;
        _dcAgent = new DCAgent(this);
        Log.i(LOG_I_TAG, "BaseApplication::() is created");
    }
    
    @Override
    public void onCreate() {
        Log.i(LOG_I_TAG, "BaseApplication::onCreate() is invoked");
        super.onCreate();
        // Starts DC setup only after the platform's onCreate has run; the abstract getters below
        // are first called from here.
        _dcAgent.onCreate();
    }
    
    /**
     * Returns null until setMainActivityInstance has been called.
     */
    public Activity getMainActivityInstance(){
        return _mainActivityInstance;
    }
    
    public void setMainActivityInstance(Activity mainActivity){
        _mainActivityInstance = mainActivity;
    }

    public DCAgent getDCAgent(){
        return _dcAgent;
    }
    
    public static BaseApplication getInstance(){
        return _instance; 
    }
    
    public abstract DcServerNode getDCServerNode();
    public abstract String getDCUniqKey();
    public abstract String getDCPlatform();
    public abstract String getDCSubPlatform();
}
