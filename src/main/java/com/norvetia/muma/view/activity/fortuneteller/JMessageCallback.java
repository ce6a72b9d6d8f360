/*
 * Forwards the outcome of a JMessage SDK call to a JMessageResponse, tagged with an int type the
 * caller chose so that one response object can tell several pending calls apart.
 */
package com.norvetia.muma.view.activity.fortuneteller;

import android.util.Log;

import cn.jpush.im.api.BasicCallback;

public class JMessageCallback extends BasicCallback {

    private int type;
    private JMessageResponse response;

    public JMessageCallback(int type, JMessageResponse response) {
        this.type = type;
        this.response = response;
    }

    @Override
    public void gotResult(int code, String message) {
        // Every result is logged, even when no response is set.
        Log.d("===JMResult", code + " AND " + message);
        // A null response means the result is only logged and no callback fires.
        if (response != null) {
            // 898001 is treated as success as well
            if (code != 0 && code != 898001) {
                response.fail(type, message);
            } else {
                response.success(type, message);
            }
        }
    }

}
