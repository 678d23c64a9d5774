// Stand-in for the app's PHP server, written for this project: the JDK's HTTP server answering the
// app's endpoints from in-memory state seeded from server/data.txt.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static class User {
        public String uid, mobile, password, token, username = "", school = "", major = "", qq = "", head_img = "",
                examination_major = "", is_full = "0";
        public double balance;
        public final Map<Integer, Integer> cart = new LinkedHashMap<>(); // cart_id -> course id
        public final List<Order> orders = new ArrayList<>();
        public final List<Coupon> coupons = new ArrayList<>();
        public final Set<Integer> favourites = new LinkedHashSet<>(), errors = new LinkedHashSet<>();
        public final List<Msg> messages = new ArrayList<>();
    }

    public static class Course {
        public int id;
        public String classId, majorId, typeId, title, cover, price, num, introduction, schedule, live;
    }

    public static class Order {
        public int order_id, type;
        public String order_no, status = "1"; // 1 unpaid, 2 paid, -1 cancelled
        public long ctime;
        public double pay_money;
        public Coupon coupon;
        public final List<Course> courses = new ArrayList<>();
    }

    public static class Coupon {
        public int coupon_id;
        public String code, money, owner;
        public long expire_time;
        public boolean used;
    }

    public static class Msg {
        public int id, is_read;
        public String title, text;
        public long ctime;
    }

    public static class Question {
        public int id, num;
        public String subject, paper, timu_type, timu, kx_answer, answer;
    }

    public static class Recharge {
        public String order_no, mobile, money;
        public int pay_type;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<Integer, Integer> lessonPlays = new HashMap<>(), videoPlays = new HashMap<>();
    public final List<String> feedback = new ArrayList<>();
    public final List<Recharge> recharges = new ArrayList<>();
    public final Map<String, Coupon> couponCodes = new LinkedHashMap<>();
    public final Map<Integer, Course> courses = new LinkedHashMap<>();
    public final Map<Integer, Question> questions = new LinkedHashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    public int versionNum;
    /** When set, every app request is answered with this page and status 500, as a failing PHP server answers. */
    public volatile String errorPage;
    public String contactMobile, contactQq, examDays, examNum;

    private final JSONArray classes = new JSONArray(), types = new JSONArray(), examMajors = new JSONArray();
    public final List<String[]> teachers = new ArrayList<>(), subjects = new ArrayList<>(), papers = new ArrayList<>(),
            lessons = new ArrayList<>(), banners = new ArrayList<>(), news = new ArrayList<>(), videos = new ArrayList<>();
    private final Map<String, String[]> pages = new HashMap<>(); // lower-case path?query -> title, text
    private final Set<String> images = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;
    private HttpServer http;

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private static class Expired extends RuntimeException {
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.load();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/hrjy";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer serving " + s.host());
    }

    // ---- seed data ----

    private void load() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("data.txt");
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String[] paper = null;
        int num = 0;
        for (String line; (line = r.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(" \\| ", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim().equals("-") ? "" : f[i].trim();
            switch (f[0]) {
                case "class":
                    JSONArray majors = new JSONArray();
                    for (String m : list(f[4])) majors.add(obj("major_id", m.split(":")[0], "major_name", m.split(":")[1]));
                    classes.add(obj("class_id", f[1], "class_name", f[2], "icon", image(f[3]), "major", majors));
                    break;
                case "type": types.add(obj("type_id", f[1], "type_name", f[2])); break;
                case "course":
                    Course c = new Course();
                    c.id = Integer.parseInt(f[1]); c.classId = f[2]; c.majorId = f[3]; c.typeId = f[4]; c.title = f[5];
                    c.cover = image(f[6]); c.price = f[7]; c.num = f[8]; c.introduction = f[9]; c.schedule = f[10]; c.live = f[11];
                    courses.put(c.id, c);
                    break;
                case "teacher": image(f[3]); teachers.add(f); break;
                case "exammajor": examMajors.add(obj("major_name", f[1], "is_full", f[2])); break;
                case "subject": subjects.add(f); break;
                case "paper": paper = f; num = 0; papers.add(f); break;
                case "question":
                    Question q = new Question();
                    q.id = Integer.parseInt(f[1]); q.num = ++num; q.subject = paper[2]; q.paper = paper[3];
                    q.timu_type = f[2]; q.timu = f[3]; q.kx_answer = f[4]; q.answer = f[5];
                    questions.put(q.id, q);
                    break;
                case "lesson": image(f[6]); lessons.add(f); break;
                case "banner": image(f[3]); banners.add(f); break;
                case "news":
                    image(f[5]);
                    news.add(f);
                    pages.put(("/index.php/app/news/Dynamic?id=" + f[1]).toLowerCase(), new String[]{f[4], f[6]});
                    break;
                case "page": pages.put(f[1].toLowerCase(), new String[]{f[2], f[3]}); break;
                case "coupon":
                    Coupon cp = new Coupon();
                    cp.coupon_id = Integer.parseInt(f[1]); cp.code = f[2]; cp.money = f[3];
                    cp.expire_time = now() + Long.parseLong(f[4]) * 86400;
                    couponCodes.put(cp.code, cp);
                    if (!f[5].isEmpty()) give(users.get(f[5]), cp);
                    break;
                case "video": image(f[3]); videos.add(f); break;
                case "user":
                    User u = new User();
                    u.uid = f[1]; u.mobile = f[2]; u.password = f[3]; u.username = f[4]; u.school = f[5]; u.major = f[6];
                    u.qq = f[7]; u.examination_major = f[8]; u.is_full = f[9]; u.balance = Double.parseDouble(f[10]);
                    users.put(u.mobile, u);
                    break;
                case "message":
                    Msg m = new Msg();
                    m.id = Integer.parseInt(f[1]); m.ctime = day(f[3]); m.is_read = Integer.parseInt(f[4]); m.title = f[5]; m.text = f[6];
                    users.get(f[2]).messages.add(m);
                    break;
                case "contact": contactMobile = f[1]; contactQq = f[2]; break;
                case "exam": examDays = f[1]; examNum = f[2]; break;
                case "version": versionNum = Integer.parseInt(f[1]); break;
                default: throw new IOException("data.txt: unknown record " + line);
            }
        }
        r.close();
    }

    private String image(String path) {
        if (!path.isEmpty()) images.add(path);
        return path;
    }

    private static List<String> list(String field) {
        return field.isEmpty() ? new ArrayList<String>() : Arrays.asList(field.split(","));
    }

    private void give(User u, Coupon c) {
        c.owner = u.mobile;
        u.coupons.add(c);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            if (path.toLowerCase().startsWith("/hrjy/")) path = path.substring(5);
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                respond(ex, path, query, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", JSON.toJSONString(fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void respond(HttpExchange ex, String path, String query, byte[] body) throws IOException {
        String[] page = pages.get((query == null ? path : path + "?" + query).toLowerCase());
        if (page != null) {
            html(ex, page[0], page[1]);
            return;
        }
        if (uploads.containsKey(path)) {
            send(ex, 200, "image/jpeg", uploads.get(path));
            return;
        }
        if (images.contains(path)) {
            // Every seeded image path gets these same fixed PNG bytes, whatever picture the path
            // names, unlike a file server, which sends each path's own file.
            send(ex, 200, "image/png", PNG);
            return;
        }
        if (path.startsWith("/media/")) {
            // Any path under /media/ is answered with 2048 zero bytes, typed only by its
            // extension, instead of the named audio, video or package file.
            send(ex, 200, path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".mp4") ? "video/mp4"
                    : "application/octet-stream", new byte[2048]);
            return;
        }
        int at = path.toLowerCase().indexOf("/index.php/app/");
        if (at < 0) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (errorPage != null) {
            send(ex, 500, "text/html; charset=utf-8", errorPage.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String route = path.substring(at + 15).toLowerCase();
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        form(query, p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) multipart(type, body, p, files);
        else form(new String(body, StandardCharsets.UTF_8), p);

        if (route.equals("topic/answer") || route.equals("user/msgdetail")) {
            String[] shown = route.equals("topic/answer") ? answerPage(p.get("id")) : messagePage(p.get("mobile"), p.get("id"));
            if (shown != null) html(ex, shown[0], shown[1]);
            else send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject answer;
        try {
            answer = api(route, p, files);
        } catch (Expired e) {
            answer = envelope(1000, "登录已过期，请重新登录", "");
        }
        byte[] json = JSON.toJSONString(answer == null ? fail("接口不存在") : answer).getBytes(StandardCharsets.UTF_8);
        send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8", json);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void html(HttpExchange ex, String title, String text) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void form(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(String type, byte[] body, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = PART_NAME.matcher(part.substring(0, head));
            if (!name.find()) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) files.put(name.group(1), bytes);
            else p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private String[] answerPage(String id) {
        Question q = id == null || !id.matches("\\d+") ? null : questions.get(Integer.parseInt(id));
        return q == null ? null : new String[]{"参考答案", q.timu + "<br>" + q.answer};
    }

    private String[] messagePage(String mobile, String id) {
        User u = mobile == null ? null : users.get(mobile);
        if (u != null)
            for (Msg m : u.messages)
                if (String.valueOf(m.id).equals(id)) {
                    m.is_read = 1;
                    return new String[]{m.title, m.text};
                }
        return null;
    }

    // ---- JSON helpers ----

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject envelope(Object status, String message, Object data) {
        return obj("status", status, "message", message, "data", data);
    }

    private static JSONObject ok(String message, Object data) {
        return envelope(true, message, data);
    }

    private static JSONObject fail(String message) {
        return envelope(false, message, "");
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long day(String date) {
        return LocalDate.parse(date).toEpochDay() * 86400;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private User auth(Map<String, String> p) {
        String token = s(p, "token");
        for (User u : users.values()) if (!token.isEmpty() && token.equals(u.token)) return u;
        throw new Expired();
    }

    private boolean codeOk(Map<String, String> p) {
        String code = smsCodes.get(s(p, "mobile"));
        return code != null && code.equals(s(p, "code"));
    }

    private static Set<Integer> ids(String text) {
        Set<Integer> ids = new LinkedHashSet<>();
        Matcher m = Pattern.compile("\\d+").matcher(text);
        while (m.find()) ids.add(Integer.parseInt(m.group()));
        return ids;
    }

    private JSONObject course(Course c) {
        return obj("id", String.valueOf(c.id), "title", c.title, "cover", c.cover, "price", c.price, "num", c.num,
                "introduction", c.introduction, "schedule", c.schedule, "live", c.live);
    }

    private JSONObject question(Question q, User u) {
        return obj("id", String.valueOf(q.id), "num", String.valueOf(q.num), "timu", q.timu, "timu_type", q.timu_type,
                "kx_answer", q.kx_answer, "answer", q.answer, "is_favorites", u.favourites.contains(q.id) ? "1" : "2");
    }

    private JSONArray newsList(String type) {
        JSONArray a = new JSONArray();
        for (String[] n : news)
            if (n[2].equals(type)) a.add(obj("title", n[4], "link_url", "/index.php/app/news/Dynamic?id=" + n[1],
                    "ctime", String.valueOf(day(n[3])), "img", n[5]));
        return a;
    }

    private Order order(User u, String id) {
        for (Order o : u.orders) if (String.valueOf(o.order_id).equals(id) || o.order_no.equals(id)) return o;
        return null;
    }

    private String daysLeft() {
        LocalDate today = LocalDate.now();
        long best = Long.MAX_VALUE;
        for (String d : list(examDays)) {
            LocalDate next = MonthDay.parse("--" + d).atYear(today.getYear());
            if (next.isBefore(today)) next = next.plusYears(1);
            best = Math.min(best, ChronoUnit.DAYS.between(today, next));
        }
        return String.valueOf(best);
    }

    // ---- endpoints ----

    private JSONObject api(String route, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        User u;
        switch (route) {
            case "user/getverifycode": {
                String mobile = s(p, "mobile");
                if (!mobile.matches("1\\d{10}")) return fail("请输入正确的手机号");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                // The code goes only to standard output and no text message is sent, although the
                // answer below tells the app that it was sent.
                System.out.println("[StubServer] 验证码 " + mobile + ": " + code);
                return ok("验证码已发送", "");
            }
            case "user/register": {
                String mobile = s(p, "mobile");
                if (users.containsKey(mobile)) return fail("该手机号已注册");
                if (!codeOk(p)) return fail("验证码错误");
                if (s(p, "pwd").isEmpty()) return fail("请输入密码");
                u = new User();
                u.uid = String.valueOf(seq++);
                u.mobile = mobile;
                u.password = s(p, "pwd");
                users.put(mobile, u);
                smsCodes.remove(mobile);
                return ok("注册成功", "");
            }
            case "user/forgetpassword":
                u = users.get(s(p, "mobile"));
                if (u == null) return fail("该手机号未注册");
                if (!codeOk(p)) return fail("验证码错误");
                if (s(p, "pwd").isEmpty()) return fail("请输入密码");
                u.password = s(p, "pwd");
                u.token = null;
                smsCodes.remove(u.mobile);
                return ok("密码重置成功", "");
            case "user/login": {
                u = users.get(s(p, "mobile"));
                if (u == null || !u.password.equals(s(p, "pwd"))) return fail("手机号或密码错误");
                byte[] t = new byte[16];
                random.nextBytes(t);
                u.token = String.format("%032x", new java.math.BigInteger(1, t));
                boolean active = !u.examination_major.isEmpty() && !u.examination_major.equals("-");
                return ok("登录成功", obj("uid", u.uid, "token", u.token, "mobile", u.mobile, "username", u.username,
                        "school", u.school, "major", u.major, "qq", u.qq, "head_img", u.head_img,
                        "examination_major", u.examination_major, "is_full", u.is_full, "is_activation", active ? "1" : "0"));
            }
            case "user/information":
                u = users.get(s(p, "mobile"));
                if (u == null) return fail("用户不存在");
                if (p.containsKey("username")) u.username = s(p, "username");
                if (p.containsKey("school")) u.school = s(p, "school");
                if (p.containsKey("major")) u.major = s(p, "major");
                if (p.containsKey("qq")) u.qq = s(p, "qq");
                return ok("修改成功", "");
            case "user/modifypassword":
                u = auth(p);
                if (!u.password.equals(s(p, "old_pwd"))) return fail("原密码错误");
                if (s(p, "new_pwd").isEmpty()) return fail("请输入新密码");
                u.password = s(p, "new_pwd");
                u.token = null;
                return ok("密码修改成功，请重新登录", "");
            case "user/modifiedheadimg": {
                u = auth(p);
                byte[] img = files.get("head_img");
                if (img == null || img.length == 0) return fail("请选择头像");
                u.head_img = "/Uploads/head/" + u.uid + "_" + (seq++) + ".jpg";
                uploads.put(u.head_img, img);
                return ok("头像修改成功", obj("head_img", u.head_img));
            }
            case "user/majorlist":
                auth(p);
                return ok("", examMajors);
            case "user/activationmember":
                auth(p);
                return fail("会员卡号或密码无效，激活失败");
            case "news/bannerlist": {
                auth(p);
                JSONArray a = new JSONArray();
                for (String[] b : banners) if (b[1].equals(s(p, "type"))) a.add(obj("img", b[3], "title", b[2], "link_url", b[4]));
                return ok("", a);
            }
            case "news/dynamiclist": {
                auth(p);
                String type = s(p, "type");
                if (type.equals("0")) {
                    JSONArray all = new JSONArray();
                    for (String t : new String[]{"1", "2", "3", "5", "7", "6"}) all.add(newsList(t)); // ZiXunFragment's order
                    return ok("", all);
                }
                if (type.matches("[123567]")) return ok("", newsList(type));
                JSONArray one = newsList(type);
                return one.isEmpty() ? fail("暂无内容") : ok("", obj("link_url", one.getJSONObject(0).getString("link_url")));
            }
            case "topic/surplusday":
                auth(p);
                return ok("", obj("date", daysLeft(), "num", examNum));
            case "topic/version":
                if (versionNum <= Integer.parseInt("0" + s(p, "version_num").replaceAll("\\D", ""))) return ok("已是最新版本", "");
                return ok("发现新版本", obj("android", obj("version_num", String.valueOf(versionNum),
                        "url", host() + "/media/hrjy_" + versionNum + ".apk")));
            case "user/getclass":
                auth(p);
                return ok("", classes);
            case "user/typelist":
                auth(p);
                return ok("", types);
            case "user/subjectlist": {
                auth(p);
                JSONArray a = new JSONArray();
                for (Course c : courses.values())
                    if ((s(p, "class_id").isEmpty() || c.classId.equals(s(p, "class_id")))
                            && (s(p, "major_id").isEmpty() || c.majorId.equals(s(p, "major_id")))
                            && (s(p, "type_id").isEmpty() || c.typeId.equals(s(p, "type_id")))) a.add(course(c));
                return ok("", a);
            }
            case "user/subjectsearch": {
                auth(p);
                JSONArray a = new JSONArray();
                for (Course c : courses.values()) if (!s(p, "keyword").isEmpty() && c.title.contains(s(p, "keyword"))) a.add(course(c));
                return ok("", a);
            }
            case "user/teacherlist": {
                auth(p);
                JSONArray a = new JSONArray();
                for (String[] t : teachers) if (t[1].equals(s(p, "subject_id"))) a.add(obj("teacher_name", t[2], "content", t[4], "img", t[3]));
                return ok("", a);
            }
            case "user/contact":
                return ok("", obj("mobile", contactMobile, "qq", contactQq));
            case "user/getvideo": {
                int page = Math.max(1, Integer.parseInt("0" + s(p, "vpage"))), size = Integer.parseInt("0" + s(p, "vlistnum"));
                JSONArray a = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(videos.size(), page * size); i++) {
                    String[] v = videos.get(i);
                    a.add(obj("id", v[1], "title", v[2], "video", host() + "/media/video" + v[1] + ".mp4", "img", v[3]));
                }
                return ok("", a);
            }
            case "user/videoplaycount": {
                for (String[] v : videos)
                    if (v[1].equals(s(p, "id"))) {
                        videoPlays.merge(Integer.parseInt(v[1]), 1, Integer::sum);
                        return ok("", "");
                    }
                return fail("视频不存在");
            }
            case "topic/subject":
            case "topic/chargesubject": {
                auth(p);
                JSONArray pub = new JSONArray(), maj = new JSONArray();
                for (String[] sub : subjects)
                    if (list(sub[1]).contains(s(p, "nav_id")) && list(sub[2]).contains(s(p, "file_type"))
                            && (route.equals("topic/subject") || sub[5].equals("1"))) {
                        if (sub[3].isEmpty()) pub.add(sub[4]);
                        else if (sub[3].equals(s(p, "major"))) maj.add(sub[4]);
                    }
                return ok("", obj("public", pub, "major", maj));
            }
            case "topic/testlist": {
                auth(p);
                JSONArray a = new JSONArray();
                if (p.containsKey("file_type")) {
                    for (String[] l : lessons)
                        if (list(l[2]).contains(s(p, "type")) && l[3].equals(s(p, "file_type")) && l[4].equals(s(p, "subject")))
                            a.add(obj("id", l[1], "test_name", l[5], "url", host() + "/media/lesson" + l[1] + (l[3].equals("1") ? ".mp3" : ".mp4"),
                                    "img", l[6], "play_num", String.valueOf(lessonPlays.getOrDefault(Integer.parseInt(l[1]), 0))));
                } else {
                    for (String[] pa : papers) if (list(pa[1]).contains(s(p, "nav_id")) && pa[2].equals(s(p, "subject"))) a.add(pa[3]);
                }
                return ok("", obj("list", a));
            }
            case "topic/testquestions": {
                u = auth(p);
                if (s(p, "file_type").matches("[12]")) {
                    for (String[] l : lessons)
                        if (l[5].equals(s(p, "test_name")) && l[3].equals(s(p, "file_type"))) {
                            int n = lessonPlays.merge(Integer.parseInt(l[1]), 1, Integer::sum);
                            return ok("", obj("play_num", String.valueOf(n)));
                        }
                    return fail("课程不存在");
                }
                JSONArray a = new JSONArray();
                for (Question q : questions.values())
                    if (q.subject.equals(s(p, "subject")) && q.paper.equals(s(p, "test_name"))) a.add(question(q, u));
                return a.isEmpty() ? fail("试卷不存在") : ok("", a);
            }
            case "topic/favorites": {
                u = auth(p);
                JSONArray a = new JSONArray();
                for (int id : s(p, "type").equals("2") ? u.errors : u.favourites) a.add(question(questions.get(id), u));
                return ok("", a);
            }
            case "topic/favoritesadd":
            case "topic/delfavorites": {
                u = auth(p);
                Integer id = s(p, "id").matches("\\d+") ? Integer.valueOf(s(p, "id")) : null;
                if (id == null || !questions.containsKey(id)) return fail("题目不存在");
                if (route.equals("topic/favoritesadd")) {
                    if (!u.favourites.add(id)) return fail("已收藏");
                    return ok("收藏成功", "");
                }
                if (!u.favourites.remove(id)) return fail("未收藏该题");
                return ok("已取消收藏", "");
            }
            case "topic/errorsubjectadd":
            case "topic/delerrorsubject": {
                u = auth(p);
                for (int id : ids(s(p, "id")))
                    if (!questions.containsKey(id)) continue;
                    else if (route.equals("topic/errorsubjectadd")) u.errors.add(id);
                    else u.errors.remove(id);
                return ok("", "");
            }
            case "user/shopcartlist": {
                u = auth(p);
                JSONArray a = new JSONArray();
                for (Map.Entry<Integer, Integer> e : u.cart.entrySet()) {
                    Course c = courses.get(e.getValue());
                    a.add(obj("cart_id", String.valueOf(e.getKey()), "id", String.valueOf(c.id), "title", c.title,
                            "cover", c.cover, "price", c.price, "num", c.num, "introduction", c.introduction,
                            "schedule", c.schedule, "live", c.live));
                }
                return ok("", a);
            }
            case "user/joinedshopcart": {
                u = auth(p);
                Course c = courses.get(Integer.parseInt("0" + s(p, "charge_id").replaceAll("\\D", "")));
                if (c == null) return fail("课程不存在");
                if (u.cart.containsValue(c.id)) return fail("该课程已在购物车中");
                u.cart.put(seq++, c.id);
                return ok("加入购物车成功", "");
            }
            case "user/delshopcart":
                u = auth(p);
                for (int id : ids(s(p, "cart_id"))) u.cart.remove(id);
                return ok("删除成功", "");
            case "user/placeorder": {
                u = auth(p);
                Order o = new Order();
                for (int id : ids(s(p, "idstr"))) {
                    if (!courses.containsKey(id)) return fail("课程不存在");
                    o.courses.add(courses.get(id));
                }
                if (o.courses.isEmpty()) return fail("请选择课程");
                double total = 0;
                for (Course c : o.courses) total += Double.parseDouble(c.price);
                if (!s(p, "coupon_id").isEmpty()) {
                    for (Coupon c : u.coupons) if (String.valueOf(c.coupon_id).equals(s(p, "coupon_id"))) o.coupon = c;
                    if (o.coupon == null || o.coupon.used) return fail("优惠券不可用");
                    if (o.coupon.expire_time < now()) return fail("优惠券已过期");
                    total -= Double.parseDouble(o.coupon.money);
                }
                total = Math.max(total, 0.01);
                double sent;
                try {
                    sent = Double.parseDouble(s(p, "pay_money"));
                } catch (NumberFormatException e) {
                    return fail("订单金额有误");
                }
                if (Math.abs(sent - total) > 0.005) return fail("订单金额有误");
                if (o.coupon != null) o.coupon.used = true;
                o.order_id = seq++;
                o.ctime = now();
                o.order_no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.order_id;
                o.pay_money = Math.round(total * 100) / 100.0;
                o.type = Integer.parseInt("0" + s(p, "type").replaceAll("\\D", ""));
                u.orders.add(o);
                if (s(p, "order_type").equals("1"))
                    for (Course c : o.courses) u.cart.values().remove(c.id);
                return ok("下单成功", obj("order_id", String.valueOf(o.order_id), "order_no", o.order_no, "ctime", String.valueOf(o.ctime)));
            }
            case "user/orderlist": {
                u = auth(p);
                JSONArray a = new JSONArray();
                for (int i = u.orders.size() - 1; i >= 0; i--) {
                    Order o = u.orders.get(i);
                    if (!o.status.equals(s(p, "status"))) continue;
                    JSONArray charge = new JSONArray();
                    for (Course c : o.courses) charge.add(obj("title", c.title, "price", c.price, "status", courses.containsKey(c.id) ? "1" : "0"));
                    a.add(obj("order_id", String.valueOf(o.order_id), "order_no", o.order_no, "ctime", String.valueOf(o.ctime),
                            "pay_money", money(o.pay_money), "type", String.valueOf(o.type), "charge", charge));
                }
                return ok("", a);
            }
            case "user/cancelorder":
            case "user/delorder":
            case "user/addorder": {
                u = auth(p);
                Order o = order(u, s(p, "order_id"));
                if (o == null) return fail("订单不存在");
                if (route.equals("user/cancelorder")) {
                    if (!o.status.equals("1")) return fail("只能取消未支付的订单");
                    o.status = "-1";
                    return ok("取消成功", "");
                }
                if (route.equals("user/addorder")) {
                    if (!o.status.equals("-1")) return fail("只能恢复已取消的订单");
                    o.status = "1";
                    return ok("恢复成功", "");
                }
                if (o.status.equals("1")) return fail("请先取消订单");
                u.orders.remove(o);
                return ok("删除成功", "");
            }
            case "user/balance":
                u = auth(p);
                return ok("", obj("money", money(u.balance)));
            case "user/recharge": {
                u = auth(p);
                double amount;
                try {
                    amount = Double.parseDouble(s(p, "money"));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0) return fail("充值金额有误");
                String payType = s(p, "pay_type");
                if (!payType.matches("[12]")) return fail("不支持的支付方式");
                Recharge r = new Recharge();
                r.order_no = "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (seq++);
                r.mobile = u.mobile;
                r.money = money(amount);
                r.pay_type = Integer.parseInt(payType);
                recharges.add(r);
                if (payType.equals("1"))
                    return ok("", obj("order_no", r.order_no, "notify_url", host() + "/index.php/app/User/RechargeNotify"));
                String nonce = Long.toHexString(random.nextLong());
                return ok("", obj("wx", obj("appid", "stand-in", "mch_id", "stand-in", "nonce_str", nonce,
                        "prepay_id", "wx" + r.order_no, "result_code", "SUCCESS", "return_code", "SUCCESS",
                        "sign", "unsigned", "trade_type", "APP")));
            }
            case "user/balancepayment": {
                u = auth(p);
                Order o = order(u, s(p, "order_no"));
                if (o == null) return fail("订单不存在");
                if (!o.status.equals("1")) return fail("该订单无法支付");
                if (u.balance + 1e-9 < o.pay_money) return fail("余额不足，请先充值");
                u.balance = Math.round((u.balance - o.pay_money) * 100) / 100.0;
                o.status = "2";
                return ok("支付成功", obj("is_activation", "1"));
            }
            case "user/couponlist": {
                u = auth(p);
                JSONArray a = new JSONArray();
                for (Coupon c : u.coupons)
                    if (!c.used) a.add(obj("coupon_id", String.valueOf(c.coupon_id), "money", c.money,
                            "status", c.expire_time < now() ? "2" : "1", "expire_time", String.valueOf(c.expire_time)));
                return ok("", a);
            }
            case "user/addcoupon": {
                u = auth(p);
                Coupon c = couponCodes.get(s(p, "code"));
                if (c == null) return fail("优惠码不存在");
                if (c.owner != null) return fail("该优惠码已被使用");
                if (c.expire_time < now()) return fail("该优惠码已过期");
                give(u, c);
                return ok("添加成功", "");
            }
            case "user/msglist": {
                u = auth(p);
                JSONArray a = new JSONArray();
                for (Msg m : u.messages)
                    a.add(obj("id", String.valueOf(m.id), "title", m.title, "ctime", String.valueOf(m.ctime), "is_read", m.is_read,
                            "link", host() + "/index.php/app/user/MsgDetail?id=" + m.id + "&mobile=" + u.mobile));
                return ok("", a);
            }
            case "user/deletemsg": {
                u = auth(p);
                for (Iterator<Msg> it = u.messages.iterator(); it.hasNext(); )
                    if (String.valueOf(it.next().id).equals(s(p, "msg_id"))) {
                        it.remove();
                        return ok("删除成功", "");
                    }
                return fail("消息不存在");
            }
            case "user/question":
                auth(p);
                if (s(p, "content").isEmpty()) return fail("请输入问题内容");
                feedback.add(s(p, "content"));
                return ok("提交成功", "");
            default:
                return null;
        }
    }
}
