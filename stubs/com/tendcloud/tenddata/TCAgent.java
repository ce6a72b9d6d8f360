/*
 * Stand-in for the TalkingData analytics SDK's TCAgent (the analytics service is outside):
 * events are kept in order in memory (readable through TCAgent.events) and logged when LOG_ON.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TCAgent {

    public static boolean LOG_ON = false;

    /** Event ids reported so far in this process, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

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
        events.add(eventId);
        if (LOG_ON) Log.d("TCAgent", "event " + eventId + (initialized ? "" : " (before init)"));
    }
}
