package com.next.netcraft.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The install's id: made on the first call of the first run, kept in SharedPreferences, and the
 * same on every later call and run. The run that made it is the new user's run.
 */
public class DeviceUtils {
    private static final String PREFS_NAME = "device_info";
    private static final String KEY_UUID = "uuid";

    /**
     * The id this process made, or null when it was read from an earlier run.
     */
    private static String sMadeUuid;

    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).commit();
            sMadeUuid = uuid;
        }
        return uuid;
    }

    public static boolean isNewUser(Context context) {
        return getUuid(context).equals(sMadeUuid);
    }
}
