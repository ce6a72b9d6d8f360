/*
 * Part of the JMessage stand-in, with no SDK counterpart: the chat service itself, kept in this
 * process (the real one is an outside server). Accounts, the logged-in user, every user's single
 * conversations (keyed by user name, so a message sent to a user is in that user's conversation
 * when they log in), and the event receivers. Static for the process; JMessageClient is its face.
 *
 * Callbacks are called on the main thread after the call returns (as the SDK's are), with 0 and
 * "Success" or one of the error codes below. Events go to every registered receiver's public
 * onEvent(T) (on the posting thread) and onEventMainThread(T) (on the main thread) methods whose
 * parameter type fits the event.
 */
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.api.BasicCallback;

public final class InProcessStore {

    /** Register: the user name is taken (the app counts this as success). */
    public static final int ERR_USER_EXISTS = 898001;
    public static final int ERR_NO_SUCH_USER = 1001;
    public static final int ERR_WRONG_PASSWORD = 1002;
    public static final int ERR_NOT_LOGGED_IN = 1003;
    public static final int ERR_INVALID_ARGUMENT = 1004;
    public static final int ERR_FILE_NOT_FOUND = 1006;
    public static final int ERR_ALREADY_SENT = 1007;

    static final Object LOCK = new Object();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<String, LinkedHashMap<String, Conversation>> conversations = new HashMap<>();
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();
    private static String current;
    private static int nextMessageId = 1;

    private InProcessStore() {
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    // ---- accounts

    public static void register(String userName, String password, BasicCallback callback) {
        int code = 0;
        String message = "Success";
        synchronized (LOCK) {
            if (empty(userName) || empty(password)) {
                code = ERR_INVALID_ARGUMENT;
                message = "user name and password must not be empty";
            } else if (passwords.containsKey(userName)) {
                code = ERR_USER_EXISTS;
                message = "user exist";
            } else {
                passwords.put(userName, password);
                users.put(userName, new UserInfo(userName));
            }
        }
        answer(callback, code, message);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        int code = 0;
        String message = "Success";
        synchronized (LOCK) {
            if (empty(userName) || empty(password)) {
                code = ERR_INVALID_ARGUMENT;
                message = "user name and password must not be empty";
            } else if (!passwords.containsKey(userName)) {
                code = ERR_NO_SUCH_USER;
                message = "user not exist";
            } else if (!passwords.get(userName).equals(password)) {
                code = ERR_WRONG_PASSWORD;
                message = "invalid password";
            } else {
                current = userName;
            }
        }
        answer(callback, code, message);
    }

    public static void logout() {
        synchronized (LOCK) {
            current = null;
        }
    }

    /** The logged-in user's info, or null. */
    public static UserInfo myInfo() {
        synchronized (LOCK) {
            return current == null ? null : users.get(current).copy();
        }
    }

    /** A user's info, or null when nobody registered that name. */
    static UserInfo userInfo(String userName) {
        synchronized (LOCK) {
            UserInfo info = userName == null ? null : users.get(userName);
            return info == null ? null : info.copy();
        }
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        int code = 0;
        String message = "Success";
        synchronized (LOCK) {
            if (current == null) {
                code = ERR_NOT_LOGGED_IN;
                message = "user not login";
            } else if (info == null || field == null) {
                code = ERR_INVALID_ARGUMENT;
                message = "no info to update";
            } else {
                users.get(current).setNickname(info.getNickname());
            }
        }
        answer(callback, code, message);
    }

    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        int code = 0;
        String message = "Success";
        synchronized (LOCK) {
            if (current == null) {
                code = ERR_NOT_LOGGED_IN;
                message = "user not login";
            } else if (avatar == null || !avatar.isFile()) {
                code = ERR_FILE_NOT_FOUND;
                message = "file not found: " + avatar;
            } else {
                users.get(current).setAvatarFile(avatar);
            }
        }
        answer(callback, code, message);
    }

    // ---- conversations

    /** The logged-in user's conversation with userName (made when create), or null. */
    public static Conversation conversation(String userName, boolean create) {
        synchronized (LOCK) {
            if (current == null || empty(userName)) return null;
            return create ? conversationOf(current, userName) : conversationsOf(current).get(userName);
        }
    }

