package com.misarel.gsp.android.dc;

import android.util.Log;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.dc.model.DcServerNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds DC records and POSTs each one as JSON to the server node, off the calling thread. The
 * schema, a JSON array of names, tells which meta fields a record carries.
 */
public class GspDcAgent {
    private static final String TAG = "GspDcAgent";

    private final BasicEnvironment environment;
    private final DcServerNode dcServerNode;
    private final String dcPlatform;
    private final String dcSubplatform;
    private final String dcUniqueKey;
    private volatile List<String> metaFieldNames = new ArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    public GspDcAgent(BasicEnvironment environment, DcServerNode dcServerNode, String dcPlatform,
                      String dcSubplatform, String dcUniqueKey) {
        this.environment = environment;
        this.dcServerNode = dcServerNode;
        this.dcPlatform = dcPlatform;
        this.dcSubplatform = dcSubplatform;
        this.dcUniqueKey = dcUniqueKey;
    }

    public static GspDcAgent getInstance() {
        return BasicEnvironment.getInstance().getDcAgent();
    }

    public String getDcPlatform() {
        return dcPlatform;
    }

    /**
     * The hive's subplatform once a user change has set it, else the one given at creation.
     */
    public String getDcSubplatform() {
        String hiveSubplatform = environment.getMetaHive().getDcSubplatform();
        return hiveSubplatform != null ? hiveSubplatform : dcSubplatform;
    }

    public String getDcUniqueKey() {
        return dcUniqueKey;
    }

    /**
     * A schema that does not parse is logged, and the one the agent had stays.
     */
    public void updateSchemaContentString(String schemaContent) {
        try {
            JSONArray names = new JSONArray(schemaContent);
            List<String> fieldNames = new ArrayList<>();
            for (int i = 0; i < names.length(); i++) {
                fieldNames.add(names.getString(i));
            }
            metaFieldNames = fieldNames;
            Log.i(TAG, "schema meta fields: " + fieldNames);
        } catch (JSONException ex) {
            Log.e(TAG, "schema not parsed, the old one stays: " + ex);
        }
    }

    /**
     * The record is the schema's meta fields, every logMap entry and, when extractMap isn't null,
     * "extract" holding its entries.
     */
    public void dc(Map<String, String> logMap, Map<String, String> extractMap) {
        final JSONObject record = new JSONObject();
        try {
            for (String name : metaFieldNames) {
                if (!putMetaField(record, name)) {
                    Log.w(TAG, "unknown meta field left out: " + name);
                }
            }
            for (Map.Entry<String, String> entry : logMap.entrySet()) {
                record.put(entry.getKey(), entry.getValue());
            }
            if (extractMap != null) {
                record.put("extract", new JSONObject(extractMap));
            }
        } catch (Exception ex) {
            Log.e(TAG, "record not built: " + ex);
            return;
        }
        sender.execute(() -> post(record.toString()));
    }

    /**
     * A meta field's getter is named after it: get, is or getDevice + the name, looked up on this
     * agent, the hive and GspMetaInfo, in that order. Returns false when none has it.
     */
    private boolean putMetaField(JSONObject record, String name) throws Exception {
        if (name.isEmpty()) {
            return false;
        }
        String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Object[] sources = {this, environment.getMetaHive(), environment.getMetaInfo()};
        for (Object source : sources) {
            for (String prefix : new String[]{"get", "is", "getDevice"}) {
                Method getter;
                try {
                    getter = source.getClass().getMethod(prefix + capitalized);
                } catch (NoSuchMethodException ex) {
                    continue;
                }
                Object value = getter.invoke(source);
                record.put(name, value == null ? JSONObject.NULL : value);
                return true;
            }
        }
        return false;
    }

    private void post(String record) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(dcServerNode.getDcUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(record.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            Log.i(TAG, "record sent, HTTP " + code + ": " + record);
        } catch (Exception ex) {
            Log.e(TAG, "record not sent to " + dcServerNode.getDcUrl() + ": " + ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
