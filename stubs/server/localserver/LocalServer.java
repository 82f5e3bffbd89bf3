// A stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that keeps
// its data in memory, for the tests and the start. It implements the endpoints the app calls, with the
// params the app sends, stores what it is sent and answers from that. Its starting catalogue (books,
// categories, banners, chapters, resources, questions) comes from seed.json beside it. A small front on the
// listening port lets through the raw JSON the app puts into some page addresses.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class LocalServer {
    private static LocalServer running;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final Random RANDOM = new Random();

    private final HttpServer http;
    private final String url;
    private final Map<String, Route> routes = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /** Starts the server once per JVM and points the app at it; later calls return the running one. */
    public static synchronized LocalServer start() {
        if (running == null) {
            try {
                running = new LocalServer();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        System.setProperty("htreader.server", running.url);
        return running;
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }

    private LocalServer() throws Exception {
        loadSeed();
        Accounts.register(this);
        Books.register(this);
        Classes.register(this);
        Exams.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        ServerSocket front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                try {
                    Socket c = front.accept();
                    daemon(() -> pass(c));
                } catch (Exception e) {
                    return;
                }
            }
        });
        url = "http://127.0.0.1:" + front.getLocalPort();
    }

    private static void daemon(Runnable run) {
        Thread t = new Thread(run);
        t.setDaemon(true);
        t.start();
    }

    /**
     * The front on the listening port: the app puts raw JSON into some page addresses, and the JDK server answers
     * a request line that java.net.URI rejects with 400 before any handler runs. So each connection goes on to the
     * JDK server over one of its own, request by request, with the target of each request line percent-encoded where
     * URI rejects it, headers and bodies as they are; the answers come back as they are.
     */
    private void pass(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
            c.setTcpNoDelay(true);
            back.setTcpNoDelay(true);
            daemon(() -> {
                try (c) {
                    back.getInputStream().transferTo(c.getOutputStream());
                } catch (Exception ignored) {
                }
            });
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = back.getOutputStream();
            for (String line = line(in); line != null; line = line(in)) {
                StringBuilder head = new StringBuilder(target(line));
                int length = 0;
                boolean chunked = false;
                for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                    head.append("\r\n").append(h);
                    String k = h.toLowerCase();
                    length = k.startsWith("content-length:") ? Integer.parseInt(k.substring(15).trim()) : length;
                    chunked |= k.startsWith("transfer-encoding:") && k.contains("chunked");
                }
                out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                if (chunked) {
                    in.transferTo(out); // the rest of the connection as it is
                }
                out.write(in.readNBytes(length));
            }
        } catch (Exception ignored) {
        }
    }

    /** A line of the request as it came (bytes as ISO-8859-1 chars), without its line end; null at the end. */
    private static String line(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch = in.read(); ch != '\n'; ch = in.read()) {
            if (ch < 0) {
                return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
            }
            b.write(ch);
        }
        String line = b.toString(StandardCharsets.ISO_8859_1);
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    /** The request line with what java.net.URI rejects in its target percent-encoded (a stray % too). */
    private static String target(String line) {
        int from = line.indexOf(' ') + 1, to = line.lastIndexOf(' ');
        StringBuilder b = new StringBuilder(line.substring(0, from));
        for (int i = from; i < to; i++) {
            char ch = line.charAt(i);
            boolean ok = ch > ' ' && ch < 0x7f && "\"<>\\^`{|}".indexOf(ch) < 0
                    && (ch != '%' || to - i > 2 && line.substring(i + 1, i + 3).matches("\\p{XDigit}{2}"));
            b.append(ok ? String.valueOf(ch) : String.format("%%%02X", (int) ch));
        }
        return to < from ? line : b.append(line.substring(to)).toString();
    }

    public String url() {
        return url;
    }

    // ---- what tests may read or set up ----

    /** The SMS code last sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Accounts by phone number. */
    public Map<String, Map<String, Object>> users() {
        return users;
    }

    /** Every other store by name (books, classes, members, codes, purchases, ...). */
    public Map<String, List<Map<String, Object>>> tables() {
        return tables;
    }

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Uploaded and served files by path (no leading slash). */
    public Map<String, byte[]> files() {
        return files;
    }

    /** Registers a purchase code for a book; only codes registered here can be redeemed. */
    public synchronized void addPurchaseCode(String code, int bookId) {
        add("codes", "code", code, "bookId", bookId, "userId", 0);
    }

    /** Records that the user bought the book. */
    public synchronized void addPurchase(int userId, int bookId) {
        Books.buy(this, userId, bookId);
    }

    /** Sets the state of the user's newest teacher certification (1 verified, 2 failed, 3 pending). */
    public synchronized void setTeacherVerify(int userId, int status) {
        Map<String, Object> v = rows("certifications", "userId", userId).stream().reduce((a, b) -> b).orElse(null);
        if (v == null) {
            v = add("certifications", "userId", userId, "type", 1, "createdAt", date(now()));
        }
        v.put("status", status);
        v.put("updatedAt", date(now()));
    }

    // ---- requests ----

    interface Api {
        Object call(Req r) throws Exception;
    }

    private static class Route {
        final boolean auth, v2;
        final Api api;

        Route(boolean auth, boolean v2, Api api) {
            this.auth = auth;
            this.v2 = v2;
            this.api = api;
        }
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Upload {
        String name;
        byte[] bytes;
    }

    static class Req {
        String path;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, Upload> uploads = new LinkedHashMap<>();
        Map<String, Object> user;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            try {
                return (int) Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        int uid() {
            return num(user.get("pkid"));
        }

        boolean teacher() {
            return String.valueOf(user.get("roles")).contains("teacher");
        }

        Map<String, Object> json(String k) {
            Map<String, Object> m = GSON.fromJson(s(k), new TypeToken<Map<String, Object>>() {
            }.getType());
            need(m != null, "数据格式错误");
            return m;
        }
    }

    /** Authenticated endpoint in the {error, body, data} convention. */
    void api(String path, Api a) {
        routes.put(path, new Route(true, false, a));
    }

    /** Open endpoint in the {error, body, data} convention. */
    void pub(String path, Api a) {
        routes.put(path, new Route(false, false, a));
    }

    /** Authenticated endpoint in the {code, msg, data} convention. */
    void v2(String path, Api a) {
        routes.put(path, new Route(true, true, a));
    }

    void v2pub(String path, Api a) {
        routes.put(path, new Route(false, true, a));
    }

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getRawPath();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
            Object out;
            synchronized (this) {
                out = answer(r);
            }
            if (out instanceof byte[]) {
                send(ex, 200, URLConnection.guessContentTypeFromName(r.path), (byte[]) out);
            } else if (out instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else if (out == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private Object answer(Req r) throws Exception {
        String key = r.has("apikey") ? r.s("apikey") : r.s("apiKey");
        r.user = key.isEmpty() ? null : users.values().stream()
                .filter(u -> key.equals(u.get("apikey"))).findFirst().orElse(null);
        Route route = routes.get(r.path);
        if (route == null) {
            byte[] file = files.get(URLDecoder.decode(r.path, "UTF-8").substring(1));
            if (file != null) {
                return file;
            }
            if (r.path.startsWith("/api/")) {
                return err(404, "接口不存在");
            }
            return Pages.page(this, r);
        }
        try {
            if (route.auth && r.user == null) {
                throw new Fail(401, "请先登录");
            }
            return route.api.call(r);
        } catch (Fail f) {
            return route.v2 ? m("code", f.code == 1 ? 400 : f.code, "msg", f.getMessage())
                    : m("error", f.code, "body", f.getMessage());
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static void parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // Preview pages carry raw JSON in the query; a stray % is kept as it is.
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = headerValue(head, "name");
            String fileName = headerValue(head, "filename");
            if (fileName != null) {
                Upload u = new Upload();
                u.name = fileName;
                u.bytes = content;
                r.uploads.put(name, u);
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- answers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Map<String, Object> ok(String body, Object data) {
        return m("error", 0, "body", body, "data", data);
    }

    static Map<String, Object> ok(Object data) {
        return ok("成功", data);
    }

    static Map<String, Object> done(String body) {
        return m("error", 0, "body", body);
    }

    static Map<String, Object> err(int error, String body) {
        return m("error", error, "body", body);
    }

    static Map<String, Object> c200(Object data) {
        return m("code", 200, "msg", "成功", "data", data);
    }

    /** Stops the request with error 1 (code 400 on the v2 endpoints) and this message. */
    static void need(boolean cond, String msg) {
        if (!cond) {
            throw new Fail(1, msg);
        }
    }

    // ---- stores ----

    int nextId() {
        return ids.incrementAndGet();
    }

    /** Adds a row with a fresh pkid (unless one is given) to the table. */
    Map<String, Object> add(String table, Object... kv) {
        Map<String, Object> row = m(kv);
        row.putIfAbsent("pkid", nextId());
        table(table).add(row);
        return row;
    }

    /** Rows whose fields equal the given values (compared as text). */
    List<Map<String, Object>> rows(String table, Object... kv) {
        return where(table, row -> {
            for (int i = 0; i < kv.length; i += 2) {
                if (!same(row.get((String) kv[i]), kv[i + 1])) {
                    return false;
                }
            }
            return true;
        });
    }

    List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> test) {
        return table(table).stream().filter(test).collect(Collectors.toList());
    }

    Map<String, Object> row(String table, Object... kv) {
        List<Map<String, Object>> list = rows(table, kv);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The row with this pkid, or a failed request with the message. */
    Map<String, Object> must(String table, Object pkid, String msg) {
        Map<String, Object> row = row(table, "pkid", pkid);
        need(row != null, msg);
        return row;
    }

    Map<String, Object> userById(Object pkid) {
        return users.values().stream().filter(u -> same(u.get("pkid"), pkid)).findFirst().orElse(null);
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && text(a).equals(text(b));
    }

    static String text(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? "" : String.valueOf(o);
    }

    static int num(Object o) {
        try {
            return (int) Double.parseDouble(text(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(seconds * 1000));
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Page (from 1) of ten rows. */
    static <T> List<T> page(List<T> list, Req r) {
        int page = Math.max(1, r.i("page"));
        int size = r.has("pageSize") ? Math.max(1, r.i("pageSize")) : 10;
        int from = Math.min(list.size(), (page - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** A copy of the row with only these fields. */
    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) {
            out.put(k, row.get(k));
        }
        return out;
    }

    /** The full address of a path on this server; addresses are kept as they are. */
    String abs(Object path) {
        String p = text(path);
        return p.isEmpty() || p.startsWith("http") ? p : url + (p.startsWith("/") ? "" : "/") + p;
    }

    /** Keeps an uploaded file and gives the path (no leading slash) it is served under. */
    String save(Upload u, String dir) {
        String path = "uploads/" + dir + "/" + nextId() + "/" + u.name.replaceAll("[^\\w.-]", "_");
        files.put(path, u.bytes);
        return path;
    }

    // ---- seed ----

    private void loadSeed() throws Exception {
        try (InputStream in = LocalServer.class.getResourceAsStream("seed.json")) {
            Map<String, List<Map<String, Object>>> seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, Object>>>>() {
                    }.getType());
            tables.putAll(seed);
        }
        for (List<Map<String, Object>> rows : tables.values()) {
            for (Map<String, Object> row : rows) {
                for (Map.Entry<String, Object> e : row.entrySet()) {
                    if (e.getValue() instanceof Long) {
                        e.setValue(((Long) e.getValue()).intValue());
                    }
                }
                seedImages(row);
            }
        }
        Books.seedFiles(this);
    }

    /** Every image path named in the seed is served as a small picture. */
    private void seedImages(Object o) throws Exception {
        if (o instanceof Map) {
            for (Object v : ((Map<?, ?>) o).values()) {
                seedImages(v);
            }
        } else if (o instanceof List) {
            for (Object v : (List<?>) o) {
                seedImages(v);
            }
        } else if (o instanceof String && ((String) o).matches("[\\w/.-]+\\.(png|jpg)")) {
            BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(Math.abs(o.hashCode()) % 0xFFFFFF));
            g.fillRect(0, 0, 120, 160);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put((String) o, out.toByteArray());
        }
    }
}
