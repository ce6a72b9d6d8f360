/*
 * Stand-in for the JMessage SDK's JMessageClient: the chat service's entry points (accounts, the
 * logged-in user, single conversations, sending messages, event receivers). The service itself is
 * kept in this process: see model.InProcessStore, which also lists the error codes.
 */
package cn.jpush.im.android.api;

import android.content.Context;

import java.io.File;
import java.util.List;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.InProcessStore;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

    private JMessageClient() {
    }

    /** Nothing to connect to: the service is in this process. */
    public static void init(Context context, boolean msgRoaming) {
    }

    public static void register(String userName, String password, BasicCallback callback) {
        InProcessStore.register(userName, password, callback);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        InProcessStore.login(userName, password, callback);
    }

    public static void logout() {
        InProcessStore.logout();
    }

    /** The logged-in user's info, or null when nobody is logged in. */
    public static UserInfo getMyInfo() {
        return InProcessStore.myInfo();
    }

    /** Saves the given field of info (the nickname) to the logged-in user. */
    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        InProcessStore.updateMyInfo(field, info, callback);
    }

    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        InProcessStore.updateUserAvatar(avatar, callback);
    }

    public static List<Conversation> getConversationList() {
        return InProcessStore.conversationList();
    }

    public static Conversation getSingleConversation(String userName) {
        return InProcessStore.conversation(userName, false);
    }

    public static void sendMessage(Message message) {
        InProcessStore.send(message);
    }

    public static void registerEventReceiver(Object receiver) {
        InProcessStore.addReceiver(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        InProcessStore.removeReceiver(receiver);
    }
}
