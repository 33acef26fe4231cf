package com.yunos.tv.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yunos.tv.core.config.AppInfo;

public class NetWorkUtil {

    /**
     * True when the device has a connected network; false before any page handed in the context.
     */
    public static boolean isNetWorkAvailable() {
        Context context = AppInfo.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
