/*
 * Sends DC records through the app's DCAgent and reads them back from a DcServer on localhost,
 * checking which fields each record carries. Before each test the server starts, the process-wide
 * environment is cleared and the app launches, so each record is built from that launch's schema
 * and hive. The server is stopped after each test, which frees the port for the next one.
 */
package com.misarel.gsp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.misarel.aurora.android.common.BaseApplication;
import com.misarel.aurora.android.common.DCAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;

import dcserver.DcServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DcRecordsTest {
    private static final Map<String, String> LOGIN = Map.of("event", "login", "score", "7");

    private DcServer server;
    private DCAgent dcAgent;

    @Before
    public void launch() throws Exception {
        server = new DcServer(DcServerNode.CN.getDcUrl());
        // Clearing the environment before getApplication() makes that call run a full launch in
        // this test.
        BasicEnvironment.instance = null;
        dcAgent = ((BaseApplication) RuntimeEnvironment.getApplication()).getDCAgent();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private JSONObject sendAndReceive(Map<String, String> extractMap) throws Exception {
        dcAgent.dc(LOGIN, extractMap);
        // Waits up to 5 seconds. Records come back in the order dc was called, because the agent
        // posts them from a single thread.
        String record = server.take(5000);
        return new JSONObject(record);
    }

    @Test
    public void dcSendsRecordWithMetaFieldsAndEntries() throws Exception {
        JSONObject plain = sendAndReceive(null);
        assertEquals("login", plain.getString("event"));
        assertEquals("7", plain.getString("score"));
        // These meta fields are named by the schema the launch loads, and the agent fills each one
        // from its matching getter.
        assertEquals("he", plain.getString("dcPlatform"));
        assertEquals("sub_he", plain.getString("dcSubplatform"));
        assertEquals("DC_UNIQ_KEY_PLACEHOLDER", plain.getString("dcUniqueKey"));
        assertEquals(GspMetaInfo.getInstance().getInstallKey(), plain.getString("installKey"));
        assertFalse(plain.has("extract"));

        JSONObject extracted = sendAndReceive(Map.of("k", "v"));
        assertEquals("v", extracted.getJSONObject("extract").getString("k"));
        assertEquals("login", extracted.getString("event"));
    }

    @Test
    public void userInfoAndLevelShowInLaterRecords() throws Exception {
        // The six arguments land in order as user id, server, server name, server DC, version and
        // subplatform. The last one replaces the agent's subplatform from then on.
        dcAgent.changeGameUserInfo("u1", "z1", "s1", "S One", "c1", "Role");
        JSONObject record = sendAndReceive(null);
        assertEquals("u1", record.getString("gameUserId"));
        assertEquals("z1", record.getString("gameServer"));
        assertEquals("s1", record.getString("gameServerName"));
        assertEquals("S One", record.getString("gameServerDc"));
        assertEquals("c1", record.getString("gameVersion"));
        assertEquals("Role", record.getString("dcSubplatform"));

        // The two-argument change sets only the user id and the server DC, so gameServer keeps z1.
        dcAgent.changeGameUserID("u2", "Nick");
        dcAgent.setGameLevel("12");
        // A change with an empty user id leaves the earlier values in place, as the asserts below
        // show for gameUserId and gameServer.
        dcAgent.changeGameUserInfo("", "z9", "s9", "S Nine", "c9", "Other");
        record = sendAndReceive(null);
        assertEquals("u2", record.getString("gameUserId"));
        assertEquals("Nick", record.getString("gameServerDc"));
        assertEquals("12", record.getString("gameLevel"));
        assertEquals("z1", record.getString("gameServer"));

        assertThrows(IllegalArgumentException.class, () -> dcAgent.changeGameUserID("", "x"));
    }

    @Test
    public void updatedSchemaWinsAtLaunchAndOnUpdate() throws Exception {
        File schema = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "AuroraDynamicUpdate/1.0/StreamingAssets/DC/gametesting_schema_meta_info");
        // mkdirs must create the directory, so the test starts with no schema file present.
        assertTrue(schema.getParentFile().mkdirs());
        Files.write(schema.toPath(), "[\"deviceModel\"]".getBytes(StandardCharsets.UTF_8));
        // The file is read at launch, so the environment is rebuilt after writing it. Its schema
        // replaces the built-in one, which is why dcPlatform is gone.
        BasicEnvironment.instance = null;
        dcAgent.onCreate();
        JSONObject record = sendAndReceive(null);
        assertTrue(record.has("deviceModel"));
        assertFalse(record.has("dcPlatform"));

        // noSuchField has no getter on any source, so the agent logs it and leaves it out while
        // keeping resolution.
        Files.write(schema.toPath(), "[\"resolution\", \"noSuchField\"]".getBytes(StandardCharsets.UTF_8));
        dcAgent.updateSchemaContentString();
        record = sendAndReceive(null);
        assertTrue(record.has("resolution"));
        assertFalse(record.has("deviceModel") || record.has("noSuchField"));

        // The missing ']' makes the new schema fail to parse, so the agent keeps the previous one.
        Files.write(schema.toPath(), "[\"deviceModel\"".getBytes(StandardCharsets.UTF_8));
        dcAgent.updateSchemaContentString();
        record = sendAndReceive(null);
        assertTrue(record.has("resolution"));
        assertFalse(record.has("deviceModel"));
    }
}
