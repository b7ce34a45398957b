// Local stand-in for the app's API server: the reading area: articles, comments, favourites and the reading rewards.
package com.obrovex.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.obrovex.android.server.ApiServer.PAGE;
import static com.obrovex.android.server.ApiServer.fail;
import static com.obrovex.android.server.ApiServer.ok;
import static com.obrovex.android.server.ApiServer.page;

class ReadingApi implements ApiServer.Area {

    // Body rows shown before "read more", related rows and first hot rows in an article's detail
    private static final int SHOWN = 3;
    private static final int RELATED = 3;
    private static final int HOT = 5;
    private static final Pattern COMMENT = Pattern.compile("article/(\\d+)/comment(/list)?");
    private static final Pattern ON_COMMENT = Pattern.compile("article/comment/(\\d+)/(reply|delete)");

    private final Store store;
    // Every comment and reply, oldest first: id, article_id, refercid (0 for a comment), uid, name, avatar, comment, date
    private final List<JsonObject> comments = new ArrayList<>();
    // user id -> ids of the user's favourite articles, oldest first
    private final Map<Integer, List<Integer>> favs = new HashMap<>();
    // article id -> the URL of its web page
    private final Map<Integer, String> pages = new HashMap<>();
    private int lastCommentId;

    ReadingApi(Store store) {
        this.store = store;
        for (JsonElement e : store.list("articleComments")) {
            comments.add(e.getAsJsonObject().deepCopy());
            lastCommentId = Math.max(lastCommentId, e.getAsJsonObject().get("id").getAsInt());
        }
        // Web-style articles open through their web page
        for (JsonElement e : store.articles) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("web") && a.get("web").getAsInt() == 1) {
                a.addProperty("link", "zujitoutiao://articleweb/" + a.get("id").getAsInt());
            }
        }
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, JsonObject user) {
        if (path.startsWith("article_v2/") || path.startsWith("articleweb/")) {
            return detail(path.substring(path.indexOf('/') + 1), path.startsWith("articleweb/"), user);
        }
        Matcher m = COMMENT.matcher(path);
        if (m.matches()) {
            return m.group(2) == null ? comment(Integer.parseInt(m.group(1)), p, user)
                    : commentList(Integer.parseInt(m.group(1)), p.get("offset"), user);
        }
        m = ON_COMMENT.matcher(path);
        if (m.matches()) {
            return "reply".equals(m.group(2)) ? replies(Integer.parseInt(m.group(1)), p.get("offset"), user)
                    : delete(Integer.parseInt(m.group(1)), user);
        }
        switch (path) {
            case "article/tuijian": {
                JsonObject data = page(hot(), p.get("offset"), PAGE);
                data.add("list", rows(data.getAsJsonArray("list")));
                return ok(data);
            }
            case "fav": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonObject a = store.article(Integer.parseInt(p.get("item_id")));
                if (a == null) {
                    return fail("文章不存在");
                }
                List<Integer> mine = favs(user);
                Integer id = a.get("id").getAsInt();
                if ("1".equals(p.get("act"))) {
                    if (mine.contains(id)) {
                        return fail("已经关注过了");
                    }
                    mine.add(id);
                } else {
                    if (!mine.remove(id)) {
                        return fail("还没有关注");
                    }
                }
                return ok(null);
            }
            case "isfav": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonObject data = new JsonObject();
                data.addProperty("isfav", favs(user).contains(Integer.valueOf(p.get("item_id"))) ? 1 : 0);
                return ok(data);
            }
            case "fav/list": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonArray items = new JsonArray();
                List<Integer> mine = favs(user);
                for (int i = mine.size() - 1; i >= 0; i--) {
                    items.add(store.article(mine.get(i)));
                }
                return ok(page(items, "0", Integer.MAX_VALUE));
            }
            case "user/hanshuiEvent": {
                if (user == null) {
                    return fail("请先登录");
                }
                String key = "hanshui" + p.get("type");
                if (!store.seed.getAsJsonObject("rewards").has(key)) {
                    return fail("未知的奖励");
                }
                JsonObject answer = ok(null);
                return store.reward(user, key, answer) ? answer : fail("奖励已经领取过了");
            }
            default:
                return null;
        }
    }

    // article_v2/{id} with its body, related and hot rows; articleweb/{id} with the link to its web page
    private JsonObject detail(String id, boolean web, JsonObject user) {
        JsonObject a = id.matches("\\d+") ? store.article(Integer.parseInt(id)) : null;
        if (a == null) {
            return fail("文章不存在");
        }
        JsonObject base = a.deepCopy();
        int count = 0;
        for (JsonObject c : comments) {
            if (c.get("article_id").getAsInt() == a.get("id").getAsInt()) {
                count++;
            }
        }
        base.addProperty("commentCount", count);
        JsonObject data = new JsonObject();
        data.addProperty("isfav", user != null && favs(user).contains(a.get("id").getAsInt()) ? 1 : 0);
        if (web) {
            base.addProperty("link", webPage(a));
            data.add("baseInfo", base);
            return ok(data);
        }
        data.add("baseInfo", base);
        JsonArray list = body(a);
        list.add(row("back", 0));
        list.add(row("recommend", 0));
        JsonArray related = new JsonArray();
        for (JsonElement e : store.articles) {
            if (related.size() < RELATED && e != a
                    && e.getAsJsonObject().get("channel_id").getAsString().equals(a.get("channel_id").getAsString())) {
                related.add(e);
            }
        }
        list.addAll(rows(related));
        list.add(row("hot", 0));
        JsonObject hot = page(hot(), "0", HOT);
        list.addAll(rows(hot.getAsJsonArray("list")));
        data.add("detailList", list);
        data.addProperty("offset", hot.get("offset").getAsString());
        return ok(data);
    }

    // The seed's body rows for the article: text, and pictures under img/; the rows after the first few wait for "read more"
    private JsonArray body(JsonObject a) {
        JsonArray rows = new JsonArray();
        int pictures = 0;
        for (JsonElement e : store.list("articleBody")) {
            JsonObject r;
            if ("img".equals(e.getAsString())) {
                r = row("image", 0);
                r.addProperty("url", store.base + "img/article_" + a.get("id").getAsInt() + "_" + ++pictures + ".png");
                r.addProperty("width", 320);
                r.addProperty("height", 200);
            } else {
                r = row("text", 0);
                r.addProperty("content", e.getAsString().replace("{title}", a.get("title").getAsString()));
            }
            if (rows.size() == SHOWN) {
                rows.add(row("more", 0));
            }
            r.addProperty("hidden", rows.size() > SHOWN ? 1 : 0);
            rows.add(r);
        }
        return rows;
    }

    // The article's web page, made from its body rows once and kept with the uploads
    private String webPage(JsonObject a) {
        int id = a.get("id").getAsInt();
        if (!pages.containsKey(id)) {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(a.get("title").getAsString()).append("</title></head><body><h1>")
                    .append(a.get("title").getAsString()).append("</h1><p>").append(a.get("author").getAsString())
                    .append(" ").append(a.get("publish_time").getAsString()).append("</p>");
            for (JsonElement e : body(a)) {
                JsonObject r = e.getAsJsonObject();
                if (r.has("url")) {
                    html.append("<img src=\"").append(r.get("url").getAsString()).append("\" width=\"100%\">");
                } else if (r.has("content")) {
                    html.append("<p>").append(r.get("content").getAsString()).append("</p>");
                }
            }
            html.append("</body></html>");
            pages.put(id, store.saveFile(html.toString().getBytes(StandardCharsets.UTF_8), "article_" + id + ".html"));
        }
        return pages.get(id);
    }

    // Hot articles, as the feed has them
    private JsonArray hot() {
        return store.articles;
    }

    private static JsonObject row(String type, int hidden) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("hidden", hidden);
        return r;
    }

    // Articles as "article" detail rows
    private static JsonArray rows(JsonArray articles) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : articles) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("type", "article");
            r.addProperty("hidden", 0);
            rows.add(r);
        }
        return rows;
    }

    // Posts a comment on the article, or with refercid a reply to one of its comments
    private JsonObject comment(int articleId, Map<String, String> p, JsonObject user) {
        if (user == null) {
            return fail("请先登录");
        }
        JsonObject a = store.article(articleId);
        if (a == null) {
            return fail("文章不存在");
        }
        String text = p.get("comment");
        if (text == null || text.trim().isEmpty()) {
            return fail("评论内容不能为空");
        }
        int refer = p.get("refercid") == null ? 0 : Integer.parseInt(p.get("refercid"));
        if (refer != 0) {
            JsonObject parent = find(refer);
            if (parent == null || parent.get("article_id").getAsInt() != articleId) {
                return fail("评论不存在");
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", ++lastCommentId);
        c.addProperty("article_id", articleId);
        c.addProperty("refercid", refer);
        c.addProperty("uid", Store.uid(user));
        c.addProperty("name", user.get("name").getAsString());
        c.addProperty("avatar", user.has("avatar") ? user.get("avatar").getAsString() : "");
        c.addProperty("comment", text);
        c.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        comments.add(c);
        JsonObject answer = ok(bean(c, user));
        store.reward(user, "comment", answer);
        return answer;
    }

    // The article's comments, newest first, paged by offset
    private JsonObject commentList(int articleId, String offset, JsonObject user) {
        if (store.article(articleId) == null) {
            return fail("文章不存在");
        }
        JsonArray items = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i);
            if (c.get("article_id").getAsInt() == articleId && c.get("refercid").getAsInt() == 0) {
                items.add(bean(c, user));
            }
        }
        return ok(page(items, offset, PAGE));
    }

    // The comment with its replies, newest first
    private JsonObject replies(int id, String offset, JsonObject user) {
        JsonObject c = find(id);
        if (c == null) {
            return fail("评论不存在");
        }
        JsonArray items = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).get("refercid").getAsInt() == id) {
                items.add(bean(comments.get(i), user));
            }
        }
        JsonObject data = page(items, offset, PAGE);
        data.add("info", bean(c, user));
        data.addProperty("article_id", c.get("article_id").getAsInt());
        return ok(data);
    }

    // Deletes the user's own comment or reply, with a comment its replies
    private JsonObject delete(int id, JsonObject user) {
        if (user == null) {
            return fail("请先登录");
        }
        JsonObject c = find(id);
        if (c == null) {
            return fail("评论不存在");
        }
        if (c.get("uid").getAsInt() != Store.uid(user)) {
            return fail("不能删除别人的评论");
        }
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i) == c || comments.get(i).get("refercid").getAsInt() == id) {
                comments.remove(i);
            }
        }
        return ok(null);
    }

    // A CommentBean as the user sees it: the author's current name and avatar, the reply count and isMine
    private JsonObject bean(JsonObject c, JsonObject user) {
        JsonObject author = Store.find(store.users, "id", c.get("uid").getAsString());
        JsonObject uinfo = new JsonObject();
        uinfo.addProperty("id", c.get("uid").getAsInt());
        uinfo.addProperty("name", (author != null ? author : c).get("name").getAsString());
        uinfo.addProperty("avatar", (author != null && author.has("avatar") ? author : c).get("avatar").getAsString());
        int replies = 0;
        for (JsonObject r : comments) {
            if (r.get("refercid").getAsInt() == c.get("id").getAsInt()) {
                replies++;
            }
        }
        JsonObject b = new JsonObject();
        b.addProperty("id", c.get("id").getAsInt());
        b.addProperty("comment", c.get("comment").getAsString());
        b.addProperty("date", c.get("date").getAsString());
        b.addProperty("reply_count", replies);
        b.addProperty("isMine", user != null && Store.uid(user) == c.get("uid").getAsInt() ? 1 : 0);
        b.add("uinfo", uinfo);
        return b;
    }

    private JsonObject find(int id) {
        for (JsonObject c : comments) {
            if (c.get("id").getAsInt() == id) {
                return c;
            }
        }
        return null;
    }

    private List<Integer> favs(JsonObject user) {
        if (!favs.containsKey(Store.uid(user))) {
            favs.put(Store.uid(user), new ArrayList<Integer>());
        }
        return favs.get(Store.uid(user));
    }
}
