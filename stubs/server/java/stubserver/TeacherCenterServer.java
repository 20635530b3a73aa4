// Stands in for the app's backend TeacherCenterInterface, which cannot be had: a small HTTP server
// on 127.0.0.1 (JDK com.sun.net.httpserver) that answers only the actions the app calls, under
// /TeacherCenterInterface/<action>, and serves the images it hands out under /upload/<name> and the
// training clips under /video/<name>.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TeacherCenterServer {

    private static final String PREFIX = "/TeacherCenterInterface/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final ServerState state;
    private final String base;
    private final Map<String, String> refused = new ConcurrentHashMap<>();

    /** Starts the server on 127.0.0.1:port (0 = a free port), seeded from /data.json on the class path. */
    public TeacherCenterServer(int port) {
        state = new ServerState(readSeed());
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        state.base = base;
    }

    public static TeacherCenterServer start(int port) {
        return new TeacherCenterServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8080 */
    public String base() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ------------------------------------------------------------------ for tests

    /** Forgets every session, so each request that needs one answers code 400. */
    public void forgetSessions() {
        synchronized (state) {
            state.sessions.clear();
        }
    }

    /** From now on the action answers code 550 with this desc; a null desc answers it again. */
    public void refuse(String action, String desc) {
        if (desc == null) refused.remove(action);
        else refused.put(action, desc);
    }

    /** The verify code last sent to this phone by getVerify, or null. */
    public String lastVerifyCode(String phone) {
        synchronized (state) {
            return state.verifyCodes.get(phone);
        }
    }

    /** The live teacher record (keys: id, phone, pwd, state, fail_msg, nickname, sex, school, ...), or null. */
    public Map<String, Object> teacher(String phone) {
        synchronized (state) {
            return state.teacherByPhone(phone);
        }
    }

    /** The live order record (keys: r_id, teacher, order_status, ..., end = epoch millis or null, records), or null. */
    public Map<String, Object> order(String rid) {
        synchronized (state) {
            return state.order(rid);
        }
    }

    /** Sets the deadline of an order (status 1 or 8 then reports as 10 once it has passed). */
    public void setOrderEnd(String rid, long epochMillis) {
        synchronized (state) {
            Map<String, Object> r = state.order(rid);
            if (r == null) throw new IllegalArgumentException("no order " + rid);
            r.put("end", epochMillis);
        }
    }

    /** Adds an order for the teacher with that phone; returns the live record to adjust further. */
    public Map<String, Object> addOrder(String teacherPhone, String rid, String status) {
        synchronized (state) {
            return state.addOrder(teacherPhone, rid, status);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        TeacherCenterServer server = new TeacherCenterServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.base());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private static String readSeed() {
        return new String(readBeside("data.json"), StandardCharsets.UTF_8);
    }

    /** A file of stubs/server: from the class path, or from that folder when run from the project. */
    static byte[] readBeside(String name) {
        try (InputStream in = TeacherCenterServer.class.getResourceAsStream("/" + name)) {
            if (in != null) return in.readAllBytes();
            Path file = Path.of("stubs/server", name);
            if (Files.exists(file)) return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException(name + " is neither on the class path nor in stubs/server");
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/upload/") || path.startsWith("/video/")) {
                String name = path.substring(path.indexOf('/', 1) + 1);
                ServerState.Image img = path.startsWith("/upload/") ? state.image(name) : state.videos.get(name);
                log(ex.getRequestMethod() + " " + path + " -> " + (img == null ? "404" : "200"));
                if (img == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), null);
                else send(ex, 200, img.type, img.data, null);
                return;
            }
            if (!path.startsWith(PREFIX)) {
                log(ex.getRequestMethod() + " " + path + " -> 404");
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            ServerState.Call c = new ServerState.Call();
            c.method = ex.getRequestMethod();
            c.action = path.substring(PREFIX.length()).replaceAll("/+$", "");
            parseForm(ex.getRequestURI().getRawQuery(), c.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                Multipart.parse(body, type, c);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), c.params);
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String header : cookies) {
                    for (String piece : header.split("[;,]")) {
                        int eq = piece.indexOf('=');
                        if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase("JSESSIONID")) {
                            c.cookies.add(piece.substring(eq + 1).trim());
                        }
                    }
                }
            }

            String desc = refused.get(c.action);
            Object reply = desc == null ? state.handle(c) : ServerState.fail(desc);

            String setCookie = c.setCookie == null ? null : "JSESSIONID=" + c.setCookie;
            if (reply instanceof ServerState.Html) {
                ServerState.Html h = (ServerState.Html) reply;
                log(describe(c) + " -> html " + h.status);
                send(ex, h.status, "text/html; charset=utf-8", h.text.getBytes(StandardCharsets.UTF_8), setCookie);
            } else {
                String json = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect);
                log(describe(c) + " -> " + ((Map<?, ?>) reply).get("code"));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), setCookie);
            }
        } catch (Throwable t) {
            log("error: " + t);
            t.printStackTrace();
            try {
                send(ex, 200, "application/json; charset=utf-8",
                        "{\"code\":\"550\",\"desc\":\"服务器内部错误\"}".getBytes(StandardCharsets.UTF_8), null);
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String setCookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (setCookie != null) ex.getResponseHeaders().set("Set-Cookie", setCookie);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Parses a=b&c=d (URL-encoded UTF-8) into params; later keys override earlier ones. */
    static void parseForm(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** One line: method, action, params (passwords masked, long values cut), files. */
    private static String describe(ServerState.Call c) {
        StringBuilder sb = new StringBuilder(c.method).append(' ').append(c.action);
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            String v = e.getKey().toLowerCase().contains("pwd") ? "***" : e.getValue();
            v = v.replaceAll("[\\r\\n]+", " ");
            if (v.length() > 60) v = v.substring(0, 60) + "…";
            sb.append(' ').append(e.getKey()).append('=').append(v);
        }
        for (ServerState.Upload u : c.files) {
            sb.append(" file:").append(u.field).append('=').append(u.filename).append('(').append(u.data.length).append("B)");
        }
        return sb.toString();
    }

    private static void log(String line) {
        System.out.println("[server] " + line);
    }

    /** multipart/form-data: text parts become params, parts with a filename become uploads. */
    static final class Multipart {
        static void parse(byte[] body, String contentType, ServerState.Call c) {
            String boundary = null;
            for (String piece : contentType.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase().startsWith("boundary=")) boundary = unquote(piece.substring(9));
            }
            if (boundary == null || boundary.isEmpty()) return;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                if (start < body.length && body[start] == '\r') start++;
                if (start < body.length && body[start] == '\n') start++;
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int end = next;
                if (end > start && body[end - 1] == '\n') end--;
                if (end > start && body[end - 1] == '\r') end--;
                int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int skip = 4;
                if (split < 0 || split > end) {
                    split = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                    skip = 2;
                }
                if (split >= 0 && split <= end) {
                    part(new String(body, start, split - start, StandardCharsets.UTF_8),
                            Arrays.copyOfRange(body, Math.min(split + skip, end), end), c);
                }
                pos = next;
            }
        }

        private static void part(String headers, byte[] data, ServerState.Call c) {
            String name = null, filename = null, type = "";
            for (String line : headers.split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-type")) type = value.toLowerCase();
                if (key.equals("content-disposition")) {
                    for (String piece : value.split(";")) {
                        piece = piece.trim();
                        int eq = piece.indexOf('=');
                        if (eq < 0) continue;
                        String k = piece.substring(0, eq).trim().toLowerCase();
                        if (k.equals("name")) name = unquote(piece.substring(eq + 1).trim());
                        if (k.equals("filename")) filename = unquote(piece.substring(eq + 1).trim());
                    }
                }
            }
            if (name == null) name = "";
            if (filename == null) {
                c.params.put(name, new String(data, StandardCharsets.UTF_8));
            } else if (data.length > 0) {
                ServerState.Upload u = new ServerState.Upload();
                u.field = name;
                u.filename = filename;
                u.type = type;
                u.data = data;
                c.files.add(u);
            }
        }

        private static String unquote(String s) {
            return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
