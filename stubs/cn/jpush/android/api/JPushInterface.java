/*
 * Stand-in for the JPush SDK's JPushInterface (the push service is outside and unreachable):
 * init, debug switch, and a registration id that is made once per install and kept in the
 * app's preferences, so the server is always told the same id for this device.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_standin";
    private static final String KEY_ID = "registration_id";
    private static boolean debug;

    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (debug) Log.d("JPush", "init, registration id " + id);
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
