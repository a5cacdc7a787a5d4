/*
 * Bridges the application to the GSP data-collection library. On startup it loads a schema text,
 * preferring a copy under the external files directory in an AuroraDynamicUpdate folder named for
 * the current app version and otherwise falling back to the bundled asset. It then creates the
 * BasicEnvironment from the values the application subclass supplies and hands the schema to
 * GspDcAgent, and a success flag records whether both steps worked. Later calls forward schema
 * reloads, user and role changes, the game level and log records to the library, logging each
 * input first.
 */
package com.misarel.aurora.android.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Map.Entry;

public class DCAgent {

    // const
    private final String LOG_I_TAG                  = this.getClass().getName();
 
    // private
    private BaseApplication _applicationReference;
    /**
     * True only after a schema was read and, at startup, the environment was also created; every
     * reload attempt overwrites it.
     */
    private boolean _isDCSchemaInitSucceed  = false;
    /**
     * Holds the last schema text read successfully; a failed reload leaves the previous text in
     * place.
     */
    private String _dcSchemaContentString   = null;
    
    public DCAgent(BaseApplication referenceApplication){
        _applicationReference = referenceApplication;
    }
    
    public void onCreate() {
        initDCContext();
    }
    
    private void initDCContext(){
        Log.i(LOG_I_TAG, "BaseApplication::initDCContext() start init dc context");
        // The schema must load first; if it fails, the environment is never created and the
        // library receives no schema.
        _isDCSchemaInitSucceed = tryUpdateDCSchemaContentString();
        if(!_isDCSchemaInitSucceed){
            Log.w(LOG_I_TAG, "BaseApplication::initDCContext() is failed cause _isDCInitSucceed = false");
        }else{
            try {
                // Any exception in this block, including a null server node when its URL is read
                // for logging, is caught below and clears the success flag.
                DcServerNode dcServerNode    = _applicationReference.getDCServerNode();
                String       dcUniqKey       = _applicationReference.getDCUniqKey();
                String       dcPlatform      = _applicationReference.getDCPlatform();
                String       dcSubPlatform   = _applicationReference.getDCSubPlatform();
                
                Log.i(LOG_I_TAG, String.format("dcServerNode url = %s dcUniqKey = %s dcPlatform = %s dcSubPlatform = %s",
                        dcServerNode.getDcUrl(),
                        dcUniqKey,
                        dcPlatform,
                        dcSubPlatform));
                BasicEnvironment.create(
                        _applicationReference,
                        dcServerNode, 
                        dcPlatform, 
                        dcSubPlatform,
                        dcUniqKey);
                // The schema is handed over only after BasicEnvironment.create has run.
                GspDcAgent.getInstance().updateSchemaContentString(_dcSchemaContentString);
            } catch (Exception ex) {
                // The schema was read, but setup failed, so the flag reports failure overall.
                _isDCSchemaInitSucceed = false;
                ex.printStackTrace();
            }
        }
        Log.i(LOG_I_TAG, "BaseApplication::initDCContext() end init dc context");
    }
    