    /** owner's conversation with peer, made when there is none. */
    private static Conversation conversationOf(String owner, String peer) {
        LinkedHashMap<String, Conversation> mine = conversationsOf(owner);
        Conversation c = mine.get(peer);
        if (c == null) {
            c = new Conversation(owner, peer);
            mine.put(peer, c);
        }
        return c;
    }

    private static LinkedHashMap<String, Conversation> conversationsOf(String owner) {
        LinkedHashMap<String, Conversation> map = conversations.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(owner, map);
        }
        return map;
    }

    /** The logged-in user's conversations, the most recently active first. */
    public static List<Conversation> conversationList() {
        List<Conversation> list;
        synchronized (LOCK) {
            if (current == null) return new ArrayList<>();
            list = new ArrayList<>(conversationsOf(current).values());
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getLastMsgDate(), a.getLastMsgDate());
            }
        });
        return list;
    }

    // ---- messages

    static Message createMessage(Conversation conversation, MessageContent content) {
        if (content == null) throw new IllegalArgumentException("content must not be null");
        synchronized (LOCK) {
            Message m = new Message(nextMessageId++, conversation.owner, conversation.targetId, content, System.currentTimeMillis());
            conversation.messages.add(m);
            return m;
        }
    }

    /** Puts the message into the receiver's conversation with the sender and answers its send callback. */
    public static void send(Message message) {
        if (message == null) return;
        int code = 0;
        String text = "Success";
        boolean toMe = false;
        synchronized (LOCK) {
            String from = message.getFromID();
            String to = message.getTargetID();
            if (message.sent) {
                code = ERR_ALREADY_SENT;
                text = "message already sent";
            } else if (current == null || !current.equals(from)) {
                code = ERR_NOT_LOGGED_IN;
                text = "user not login";
            } else if (!users.containsKey(to)) {
                code = ERR_NO_SUCH_USER;
                text = "target user not exist";
            } else {
                toMe = receive(message);
            }
        }
        answer(message.sendCompleteCallback, code, text);
        if (toMe) post(new MessageEvent(message));
    }

    /** Puts a message into the receiver's conversation with the sender; true when the receiver is the logged-in user. */
    private static boolean receive(Message message) {
        synchronized (LOCK) {
            String from = message.getFromID();
            String to = message.getTargetID();
            Conversation theirs = conversationOf(to, from);
            if (!theirs.messages.contains(message)) theirs.messages.add(message);
            boolean toMe = to.equals(current);
            theirs.unread++;
            message.sent = true;
            return toMe;
        }
    }

    /**
     * A message sent from another device (what the chat server does when the partner's phone, or
     * its REST API, sends): kept in both users' conversations and received as send() does, with a
     * MessageEvent when the receiver is the logged-in user. Both users must have registered.
     */
    public static Message deliver(String from, String to, MessageContent content) {
        Message message;
        synchronized (LOCK) {
            if (!users.containsKey(from) || !users.containsKey(to)) throw new IllegalArgumentException("user not exist: " + from + " or " + to);
            message = createMessage(conversationOf(from, to), content);
        }
        if (receive(message)) post(new MessageEvent(message));
        return message;
    }

    // ---- events

    public static void addReceiver(Object receiver) {
        if (receiver != null && !containsSame(receiver)) receivers.add(receiver);
    }

    public static void removeReceiver(Object receiver) {
        for (Object r : receivers) {
            if (r == receiver) receivers.remove(r);
        }
    }

    private static boolean containsSame(Object receiver) {
        for (Object r : receivers) {
            if (r == receiver) return true;
        }
        return false;
    }

    /** Hands the event to every receiver's onEvent / onEventMainThread method that takes it. */
    public static void post(final Object event) {
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        Handler main = new Handler(Looper.getMainLooper());
        for (final Object receiver : receivers) {
            for (final Method method : receiver.getClass().getMethods()) {
                if (method.getParameterTypes().length != 1 || !method.getParameterTypes()[0].isInstance(event)) continue;
                if (method.getName().equals("onEvent") || (onMain && method.getName().equals("onEventMainThread"))) {
                    invoke(receiver, method, event);
                } else if (method.getName().equals("onEventMainThread")) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            invoke(receiver, method, event);
                        }
                    });
                }
            }
        }
    }

    private static void invoke(Object receiver, Method method, Object event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Log.e("JMessage", "event receiver " + receiver.getClass().getName() + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            Log.e("JMessage", "cannot call " + method, e);
        }
    }

    private static void answer(final BasicCallback callback, final int code, final String message) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, message);
            }
        });
    }
}
