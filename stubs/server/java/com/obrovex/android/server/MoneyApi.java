// Local stand-in for the app's API server: the money and invites area: payout account, earnings, withdrawals, invites and disciples.
package com.obrovex.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.obrovex.android.server.ApiServer.fail;
import static com.obrovex.android.server.ApiServer.ok;
import static com.obrovex.android.server.ApiServer.page;

class MoneyApi implements ApiServer.Area {

    private final Store store;
    // user id -> payout account: type ("alipay" or "weixin"), account, name
    private final Map<Integer, JsonObject> banks = new HashMap<>();
    // Every withdrawal, oldest first: uid, name, avatar, amount (yuan), status, statusDesc, msg, created_at
    private final List<JsonObject> withdrawals = new ArrayList<>();

    MoneyApi(Store store) {
        this.store = store;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, JsonObject user) {
        switch (path) {
            case "user/bankinfo":
            case "profit/info":
            case "profit/dailymoney/list":
            case "profit/dailygold/list":
            case "profit/withdraw":
            case "profit/withdraw/list":
            case "promotion/devotelist":
            case "user/parentCode":
                return user == null ? fail("请先登录") : answerUser(path, p, user);
            case "income/sumlist": {
                JsonArray items = new JsonArray();
                for (JsonObject u : ranking()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("name", u.get("name").getAsString());
                    item.addProperty("avatar", u.get("avatar").getAsString());
                    // The app shows amount / 1000 as yuan
                    item.addProperty("amount", Math.round(income(u) * 1000));
                    items.add(item);
                }
                return ok(page(items, p.get("offset"), ApiServer.PAGE));
            }
            case "profit/withdraw/users": {
                JsonObject data = new JsonObject();
                data.add("data", sum());
                JsonArray list = new JsonArray();
                for (int i = withdrawals.size() - 1; i >= 0 && list.size() < ApiServer.PAGE; i--) {
                    JsonObject item = new JsonObject();
                    item.addProperty("name", withdrawals.get(i).get("name").getAsString());
                    item.addProperty("amount", withdrawals.get(i).get("amount").getAsInt());
                    list.add(item);
                }
                data.add("list", list);
                return ok(data);
            }
            default:
                return null;
        }
    }

