/*
 * Stand-in for the JMessage SDK's MessageContent: the common type of a message's content.
 */
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent {

    public abstract ContentType getContentType();

    /** The content as JSON (used by Message.toJson). */
    public abstract JSONObject toJsonObject() throws JSONException;
}
