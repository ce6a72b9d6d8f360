/*
 * Stand-in for the old (4.x) Weibo SDK's WbShareHandler (the Weibo app is outside and not
 * installed): keeps the last message the app shares, readable through WbShareHandler.lastMessage.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    /** The last message shared through any handler, and whether it was to go only through the client. */
    public static volatile WeiboMultiMessage lastMessage;
    public static volatile boolean lastClientOnly;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.isInstalled();
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        lastMessage = message;
        lastClientOnly = clientOnly;
    }
}
