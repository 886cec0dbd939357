// Stand-in for the app's server (not available): serves the endpoints of http/ApiHelper.java from in-memory state.
// Each area registers its endpoints in its own class; Store holds the users that all areas share.
package com.obroro.qfqbike.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One endpoint: answers a request with the whole JSON body (see ok / fail). */
    public interface Handler {
        Object handle(Req req) throws IOException;
    }

    /** A request: its form or query parameters, and the user its token names. */
    public static class Req {
        public final Map<String, String> params;
        final String token;
        final Store store;

        Req(Map<String, String> params, String token, Store store) {
            this.params = params;
            this.token = token;
            this.store = store;
        }

        public String p(String name) {
            return params.get(name);
        }

        /** The logged-in user of this request; refused when the token is missing or stale. */
        public Store.User user() {
            Store.User user = token == null ? null : store.byToken.get(token);
            if (user == null) {
                throw new Refused("10001", "请先登录");
            }
            return user;
        }
    }

    /** Thrown by a handler to answer with an error code. */
    public static class Refused extends RuntimeException {
        final String code;

        public Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "10000");
        m.put("codeMsg", "成功");
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    public static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("codeMsg", msg);
        return m;
    }

    /** A JSON object built from name/value pairs. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static final int PAGE_SIZE = 10;

    /** The page asked for (from 1) of a list, PAGE_SIZE items a page. */
    static Map<String, Object> page(List<?> all, String index) {
        int i;
        try {
            i = Math.max(1, Integer.parseInt(index));
        } catch (RuntimeException e) {
            i = 1;
        }
        return obj("pageIndex", i, "pageSize", PAGE_SIZE, "totalCount", all.size(),
                "totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    static <T> List<T> sub(List<T> all, Map<String, Object> page) {
        int from = ((Integer) page.get("pageIndex") - 1) * PAGE_SIZE;
        return all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()));
    }

    public final Store store = new Store();
    final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        UserApi.register(this);
        OrderApi.register(this);
        BluetoothApi.register(this);
        MyApi.register(this);
        ServiceApi.register(this);
        WalletApi.register(this);
        MapApi.register(this);
        LockApi.register(this);
        AdoptApi.register(this);
        ProfitApi.register(this);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address the app is pointed at (Config.BASE_URL). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        Handler handler = routes.get(path);
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (handler == null) {
            status = 404;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        } else {
            Object answer;
            try {
                synchronized (store) {
                    answer = handler.handle(new Req(params, ex.getRequestHeaders().getFirst("token"), store));
                }
            } catch (Refused r) {
                answer = fail(r.code, r.getMessage());
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = body.length > 1 && body[0] == (byte) 0xFF && body[1] == (byte) 0xD8 ? "image/jpeg" : "image/png";
            } else {
                body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        System.out.println("[server] " + ex.getRequestMethod() + " " + path + " " + params + " -> " + (type.startsWith("image") ? type : new String(body, StandardCharsets.UTF_8)));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in on its own: port from the first argument, 8088 by default. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("[server] stand-in listening on " + server.baseUrl());
    }
}
