/*
 * ApiServer: the stand-in of the app's API server (and of its SMS gateway), for runs and tests here,
 * where the real back end cannot be reached. It listens on 127.0.0.1 only, keeps all state in memory
 * (seeded from stubs/fyhstub/seed.json), answers from that state and from what it is sent, and speaks
 * the app's envelope {"status": 200 or another code, "message": "...", "data": ...} (HTTP 200 whenever
 * the envelope is written). The user is known by the HTTP header "token" (the remember_token of login
 * and register). SMS codes are printed to stdout; filed records change status only through
 * setFileStatus or the console. Start: java stubs/fyhstub/ApiServer.java [port] (from /work/main).
 */
package fyhstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

public class ApiServer {
    static final List<String> TYPES = List.of("FamilyPlanning", "AChild", "AgainGiveBirth", "Begotten", "FloatingPopulation", "MigrantsDeclaration");
    static final List<String> FILE_STATES = List.of("wait_auth", "not_pass_auth", "wait_process", "pass_process");
    static final List<String> APPLY_STATES = List.of("wait", "in_progress", "expired", "done");
    static final String[] USER_FIELDS = {"id", "username", "mobile", "avatar", "realname", "gender", "age", "email", "idcard",
            "marital_status", "address", "hometown", "province", "city", "district", "remember_token"};
    static final String[] ADDR_FIELDS = {"consignee", "contact_mobile", "province", "city", "district", "address"};

    static class User { // o: the User JSON; files: type -> {status, status_desc, info}
        final Map<String, Object> o = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> files = new HashMap<>();
        final List<Integer> favs = new ArrayList<>();
        final Set<Integer> channels = new HashSet<>();
        final List<Map<String, Object>> addrs = new ArrayList<>();
        String pw;
    }

    static class Appt { // a booking; "today's" are those made today, in the order made
        final LocalDate day = LocalDate.now();
        User u;
        String status = "wait";
    }

    static class Err extends RuntimeException {
        final int code;
        Err(int code, String msg) { super(msg); this.code = code; }
    }

    private final SecureRandom rnd = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, Object>> articles = new ArrayList<>();
    private final List<Map<String, Object>> channels = new ArrayList<>();
    private final List<Map<String, Object>> regions = new ArrayList<>();
    private final List<Appt> appts = new ArrayList<>();
    private Map<String, Object> version;
    private int nextId = 1;
    private HttpServer http;
    private ExecutorService pool;

