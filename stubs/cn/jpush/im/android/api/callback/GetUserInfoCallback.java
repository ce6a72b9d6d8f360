/*
 * Stand-in for the JMessage SDK's GetUserInfoCallback: a user's info (0 and the info on success).
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

public abstract class GetUserInfoCallback {

    public GetUserInfoCallback() {
    }

    public abstract void gotResult(int responseCode, String responseMessage, UserInfo info);
}
