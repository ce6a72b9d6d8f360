/*
 * Stand-in for the JMessage SDK's ConversationType. This stand-in has single conversations only.
 */
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group, chatroom
}
