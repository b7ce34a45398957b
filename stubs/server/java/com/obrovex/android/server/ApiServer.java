// Local stand-in for the app's API server: answers RequestApis' paths under /api/ from an in-memory Store.
package com.obrovex.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {

    static final int PAGE = 10;
    private static ApiServer _sServer;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    final Store store;
    // The areas of the app, each answering its own paths
    private final List<Area> areas = new ArrayList<>();
    private long lastAnswer = System.nanoTime();

    interface Area {
        // The answer to path, or null when the path is not this area's
        JsonObject answer(String path, Map<String, String> p, JsonObject user);
    }

    private ApiServer(String base) {
        store = new Store(base);
        areas.add(new ReadingApi(store));
        areas.add(new BrowserApi(store));
        areas.add(new AccountApi(store));
        areas.add(new MoneyApi(store));
        areas.add(new TaskApi(store));
        areas.add(new PromoApi(store));
    }

    public static synchronized ApiServer start() {
        if (_sServer == null) {
            try {
                final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
                _sServer = new ApiServer(base);
                http.createContext("/", _sServer);
                // Started from a daemon thread, so the dispatcher thread is a daemon too and never keeps the JVM alive
                Thread starter = new Thread(http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.setProperty("api.url", base + "api/");
                System.setProperty("upload.url", base);
            } catch (IOException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return _sServer;
    }

    public synchronized String smsCode(String phone) {
        return store.codes.get(phone);
    }

    // How long ago the last answer went out, so a test can wait until the app's requests have all come back
    public synchronized long quietMillis() {
        return (System.nanoTime() - lastAnswer) / 1000000;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            parse(body.hasNext() ? body.next() : null, p);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            multipart(readAll(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9), p);
        }
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && !path.startsWith("/api/")) {
            byte[] file = store.file(path.substring(1), p.get("text"));
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "image/png");
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            OutputStream os = exchange.getResponseBody();
            if (file != null) {
                os.write(file);
            }
            os.close();
            lastAnswer = System.nanoTime();
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = store.userByToken(auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null);
        int status = 200;
        JsonObject out;
        try {
            out = path.startsWith("/api/") ? answer(path.substring(5), p, user) : null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = fail("服务器错误");
        }
        if (out == null) {
            status = 404;
            out = fail("接口不存在");
        }
        byte[] body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
        lastAnswer = System.nanoTime();
    }

    private JsonObject answer(String path, Map<String, String> p, JsonObject user) {
        switch (path) {
            case "user/sendCode": {
                String phone = p.get("phone");
                if (phone == null || !phone.matches("\\d{11}")) {
                    return fail("请输入正确手机号");
                }
                String code = String.format("%04d", random.nextInt(10000));
                store.codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok(null);
            }
            case "user/loginByCode": {
                String phone = p.get("phone");
                String code = store.codes.get(phone);
                if (code == null || !code.equals(p.get("code"))) {
                    return fail("验证码错误");
                }
                JsonObject u = store.userByPhone(phone);
                if (u != null) {
                    return ok(u);
                }
                JsonObject first = store.addUser(phone).deepCopy();
                first.addProperty("isNewRegUser", 1);
                return ok(first);
            }
            case "user/auth":
                return user == null ? fail("请先登录") : ok(user);
            case "user/userEvent":
                store.events.add((user == null ? "" : user.get("id").getAsString()) + ":" + p.get("eventType"));
                return ok(null);
            case "article/channels":
                return ok(page(store.list("channels"), "0", Integer.MAX_VALUE));
            case "article/list": {
                String channel = p.get("channelId");
                Set<Integer> ignored = user == null ? new HashSet<Integer>() : store.ignored.get(user.get("id").getAsInt());
                JsonArray items = new JsonArray();
                for (JsonElement e : store.articles) {
                    JsonObject a = e.getAsJsonObject();
                    if (("-1".equals(channel) || a.get("channel_id").getAsString().equals(channel))
                            && !ignored.contains(a.get("id").getAsInt())) {
                        items.add(a);
                    }
                }
                String key = p.get("device_token") + "|" + channel;
                // Nothing is newer than what was served, so a pull-to-refresh brings no items and
                // leaves the next load-more where the last page ended
                if ("1".equals(p.get("refresh")) && store.served.containsKey(key)) {
                    JsonObject response = ok(page(items, store.served.get(key), 0));
                    response.addProperty("rm", "暂无新内容");
                    return response;
                }
                JsonObject data = page(items, p.get("offset"), PAGE);
                store.served.put(key, data.get("offset").getAsString());
                return ok(data);
            }
            case "article/ignore": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonObject a = store.article(Integer.parseInt(p.get("article_id")));
                if (a == null) {
                    return fail("文章不存在");
                }
                store.ignored.get(user.get("id").getAsInt()).add(a.get("id").getAsInt());
                return ok(null);
            }
            case "search": {
                String keyword = p.get("keyword");
                if (keyword == null || keyword.trim().isEmpty()) {
                    return fail("请输入关键词");
                }
                JsonArray items = new JsonArray();
                for (JsonElement e : store.articles) {
                    if (e.getAsJsonObject().get("title").getAsString().contains(keyword.trim())) {
                        items.add(e);
                    }
                }
                return ok(page(items, "0", Integer.MAX_VALUE));
            }
            case "search_keywords":
                return ok(page(store.list("keywords"), "0", Integer.MAX_VALUE));
            case "home/slider":
                return ok(page(store.list("sliders"), "0", Integer.MAX_VALUE));
            case "home/hotslider":
                return ok(store.seed.get("hotslider"));
            case "activity/avtivityList":
                return ok(store.list("activities"));
            case "qalist":
                return ok(page(store.list("qa"), "0", Integer.MAX_VALUE));
            case "sys/devoteConf":
                return ok(store.seed.get("devoteConf"));
            case "msg/unreadcount": {
                if (user == null) {
                    return fail("请先登录");
                }
                int count = 0;
                for (JsonElement e : store.msgs.get(user.get("id").getAsInt())) {
                    if (!"1".equals(e.getAsJsonObject().get("isread").getAsString())) {
                        count++;
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", count);
                return ok(data);
            }
            default:
                for (Area area : areas) {
                    JsonObject out = area.answer(path, p, user);
                    if (out != null) {
                        return out;
                    }
                }
                return null;
        }
    }

    // A ListBean of items[offset, offset + size), with offset and has_more for the next page
    static JsonObject page(JsonArray items, String offset, int size) {
        int from = Math.min(offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset), items.size());
        int to = (int) Math.min((long) from + size, items.size());
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(items.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("offset", String.valueOf(to));
        data.addProperty("has_more", to < items.size() ? "1" : "0");
        return data;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("rm", "");
        out.add("data", data);
        return out;
    }

    static JsonObject fail(String rm) {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.addProperty("rm", rm);
        return out;
    }

    // Text parts go into p; each file part is kept in the store, and p gets the file's URL
    private void multipart(byte[] body, String boundary, Map<String, String> p) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = "--" + boundary;
        int at = text.indexOf(mark);
        while (at >= 0) {
            int head = at + mark.length() + 2;
            int next = text.indexOf(mark, head);
            int split = text.indexOf("\r\n\r\n", head);
            if (next < 0 || split < 0 || split > next) {
                break;
            }
            String headers = text.substring(head, split);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] value = Arrays.copyOfRange(body, split + 4, next - 2);
            if (name.find()) {
                p.put(name.group(1), file.find() ? store.saveFile(value, file.group(1))
                        : new String(value, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null) {
            return;
        }
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
