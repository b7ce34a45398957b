package com.obrovex.android.server;

import com.google.gson.JsonObject;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;


import java.util.HashMap;

/**
 * For the money and invite tests: logs a phone in through the SMS code, and changes that user's account through the
 * Store's own paths (addGold, addMoney), which nothing in this area's screens can credit.
 */
public class MoneyAccounts {

    // Binds an Alipay payout account through user/bankinfo with the SMS code sent
    public static void bindAccount(String phone) {
        RequestApis api = RequestFactory.getInstance().api();
        api.sendSmsCode(phone, phone).blockingFirst();
        HashMap<String, String> fields = new HashMap<>();
        fields.put("type", "alipay");
        fields.put("account", phone + "@alipay.example");
        fields.put("name", "李四");
        fields.put("phone", phone);
        fields.put("access_token", phone);
        fields.put("code", ApiServer.start().smsCode(phone));
        api.setBankInfo(fields).blockingFirst();
    }

    // Credits gold and cash as one record each (none when 0), dated date ("yyyy-MM-dd") or now when null
    public static void credit(String phone, int gold, float cash, String date) {
        ApiServer server = ApiServer.start();
        synchronized (server) {
            JsonObject user = server.store.userByPhone(phone);
            if (gold != 0) {
                server.store.addGold(user, gold, 0, "测试金币", "test");
                backdate(server, date);
            }
            if (cash != 0) {
                server.store.addMoney(user, cash, "测试现金", "test");
                backdate(server, date);
            }
        }
    }

    private static void backdate(ApiServer server, String date) {
        if (date != null) {
            JsonObject last = server.store.records.get(server.store.records.size() - 1);
            last.addProperty("create_time", date + last.get("create_time").getAsString().substring(10));
        }
    }

    // Leaves the user without a phone, as a WeChat-only account is
    public static void dropPhone(String phone) {
        ApiServer server = ApiServer.start();
        synchronized (server) {
            server.store.userByPhone(phone).addProperty("phone", "");
        }
    }
}
