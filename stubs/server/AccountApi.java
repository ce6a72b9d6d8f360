/*
 * Part of the server stand-in (see StubServer): start-up points, SMS codes, login and account
 * changes, user profile and tags, invitation codes, feedback, blacklist, reports and uploads
 * (ApiService).
 */
package server;

import server.StubServer.ApiError;
import server.StubServer.Call;
import server.StubServer.Part;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static server.Store.eq;
import static server.Store.l;
import static server.Store.now;
import static server.Store.s;
import static server.StubServer.map;
import static server.StubServer.page;
import static server.StubServer.shape;

final class AccountApi {
    static final String USER = "id#,nickName,face,mobile,sex#,birthDay,birthTime,horoscope,motto,cipherBinding,complete#,status#,createTime,modifyTime";
    static final String USER_INFO = "id#,createTime,modifyTime,status#,userId#,remark,nickName,realName,idCard,mobile,profession,email,age#,"
            + "birthDay,birthTime,horoscope,sex#,currentProvince,currentCity,currentCounty,currentArea,homeProvince,homeCity,homeCounty,homeArea";
    static final String RULE = "id#,userId#,status#,createTime,updateTime,ruleContent,sort#,online#,remark";
    static final String LABEL = "createTime,id#,modifyTime,profession,remark,sort#,status#,tagName,tagType#,userId#";
    private static final String[] USER_KEYS = {"nickName", "face", "sex", "birthDay", "birthTime", "motto"};
    private static final String[] INFO_KEYS = {"realName", "idCard", "profession", "email", "currentProvince", "currentCity", "currentCounty",
            "currentArea", "homeProvince", "homeCity", "homeCounty", "homeArea"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(StubServer s) {
        // start-up (MainActivity)
        s.route("/divine/switchs/sysCodeSwitch", AccountApi::checkUpdate);
        s.route("/divine/points/insertSourctPoint", c -> keep(c, "sourcePoints", "platfrom", "userId", "mobile", "appVersion"));
        s.route("/divine/msg/insertUserMsg", AccountApi::insertUserMsg);
        s.route("/divine/points/insertDevicePoint", AccountApi::insertDevicePoint);
        s.route("/divine/msg/unBindUserMsg", AccountApi::unBindUserMsg);
        // account
        s.route("/divine/msg/msgCode", AccountApi::msgCode);
        s.route("/divine/users/encryptByDES", c -> des(c, c.need("password")));
        s.route("/divine/users/userLoginByMobile", AccountApi::login);
        s.route("/divine/users/forgetPassword", AccountApi::forgetPassword);
        s.route("/divine/users/userFirstSetPassword", AccountApi::firstSetPassword);
        s.route("/divine/users/userModifyPassword", AccountApi::modifyPassword);
        s.route("/divine/users/userModifyMobile", AccountApi::modifyMobile);
        s.route("/divine/users/userModifyInfo", AccountApi::modifyInfo);
        s.route("/divine/users/updateCompleteByUserId", AccountApi::updateComplete);
        s.route("/divine/users/getUserInfo", c -> map("user", user(c.me()), "userInfo", userInfo(c.me())));
        s.route("/divine/users/getUserSimple", c -> simple(c.db, userRow(c.db, c.uid("userId"))));
        // tags
        s.route("/divine/tags/getTagsLists", AccountApi::tagGroups);
        s.route("/divine/usertags/getUserTags", AccountApi::userTags);
        s.route("/divine/usertags/saveUserTags", AccountApi::saveUserTags);
        s.route("/divine/usertags/updateStatusByBatch", AccountApi::deleteUserTags);
        // invitation, feedback, blacklist, reports
        s.route("/divine/reffer/getRefferrerInfo", AccountApi::referrerInfo);
        s.route("/divine/reffer/insertRefferrer", AccountApi::insertReferrer);
        s.route("/divine/sug/addSug", AccountApi::feedback);
        s.route("/divine/block/getBlankList", AccountApi::blockList);
        s.route("/divine/block/insert", AccountApi::block);
        s.route("/divine/block/delete", AccountApi::unblock);
        s.route("/divine/talk/reportTalk", AccountApi::reportTalk);
        // files
        s.route("/divine/files/uploadFileByUser", AccountApi::uploadFile);
        s.route("/divine/files/uploadFilesByUser", AccountApi::uploadFiles);
    }

    // ---------------------------------------------------------------- start-up

    /**
     * UpdateInfo for the version name the app sends (code) on its platform: versionStatus 1 when
     * the newest version record is newer; versionSwitch and active (forced) come from that record.
     */
    private static Object checkUpdate(Call c) {
        String mine = c.need("code");
        long platform = c.num("platForm", 2);
        Map<String, Object> newest = null;
        for (Map<String, Object> v : c.db.where("versions", "platForm", platform))
            if (newest == null || compareVersions(s(v.get("versionName")), s(newest.get("versionName"))) > 0) newest = v;
        if (newest == null) return map("versionStatus", 0L, "versionSwitch", 0L, "active", 0L, "url", "", "versionName", mine);
        boolean newer = compareVersions(s(newest.get("versionName")), mine) > 0;
        return map("versionStatus", newer ? 1L : 0L, "versionSwitch", l(newest.get("versionSwitch")), "active", newer ? l(newest.get("active")) : 0L,
                "url", s(newest.get("url")), "versionName", s(newest.get("versionName")), "downloadUrl", s(newest.get("downloadUrl")),
                "description", s(newest.get("description")));
    }

    /** Compares dotted version names number by number ("1.10.0" > "1.9.2"). */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("[^0-9]+"), y = b.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? l(x[i]) : 0, q = i < y.length ? l(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    /** Stores the named body fields as one row of the table; answers the row id. */
    private static Object keep(Call c, String table, String... keys) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String k : keys) row.put(k, c.raw(k));
        return c.db.insert(table, row).get("id");
    }

