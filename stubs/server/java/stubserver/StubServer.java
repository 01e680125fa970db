/*
 * Each accepted connection gets its own daemon thread and can carry several requests in turn. A
 * path under /api/V1.1/ that ends in .php has its form or multipart body decoded, is logged to
 * requests() and goes by name to api(). The answer is always HTTP 200 with a status of ok or
 * error, and a runtime failure inside api() also becomes an error answer. Any other path is served
 * from the in-memory picture map or gets a 404, and CONNECT gets a 405 and the connection is
 * closed. After construction, users, feeds, comments, codes and files are touched only under the
 * server's monitor, which the public accessors also take. start() begins accepting, and stop()
 * closes the listening socket and every open connection.
 */
package stubserver;

// Stand-in for the app's backend (www.gifapp.example API and pictures, www.splash-host.example splash
// pictures): an HTTP proxy target on 127.0.0.1 keeping users, feeds and comments in memory, seeded from
// seed.json and the pics folder.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    private static final String PICS = "http://www.gifapp.example/pics/";

    static class User { String id, name = "", sex = "0", area = "", birthday = "", sign = "", head = "", mobile, openId; }

    static class Feed {
        String id, user, info = "";
        long time;
        int likes, browse;
        List<String> pics = new ArrayList<>();
        LinkedHashSet<String> favor = new LinkedHashSet<>(), collect = new LinkedHashSet<>(), share = new LinkedHashSet<>();
    }

    static class Comment { String id, feed, user, content; long time; int likes; Set<String> likedBy = new HashSet<>(); }

    static class Seed { JsonObject splash; List<User> users; List<Feed> feeds; List<Comment> comments; }

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Feed> feeds = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> shuffles = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final Random random = new Random();
    private final JsonObject splash;
    private int nextId = 100;

    private StubServer(File seedDir) throws IOException {
        Seed seed = new Gson().fromJson(new String(Files.readAllBytes(new File(seedDir, "seed.json").toPath()), UTF_8), Seed.class);
        for (File f : new File(seedDir, "pics").listFiles()) {
            files.put("/pics/" + f.getName(), Files.readAllBytes(f.toPath()));
        }
        for (User u : seed.users) {
            u.head = u.head.isEmpty() ? "" : PICS + u.head;
            users.put(u.id, u);
        }
        for (Feed f : seed.feeds) feeds.put(f.id, f);
        for (Comment c : seed.comments) comments.put(c.id, c);
        splash = seed.splash;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static StubServer start(File seedDir) throws IOException {
        StubServer s = new StubServer(seedDir);
        s.pool.execute(s::acceptLoop);
        return s;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(new File(args.length > 0 ? args[0] : "stubs/server/seed"));
        System.out.println(s.port());
        Thread.currentThread().join();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
            for (Socket s : open) s.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    /** One line per request received: "path name=value&name=value" (for an upload the file field holds its file name). */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized int reportCount() {
        return reports.size();
    }

    /** The feed as getGifList would answer it to userId (counts, favor and collection flags), or null. */
    public synchronized JsonObject feed(String feedId, String userId) {
        Feed f = feeds.get(feedId);
        return f == null ? null : feedJson(f, userId, "");
    }

    /** The user as getUserInfo would answer it, or null. */
    public synchronized JsonObject user(String id) {
        User u = users.get(id);
        return u == null ? null : userJson(u);
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket s = socket.accept();
                open.add(s);
                pool.execute(() -> serve(s));
            }
        } catch (IOException closed) {
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s; InputStream in = new BufferedInputStream(s.getInputStream());
             OutputStream out = new BufferedOutputStream(s.getOutputStream())) {
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String[] rl = line.split(" ");
                Map<String, String> h = new HashMap<>();
                for (String l; (l = readLine(in)) != null && !l.isEmpty(); ) {
                    int c = l.indexOf(':');
                    h.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
                }
                if (rl[0].equals("CONNECT")) {
                    respond(out, "405 Method Not Allowed", "text/plain", new byte[0], true);
                    return;
                }
                byte[] body = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
                String path = rl[1].startsWith("http") ? URI.create(rl[1]).getPath() : rl[1].split("\\?")[0];
                boolean close = "close".equalsIgnoreCase(h.get("connection")) || "close".equalsIgnoreCase(h.get("proxy-connection"))
                        || rl[2].equals("HTTP/1.0");
                if (path.startsWith("/api/V1.1/") && path.endsWith(".php")) {
                    Map<String, String> p = new LinkedHashMap<>();
                    Map<String, byte[]> parts = new HashMap<>();
                    String type = h.getOrDefault("content-type", "");
                    if (type.startsWith("multipart/form-data")) {
                        multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, parts);
                    } else {
                        form(new String(body, UTF_8), p);
                    }
                    StringJoiner log = new StringJoiner("&", path + " ", "");
                    p.forEach((k, v) -> log.add(k + "=" + v));
                    requests.add(log.toString());
                    JsonObject r;
                    synchronized (this) {
                        try {
                            r = api(path.substring(10, path.length() - 4), p, parts);
                        } catch (RuntimeException e) {
                            r = error("参数错误");
                        }
                    }
                    respond(out, "200 OK", "application/json;charset=utf-8", r.toString().getBytes(UTF_8), close);
                } else {
                    requests.add(path);
                    byte[] f;
                    synchronized (this) {
                        f = files.get(path);
                    }
                    if (f == null) {
                        respond(out, "404 Not Found", "text/plain", new byte[0], close);
                    } else {
                        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
                        respond(out, "200 OK", ext.equals("gif") ? "image/gif" : ext.equals("png") ? "image/png" : "image/jpeg", f, close);
                    }
                }
                if (close) return;
            }
        } catch (Exception e) {
            // connection closed or broken request
        } finally {
            open.remove(s);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : b.toString(UTF_8);
    }

    private static void respond(OutputStream out, String status, String type, byte[] body, boolean close) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + (close ? "\r\nConnection: close" : "") + "\r\n\r\n").getBytes(ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static void form(String body, Map<String, String> p) {
        for (String kv : body.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> parts) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int e = part.indexOf("\r\n\r\n");
            if (e < 0) continue;
            String head = part.substring(0, e);
            byte[] data = part.substring(e + 4, part.length() - 2).getBytes(ISO_8859_1);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) {
                p.put(name, new String(file.getBytes(ISO_8859_1), UTF_8));
                parts.put(name, data);
            } else {
                p.put(name, new String(data, UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private JsonObject api(String name, Map<String, String> p, Map<String, byte[]> parts) {
        String uid = p.getOrDefault("userId", "0");
        User u = users.get(uid);
        Feed f = feeds.get(p.getOrDefault("feedId", ""));
        switch (name) {
            case "getStart":
                return ok(splash);
            case "getCheckCode": {
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(p.get("mobile"), code);
                System.out.println("SMS " + p.get("mobile") + " " + code);
                return ok("验证码已发送");
            }
            case "login": {
                String mobile = p.get("mobile");
                if (mobile == null || !p.getOrDefault("code", "").equals(smsCodes.get(mobile))) return error("验证码错误");
                smsCodes.remove(mobile);
                for (User x : users.values()) if (mobile.equals(x.mobile)) return ok(userJson(x));
                User n = newUser();
                n.mobile = mobile;
                return ok(userJson(n));
            }
            case "openlogin": {
                String openId = p.get("comefrom") + ":" + p.get("openId");
                for (User x : users.values()) if (openId.equals(x.openId)) return ok(userJson(x));
                User n = newUser();
                n.openId = openId;
                n.name = p.getOrDefault("nickName", "");
                n.sex = p.getOrDefault("sex", "0");
                n.head = p.getOrDefault("headImgUrl", "");
                n.area = p.getOrDefault("area", "");
                return ok(userJson(n));
            }
            case "getGifList": {
                String type = p.getOrDefault("type", "3"), lastId = p.getOrDefault("lastId", "0");
                List<Feed> order = new ArrayList<>(feeds.values());
                if (type.equals("1")) {
                    order.sort(Comparator.comparingInt((Feed x) -> -favorCount(x)).thenComparingInt(x -> Integer.parseInt(x.id)));
                } else if (type.equals("2")) {
                    if (lastId.equals("0")) shuffles.put(uid, random.nextLong());
                    Collections.shuffle(order, new Random(shuffles.computeIfAbsent(uid, k -> random.nextLong())));
                } else {
                    order.sort(Comparator.comparingLong((Feed x) -> -x.time));
                }
                JsonObject r = ok(page(order, lastId, uid, type.equals("1")));
                r.addProperty("title", type.equals("1") ? "热门" : type.equals("2") ? "虫洞" : "最新");
                return r;
            }
            case "getHome": {
                if (u == null) return error("用户不存在");
                String type = p.getOrDefault("type", "");
                List<Feed> list = new ArrayList<>();
                for (Feed x : feeds.values()) {
                    if ((type.equals("1") ? x.collect : type.equals("2") ? x.favor : type.equals("3") ? x.share : Set.of()).contains(uid)) list.add(x);
                }
                list.sort(Comparator.comparingLong((Feed x) -> -x.time));
                return ok(page(list, p.getOrDefault("lastId", "0"), uid, false));
            }
            case "getUserInfo":
                return u == null ? error("用户不存在") : ok(userJson(u));
            case "setNickName":
                if (u == null) return error("用户不存在");
                u.name = p.getOrDefault("nickName", u.name);
                return ok("设置成功");
            case "setUserInfo":
                if (u == null) return error("用户不存在");
                u.sex = p.getOrDefault("sex", u.sex);
                u.area = p.getOrDefault("area", u.area);
                u.birthday = p.getOrDefault("birthday", u.birthday);
                u.sign = p.getOrDefault("sign", u.sign);
                return ok(userJson(u));
            case "uploadPic": {
                byte[] pic = parts.get("picValue");
                if (u == null || pic == null) return error(u == null ? "用户不存在" : "没有收到图片");
                String file = p.get("picValue"), ext = file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".jpg";
                String saved = "head" + u.id + "_" + nextId++ + ext;
                files.put("/pics/" + saved, pic);
                u.head = PICS + saved;
                return ok(u.head);
            }
            case "favor":
            case "collection":
                if (u == null) return error("请先登录");
                if (f == null) return error("内容不存在");
                boolean on = toggle(name.equals("favor") ? f.favor : f.collect, uid);
                return ok(name.equals("favor") ? (on ? "点赞成功" : "取消点赞") : (on ? "收藏成功" : "取消收藏"));
            case "favorCmt": {
                Comment c = comments.get(p.getOrDefault("id", ""));
                if (u == null) return error("请先登录");
                if (c == null) return error("评论不存在");
                return ok(toggle(c.likedBy, uid) ? "点赞成功" : "取消点赞");
            }
            case "report": {
                if (!feeds.containsKey(p.getOrDefault("pictureId", ""))) return error("内容不存在");
                reports.add(uid + " " + p.get("pictureId") + " " + p.get("location"));
                return ok("举报成功");
            }
            case "share":
                if (f == null) return error("内容不存在");
                if (u != null) f.share.add(uid);
                return ok("分享成功");
            case "comment": {
                Feed target = feeds.get(p.getOrDefault("commentid", ""));
                if (u == null) return error("请先登录");
                if (target == null) return error("内容不存在");
                if (p.getOrDefault("info", "").trim().isEmpty()) return error("评论内容不能为空");
                Comment c = new Comment();
                c.id = String.valueOf(nextId++);
                c.feed = target.id;
                c.user = uid;
                c.content = p.get("info");
                c.time = System.currentTimeMillis() / 1000;
                comments.put(c.id, c);
                return ok("评论成功");
            }
            case "getComments": {
                if (f == null) return error("内容不存在");
                JsonArray a = new JsonArray();
                for (Comment c : comments.values()) {
                    if (!c.feed.equals(f.id)) continue;
                    User w = users.get(c.user);
                    JsonObject o = obj("id", c.id, "userid", c.user, "feedid", c.feed, "type", "0", "content", c.content,
                            "likeNum", String.valueOf(c.likes + c.likedBy.size()), "time", String.valueOf(c.time));
                    o.add("issueUser", obj("name", w.name, "head", w.head));
                    o.add("comments", new JsonArray());
                    a.add(o);
                }
                return ok(a);
            }
            case "browses": {
                int n = 0;
                for (String id : p.getOrDefault("list", "").split(",")) {
                    Feed x = feeds.get(id.trim());
                    if (x != null) {
                        x.browse++;
                        n++;
                    }
                }
                return ok(String.valueOf(n));
            }
            default:
                return error("接口不存在");
        }
    }

    private User newUser() {
        User n = new User();
        n.id = String.valueOf(nextId++);
        users.put(n.id, n);
        return n;
    }

    private static boolean toggle(Set<String> set, String id) {
        return set.remove(id) ? false : set.add(id);
    }

    private int favorCount(Feed f) {
        return f.likes + f.favor.size();
    }

    /** 20 feeds after lastId ("0" = from the start); in hot order lastId is the rank (hotId) of the last one shown. */
    private JsonArray page(List<Feed> order, String lastId, String uid, boolean hot) {
        int start = 0;
        if (!lastId.equals("0")) {
            start = order.size();
            if (hot) start = Integer.parseInt(lastId);
            for (int i = 0; !hot && i < order.size(); i++) if (order.get(i).id.equals(lastId)) start = i + 1;
        }
        JsonArray a = new JsonArray();
        for (int i = start; i < Math.min(start + 20, order.size()); i++) {
            a.add(feedJson(order.get(i), uid, hot ? String.valueOf(i + 1) : ""));
        }
        return a;
    }

    private JsonObject feedJson(Feed f, String uid, String hotId) {
        int count = 0;
        for (Comment c : comments.values()) if (c.feed.equals(f.id)) count++;
        User w = users.get(f.user);
        JsonObject o = obj("id", f.id, "hotId", hotId, "info", f.info, "time", String.valueOf(f.time),
                "favorCount", String.valueOf(favorCount(f)), "commentCount", String.valueOf(count), "browsecount", String.valueOf(f.browse));
        o.addProperty("favor", f.favor.contains(uid));
        o.addProperty("collection", f.collect.contains(uid));
        o.add("issueUser", obj("name", w.name, "head", w.head));
        JsonArray pics = new JsonArray();
        for (String pic : f.pics) {
            byte[] b = files.get("/pics/" + pic);
            boolean gif = pic.endsWith(".gif");
            int w0 = gif ? (b[6] & 255) | (b[7] & 255) << 8 : (b[18] & 255) << 8 | (b[19] & 255);
            int h0 = gif ? (b[8] & 255) | (b[9] & 255) << 8 : (b[22] & 255) << 8 | (b[23] & 255);
            pics.add(obj("path", PICS + pic, "pathSmall", PICS + pic, "width", String.valueOf(w0), "height", String.valueOf(h0)));
        }
        o.add("picture", pics);
        return o;
    }

    private static JsonObject userJson(User u) {
        return obj("id", u.id, "name", u.name, "sex", u.sex.equals("1") ? "男" : u.sex.equals("2") ? "女" : "",
                "area", u.area, "birthday", u.birthday, "sign", u.sign, "head", u.head);
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        if (data instanceof JsonElement) o.add("data", (JsonElement) data);
        else o.addProperty("data", (String) data);
        return o;
    }

    private static JsonObject error(String msg) {
        return obj("status", "error", "msg", msg);
    }
}
