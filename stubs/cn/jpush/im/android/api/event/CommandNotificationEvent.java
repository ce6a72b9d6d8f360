/*
 * Stand-in for the JMessage SDK's CommandNotificationEvent: a command message between users or to
 * a group (only built by cn/zensaro/.../ResponseDispatcher).
 */
package cn.jpush.im.android.api.event;

public class CommandNotificationEvent {

    public enum Type {
        single, group;

        /** The type with that index, or null. */
        public static Type get(int index) {
            return index >= 0 && index < values().length ? values()[index] : null;
        }
    }

    private final long targetId;
    private final long initiatorId;
    private final Type type;
    private final String content;

    public CommandNotificationEvent(long targetId, long initiatorId, Type type, String content) {
        this.targetId = targetId;
        this.initiatorId = initiatorId;
        this.type = type;
        this.content = content;
    }

    public long getTargetId() {
        return targetId;
    }

    public long getInitiatorId() {
        return initiatorId;
    }

    public Type getType() {
        return type;
    }

    public String getMsg() {
        return content;
    }
}
