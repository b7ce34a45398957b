// Local stand-in for the app's API server: the promotion (task QR code) and newcomer task area.
package com.obrovex.android.server;

import com.google.gson.JsonObject;

import java.util.Map;

import static com.obrovex.android.server.ApiServer.fail;
import static com.obrovex.android.server.ApiServer.ok;
import static com.obrovex.android.server.ApiServer.page;

class PromoApi implements ApiServer.Area {

    private final Store store;

    PromoApi(Store store) {
        this.store = store;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, JsonObject user) {
        switch (path) {
            default:
                return null;
        }
    }
}
