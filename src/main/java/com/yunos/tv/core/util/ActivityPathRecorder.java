package com.yunos.tv.core.util;

import com.yunos.tvtaobao.biz.activity.BaseActivity;

/**
 * Names the page a request is made from, for the server's records.
 */
public class ActivityPathRecorder {
    private static final ActivityPathRecorder INSTANCE = new ActivityPathRecorder();

    public static ActivityPathRecorder getInstance() {
        return INSTANCE;
    }

    public String getCurrentPath(BaseActivity activity) {
        return activity == null ? "" : activity.getFullPageName();
    }
}
