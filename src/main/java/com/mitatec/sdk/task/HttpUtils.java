/*
 * Each post runs on a new thread that form-encodes the params, sends them, reads the JSON reply
 * and turns it into a Message for the caller's Handler. request does the work and throws on
 * failure. post catches the two checked exceptions and turns them into the failure code, so a
 * network or JSON failure still reaches the handler as a message.
 */
package com.mitatec.sdk.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Posts form params to the account server on a background thread and hands the reply to the
 * handler: what = the reply's code, obj = its msg, data = its data's fields as strings. A failed
 * request or an unreadable reply comes as 196614 with the reason in obj.
 */
public class HttpUtils {
    /**
     * The screens' URLs must start with exactly this text for the override in request to take
     * effect.
     */
    private static final String SERVER = "https://www.gamesdk.example";
    /** When set, this replaces SERVER in each url, so the screens can talk to another server. */
    private static final String SERVER_PROPERTY = "gamesdk.server";

    /**
     * Returns at once; the reply arrives later on whatever looper the handler is bound to.
     */
    public static void post(final Map<String, String> params, final String url, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg;
                try {
                    msg = request(params, url, handler);
                } catch (JSONException e) {
                    msg = handler.obtainMessage(196614, "服务器返回的数据无法读取");
                } catch (IOException e) {
                    msg = handler.obtainMessage(196614, "网络请求失败：" + e.getMessage());
                }
                // Both catch branches set msg, so a failed request still sends exactly one
                // message.
                handler.sendMessage(msg);
            }
        }).start();
    }

    private static Message request(Map<String, String> params, String url, Handler handler) throws IOException, JSONException {
        // The property is read on every request, so setting it before a screen posts is enough.
        // Only the server prefix is swapped, and the path and query are kept.
        String server = System.getProperty(SERVER_PROPERTY);
        // An empty property counts as unset.
        if (server != null && !server.isEmpty()) {
            url = url.replace(SERVER, server);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as an empty one, giving "key=" instead of an exception from
            // URLEncoder.
            String value = param.getValue() == null ? "" : param.getValue();
            // URLEncoder turns "a b&c" into "a+b%26c". The pairs follow HashMap order, so their
            // order in the body is not fixed.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A timeout throws IOException, which post reports as a network failure.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 becomes an IOException with text such as "HTTP 500", and
            // that text reaches obj after the network-failure prefix.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            StringBuilder reply = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                reply.append(line);
            }
            reader.close();

            JSONObject json = new JSONObject(reply.toString());
            // A missing or non-integer "code" throws JSONException, which post reports as an
            // unreadable reply; a missing "msg" gives "".
            Message msg = handler.obtainMessage(json.getInt("code"), json.optString("msg"));
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                Bundle bundle = new Bundle();
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Keys keep the server's names; LoginDialog reads "st_accessToken",
                    // "st_refreshToken" and "st_userId" from here.
                    bundle.putString(key, data.getString(key));
                }
                msg.setData(bundle);
            }
            return msg;
        } finally {
            // Runs on success and on every thrown exception, so the connection is released either
            // way.
            conn.disconnect();
        }
    }
}
