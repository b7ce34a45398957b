package com.obrovex.android.server;

/**
 * The promotion tests' way into the running server's store: a user's taken task (as task/take would make it) and
 * its fields, an ended task, and the user's gold.
 */
public class PromoStore {

    public static String take(String phone, String taskId) {
        ApiServer server = ApiServer.start();
        synchronized (server) {
            Store store = server.store;
            return store.take(store.userByPhone(phone), Store.find(store.tasks, "id", taskId), null).get("id").getAsString();
        }
    }

    public static String taken(String takenId) {
        ApiServer server = ApiServer.start();
        synchronized (server) {
            return Store.find(server.store.taken, "id", takenId).toString();
        }
    }

    public static void end(String takenId) {
        ApiServer server = ApiServer.start();
        synchronized (server) {
            Store.find(server.store.taken, "id", takenId).addProperty("enddate", "2020-01-01");
        }
    }

    public static int gold(String phone) {
        ApiServer server = ApiServer.start();
        synchronized (server) {
            return server.store.userByPhone(phone).getAsJsonObject("profile").get("gold").getAsInt();
        }
    }
}
