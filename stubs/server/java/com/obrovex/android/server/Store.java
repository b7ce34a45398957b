// Local stand-in for the app's API server: its in-memory store, seeded from seed.json.
package com.obrovex.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

class Store {

    final JsonObject seed;
    final JsonArray articles;
    final List<JsonObject> users = new ArrayList<>();
    // phone -> last code sent
    final Map<String, String> codes = new HashMap<>();
    // user id -> that user's messages
    final Map<Integer, JsonArray> msgs = new HashMap<>();
    // user id -> ids of the articles the user ignored
    final Map<Integer, Set<Integer>> ignored = new HashMap<>();
    final List<String> events = new ArrayList<>();
    // device and channel -> offset after the last page served, where a pull-to-refresh leaves it
    final Map<String, String> served = new HashMap<>();
    // Every user's gold and cash records, oldest first: uid, kind ("gold" or "money"), amount, title, from, create_time
    final List<JsonObject> records = new ArrayList<>();
    // user id -> id of the user whose invite code they entered (user/parentCode, or the code given at WeChat sign-up)
    final Map<Integer, Integer> parents = new HashMap<>();
    // user id and reward key -> the day that reward was last credited
    final Map<String, String> rewarded = new HashMap<>();
    // The task hall's tasks (TaskBean fields; an ADVANCED task's price is "¥min~max")
    final JsonArray tasks;
    // Tasks users have taken: the task's fields under the taken task's own "id", with "uid", "task_id", "status" in the
    // words the app shows (待上传, 待审核, 已核销, 未通过), "fieldStatus" (NEW, SUBMITED, APPROVED, REJECTED) and "promo"
    final List<JsonObject> taken = new ArrayList<>();
    // Promotions, oldest first: id, uid (owner), mine (the owner's taken task), task_id, qrcodeName, qrcodePrice,
    // qrcodeSeq, createdOn, claimers (user ids)
    final List<JsonObject> promos = new ArrayList<>();
    // the number of tasks ever taken, so a taken task's id stays unique after deletes
    private int takenCount;
    // uploaded files by name, served under files/
    final Map<String, byte[]> files = new HashMap<>();
    final String base;

    Store(String base) {
        this.base = base;
        String text = new Scanner(Store.class.getResourceAsStream("/seed.json"), "UTF-8").useDelimiter("\\A").next();
        seed = new Gson().fromJson(text.replace("{base}", base), JsonObject.class);
        articles = seed.getAsJsonArray("articles");
        tasks = seed.getAsJsonArray("tasks");
        for (JsonElement e : articles) {
            JsonObject a = e.getAsJsonObject();
            int id = a.get("id").getAsInt();
            a.addProperty("link", "zujitoutiao://article/" + id);
            JsonArray covers = new JsonArray();
            for (int i = 1; i <= ("3pic".equals(a.get("style").getAsString()) ? 3 : 1); i++) {
                JsonObject cover = new JsonObject();
                cover.addProperty("url", base + "img/" + id + "_" + i + ".png");
                covers.add(cover);
            }
            a.add("covers", covers);
        }
    }

    JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    JsonObject article(int id) {
        return find(articles, "id", String.valueOf(id));
    }

    JsonObject userByToken(String token) {
        return token == null ? null : find(users, "token", token);
    }

    JsonObject userByPhone(String phone) {
        return find(users, "phone", phone);
    }

    JsonObject addUser(String phone) {
        int id = 10000 + users.size() + 1;
        JsonObject u = seed.getAsJsonObject("newUser").deepCopy();
        u.addProperty("id", id);
        u.addProperty("name", "用户" + phone.substring(phone.length() - 4));
        u.addProperty("phone", phone);
        u.addProperty("promo_code", "ZJ" + id);
        u.addProperty("token", UUID.randomUUID().toString());
        u.addProperty("exp", 0);
        u.addProperty("balance", 0f);
        users.add(u);
        msgs.put(id, list("messages").deepCopy());
        ignored.put(id, new HashSet<Integer>());
        return u;
    }

