/*
 * Stand-in for the JMessage SDK's Conversation: the logged-in user's single conversation with one
 * other user: its messages in the order they were created, and the count of unread ones.
 */
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;

public class Conversation {

    final String owner;
    final String targetId;
    final List<Message> messages = new ArrayList<>();
    int unread;
    final long created = System.currentTimeMillis();

    Conversation(String owner, String targetId) {
        this.owner = owner;
        this.targetId = targetId;
    }

    /**
     * The logged-in user's conversation with userName, made when there is none yet. Null when
     * nobody is logged in or userName is empty.
     */
    public static Conversation createSingleConversation(String userName) {
        return InProcessStore.conversation(userName, true);
    }

    /** The other user's name. */
    public String getTargetId() {
        return targetId;
    }

    /** The other user's info (null when that user has not registered). */
    public UserInfo getTargetInfo() {
        return InProcessStore.userInfo(targetId);
    }

    /** The other user's nickname, or user name when there is none. */
    public String getTitle() {
        UserInfo target = getTargetInfo();
        return target == null ? targetId : target.getDisplayName();
    }

    public int getUnReadMsgCnt() {
        synchronized (InProcessStore.LOCK) {
            return unread;
        }
    }

    public void resetUnreadCount() {
        synchronized (InProcessStore.LOCK) {
            unread = 0;
        }
    }

    /** The newest message, or null. */
    public Message getLatestMessage() {
        synchronized (InProcessStore.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** The newest message's text ("" when it is not a text message or there is none). */
    public String getLatestText() {
        Message latest = getLatestMessage();
        return latest != null && latest.getContent() instanceof TextContent ? ((TextContent) latest.getContent()).getText() : "";
    }

    /** Time of the newest message, or of the conversation's creation when it has none. */
    public long getLastMsgDate() {
        Message latest = getLatestMessage();
        return latest == null ? created : latest.getCreateTime();
    }

    /** All messages, oldest first. */
    public List<Message> getAllMessage() {
        synchronized (InProcessStore.LOCK) {
            return new ArrayList<>(messages);
        }
    }

    /** A new message from the logged-in user to the other user; JMessageClient.sendMessage sends it. */
    public Message createSendMessage(MessageContent content) {
        return InProcessStore.createMessage(this, content);
    }

    @Override
    public String toString() {
        return "Conversation{" + owner + " -> " + targetId + ", " + messages.size() + " messages, " + unread + " unread}";
    }
}
