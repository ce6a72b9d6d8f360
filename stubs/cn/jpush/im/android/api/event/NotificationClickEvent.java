/*
 * Stand-in for the JMessage SDK's NotificationClickEvent: the user tapped the notification of a
 * message. (This stand-in shows no notifications, so it never posts one itself.)
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class NotificationClickEvent {

    private final int responseCode;
    private final String responseDesc;
    private final Message message;

    public NotificationClickEvent(int responseCode, String responseDesc, Message message) {
        this.responseCode = responseCode;
        this.responseDesc = responseDesc;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public Message getMessage() {
        return message;
    }
}
