// Stand-in for the device-ID SDK (com.bun.miitmdid), which can't be had here: see README.
package com.bun.miitmdid.core;

import android.content.Context;

/**
 * The SDK's entry: it must be initialised before MdidSdkHelper answers.
 */
public class JLibrary {
    static volatile boolean initialized = false;

    public static void InitEntry(Context context) {
        initialized = true;
    }
}
