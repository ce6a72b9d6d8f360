/*
 * Parses raw server frames into ServerResponse objects and routes each one by its command code. A
 * frame goes to a business manager, becomes an event posted on the EventBus, or reaches the
 * TaskCallback registered under its request id in TaskRegistry.tasks. handleResponse is the entry
 * point: it parses the frame, checks the result code, applies a feature gate, then switches on the
 * command. Log tags and messages come from two string tables built once in the static initializer,
 * and every method reads them. completeTask and abortTask act on the same callback registry
 * outside a response, and handleNotificationClick handles a tapped notification on a background
 * executor.
 */
package cn.zensaro.biz.dispatch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.jiguang.api.JResponse;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.group.GroupManager;
import cn.zensaro.biz.messaging.MessageOfflineManager;
import cn.zensaro.biz.messaging.MessageSyncManager;
import cn.zensaro.biz.messaging.NotificationCenter;
import cn.zensaro.biz.model.ConversationImpl;
import cn.zensaro.biz.protocol.ResponseUtil;
import cn.zensaro.biz.protocol.ServerResponse;
import cn.zensaro.biz.protocol.TaskRegistry;
import cn.zensaro.biz.protocol.pdu.ProtoMessage;
import cn.zensaro.biz.protocol.pdu.TaskCallback;
import cn.zensaro.biz.protocol.proto.DeviceProtos;
import cn.zensaro.biz.protocol.proto.GroupProtos;
import cn.zensaro.biz.protocol.proto.message.ChatRoomProto;
import cn.zensaro.biz.protocol.proto.message.ConversationProto;
import cn.zensaro.biz.protocol.proto.status.MessageStatusProto;
import cn.zensaro.biz.util.FeatureSwitch;
import cn.zensaro.biz.util.ThreadUtil;
import cn.zensaro.core.event.EventBus;
import cn.zensaro.core.log.Logger;
import cn.zensaro.core.task.AsyncExecutor;
import cn.zensaro.support.google.protobuf.ByteString;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ChatRoomNotificationEvent;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.jmrtc.JMRtcNotificationEvent;
import cn.jpush.im.android.api.model.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 负责将服务器响应分发给各个模块处理。
 */

public final class ResponseDispatcher {

    /**
     * A 29-entry table decoded with a five-int key; indices 0 to 28 are used across the class as
     * log tags and messages, so any index used must stay below the table length.
     */
    private static final String[] STRINGS;

    /**
     * An eight-entry table decoded with its own key, used for the intent extra names, event text
     * and log lines of handleNotificationClick.
     */
    private static final String[] CLICK_STRINGS;

    /**
     * Ids of members already passed to GroupManager by handleMemberList; it is static and never
     * cleared in this class, so an id forwarded once is skipped in every later member list.
     */
    public static List<Long> handledIds = new ArrayList<Long>();

    static {
        // 运行时解码的字符串表
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Both tables are filled before any static method can read them; each table has its own
        // key because decodeAll pairs characters with key slots by position.
        STRINGS = decodeAll(encoded, new int[]{24, 13, 42, 29, 123});

        String[] clickEncoded = {
                "", "", "", "", "", "", "", ""
        };
        CLICK_STRINGS = decodeAll(clickEncoded, new int[]{110, 8, 31, 102, 91});
    }

