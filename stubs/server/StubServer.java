/*
 * Stand-in for the Muma app's own server (the "/divine/..." HTTP API the Retrofit services in
 * com.norvetia.muma.net.api call), which is not available. It runs on the JDK's HttpServer,
 * bound to 127.0.0.1 only, keeps all data in memory (seeded from /server/seed.json) and answers
 * in the app's envelope {"code": "0200", "message": ..., "data": ...}. The caller is known by
 * the "token" header handed out at login. Uploaded files are kept in a temp directory and
 * served back under /files/..., sample pictures of the seed under /static/<name>.png.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {
    /** Answer codes: "0200" is the app's success code (ServerCodeType.CODE_200), "0300" is the
     *  code the app reads as "order needs no payment"; the others are this stand-in's failures. */
    static final String OK = "0200", NO_PAY = "0300", BAD = "0400", NO_AUTH = "0401", REFUSED = "0403", MISSING = "0404", FAIL = "0500";

    /** A failure answer: its code and message go into the envelope, with no data. */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** One uploaded multipart part. */
    static final class Part {
        String name, fileName, contentType;
        byte[] data;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store db = new Store();
    final Path fileDir;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        fileDir = Files.createTempDirectory("muma-stub-files");
        db.seed("/server/seed.json", base);
        AccountApi.register(this);
        ConstellationApi.register(this);
        SquareApi.register(this);
        BillApi.register(this);
        MsgApi.register(this);
        http.createContext("/", this::exchange);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    public String baseUrl() {
        return base;
    }

    /** Stops serving and deletes the uploaded files. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (java.util.stream.Stream<Path> files = Files.list(fileDir)) {
            files.forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
            // the temp dir is left to the system
        }
        fileDir.toFile().delete();
    }

    /** Copies of the rows of one table (e.g. "users", "sourcePoints", "userMsgs", "devicePoints"). */
    public List<Map<String, Object>> table(String name) {
        synchronized (db) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : db.rows(name)) out.add(new LinkedHashMap<>(r));
            return out;
        }
    }

    /** Sets one field of a stored row, as the server's operators would (e.g. a version made forced). */
    public void set(String table, Object id, String field, Object value) {
        synchronized (db) {
            db.get(table, id).put(field, value);
        }
    }

    /** Adds a row, as the server's operators would (e.g. the rule of an approved teller); answers its id. */
    public Object insert(String table, Map<String, Object> row) {
        synchronized (db) {
            return db.insert(table, row).get("id");
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveUpload(ex, path);
                return;
            }
            if (path.startsWith("/static/")) {
                send(ex, 200, "image/png", png(path.substring(8)));
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                send(ex, 404, "application/json; charset=utf-8", json(envelope(MISSING, "no such route: " + path, null)));
                return;
            }
            Call c = new Call(this, ex, path, readAll(ex.getRequestBody()));
            Map<String, Object> answer;
            synchronized (db) {
                try {
                    Object data = h.handle(c);
                    answer = envelope(OK, "成功", data);
                } catch (ApiError e) {
                    answer = envelope(e.code, e.getMessage(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer = envelope(FAIL, "server error: " + e, null);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", json(answer));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> envelope(String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        if (data != null) m.put("data", data);
        return m;
    }

    private static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void serveUpload(HttpExchange ex, String path) throws IOException {
        Map<String, Object> f;
        synchronized (db) {
            f = db.find("files", "url", base + path);
        }
        if (f == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Store.s(f.get("contentType"));
        send(ex, 200, type.isEmpty() || type.contains("otcet") ? guessType(Store.s(f.get("name"))) : type,
                Files.readAllBytes(fileDir.resolve(Store.s(f.get("path")))));
    }

    static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    /** Keeps an uploaded part in the temp dir and returns its row (with the url it is served at). */
    Map<String, Object> keepFile(Part p, long userId) throws IOException {
        String name = p.fileName == null || p.fileName.isEmpty() ? "file" : p.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", userId);
        row.put("name", name);
        row.put("contentType", p.contentType);
        row.put("size", (long) p.data.length);
        row = db.insert("files", row);
        String stored = row.get("id") + "_" + name;
        Files.write(fileDir.resolve(stored), p.data);
        row.put("path", stored);
        row.put("url", base + "/files/" + row.get("id") + "/" + name);
        return row;
    }

    /** A small solid-colour PNG whose colour follows the name, for the seed's sample pictures. */
    static byte[] png(String name) throws IOException {
        int w = 64, h = 64, hash = name.hashCode();
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (hash >> 16 | 0x40);
                raw[i++] = (byte) (hash >> 8 | 0x40);
                raw[i++] = (byte) (hash | 0x40);
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    // ------------------------------------------------------------------ request

    /** One request: query, JSON body, form fields, multipart parts and the caller's token. */
    static final class Call {
        final StubServer srv;
        final Store db;
        final String path, token;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final List<Part> parts = new ArrayList<>();
        Object body;

        Call(StubServer srv, HttpExchange ex, String path, byte[] raw) {
            this.srv = srv;
            this.db = srv.db;
            this.path = path;
            this.token = ex.getRequestHeaders().getFirst("token");
            parseForm(ex.getRequestURI().getRawQuery(), query);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                parseMultipart(type, raw);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(raw, StandardCharsets.UTF_8), form);
            } else if (raw.length > 0) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{") || text.startsWith("[")) body = Store.norm(GSON.fromJson(text, Object.class), null);
            }
        }

        private static void parseForm(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                try {
                    into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        private void parseMultipart(String type, byte[] raw) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
                start += 2; // CRLF after the boundary
                int next = indexOf(raw, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                Part p = new Part();
                for (String line : new String(raw, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition")) {
                        p.name = attr(line, "name");
                        p.fileName = attr(line, "filename");
                    } else if (lower.startsWith("content-type")) {
                        p.contentType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                int dataEnd = next - 2; // CRLF before the next boundary
                p.data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
                System.arraycopy(raw, headEnd + 4, p.data, 0, p.data.length);
                if (p.fileName == null) form.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                else parts.add(p);
                pos = next;
            }
        }

        private static String attr(String header, String key) {
            for (String piece : header.split(";")) {
                String t = piece.trim();
                if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        /** A parameter from the JSON body, the query or the form, in that order. */
        @SuppressWarnings("unchecked")
        Object raw(String key) {
            if (body instanceof Map && ((Map<String, Object>) body).containsKey(key)) return ((Map<String, Object>) body).get(key);
            if (query.containsKey(key)) return query.get(key);
            return form.get(key);
        }

        String str(String key) {
            return Store.s(raw(key));
        }

        long num(String key) {
            return Store.l(raw(key));
        }

        long num(String key, long dflt) {
            Object v = raw(key);
            return v == null || Store.s(v).isEmpty() ? dflt : Store.l(v);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> map(String key) {
            Object v = raw(key);
            return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
        }

        @SuppressWarnings("unchecked")
        List<Object> list(String key) {
            Object v = raw(key);
            return v instanceof List ? (List<Object>) v : new ArrayList<>();
        }

        String need(String key) {
            String v = str(key).trim();
            if (v.isEmpty()) throw new ApiError(BAD, key + " is required");
            return v;
        }

        /** The user the token header names, or null. */
        Map<String, Object> meOrNull() {
            Map<String, Object> t = token == null || token.isEmpty() ? null : db.find("tokens", "token", token);
            return t == null ? null : db.get("users", t.get("userId"));
        }

        Map<String, Object> me() {
            Map<String, Object> u = meOrNull();
            if (u == null) throw new ApiError(NO_AUTH, token == null || token.isEmpty() ? "请先登录" : "登录已失效，请重新登录");
            return u;
        }

        /** The user id given under key (0 is user 0, who is no one), else the caller's; without a token, 0401 unless an id above 0 is given. */
        long uid(String key) {
            long id = num(key);
            if (id > 0) return id;
            long caller = Store.l(me().get("id"));
            return raw(key) == null ? caller : id;
        }

        /** The user id given under key, else the caller's, else 0 (anonymous). */
        long viewer(String key) {
            long id = num(key);
            if (id > 0) return id;
            Map<String, Object> u = meOrNull();
            return u == null ? 0 : Store.l(u.get("id"));
        }
    }

    // ------------------------------------------------------------------ answers

    /** Page of items as the app's Pages<T> reads it (PageHelper fields). */
    static Map<String, Object> page(List<?> all, long pageNum, long pageSize) {
        if (pageNum < 1) pageNum = 1;
        if (pageSize < 1) pageSize = 10;
        int from = (int) Math.min(all.size(), (pageNum - 1) * pageSize), to = (int) Math.min(all.size(), from + pageSize);
        long pages = (all.size() + pageSize - 1) / pageSize;
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("pageNum", pageNum);
        p.put("pageSize", pageSize);
        p.put("size", (long) (to - from));
        p.put("total", (long) all.size());
        p.put("pages", pages);
        p.put("list", new ArrayList<>(all.subList(from, to)));
        p.put("isFirstPage", pageNum == 1);
        p.put("isLastPage", pageNum >= pages);
        p.put("hasPreviousPage", pageNum > 1);
        p.put("hasNextPage", pageNum < pages);
        p.put("prePage", pageNum > 1 ? pageNum - 1 : 0);
        p.put("nextPage", pageNum < pages ? pageNum + 1 : 0);
        return p;
    }

    static Map<String, Object> page(List<?> all, Call c) {
        return page(all, c.num("pageNum", 1), c.num("pageSize", 10));
    }

    /**
     * The fields of one app model class, taken from a row, every one present: spec is a comma
     * list of names; a name ending in # is a whole number (default 0), % a decimal (0.0),
     * ? a boolean (false), [] a list (empty), * any value (left out when missing); others are text ("").
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> shape(Map<String, Object> row, String spec) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : spec.split(",")) {
            f = f.trim();
            char t = f.endsWith("[]") ? '[' : f.charAt(f.length() - 1);
            String name = t == '[' ? f.substring(0, f.length() - 2) : "#%?*".indexOf(t) >= 0 ? f.substring(0, f.length() - 1) : f;
            Object v = row == null ? null : row.get(name);
            switch (t) {
                case '#': out.put(name, Store.l(v)); break;
                case '%': out.put(name, Store.d(v)); break;
                case '?': out.put(name, v instanceof Boolean ? v : Store.l(v) != 0 || "true".equals(Store.s(v))); break;
                case '[': out.put(name, v instanceof List ? v : Collections.emptyList()); break;
                case '*': if (v != null) out.put(name, v); break;
                default: out.put(name, Store.s(v));
            }
        }
        return out;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static ApiError missing(String what) {
        return new ApiError(MISSING, what + " not found");
    }
}