    /** Binds the push registration id to the user (one binding per user, replaced on change). */
    private static Object insertUserMsg(Call c) {
        long userId = c.num("userId");
        String reg = c.str("registrationId");
        Map<String, Object> row = c.db.find("userMsgs", "userId", userId);
        if (row == null) row = c.db.insert("userMsgs", map("userId", userId, "registrationId", reg, "status", 1L));
        row.put("registrationId", reg);
        row.put("status", 1L);
        row.put("modifyTime", now());
        return row.get("id");
    }

    private static Object insertDevicePoint(Call c) {
        Map<String, Object> device = c.map("device");
        return c.db.insert("devicePoints", map("userId", device.get("userId"), "deviceName", device.get("deviceName"),
                "appNames", c.raw("appNames"))).get("id");
    }

    /** Logout: the push binding is dropped and the caller's token stops being valid. */
    private static Object unBindUserMsg(Call c) {
        long userId = c.num("userId");
        for (Map<String, Object> r : c.db.where("userMsgs", "userId", userId)) {
            r.put("status", 0L);
            r.put("modifyTime", now());
        }
        Map<String, Object> me = c.meOrNull();
        if (me != null && l(me.get("id")) == userId) c.db.rows("tokens").removeIf(t -> eq(t.get("token"), c.token));
        return "已退出登录";
    }

    // ---------------------------------------------------------------- codes and passwords

    /** Makes up a 6-digit code (the app checks for 6 digits), keeps it per phone and prints it. */
    private static Object msgCode(Call c) {
        String mobile = c.need("mobile");
        String type = c.str("msgType").isEmpty() ? "1" : c.str("msgType");
        if (!mobile.matches("1\\d{10}")) throw new ApiError(StubServer.BAD, "手机号码不正确");
        if ("2".equals(type) && c.db.find("users", "mobile", mobile) == null) throw new ApiError(StubServer.MISSING, "该手机号未注册");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        for (Map<String, Object> old : c.db.where("smsCodes", "mobile", mobile, "msgType", type)) old.put("used", 1L);
        c.db.insert("smsCodes", map("mobile", mobile, "msgType", type, "code", code, "used", 0L, "sentAt", System.currentTimeMillis()));
        System.out.println("[stub-server] SMS code for " + mobile + " (msgType " + type + "): " + code);
        return "验证码已发送";
    }