    // 按位置循环使用密钥异或解码
    private static String[] decodeAll(String[] encoded, int[] key) {
        // Output keeps the input's length and order, so decoded[i] is the result for encoded[i].
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                // The key slot cycles with character position: with a five-int key, characters 0
                // and 5 use key[0], and characters 1 and 6 use key[1]. XOR is its own inverse, so
                // applying the same key again restores the input.
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            // Interning makes equal decoded strings share one instance.
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * 根据消息类型头，消息体解析出业务层消息并分发
     * @param responseFlag
     * @param headBuffer
     * @param bodyBuffer
     */
    public static void handleResponse(int responseFlag, byte[] headBuffer, byte[] bodyBuffer) {
        // A null result here means a null buffer or an unsupported responseFlag; see
        // parseResponse.
        ServerResponse response = parseResponse(responseFlag, headBuffer, bodyBuffer);
        Logger.v(STRINGS[18], STRINGS[15]);
        boolean drop = false;
        {
            if (response == null) {
                Logger.e(STRINGS[18], STRINGS[0]);
            } else {
                // checkResponse is only called on a non-null response; when it returns true, the
                // response is rebuilt from the same buffers below.
                drop = ResponseUtil.checkResponse(response);
            }
            if (drop) {
                response = parseResponse(responseFlag, headBuffer, bodyBuffer);
            }
        }
        // A nonzero code ends handling before any callback lookup, so the task registered for this
        // request id is not touched on this path.
        if (response == null || response.code != 0) {
            Logger.d(STRINGS[7], STRINGS[6] + response);
            return;
        }

        // 获取回执号
        long requestId = response.getRid();
        ProtoMessage message = response.getPdu();
        if (message == null) {
            Logger.ww(STRINGS[7], STRINGS[16]);
            return;
        }

        Logger.d(STRINGS[7], STRINGS[19] + message.toString());

        int type = message.getCommand();
        Logger.dd(STRINGS[7], STRINGS[8] + type);

        // Command 1 is the one code that bypasses this switch; every other command is dropped
        // without a log when the feature is off.
        if (type != 1 && !FeatureSwitch.isEnabled(STRINGS[9])) {
            return;
        }

        TaskCallback callback;
        switch (type) {
            // Chat room event: for event type 1, the frame is re-parsed and the fresh pdu is
            // passed with the original request id to ResponseUtil.dispatchEvent; in every case the
            // proto then goes to EventNotificationHandler.
            case 13: {
                GroupProtos.ChatRoomEventProto protoPDU2 =
                        (GroupProtos.ChatRoomEventProto) message.getBody();
                if (1 == protoPDU2.getEventType()) {
                    ServerResponse tempResponse =
                            parseResponse(responseFlag, headBuffer, bodyBuffer);
                    if (tempResponse != null) {
                        ProtoMessage pduTemp = tempResponse.getPdu();
                        Logger.v(STRINGS[18], STRINGS[2]);
                        if (pduTemp == null) {
                            Logger.e(STRINGS[18], STRINGS[4]);
                        } else {
                            ResponseUtil.dispatchEvent(requestId, pduTemp);
                        }
                    }
                }
                EventNotificationHandler.getInstance().handle(protoPDU2);
                return;
            }
            case 14:
                handleMemberList(message);
                return;
            // Only logged; no manager or callback receives this command.
            case 39:
                Logger.d(STRINGS[7], STRINGS[3]);
                return;
            case 40:
                NotificationCenter.getInstance().handleMessage(message);
                return;
            // Guarded by the same switch as member lists (STRINGS[11]); when it is off, the proto
            // never reaches GroupManager.
            case 48: {
                if (!FeatureSwitch.isEnabled(STRINGS[11])) {
                    Logger.ww(STRINGS[7], STRINGS[14]);
                    return;
                }
                ConversationProto protoPDU = (ConversationProto) message.getBody();
                Logger.ii(STRINGS[7], STRINGS[12] + protoPDU.getId());

                GroupManager.getInstance().receive(protoPDU);
                return;
            }
            case 54: {
                if (!FeatureSwitch.isEnabled(STRINGS[1])) {
                    Logger.ww(STRINGS[7], STRINGS[14]);
                    return;
                }

                ChatRoomProto chatpduevent = (ChatRoomProto) message.getBody();

                int evenType = chatpduevent.getEventType();
                ChatRoomNotificationEvent.Type temptype = null;
                // Maps server event codes to the public enum: 130/131 add and remove admins,
                // 132/133 add and remove blacklist entries, 135/136 add and remove silence. Any
                // other code, such as 134, logs an error and leaves temptype null, and the event
                // below is still built with that value.
                switch (evenType) {
                    case 130:
                        temptype = ChatRoomNotificationEvent.Type.add_chatroom_admin;
                        break;
                    case 131:
                        temptype = ChatRoomNotificationEvent.Type.del_chatroom_admin;
                        break;
                    case 132:
                        temptype = ChatRoomNotificationEvent.Type.add_chatroom_blacklist;
                        break;
                    case 133:
                        temptype = ChatRoomNotificationEvent.Type.del_chatroom_blacklist;
                        break;
                    case 135:
                        temptype = ChatRoomNotificationEvent.Type.add_chatroom_silence;
                        break;
                    case 136:
                        temptype = ChatRoomNotificationEvent.Type.del_chatroom_silence;
                        break;
                    default:
                        Logger.ee(STRINGS[7], STRINGS[10]);
                        break;
                }
                ChatRoomNotificationEvent cEvent = new ChatRoomNotificationEvent(
                                                    chatpduevent.getRoomId(),
                                                    temptype,
                                                    chatpduevent.getOperator(),
                                                    chatpduevent.getTargetList(),
                                                    chatpduevent.getReason(),
                                                    chatpduevent.getTime()
                );

                EventBus.getInstance().post(cEvent);
                return;
            }
            // The content bytes are decoded as UTF-8, and the numeric command type is mapped
            // through CommandNotificationEvent.Type.get before posting.
            case 58: {
                GroupProtos.CommandProto cmd = (GroupProtos.CommandProto) message.getBody();
                long targetId = cmd.getTargetId();
                long initId = cmd.getInitiatorId();
                int commandType = cmd.getCommandType();
                String exportData = cmd.getContent().toStringUtf8();

                CommandNotificationEvent info = new CommandNotificationEvent(targetId, initId, CommandNotificationEvent.Type.get(commandType), exportData);
                EventBus.getInstance().post(info);
                return;
            }
            case 60:
                MessageSyncManager.getInstance().handleMessage(message);
                return;
            case 63:
                MessageOfflineManager.getInstance().handleMessage(message);
                return;
            // Device event on a target id: type 3 drops the conversation through ThreadUtil.run
            // keyed by that id, type 4 updates an existing conversation from the payload on the
            // current thread, and other types are ignored.
            case 68: {
                final DeviceProtos.DeviceEventProto eventProto =
                        (DeviceProtos.DeviceEventProto) message.getBody();
                // Boxed and final so the anonymous Callable below can capture it.
                final Long targetGroupId = eventProto.getTargetId();
                if (3 == eventProto.getEventType()) {
                    ThreadUtil.run(targetGroupId, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            GroupManager.getInstance().dropConversation(targetGroupId, eventProto.getPayload());
                            return null;
                        }
                    });
                    return;
                }
                if (4 == eventProto.getEventType()) {
                    ConversationImpl tempConv =
                            ConversationManager.getInstance().getConversation(targetGroupId);
                    // When no conversation is cached for the id, the update is skipped and no
                    // conversation is created.
                    if (tempConv != null) {
                        tempConv.updateFromEvent(eventProto.getPayload());
                    }
                }
                return;
            }
            // A reply to a pending request goes to its callback. A 1000 frame with no registered
            // task is treated as a push, and its raw ByteString body is posted as a
            // JMRtcNotificationEvent.
            case 1000:
                Logger.d(STRINGS[7], STRINGS[17] + requestId + STRINGS[13] + message);
                callback = TaskRegistry.tasks.get(requestId);
                if (callback == null) {
                    EventBus.getInstance().post(new JMRtcNotificationEvent((ByteString) message.getBody()));
                    return;
                }
                break;
            // Any other command, including 1, is treated as a reply and needs a registered
            // callback; without one it is logged and dropped.
            default:
                callback = TaskRegistry.tasks.get(requestId);
                if (callback == null) {
                    Logger.d(STRINGS[7], STRINGS[5]);
                    return;
                }
                break;
        }
        // Reached only from case 1000 or the default branch with a non-null callback, because
        // every other case has already returned.
        callback.onResponse(message);
    }

    /**
     * Marks the task registered under requestId as complete; an unknown id is logged and ignored.
     */
    public static void completeTask(long requestId) {
        TaskCallback tempResponse = TaskRegistry.tasks.get(requestId);
        if (tempResponse == null) {
            Logger.d(STRINGS[7], STRINGS[24]);
            return;
        }
        tempResponse.complete();
    }

    public static void handleNotificationClick(final Context context, final Intent intent) {
        // The work runs on AsyncExecutor, so the caller returns at once while the conversation
        // lookup and any activity start happen on another thread.
        AsyncExecutor.submit(new Callable() {
            @Override
            public Object call() throws Exception {

                String targetId = intent.getStringExtra(CLICK_STRINGS[3]);
                String targetAppKey = intent.getStringExtra(CLICK_STRINGS[6]);
                String targetType = intent.getStringExtra(CLICK_STRINGS[2]);
                // -1 is used when the extra is absent; if no message is found for msgId, the
                // conversation's latest message is sent instead.
                long msgId = intent.getLongExtra(CLICK_STRINGS[1], -1L);
                // Enum valueOf throws on a null or unrecognised name, which ends the callable
                // before the lookup.
                ConversationType type = ConversationType.valueOf(targetType);
                ConversationImpl conversation = ConversationManager.getInstance()
                        .getConversation(type, targetId, targetAppKey);

                if (conversation != null) {
                    // The unread count is reset whether the click is posted as an event or the app
                    // is launched.
                    conversation.resetUnreadCount();
                    // With a subscriber, the app gets the click as an event and no activity is
                    // started here; without one, the app's launch activity is opened.
                    if (EventBus.getInstance().hasSubscriber(NotificationClickEvent.class)) {
                        Message message = conversation.getMessage(msgId);
                        if (message == null) {
                            message = conversation.getLatestMessage();
                        }
                        NotificationClickEvent event = new NotificationClickEvent(
                                0,
                                CLICK_STRINGS[5],
                                message
                        );
                        EventBus.getInstance().post(event);
                    } else {
                        Logger.dd(CLICK_STRINGS[0], CLICK_STRINGS[7]);
                        PackageManager pm = context.getPackageManager();
                        Intent openIntent = pm.getLaunchIntentForPackage(context.getPackageName());
                        try {
                            if (openIntent != null) {
                                // NEW_TASK is required to start an activity from a non-Activity
                                // context; CLEAR_TOP brings an existing instance forward and
                                // finishes the activities above it.
                                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(openIntent);
                            } else {
                                Logger.ee(STRINGS[7], STRINGS[27]);
                            }
                        } catch (ActivityNotFoundException e) {
                            Logger.ee(STRINGS[7], STRINGS[28]);
                        }
                    }
                } else {
                    Logger.w(CLICK_STRINGS[0], CLICK_STRINGS[4]);
                }
                return null;
            }
        });
    }

    /**
     * Forwards each member of a member-list frame to GroupManager along with the group increment
     * value from the head, behind the same feature switch as conversation updates.
     */
    private static void handleMemberList(ProtoMessage message) {
        if (!FeatureSwitch.isEnabled(STRINGS[11])) {
            Logger.ww(STRINGS[7], STRINGS[14]);
            return;
        }
        GroupProtos.MemberListProto memPDU = (GroupProtos.MemberListProto) message.getBody();

        MessageStatusProto messageStatus = message.getHead();
        int genIncBG = 0;
        Logger.d(STRINGS[7], STRINGS[26] + messageStatus.getGroupIncBg().getCount());
        // The value is read only when the count is positive; with a count of 0, genIncBG stays 0
        // and that 0 is passed for every member.
        if (messageStatus.getGroupIncBg().getCount() > 0) {
            genIncBG = messageStatus.getGroupIncBg().getValue();
        }
        for (GroupProtos.GroupMemberProto member : memPDU.getMemberList()) {
            Logger.ii(STRINGS[7], STRINGS[12] + member.getId());
            // Example: with an empty handledIds, a list of ids 5, 7, 5 forwards 5 and 7 and skips
            // the second 5; a later list containing 7 skips it as well.
            if (handledIds.contains(member.getId())) {
                Logger.d(STRINGS[7], STRINGS[25] + member.getId());
                continue;
            } else {
                handledIds.add(member.getId());
            }
            GroupManager.getInstance().receive(member, genIncBG);
        }
    }

    /**
     * 根据消息类型头，消息体解析出服务器响应
     * @param responseFlag
     * @param headBuffer
     * @param bodyBuffer
     * @return
     */
    private static ServerResponse parseResponse(int responseFlag, byte[] headBuffer,
                                                byte[] bodyBuffer) {
        // Either buffer missing yields null, which handleResponse treats like a failed parse.
        if (headBuffer == null || bodyBuffer == null) {
            Logger.ww(STRINGS[7], STRINGS[23]);
            return null;
        }

        JResponse response = null;

        // 根据响应类型，采用不同的响应解析方式
        switch (responseFlag) {
            // Flag 100 is the one format handled: the head bytes and a ByteBuffer wrapping the
            // body are given to ServerResponse.
            case 100:
                response = new ServerResponse(headBuffer, ByteBuffer.wrap(bodyBuffer));
                break;
            default:
                // Other flags leave response null, which leads to the warning and the null return
                // below.
                Logger.dd(STRINGS[18], STRINGS[22]);
                break;
        }

        if (response != null) {
            Logger.d(STRINGS[7], STRINGS[21] + response.toString());
            // The cast holds because the only assignment above constructs a ServerResponse.
            return (ServerResponse) response;
        } else {
            Logger.ww(STRINGS[7], STRINGS[20]);
            return null;
        }
    }

    /**
     * Same lookup as completeTask, but calls abort on the registered task; an unknown id is logged
     * and ignored.
     */
    public static void abortTask(long requestId) {
        TaskCallback tempResponse = TaskRegistry.tasks.get(requestId);
        if (tempResponse == null) {
            Logger.d(STRINGS[7], STRINGS[24]);
            return;
        }
        tempResponse.abort();
    }
}
