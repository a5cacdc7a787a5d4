package com.misarel.gsp.android;

/**
 * Holds the game's facts that every DC record carries: the user, the server and the level.
 */
public class GspMetaHive {

    private String gameUserId;
    private String gameServer;
    private String gameServerName;
    private String gameServerDc;
    private String gameVersion;
    private String gameLevel;
    private String dcSubplatform;

    // The records are sent unsigned, so neither the environment nor the secret key is kept.
    public GspMetaHive(BasicEnvironment environment, String secretkey) {
    }

    public static GspMetaHive getInstance() {
        return BasicEnvironment.getInstance().getMetaHive();
    }

    public synchronized void setGameServer(String gameServer, String gameServerName,
                                           String gameServerDc) {
        this.gameServer = gameServer;
        this.gameServerName = gameServerName;
        this.gameServerDc = gameServerDc;
    }

    public synchronized void setGameUserId(String gameUserId, String gameServer, String gameServerName,
                                           String gameServerDc, String gameVersion, String dcSubplatform) {
        setGameServer(gameServer, gameServerName, gameServerDc);
        this.gameUserId = gameUserId;
        this.gameVersion = gameVersion;
        this.dcSubplatform = dcSubplatform;
    }

    public synchronized void setGameUserId(String gameUserId, String gameServerDc) {
        this.gameUserId = gameUserId;
        this.gameServerDc = gameServerDc;
    }

    public synchronized void setGameLevel(String gameLevel) {
        this.gameLevel = gameLevel;
    }

    public synchronized String getGameUserId() {
        return gameUserId;
    }

    public synchronized String getGameServer() {
        return gameServer;
    }

    public synchronized String getGameServerName() {
        return gameServerName;
    }

    public synchronized String getGameServerDc() {
        return gameServerDc;
    }

    public synchronized String getGameVersion() {
        return gameVersion;
    }

    public synchronized String getGameLevel() {
        return gameLevel;
    }

    /**
     * Null until a user change sets it; then it is the records' dcSubplatform.
     */
    public synchronized String getDcSubplatform() {
        return dcSubplatform;
    }
}
