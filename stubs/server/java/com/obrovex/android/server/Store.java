// Local stand-in for the app's API server: its in-memory store, seeded from seed.json.
package com.obrovex.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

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

    Store(String base) {
        String text = new Scanner(Store.class.getResourceAsStream("/seed.json"), "UTF-8").useDelimiter("\\A").next();
        seed = new Gson().fromJson(text.replace("{base}", base), JsonObject.class);
        articles = seed.getAsJsonArray("articles");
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
        users.add(u);
        msgs.put(id, list("messages").deepCopy());
        ignored.put(id, new HashSet<Integer>());
        return u;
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
