package com.yunos.tv.core.util;

import android.text.TextUtils;

import com.yunos.tv.core.config.TvOptionsConfig;
import com.zhiping.dev.android.logger.ZpLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracking: control and exposure hits are written to the log under the tag "UT".
 */
public class Utils {
    public static final String TAG = "UT";

    /**
     * A new mutable map for one hit, holding where the page was opened from.
     */
    public static Map<String, String> getProperties() {
        Map<String, String> properties = new HashMap<>();
        if (!TextUtils.isEmpty(TvOptionsConfig.getTvOptionVoiceSystem())) {
            properties.put("from", TvOptionsConfig.getTvOptionVoiceSystem());
        }
        if (TvOptionsConfig.getTvOptionsChannel() != null) {
            properties.put("channel", TvOptionsConfig.getTvOptionsChannel().name());
        }
        return properties;
    }

    public static void utControlHit(String controlName, Map<String, String> properties) {
        utControlHit(null, controlName, properties);
    }

    public static void utControlHit(String pageName, String controlName, Map<String, String> properties) {
        ZpLogger.i(TAG, "control page=" + pageName + " name=" + controlName + " " + properties);
    }

    public static void utExposeHit(String pageName, String name, Map<String, String> properties) {
        ZpLogger.i(TAG, "expose page=" + pageName + " name=" + name + " " + properties);
    }
}
