package com.misarel.gsp.android.dc.model;

/**
 * The DC servers that records can be sent to. CN's URL is the setting: it points at the stub DC
 * server on this machine (stubs/dcserver).
 */
public enum DcServerNode {
    CN("http://localhost:18600/dc");

    private final String dcUrl;

    DcServerNode(String dcUrl) {
        this.dcUrl = dcUrl;
    }

    public String getDcUrl() {
        return dcUrl;
    }
}
