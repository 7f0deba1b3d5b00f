/*
 * Stand-in for the app's own server, which can't be had: a small HTTP server on loopback (the
 * JDK's com.sun.net.httpserver) at com.calberia.juxian.net.Constants.BASE_URL. It answers every
 * endpoint of Constants with the parameters and reply shapes the app's code sends and parses,
 * keeps its state in memory and seeds it from seed.json beside this class. Also stands in for
 * the WeChat sign-in service's token and user-info calls. Tests: StubServer.start().reset();
 * alone: main.
 */
package stubserver;

import com.calberia.juxian.net.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {

    /** Endpoints whose envelope carries "status" (the rest carry "code"). */
    private static final List<String> STATUS = Arrays.asList("login", "wx_login", "user_info",
            "dynamic_new", "upload_source_video", "wx_bind", "wx_unbind", "create_personal_live");
    /** Endpoints whose result is an array (a failure then answers an empty array). */
    private static final List<String> ARRAYS = Arrays.asList("dynamic_new", "act_live", "mytask",
            "xaunti_shenhe", "task_type", "get_xuanti_column", "column_list", "source_video");
    /** Endpoints answered without a session. */
    private static final List<String> OPEN = Arrays.asList("login", "wx_login", "update_ver");
    private static final int PAGE = 10;
    private static final String KEY = "stubserver.running";

    private static StubServer running;

    /**
     * For tests: chunk failChunk (its number, 1 the first) of the next video upload is answered
     * with a server error (HTTP 500): at once when failFirst, the upload's other chunks then
     * handled 2 * HOLD ms late; else HOLD ms late, the others at once. 0: none. Cleared once
     * answered, and by reset().
     */
    public static int failChunk;
    public static boolean failFirst;
    private static final long HOLD = 1000;
    private static long failing; // until when the failing chunk is held

    private final HttpServer http;
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, WxAccount> wxTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Integer, Post> sources = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Topic> topics = new ArrayList<>();
    private Seed data;
    private int nextId;
    private String msg;

    /**
     * Starts the server on the loopback address of Constants.BASE_URL, once; returns it. The
     * listening HttpServer is also kept in the system properties, which every class loader shares:
     * a copy of this class in another loader (another Robolectric sandbox) takes the port over.
     */
    public static synchronized StubServer start() {
        if (running == null || System.getProperties().get(KEY) != running.http) {
            stop();
            try {
                running = new StubServer(Constants.BASE_URL);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.getProperties().put(KEY, running.http);
        }
        return running;
    }

    public static synchronized void stop() {
        Object other = System.getProperties().remove(KEY);
        if (other instanceof HttpServer) {
            ((HttpServer) other).stop(0);
        }
        running = null;
    }

    public static void main(String[] args) {
        System.out.println("juxian server stand-in listening on " + start().base);
    }

    private StubServer(String baseUrl) throws IOException {
        base = baseUrl;
        URI uri = URI.create(baseUrl);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
        http.createContext("/", this);
        reset();
        http.start();
    }

    /** Drops every change and session: the state is the seed's again. */
    public synchronized void reset() {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("stubserver/seed.json is not on the class path", e);
        }
        sessions.clear();
        wxTokens.clear();
        files.clear();
        sources.clear();
        tasks.clear();
        topics.clear();
        nextId = 1000;
        failChunk = 0;
    }

    // ---- HTTP ----

    /** The plain pages the app opens in its web screen: find password, the two registrations, about us, a live activity's preview. */
    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("/h5/find_pwd.html", "找回密码");
        PAGES.put("/h5/register_company.html", "公司注册");
        PAGES.put("/h5/register_enterprise.html", "企业注册");
        PAGES.put("/h5/about_us.html", "关于我们");
        PAGES.put("/h5/live.html", "活动预览");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        final Req req = parse(ex);
        final long hold = hold(ex.getRequestURI().getPath(), req);
        if (hold == 0) {
            answer(ex, req);
        } else {// from its own thread: the other requests are not kept waiting
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(hold);
                        answer(ex, req);
                    } catch (InterruptedException | IOException ignored) {
                    }
                }
            }.start();
        }
    }

    /** How long a chunk request waits to be handled (see failChunk); marks the one that fails. */
    private synchronized long hold(String path, Req req) {
        if (!path.matches("/api/(up_dynamic_video|upload_source_video)") || failChunk == 0 && System.currentTimeMillis() >= failing) {
            return 0;
        }
        if (num(req.p, "trunk", 0) != failChunk) {
            return failFirst ? 2 * HOLD : 0;
        }
        failChunk = 0;
        failing = System.currentTimeMillis() + HOLD;
        req.failed = true;
        return failFirst ? 0 : HOLD;
    }

    private void answer(HttpExchange ex, Req req) throws IOException {
        String path = ex.getRequestURI().getPath();
        int httpCode = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        synchronized (this) {
            if (req.failed) {
                httpCode = 500;
                out = "{\"code\":500,\"message\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                out = files.get(path.substring(7));
                type = "application/octet-stream";
            } else if (path.startsWith("/sns/")) {
                out = gson.toJson(wechat(path.substring(5), req.p)).getBytes(StandardCharsets.UTF_8);
            } else if (PAGES.containsKey(path)) {
                out = ("<html><head><meta charset=\"utf-8\"><title>" + PAGES.get(path) + "</title></head><body><h3>"
                        + PAGES.get(path) + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/api/")) {
                out = gson.toJson(api(path.substring(5), req)).getBytes(StandardCharsets.UTF_8);
            } else {
                httpCode = 404;
                out = "{\"code\":404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(httpCode, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Map<String, Object> api(String name, Req req) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String key = STATUS.contains(name) ? "status" : "code";
        msg = "成功";
        try {
            User u = OPEN.contains(name) ? null : session(req.p);
            Object result = call(name, u, req.p, req);
            reply.put(key, 200);
            reply.put("message", msg);
            reply.put("result", result);
        } catch (RuntimeException e) {
            reply.put(key, e instanceof Fail ? ((Fail) e).code : 500);
            reply.put("message", e instanceof Fail ? e.getMessage() : "服务器错误: " + e);
            reply.put("result", ARRAYS.contains(name) ? new ArrayList<Object>() : new LinkedHashMap<String, Object>());
        }
        return reply;
    }

    private User session(Map<String, String> p) {
        Integer id = sessions.get(p.get("sessionid"));
        if (id == null) {
            throw new Fail(401, "登录已失效，请重新登录");
        }
        return user(id);
    }

    // ---- Endpoints ----

    private Object call(String name, User u, Map<String, String> p, Req req) {
        switch (name) {
            case "login":
                for (User x : data.users) {
                    if (x.phone.equals(p.get("phone")) && x.password.equalsIgnoreCase(str(p, "password"))) {
                        return login(x);
                    }
                }
                throw new Fail(400, "手机号或密码错误");
            case "wx_login":
                for (User x : data.users) {
                    if (!str(p, "openid").isEmpty() && str(p, "openid").equals(x.openid)) {
                        return login(x);
                    }
                }
                throw new Fail(500, "该微信号尚未绑定账号");
            case "user_info": {
                Company c = company(u.company);
                return map("userid", "" + u.userid, "nickname", u.nickname, "avatar", url(u.avatar), "phone", u.phone,
                        "honor", u.honor, "company", c.name, "companyid", c.id, "module", c.module,
                        "isWeiXinBind", isEmpty(u.openid) ? 0 : 1, "share", share(c));
            }
            case "update_ver": {
                Map<String, Object> v = new LinkedHashMap<>(data.version);
                v.put("url", url((String) v.get("url")));
                return v;
            }
            case "dynamic_new": {
                List<Object> rows = new ArrayList<>();
                for (Post x : newest(data.posts)) {
                    if (x.state == 1 && act(x.act).company == u.company && (!p.containsKey("type") || x.type == num(p, "type", 0))) {
                        rows.add(post(x));
                    }
                }
                return page(rows, p);
            }
            case "dynamic_workgroup":
                return workgroup(u);
            case "act_live": {
                int column = num(p, "id", -1);
                List<Object> rows = new ArrayList<>();
                for (Act a : newest(data.acts)) {
                    if (a.company == u.company && (column <= 0 || a.column == column)) {
                        rows.add(act(a));
                    }
                }
                return page(rows, p);
            }
            case "act_dynamic": {
                Act a = act(num(p, "id", 0));
                if (a == null || a.company != u.company) {
                    throw new Fail(404, "活动不存在");
                }
                int page = Math.max(1, num(p, "page", 1));
                List<Object> top = new ArrayList<>();
                List<Object> rest = new ArrayList<>();
                for (Post x : newest(data.posts)) {
                    if (x.act == a.id) {
                        (x.top ? top : rest).add(post(x));
                    }
                }
                return map("message", page(rest, page), "top", top, "page", page + 1);
            }
            case "totop": {
                Post x = post(num(p, "id", 0), u);
                int action = num(p, "action", 0);
                if (action == 1 || action == 2) {
                    x.top = action == 1;
                    msg = action == 1 ? "已置顶" : "已取消置顶";
                } else if (action == 3) {
                    data.posts.remove(x);
                    msg = "已删除";
                } else {
                    throw new Fail(400, "未知操作");
                }
                return map();
            }
            case "up_dynamic": {
                Act a = act(num(p, "id", 0));
                int type = num(p, "type", 1);
                if (a == null || a.company != u.company) {
                    throw new Fail(404, "活动不存在");
                }
                if (type < 1 || type > 3) {
                    throw new Fail(400, "未知动态类型");
                }
                Post x = new Post();
                x.id = nextId++;
                x.act = a.id;
                x.user = u.userid;
                x.type = type;
                x.content = str(p, "content");
                x.time = format(System.currentTimeMillis());
                x.state = type == 3 ? 0 : 1;
                x.total = num(p, "total", 0);
                x.path = p.get("path");
                data.posts.add(x);
                msg = "发布成功";
                return map("id", x.id);
            }
            case "up_dynamic_photo": {
                Post x = post(num(p, "id", 0), u);
                if (x.type != 2 || req.file == null) {
                    throw new Fail(400, "缺少图片");
                }
                String file = "p" + x.id + "_" + (x.images.size() + 1) + "." + ext(req, "jpg");
                files.put(file, req.file);
                x.images.add(file);
                msg = "上传成功";
                return map("id", x.id, "images", images(x));
            }
            case "up_dynamic_video": {
                Post x = post(num(p, "sourceid", 0), u);
                if (x.type != 3) {
                    throw new Fail(404, "视频不存在");
                }
                return chunk(x, p, req);
            }
            case "upload_source_video": {
                int id = num(p, "sourceid", 0);
                Post x = sources.get(id);
                if (x == null) {
                    x = new Post();
                    x.id = id;
                    x.type = 3;
                    sources.put(id, x);
                }
                return chunk(x, p, req);
            }
            case "add_source_video": {
                Post x = new Post();
                x.id = nextId++;
                x.user = u.userid;
                x.type = 3;
                x.state = 0;
                x.content = str(p, "name");
                x.total = num(p, "total", 0);
                sources.put(x.id, x);
                return map("id", x.id);
            }
            case "source_video": {
                List<Object> rows = new ArrayList<>();
                for (Post x : sources.values()) {
                    if (x.user != 0 && user(x.user).company == u.company) {
                        rows.add(map("id", x.id, "name", x.content, "state", x.state, "url", x.url));
                    }
                }
                return rows;
            }
            case "act_head": {
                Act a = act(num(p, "id", 0));
                if (a == null || a.company != u.company) {
                    throw new Fail(404, "活动不存在");
                }
                if (req.file == null) {
                    throw new Fail(400, "缺少图片");
                }
                String file = "head" + a.id + "." + ext(req, "jpg");
                files.put(file, req.file);
                a.head = base + "/files/" + file;
                msg = "头图已设置";
                return map("head", a.head);
            }
            case "mytask": {
                boolean handled = "2".equals(p.get("type"));
                List<Object> rows = new ArrayList<>();
                for (Task t : newest(tasks)) {
                    if ((handled ? t.executor : t.publisher) == u.userid) {
                        rows.add(map("id", t.id, "name", t.name, "status", t.status, "createtime", format(t.created)));
                    }
                }
                return page(rows, p);
            }
            case "task_num": {
                int published = 0;
                int handled = 0;
                for (Task t : tasks) {
                    published += t.publisher == u.userid ? 1 : 0;
                    handled += t.executor == u.userid ? 1 : 0;
                }
                return map("number1", published, "number2", handled);
            }
            case "mytask_desc": {
                Task t = task(p, u);
                User pub = user(t.publisher);
                User exe = user(t.executor);
                return map("id", t.id, "name", t.name, "publisher", pub.nickname, "status", t.status, "desc", t.desc,
                        "createtime", format(t.created), "publisher_avatar", url(pub.avatar), "executor", exe.nickname,
                        "executor_avatar", url(exe.avatar), "end", t.end, "task_type", taskType(t.type));
            }
            case "update_task": {
                Task t = task(p, u);
                int type = num(p, "type", 0);
                if (t.executor != u.userid) {
                    throw new Fail(403, "只有处理人可以处理该任务");
                }
                if (type < 1 || type > 2 || t.status != type - 1) {
                    throw new Fail(400, "任务状态已改变");
                }
                t.status = type;
                msg = type == 1 ? "任务已开始" : "任务已完成";
                return map();
            }
            case "delete_task": {
                Task t = task(p, u);
                if (t.publisher != u.userid) {
                    throw new Fail(403, "只有发布人可以删除该任务");
                }
                tasks.remove(t);
                msg = "删除成功";
                return map();
            }
            case "publish_task": {
                User exe = user(num(p, "executor", 0));
                int type = num(p, "task_type", 0);
                if (str(p, "name").isEmpty()) {
                    throw new Fail(400, "请输入任务名称");
                }
                if (exe == null || exe.company != u.company) {
                    throw new Fail(400, "请选择处理人");
                }
                if (taskType(type) == null) {
                    throw new Fail(400, "请选择任务类型");
                }
                Task t = new Task();
                t.id = nextId++;
                t.company = u.company;
                t.publisher = u.userid;
                t.executor = exe.userid;
                t.type = type;
                t.name = str(p, "name");
                t.desc = str(p, "desc");
                t.end = seconds(p.get("end"));
                t.created = System.currentTimeMillis();
                tasks.add(t);
                msg = "发布成功";
                return map("task_id", t.id);
            }
            case "task_type": {
                List<Object> rows = new ArrayList<>();
                for (TaskType t : data.task_types) {
                    rows.add(map("type", t.type, "code", t.code));
                }
                return rows;
            }
            case "xaunti_shenhe": {
                boolean review = "2".equals(p.get("type"));
                List<Object> rows = new ArrayList<>();
                for (Topic t : newest(topics)) {
                    if (review ? toReview(t, u) : t.publisher == u.userid) {
                        rows.add(map("id", "" + t.id, "name", t.name, "status", "" + t.status,
                                "publisher", user(t.publisher).nickname, "reviewer", name(t.reviewer),
                                "review_date", format(t.reviewed), "finish_date", format(t.finished),
                                "publish_date", format(t.created), "summary", t.summary));
                    }
                }
                return page(rows, p);
            }
            case "xaunti_num": {
                int raised = 0;
                int review = 0;
                for (Topic t : topics) {
                    raised += t.publisher == u.userid ? 1 : 0;
                    review += toReview(t, u) ? 1 : 0;
                }
                return map("number1", raised, "number2", review);
            }
            case "xaunti_assign": {
                Topic t = topic(p, u);
                List<String> names = new ArrayList<>();
                for (int id : t.users) {
                    names.add(user(id).nickname);
                }
                Column c = column(t.column);
                return map("jurisdiction", u.review, "is_publisher", t.publisher == u.userid ? 1 : 0, "id", "" + t.id,
                        "publisher", user(t.publisher).nickname, "publish_date", format(t.created), "name", t.name,
                        "summary", t.summary, "bespeak", t.bespeak, "status", "" + t.status,
                        "column", c == null ? "" : c.name, "reviewer", name(t.reviewer), "review_date", format(t.reviewed),
                        "finisher", t.status == 3 ? user(t.publisher).nickname : "", "finish_date", format(t.finished),
                        "publish_time", t.start, "column_id", t.column, "users", join(names), "users_list", join(t.users));
            }
            case "xaunti_check": {
                Topic t = topic(p, u);
                int type = num(p, "type", 0);
                if (type == 1 || type == 2) {
                    if (u.review != 1) {
                        throw new Fail(403, "没有审核权限");
                    }
                    if (t.status != 0) {
                        throw new Fail(400, "该选题已审核");
                    }
                    t.status = type;
                    t.reviewer = u.userid;
                    t.reviewed = System.currentTimeMillis();
                    msg = type == 1 ? "审核通过" : "已驳回";
                } else if (type == 3) {
                    if (t.publisher != u.userid) {
                        throw new Fail(403, "只有报题人可以完成选题");
                    }
                    if (t.status != 1) {
                        throw new Fail(400, "选题尚未通过审核");
                    }
                    t.status = 3;
                    t.finished = System.currentTimeMillis();
                    msg = "选题已完成";
                } else {
                    throw new Fail(400, "未知操作");
                }
                return map();
            }
            case "xuanti_up": {
                Topic t = new Topic();
                t.id = nextId++;
                t.company = u.company;
                t.publisher = u.userid;
                t.created = System.currentTimeMillis();
                fill(t, p, u);
                topics.add(t);
                msg = "发布成功";
                return map("topic_id", "" + t.id);
            }
            case "get_xuanti_edit": {
                Topic t = topic(p, u);
                if (t.publisher != u.userid) {
                    throw new Fail(403, "只有报题人可以修改选题");
                }
                fill(t, p, u);
                t.status = 0;
                t.reviewer = 0;
                t.reviewed = 0;
                msg = "修改成功";
                return map();
            }
            case "get_xuanti_column":
            case "column_list": {
                List<Object> rows = new ArrayList<>();
                for (Column c : data.columns) {
                    if (c.company == u.company) {
                        rows.add(map("id", c.id, "name", c.name));
                    }
                }
                return rows;
            }
            case "wx_bind": {
                String openid = str(p, "openid");
                if (openid.isEmpty()) {
                    throw new Fail(400, "微信授权失败");
                }
                for (User x : data.users) {
                    if (x != u && openid.equals(x.openid)) {
                        throw new Fail(400, "该微信号已绑定其他账号");
                    }
                }
                u.openid = openid;
                msg = "绑定成功";
                return map();
            }
            case "wx_unbind":
                if (isEmpty(u.openid)) {
                    throw new Fail(400, "尚未绑定微信");
                }
                u.openid = null;
                msg = "解绑成功";
                return map();
            case "create_personal_live": {
                if (str(p, "title").trim().isEmpty()) {
                    throw new Fail(400, "请输入直播标题");
                }
                Act a = new Act();
                a.id = nextId++;
                a.company = u.company;
                a.user = u.userid;
                a.title = str(p, "title");
                a.start_time = str(p, "start_time");
                a.date = seconds(a.start_time);
                a.awardable = num(p, "awardable", 0);
                a.paydable = num(p, "paydable", 0);
                a.price = str(p, "price");
                a.introduce = str(p, "introduce");
                data.acts.add(a);
                msg = "创建成功";
                return act(a);
            }
            default:
                throw new Fail(404, "没有这个接口: " + name);
        }
    }

    /** The WeChat sign-in service: code to access token and openid, then the user's profile. */
    private Map<String, Object> wechat(String name, Map<String, String> p) {
        // The real WeChat access_token call also requires appid, secret and grant_type; this stub
        // reads only the code parameter, so requests pass whatever appid and secret they carry or
        // omit.
        if (name.equals("oauth2/access_token")) {
            for (WxAccount w : data.wechat) {
                if (w.code.equals(p.get("code"))) {
                    // In the real WeChat service a code can be exchanged only once and expires
                    // soon after it is issued; here a seeded code can be exchanged again and
                    // again, and each exchange issues a fresh token.
                    String token = UUID.randomUUID().toString();
                    wxTokens.put(token, w);
                    // Unlike the real service, which issues a separate refresh token and lets the
                    // access token lapse after expires_in seconds, this stub returns the access
                    // token itself as refresh_token and keeps it valid until reset() or a restart.
                    return map("access_token", token, "expires_in", 7200, "refresh_token", token, "openid", w.openid,
                            "scope", "snsapi_userinfo");
                }
            }
            return map("errcode", 40029, "errmsg", "invalid code");
        }
        WxAccount w = wxTokens.get(p.get("access_token"));
        if (name.equals("userinfo") && w != null && w.openid.equals(p.get("openid"))) {
            // The real userinfo reply carries more fields than these, such as province, city,
            // country and privilege; this stub returns only openid, nickname, sex and headimgurl.
            return map("openid", w.openid, "nickname", w.nickname, "sex", 0, "headimgurl", url(w.headimgurl));
        }
        return map("errcode", 40001, "errmsg", "invalid credential");
    }

    // ---- Replies ----

    private Map<String, Object> login(User x) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, x.userid);
        Company c = company(x.company);
        msg = "登录成功";
        return map("userid", "" + x.userid, "nickname", x.nickname, "sessionid", sid, "phone", x.phone,
                "token", "rc-token-" + x.userid, "avatar", url(x.avatar), "company", c.name, "companyid", c.id,
                "module", c.module);
    }

    /** Group 0 holds the colleagues in no group; groups 1..n follow with their members. */
    private Map<String, Object> workgroup(User u) {
        Company c = company(u.company);
        List<Object> list = new ArrayList<>();
        List<Object> loose = new ArrayList<>();
        for (User x : data.users) {
            boolean grouped = false;
            for (Group g : data.groups) {
                grouped |= g.users.contains(x.userid);
            }
            if (x.company == u.company && !grouped) {
                loose.add(member(x));
            }
        }
        list.add(map("id", 0, "title", c.name, "number", loose.size(), "user", loose));
        for (Group g : data.groups) {
            if (g.company == u.company) {
                List<Object> users = new ArrayList<>();
                for (int id : g.users) {
                    users.add(member(user(id)));
                }
                list.add(map("id", g.id, "title", g.title, "number", users.size(), "user", users));
            }
        }
        return map("list", list, "share", share(c));
    }

    private Map<String, Object> member(User x) {
        return map("id", x.userid, "title", x.nickname, "identity", x.identity, "phone", x.phone,
                "photo", url(x.avatar), "userid", x.userid, "number", x.number);
    }

    private Map<String, Object> share(Company c) {
        return map("url", url(c.share.get("url")), "title", c.share.get("title"), "summary", c.share.get("summary"),
                "logo", url(c.share.get("logo")));
    }

    private Map<String, Object> act(Act a) {
        Column c = column(a.column);
        List<Object> seats = new ArrayList<>();
        for (int i = 1; i <= a.seats; i++) {
            seats.add(map("seat_url", base.replace("http", "rtmp") + "/live/" + a.id + "_" + i));
        }
        return map("id", a.id, "title", a.title, "date", a.date, "head", a.head, "column", a.column, "column_name", c == null ? "" : c.name,
                "user", user(a.user).nickname, "start_time", a.start_time, "awardable", a.awardable,
                "paydable", a.paydable, "price", a.price, "introduce", a.introduce,
                "url", base + "/h5/live.html?id=" + a.id, "address", seats);
    }

    /** A post as MessageBean and CircleBean read it; images only for photos, video only for videos. */
    private Map<String, Object> post(Post x) {
        User w = user(x.user);
        Act a = act(x.act);
        Map<String, Object> m = map("id", x.id, "actid", x.act, "title", a.title, "type", x.type, "nick", w.nickname,
                "avatar", url(w.avatar), "honor", w.honor, "content", x.content, "time", x.time, "state", x.state,
                "setTop", x.top, "path", x.path);
        if (x.type == 2 && !x.images.isEmpty()) {
            m.put("images", images(x));
        }
        if (x.type == 3) {
            m.put("video", map("pic", "", "url", x.url, "trunk", trunks(x)));
        }
        return m;
    }

    private List<Object> images(Post x) {
        List<Object> list = new ArrayList<>();
        for (String f : x.images) {
            list.add(map("small", base + "/files/" + f, "big", base + "/files/" + f));
        }
        return list;
    }

    /** Stores one chunk of a video; when every chunk is in, the post is done and its file served. */
    private Map<String, Object> chunk(Post x, Map<String, String> p, Req req) {
        int n = num(p, "trunk", 0);
        if (n < 1 || req.file == null) {
            throw new Fail(400, "缺少视频片段");
        }
        x.total = Math.max(x.total, num(p, "total", 0));
        x.chunks.put(n, req.file);
        if (x.chunks.size() >= x.total && x.chunks.lastKey() == x.chunks.size()) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] b : x.chunks.values()) {
                all.write(b, 0, b.length);
            }
            String file = "v" + x.id + "." + ext(req, "mp4");
            files.put(file, all.toByteArray());
            x.url = base + "/files/" + file;
            x.state = 1;
        }
        msg = "上传成功";
        return map("sourceid", x.id, "trunk", trunks(x));
    }

    /** Chunk states: 2 stored, 1 not yet. */
    private List<Object> trunks(Post x) {
        List<Object> list = new ArrayList<>();
        int last = Math.max(x.total, x.chunks.isEmpty() ? 0 : x.chunks.lastKey());
        for (int i = 1; i <= last; i++) {
            list.add(map("trunk_number", i, "state", x.chunks.containsKey(i) ? 2 : 1));
        }
        return list;
    }

    // ---- Lookups ----

    private User user(int id) {
        for (User x : data.users) {
            if (x.userid == id) {
                return x;
            }
        }
        return null;
    }

    private String name(int id) {
        User x = user(id);
        return x == null ? "" : x.nickname;
    }

    private Company company(int id) {
        for (Company c : data.companies) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Column column(int id) {
        for (Column c : data.columns) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Act act(int id) {
        for (Act a : data.acts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private String taskType(int code) {
        for (TaskType t : data.task_types) {
            if (t.code == code) {
                return t.type;
            }
        }
        return null;
    }

    private Post post(int id, User u) {
        for (Post x : data.posts) {
            if (x.id == id && act(x.act).company == u.company) {
                return x;
            }
        }
        throw new Fail(404, "动态不存在");
    }

    private Task task(Map<String, String> p, User u) {
        for (Task t : tasks) {
            if (t.id == num(p, "id", 0) && t.company == u.company) {
                return t;
            }
        }
        throw new Fail(404, "任务不存在");
    }

    private Topic topic(Map<String, String> p, User u) {
        for (Topic t : topics) {
            if (t.id == num(p, "id", 0) && t.company == u.company) {
                return t;
            }
        }
        throw new Fail(404, "选题不存在");
    }

    private boolean toReview(Topic t, User u) {
        return u.review == 1 && t.company == u.company && t.status == 0;
    }

    /** The fields a topic's submit and edit both send. */
    private void fill(Topic t, Map<String, String> p, User u) {
        Column c = column(num(p, "task_type", 0));
        if (str(p, "name").isEmpty()) {
            throw new Fail(400, "请输入选题名称");
        }
        if (c == null || c.company != u.company) {
            throw new Fail(400, "请选择栏目");
        }
        List<Integer> users = new ArrayList<>();
        for (String s : str(p, "users").split(",")) {
            User x = user(toInt(s, 0));
            if (x != null && x.company == u.company) {
                users.add(x.userid);
            }
        }
        t.column = c.id;
        t.name = str(p, "name");
        t.summary = str(p, "desc");
        t.bespeak = str(p, "bespeak");
        t.users = users;
        String start = str(p, "start").trim();
        t.start = start.matches("\\d+") ? start : t.start != null ? t.start : "" + t.created / 1000;
    }

    // ---- Helpers ----

    private static <T> List<T> newest(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static List<Object> page(List<Object> rows, Map<String, String> p) {
        return page(rows, Math.max(1, num(p, "page", 1)));
    }

    private static List<Object> page(List<Object> rows, int page) {
        int from = Math.min(rows.size(), (page - 1) * PAGE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static int num(Map<String, String> p, String key, int def) {
        return toInt(p.get(key), def);
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String str(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String join(List<?> list) {
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            sb.append(sb.length() > 0 ? "," : "").append(o);
        }
        return sb.toString();
    }

    private static String format(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** Epoch seconds as the app sends them, shown as a date; anything else as it came. */
    private static String seconds(String s) {
        try {
            return format(Long.parseLong(s.trim()) * 1000);
        } catch (RuntimeException e) {
            return s == null ? "" : s;
        }
    }

    /** A seed path ("/files/..") on this server's address; full URLs and "" stay as they are. */
    private String url(String s) {
        return isEmpty(s) || s.startsWith("http") ? (s == null ? "" : s) : base + s;
    }

    /** The file's extension from its part's content type ("video/mp4" gives "mp4"). */
    private static String ext(Req req, String def) {
        String t = req.fileType == null ? "" : req.fileType.substring(req.fileType.indexOf('/') + 1);
        return t.matches("[A-Za-z0-9]+") ? t : def;
    }

    // ---- Request parsing: query string, url-encoded form, multipart form ----

    private static final Pattern CT = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)");

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        byte[] body = buf.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/") && ct.contains("boundary=")) {
            String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            multipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(byte[] body, byte[] delim, Req r) {
        int i = indexOf(body, delim, 0);
        while (i >= 0 && i + delim.length + 1 < body.length && body[i + delim.length] != '-') {
            int head = i + delim.length + 2;
            int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = data < 0 ? -1 : indexOf(body, delim, data + 4);
            if (next < 0) {
                return;
            }
            String h = new String(body, head, data - head, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, data + 4, next - 2);
            String name = attr(h, "name");
            String file = attr(h, "filename");
            if (file != null) {
                Matcher m = CT.matcher(h);
                r.file = value;
                r.fileType = m.find() ? m.group(1).trim() : null;
            } else if (name != null) {
                r.p.put(name, new String(value, StandardCharsets.UTF_8));
            }
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- State ----

    private static class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String fileType;
        boolean failed;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Seed {
        Map<String, Object> version;
        List<Company> companies;
        List<User> users;
        List<Group> groups;
        List<Column> columns;
        List<TaskType> task_types;
        List<Act> acts;
        List<Post> posts;
        List<WxAccount> wechat;
    }

    private static class Company {
        int id;
        String name, module;
        Map<String, String> share;
    }

    private static class User {
        int userid, company, identity, number, review;
        String phone, password, nickname, honor, avatar, openid;
    }

    private static class Group {
        int id, company;
        String title;
        List<Integer> users;
    }

    private static class Column {
        int id, company;
        String name;
    }

    private static class TaskType {
        int code;
        String type;
    }

    private static class Act {
        int id, column, company, user, awardable, paydable;
        int seats = 1;
        String title, date, start_time, price, introduce, head;
    }

    private static class Post {
        int id, act, user, type, total;
        int state = 1;
        boolean top;
        String content, time, path, url;
        List<String> images = new ArrayList<>();
        TreeMap<Integer, byte[]> chunks = new TreeMap<>();
    }

    private static class Task {
        int id, company, publisher, executor, type, status;
        long created;
        String name, desc, end;
    }

    private static class Topic {
        int id, company, publisher, column, reviewer, status;
        long created, reviewed, finished;
        String name, summary, bespeak, start;
        List<Integer> users;
    }

    private static class WxAccount {
        String code, openid, nickname, headimgurl;
    }
}
