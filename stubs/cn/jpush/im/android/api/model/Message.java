/*
 * Stand-in for the JMessage SDK's Message: one message of a single conversation, with its sender,
 * target, content and creation time.
 */
package cn.jpush.im.android.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.api.BasicCallback;

public class Message {

    private final int id;
    private final String fromId;
    private final String targetId;
    private final MessageContent content;
    private final long createTime;
    volatile boolean sent;
    volatile BasicCallback sendCompleteCallback;

    Message(int id, String fromId, String targetId, MessageContent content, long createTime) {
        this.id = id;
        this.fromId = fromId;
        this.targetId = targetId;
        this.content = content;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    /** The sender's user name. */
    public String getFromID() {
        return fromId;
    }

    /** The sender's nickname, or user name when there is none. */
    public String getFromName() {
        UserInfo from = getFromUser();
        return from == null ? fromId : from.getDisplayName();
    }

    public UserInfo getFromUser() {
        return InProcessStore.userInfo(fromId);
    }

    /** The receiver's user name. */
    public String getTargetID() {
        return targetId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    /** Whether JMessageClient.sendMessage has delivered it. */
    public boolean isSent() {
        return sent;
    }

    /** Called with the result when the message is sent. */
    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCompleteCallback = callback;
    }

    public String toJson() {
        try {
            return new JSONObject()
                    .put("msg_id", id)
                    .put("from_id", fromId)
                    .put("from_name", getFromName())
                    .put("target_id", targetId)
                    .put("create_time", createTime)
                    .put("content_type", getContentType().name())
                    .put("content", content.toJsonObject())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