    /** Checks and uses up the latest code sent to the phone for that purpose. */
    private static void checkCode(Call c, String mobile, String type, String code) {
        long minutes = l(c.db.settings.getOrDefault("codeMinutes", 10L));
        Map<String, Object> hit = null;
        for (Map<String, Object> r : c.db.where("smsCodes", "mobile", mobile, "msgType", type, "used", 0L)) hit = r;
        if (hit == null || !eq(hit.get("code"), code) || System.currentTimeMillis() - l(hit.get("sentAt")) > minutes * 60_000)
            throw new ApiError(StubServer.REFUSED, "验证码错误或已失效");
        hit.put("used", 1L);
    }

    /** DES (ECB, PKCS5) of the text with the seed's key, Base64: what the app then sends as password. */
    static String des(Call c, String plain) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(c, Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** A password as sent by the app must be one this server's encryptByDES made. */
    private static String checkedCipher(Call c, String sent) {
        try {
            String plain = new String(cipher(c, Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
            if (plain.length() < 6 || plain.length() > 20) throw new ApiError(StubServer.BAD, "密码长度为6-20位");
            return sent;
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new ApiError(StubServer.BAD, "密码未经加密");
        }
    }

    private static Cipher cipher(Call c, int mode) throws Exception {
        byte[] key = s(c.db.settings.getOrDefault("desKey", "muma-key")).getBytes(StandardCharsets.UTF_8);
        Cipher ci = Cipher.getInstance("DES/ECB/PKCS5Padding");
        ci.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return ci;
    }

    // ---------------------------------------------------------------- login and account

    /** loginType 1: password; 2: SMS code, which registers the phone when it is new. */
    private static Object login(Call c) throws Exception {
        String mobile = c.need("mobile");
        Map<String, Object> u = c.db.find("users", "mobile", mobile);
        if (c.num("loginType") == 1) {
            if (u == null) throw new ApiError(StubServer.MISSING, "该手机号未注册");
            if (s(u.get("password")).isEmpty()) throw new ApiError(StubServer.REFUSED, "尚未设置密码，请使用验证码登录");
            if (!s(u.get("password")).equals(checkedCipher(c, c.need("password")))) throw new ApiError(StubServer.REFUSED, "密码错误");
        } else {
            checkCode(c, mobile, "1", c.need("msg"));
            if (u == null) u = newUser(c.db, mobile);
        }
        if (l(u.get("status")) != 1) throw new ApiError(StubServer.REFUSED, "账号已停用");
        Map<String, Object> t = c.db.insert("tokens", map("userId", u.get("id"), "token", UUID.randomUUID().toString().replace("-", ""),
                "refreshToken", UUID.randomUUID().toString().replace("-", "")));
        u.put("lastLoginTime", now());
        List<Object> rules = new ArrayList<>();
        for (Map<String, Object> r : c.db.where("rules", "userId", u.get("id"))) rules.add(shape(r, RULE));
        return map("token", t.get("token"), "refreshToken", t.get("refreshToken"), "user", user(u), "userInfo", userInfo(u), "rules", rules);
    }

    /** A new phone: a new user with an invitation code of its own and the new-user coupons. */
    private static Map<String, Object> newUser(Store db, String mobile) {
        Map<String, Object> u = db.insert("users", map("mobile", mobile, "nickName", "用户" + mobile.substring(mobile.length() - 4),
                "face", "", "complete", 0L, "cipherBinding", "0", "status", 1L));
        long id = l(u.get("id"));
        String code;
        for (long n = id; ; n++) {
            code = String.format("%06d", (n * 7919 + 104729) % 1_000_000);
            if (db.find("users", "inviteCode", code) == null) break;
        }
        u.put("inviteCode", code);
        Calendar cal = Calendar.getInstance();
        for (Map<String, Object> t : db.rows("bonusTemplates")) {
            String start = now();
            cal.setTimeInMillis(System.currentTimeMillis() + l(t.get("days")) * 86_400_000L);
            String end = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
            db.insert("bonus", map("userId", id, "augarId", 0L, "bonusName", t.get("bonusName"), "bonusType", t.get("bonusType"),
                    "bonusTypeName", t.get("bonusTypeName"), "bonusStatus", 1L, "startTime", start, "endTime", end,
                    "totalAmount", t.get("totalAmount"), "realAmount", t.get("realAmount"), "remark", t.get("remark")));
        }
        return u;
    }

    private static Object forgetPassword(Call c) {
        String mobile = c.need("mobile");
        Map<String, Object> u = c.db.find("users", "mobile", mobile);
        if (u == null) throw new ApiError(StubServer.MISSING, "该手机号未注册");
        checkCode(c, mobile, "2", c.need("msg"));
        setPassword(u, checkedCipher(c, c.need("password")));
        c.db.rows("tokens").removeIf(t -> eq(t.get("userId"), u.get("id"))); // sessions end with the old password
        return true;
    }

    private static Object firstSetPassword(Call c) {
        Map<String, Object> u = c.me();
        if (!s(u.get("password")).isEmpty()) throw new ApiError(StubServer.REFUSED, "密码已设置，请修改密码");
        setPassword(u, checkedCipher(c, c.need("password")));
        return true;
    }

    /** A wrong old password answers success with data false, as UpdatePwdActivity reads it. */
    private static Object modifyPassword(Call c) {
        Map<String, Object> u = c.me();
        if (!s(u.get("password")).equals(c.str("oldPassword"))) return false;
        setPassword(u, checkedCipher(c, c.need("password")));
        return true;
    }

    private static void setPassword(Map<String, Object> u, String cipher) {
        u.put("password", cipher);
        u.put("cipherBinding", "1");
        u.put("modifyTime", now());
    }

    private static Object modifyMobile(Call c) {
        Map<String, Object> u = c.me();
        String newMobile = c.need("newMobile");
        if (!eq(u.get("mobile"), c.str("oldMobile"))) throw new ApiError(StubServer.REFUSED, "原手机号不正确");
        if (!newMobile.matches("1\\d{10}")) throw new ApiError(StubServer.BAD, "手机号码不正确");
        if (c.db.find("users", "mobile", newMobile) != null) throw new ApiError(StubServer.REFUSED, "该手机号已被使用");
        checkCode(c, newMobile, "1", c.need("msg"));
        u.put("mobile", newMobile);
        u.put("modifyTime", now());
        return newMobile;
    }

    /** ModifyInfo{user{...}, userInfo{...}}: known fields are copied; the horoscope follows the birthday. Only updateComplete marks the profile complete. */
    private static Object modifyInfo(Call c) {
        Map<String, Object> u = c.me();
        Map<String, Object> user = c.map("user"), info = c.map("userInfo");
        for (String k : USER_KEYS) if (user.containsKey(k)) u.put(k, user.get(k));
        for (String k : INFO_KEYS) if (info.containsKey(k)) u.put(k, info.get(k));
        if (user.containsKey("birthDay")) u.put("horoscope", ConstellationApi.signOf(s(u.get("birthDay"))));
        u.put("modifyTime", now());
        return "保存成功";
    }

    private static Object updateComplete(Call c) {
        Map<String, Object> u = userRow(c.db, c.uid("userId"));
        Map<String, Object> me = c.me();
        if (!eq(me.get("id"), u.get("id"))) throw new ApiError(StubServer.REFUSED, "不能修改他人资料");
        u.put("complete", c.num("complete", 1));
        return u.get("complete");
    }

    static Map<String, Object> userRow(Store db, long id) {
        Map<String, Object> u = db.get("users", id);
        if (u == null) throw StubServer.missing("user " + id);
        return u;
    }

    static Map<String, Object> user(Map<String, Object> u) {
        return shape(u, USER);
    }

    static Map<String, Object> userInfo(Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>(u);
        v.put("userId", u.get("id"));
        String birth = s(u.get("birthDay"));
        if (birth.length() >= 4) v.put("age", (long) (Calendar.getInstance().get(Calendar.YEAR) - l(birth.substring(0, 4))));
        return shape(v, USER_INFO);
    }

    /** UserSimpleInfo: the profile head with follower counts. */
    static Map<String, Object> simple(Store db, Map<String, Object> u) {
        Map<String, Object> v = shape(u, "id#,face,nickName,horoscope,sex#,motto,mobile,complete#");
        v.put("userId", u.get("id"));
        v.put("fansNum", (long) db.where("follows", "u1", u.get("id"), "status", 1L).size());
        v.put("followNum", (long) db.where("follows", "u2", u.get("id"), "status", 1L).size());
        return v;
    }

    // ---------------------------------------------------------------- tags

    /** Tag groups, each with the tags meant for the profession (tags without one are for all). */
    private static Object tagGroups(Call c) {
        String profession = c.str("profession");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : c.db.where("tagGroups", "status", 1L)) {
            Map<String, Object> v = shape(g, "id#,name,sort#,status#,createTime,modifyTime");
            List<Object> tags = new ArrayList<>();
            for (Object t : (List<?>) g.getOrDefault("tags", new ArrayList<>())) {
                @SuppressWarnings("unchecked") Map<String, Object> tag = (Map<String, Object>) t;
                String p = s(tag.get("profession"));
                if (p.isEmpty() || profession.isEmpty() || p.equals(profession)) tags.add(shape(tag, "id#,profession,type#,name,status#,sort#"));
            }
            v.put("tags", tags);
            out.add(v);
        }
        return out;
    }

    private static Object userTags(Call c) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : c.db.where("userTags", "userId", c.uid("userId"), "status", 1L)) out.add(shape(t, LABEL));
        return out;
    }

