/*
 * Stand-in for zzhoujay RichText: static entry points. RichText.from(text) gives the builder
 * (RichTextConfig.RichTextConfigBuild) whose into(TextView) shows the text; images are fetched with
 * Glide, which keeps its own disk cache.
 */
package com.zzhoujay.richtext;

import android.content.Context;

public class RichText {

    private static Context appContext;

    RichText() {
    }

    /** Keeps the application context for image loads. Image files are cached by Glide. */
    public static void initCacheDir(Context context) {
        appContext = context.getApplicationContext();
    }

    public static RichTextConfig.RichTextConfigBuild from(String source) {
        return new RichTextConfig.RichTextConfigBuild(source);
    }

    /** Stops the image loads still running for texts shown so far. */
    public static void recycle() {
        RichTextConfig.clearPending();
    }

    static Context appContext(Context fallback) {
        return appContext != null ? appContext : fallback.getApplicationContext();
    }
}
