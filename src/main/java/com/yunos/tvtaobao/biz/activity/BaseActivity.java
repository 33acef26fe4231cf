package com.yunos.tvtaobao.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.yunos.tv.core.config.AppInfo;
import com.yunos.tv.core.util.Utils;

import java.util.Map;

/**
 * Base of the app's pages: the page name and properties for tracking, and a wait dialog.
 */
public class BaseActivity extends Activity {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.setContext(this);
    }

    public String getFullPageName() {
        return getClass().getSimpleName();
    }

    /**
     * A new mutable map on each call, so one hit's additions do not reach the next.
     */
    public Map<String, String> getPageProperties() {
        return Utils.getProperties();
    }

    /**
     * Shows the wait dialog, or dismisses it when show is false.
     */
    public void OnWaitProgressDialog(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            if (!isFinishing() && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
