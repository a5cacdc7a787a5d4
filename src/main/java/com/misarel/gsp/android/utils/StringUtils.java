package com.misarel.gsp.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    /**
     * Decodes URL-safe Base64 ('-' and '_' for '+' and '/') to UTF-8 text. Input that is not
     * Base64 throws IllegalArgumentException.
     */
    public static String webSafeBase64DecodeToString(String webSafeBase64) {
        byte[] data = Base64.decode(webSafeBase64, Base64.URL_SAFE);
        return new String(data, StandardCharsets.UTF_8);
    }
}
