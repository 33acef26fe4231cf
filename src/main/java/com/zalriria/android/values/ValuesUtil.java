/*
 * Reports screen size from the system display metrics, which need no Context.
 */
package com.zalriria.android.values;

import android.content.res.Resources;

public class ValuesUtil {

    /**
     * The screen's height in pixels.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
