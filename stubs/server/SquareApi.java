/*
 * Part of the server stand-in (see StubServer): the square (SquareService) — talks, topics,
 * comments, replies, votes, follows, articles, collections, banners — and the "received likes /
 * replies" lists, which are built from the talkOps rows written when those actions happen.
 * Vote target groups: 5 talk, 2 comment, 3 reply, 4 article; voteStatus 0 none, 1 like, 2 stamp.
 */
package server;

import server.StubServer.ApiError;
import server.StubServer.Call;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static server.Store.eq;
import static server.Store.l;
import static server.Store.now;
import static server.Store.s;
import static server.StubServer.map;
import static server.StubServer.page;
import static server.StubServer.shape;

final class SquareApi {
    static final String TALK = "anon#,commentSum#,content,createTime,extUrls,faceUrl,id#,location,mobile,modifyTime,name,nickName,remark,"
            + "replySum#,report#,sens,stampSum#,status#,talkSum#,topicId#,topicName,type#,userId#,voteSum#,userIdentity#";
    static final String EXT = "extType#,extFaceUrl,extUrl,extTime#";
    static final String VOTE = "id#,remark,targetGroup#,targetId#,userId#,userMobile,userName,voteName,userFace,voteStatus#,voteTime";
    static final String COMMENT = "content,createTime,extUrls,fromIconUrl,fromNickName,fromUid#,id#,modifyTime,replySum#,sens,stampSum#,"
            + "status#,stick#,topicId#,topicType#,type#,voteSum#";
    static final String REPLY = "commentId#,content,createTime,extUrls,fromIconUrl,fromNickName,fromUid#,id#,modifyTime,replyId#,replySum#,"
            + "replyType#,sens,stampSum#,status#,toIconUrl,toNickName,toUid#,type#,voteSum#";
    static final String TOPIC = "account*,author,authorFace,cache?,clickSum#,commentSum#,content,createTime,description,endTime,id#,imageUrl,"
            + "initClick#,initDiscuss#,initVote#,level#,modifyTime*,name,remark*,replySum#,sort#,stamp#,startTime,status#,talkSum#,type*,voteSum#";
    static final String ARTICLE = "articleTypeId#,authorFace,authorId#,authorName,bannerUrl,browseSum#,commentSum#,content,contentUrl,createTime,"
            + "endTime,headline,id#,initBrowseSum#,initVoteSum#,isStick#,modifyTime,replySum#,sort#,startTime,status#,style#,totalComment#,typeName,voteSum#";
    static final String AD = "account,clickNum#,createTime,describe,endTime,groups#,iconUrl,id#,location,modifyTime,name,remark,sort#,"
            + "startTime,status#,stick#,style#,type#";
    private static final int G_COMMENT = 2, G_REPLY = 3, G_ARTICLE = 4, G_TALK = 5;

    private SquareApi() {
    }

    static void register(StubServer s) {
        // talks
        s.route("/divine/talk/getTalkLists", c -> talks(c, c.viewer("userId"), t -> true));
        s.route("/divine/talk/getTalkListByUserId", c -> talks(c, c.uid("userId"), t -> eq(t.get("userId"), c.uid("userId"))));
        s.route("/divine/talk/getTalkListByOthers", c -> talks(c, c.num("currUserId"), t -> eq(t.get("userId"), c.num("userId")) && l(t.get("anon")) == 0));
        s.route("/divine/talk/getTalkListByFollower", SquareApi::followedTalks);
        s.route("/divine/talk/getTalkListByTopic", c -> talks(c, c.viewer("viewer"), t -> eq(t.get("topicId"), c.num("topicId"))));
        s.route("/divine/talk/talkListByLike", SquareApi::likedTalks);
        s.route("/divine/talk/v1/talkListByComment", SquareApi::commentedTalks);
        s.route("/divine/talk/getTalkById", SquareApi::talkById);
        s.route("/divine/talk/insertTalk", SquareApi::insertTalk);
        s.route("/divine/talk/deleteTalk", SquareApi::deleteTalk);
        s.route("/divine/talk/v1/receiveLike", c -> received(c, 5, 6, 7));
        s.route("/divine/talk/v1/receiveReply", c -> received(c, 2, 3, 4));
        // topics
        s.route("/divine/topic/getTopicList", c -> page(topicViews(c.db, c.db.where("topics", "status", 1L)), c));
        s.route("/divine/topic/getTopicByCurrentDay", SquareApi::topicToday);
        s.route("/divine/topic/getTopicById", SquareApi::topicById);
        // comments, replies, votes
        s.route("/divine/comment/insertComment", SquareApi::insertComment);
        s.route("/divine/comment/getCommentList", SquareApi::commentList);
        s.route("/divine/comment/getCommentListByUser", SquareApi::commentListByUser);
        s.route("/divine/comment/getCommentDetails", SquareApi::commentDetails);
        s.route("/divine/reply/insertReply", SquareApi::insertReply);
        s.route("/divine/vote/insertVote", c -> vote(c, c.map("voteJnl")));
        // the app reads this answer's data as a Boolean
        s.route("/divine/article/updateArticleVote", c -> vote(c, map("targetGroup", (long) G_ARTICLE, "targetId", c.raw("targetId"),
                "userId", c.raw("userId"), "voteStatus", c.raw("voteStatus"))) != null);
        // follows
        s.route("/divine/follow/getFollowList", c -> follows(c, "u2", "u1", false));
        s.route("/divine/follow/getFollowerList", c -> follows(c, "u1", "u2", false));
        s.route("/divine/follow/getNewFollowerList", c -> follows(c, "u1", "u2", true));
        s.route("/divine/follow/addFollowing", SquareApi::addFollowing);
        s.route("/divine/follow/getIsFollow", c -> relation(c.db, c.uid("userId"), c.num("u")));
        // articles, collections, banners
        s.route("/divine/article/getArticles", c -> page(articleInfos(c.db, c.db.filter("articles", SquareApi::published)), c));
        s.route("/divine/article/getArticlesDaily", SquareApi::articlesDaily);
        s.route("/divine/article/getArticleDetail", SquareApi::articleDetail);
        s.route("/divine/collection/addCollection", SquareApi::addCollection);
        s.route("/divine/collection/getCollections", SquareApi::collections);
        s.route("/divine/advertising/getAdvertisingList", c -> ads(c.db, c.num("groups")));
    }

