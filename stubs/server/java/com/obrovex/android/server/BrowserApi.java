// Local stand-in for the app's API server: the in-app browser, picture viewer and deep-link area.
package com.obrovex.android.server;

import com.google.gson.JsonObject;

import java.util.Map;

import static com.obrovex.android.server.ApiServer.fail;
import static com.obrovex.android.server.ApiServer.ok;
import static com.obrovex.android.server.ApiServer.page;

class BrowserApi implements ApiServer.Area {

    private final Store store;

    BrowserApi(Store store) {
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
