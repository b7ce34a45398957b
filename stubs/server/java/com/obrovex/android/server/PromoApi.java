// Local stand-in for the app's API server: the promotion (task QR code) and newcomer task area.
package com.obrovex.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.obrovex.android.server.ApiServer.fail;
import static com.obrovex.android.server.ApiServer.ok;
import static com.obrovex.android.server.ApiServer.page;

class PromoApi implements ApiServer.Area {

    private final Store store;
    private final List<JsonObject> promos;

    PromoApi(Store store) {
        this.store = store;
        this.promos = store.promos;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, JsonObject user) {
        if (path.startsWith("task/qrcode/create/")) {
            return create(user, path.substring(19), p.get("taskName"), p.get("taskPrice"));
        }
        if (path.startsWith("task/qrcode/")) {
            JsonObject promo = Store.find(promos, "id", path.substring(12));
            return promo == null ? fail("推广任务不存在") : ok(detail(promo, user));
        }
        switch (path) {
            case "task/qrcodeseq": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonObject mine = mine(user, p.get("taskId"));
                if (mine == null) {
                    return fail("任务不存在");
                }
                JsonObject data = new JsonObject();
                data.addProperty("qrcodeSeq", String.valueOf(owned(user, null).size() + 1));
                data.add("task", mine);
                return ok(data);
            }
            case "task/qrcodelist": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonArray items = new JsonArray();
                List<JsonObject> owned = owned(user, p.get("taskId"));
                for (int i = owned.size() - 1; i >= 0; i--) {
                    items.add(item(owned.get(i)));
                }
                return ok(page(items, p.get("offset"), ApiServer.PAGE));
            }
            case "task/takepromo": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonObject promo = Store.find(promos, "id", p.get("task_id"));
                if (promo == null) {
                    return fail("推广任务不存在");
                }
                if (ended(promo)) {
                    return fail("该推广任务已结束");
                }
                JsonArray claimers = promo.getAsJsonArray("claimers");
                if (claimers.contains(user.get("id"))) {
                    return fail("您已经认领过该任务了");
                }
                claimers.add(user.get("id"));
                // The claimer is paid the promotion's price
                JsonObject t = store.take(user, Store.find(store.tasks, "id", promo.get("task_id").getAsString()),
                        promo.get("id").getAsString());
                t.addProperty("taskPrice", promo.get("qrcodePrice").getAsFloat());
                t.addProperty("price", "¥" + price(promo));
                return ok(t);
            }
            case "task/newTaskInfo": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonArray items = new JsonArray();
                for (JsonElement e : store.list("newTasks")) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    String key = "newtask" + t.get("type").getAsInt();
                    // A phone bound at login or at WeChat sign-up completes the phone task
                    if (t.get("type").getAsInt() == 102 && user.has("phone") && !user.get("phone").getAsString().isEmpty()) {
                        store.reward(user, key, new JsonObject());
                    }
                    t.addProperty("point", store.seed.getAsJsonObject("rewards").getAsJsonObject(key).get("gold").getAsInt());
                    t.addProperty("isFinish", store.rewarded.containsKey(Store.uid(user) + ":" + key) ? 1 : 0);
                    items.add(t);
                }
                return ok(page(items, "0", Integer.MAX_VALUE));
            }
            case "task/newTask/event": {
                if (user == null) {
                    return fail("请先登录");
                }
                if (Store.find(store.list("newTasks"), "type", String.valueOf(p.get("type"))) == null) {
                    return fail("任务不存在");
                }
                JsonObject answer = ok(null);
                return store.reward(user, "newtask" + p.get("type"), answer) ? answer : fail("您已经完成过该任务了");
            }
            default:
                return null;
        }
    }

    private JsonObject create(JsonObject user, String taskId, String name, String priceText) {
        if (user == null) {
            return fail("请先登录");
        }
        JsonObject mine = mine(user, taskId);
        if (mine == null) {
            return fail("任务不存在");
        }
        if (name == null || name.trim().isEmpty()) {
            return fail("请输入推广名称");
        }
        float price;
        try {
            price = Float.parseFloat(priceText);
        } catch (RuntimeException e) {
            return fail("您输入的价格不正确");
        }
        if (price <= 0) {
            return fail("您输入的价格不正确");
        }
        if (price > mine.get("taskPrice").getAsFloat()) {
            return fail("您输入的价格不能高于任务价格");
        }
        JsonObject promo = new JsonObject();
        promo.addProperty("id", String.valueOf(promos.size() + 1));
        promo.addProperty("uid", Store.uid(user));
        promo.addProperty("mine", mine.get("id").getAsString());
        promo.addProperty("task_id", mine.get("task_id").getAsString());
        promo.addProperty("qrcodeName", name.trim());
        promo.addProperty("qrcodePrice", price);
        promo.addProperty("qrcodeSeq", String.valueOf(owned(user, null).size() + 1));
        promo.addProperty("createdOn", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        promo.add("claimers", new JsonArray());
        promos.add(promo);
        return ok(item(promo));
    }

    // The user's own taken task for id: the taken task's id or its hall task's id
    private JsonObject mine(JsonObject user, String id) {
        for (JsonObject t : store.taken) {
            if (t.get("uid").getAsInt() == Store.uid(user)
                    && (t.get("id").getAsString().equals(id) || t.get("task_id").getAsString().equals(id))) {
                return t;
            }
        }
        return null;
    }

    // The user's promotions, oldest first, all or those of one task (taken or hall id)
    private List<JsonObject> owned(JsonObject user, String taskId) {
        boolean all = taskId == null || taskId.isEmpty();
        JsonObject mine = all ? null : mine(user, taskId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject promo : promos) {
            if (promo.get("uid").getAsInt() == Store.uid(user)
                    && (all || mine != null && promo.get("mine").getAsString().equals(mine.get("id").getAsString()))) {
                out.add(promo);
            }
        }
        return out;
    }

    // A promotion ends with the owner's task (its end date passed) or when the hall has no more of the task
    private boolean ended(JsonObject promo) {
        JsonObject mine = Store.find(store.taken, "id", promo.get("mine").getAsString());
        JsonObject task = Store.find(store.tasks, "id", promo.get("task_id").getAsString());
        return mine.get("enddate").getAsString().compareTo(Store.today()) < 0 || task.get("remain").getAsInt() <= 0;
    }

    // The promotion's claimed tasks that were approved, of one claimer or, for uid 0, of all
    private int completed(JsonObject promo, int uid) {
        int n = 0;
        for (JsonObject t : store.taken) {
            if (!t.get("promo").isJsonNull() && t.get("promo").getAsString().equals(promo.get("id").getAsString())
                    && (uid == 0 || t.get("uid").getAsInt() == uid) && "APPROVED".equals(t.get("fieldStatus").getAsString())) {
                n++;
            }
        }
        return n;
    }

    private static String price(JsonObject promo) {
        float price = promo.get("qrcodePrice").getAsFloat();
        return price == (int) price ? String.valueOf((int) price) : String.valueOf(price);
    }

    // QrcodeItemBean
    private JsonObject item(JsonObject promo) {
        JsonObject task = Store.find(store.tasks, "id", promo.get("task_id").getAsString());
        JsonObject mine = Store.find(store.taken, "id", promo.get("mine").getAsString());
        String link = "zujitoutiao://taskpromo/" + promo.get("id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", promo.get("id").getAsString());
        o.addProperty("qrcodeName", promo.get("qrcodeName").getAsString());
        o.addProperty("qrcodePrice", "¥" + price(promo));
        o.addProperty("taskType", task.get("taskType").getAsString());
        o.addProperty("createdOn", promo.get("createdOn").getAsString());
        o.addProperty("taskEndDate", mine.get("enddate").getAsString());
        o.addProperty("takenCount", promo.getAsJsonArray("claimers").size());
        o.addProperty("completedCount", completed(promo, 0));
        o.addProperty("remainingTasks", task.get("remain").getAsInt());
        o.addProperty("shareLink", link);
        o.addProperty("shareDesc", task.get("title").getAsString() + "，完成即得¥" + price(promo));
        return o;
    }

    // QrcodeDetailBean, as the given user sees it
    private JsonObject detail(JsonObject promo, JsonObject user) {
        JsonObject item = item(promo);
        JsonObject task = Store.find(store.tasks, "id", promo.get("task_id").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("_id", promo.get("id").getAsString());
        for (String key : new String[]{"qrcodeName", "taskType", "createdOn", "taskEndDate", "takenCount",
                "completedCount", "remainingTasks", "shareLink", "shareDesc"}) {
            o.add(key, item.get(key));
        }
        o.addProperty("qrcodePrice", promo.get("qrcodePrice").getAsFloat());
        o.addProperty("qrcodePriceDesc", "推广价: " + item.get("qrcodePrice").getAsString());
        o.addProperty("qrcodeSeq", promo.get("qrcodeSeq").getAsString());
        o.addProperty("qrcodeStatus", ended(promo) ? "ENDED" : "ACTIVE");
        o.addProperty("qrcodeStatusDesc", ended(promo) ? "已结束" : "推广中");
        o.addProperty("taskUrl", task.get("url").getAsString());
        o.addProperty("taskDescription", task.get("desc").getAsString());
        o.addProperty("shareTitle", promo.get("qrcodeName").getAsString());
        o.addProperty("isMyTask", user != null && Store.uid(user) == promo.get("uid").getAsInt() ? 1 : 0);
        try {
            o.addProperty("qrcodeImgUrl", store.base + "qr?text=" + URLEncoder.encode(item.get("shareLink").getAsString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        JsonArray users = new JsonArray();
        for (JsonElement id : promo.getAsJsonArray("claimers")) {
            JsonObject u = Store.find(store.users, "id", id.getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("nickName", u.get("name").getAsString());
            row.addProperty("avatarUrl", u.get("avatar").getAsString());
            row.addProperty("completeCount", completed(promo, id.getAsInt()));
            users.add(row);
        }
        o.add("completUsers", users);
        return o;
    }
}
