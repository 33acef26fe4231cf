package com.yunos.tv.core.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * App-wide settings: the app key from the manifest's "appkey" meta-data, and the address of the
 * search server (the system property "search.server", unless set at run time).
 */
public class Config {
    private static String serverAddress = System.getProperty("search.server", "http://localhost:8080");

    public static String getAppKey() {
        Context context = AppInfo.getContext();
        if (context == null) {
            return null;
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("appkey");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getServerAddress() {
        return serverAddress;
    }

    public static void setServerAddress(String address) {
        serverAddress = address;
    }
}
