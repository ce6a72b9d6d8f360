/*
 * Stand-in for the JMessage SDK's ChatRoomNotificationEvent: a change of a chat room's admins,
 * blacklist or silenced members (only built by cn/zensaro/.../ResponseDispatcher).
 */
package cn.jpush.im.android.api.event;

import java.util.List;

public class ChatRoomNotificationEvent {

    public enum Type {
        add_chatroom_admin, del_chatroom_admin, add_chatroom_blacklist, del_chatroom_blacklist,
        add_chatroom_silence, del_chatroom_silence
    }

    private final long roomId;
    private final Type type;
    private final long operator;
    private final List<Long> targetList;
    private final String reason;
    private final long time;

    public ChatRoomNotificationEvent(long roomId, Type type, long operator, List<Long> targetList, String reason, long time) {
        this.roomId = roomId;
        this.type = type;
        this.operator = operator;
        this.targetList = targetList;
        this.reason = reason;
        this.time = time;
    }

    public long getRoomId() {
        return roomId;
    }

    public Type getType() {
        return type;
    }

    public long getOperator() {
        return operator;
    }

    public List<Long> getTargetList() {
        return targetList;
    }

    public String getReason() {
        return reason;
    }

    public long getTime() {
        return time;
    }
}
