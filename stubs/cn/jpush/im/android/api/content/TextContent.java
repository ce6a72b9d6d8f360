/*
 * Stand-in for the JMessage SDK's TextContent: the text of a text message.
 */
package cn.jpush.im.android.api.content;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.im.android.api.enums.ContentType;

public class TextContent extends MessageContent {

    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.text;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("text", text);
    }
}