    // ---------------------------------------------------------------- talks

    private static List<Object> exts(Object list) {
        List<Object> out = new ArrayList<>();
        if (list instanceof List) for (Object e : (List<?>) list) if (e instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) e;
            out.add(shape(m, EXT));
        }
        return out;
    }

    /** The caller's vote on a target, or an empty one (voteStatus 0). */
    static Map<String, Object> voteOf(Store db, long userId, int group, Object targetId) {
        Map<String, Object> v = db.find("votes", "userId", userId, "targetGroup", (long) group, "targetId", targetId);
        return shape(v == null ? map("userId", userId, "targetGroup", (long) group, "targetId", targetId) : v, VOTE);
    }

    /** The talk's fields as the viewer sees them: an anonymous talk hides its author (name, face, id) from all but the author. */
    static Map<String, Object> talkOf(Map<String, Object> t, long viewer) {
        Map<String, Object> v = shape(t, TALK);
        if (l(t.get("anon")) == 1 && l(t.get("userId")) != viewer)
            v.putAll(map("nickName", "匿名用户", "name", "", "faceUrl", "", "mobile", "", "userId", 0L));
        return v;
    }

    /** Talk{talk, extUrls, extList, voteJnl} as the viewer sees it. */
    static Map<String, Object> talkView(Store db, Map<String, Object> t, long viewer) {
        List<Object> urls = new ArrayList<>();
        for (Object e : exts(t.get("extList"))) urls.add(((Map<?, ?>) e).get("extUrl"));
        return map("talk", talkOf(t, viewer), "extUrls", urls, "extList", exts(t.get("extList")), "voteJnl", voteOf(db, viewer, G_TALK, t.get("id")));
    }

    private static Set<Long> blockedBy(Store db, long viewer) {
        Set<Long> out = new HashSet<>();
        for (Map<String, Object> b : db.where("blocks", "userId", viewer, "status", 1L)) out.add(l(b.get("blockUserId")));
        return out;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        rows.sort((a, b) -> {
            int t = s(b.get("createTime")).compareTo(s(a.get("createTime")));
            return t != 0 ? t : Long.compare(l(b.get("id")), l(a.get("id")));
        });
        return rows;
    }

    /** Live talks matching the filter, newest first, without those of users the viewer blocked. */
    private static Object talks(Call c, long viewer, Predicate<Map<String, Object>> p) {
        Set<Long> blocked = blockedBy(c.db, viewer);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : newestFirst(c.db.filter("talks", t -> l(t.get("status")) == 1 && p.test(t))))
            if (!blocked.contains(l(t.get("userId")))) out.add(talkView(c.db, t, viewer));
        return page(out, c);
    }

    private static Object followedTalks(Call c) {
        long me = c.uid("userId");
        Set<Long> followed = new HashSet<>();
        for (Map<String, Object> f : c.db.where("follows", "u2", me, "status", 1L)) followed.add(l(f.get("u1")));
        return talks(c, me, t -> followed.contains(l(t.get("userId"))) && l(t.get("anon")) == 0);
    }

    private static Object likedTalks(Call c) {
        long me = c.uid("userId");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> v : newestFirst(c.db.where("votes", "userId", me, "targetGroup", (long) G_TALK, "voteStatus", 1L))) {
            Map<String, Object> t = c.db.get("talks", v.get("targetId"));
            if (t != null && l(t.get("status")) == 1)
                out.add(map("talk", talkOf(t, me), "voteJnl", shape(v, VOTE), "extList", exts(t.get("extList"))));
        }
        return page(out, c);
    }

    private static Object commentedTalks(Call c) {
        long me = c.uid("userId");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> cm : newestFirst(c.db.where("comments", "fromUid", me, "topicType", (long) G_TALK, "status", 1L))) {
            Map<String, Object> t = c.db.get("talks", cm.get("topicId"));
            if (t != null && l(t.get("status")) == 1)
                out.add(map("comment", shape(cm, COMMENT), "talk", talkOf(t, me), "extList", exts(t.get("extList")), "commentExts", exts(cm.get("commentExts"))));
        }
        return page(out, c);
    }

    private static Map<String, Object> liveTalk(Store db, Object id) {
        Map<String, Object> t = db.get("talks", id);
        if (t == null || l(t.get("status")) != 1) throw StubServer.missing("talk " + s(id));
        return t;
    }

    private static Object talkById(Call c) {
        List<Object> out = new ArrayList<>();
        out.add(talkView(c.db, liveTalk(c.db, c.map("talk").get("id")), c.viewer("userId")));
        return out;
    }

    /** InsertTalk{talk{...}, extList[{extUrl,extTime,extFaceUrl}], accessType}; ext type follows the talk type. */
    private static Object insertTalk(Call c) {
        Map<String, Object> in = c.map("talk");
        long userId = l(in.get("userId")) > 0 ? l(in.get("userId")) : l(c.me().get("id"));
        Map<String, Object> u = AccountApi.userRow(c.db, userId);
        if (s(in.get("content")).trim().isEmpty() && c.list("extList").isEmpty()) throw new ApiError(StubServer.BAD, "内容不能为空");
        long type = l(in.get("type")) == 0 ? 4 : l(in.get("type"));
        List<Object> ext = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (Object o : c.list("extList")) if (o instanceof Map) {
            Map<?, ?> e = (Map<?, ?>) o;
            ext.add(map("extType", type, "extUrl", s(e.get("extUrl")), "extTime", l(e.get("extTime")), "extFaceUrl", s(e.get("extFaceUrl"))));
            urls.add(s(e.get("extUrl")));
        }
        Map<String, Object> topic = l(in.get("topicId")) > 0 ? c.db.get("topics", in.get("topicId")) : null;
        Map<String, Object> t = c.db.insert("talks", map("userId", userId, "anon", l(in.get("anon")), "content", s(in.get("content")),
                "faceUrl", s(in.get("faceUrl")).isEmpty() ? s(u.get("face")) : s(in.get("faceUrl")),
                "nickName", s(in.get("nickName")).isEmpty() ? s(u.get("nickName")) : s(in.get("nickName")),
                "name", s(in.get("name")), "mobile", s(u.get("mobile")), "location", s(in.get("location")), "type", type,
                "topicId", topic == null ? 0L : topic.get("id"), "topicName", topic == null ? "" : s(topic.get("name")),
                "extList", ext, "extUrls", String.join(",", urls), "accessType", c.num("accessType"), "status", 1L,
                "userIdentity", c.db.find("rules", "userId", userId, "ruleContent", "1") == null ? 0L : 1L,
                "commentSum", 0L, "replySum", 0L, "voteSum", 0L, "stampSum", 0L, "report", 0L));
        return t.get("id");
    }

    private static Object deleteTalk(Call c) {
        Map<String, Object> t = liveTalk(c.db, c.num("talkId"));
        Map<String, Object> me = c.me();
        if (!eq(me.get("id"), t.get("userId"))) throw new ApiError(StubServer.REFUSED, "只能删除自己的动态");
        t.put("status", 0L);
        t.put("modifyTime", now());
        return t.get("id");
    }

    // ---------------------------------------------------------------- received likes / replies

    /** Records that someone acted on a user's content (for the received lists) and sends a notice. */
    private static void op(Store db, long toUser, long fromUser, int opType, Map<String, Object> refs, String text) {
        if (toUser <= 0 || toUser == fromUser) return;
        Map<String, Object> row = map("userId", toUser, "fromUid", fromUser, "opType", (long) opType, "status", 0L);
        row.putAll(refs);
        db.insert("talkOps", row);
        Map<String, Object> from = db.get("users", fromUser);
        MsgApi.notify(db, toUser, MsgApi.TALK, "互动", (from == null ? "有人" : s(from.get("nickName"))) + text, refs.get("talkId"));
    }

    /** The ops of the given types for the user, newest first, with the talk they concern. */
    private static Object received(Call c, int... opTypes) {
        long me = c.uid("userId");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> op : newestFirst(c.db.filter("talkOps", o -> l(o.get("userId")) == me))) {
            int type = (int) l(op.get("opType"));
            if (type != opTypes[0] && type != opTypes[1] && type != opTypes[2]) continue;
            Map<String, Object> t = c.db.get("talks", op.get("talkId"));
            Map<String, Object> a = t == null ? c.db.get("articles", op.get("articleId")) : null, tv = t == null ? null : talkOf(t, me);
            Map<String, Object> v = map("id", op.get("id"), "opType", (long) type, "status", op.get("status"),
                    "comment", shape(c.db.get("comments", op.get("commentId")), COMMENT),
                    "reply", shape(c.db.get("replies", op.get("replyId")), REPLY),
                    "talkId", t == null ? 0L : t.get("id"), "talkUserId", t == null ? 0L : tv.get("userId"),
                    "talkContent", t != null ? s(t.get("content")) : a != null ? s(a.get("headline")) : "",
                    "talkNickName", t == null ? "" : tv.get("nickName"), "talkUserIcon", t == null ? "" : tv.get("faceUrl"),
                    "talkTopicName", t == null ? "" : s(t.get("topicName")), "talkType", t == null ? 4L : t.get("type"),
                    "extType", t == null ? 4L : l(t.get("type")), "talkUrl", talkUrl(t, a));
            if (type >= 5) v.put("voteJnl", shape(c.db.get("votes", op.get("voteId")), VOTE));
            else v.put("parent", shape(c.db.get("replies", op.get("parentId")), REPLY));
            out.add(v);
            op.put("status", 1L);
        }
        return page(out, c);
    }

    /** Picture of the talk: a video's cover, else its first picture (an article's banner). */
    private static String talkUrl(Map<String, Object> t, Map<String, Object> a) {
        if (t == null) return a == null ? "" : s(a.get("bannerUrl"));
        List<Object> ext = exts(t.get("extList"));
        if (ext.isEmpty()) return "";
        Map<?, ?> first = (Map<?, ?>) ext.get(0);
        return l(t.get("type")) == 3 && !s(first.get("extFaceUrl")).isEmpty() ? s(first.get("extFaceUrl")) : s(first.get("extUrl"));
    }

    /** The talk (or article) a comment is under. */
    private static Map<String, Object> refsOf(Map<String, Object> comment) {
        return l(comment.get("topicType")) == G_ARTICLE ? map("articleId", comment.get("topicId"), "commentId", comment.get("id"))
                : map("talkId", comment.get("topicId"), "commentId", comment.get("id"));
    }

    // ---------------------------------------------------------------- topics

    private static List<Object> topicViews(Store db, List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingLong((Map<String, Object> r) -> l(r.get("sort"))).thenComparing((a, b) -> s(b.get("startTime")).compareTo(s(a.get("startTime")))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : rows) out.add(topicView(db, t));
        return out;
    }

    /** Counts of a topic come from its live talks; clickSum stays the real one (the app adds initClick). */
    private static Map<String, Object> topicView(Store db, Map<String, Object> topic) {
        Map<String, Object> v = shape(topic, TOPIC);
        long talks = 0, comments = 0, replies = 0, votes = 0, stamps = 0;
        for (Map<String, Object> t : db.where("talks", "topicId", topic.get("id"), "status", 1L)) {
            talks++;
            comments += l(t.get("commentSum"));
            replies += l(t.get("replySum"));
            votes += l(t.get("voteSum"));
            stamps += l(t.get("stampSum"));
        }
        v.put("talkSum", talks);
        v.put("commentSum", comments + l(topic.get("initDiscuss")));
        v.put("replySum", replies);
        v.put("voteSum", votes + l(topic.get("initVote")));
        v.put("stamp", stamps);
        return v;
    }

    /** The topic running today (the latest started one when none is). */
    private static Object topicToday(Call c) {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> started = c.db.filter("topics", t -> l(t.get("status")) == 1 && Store.millis(t.get("startTime")) <= now);
        if (started.isEmpty()) throw StubServer.missing("topic of the day");
        started.sort((a, b) -> s(b.get("startTime")).compareTo(s(a.get("startTime"))));
        for (Map<String, Object> t : started) {
            String end = s(t.get("endTime"));
            if (end.isEmpty() || Store.millis(end) + (end.length() <= 10 ? 86_400_000L : 0) > now) return topicView(c.db, t);
        }
        return topicView(c.db, started.get(0));
    }

    private static Object topicById(Call c) {
        Map<String, Object> t = c.db.get("topics", c.map("topic").get("id"));
        if (t == null || l(t.get("status")) != 1) throw StubServer.missing("topic");
        t.put("clickSum", l(t.get("clickSum")) + 1);
        return topicView(c.db, t);
    }

    // ---------------------------------------------------------------- comments and replies

    private static Map<String, Object> commentDTO(Store db, Map<String, Object> cm, long viewer) {
        return map("comment", shape(cm, COMMENT), "voteJnl", voteOf(db, viewer, G_COMMENT, cm.get("id")), "commentExts", exts(cm.get("commentExts")));
    }

    private static List<Map<String, Object>> repliesOf(Store db, Object commentId) {
        List<Map<String, Object>> r = db.where("replies", "commentId", commentId, "status", 1L);
        r.sort(Comparator.comparing((Map<String, Object> x) -> s(x.get("createTime"))).thenComparingLong(x -> l(x.get("id"))));
        return r;
    }

    /** CommentListBean{commentDTO, replys}. */
    private static Map<String, Object> commentBean(Store db, Map<String, Object> cm, long viewer) {
        List<Object> replys = new ArrayList<>();
        for (Map<String, Object> r : repliesOf(db, cm.get("id"))) replys.add(shape(r, REPLY));
        return map("commentDTO", commentDTO(db, cm, viewer), "replys", replys);
    }

    /** The talk or article under which comments on (topicId, topicType) sit. */
    private static Map<String, Object> commentTarget(Store db, Object topicId, long topicType) {
        Map<String, Object> t = db.get(topicType == G_ARTICLE ? "articles" : "talks", topicId);
        if (t == null || l(t.get("status")) != 1) throw StubServer.missing(topicType == G_ARTICLE ? "article" : "talk");
        return t;
    }

    /** CommentContent{comment{content,fromIconUrl,fromNickName,fromUid,topicId,topicType,type}, commentExts[]}. */
    private static Object insertComment(Call c) {
        Map<String, Object> in = c.map("comment");
        long topicType = l(in.get("topicType")) == 0 ? G_TALK : l(in.get("topicType"));
        Map<String, Object> target = commentTarget(c.db, in.get("topicId"), topicType);
        long from = l(in.get("fromUid")) > 0 ? l(in.get("fromUid")) : l(c.me().get("id"));
        Map<String, Object> u = AccountApi.userRow(c.db, from);
        if (s(in.get("content")).trim().isEmpty() && c.list("commentExts").isEmpty()) throw new ApiError(StubServer.BAD, "评论内容不能为空");
        List<Object> ext = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (Object o : c.list("commentExts")) if (o instanceof Map) {
            Map<?, ?> e = (Map<?, ?>) o;
            ext.add(map("extType", l(e.get("extType")), "extUrl", s(e.get("extUrl")), "extTime", l(e.get("extTime")), "extFaceUrl", s(e.get("extFaceUrl"))));
            urls.add(s(e.get("extUrl")));
        }
        Map<String, Object> cm = c.db.insert("comments", map("topicId", target.get("id"), "topicType", topicType, "fromUid", from,
                "fromNickName", s(in.get("fromNickName")).isEmpty() ? s(u.get("nickName")) : s(in.get("fromNickName")),
                "fromIconUrl", s(in.get("fromIconUrl")).isEmpty() ? s(u.get("face")) : s(in.get("fromIconUrl")),
                "content", s(in.get("content")), "type", l(in.get("type")) == 0 ? 4L : l(in.get("type")), "commentExts", ext,
                "extUrls", String.join(",", urls), "status", 1L, "stick", 0L, "replySum", 0L, "voteSum", 0L, "stampSum", 0L));
        target.put("commentSum", l(target.get("commentSum")) + 1);
        long owner = topicType == G_ARTICLE ? 0 : l(target.get("userId"));
        op(c.db, owner, from, 2, refsOf(cm), " 评论了你的动态");
        return cm.get("id");
    }

    private static Object commentList(Call c) {
        long viewer = c.viewer("userId"), topicType = c.num("topicType", G_TALK);
        commentTarget(c.db, c.raw("topicId"), topicType);
        Set<String> skip = new HashSet<>();
        for (Object id : c.list("ids")) skip.add(s(id));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> cm : newestFirst(c.db.where("comments", "topicId", c.raw("topicId"), "topicType", topicType, "status", 1L)))
            if (!skip.contains(s(cm.get("id")))) out.add(commentBean(c.db, cm, viewer));
        return page(out, c);
    }

    private static Object commentListByUser(Call c) {
        long me = c.uid("userId"), topicType = c.num("topicType", G_TALK);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> cm : newestFirst(c.db.where("comments", "topicId", c.raw("topicId"), "topicType", topicType, "fromUid", me, "status", 1L)))
            out.add(commentBean(c.db, cm, me));
        return out;
    }

    private static Map<String, Object> liveComment(Store db, Object id) {
        Map<String, Object> cm = db.get("comments", id);
        if (cm == null || l(cm.get("status")) != 1) throw StubServer.missing("comment " + s(id));
        return cm;
    }

    /** {commentDTO, pageInfo: Pages<ReplyBean{reply, voteJnl, replyExts}>}. */
    private static Object commentDetails(Call c) {
        long viewer = c.viewer("userId");
        Map<String, Object> cm = liveComment(c.db, c.map("comment").get("id"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : repliesOf(c.db, cm.get("id")))
            out.add(map("reply", shape(r, REPLY), "voteJnl", voteOf(c.db, viewer, G_REPLY, r.get("id")), "replyExts", exts(r.get("replyExts"))));
        return map("commentDTO", commentDTO(c.db, cm, viewer), "pageInfo", page(out, c));
    }

    /**
     * ReplyParams{reply{commentId, content, from*, replyId, replyType (1 to the comment, 2 to a
     * reply), to*, type}, replyExts[]}; targetId/activityId are read where commentId/replyId are missing.
     */
    private static Object insertReply(Call c) {
        Map<String, Object> in = c.map("reply");
        Object commentId = in.containsKey("commentId") ? in.get("commentId") : in.get("targetId");
        Object replyId = in.containsKey("replyId") ? in.get("replyId") : in.get("activityId");
        Map<String, Object> cm = liveComment(c.db, commentId);
        long from = l(in.get("fromUid")) > 0 ? l(in.get("fromUid")) : l(c.me().get("id"));
        Map<String, Object> u = AccountApi.userRow(c.db, from);
        long replyType = l(in.containsKey("replyType") ? in.get("replyType") : in.get("type"));
        Map<String, Object> parent = replyType == 2 ? c.db.get("replies", replyId) : null;
        if (replyType == 2 && (parent == null || !eq(parent.get("commentId"), cm.get("id")))) throw StubServer.missing("reply " + s(replyId));
        if (s(in.get("content")).trim().isEmpty() && c.list(c.raw("replyExts") != null ? "replyExts" : "ext").isEmpty())
            throw new ApiError(StubServer.BAD, "回复内容不能为空");
        List<Object> ext = new ArrayList<>();
        for (Object o : c.list(c.raw("replyExts") != null ? "replyExts" : "ext")) if (o instanceof Map) {
            Map<?, ?> e = (Map<?, ?>) o;
            ext.add(map("extType", l(e.get("extType")), "extUrl", s(e.get("extUrl")), "extTime", l(e.get("extTime")), "extFaceUrl", s(e.get("extFaceUrl"))));
        }
        Map<String, Object> to = parent != null ? c.db.get("users", parent.get("fromUid")) : null;
        Object contentType = in.containsKey("replyType") ? in.get("type") : in.get("contentType");
        Map<String, Object> r = c.db.insert("replies", map("commentId", cm.get("id"), "replyId", parent == null ? 0L : parent.get("id"),
                "replyType", parent == null ? 1L : 2L, "content", s(in.get("content")), "type", l(contentType) == 0 ? 4L : l(contentType),
                "fromUid", from, "fromNickName", s(in.get("fromNickName")).isEmpty() ? s(u.get("nickName")) : s(in.get("fromNickName")),
                "fromIconUrl", s(in.get("fromIconUrl")).isEmpty() ? s(u.get("face")) : s(in.get("fromIconUrl")),
                "toUid", parent == null ? cm.get("fromUid") : parent.get("fromUid"),
                "toNickName", parent == null ? cm.get("fromNickName") : to == null ? parent.get("fromNickName") : to.get("nickName"),
                "toIconUrl", parent == null ? cm.get("fromIconUrl") : to == null ? parent.get("fromIconUrl") : to.get("face"),
                "replyExts", ext, "status", 1L, "replySum", 0L, "voteSum", 0L, "stampSum", 0L));
        cm.put("replySum", l(cm.get("replySum")) + 1);
        if (parent != null) parent.put("replySum", l(parent.get("replySum")) + 1);
        Map<String, Object> target = c.db.get(l(cm.get("topicType")) == G_ARTICLE ? "articles" : "talks", cm.get("topicId"));
        if (target != null) target.put("replySum", l(target.get("replySum")) + 1);
        Map<String, Object> refs = refsOf(cm);
        refs.put("replyId", r.get("id"));
        if (parent != null) refs.put("parentId", parent.get("id"));
        op(c.db, l(r.get("toUid")), from, parent == null ? 3 : 4, refs, parent == null ? " 回复了你的评论" : " 回复了你");
        return r.get("id");
    }

    // ---------------------------------------------------------------- votes

    /** Sets the voter's status on the target and moves the target's like/stamp counts to match. */
    private static Object vote(Call c, Map<String, Object> in) {
        int group = (int) l(in.get("targetGroup"));
        long userId = l(in.get("userId")) > 0 ? l(in.get("userId")) : l(c.me().get("id"));
        long status = l(in.get("voteStatus"));
        if (status < 0 || status > 2 || group == G_ARTICLE && status > 1) throw new ApiError(StubServer.BAD, "voteStatus " + status);
        String table = group == G_TALK ? "talks" : group == G_COMMENT ? "comments" : group == G_REPLY ? "replies" : group == G_ARTICLE ? "articles" : null;
        if (table == null) throw new ApiError(StubServer.BAD, "targetGroup " + group);
        Map<String, Object> target = c.db.get(table, in.get("targetId"));
        if (target == null || l(target.get("status")) != 1) throw StubServer.missing("vote target");
        Map<String, Object> u = AccountApi.userRow(c.db, userId);
        Map<String, Object> v = c.db.find("votes", "userId", userId, "targetGroup", (long) group, "targetId", target.get("id"));
        if (v == null) v = c.db.insert("votes", map("userId", userId, "targetGroup", (long) group, "targetId", target.get("id"), "voteStatus", 0L,
                "userName", s(u.get("nickName")), "userFace", s(u.get("face")), "userMobile", s(u.get("mobile")), "voteName", "", "remark", ""));
        long old = l(v.get("voteStatus"));
        if (old == 1) target.put("voteSum", l(target.get("voteSum")) - 1);
        if (old == 2) target.put("stampSum", l(target.get("stampSum")) - 1);
        if (status == 1) target.put("voteSum", l(target.get("voteSum")) + 1);
        if (status == 2) target.put("stampSum", l(target.get("stampSum")) + 1);
        v.put("voteStatus", status);
        v.put("voteTime", now());
        if (status == 1 && old != 1 && group != G_ARTICLE) {
            Map<String, Object> refs = group == G_TALK ? map("talkId", target.get("id"))
                    : group == G_COMMENT ? refsOf(target) : refsOf(c.db.get("comments", target.get("commentId")));
            if (group == G_REPLY) refs.put("replyId", target.get("id"));
            refs.put("voteId", v.get("id"));
            op(c.db, l(target.get(group == G_TALK ? "userId" : "fromUid")), userId, group == G_TALK ? 5 : group == G_COMMENT ? 6 : 7, refs, " 赞了你");
        }
        return status;
    }

    // ---------------------------------------------------------------- follows (row: u1 is followed by u2)

    private static boolean follows(Store db, long follower, long followed) {
        return db.find("follows", "u1", followed, "u2", follower, "status", 1L) != null;
    }

    /** 0 none, 1 the other follows me, 2 I follow the other, 3 both. */
    static long relation(Store db, long me, long other) {
        return (follows(db, other, me) ? 1 : 0) + (follows(db, me, other) ? 2 : 0);
    }

    /** Follow rows whose ownerKey is the user; each shown with the person under otherKey. */
    private static Object follows(Call c, String ownerKey, String otherKey, boolean onlyNew) {
        long owner = c.uid("userId");
        List<Map<String, Object>> rows = newestFirst(c.db.where("follows", ownerKey, owner, "status", 1L));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : rows) {
            if (onlyNew && l(f.get("checkStatus")) != 0) continue;
            Map<String, Object> other = c.db.get("users", f.get(otherKey));
            if (other == null) continue;
            Map<String, Object> v = shape(f, "checkStatus#,createTime,id#,modifyTime,u1#,u2#");
            v.put("faceUrl", s(other.get("face")));
            v.put("userName", s(other.get("nickName")));
            v.put("horoscope", s(other.get("horoscope")));
            v.put("sex", l(other.get("sex")));
            v.put("status", relation(c.db, owner, l(other.get("id"))));
            out.add(v);
            if (onlyNew) f.put("checkStatus", 1L);
        }
        return page(out, c);
    }

    /** {userId (the actor), u (the other), status}: status 0/1 follows, 2/3 unfollows; without it, toggles. */
    private static Object addFollowing(Call c) {
        long me = c.uid("userId"), other = c.num("u");
        AccountApi.userRow(c.db, other);
        if (me == other) throw new ApiError(StubServer.REFUSED, "不能关注自己");
        String st = c.str("status");
        boolean follow = st.isEmpty() ? !follows(c.db, me, other) : l(st) < 2;
        Map<String, Object> f = c.db.find("follows", "u1", other, "u2", me);
        if (follow && (f == null || l(f.get("status")) != 1)) {
            if (f == null) f = c.db.insert("follows", map("u1", other, "u2", me));
            f.put("status", 1L);
            f.put("checkStatus", 0L);
            f.put("modifyTime", now());
            Map<String, Object> u = c.db.get("users", me);
            MsgApi.notify(c.db, other, MsgApi.TALK, "新粉丝", (u == null ? "有人" : s(u.get("nickName"))) + " 关注了你", me);
        } else if (!follow && f != null) {
            f.put("status", 0L);
            f.put("modifyTime", now());
        }
        return relation(c.db, me, other);
    }

    // ---------------------------------------------------------------- articles, collections, banners

    private static boolean published(Map<String, Object> a) {
        return l(a.get("status")) == 1 && Store.millis(a.get("startTime")) <= System.currentTimeMillis();
    }

    private static List<Object> articleInfos(Store db, List<Map<String, Object>> rows) {
        rows.sort((a, b) -> {
            int t = Long.compare(l(b.get("isStick")), l(a.get("isStick")));
            return t != 0 ? t : s(b.get("startTime")).compareTo(s(a.get("startTime")));
        });
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : rows) out.add(article(db, a));
        return out;
    }

    private static Map<String, Object> article(Store db, Map<String, Object> a) {
        Map<String, Object> v = shape(a, ARTICLE);
        Map<String, Object> type = db.get("articleTypes", a.get("articleTypeId"));
        if (type != null) v.put("typeName", s(type.get("name")));
        v.put("totalComment", l(a.get("commentSum")) + l(a.get("replySum")));
        return v;
    }

    /** Articles that start today; the three latest ones when none does. */
    private static Object articlesDaily(Call c) {
        List<Map<String, Object>> today = c.db.filter("articles", a -> published(a) && s(a.get("startTime")).startsWith(Store.today()));
        List<Object> out = articleInfos(c.db, today.isEmpty() ? c.db.filter("articles", SquareApi::published) : today);
        return new ArrayList<>(out.subList(0, Math.min(3, out.size())));
    }

    private static Object articleDetail(Call c) {
        Map<String, Object> a = c.db.get("articles", c.num("articleId"));
        if (a == null || !published(a)) throw StubServer.missing("article");
        a.put("browseSum", l(a.get("browseSum")) + 1);
        long viewer = c.viewer("userId");
        Map<String, Object> col = c.db.find("collections", "userId", viewer, "targetId", a.get("id"), "type", (long) G_ARTICLE);
        List<Object> ads = ads(c.db, l(c.db.settings.getOrDefault("articleAdGroup", 5L)));
        return map("article", article(c.db, a), "collectionStatus", col == null ? 0L : l(col.get("status")),
                "advertising", ads.isEmpty() ? shape(null, AD) : ads.get(0), "voteStatus", voteOf(c.db, viewer, G_ARTICLE, a.get("id")).get("voteStatus"));
    }

    /** {targetId, targetType (4 article), status}: status 1 collects, 0 drops. */
    private static Object addCollection(Call c) {
        long me = l(c.me().get("id")), type = c.num("targetType", G_ARTICLE);
        Map<String, Object> a = c.db.get("articles", c.num("targetId"));
        if (type != G_ARTICLE || a == null || !published(a)) throw StubServer.missing("article");
        Map<String, Object> col = c.db.find("collections", "userId", me, "targetId", a.get("id"), "type", type);
        if (col == null) col = c.db.insert("collections", map("userId", me, "targetId", a.get("id"), "type", type, "remark", ""));
        col.put("status", c.num("status", 1) == 0 ? 0L : 1L);
        col.put("collectTime", now());
        col.put("modifyTime", now());
        return col.get("status");
    }

    private static Object collections(Call c) {
        long me = c.uid("userId");
        List<Map<String, Object>> rows = c.db.where("collections", "userId", me, "status", 1L);
        rows.sort((x, y) -> s(y.get("collectTime")).compareTo(s(x.get("collectTime"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> col : rows) {
            Map<String, Object> a = c.db.get("articles", col.get("targetId"));
            if (a == null) continue;
            Map<String, Object> v = shape(col, "collectTime,id#,modifyTime,remark,status#,targetId#,type#,userId#");
            v.put("headLine", s(a.get("headline")));
            v.put("targetName", s(a.get("headline")));
            v.put("tartgetUrl", s(a.get("bannerUrl")));
            v.put("browseSum", l(a.get("browseSum")));
            v.put("initBrowseSum", l(a.get("initBrowseSum")));
            v.put("style", l(a.get("style")));
            out.add(v);
        }
        return page(out, c);
    }

    /** Banners of a group that are on and running now, stuck ones first, then by sort. */
    static List<Object> ads(Store db, long group) {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> rows = db.filter("advertising", a -> l(a.get("groups")) == group && l(a.get("status")) == 1
                && Store.millis(a.get("startTime")) <= now && (s(a.get("endTime")).isEmpty() || Store.millis(a.get("endTime")) > now));
        rows.sort(Comparator.comparingLong((Map<String, Object> a) -> -l(a.get("stick"))).thenComparingLong(a -> l(a.get("sort"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : rows) out.add(shape(a, AD));
        return out;
    }
}
