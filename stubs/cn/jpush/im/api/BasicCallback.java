/*
 * Stand-in for the JMessage SDK's BasicCallback: the result of a call, 0 on success, otherwise an
 * error code with a message (see JMessageClient for the codes this stand-in uses).
 */
package cn.jpush.im.api;

public abstract class BasicCallback {

    public BasicCallback() {
    }

    public abstract void gotResult(int responseCode, String responseMessage);
}
