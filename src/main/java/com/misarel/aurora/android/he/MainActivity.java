package com.misarel.aurora.android.he;

import android.os.Bundle;

import com.misarel.aurora.android.common.BaseApplication;
import com.misarel.aurora.android.game.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Until this runs, getMainActivityInstance returns null, and raiseAJavaExceptionDelay has no
     * activity to post to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // store android main activity reference in static slot for further use
        BaseApplication.getInstance().setMainActivityInstance(this);
    }
}
