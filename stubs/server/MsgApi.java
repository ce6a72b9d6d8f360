/*
 * Part of the server stand-in (see StubServer): the message centre. Messages of type 1 (system)
 * come from the seed (userId 0 = every user); types 4 (talk), 5 (order, params = order id) and
 * 6 (evaluation) are made by the other handlers when the actions they report happen. Types 2 and 3
 * (likes and comments received) come last and hold no messages: the app's centre opens their own lists.
 */
package server;

import server.StubServer.Call;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Store.l;
import static server.Store.now;
import static server.Store.s;
import static server.StubServer.map;
import static server.StubServer.page;
import static server.StubServer.shape;

final class MsgApi {
    static final int SYSTEM = 1, TALK = 4, ORDER = 5, EVALUATION = 6;
    static final String MSG = "click#,createTime,description,headName,id#,imageUrl,initClick#,modifyTime,msgContent,msgStyle#,msgUrl,params,"
            + "paramsType#,pushStatus#,pushTime,sort#,status,stick?,type#,userId#";

    private MsgApi() {
    }

    static void register(StubServer s) {
        s.route("/divine/msg/getMsgTypes", MsgApi::types);
        s.route("/divine/msg/getMsgListByPage", MsgApi::list);
        s.route("/divine/msg/v1/getMsgTotal", c -> map("unReadTotal", (long) unread(c.db, c.uid("userId"), 0).size(), "userId", c.uid("userId")));
        s.route("/divine/msg/readMsgBatchByUser", MsgApi::readAll);
    }

    /** A message to one user (nothing for user 0, i.e. nobody logged in). */
    static void notify(Store db, Object userId, int type, String head, String content, Object params) {
        if (l(userId) <= 0) return;
        String now = now();
        db.insert("msgs", map("userId", l(userId), "type", (long) type, "headName", head, "msgContent", content, "description", content,
                "params", s(params), "paramsType", (long) type, "msgStyle", 1L, "pushStatus", 1L, "pushTime", now, "status", "1",
                "stick", false, "click", 0L, "initClick", 0L, "sort", 0L, "imageUrl", "", "msgUrl", ""));
    }

    /** The messages a user sees, newest first: own ones and those for everybody (type 0 = all types). */
    private static List<Map<String, Object>> visible(Store db, long userId, long type) {
        List<Map<String, Object>> out = db.filter("msgs", m -> (l(m.get("userId")) == 0 || l(m.get("userId")) == userId)
                && (type == 0 || l(m.get("type")) == type) && l(m.get("pushStatus")) == 1 && Store.millis(m.get("pushTime")) <= System.currentTimeMillis());
        out.sort((a, b) -> {
            int st = Boolean.compare(Boolean.TRUE.equals(b.get("stick")), Boolean.TRUE.equals(a.get("stick")));
            int t = st != 0 ? st : s(b.get("pushTime")).compareTo(s(a.get("pushTime")));
            return t != 0 ? t : Long.compare(l(b.get("id")), l(a.get("id")));
        });
        return out;
    }

    private static Map<String, Object> readRow(Store db, long userId, Object msgId) {
        return db.find("msgReads", "userId", userId, "msgId", msgId);
    }

    private static List<Map<String, Object>> unread(Store db, long userId, long type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : visible(db, userId, type)) if (readRow(db, userId, m.get("id")) == null) out.add(m);
        return out;
    }

    private static Map<String, Object> type(Store db, long type) {
        Map<String, Object> t = db.find("msgTypes", "type", type);
        return shape(t == null ? map("type", type) : t, "id#,type#,name,icon,sort#");
    }

    /** One entry per message type: the type, its latest message text and the unread count. */
    private static Object types(Call c) {
        long userId = c.uid("userId");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : c.db.rows("msgTypes")) {
            long type = l(t.get("type"));
            List<Map<String, Object>> msgs = visible(c.db, userId, type);
            out.add(map("msgType", type(c.db, type), "description", msgs.isEmpty() ? "" : s(msgs.get(0).get("msgContent")),
                    "lastTime", msgs.isEmpty() ? "" : s(msgs.get(0).get("pushTime")), "unReadNum", (long) unread(c.db, userId, type).size()));
        }
        return out;
    }

    private static Object list(Call c) {
        long userId = c.uid("userId"), type = c.num("type");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : visible(c.db, userId, type)) {
            Map<String, Object> read = readRow(c.db, userId, m.get("id"));
            out.add(map("msg", shape(m, MSG), "msgType", type(c.db, l(m.get("type"))),
                    "msgReadJni", shape(read == null ? map("userId", userId, "msgId", m.get("id"), "mType", m.get("type")) : read,
                            "clickSum#,createTime,id#,mType#,modifyTime,msgId#,msgName,status#,userId#")));
        }
        return page(out, c);
    }

    /** Marks every message of the type as read for the user; answers how many were unread. */
    private static Object readAll(Call c) {
        long userId = c.uid("userId");
        List<Map<String, Object>> msgs = unread(c.db, userId, c.num("msgType"));
        for (Map<String, Object> m : msgs)
            c.db.insert("msgReads", map("userId", userId, "msgId", m.get("id"), "mType", m.get("type"), "msgName", s(m.get("headName")),
                    "status", 1L, "clickSum", 1L, "modifyTime", now()));
        return (long) msgs.size();
    }
}
