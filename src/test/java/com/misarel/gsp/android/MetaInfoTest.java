/*
 * Checks the device and package facts GspMetaInfo reports, the channel fields it takes from the
 * APK's archive comment, and that AndroidProfiler's crash helpers throw on each kind of thread.
 * relaunch clears the environment and reruns DCAgent.onCreate, which yields a fresh GspMetaInfo.
 * Tests use it to see what survives a rebuild, or to make the meta info read a changed APK.
 */
package com.misarel.gsp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.misarel.aurora.android.common.AndroidProfiler;
import com.misarel.aurora.android.common.BaseApplication;
import com.misarel.aurora.android.he.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MetaInfoTest {
    private BaseApplication app;

    @Before
    public void launch() {
        BasicEnvironment.instance = null;
        app = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    private GspMetaInfo relaunch() {
        BasicEnvironment.instance = null;
        app.getDCAgent().onCreate();
        return GspMetaInfo.getInstance();
    }

    @Test
    public void metaInfoGivesPackageAndDeviceFacts() {
        GspMetaInfo metaInfo = GspMetaInfo.getInstance();
        assertEquals("com.misarel.aurora.android.he", metaInfo.getPackageName());
        assertEquals("1.0", metaInfo.getApkVersion());
        // Resolution has the form "width*height", and the first number is never smaller than the
        // second.
        String[] sides = metaInfo.getResolution().split("\\*");
        assertTrue(Integer.parseInt(sides[0]) >= Integer.parseInt(sides[1]));
        // Each call returns the next sequence number, starting at 1 on the instance this test's
        // launch built.
        assertEquals(1, metaInfo.getSeq_id());
        assertEquals(2, metaInfo.getSeq_id());
        assertEquals(3, metaInfo.getSeq_id());
        assertTrue(metaInfo.getBeijingTimeStr().matches("\\d{14}"));
        assertNotNull(metaInfo.getDeviceOaid());
        assertNotNull(metaInfo.getDeviceVaid());
        assertNotNull(metaInfo.getDeviceAaid());

        String installKey = metaInfo.getInstallKey();
        // The install key survives a rebuild of the meta info, so it is kept outside the instance
        // rather than made anew on each launch.
        assertEquals(installKey, relaunch().getInstallKey());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The carrier name is looked up from the network operator code set on the shadow. A code
        // with no match gives a fixed fallback name.
        shadowOf(telephony).setNetworkOperator("46000");
        assertEquals("中国移动", GspMetaInfo.getCarrier(app));
        shadowOf(telephony).setNetworkOperator("99999");
        assertEquals("未知", GspMetaInfo.getCarrier(app));

        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertNull(metaInfo.getImei());
    }

    private GspMetaInfo relaunchWithApkComment(String comment) throws Exception {
        File apk = File.createTempFile("app", ".apk");
        // The APK only needs to be a valid zip with one entry and the archive comment, which the
        // meta info reads from the file at sourceDir.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setComment(comment);
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        return relaunch();
    }

    @Test
    public void apkCommentGivesChannelFields() throws Exception {
        // The comment is URL-safe Base64 of "(ch1|plat|sub)". Once decoded, the text inside the
        // parentheses splits on '|' into channel id, platform and subplatform.
        String comment = Base64.getUrlEncoder().encodeToString("(ch1|plat|sub)".getBytes(StandardCharsets.UTF_8));
        GspMetaInfo metaInfo = relaunchWithApkComment(comment);
        assertEquals("ch1", metaInfo.getApkCommentChannelId());
        assertEquals("plat", metaInfo.getApkCommentPlatform());
        assertEquals("sub", metaInfo.getApkCommentSubPlatform());
        assertEquals("http://x/a.apk?source=" + comment, metaInfo.getCompleteDownloadUrl("http://x/a.apk"));

        // Text without the parenthesised form gives the whole encoded comment as the channel id
        // and no platform.
        String unmatched = Base64.getUrlEncoder().encodeToString("ch1 plat".getBytes(StandardCharsets.UTF_8));
        metaInfo = relaunchWithApkComment(unmatched);
        assertEquals(unmatched, metaInfo.getApkCommentChannelId());
        assertNull(metaInfo.getApkCommentPlatform());
    }

    @Test
    public void profilerThrowsOnEachKindOfThread() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<String> crashes = new CopyOnWriteArrayList<>();
        // Records only the ArithmeticExceptions that reach the default handler, marking whether a
        // daemon thread raised them, so other background errors don't count.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            if (error instanceof ArithmeticException) {
                crashes.add(thread.isDaemon() ? "daemon" : "worker");
            }
        });
        try {
            assertThrows(ArithmeticException.class, AndroidProfiler::raiseAJavaException);
            AndroidProfiler.raiseAJavaExceptionDelay();
            AndroidProfiler.raiseAJavaExceptionFromDaemon();
            AndroidProfiler.raiseAJavaExceptionFromWorker();
            Looper mainLooper = Looper.getMainLooper();
            // Polls for up to 5 seconds (100 × 50 ms) until both background crashes are seen and
            // the main looper holds the task queued by the delayed call.
            for (int i = 0; i < 100 && (crashes.size() < 2 || shadowOf(mainLooper).isIdle()); i++) {
                Thread.sleep(50);
            }
            assertTrue(crashes.contains("daemon") && crashes.contains("worker"));
            // Running the main looper's queue runs the delayed task, whose exception surfaces from
            // idle().
            assertThrows(ArithmeticException.class, () -> shadowOf(mainLooper).idle());
        } finally {
            // Restores the earlier handler, so later tests in the process don't use this one.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