    /**
     * Loads the DC schema from the dynamic update folder of the current version if present,
     * otherwise from the packaged assets. The content is kept only when reading and closing succeed.
     */
    private boolean tryUpdateDCSchemaContentString() {
        Log.i(LOG_I_TAG, "BaseApplication::tryUpdateDCSchemaContentString() start");
        String baseName = "DC/gametesting_schema_meta_info";
        String versionName = null;
        String basePath = null;
        try{
            PackageManager packageManager = _applicationReference.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(_applicationReference.getPackageName(), 0);
            versionName = packageInfo.versionName;
            File externalFilesDir = _applicationReference.getExternalFilesDir(null);
            // A missing external files directory leaves basePath null, which forces the asset
            // fallback below.
            basePath = externalFilesDir == null ? null : externalFilesDir.getCanonicalPath();
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        // With a null basePath, File treats the child as a relative path, which is why the null
        // check comes before exists(). Example: basePath /x/files and versionName 1.2 give
        // /x/files/AuroraDynamicUpdate/1.2/StreamingAssets/DC/gametesting_schema_meta_info.
        File dcSchemaFile = new File(basePath, "AuroraDynamicUpdate/" + versionName + "/StreamingAssets/" + baseName);
        if (basePath != null && dcSchemaFile.exists()) {
            Log.i(LOG_I_TAG, "BaseApplication::tryUpdateDCSchemaContentString() read from : " + basePath);
        } else {
            Log.i(LOG_I_TAG, "BaseApplication::tryUpdateDCSchemaContentString() read from package : " + baseName);
            InputStream is = null;
            String content = null;
            try {
                is = _applicationReference.getAssets().open(baseName);
                // The buffer is sized from available() and filled by a single read, then decoded
                // as UTF-8.
                int length = is.available();
                byte[] data = new byte[length];
                is.read(data, 0, length);
                content = new String(data, Charset.forName("UTF-8"));
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }finally{
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
            // Assigned only after both reading and closing succeeded.
            _dcSchemaContentString = content;
            
            Log.i(LOG_I_TAG, "BaseApplication::tryUpdateDCSchemaContentString() end");
            return true;
        }
           
        // Reached only when the versioned file exists; it is read the same way as the asset in the
        // branch above.
        InputStream is = null;
        String content = null;
        try {
            is = new FileInputStream(dcSchemaFile);
            int length = is.available();
            byte[] data = new byte[length];
            is.read(data, 0, length);
            content = new String(data, Charset.forName("UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }finally{
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        _dcSchemaContentString = content;
        
        Log.i(LOG_I_TAG, "BaseApplication::tryUpdateDCSchemaContentString() end");
        return true;
    }
    
    public void updateSchemaContentString() {
        Log.i(LOG_I_TAG, "DCAgent::updateSchemaContentString() method is invoked");
        // Rereads the schema from the same two locations but does not recreate the environment; on
        // success the new text replaces the one GspDcAgent holds.
        _isDCSchemaInitSucceed = tryUpdateDCSchemaContentString();
        if (!_isDCSchemaInitSucceed) {
            Log.w(LOG_I_TAG, "BaseApplication::updateSchemaContentString() is failed");
        } else {
            GspDcAgent.getInstance().updateSchemaContentString(_dcSchemaContentString);
        }
    }
    
    public void changeGameUserInfo(String uid, String zoneId, String gameServerId, String gameServerName, String gameRoleId, String gameRoleName){
        Log.i(LOG_I_TAG, String.format(
                "DCAgent::changeGameUserInfo(String gameUserId, String gamePartition, String gameServerId, String gameServerName, String gameRoleId, String gameRoleName) gameUserId = %s gamePartition = %s gameServerId = %s gameServerName = %s gameRoleId = %s gameRoleName = %s",
                uid,
                zoneId,
                gameServerId,
                gameServerName,
                gameRoleId,
                gameRoleName));
        // Exceptions from the environment call are logged and swallowed here.
        try{
            BasicEnvironment.getInstance().changeGameUserId(uid, zoneId, gameServerId, gameServerName, gameRoleId, gameRoleName);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    public void changeGameUserID(String uid, String nickName){
        Log.i(LOG_I_TAG, String.format(
                "DCAgent::changeGameUserID(String gameUserId, String gameRoleName) gameUserId = %s gameRoleName = %s",
                uid,
                nickName));
        // Unlike changeGameUserInfo, this call is not wrapped, so any exception reaches the
        // caller.
        BasicEnvironment.getInstance().changeGameUserId(uid, nickName);
    }
    
    public void setGameLevel(String gameLevel){
        Log.i(LOG_I_TAG, String.format("DCAgent::setGameLevel(String gameLevel) gameLevel = %s", gameLevel));
        GspMetaHive.getInstance().setGameLevel(gameLevel);
    }
    
    public void dc(Map<String, String> logMap, Map<String, String> extractMap){
        Log.i(LOG_I_TAG, "DCAgent::dc(Map<String, String> logMap, Map<String, String> extractMap) is invoked");
        // logMap must not be null because it is iterated; extractMap may be null and is then
        // passed on unchanged.
        for(Entry<String, String> entry : logMap.entrySet()){
            Log.i(LOG_I_TAG, String.format("logMap key = %s value = %s", entry.getKey(), entry.getValue()));
        }
        if(extractMap != null){
            for(Entry<String, String> entry : extractMap.entrySet()){
                Log.i(LOG_I_TAG, String.format("extractMap key = %s value = %s", entry.getKey(), entry.getValue()));
            }
        }
        GspDcAgent.getInstance().dc(logMap, extractMap);
    }
    
    public boolean getIsDCSchemaInitSucceed(){
        return _isDCSchemaInitSucceed;
    }
}
