/*
 * Stand-in for the UT device-id SDK, which no registry serves: the id is a random UUID made on the
 * first call and kept in this app's SharedPreferences, so it stays the same for the install.
 */
package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UTDevice {
    private static final String PREFS = "ut_device";
    private static final String KEY_UTDID = "utdid";

    public static synchronized String getUtdid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String utdid = preferences.getString(KEY_UTDID, null);
        if (utdid == null) {
            utdid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UTDID, utdid).apply();
        }
        return utdid;
    }
}
