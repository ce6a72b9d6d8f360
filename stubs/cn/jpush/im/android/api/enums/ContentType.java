/*
 * Stand-in for the JMessage SDK's ContentType: the kind of a message's content (the app compares
 * the names "text", "image" and "voice").
 */
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice
}
