/*
 * Supplies fixed DC settings for this build: the CN server node, a constant unique key, platform
 * "he" and sub-platform "sub_he", which DCAgent reads when the application starts.
 */
package com.misarel.aurora.android.he;

import com.misarel.aurora.android.common.BaseApplication;
import com.misarel.gsp.android.dc.model.DcServerNode;

public class Application extends BaseApplication {
    
    @Override
    public DcServerNode getDCServerNode() {
        return DcServerNode.CN;
    } 
    
    @Override
    public String getDCUniqKey() {
        return "DC_UNIQ_KEY_PLACEHOLDER";
    }    
    
    @Override
    public String getDCPlatform() {
        return "he";
    }     
    
    @Override
    public String getDCSubPlatform() {
        return "sub_he";
    }
}
