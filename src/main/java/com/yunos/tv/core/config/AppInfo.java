package com.yunos.tv.core.config;

import android.content.Context;

/**
 * The application's context and package facts. BaseActivity hands the context in when a page is
 * created.
 */
public class AppInfo {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Null until a page has handed in the context, or when the package is unknown.
     */
    public static String getAppVersionName() {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
