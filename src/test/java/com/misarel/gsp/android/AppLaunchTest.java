/*
 * Checks what launching the app leaves behind: a loaded DC schema, a BasicEnvironment bound to the
 * app with the expected platform values, and a MainActivity that shows its player view and
 * registers itself. The environment is process-wide and the app is made lazily on the first
 * getApplication(). Each test therefore clears the environment first, so that call runs a fresh
 * launch.
 */
package com.misarel.gsp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;


import com.misarel.aurora.android.common.BaseApplication;
import com.misarel.aurora.android.he.Application;
import com.misarel.aurora.android.he.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Before
    public void clearEnvironment() {
        BasicEnvironment.instance = null;
    }

    @Test
    public void launchLoadsSchemaAndCreatesEnvironment() {
        Application app = (Application) RuntimeEnvironment.getApplication();

        assertTrue(app.getDCAgent().getIsDCSchemaInitSucceed());
        BasicEnvironment environment = BasicEnvironment.getInstance();
        assertSame(app, environment.getApplication());
        assertEquals("he", environment.getDcAgent().getDcPlatform());
        assertEquals("sub_he", environment.getDcAgent().getDcSubplatform());
        assertEquals("DC_UNIQ_KEY_PLACEHOLDER", environment.getDcAgent().getDcUniqueKey());
    }

    @Test
    public void launchWithEnvironmentAlreadyCreatedFails() {
        // An environment set before the launch makes schema init report failure, and the launch
        // keeps that earlier instance instead of replacing it.
        BasicEnvironment earlier = new BasicEnvironment();
        BasicEnvironment.instance = earlier;

        Application app = (Application) RuntimeEnvironment.getApplication();

        assertFalse(app.getDCAgent().getIsDCSchemaInitSucceed());
        assertSame(earlier, BasicEnvironment.getInstance());
    }

    @Test
    public void mainActivityShowsUnityPlayerAndRegistersItself() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // setBackgroundColor gives a ColorDrawable, so this checks that the player view is the
        // first child of the content frame.
        assertTrue(content.getChildAt(0).getBackground() instanceof ColorDrawable);
        assertSame(activity, BaseApplication.getInstance().getMainActivityInstance());
    }
}
