// Local stand-in for the app's API server: the in-app browser, picture viewer and deep-link area.
package com.obrovex.android.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.obrovex.android.server.ApiServer.fail;
import static com.obrovex.android.server.ApiServer.ok;

class BrowserApi implements ApiServer.Area {

    private final Store store;
    // user (or logged-out device) and day -> ids of the page ads served to them that day
    private final Map<String, List<String>> adsServed = new HashMap<>();
    // Every show and click the app reported for a page ad: id, act, uid (0 when logged out)
    private final List<JsonObject> adCallbacks = new ArrayList<>();

    BrowserApi(Store store) {
        this.store = store;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, JsonObject user) {
        switch (path) {
            case "getDetailAd": {
                // Each seed ad is served up to its "cap" times a day to a user; past that there is no ad
                String key = (user == null ? "device " + p.get("device_token") : "user " + Store.uid(user)) + " " + Store.today();
                if (!adsServed.containsKey(key)) {
                    adsServed.put(key, new ArrayList<String>());
                }
                List<String> served = adsServed.get(key);
                for (JsonElement e : store.list("detailAds")) {
                    JsonObject ad = e.getAsJsonObject();
                    if (Collections.frequency(served, ad.get("id").getAsString()) < ad.get("cap").getAsInt()) {
                        served.add(ad.get("id").getAsString());
                        return ok(ad);
                    }
                }
                return fail("暂无广告");
            }
            case "ad/callback": {
                if (Store.find(store.list("detailAds"), "id", String.valueOf(p.get("id"))) == null) {
                    return fail("广告不存在");
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", p.get("id"));
                c.addProperty("act", p.get("act"));
                c.addProperty("uid", user == null ? 0 : Store.uid(user));
                adCallbacks.add(c);
                return ok(null);
            }
            default:
                return null;
        }
    }
}
