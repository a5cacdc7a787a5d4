/*
 * Reads and writes string values in one private SharedPreferences file, with each KEY constant's
 * name as the stored key.
 */
package com.misarel.gsp.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the SDK keeps across launches, in the application's SharedPreferences.
 */
public class GspLocalStorage {
    private static final String PREFERENCES_NAME = "gsp_local_storage";

    public enum KEY {
        installKey
    }

    public static String getStringValueByKey(Context context, KEY key) {
        // Null when the key was never set.
        return preferences(context).getString(key.name(), null);
    }

    public static void setStringValueByKey(Context context, KEY key, String value) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences(context).edit().putString(key.name(), value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
