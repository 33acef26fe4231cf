package com.yunos.tv.core.util;

import android.content.Intent;

public class IntentDataUtil {

    /**
     * The string extra under key, or defaultValue when the intent or the extra is missing.
     */
    public static String getString(Intent intent, String key, String defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        String value = intent.getStringExtra(key);
        return value == null ? defaultValue : value;
    }
}
