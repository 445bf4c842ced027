/*
 * Stand-in for the app's backend, which cannot be had here: a small HTTP server on this machine
 * (the JDK's own), answering what ApiStores and a web login page send.
 *   POST /api/login         {"account": ...}          issues a token (mtk)
 *   GET  /api/checkLogin    ?mtk=                    resCode 1 for an issued token, else 0
 *   POST /vcp/checkUpdate   {"appVersion", ...}       the newest published version, if newer
 *   POST /vcp/updateReport  {"status", ...}           records each status
 *   GET  /vcp/download/NAME                           the package's bytes
 * Run: BackendStub.main (port 8090, the one Constants name).
 */
package com.dormenix.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BackendStub {

    public static final int PORT = 8090;
    private static BackendStub running;

    private final HttpServer server;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final List<Integer> reportedStatuses = Collections.synchronizedList(new ArrayList<Integer>());
    private volatile Release release;
    private volatile int checkLoginCalls;

    /**
     * A version the update check can offer: type 1 forced, 2 optional.
     */
    public static class Release {
        final String version;
        final String versionCode;
        final int type;
        final String desc;
        final byte[] bytes;
        final long taskId;

        public Release(String version, String versionCode, int type, String desc, byte[] bytes) {
            this.version = version;
            this.versionCode = versionCode;
            this.type = type;
            this.desc = desc;
            this.bytes = bytes;
            this.taskId = System.currentTimeMillis();
        }
    }

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    /**
     * The one server on PORT, started on first use.
     */
    public static synchronized BackendStub start() throws IOException {
        if (running == null) {
            running = new BackendStub(PORT);
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("backend stand-in on http://127.0.0.1:" + PORT);
    }

    public void publish(Release newest) {
        release = newest;
    }

    public List<Integer> reportedStatuses() {
        return reportedStatuses;
    }

    public int checkLoginCalls() {
        return checkLoginCalls;
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/login")) {
            JsonObject body = readJson(exchange);
            if (!body.has("account") || body.get("account").getAsString().isEmpty()) {
                sendJson(exchange, result(0, null, "100001", "请输入账号"));
                return;
            }
            String mtk = UUID.randomUUID().toString();
            tokens.add(mtk);
            JsonObject data = new JsonObject();
            data.addProperty("mtk", mtk);
            sendJson(exchange, result(1, data, "0000", "登录成功"));
        } else if (path.equals("/api/checkLogin")) {
            checkLoginCalls++;
            String mtk = query(exchange, "mtk");
            boolean isLogin = mtk != null && tokens.contains(mtk);
            JsonObject data = new JsonObject();
            data.addProperty("isLogin", isLogin);
            sendJson(exchange, result(isLogin ? 1 : 0, data, isLogin ? "0000" : "100002", isLogin ? "已登录" : "未登录"));
        } else if (path.equals("/vcp/checkUpdate")) {
            JsonObject body = readJson(exchange);
            Release newest = release;
            if (newest == null || compareVersions(newest.version, body.get("appVersion").getAsString()) <= 0) {
                sendJson(exchange, result(0, null, "400000", "已是最新版本"));
                return;
            }
            JsonObject item = new JsonObject();
            item.addProperty("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/vcp/download/app_v" + newest.version + ".apk");
            item.addProperty("taskId", newest.taskId);
            item.addProperty("versionCode", newest.versionCode);
            item.addProperty("version", newest.version);
            item.addProperty("fileSize", String.valueOf(newest.bytes.length));
            item.addProperty("versionDesc", newest.desc);
            JsonArray list = new JsonArray();
            list.add(item);
            JsonObject data = new JsonObject();
            data.addProperty("type", newest.type);
            data.add("list", list);
            sendJson(exchange, result(1, data, "0000", "有新版本"));
        } else if (path.equals("/vcp/updateReport")) {
            JsonObject body = readJson(exchange);
            reportedStatuses.add(body.get("status").getAsInt());
            sendJson(exchange, result(1, null, "0000", "上报成功"));
        } else if (path.startsWith("/vcp/download/")) {
            Release newest = release;
            if (newest == null || !path.equals("/vcp/download/app_v" + newest.version + ".apk")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/vnd.android.package-archive", newest.bytes);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Compares dotted versions part by part as numbers: "1.10.0" is newer than "1.9.2".
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static JsonObject result(int resCode, JsonObject resData, String msgCode, String msgText) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msgCode", msgCode);
        msg.addProperty("msgText", msgText);
        JsonArray resMsg = new JsonArray();
        resMsg.add(msg);
        JsonObject result = new JsonObject();
        result.addProperty("resCode", resCode);
        if (resData != null) {
            result.add("resData", resData);
        }
        result.add("resMsg", resMsg);
        return result;
    }

    private static String query(HttpExchange exchange, String name) {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return null;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        JsonObject body = new Gson().fromJson(out.toString("UTF-8"), JsonObject.class);
        return body == null ? new JsonObject() : body;
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