    private static Object saveUserTags(Call c) {
        long me = l(c.me().get("id"));
        long added = 0;
        for (Object o : c.list("userTags")) {
            @SuppressWarnings("unchecked") Map<String, Object> t = (Map<String, Object>) o;
            if (s(t.get("tagName")).isEmpty()) continue;
            Map<String, Object> row = c.db.find("userTags", "userId", me, "tagName", t.get("tagName"), "tagType", l(t.get("tagType")));
            if (row == null) {
                c.db.insert("userTags", map("userId", me, "profession", s(t.get("profession")), "tagName", t.get("tagName"),
                        "tagType", l(t.get("tagType")), "status", 1L, "sort", 0L, "remark", ""));
                added++;
            } else if (l(row.get("status")) != 1) {
                row.put("status", 1L);
                row.put("modifyTime", now());
                added++;
            }
        }
        return added;
    }

    private static Object deleteUserTags(Call c) {
        long me = c.uid("userId");
        long n = 0;
        for (Object id : c.list("ids")) {
            Map<String, Object> row = c.db.find("userTags", "id", id, "userId", me);
            if (row != null && l(row.get("status")) == 1) {
                row.put("status", 0L);
                row.put("modifyTime", now());
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- invitation, feedback, blacklist

    private static Object referrerInfo(Call c) {
        Map<String, Object> r = c.db.find("referrers", "userId", c.uid("userId"), "status", 1L);
        return r == null ? null : shape(r, "id#,userId#,userName,mobile,referrerNo,createTime,modifyTime,status#,referrerName,remark");
    }

    private static Object insertReferrer(Call c) {
        Map<String, Object> u = userRow(c.db, c.uid("userId"));
        String no = c.need("referrerNo");
        Map<String, Object> inviter = c.db.find("users", "inviteCode", no);
        if (inviter == null) throw new ApiError(StubServer.MISSING, "邀请码错误，请重新输入");
        if (eq(inviter.get("id"), u.get("id"))) throw new ApiError(StubServer.REFUSED, "不能填写自己的邀请码");
        if (c.db.find("referrers", "userId", u.get("id"), "status", 1L) != null) throw new ApiError(StubServer.REFUSED, "已填写过邀请码");
        return c.db.insert("referrers", map("userId", u.get("id"), "userName", u.get("nickName"), "mobile", u.get("mobile"),
                "referrerNo", no, "referrerId", inviter.get("id"), "referrerName", inviter.get("nickName"), "status", 1L, "remark", "")).get("id");
    }

    /** Feedback{sugImages[{imageUrl}], suggestions{concateway,userName,content}} or without images. */
    private static Object feedback(Call c) {
        Map<String, Object> sug = c.map("suggestions");
        if (s(sug.get("content")).trim().isEmpty()) throw new ApiError(StubServer.BAD, "请填写反馈内容");
        List<Object> images = new ArrayList<>();
        for (Object o : c.list("sugImages")) if (o instanceof Map) images.add(((Map<?, ?>) o).get("imageUrl"));
        return c.db.insert("suggestions", map("userId", c.viewer("userId"), "concateway", s(sug.get("concateway")),
                "userName", s(sug.get("userName")), "content", sug.get("content"), "images", images, "status", 0L)).get("id");
    }

    private static Object blockList(Call c) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : c.db.where("blocks", "userId", c.uid("userId"), "status", 1L)) {
            Map<String, Object> u = c.db.get("users", b.get("blockUserId"));
            if (u == null) continue;
            Map<String, Object> v = shape(u, "nickName,face,horoscope,sex#");
            v.put("userId", u.get("id"));
            out.add(v);
        }
        return page(out, c);
    }

    private static Object block(Call c) {
        long me = c.uid("userId"), other = c.num("blockUserId");
        userRow(c.db, other);
        if (me == other) throw new ApiError(StubServer.REFUSED, "不能拉黑自己");
        Map<String, Object> b = c.db.find("blocks", "userId", me, "blockUserId", other);
        if (b == null) b = c.db.insert("blocks", map("userId", me, "blockUserId", other));
        b.put("status", 1L);
        b.put("modifyTime", now());
        return b.get("id");
    }

    private static Object unblock(Call c) {
        Map<String, Object> b = c.db.find("blocks", "userId", c.uid("userId"), "blockUserId", c.num("blockUserId"), "status", 1L);
        if (b == null) throw StubServer.missing("blacklist entry");
        b.put("status", 0L);
        b.put("modifyTime", now());
        return b.get("id");
    }

    /** Report of a talk (targetType 2) or a user (6). */
    private static Object reportTalk(Call c) {
        long type = c.num("targetType");
        if (type == 2 && c.db.get("talks", c.num("targetId")) == null) throw StubServer.missing("talk");
        if (type == 6) userRow(c.db, c.num("targetId"));
        Map<String, Object> r = c.db.insert("reports", map("targetId", c.num("targetId"), "targetType", type, "reportUserId", c.viewer("reportUserId"),
                "reportedUserId", c.num("reportedUserId"), "content", c.str("content"), "status", 0L));
        if (type == 2) {
            Map<String, Object> t = c.db.get("talks", c.num("targetId"));
            t.put("report", l(t.get("report")) + 1);
        }
        return r.get("id");
    }

    // ---------------------------------------------------------------- files

    /** Multipart part "file"; data is the URL the file is served at. */
    private static Object uploadFile(Call c) throws Exception {
        for (Part p : c.parts) if ("file".equals(p.name)) return c.srv.keepFile(p, c.viewer("userId")).get("url");
        throw new ApiError(StubServer.BAD, "file is required");
    }

    /** Multipart parts "files"; data is [{url}] in the order sent. */
    private static Object uploadFiles(Call c) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Part p : c.parts) {
            Map<String, Object> f = c.srv.keepFile(p, c.viewer("userId"));
            out.add(map("id", f.get("id"), "url", f.get("url"), "name", f.get("name")));
        }
        if (out.isEmpty()) throw new ApiError(StubServer.BAD, "files are required");
        return out;
    }
}
