/*
 * Part of the server stand-in (see StubServer): daily horoscope texts, taboos, sentences,
 * "baby" pictures and scores, tarot question types, questions, spreads and the user's readings
 * (ConstellationService). Daily answers pick from the seed's texts by the day's number.
 */
package server;

import server.StubServer.Call;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Store.l;
import static server.Store.s;
import static server.Store.today;
import static server.StubServer.map;
import static server.StubServer.page;
import static server.StubServer.shape;

final class ConstellationApi {
    /** Signs in order with the month*100+day each one starts on (MainActivity's date table). */
    static final String[] SIGNS = {"白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "摩羯", "水瓶", "双鱼"};
    private static final int[] STARTS = {321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222, 120, 219};

    private ConstellationApi() {
    }

    static void register(StubServer s) {
        s.route("/divine/fate/showFate", c -> pick(byDay(c.db.where("horoscopeTexts", "horoscope", sign(c.need("horoscope")))), "texts"));
        s.route("/divine/fate/showFateSentence", c -> s(byDay(forIdentity(c, "fateSentences")).get("content")));
        s.route("/divine/fate/showFateTaboo", ConstellationApi::taboo);
        s.route("/divine/fate/showFatebaby", ConstellationApi::baby);
        s.route("/divine/fate/showScore", c -> (60 + Math.floorMod((c.num("id") + "|" + sign(c.need("horoscope")) + "|" + today()).hashCode(), 40)) + "分");
        s.route("/divine/question/getAllTypes", ConstellationApi::questionTypes);
        s.route("/divine/question/getQuestions", ConstellationApi::questions);
        s.route("/divine/tarot/getTarotDefaultById", ConstellationApi::spread);
        s.route("/divine/dictItem/getDictItemInfo", ConstellationApi::dictItem);
        s.route("/divine/tarot/getUserTarotList", ConstellationApi::userTarots);
    }

    /** The 2-character sign of a "yyyy-MM-dd" birthday ("" when it cannot be read). */
    static String signOf(String birthDay) {
        String[] p = birthDay.trim().split("[-/.]");
        if (p.length < 3) return "";
        int md = (int) (l(p[1]) * 100 + l(p[2]));
        String sign = "摩羯";
        int best = -1;
        for (int i = 0; i < STARTS.length; i++) if (STARTS[i] <= md && STARTS[i] > best) {
            best = STARTS[i];
            sign = SIGNS[i];
        }
        return sign;
    }

    /** "白羊座" / "魔羯" etc. to the 2-character form the seed and the app use. */
    static String sign(String h) {
        String t = h.replace("座", "").replace("魔羯", "摩羯").trim();
        for (String s : SIGNS) if (s.equals(t)) return s;
        throw new StubServer.ApiError(StubServer.BAD, "unknown horoscope: " + h);
    }

    static long dayNumber() {
        return Store.millis(today()) / 86_400_000L;
    }

    /** The row for today among the rows (they take turns day by day). */
    private static Map<String, Object> byDay(List<Map<String, Object>> rows) {
        if (rows.isEmpty()) throw StubServer.missing("text for today");
        return rows.get((int) Math.floorMod(dayNumber(), (long) rows.size()));
    }

    /** Today's entry of a list field of the row. */
    private static Object pick(Map<String, Object> row, String field) {
        List<?> l = (List<?>) row.get(field);
        if (l == null || l.isEmpty()) throw StubServer.missing("text for today");
        return l.get((int) Math.floorMod(dayNumber(), (long) l.size()));
    }

    /** Rows for the user's identity (itemCode), or the general ones when none are for it. */
    private static List<Map<String, Object>> forIdentity(Call c, String table) {
        List<Map<String, Object>> rows = c.db.where(table, "identity", c.str("itemCode"));
        return rows.isEmpty() ? c.db.where(table, "identity", "") : rows;
    }

    private static Object taboo(Call c) {
        Map<String, Object> t = byDay(forIdentity(c, "fateTaboos"));
        return map("createTime", Store.now(), "yijiId", t.get("id"), "yiContent", s(t.get("yiContent")), "id", t.get("id"),
                "jiContent", s(t.get("jiContent")), "dateMark", today(), "userId", c.num("userId"));
    }

    private static Object baby(Call c) {
        Map<String, Object> b = byDay(c.db.where("babies", "horoscope", sign(c.need("horoscope"))));
        return map("babyId", b.get("id"), "createtime", Store.now(), "dateMark", today(), "id", b.get("id"),
                "imageName", s(b.get("imageName")), "imageUrl", s(b.get("imageUrl")), "userId", c.num("id"));
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingLong((Map<String, Object> r) -> l(r.get("sort"))).thenComparingLong(r -> l(r.get("id"))));
        return rows;
    }

