/*
 * In-memory table store of the server stand-in (see StubServer): named tables of rows
 * (Map<String,Object>), one id counter per table, seeded from /server/seed.json.
 * Numbers are kept as Long when integral and Double otherwise.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {
    final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    final Map<String, Long> ids = new HashMap<>();
    Map<String, Object> settings = new LinkedHashMap<>();

    /** Loads every top-level array of the seed as a table; the "settings" object is kept apart. */
    @SuppressWarnings("unchecked")
    void seed(String resource, String baseUrl) {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            JsonReader jr = new JsonReader(r);
            jr.setLenient(true); // the seed starts with // comments
            Object root = norm(new Gson().fromJson(jr, Object.class), baseUrl);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) root).entrySet()) {
                if (e.getValue() instanceof List) {
                    for (Object row : (List<Object>) e.getValue()) insert(e.getKey(), (Map<String, Object>) row);
                } else if ("settings".equals(e.getKey())) {
                    settings = (Map<String, Object>) e.getValue();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + resource, e);
        }
    }

    /** Gson gives Double for every number and LinkedTreeMap for objects: make them Long / LinkedHashMap. */
    @SuppressWarnings("unchecked")
    static Object norm(Object v, String baseUrl) {
        if (v instanceof Double) {
            double d = (Double) v;
            return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9e15 ? (Object) (long) d : v;
        }
        if (v instanceof String && baseUrl != null) return ((String) v).replace("{base}", baseUrl);
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) m.put(e.getKey(), norm(e.getValue(), baseUrl));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<Object>) v) l.add(norm(o, baseUrl));
            return l;
        }
        return v;
    }

    List<Map<String, Object>> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Adds the row, giving it the next id of its table (or keeping the seeded one) and a createTime. */
    Map<String, Object> insert(String table, Map<String, Object> row) {
        Map<String, Object> r = new LinkedHashMap<>(row);
        long next = ids.getOrDefault(table, 0L);
        if (r.get("id") == null) r.put("id", ++next);
        ids.put(table, Math.max(next, l(r.get("id"))));
        r.putIfAbsent("createTime", now());
        rows(table).add(r);
        return r;
    }

    Map<String, Object> get(String table, Object id) {
        return find(table, "id", id);
    }

    /** First row whose fields equal the given key/value pairs (compared as text). */
    Map<String, Object> find(String table, Object... kv) {
        List<Map<String, Object>> l = where(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    List<Map<String, Object>> where(String table, Object... kv) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows(table)) {
            boolean ok = true;
            for (int i = 0; i + 1 < kv.length && ok; i += 2) ok = eq(r.get((String) kv[i]), kv[i + 1]);
            if (ok) out.add(r);
        }
        return out;
    }

    List<Map<String, Object>> filter(String table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows(table)) if (p.test(r)) out.add(r);
        return out;
    }

    // ---- value helpers shared by the handlers ----

    static boolean eq(Object a, Object b) {
        return a != null && b != null && s(a).equals(s(b));
    }

    static String s(Object v) {
        if (v == null) return "";
        if (v instanceof Double) {
            double d = (Double) v;
            return d == Math.rint(d) && Math.abs(d) < 9e15 ? String.valueOf((long) d) : String.valueOf(d);
        }
        return String.valueOf(v);
    }

    static long l(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null || s(v).trim().isEmpty() ? 0 : (long) Double.parseDouble(s(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null || s(v).trim().isEmpty() ? 0 : Double.parseDouble(s(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    /** Milliseconds of a "yyyy-MM-dd[ HH:mm:ss]" time, 0 when it cannot be read. */
    static long millis(Object time) {
        String t = s(time);
        try {
            return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}
