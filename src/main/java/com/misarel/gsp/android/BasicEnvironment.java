/*
 * Creates and holds one process-wide environment that owns the SDK's shared services. create
 * stores the new object in the static instance before running init, and any later create throws,
 * so getInstance works only after the first create. init sets the Application, builds GspMetaInfo,
 * an ApplicationLifeCycle on API 14 and up, GspMetaHive with the game server, and then GspDcAgent,
 * passing each one this environment. The changeGameUserId overloads check the id and hand it to
 * the meta hive.
 */
package com.misarel.gsp.android;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.exception.GspException;

public class BasicEnvironment {
    protected static final String TAG = "Environment";

    /**
     * Set once by create and never cleared in the shown code, so a second create call in the same
     * process always throws.
     */
    protected static BasicEnvironment instance = null;

    private ApplicationLifeCycle applicationLifeCycle;
    private GspMetaHive metaHive;
    private GspDcAgent dcAgent;
    private GspMetaInfo metaInfo;
    private Application application;

    /**
     * Short form that passes an empty secret key and null game server, server name and server
     * data-center values.
     */
    public static BasicEnvironment create(Application application, DcServerNode dcServerNode,
                                          String platform, String subplatform, String uniqueKey)
            throws GspException {
        return BasicEnvironment.create(application, "", dcServerNode,
                platform, subplatform, uniqueKey, null, null, null);
    }

    /**
     * The instance field is assigned before init runs, so during init getInstance already returns
     * this object even though its services are still null.
     */
    public static BasicEnvironment create(Application application, String secretkey, DcServerNode
            dcServerNode, String dcPlatform, String dcSubplatform, String dcUniqueKey,
                                          String gameServer, String gameServerName, String
                                                  gameServerDc) throws GspException {
        if (instance != null) {
            throw new GspException("Environment has been initialize twice");
        }
        instance = new BasicEnvironment();
        instance.init(application, secretkey, dcServerNode, dcPlatform, dcSubplatform, dcUniqueKey,
                gameServer, gameServerName, gameServerDc);
        return instance;
    }

    /**
     * Throws an unchecked RuntimeException, unlike create's checked GspException, so a caller that
     * reaches this before create fails at runtime.
     */
    public static BasicEnvironment getInstance() {
        if (instance == null) {
            throw new RuntimeException("Environment has not been initialize yet");
        }
        return instance;
    }

    public GspMetaHive getMetaHive() {
        return metaHive;
    }

    public GspMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public GspDcAgent getDcAgent() {
        return dcAgent;
    }

    public ApplicationLifeCycle getApplicationLifeCycle() {
        return applicationLifeCycle;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Rejects a null or empty id with a checked GspException, while the two-argument overload
     * throws IllegalArgumentException for the same input. Both log the id and pass the rest
     * through unchanged.
     */
    public void changeGameUserId(String gameUserId, String gameServer, String gameServerName,
                                 String gameServerDc, String gameVersion, String dcSubplatform)
            throws GspException {
        if (TextUtils.isEmpty(gameUserId)) {
            throw new GspException("the input param gameUserId is null");
        }
        Log.i(TAG, "game userId set to: " + gameUserId);
        metaHive.setGameUserId(gameUserId, gameServer, gameServerName, gameServerDc, gameVersion, dcSubplatform);
    }

    public void changeGameUserId(String gameUserId, String gameServerDc) {
        if (TextUtils.isEmpty(gameUserId)) {
            throw new IllegalArgumentException("the input param gameUserId is null");
        }
        Log.i(TAG, "game userId set to: " + gameUserId);
        metaHive.setGameUserId(gameUserId, gameServerDc);
    }

    protected BasicEnvironment() {
    }

    /**
     * The order of steps matters: GspMetaInfo's constructor calls getApplication, so the
     * application field must be set first. JLibrary.InitEntry runs before GspMetaInfo is built,
     * and that constructor registers a MiitHelper.
     */
    protected void init(Application application, String secretkey, DcServerNode dcServerNode,
                        String dcPlatform, String dcSubplatform, String dcUniqueKey,
                        String gameServer, String gameServerName, String gameServerDc) {
        Log.d(TAG, ">>>>> Begin init Gsp Service ");
        PerformanceCounter.getInstance().add("GspEnvironment start create");
        this.application = application;
        JLibrary.InitEntry(this.application);
        metaInfo = new GspMetaInfo(this);
        PerformanceCounter.getInstance().add("GspMetaInfo created");

        // Below API 14 applicationLifeCycle stays null, so callers of getApplicationLifeCycle must
        // handle null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            applicationLifeCycle = new ApplicationLifeCycle(this);
        }

        // The game server fields are stored right after the hive is built. In the short create
        // path all three are null.
        metaHive = new GspMetaHive(this, secretkey);
        metaHive.setGameServer(gameServer, gameServerName, gameServerDc);
        dcAgent = new GspDcAgent(this, dcServerNode, dcPlatform, dcSubplatform, dcUniqueKey);
        PerformanceCounter.getInstance().add("GspDcAgent created");
    }
}
