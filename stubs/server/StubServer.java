/*
 * Stand-in for the app's backend (the server behind RxHttp's relative "api/..." paths): a small HTTP
 * server on the JDK's com.sun.net.httpserver. It takes form posts and GET queries and answers JSON
 * {"code": ..., "msg": ..., "obj": ...} (200 = success). Users live in memory while it runs; the config,
 * the VIP prices and the policy texts come from server/config.json, prices.json and policy.json on the
 * classpath. Run alone with `java server.StubServer [port]` (8080 by default).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    private static final Gson GSON = new Gson();

    private final int port;
    private HttpServer httpServer;
    private final JsonObject configs = load("config.json").getAsJsonObject();
    private final JsonElement prices = load("prices.json");
    private final JsonObject policies = load("policy.json").getAsJsonObject();
    private final Map<String, Account> users = new HashMap<>();

    // A user as the app's loginAndVip.model.User reads it; the password is never written out
    static class Account {
        String appid;
        String username;
        String nickName;
        String loginType;
        String fromType;
        String createDate;
        String updateDate;
        int isVip;
        String vipType;
        String vipDay;
        String vipDeadline;
        String orderNo;
        transient String password;
    }

    /** port 0 takes any free port (see getPort()). */
    public StubServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("StubServer listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    public void start() {
        try {
            httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** Adds or replaces the config answered under key (the same JSON shape as config.json's entries). */
    public void putConfig(String key, String json) {
        configs.add(key, JsonParser.parseString(json));
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    private static JsonElement load(String name) {
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("/server/" + name),
                StandardCharsets.UTF_8)) {
            // lenient parsing skips the files' top comments
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        int status = 200;
        JsonObject answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/api/queryConfigByKey":
                answer = queryConfigByKey(params);
                break;
            case "/api/doRegister":
                answer = doRegister(params);
                break;
            case "/api/dologin":
                answer = dologin(params);
                break;
            case "/api/updatePsw":
                answer = updatePsw(params);
                break;
            case "/api/delAccount":
                answer = delAccount(params);
                break;
            case "/api/queryVipPriceByKey":
                answer = answer(200, "成功", prices);
                break;
            case "/api/updateVip":
                answer = updateVip(params);
                break;
            case "/api/queryPolicyByType":
                answer = queryPolicyByType(params);
                break;
            default:
                status = 404;
                answer = answer(404, "没有该接口", null);
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // application/x-www-form-urlencoded, UTF-8 (a POST body or a query string)
    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static JsonObject answer(int code, String msg, Object obj) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (obj != null) {
            answer.add("obj", GSON.toJsonTree(obj));
        }
        return answer;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // key -> obj (a map of strings), closeAd, vacation
    private JsonObject queryConfigByKey(Map<String, String> params) {
        String key = params.get("key");
        if (key == null || !configs.has(key)) {
            return answer(0, "没有该配置", null);
        }
        JsonObject config = configs.getAsJsonObject(key);
        JsonObject answer = answer(200, "成功", config.get("obj"));
        answer.add("closeAd", config.get("closeAd"));
        answer.add("vacation", config.get("vacation"));
        return answer;
    }

    // The user whose stored (encoded) password matches, else null
    private Account check(String username, String password) {
        Account account = username == null ? null : users.get(username);
        return account != null && account.password.equals(password) ? account : null;
    }

    private JsonObject doRegister(Map<String, String> params) {
        String username = params.get("username");
        if (username == null || username.isEmpty() || params.get("pwd") == null) {
            return answer(0, "账号或密码不能为空", null);
        }
        if (users.containsKey(username)) {
            return answer(1, "账号已存在", null);
        }
        Account account = new Account();
        account.appid = params.get("appid");
        account.username = username;
        account.password = params.get("pwd");
        account.loginType = params.get("loginType");
        account.nickName = params.getOrDefault("nickName", username);
        account.fromType = params.get("packageName");
        account.createDate = now("yyyy-MM-dd HH:mm:ss");
        account.updateDate = account.createDate;
        users.put(username, account);
        return answer(200, "注册成功", account);
    }

    private JsonObject dologin(Map<String, String> params) {
        Account account = check(params.get("username"), params.get("pwd"));
        return account == null ? answer(0, "账号或密码错误", null) : answer(200, "登录成功", account);
    }

    private JsonObject updatePsw(Map<String, String> params) {
        Account account = check(params.get("username"), params.get("oldPsw"));
        if (account == null || params.get("newPsw") == null) {
            return answer(0, "原密码错误", null);
        }
        account.password = params.get("newPsw");
        account.updateDate = now("yyyy-MM-dd HH:mm:ss");
        return answer(200, "修改成功", account);
    }

    private JsonObject delAccount(Map<String, String> params) {
        Account account = check(params.get("username"), params.get("password"));
        if (account == null) {
            return answer(0, "账号或密码错误", null);
        }
        users.remove(account.username);
        return answer(200, "注销成功", null);
    }

    // vipType: "0" 永久会员 (no end), "1" 年度会员 (365 days), "2" 月度会员 (30 days)
    private JsonObject updateVip(Map<String, String> params) {
        Account account = check(params.get("username"), params.get("psw"));
        if (account == null) {
            return answer(0, "账号或密码错误", null);
        }
        String vipType = params.get("vipType");
        int days;
        if ("0".equals(vipType)) {
            days = 0;
        } else if ("1".equals(vipType)) {
            days = 365;
        } else if ("2".equals(vipType)) {
            days = 30;
        } else {
            return answer(0, "会员类型错误", null);
        }
        account.isVip = 1;
        account.vipType = vipType;
        account.orderNo = params.get("orderNo");
        account.vipDay = days == 0 ? null : String.valueOf(days);
        account.vipDeadline = null;
        if (days > 0) {
            Calendar deadline = Calendar.getInstance();
            deadline.add(Calendar.DAY_OF_YEAR, days);
            account.vipDeadline = new SimpleDateFormat("yyyy-MM-dd").format(deadline.getTime());
        }
        account.updateDate = now("yyyy-MM-dd HH:mm:ss");
        return answer(200, "开通成功", account);
    }

    // type: 0 user agreement, 1 privacy policy, 2 VIP agreement -> obj {"privContent": text}
    private JsonObject queryPolicyByType(Map<String, String> params) {
        String type = params.get("type");
        if (type == null || !policies.has(type)) {
            return answer(0, "没有该协议", null);
        }
        JsonObject obj = new JsonObject();
        obj.add("privContent", policies.get(type));
        return answer(200, "成功", obj);
    }
}
