/*
 * Stand-in for the QQ Connect SDK's Tencent (QQ is an outside app and is not installed): keeps the
 * share requests the app builds, the last one readable through the public static fields, and
 * answers nothing, as when the user has not come back from QQ.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** The last share request: which call, its parameters and its listener. */
    public static volatile String lastShareMethod;
    public static volatile Bundle lastShareParams;
    public static volatile IUiListener lastShareListener;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        record("shareToQQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        record("shareToQzone", params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        record("publishToQzone", params, listener);
    }

    /**
     * Results the QQ app sends back to the sharing activity. This stand-in never starts a QQ
     * screen, so no result is QQ's: returns false. (A test can answer Tencent.lastShareListener.)
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static void record(String method, Bundle params, IUiListener listener) {
        lastShareMethod = method;
        lastShareParams = params == null ? null : new Bundle(params);
        lastShareListener = listener;
    }
}
