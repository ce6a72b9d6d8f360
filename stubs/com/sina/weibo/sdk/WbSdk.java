/*
 * Stand-in for the old (4.x) Weibo SDK's WbSdk (Weibo is an outside service): keeps the app's
 * AuthInfo so share handlers can tell whether the SDK was installed.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static boolean isInstalled() {
        return authInfo != null;
    }
}
