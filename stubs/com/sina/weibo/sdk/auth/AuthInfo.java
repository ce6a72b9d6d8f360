/*
 * Stand-in for the old (4.x) Weibo SDK's AuthInfo: the app's key, redirect URL and scope, which
 * only Weibo's own servers would check; WbSdk keeps it to tell that the SDK was installed.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
