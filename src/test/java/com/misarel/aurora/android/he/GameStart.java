/*
 * Runs the app in Robolectric the way a launch on a device would, and prints what it finds instead
 * of asserting. It reports whether the DC schema loaded, the platform pair, whether MainActivity
 * registered itself, and whether one record reached the local DC server. The server is started
 * first, on DcServerNode.CN's URL, so the record the agent posts has somewhere to land. It is
 * stopped in the finally block so its port is freed.
 */
package com.misarel.aurora.android.he;

import com.misarel.aurora.android.common.BaseApplication;
import com.misarel.aurora.android.common.DCAgent;
import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.dc.model.DcServerNode;

import dcserver.DcServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * Starts the app as the phone would (README): not part of the test suite's default run.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class GameStart {

    @Test
    public void start() throws Exception {
        // Routes android.util.Log output to the console, so the SDK's own log lines appear between
        // the printed ones.
        ShadowLog.stream = System.out;
        DcServer server = new DcServer(DcServerNode.CN.getDcUrl());
        try {
            Application app = (Application) RuntimeEnvironment.getApplication();
            DCAgent dcAgent = BaseApplication.getInstance().getDCAgent();
            System.out.println("== launched " + app.getClass().getName() + ", DC schema init succeeded: "
                    + dcAgent.getIsDCSchemaInitSucceed() + ", platform "
                    + BasicEnvironment.getInstance().getDcAgent().getDcPlatform() + "/"
                    + BasicEnvironment.getInstance().getDcAgent().getDcSubplatform());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("== MainActivity open, registered as main activity: "
                    + (BaseApplication.getInstance().getMainActivityInstance() == activity));

            // What the game's Unity scripts do through the app.
            dcAgent.changeGameUserInfo("player-1", "zone-1", "s1", "Server One", "c1", "Hero");
            dcAgent.setGameLevel("3");
            dcAgent.dc(Map.of("event", "login"), null);
            // take waits up to 5 seconds for the POST, which the agent sends from its background
            // thread.
            System.out.println("== the DC server kept the record: " + (server.take(5000) != null));
        } finally {
            server.stop();
        }
    }
}