    // Gives the user their own copy of the task, waiting for proof; promo is the promotion it was claimed through, or null
    JsonObject take(JsonObject user, JsonObject task, String promo) {
        JsonObject t = task.deepCopy();
        t.addProperty("id", "m" + ++takenCount);
        t.addProperty("task_id", task.get("id").getAsString());
        t.addProperty("uid", uid(user));
        t.addProperty("status", "待上传");
        t.addProperty("fieldStatus", "NEW");
        t.addProperty("createdOn", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        t.addProperty("promo", promo);
        taken.add(t);
        return t;
    }

    static int uid(JsonObject user) {
        return user.get("id").getAsInt();
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    // Adds gold and experience to the user's account, with a dated gold record; the user's level follows the experience
    void addGold(JsonObject user, int gold, int exp, String title, String from) {
        user.getAsJsonObject("profile").addProperty("gold", user.getAsJsonObject("profile").get("gold").getAsInt() + gold);
        user.addProperty("exp", user.get("exp").getAsInt() + exp);
        JsonObject level = level(user.get("exp").getAsInt());
        user.addProperty("level", level.get("level").getAsString());
        user.addProperty("level_title", level.get("title").getAsString());
        record(user, "gold", String.valueOf(gold), title, from);
    }

    // Adds cash (less, when amount is negative) to the user's balance, with a dated cash record
    void addMoney(JsonObject user, float amount, String title, String from) {
        user.addProperty("balance", user.get("balance").getAsFloat() + amount);
        record(user, "money", String.format(Locale.US, "%.2f", amount), title, from);
    }

    private void record(JsonObject user, String kind, String amount, String title, String from) {
        JsonObject r = new JsonObject();
        r.addProperty("uid", uid(user));
        r.addProperty("kind", kind);
        r.addProperty("amount", amount);
        r.addProperty("title", title);
        r.addProperty("description", title);
        r.addProperty("from", from);
        r.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        records.add(r);
    }

    // The highest entry of the seed's level table that the experience reaches
    JsonObject level(int exp) {
        JsonObject reached = null;
        for (JsonElement e : list("levels")) {
            if (exp >= e.getAsJsonObject().get("exp").getAsInt()) {
                reached = e.getAsJsonObject();
            }
        }
        return reached;
    }

    /**
     * Credits the seed's reward for key ("rewards": title, gold, exp, limit "once", "daily" or none) and puts the
     * taskinfo popup, and the levelinfo popup when the level rises, on the answer. False when the limit is used up.
     */
    boolean reward(JsonObject user, String key, JsonObject answer) {
        JsonObject r = seed.getAsJsonObject("rewards").getAsJsonObject(key);
        String limit = r.has("limit") ? r.get("limit").getAsString() : "";
        String last = rewarded.get(uid(user) + ":" + key);
        if (last != null && ("once".equals(limit) || "daily".equals(limit) && last.equals(today()))) {
            return false;
        }
        rewarded.put(uid(user) + ":" + key, today());
        String before = user.get("level").getAsString();
        addGold(user, r.get("gold").getAsInt(), r.get("exp").getAsInt(), r.get("title").getAsString(), key);
        JsonObject info = new JsonObject();
        info.addProperty("content", r.get("title").getAsString());
        info.addProperty("desc1", "+" + r.get("gold").getAsInt() + "金币");
        info.addProperty("desc2", "+" + r.get("exp").getAsInt() + "经验");
        info.addProperty("desc3", "当前金币" + user.getAsJsonObject("profile").get("gold").getAsInt());
        answer.add("taskinfo", info);
        if (!before.equals(user.get("level").getAsString())) {
            JsonObject up = new JsonObject();
            up.addProperty("content", "等级提升");
            up.addProperty("desc1", user.get("level").getAsString());
            up.addProperty("desc2", user.get("level_title").getAsString());
            up.addProperty("desc3", "经验" + user.get("exp").getAsInt());
            answer.add("levelinfo", up);
        }
        return true;
    }

    // Keeps an uploaded file and gives its URL
    String saveFile(byte[] bytes, String name) {
        String key = files.size() + 1 + "_" + name.replaceAll("[^A-Za-z0-9._]", "");
        files.put(key, bytes);
        return base + "files/" + key;
    }

    /**
     * The bytes of a file the answers name: files/ an upload, qr a QR code PNG of text, img/ a plain one-colour PNG
     * made from the name; null for anything else.
     */
    byte[] file(String path, String text) {
        try {
            if (path.startsWith("files/")) {
                return files.get(path.substring(6));
            }
            BufferedImage image;
            if (path.equals("qr") && text != null) {
                BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
                image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 300; x++) {
                    for (int y = 0; y < 300; y++) {
                        image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                    }
                }
            } else if (path.startsWith("img/")) {
                image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
                g.fillRect(0, 0, 320, 200);
            } else {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    static JsonObject find(Iterable<? extends JsonElement> items, String key, String value) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }
}
