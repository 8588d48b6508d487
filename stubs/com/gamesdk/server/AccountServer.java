package com.gamesdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the game's account server, which can't be had here: a small HTTP server on a
 * loopback port that answers the account screens as HttpUtils reads it ({"code", "msg", "data"}),
 * from the accounts, gifts and coupons in accounts.json beside it. start() points the screens at
 * it through the system property gamesdk.server.
 */
public class AccountServer implements HttpHandler {
    private static final int ERROR = 196614;

    private final HttpServer server;
    private final JSONObject accounts;
    private final JSONObject gifts;
    private final JSONObject coupons;
    /** Each user's latest session id from the ID card check. */
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> accessTokens = new HashSet<>();

    private AccountServer() throws IOException, JSONException {
        InputStream in = AccountServer.class.getResourceAsStream("accounts.json");
        JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        accounts = data.getJSONObject("accounts");
        gifts = data.getJSONObject("gifts");
        coupons = data.getJSONObject("coupons");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sysdk/", this);
        server.start();
    }

    public static AccountServer start() throws IOException, JSONException {
        AccountServer accountServer = new AccountServer();
        System.setProperty("gamesdk.server", "http://127.0.0.1:" + accountServer.server.getAddress().getPort());
        return accountServer;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String query = exchange.getRequestURI().getQuery();
        String path = exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query);
        byte[] reply;
        try {
            reply = answer(path, params).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private synchronized JSONObject answer(String path, Map<String, String> params) throws JSONException {
        JSONObject account = accounts.optJSONObject(String.valueOf(params.get("userId")));
        switch (path) {
            case "/sysdk/account.asp?action=verifyCard":
                if (account == null || !account.getString("cardLeftSix").equals(params.get("leftCardId"))) {
                    return reply(ERROR, "账号或身份证信息不正确", null);
                }
                String sessionId = UUID.randomUUID().toString();
                sessions.put(params.get("userId"), sessionId);
                return reply(196630, "验证成功", new JSONObject()
                        .put("st_userId", params.get("userId")).put("st_sessionId", sessionId));
            case "/sysdk/account.asp?action=modifyPwd":
                String newPwd = params.get("newPwd");
                if (account == null || !sessions.containsKey(params.get("userId"))
                        || !sessions.get(params.get("userId")).equals(params.get("sessionId"))) {
                    return reply(ERROR, "验证已失效，请重新验证身份", null);
                }
                if (newPwd == null || newPwd.isEmpty()) {
                    return reply(ERROR, "新密码不能为空", null);
                }
                account.put("password", newPwd);
                sessions.remove(params.get("userId"));
                return reply(196631, "密码修改成功", null);
            case "/sysdk/account.asp?action=login":
                if (account == null || !account.getString("password").equals(params.get("password"))) {
                    return reply(ERROR, "账号或密码错误", null);
                }
                String accessToken = UUID.randomUUID().toString();
                accessTokens.add(accessToken);
                return reply(196609, "登录成功", new JSONObject().put("st_userId", params.get("userId"))
                        .put("st_accessToken", accessToken).put("st_refreshToken", UUID.randomUUID().toString()));
            case "/sysdk/get_code.asp":
                return item(gifts, params.get("id"), 196643, "礼包不存在", params);
            case "/sysdk/get_coupon.asp":
                return item(coupons, params.get("couponId"), 196656, "优惠券不存在", params);
            default:
                return reply(ERROR, "未知请求 " + path, null);
        }
    }

    private JSONObject item(JSONObject items, String id, int code, String missing, Map<String, String> params) throws JSONException {
        if (!accessTokens.contains(params.get("accessToken"))) {
            return reply(ERROR, "请先登录", null);
        }
        JSONObject found = items.optJSONObject(String.valueOf(id));
        return found == null ? reply(ERROR, missing, null) : reply(code, "成功", found);
    }

    private static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? new JSONObject() : data);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
