// Local stand-in for the app's API server: the account area: login, profile, level, messages and feedback.
package com.obrovex.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static com.obrovex.android.server.ApiServer.fail;
import static com.obrovex.android.server.ApiServer.ok;
import static com.obrovex.android.server.ApiServer.page;

class AccountApi implements ApiServer.Area {

    private final Store store;
    // user id -> the user's feedback thread (FeedbackBean fields), oldest first
    private final Map<Integer, JsonArray> feedback = new HashMap<>();

    AccountApi(Store store) {
        this.store = store;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, JsonObject user) {
        switch (path) {
            case "user/wxlogin": {
                String unionid = p.get("unionid");
                if (unionid == null || unionid.isEmpty()) {
                    return fail("微信授权失败");
                }
                JsonObject u = Store.find(store.users, "wx_unionid", unionid);
                if (u != null) {
                    return ok(u);
                }
                // A first WeChat login makes an account without a phone, to be bound through user/wxreg
                u = store.addUser(unionid);
                u.addProperty("phone", "");
                u.addProperty("wx_unionid", unionid);
                wxProfile(u, p);
                JsonObject first = u.deepCopy();
                first.addProperty("isNewRegUser", 1);
                return ok(first);
            }
            case "user/wxreg": {
                if (user == null) {
                    return fail("请先登录");
                }
                if (!user.get("phone").getAsString().isEmpty()) {
                    return fail("您已绑定手机号");
                }
                String phone = p.get("phone");
                String code = store.codes.get(phone);
                if (code == null || !code.equals(p.get("code"))) {
                    return fail("验证码错误");
                }
                if (store.userByPhone(phone) != null) {
                    return fail("该手机号已绑定其他账号");
                }
                String promo = p.get("promo_code");
                JsonObject parent = promo == null || promo.isEmpty() ? null : Store.find(store.users, "promo_code", promo);
                if (promo != null && !promo.isEmpty() && (parent == null || parent == user)) {
                    return fail("邀请码不存在");
                }
                if (parent != null) {
                    store.parents.put(Store.uid(user), Store.uid(parent));
                }
                user.addProperty("phone", phone);
                JsonObject answer = ok(user);
                store.reward(user, "bindphone", answer);
                return answer;
            }
            case "user/wxbind": {
                if (user == null) {
                    return fail("请先登录");
                }
                String unionid = p.get("unionid");
                if (unionid == null || unionid.isEmpty()) {
                    return fail("微信授权失败");
                }
                if (!user.get("wx_unionid").getAsString().isEmpty()) {
                    return fail("您已绑定微信");
                }
                if (Store.find(store.users, "wx_unionid", unionid) != null) {
                    return fail("该微信已绑定其他账号");
                }
                user.addProperty("wx_unionid", unionid);
                wxProfile(user, p);
                return ok(user);
            }
            case "user/info": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonObject info = new JsonObject();
                info.add("avatar", user.get("avatar"));
                info.add("name", user.get("name"));
                info.add("phone", user.get("phone"));
                info.addProperty("alipay", user.has("alipay") ? user.get("alipay").getAsString() : "");
                info.addProperty("birth", user.has("birth") ? user.get("birth").getAsString() : "");
                info.addProperty("gender", user.has("gender") ? user.get("gender").getAsInt() : 0);
                return ok(info);
            }
            case "user/setInfo": {
                if (user == null) {
                    return fail("请先登录");
                }
                String name = p.get("name");
                if (name != null && (name.trim().isEmpty() || name.length() > 16)) {
                    return fail("昵称长度不正确");
                }
                String gender = p.get("gender");
                if (gender != null && !gender.matches("[12]")) {
                    return fail("性别不正确");
                }
                String birth = p.get("birth");
                if (birth != null && !birth.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    return fail("生日格式不正确");
                }
                for (String key : new String[]{"name", "gender", "birth", "avatar"}) {
                    if (p.containsKey(key)) {
                        user.addProperty(key, p.get(key));
                    }
                }
                return ok(null);
            }
            case "user/levelInfo":
                return user == null ? fail("请先登录") : ok(levelInfo(user.get("exp").getAsInt()));
            case "msg/list": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonObject data = page(store.msgs.get(Store.uid(user)), p.get("offset"), ApiServer.PAGE);
                // The app keeps what it shows as read on its own and tells the server nothing, so a message
                // counts as read once it has been delivered; the list itself carries the state it had before
                JsonArray shown = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("list")) {
                    shown.add(e.deepCopy());
                    e.getAsJsonObject().addProperty("isread", "1");
                }
                data.add("list", shown);
                return ok(data);
            }
            case "feedback/list": {
                if (user == null) {
                    return fail("请先登录");
                }
                return ok(page(thread(user), "0", Integer.MAX_VALUE));
            }
            case "feedback": {
                if (user == null) {
                    return fail("请先登录");
                }
                String content = p.get("f_content");
                String file = p.get("file");
                if ((content == null || content.trim().isEmpty()) && file == null) {
                    return fail("请输入您宝贵的意见和建议");
                }
                JsonObject f = new JsonObject();
                f.addProperty("from_user", 1);
                f.addProperty("content", content == null ? "" : content.trim());
                f.addProperty("picMsgUrl", file == null ? "" : file);
                f.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                thread(user).add(f);
                return ok(f);
            }
            default:
                return null;
        }
    }

    // Name, avatar, gender and location from the WeChat profile the app sends
    private static void wxProfile(JsonObject u, Map<String, String> p) {
        for (String key : new String[]{"name", "avatar", "gender", "location"}) {
            if (p.get(key) != null && !p.get(key).isEmpty()) {
                u.addProperty(key, p.get(key));
            }
        }
    }

    // The user's feedback thread, opened by the seed's greeting from the staff
    private JsonArray thread(JsonObject user) {
        JsonArray t = feedback.get(Store.uid(user));
        if (t == null) {
            t = new JsonArray();
            JsonObject hello = store.seed.getAsJsonObject("feedbackHello").deepCopy();
            hello.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
            t.add(hello);
            feedback.put(Store.uid(user), t);
        }
        return t;
    }

    // UlevelInfoBean for the experience: the reached level of the seed's table, the way to the next and the table
    private JsonObject levelInfo(int exp) {
        JsonArray levels = store.list("levels");
        JsonObject cur = store.level(exp);
        JsonObject next = null;
        for (JsonElement e : levels) {
            if (next == null && e.getAsJsonObject().get("exp").getAsInt() > exp) {
                next = e.getAsJsonObject();
            }
        }
        int from = cur.get("exp").getAsInt();
        JsonObject info = new JsonObject();
        info.add("level", cur.get("level"));
        info.add("title", cur.get("title"));
        info.addProperty("curlevelInfo", cur.get("level").getAsString() + " " + from + "经验");
        if (next == null) {
            info.addProperty("title1", "当前经验" + exp + "，已达到最高等级");
            info.addProperty("nextlevelInfo", "");
            info.addProperty("percent", 1f);
        } else {
            int to = next.get("exp").getAsInt();
            info.addProperty("title1", "当前经验" + exp + "，距" + next.get("level").getAsString() + "还差" + (to - exp) + "经验");
            info.addProperty("nextlevelInfo", next.get("level").getAsString() + " " + to + "经验");
            info.addProperty("percent", (float) (exp - from) / (to - from));
        }
        info.addProperty("levelInfoTile", "等级一览");
        JsonArray list = new JsonArray();
        list.add(row("等级", "称号", "所需经验", "状态"));
        for (JsonElement e : levels) {
            JsonObject l = e.getAsJsonObject();
            int need = l.get("exp").getAsInt();
            list.add(row(l.get("level").getAsString(), l.get("title").getAsString(), String.valueOf(need),
                    l == cur ? "当前等级" : need <= exp ? "已达成" : "未达成"));
        }
        info.add("levelList", list);
        return info;
    }

    private static JsonObject row(String c1, String c2, String c3, String c4) {
        JsonObject r = new JsonObject();
        r.addProperty("c1", c1);
        r.addProperty("c2", c2);
        r.addProperty("c3", c3);
        r.addProperty("c4", c4);
        return r;
    }
}
