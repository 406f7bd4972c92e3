// Stand-in, in memory, for the servers the app talks to (written from the app's callers, for the tests and the start):
// - the app's API server (ApiService paths; form posts in, JSON out with the field names the entity getters name);
// - the OSS image storage (path-style PUT/GET /<bucket>/<key>, what the OSS Android SDK sends for an IP endpoint);
// - the AI renderer, as a plain stand-in: a finished job's result is a stored copy of the submitted image.
// Catalogue, goods and service contact come from standin/catalogue.json. Billing stand-in: orders are recorded, never paid.
// Replies are made under this object's monitor: a test that holds it delays them until it lets go.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class ApiServer {
    /** A user as the server holds it; tests may set vtype / dueTime ("yyyy-MM-dd HH:mm:ss" or "") like the real server. */
    public static class User {
        public String id, token, phone, nickname, headTmg, account, testing = "0", registertime, dueTime = "";
        public int vtype;
    }

    static class Job {
        String openUid, token, apiType, imgUrl, title, cdn;
        int polls;
        long at;
    }

    private static ApiServer local;
    /** While true every API request gets 503, as a server that is down. */
    public volatile boolean down;
    public final String apiUrl, ossUrl;
    public final List<Map<String, Object>> suggestions = new CopyOnWriteArrayList<>(), handleLogs = new CopyOnWriteArrayList<>(),
            orders = new CopyOnWriteArrayList<>(), trials = new CopyOnWriteArrayList<>();
    private final JsonObject catalogue;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Job> jobs = new LinkedHashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Random random = new Random();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** Starts (once per class loader) the API and OSS stand-ins on loopback and points the app's settings at them. */
    public static synchronized ApiServer startLocal() {
        if (local == null) {
            try {
                local = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("facecamera.api.url", local.apiUrl);
            System.setProperty("facecamera.oss.endpoint", local.ossUrl);
        }
        return local;
    }

    private ApiServer() throws IOException {
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        HttpServer oss = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        apiUrl = "http://127.0.0.1:" + api.getAddress().getPort() + "/";
        ossUrl = "http://127.0.0.1:" + oss.getAddress().getPort();
        try (InputStream in = ApiServer.class.getResourceAsStream("/standin/catalogue.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{oss}", ossUrl);
            catalogue = new JsonParser().parse(text).getAsJsonObject();
        }
        seed(catalogue);
        api.createContext("/", this::api);
        oss.createContext("/", this::oss);
        api.start();
        oss.start();
        System.out.println("[standin] API 服务器 " + apiUrl + "  OSS " + ossUrl + "  已放入图片 " + objects.size() + " 张");
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized User user(String token) {
        return users.get(token);
    }

    /** The bytes the OSS stand-in holds for that URL (or "/bucket/key"), null if none. */
    public synchronized byte[] object(String url) {
        return objects.get(url.startsWith(ossUrl) ? URI.create(url).getPath() : url);
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (down) {
            System.out.println("[standin] 服务器维护中 503 " + path);
            send(ex, 503, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> f = new LinkedHashMap<>();
        for (String p : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = p.indexOf('=');
            if (i > 0) f.put(dec(p.substring(0, i)), dec(p.substring(i + 1)));
        }
        Object reply;
        synchronized (this) {
            reply = route(path, f);
        }
        String json = reply == null ? "" : gson.toJson(reply);
        System.out.println("[standin] " + ex.getRequestMethod() + " " + path + " " + f + " -> " + (reply == null ? "404" : json));
        send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private Object route(String path, Map<String, String> f) {
        User u = users.get(f.get("userToken"));
        switch (path) {
            case "/Publicapi/User/sendCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(f.get("phone"), code);
                System.out.println("短信验证码 " + f.get("phone") + ": " + code);
                return m("code", 1, "msg", "验证码已发送");
            }
            case "/Publicapi/User/codeRegister": {
                String phone = f.get("phone");
                if (f.get("codeNum") == null || !f.get("codeNum").equals(codes.get(phone))) return m("code", 0, "msg", "验证码错误");
                for (User x : users.values()) if (x.phone.equals(phone)) u = x;
                if (u == null) {
                    u = new User();
                    u.id = String.valueOf(100001 + users.size());
                    u.token = UUID.randomUUID().toString().replace("-", "");
                    u.phone = phone;
                    u.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
                    u.headTmg = catalogue.get("head").getAsString();
                    u.account = "fc" + u.id;
                    u.registertime = time(now());
                    users.put(u.token, u);
                    System.out.println("[standin] 新用户 " + u.id + " " + phone);
                }
                return m("code", 1, "msg", "登录成功", "info", m("userToken", u.token, "registertime", u.registertime));
            }
            case "/Newtool/Wtypro/obtainUserInfo":
                if (u == null) return expired();
                return m("code", 1, "msg", "获取成功", "info", m("id", u.id, "nickname", u.nickname, "headTmg", u.headTmg,
                        "testing", u.testing, "account", u.account, "phone", Base64.getEncoder().encodeToString(u.phone.getBytes(StandardCharsets.UTF_8)),
                        "vtype", u.vtype, "dueTime", u.dueTime));
            case "/Apis/Aihuihua/getAiTerms": {
                List<Object> terms = new ArrayList<>();
                for (JsonElement t : catalogue.getAsJsonArray("terms"))
                    if (!t.getAsString().equals("免费试用")) terms.add(m("term", t.getAsString()));
                return m("code", 1, "msg", "获取成功", "info", terms);
            }
            case "/Apis/Aihuihua/getHomeImgs": {
                JsonArray images = new JsonArray();
                JsonArray all = catalogue.getAsJsonObject("images").getAsJsonArray(String.valueOf(f.get("term")));
                if (all != null) for (JsonElement i : all)
                    if (f.get("title") == null || f.get("title").equals(i.getAsJsonObject().get("title").getAsString())) images.add(i);
                return m("code", 1, "msg", "获取成功", "info", images);
            }
            case "/Apis/Aihuihua/addHuihua2": {
                if (u == null) return expired();
                for (Job j : jobs.values())
                    if (j.token.equals(u.token) && !finished(j)) return m("code", -1, "msg", "您有作品正在制作中，请稍候", "info", m("delayTime", 1));
                Job j = new Job();
                j.openUid = UUID.randomUUID().toString().replace("-", "");
                j.token = u.token;
                j.apiType = f.get("apiType");
                j.imgUrl = f.get("imgUrl");
                j.title = "imgmax".equals(j.apiType) ? "AI修图" : f.containsKey("text") ? f.get("text") : f.get("style");
                j.at = now();
                jobs.put(j.openUid, j);
                System.out.println("[standin] 渲染任务排队 " + j.openUid + " " + j.apiType + " " + j.title + " " + j.imgUrl);
                return m("code", 1, "msg", "提交成功", "info", m("openUid", j.openUid));
            }
            case "/Apis/Aihuihua/getAihuihuaResult": {
                Job j = jobs.get(f.get("openUid"));
                if (j == null || u == null || !j.token.equals(u.token)) return m("code", 1, "msg", "作品不存在", "info", m("status", "exception"));
                j.polls++;
                if (j.polls < 2 && j.cdn == null) return m("code", 1, "msg", "制作中", "info", m("status", "running"));
                finished(j);
                return m("code", 1, "msg", "制作完成", "info", m("status", "finished", "data", m("cdn", j.cdn)));
            }
            case "/Apis/Aihuihua/getImgLog": {
                if (u == null) return expired();
                List<Object> log = new ArrayList<>();
                for (Job j : jobs.values())
                    if (j.token.equals(u.token) && j.apiType != null && j.apiType.equals(f.get("type")) && finished(j))
                        log.add(0, m("openUid", j.openUid, "title", j.title));
                return m("code", 1, "msg", "获取成功", "info", log);
            }
            case "/Apis/Aihuihua/addUserHandleLog":
                if (u == null) return expired();
                handleLogs.add(m("userId", u.id, "content", f.get("content"), "imgUrl", f.get("imgUrl"), "time", time(now())));
                return m("code", 1, "msg", "记录成功");
            case "/Newtool/User/addSuggestions":
                if (u == null) return expired();
                suggestions.add(m("userId", u.id, "content", f.get("content"), "resourceUrl1", f.get("resourceUrl1"), "time", time(now())));
                return m("code", 1, "msg", "反馈成功，感谢您的建议");
            case "/Weituyun/Salewxcode/getkefuWx":
                return m("code", 1, "msg", "获取成功", "info", catalogue.get("kefu"));
            case "/Publicapi/Goods/getGoosInfo":
                return m("code", 1, "msg", "获取成功", "info", catalogue.get("goods"));
            case "/Publicapi/Payzfb/createOrder":
            case "/Publicapi/Paywx/createOrder":
                return order(path.contains("Paywx") ? "wx" : "zfb", u, f);
            case "/Publicapi/User/addUserShiyong":
                if (u == null) return expired();
                trials.add(m("userId", u.id, "phone", u.phone, "time", time(now())));
                return m("code", 1, "msg", "试用申请已提交，请等待审核");
            default:
                return null;
        }
    }

    /** Billing stand-in: records an unpaid order and answers what the pay SDK would be given; it never grants membership. */
    private Object order(String payType, User u, Map<String, String> f) {
        JsonObject goods = null;
        for (JsonElement g : catalogue.getAsJsonArray("goods"))
            if (g.getAsJsonObject().get("id").getAsString().equals(f.get("goodsId"))) goods = g.getAsJsonObject();
        String error = u == null ? "用户不存在，请重新登录" : goods == null ? "商品不存在" : null;
        if (error != null) return "wx".equals(payType) ? m("code", 0, "msg", error, "info", m("errorMsg", error)) : m("code", 0, "msg", error);
        String id = "FC" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) + (orders.size() + 1);
        String amount = f.get("total_amount");
        orders.add(m("orderId", id, "payType", payType, "userId", u.id, "goodsId", f.get("goodsId"),
                "goodsName", goods.get("goodsName").getAsString(), "total_amount", amount, "dayNum", f.get("dayNum"), "status", "未支付"));
        System.out.println("[standin] 订单 " + id + " " + payType + " " + goods.get("goodsName").getAsString() + " " + amount + "元 未支付（计费替身）");
        // This orderString is unsigned plain fields, whereas an Alipay app order string carries
        // biz_content, method, sign_type and an RSA sign.
        if ("zfb".equals(payType))
            return m("code", 1, "msg", "下单成功", "orderString", "app_id=standin&out_trade_no=" + id + "&total_amount=" + amount
                    + "&subject=" + goods.get("goodsName").getAsString());
        String nonce = UUID.randomUUID().toString().replace("-", ""), timestamp = String.valueOf(now() / 1000);
        // This sign is an MD5 over only prepayid, noncestr and timestamp with no merchant key, and
        // no package field is sent; a WeChat Pay app request signs every field, sorted, together
        // with the key.
        Map<String, Object> app = m("appid", "wx_standin", "partnerid", "standin", "prepayid", id, "noncestr", nonce, "timestamp", timestamp,
                "sign", md5(("prepayid=" + id + "&noncestr=" + nonce + "&timestamp=" + timestamp).getBytes(StandardCharsets.UTF_8)).toUpperCase());
        return m("code", 1, "msg", "下单成功", "info", m("errorMsg", "success", "responseData", m("app_response", app)));
    }

    /** The renderer stand-in: a job is done at its second poll (or 10 s after it was queued); its result is a copy of the submitted image. */
    private boolean finished(Job j) {
        if (j.cdn == null && (j.polls >= 2 || now() - j.at > 10000)) {
            String src = j.imgUrl != null && j.imgUrl.startsWith(ossUrl + "/") ? URI.create(j.imgUrl).getPath() : null;
            if (src != null && objects.containsKey(src)) {
                String key = "/results/" + j.openUid + (src.lastIndexOf('.') > src.lastIndexOf('/') ? src.substring(src.lastIndexOf('.')) : "");
                objects.put(key, objects.get(src));
                j.cdn = ossUrl + key;
            } else {
                j.cdn = j.imgUrl == null ? "" : j.imgUrl;
            }
            System.out.println("[standin] 渲染完成 " + j.openUid + " -> " + j.cdn);
        }
        return j.cdn != null;
    }

    private void oss(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath();
        if ("PUT".equals(ex.getRequestMethod())) {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                objects.put(key, body);
            }
            System.out.println("[standin] OSS PUT " + key + " " + body.length + " 字节");
            ex.getResponseHeaders().set("ETag", "\"" + md5(body).toUpperCase() + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
            send(ex, 200, null, new byte[0]);
            return;
        }
        byte[] body = object(key);
        System.out.println("[standin] OSS " + ex.getRequestMethod() + " " + key + (body == null ? " 404" : " " + body.length + " 字节"));
        String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
        // The Content-Type is guessed from the key's extension and a missing key gets an empty
        // 404, while the real OSS service returns the type stored at upload and an XML NoSuchKey
        // error body.
        send(ex, body == null ? 404 : 200, ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : "application/octet-stream",
                body == null ? new byte[0] : body);
    }

    private void seed(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) seed(x.getValue());
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) seed(x);
        } else if (e.getAsString().startsWith(ossUrl + "/") && !objects.containsKey(e.getAsString().substring(ossUrl.length()))) {
            BufferedImage image = new BufferedImage(96, 128, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(objects.size() * 0.618f % 1, 0.5f, 0.9f);
            for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
            objects.put(e.getAsString().substring(ossUrl.length()), out.toByteArray());
        }
    }

    private static Map<String, Object> expired() {
        return m("code", -2, "msg", "登录已失效，请重新登录");
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    /** Wall-clock time, taken through java.time so that Robolectric's clock interception does not change it. */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
