// Stand-in for the Unity engine's player activity, which can't be had here: see README.
package com.misarel.aurora.android.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Shows one plain dark-blue view where the Unity player would draw the game.
 */
public class UnityPlayerActivity extends Activity {
    protected View mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new View(this);
        mUnityPlayer.setBackgroundColor(Color.rgb(0x10, 0x20, 0x40));
        setContentView(mUnityPlayer);
    }
}
