/*
 * Stand-in for the TalkingData analytics SDK's TCAgent (the analytics service is outside):
 * events are logged when LOG_ON.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    public static boolean LOG_ON = false;

    private static boolean initialized;
    private static boolean reportUncaughtExceptions;

    public static void init(Context context) {
        initialized = true;
        if (LOG_ON) Log.d("TCAgent", "init " + context.getPackageName());
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        reportUncaughtExceptions = enabled;
    }

    public static void onEvent(Context context, String eventId) {
        if (LOG_ON) Log.d("TCAgent", "event " + eventId + (initialized ? "" : " (before init)"));
    }
}