    private static Object questionTypes(Call c) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : sorted(c.db.where("questionTypes", "status", 1L)))
            out.add(shape(t, "id#,name,tarotArrayId#,sort#,status#,createTime,modifyTime,operator"));
        return out;
    }

    /** Questions of a type (all types when 0), with the names of type, spread and deck joined in; realNum counts the readings (the app adds initNum). */
    private static Object questions(Call c) {
        long type = c.num("questionType");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> q : sorted(c.db.where("questions", "status", 1L))) {
            if (type != 0 && l(q.get("questionType")) != type) continue;
            Map<String, Object> v = shape(q, "id#,content,description,startTime,endTime,face,questionType#,tarotType,tarotArrayId#,initNum#,"
                    + "realNum#,sort#,status#,createTime,modifyTime,operator,remark,exts*");
            Map<String, Object> qt = c.db.get("questionTypes", q.get("questionType"));
            Map<String, Object> arr = c.db.get("tarotArrays", q.get("tarotArrayId"));
            Map<String, Object> deck = c.db.get("tarotTypes", q.get("tarotType"));
            v.put("realNum", (long) c.db.where("userTarots", "questionId", q.get("id")).size());
            v.put("exts", arr == null ? new ArrayList<>() : arr.get("positions"));
            v.put("questionTypeName", qt == null ? "" : s(qt.get("name")));
            v.put("tarotArrayName", arr == null ? "" : s(arr.get("name")));
            v.put("tarotTypeName", deck == null ? "" : s(deck.get("name")));
            v.put("tarotArrayNum", arr == null ? "0" : s(arr.get("num")));
            out.add(v);
        }
        return page(out, c);
    }

    /** The positions of a tarot spread: [{sort, content}]. */
    private static Object spread(Call c) {
        Map<String, Object> arr = c.db.get("tarotArrays", c.num("tarotArrayId"));
        if (arr == null) throw StubServer.missing("tarot spread " + c.str("tarotArrayId"));
        List<Object> out = new ArrayList<>();
        for (Object p : (List<?>) arr.get("positions")) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) p;
            out.add(shape(m, "sort#,content"));
        }
        return out;
    }

    private static Object dictItem(Call c) {
        Map<String, Object> d = c.db.find("dictItems", "dictId", c.num("dictId"), "itemCode", c.str("itemCode"));
        if (d == null) throw StubServer.missing("dictionary item " + c.str("dictId") + "/" + c.str("itemCode"));
        return shape(d, "id#,dictId#,itemCode,itemName#,itemContent");
    }

    private static Object userTarots(Call c) {
        List<Map<String, Object>> rows = c.db.where("userTarots", "userId", c.uid("userId"));
        rows.sort((a, b) -> s(b.get("createTime")).compareTo(s(a.get("createTime"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : rows) {
            Map<String, Object> q = c.db.get("questions", t.get("questionId"));
            Map<String, Object> qt = q == null ? null : c.db.get("questionTypes", q.get("questionType"));
            out.add(map("id", t.get("id"), "userId", t.get("userId"), "questionId", t.get("questionId"),
                    "questionTypeId", qt == null ? 0L : qt.get("id"), "questionName", q == null ? "" : s(q.get("content")),
                    "questionTypeName", qt == null ? "" : s(qt.get("name")), "rgb", qt == null ? "#FF7A80" : s(qt.get("rgb")),
                    "createTime", s(t.get("createTime"))));
        }
        return page(out, c);
    }
}