    /** Starts a stand-in on 127.0.0.1 at the given port (0 = a free one), seeded from the seed file. */
    @SuppressWarnings("unchecked")
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        Map<String, Object> seed = (Map<String, Object>) new Json(Files.readString(Paths.get(
                System.getProperty("fyhstub.seed", "stubs/fyhstub/seed.json")))).read();
        s.version = (Map<String, Object>) seed.get("version");
        for (Object o : (List<Object>) seed.get("channels")) {
            Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
            m.put("id", num(m.get("id")));
            m.put("orderId", s.channels.size() + 1);
            s.channels.add(m);
        }
        for (Object o : (List<Object>) seed.get("articles")) {
            Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
            m.put("id", s.articles.size() + 1);
            m.put("cat_id", num(m.get("cat_id")));
            m.putIfAbsent("content", "<p>" + m.get("intro") + "</p>");
            s.articles.add(m);
        }
        s.addRegions((List<Object>) seed.get("regions"), "0");
        for (Object o : (List<Object>) seed.get("users")) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = s.addUser((String) m.get("username"), (String) m.get("mobile"), (String) m.get("password"));
            m.forEach((k, v) -> { if (u.o.containsKey(k) && !k.equals("id")) u.o.put(k, v); });
        }
        s.makeApk();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String api() { return "http://127.0.0.1:" + port() + "/api"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code "sent" to this mobile, or null. */
    public synchronized String smsCode(String mobile) { return codes.get(mobile); }

    /** The office's decision on a filed record: user by token, username or mobile; type as in TYPES; a null desc is answered as null. */
    public synchronized void setFileStatus(String user, String type, String status, String desc) {
        User u = tokens.containsKey(user) ? tokens.get(user) : find(user);
        if (u == null) throw new IllegalArgumentException("no user " + user);
        if (!FILE_STATES.contains(status)) throw new IllegalArgumentException("status is one of " + FILE_STATES);
        Map<String, Object> r = u.files.get(type(type));
        if (r == null) throw new IllegalArgumentException(u.o.get("username") + " has not filed " + type);
        r.put("status", status);
        r.put("status_desc", desc);
    }

    /** The office's state of the user's booking made today: wait, in_progress, expired or done. */
    public synchronized void setApplyStatus(String user, String status) {
        if (!APPLY_STATES.contains(status)) throw new IllegalArgumentException("status is one of " + APPLY_STATES);
        Appt a = today(tokens.containsKey(user) ? tokens.get(user) : find(user));
        if (a == null) throw new IllegalArgumentException("no booking today for " + user);
        a.status = status;
    }

    /** The version that /check-version offers. */
    public synchronized void setVersion(int code, boolean force) {
        version.put("versionCode", code);
        version.put("isForceUpdate", force);
        makeApk();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API stand-in at " + s.api() + "   (commands: status <user> <type> <status> [desc] | apply <user> <status> | version <code> [force] | sms <mobile> | quit)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 5);
            try {
                switch (w[0]) {
                    case "status" -> s.setFileStatus(w[1], w[2], w[3], w.length > 4 ? w[4] : "");
                    case "apply" -> s.setApplyStatus(w[1], w[2]);
                    case "version" -> s.setVersion(Integer.parseInt(w[1]), w.length > 2 && Boolean.parseBoolean(w[2]));
                    case "sms" -> System.out.println(s.smsCode(w[1]));
                    case "quit" -> { s.stop(); return; }
                    case "" -> { continue; }
                    default -> throw new IllegalArgumentException("unknown command");
                }
                System.out.println("ok");
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        Map<String, Object> env = map("status", 200, "message", "成功", "data", null);
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            out = files.get(path.substring(7));
            type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : Objects.requireNonNullElse(URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(out)), "application/octet-stream");
        } else {
            try {
                if (!path.startsWith("/api/")) throw new Err(404, "not found: " + path);
                Map<String, String> p = new LinkedHashMap<>();
                Map<String, byte[]> f = new HashMap<>();
                form(x.getRequestURI().getRawQuery(), p);
                byte[] body = x.getRequestBody().readAllBytes();
                String ct = Objects.requireNonNullElse(x.getRequestHeaders().getFirst("Content-Type"), "");
                if (ct.startsWith("multipart/form-data")) multipart(body, ct, p, f);
                else form(new String(body, StandardCharsets.UTF_8), p);
                String token = x.getRequestHeaders().getFirst("token");
                env.put("data", route(path.substring(4), p, f, token == null ? null : tokens.get(token), env));
            } catch (Err e) {
                env.putAll(map("status", e.code, "message", e.getMessage()));
                if (e.code == 404 && !path.startsWith("/api/")) code = 404;
            } catch (RuntimeException e) {
                env.putAll(map("status", 500, "message", String.valueOf(e)));
            }
            StringBuilder b = new StringBuilder();
            write(b, env);
            out = b.toString().getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream o = x.getResponseBody()) { o.write(out); }
    }

    private Object route(String path, Map<String, String> p, Map<String, byte[]> f, User u, Map<String, Object> env) {
        switch (path) {
            case "/check-version": {
                Map<String, Object> v = new LinkedHashMap<>(version);
                v.put("downloadUrl", fileUrl("app.apk"));
                return v;
            }
            case "/captcha/sms": {
                String m = p.getOrDefault("mobile", "").trim();
                if (!m.matches("1\\d{10}")) throw new Err(422, "请输入正确的手机号");
                String c = String.format("%06d", rnd.nextInt(1000000));
                codes.put(m, c);
                System.out.println("[sms] to " + m + ": 您的验证码是 " + c);
                return msg(env, "验证码已发送", null);
            }
            case "/user/login": {
                User found = find(p.get("username"));
                if (found == null || !found.pw.equals(p.get("password"))) throw new Err(422, "用户名或密码错误");
                if ("".equals(found.o.get("remember_token"))) newToken(found);
                return msg(env, "登录成功", found.o);
            }
            case "/user/logout":
                tokens.remove(need(u).o.get("remember_token"));
                u.o.put("remember_token", "");
                return msg(env, "已退出登录", null);
            case "/user/register": {
                String name = req(p, "username"), m = req(p, "mobile");
                checkCode(m, p.get("auth_code"));
                String pw = password(p);
                if (find(name) != null || find(m) != null) throw new Err(422, "用户名或手机号已被注册");
                User n = addUser(name, m, pw);
                codes.remove(m);
                newToken(n);
                return msg(env, "注册成功", n.o);
            }
            case "/user/reset-password": {
                String m = req(p, "mobile");
                User found = users.stream().filter(x -> m.equals(x.o.get("mobile"))).findFirst().orElse(null);
                if (found == null) throw new Err(422, "该手机号尚未注册");
                checkCode(m, p.get("auth_code"));
                found.pw = password(p);
                codes.remove(m);
                return msg(env, "密码已重置，请重新登录", null);
            }
            case "/user/edit":
                need(u);
                for (String k : USER_FIELDS)
                    if (p.containsKey(k) && !k.equals("id") && !k.equals("username") && !k.equals("remember_token")) u.o.put(k, p.get(k));
                return msg(env, "保存成功", u.o);
            case "/get-reservation-file": {
                Map<String, Object> r = need(u).files.get(type(p.get("type")));
                if (r == null) return null;
                @SuppressWarnings("unchecked")
                Map<String, Object> info = new LinkedHashMap<>((Map<String, Object>) r.get("info"));
                info.replaceAll((k, v) -> files.containsKey(v) ? fileUrl((String) v) : v);
                return map("status", r.get("status"), "status_desc", r.get("status_desc"), "info", info);
            }
            case "/upload": {
                byte[] b = f.get("file");
                if (b == null) throw new Err(422, "请选择要上传的文件");
                String hash = sha1(b);
                files.put(hash, b);
                int[] wh = imageSize(b);
                return msg(env, "上传成功", List.of(map("url", fileUrl(hash), "hash", hash,
                        "size", b.length, "width", wh[0], "height", wh[1], "seconds", 0)));
            }
            case "/reservation-apply": {
                need(u);
                String date = req(p, "date"), time = req(p, "time");
                LocalDate d;
                try {
                    d = LocalDate.parse(date, DateTimeFormatter.ofPattern("y-M-d"));
                } catch (RuntimeException e) {
                    throw new Err(422, "预约日期格式不正确");
                }
                if (d.isBefore(LocalDate.now())) throw new Err(422, "预约日期不能早于今天");
                appts.remove(today(u));
                Appt a = new Appt();
                a.u = u;
                appts.add(a);
                return msg(env, "预约成功", map("date", date, "time", time, "apply_status", a.status));
            }
            case "/get-reservation-apply": {
                Appt mine = today(need(u));
                int wait = 0;
                for (Appt a : appts) {
                    if (a == mine) break;
                    if (a.day.equals(LocalDate.now()) && a.status.equals("wait")) wait++;
                }
                return map("apply_status", mine == null ? "not_apply" : mine.status, "apply_wait_num", wait);
            }
            case "/article/list": {
                String t = p.getOrDefault("type", "");
                List<Object> l = new ArrayList<>();
                if (t.equals("subscribe")) need(u);
                else if (!t.equals("center") && !p.containsKey("cat_id")) throw new Err(422, "缺少参数 cat_id");
                for (Map<String, Object> a : articles) {
                    int cat = (Integer) a.get("cat_id");
                    if (t.equals("center") ? Boolean.TRUE.equals(a.get("center"))
                            : t.equals("subscribe") ? u.channels.contains(cat) : String.valueOf(cat).equals(p.get("cat_id")))
                        l.add(article(a, u));
                }
                return page(l, p);
            }
            case "/article/detail":
                return article(articleOf(p), u);
            case "/favorite/list": {
                List<Object> l = new ArrayList<>();
                for (int id : need(u).favs) l.add(map("id", id, "favorites", article(articles.get(id - 1), u)));
                return page(l, p);
            }
            case "/favorite/add": {
                need(u);
                Integer id = (Integer) articleOf(p).get("id");
                if (!u.favs.contains(id)) u.favs.add(0, id);
                return msg(env, "收藏成功", null);
            }
            case "/favorite/delete":
                need(u).favs.remove((Integer) articleOf(p).get("id"));
                return msg(env, "已取消收藏", null);
            case "/region": {
                String parent = p.getOrDefault("parent_id", "0");
                return regions.stream().filter(r -> r.get("parent_id").equals(parent)).toList();
            }
            case "/address/list":
                return need(u).addrs;
            case "/address/save": {
                need(u);
                String id = p.get("address_id");
                Map<String, Object> a = id == null ? null : u.addrs.stream().filter(x -> id.equals(x.get("id"))).findFirst()
                        .orElseThrow(() -> new Err(404, "地址不存在"));
                if (a == null) {
                    for (String k : new String[]{"consignee", "contact_mobile", "address"}) req(p, k);
                    a = new LinkedHashMap<>();
                    a.put("id", String.valueOf(nextId++));
                    for (String k : ADDR_FIELDS) a.put(k, "");
                    u.addrs.add(a);
                }
                for (String k : ADDR_FIELDS) if (p.containsKey(k)) a.put(k, p.get(k));
                a.put("region_name", (a.get("province") + " " + a.get("city") + " " + a.get("district")).trim());
                return msg(env, "地址已保存", a);
            }
            case "/channel/list": {
                need(u);
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> c : channels) {
                    Map<String, Object> m = new LinkedHashMap<>(c);
                    m.put("selected", u.channels.contains((Integer) c.get("id")) ? 1 : 0);
                    l.add(m);
                }
                return l;
            }
            case "/channel/subscribe": {
                need(u);
                String id = req(p, "id"), sel = req(p, "selected");
                Integer c = channels.stream().map(x -> (Integer) x.get("id")).filter(x -> String.valueOf(x).equals(id)).findFirst()
                        .orElseThrow(() -> new Err(404, "频道不存在"));
                if (sel.equals("1")) u.channels.add(c);
                else u.channels.remove(c);
                return msg(env, sel.equals("1") ? "已订阅" : "已取消订阅", null);
            }
            default:
                if (path.startsWith("/apply/")) {
                    String t = type(path.substring(7));
                    need(u);
                    if (p.isEmpty()) throw new Err(422, "请填写申请资料");
                    String stored = fileUrl("");
                    p.replaceAll((k, v) -> v.startsWith(stored) && files.containsKey(v.substring(stored.length()))
                            ? v.substring(stored.length()) : v);
                    u.files.put(t, record(new LinkedHashMap<>(p)));
                    return msg(env, "提交成功，请等待审核", null);
                }
                throw new Err(404, "接口不存在: " + path);
        }
    }

    // ---- state helpers ----

    private static Object msg(Map<String, Object> env, String message, Object data) {
        env.put("message", message);
        return data;
    }

    private String fileUrl(String hash) {
        return "http://127.0.0.1:" + port() + "/files/" + hash;
    }

    private static Map<String, Object> record(Map<String, Object> info) {
        return map("status", "wait_auth", "status_desc", "", "info", info);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private User addUser(String name, String mobile, String pw) {
        User u = new User();
        for (String k : USER_FIELDS) u.o.put(k, "");
        u.o.put("id", String.valueOf(nextId++));
        u.o.put("username", name);
        u.o.put("mobile", mobile);
        u.pw = pw;
        for (Map<String, Object> c : channels) if (num(c.get("selected")) == 1) u.channels.add((Integer) c.get("id"));
        users.add(u);
        return u;
    }

    private void newToken(User u) {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        String t = hex(b);
        u.o.put("remember_token", t);
        tokens.put(t, u);
    }

    private User find(String nameOrMobile) {
        for (User u : users)
            if (u.o.get("username").equals(nameOrMobile) || u.o.get("mobile").equals(nameOrMobile)) return u;
        return null;
    }

    private static User need(User u) {
        if (u == null) throw new Err(401, "请先登录");
        return u;
    }

    private static String req(Map<String, String> p, String k) {
        String v = p.getOrDefault(k, "").trim();
        if (v.isEmpty()) throw new Err(422, "缺少参数 " + k);
        return v;
    }

    private void checkCode(String mobile, String code) {
        if (code == null || !code.trim().equals(codes.get(mobile))) throw new Err(422, "验证码错误");
    }

    private static String password(Map<String, String> p) {
        String pw = req(p, "password");
        if (!pw.equals(p.getOrDefault("password_confirmation", "").trim())) throw new Err(422, "两次输入的密码不一致");
        return pw;
    }

    private static String type(String t) {
        for (String k : TYPES) if (k.equalsIgnoreCase(t)) return k;
        throw new Err(422, "未知的业务类型: " + t);
    }

    private Appt today(User u) {
        for (Appt a : appts) if (a.u == u && a.day.equals(LocalDate.now())) return a;
        return null;
    }

    private Map<String, Object> articleOf(Map<String, String> p) {
        String id = req(p, "id");
        return articles.stream().filter(a -> String.valueOf(a.get("id")).equals(id)).findFirst()
                .orElseThrow(() -> new Err(404, "文章不存在"));
    }

    private static Map<String, Object> article(Map<String, Object> a, User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "title", "picture", "intro", "content", "url", "created_at", "cat_id"})
            m.put(k, a.getOrDefault(k, ""));
        m.put("favorited", u != null && u.favs.contains((Integer) a.get("id")) ? 1 : 0);
        return m;
    }

    private static List<Object> page(List<Object> all, Map<String, String> p) {
        int limit = Math.max(1, num(p.getOrDefault("limit", "15"))), page = Math.max(1, num(p.getOrDefault("page", "1")));
        int from = Math.min(all.size(), (page - 1) * limit);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    @SuppressWarnings("unchecked")
    private void addRegions(List<Object> list, String parent) {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> m = (Map<String, Object>) list.get(i);
            String id = String.valueOf(regions.size() + 1);
            regions.add(map("id", id, "name", m.get("name"), "parent_id", parent, "sort_order", String.valueOf(i + 1)));
            addRegions((List<Object>) m.get("children"), id);
        }
    }

    private void makeApk() {
        String line = "stand-in package of version " + version.get("versionName") + " (" + version.get("versionCode") + ")\n";
        files.put("app.apk", line.repeat(4000).getBytes(StandardCharsets.UTF_8));
    }

    private static int num(Object o) {
        try {
            return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            throw new Err(422, "不是数字: " + o);
        }
    }

    private static String sha1(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static int[] imageSize(byte[] b) {
        try {
            java.awt.image.BufferedImage i = javax.imageio.ImageIO.read(new ByteArrayInputStream(b));
            if (i != null) return new int[]{i.getWidth(), i.getHeight()};
        } catch (Throwable e) {
            // not an image the JDK reads: no size
        }
        return new int[]{0, 0};
    }

    // ---- request bodies ----

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts into p, parts with a filename into f (bytes). */
    private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> f) {
        String boundary = ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(data, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            int head = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delim, head + 4);
            if (head < 0 || next < 0) break;
            String headers = new String(data, start, head - start, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = Arrays.copyOfRange(data, head + 4, next);
            if (headers.matches("(?is).*\\bfilename=.*")) f.put(name, content);
            else p.put(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON ----

    static void write(StringBuilder b, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else if (o instanceof Map) {
            char sep = '{';
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ',';
            }
            b.append(sep == '{' ? "{}" : "}");
        } else if (o instanceof Collection) {
            char sep = '[';
            for (Object e : (Collection<?>) o) {
                b.append(sep);
                write(b, e);
                sep = ',';
            }
            b.append(sep == '[' ? "[]" : "]");
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    /** A small JSON reader for the seed file: objects, arrays, strings, numbers, true, false, null. */
    static class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object read() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                while (true) {
                    while (Character.isWhitespace(s.charAt(i))) i++;
                    if (s.charAt(i) == '}' || s.charAt(i) == ']') { i++; return c == '{' ? m : l; }
                    if (s.charAt(i) == ',') { i++; continue; }
                    if (c == '[') { l.add(read()); continue; }
                    String k = (String) read();
                    while (s.charAt(i) != ':') i++;
                    i++;
                    m.put(k, read());
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (char d; (d = s.charAt(++i)) != '"'; ) {
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') { d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                        else if (d == 'n') d = '\n';
                        else if (d == 't') d = '\t';
                    }
                    b.append(d);
                }
                i++;
                return b.toString();
            }
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w.equals("true")); }
            int j = i;
            while (i < s.length() && "+-.0123456789eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(j, i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }
    }
}