    private JsonObject answerUser(String path, Map<String, String> p, JsonObject user) {
        int uid = Store.uid(user);
        switch (path) {
            case "user/bankinfo": {
                String phone = user.has("phone") && !user.get("phone").isJsonNull() ? user.get("phone").getAsString() : "";
                // Only the save form sends an account
                if (p.containsKey("account")) {
                    if (phone.isEmpty()) {
                        return fail("请先绑定手机号");
                    }
                    String code = store.codes.get(phone);
                    if (code == null || !code.equals(p.get("code"))) {
                        return fail("验证码错误");
                    }
                    if (p.get("account").trim().isEmpty() || p.get("name") == null || p.get("name").trim().isEmpty()) {
                        return fail("请输入完整账号和姓名");
                    }
                    JsonObject bank = new JsonObject();
                    bank.addProperty("type", "weixin".equals(p.get("type")) ? "weixin" : "alipay");
                    bank.addProperty("account", p.get("account"));
                    bank.addProperty("name", p.get("name"));
                    banks.put(uid, bank);
                    // The profile's Alipay row and the task center's payout account task read these
                    user.addProperty("bankinfo", p.get("account"));
                    user.addProperty("alipay", "alipay".equals(bank.get("type").getAsString()) ? p.get("account") : "");
                    return ok(null);
                }
                JsonObject info = banks.containsKey(uid) ? banks.get(uid).deepCopy() : new JsonObject();
                info.addProperty("phone", phone);
                info.addProperty("display_phone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
                return ok(info);
            }
            case "profit/info": {
                JsonObject info = new JsonObject();
                info.addProperty("exchange", exchange());
                info.addProperty("withdraw_min", store.seed.getAsJsonObject("profit").get("withdraw_min").getAsInt());
                info.addProperty("gold", gold(user));
                info.addProperty("banlance", user.get("balance").getAsFloat());
                info.addProperty("income", Math.round(income(user) * 100) / 100f);
                info.addProperty("today", goldOn(uid, 0));
                info.addProperty("yesterday", goldOn(uid, -1));
                info.addProperty("position", income(user) > 0 ? ranking().indexOf(user) + 1 : 0);
                info.addProperty("hasAccount", banks.containsKey(uid) ? 1 : 0);
                return ok(info);
            }
            case "profit/dailymoney/list":
            case "profit/dailygold/list":
                return ok(daily(uid, path.contains("money") ? "money" : "gold", p));
            case "profit/withdraw": {
                // The amount is in yuan, paid for with exchange gold per yuan
                int amount = Integer.parseInt(p.get("amount"));
                int min = store.seed.getAsJsonObject("profit").get("withdraw_min").getAsInt();
                if (amount < min) {
                    return fail("最低提现金额为" + min + "元");
                }
                if (!banks.containsKey(uid)) {
                    return fail("请先设置提现账号");
                }
                if (gold(user) < amount * exchange()) {
                    return fail("您的金币余额不足");
                }
                store.addGold(user, -amount * exchange(), 0, "兑换提现" + amount + "元", "withdraw");
                JsonObject w = new JsonObject();
                w.addProperty("uid", uid);
                w.addProperty("name", user.get("name").getAsString());
                w.addProperty("avatar", user.get("avatar").getAsString());
                w.addProperty("amount", amount);
                w.addProperty("status", "NEW");
                w.addProperty("statusDesc", "审核中");
                w.addProperty("msg", "");
                w.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                withdrawals.add(w);
                JsonObject data = sum();
                // This withdrawal's place among all withdrawals
                data.addProperty("position", withdrawals.size());
                return ok(data);
            }
            case "profit/withdraw/list": {
                JsonArray items = new JsonArray();
                for (int i = withdrawals.size() - 1; i >= 0; i--) {
                    if (withdrawals.get(i).get("uid").getAsInt() == uid) {
                        items.add(withdrawals.get(i));
                    }
                }
                return ok(page(items, "0", Integer.MAX_VALUE));
            }
            case "promotion/devotelist":
                return ok(devotes(uid, "2".equals(p.get("type"))));
            case "user/parentCode": {
                JsonObject parent = Store.find(store.users, "promo_code", p.get("promo_code"));
                if (store.parents.containsKey(uid)) {
                    return fail("您已经填写过邀请码了");
                }
                if (parent == null) {
                    return fail("邀请码不存在");
                }
                if (parent == user) {
                    return fail("不能填写自己的邀请码");
                }
                store.parents.put(uid, Store.uid(parent));
                return ok(null);
            }
            default:
                return null;
        }
    }

    private int exchange() {
        return store.seed.getAsJsonObject("profit").get("exchange").getAsInt();
    }

    private static int gold(JsonObject user) {
        return user.getAsJsonObject("profile").get("gold").getAsInt();
    }

    // Everything the user has earned, in yuan: the cash credited plus the gold credited at the exchange rate
    private float income(JsonObject user) {
        float income = 0;
        for (JsonObject r : store.records) {
            float amount = r.get("amount").getAsFloat();
            if (r.get("uid").getAsInt() == Store.uid(user) && amount > 0) {
                income += "gold".equals(r.get("kind").getAsString()) ? amount / exchange() : amount;
            }
        }
        return income;
    }

    // The users who have earned anything, highest income first
    private List<JsonObject> ranking() {
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject u : store.users) {
            if (income(u) > 0) {
                ranked.add(u);
            }
        }
        Collections.sort(ranked, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Float.compare(income(b), income(a));
            }
        });
        return ranked;
    }

    // Gold credited to the user on the day daysAgo from today
    private int goldOn(int uid, int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAgo);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        int gold = 0;
        for (JsonObject r : store.records) {
            if (r.get("uid").getAsInt() == uid && "gold".equals(r.get("kind").getAsString()) && r.get("amount").getAsInt() > 0
                    && r.get("create_time").getAsString().startsWith(date)) {
                gold += r.get("amount").getAsInt();
            }
        }
        return gold;
    }

    // The user's records of one kind, newest first, on the year, month and day sent (0: any), with their total
    private JsonObject daily(int uid, String kind, Map<String, String> p) {
        int year = number(p.get("year"));
        int month = number(p.get("month"));
        int day = number(p.get("day"));
        JsonArray items = new JsonArray();
        float total = 0;
        for (int i = store.records.size() - 1; i >= 0; i--) {
            JsonObject r = store.records.get(i);
            String time = r.get("create_time").getAsString();
            if (r.get("uid").getAsInt() == uid && kind.equals(r.get("kind").getAsString())
                    && (year == 0 || Integer.parseInt(time.substring(0, 4)) == year)
                    && (month == 0 || Integer.parseInt(time.substring(5, 7)) == month)
                    && (day == 0 || Integer.parseInt(time.substring(8, 10)) == day)) {
                items.add(r);
                total += r.get("amount").getAsFloat();
            }
        }
        JsonObject data = page(items, p.get("offset"), ApiServer.PAGE);
        data.addProperty("date", (year > 0 ? year + "年" : "") + (month > 0 ? month + "月" : "") + (day > 0 ? day + "日" : ""));
        data.addProperty("total_income", "gold".equals(kind) ? String.valueOf((int) total) : String.format(Locale.US, "%.2f", total));
        return data;
    }

    private static int number(String value) {
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    // The totals over all withdrawals
    private JsonObject sum() {
        int total = 0;
        for (JsonObject w : withdrawals) {
            total += w.get("amount").getAsInt();
        }
        JsonObject sum = new JsonObject();
        sum.addProperty("exchangeCount", withdrawals.size());
        sum.addProperty("exchangeTotalMoney", total);
        sum.addProperty("profitUserCount", ranking().size());
        return sum;
    }

    /**
     * The user's disciples (or, with grandchildren, the disciples' disciples), each with the gold they contributed: the
     * devoteConf rate times each gold credit of theirs above the limit, most first; with the count and sums.
     */
    private JsonObject devotes(int uid, boolean grandchildren) {
        JsonObject conf = store.seed.getAsJsonObject("devoteConf");
        float rate = conf.get(grandchildren ? "tusunDevoteRate" : "tudiDevoteRate").getAsFloat();
        int limit = conf.get("devoteAmountLimit").getAsInt();
        List<JsonObject> list = new ArrayList<>();
        int jiucai = 0;
        for (JsonObject u : store.users) {
            Integer parent = store.parents.get(Store.uid(u));
            if (parent != null && (grandchildren ? store.parents.containsKey(parent) && store.parents.get(parent) == uid : parent == uid)) {
                int devote = 0;
                for (JsonObject r : store.records) {
                    if (r.get("uid").getAsInt() == Store.uid(u) && "gold".equals(r.get("kind").getAsString())
                            && r.get("amount").getAsInt() > limit) {
                        devote += (int) (r.get("amount").getAsInt() * rate);
                    }
                }
                JsonObject uinfo = new JsonObject();
                uinfo.addProperty("avatar", u.get("avatar").getAsString());
                uinfo.addProperty("name", u.get("name").getAsString());
                JsonObject item = new JsonObject();
                item.add("uinfo", uinfo);
                item.addProperty("devote_amount", String.valueOf(devote));
                list.add(item);
                jiucai += devote;
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("devote_amount").getAsInt() - a.get("devote_amount").getAsInt();
            }
        });
        JsonArray items = new JsonArray();
        for (JsonObject item : list) {
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", items);
        data.addProperty("man_count", list.size());
        data.addProperty("money_count", Math.round(jiucai * 100f / exchange()) / 100f);
        data.addProperty("jiucai_count", jiucai);
        return data;
    }
}
