// Local stand-in for the app's API server: the task area: task hall, task center, task detail, requests, agency, my tasks and proof.
package com.obrovex.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.obrovex.android.server.ApiServer.fail;
import static com.obrovex.android.server.ApiServer.ok;
import static com.obrovex.android.server.ApiServer.page;

class TaskApi implements ApiServer.Area {

    private final Store store;
    // user id -> that user's agency application (RequestAgencyInfoBean fields); an application is accepted when sent
    private final Map<Integer, JsonObject> agencies = new HashMap<>();
    // user id and hall task id -> the user's request for an ADVANCED task (TaskRequestInfoBean fields, status DRAFT
    // or CONFIRMED; a submitted request is confirmed when its expected price is inside the task's range)
    private final Map<String, JsonObject> requests = new HashMap<>();
    // user id -> the days the user signed in
    private final Map<Integer, Set<String>> signed = new HashMap<>();
    private int attachments;

    TaskApi(Store store) {
        this.store = store;
    }

    @Override
    public JsonObject answer(String path, Map<String, String> p, JsonObject user) {
        switch (path) {
            case "task/list1":
                return list(p, user);
            case "task/checkagency": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonObject data = new JsonObject();
                data.addProperty("is_agency", agencies.containsKey(Store.uid(user)) ? 1 : 0);
                data.addProperty("inAgencyreqeust", 0);
                return ok(data);
            }
            case "task/agencyinfo": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonObject agency = agencies.get(Store.uid(user));
                return agency == null ? fail("暂无代理申请信息") : ok(agency);
            }
            case "task/requestagency":
                return requestAgency(p, user);
            case "task/taskcenter/info_v2":
                return user == null ? fail("请先登录") : ok(taskCenter(user));
            case "task/qiandao": {
                if (user == null) {
                    return fail("请先登录");
                }
                JsonObject out = ok(null);
                if (!store.reward(user, "qiandao", out)) {
                    return fail("您今天已经签过到了");
                }
                days(user).add(Store.today());
                out.addProperty("rm", "签到成功，+" + store.seed.getAsJsonObject("rewards").getAsJsonObject("qiandao").get("gold").getAsInt() + "金币");
                return out;
            }
            case "task/requesttask":
                return requestTask(p, user);
            case "task/mylist_v2":
                return myList(p, user);
            case "task/delete":
                return delete(p.get("id"), user);
            case "app/task/uppic.service":
                return upload(p, user);
            default:
                if (path.startsWith("task/detail/")) {
                    return detail(path.substring(12), p.get("ismine"), user);
                } else if (path.startsWith("task/take/")) {
                    return take(path.substring(10), user);
                } else if (path.startsWith("task/taskrequestinfo/")) {
                    if (user == null) {
                        return fail("请先登录");
                    }
                    JsonObject request = requests.get(Store.uid(user) + ":" + path.substring(21));
                    return request == null ? fail("暂无申请信息") : ok(request);
                } else if (path.startsWith("task/needfields/")) {
                    JsonObject t = mine(path.substring(16), user);
                    return t == null ? fail(user == null ? "请先登录" : "任务不存在") : ok(fields(t));
                } else if (path.startsWith("task/submit/")) {
                    return submit(path.substring(12), p, user);
                }
                return null;
        }
    }

    // The hall's tasks of a type (0 normal, 2 high; the high ones for agencies only), as the user sees them
    private JsonObject list(Map<String, String> p, JsonObject user) {
        String type = p.get("type");
        if ("2".equals(type) && (user == null || !agencies.containsKey(Store.uid(user)))) {
            return fail("您需要先申请成为代理，才能认领高级任务哦");
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : store.tasks) {
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) {
                items.add(hallTask(e.getAsJsonObject(), user));
            }
        }
        JsonObject data = page(items, p.get("offset"), ApiServer.PAGE);
        data.addProperty("myTaskCount", user == null ? 0 : myTasks(user).size());
        int extend = 0;
        for (JsonObject promo : store.promos) {
            if (user != null && promo.get("uid").getAsInt() == Store.uid(user)) {
                extend++;
            }
        }
        data.addProperty("myTaskExtendCount", extend);
        return ok(data);
    }

    // A hall task with the user's request state: an ADVANCED task is confirmed once the user's request is
    private JsonObject hallTask(JsonObject task, JsonObject user) {
        JsonObject t = task.deepCopy();
        JsonObject request = user == null ? null : requests.get(Store.uid(user) + ":" + task.get("id").getAsString());
        if (request != null && "ADVANCED".equals(task.get("level").getAsString())) {
            t.addProperty("reqeustStatus", request.get("status").getAsString());
            t.addProperty("isConfirmed", "CONFIRMED".equals(request.get("status").getAsString()) ? 1 : 0);
        }
        return t;
    }

    private JsonObject detail(String id, String ismine, JsonObject user) {
        if ("1".equals(ismine)) {
            JsonObject t = mine(id, user);
            return t == null ? fail(user == null ? "请先登录" : "任务不存在") : ok(t);
        }
        JsonObject task = Store.find(store.tasks, "id", id);
        return task == null ? fail("任务不存在") : ok(hallTask(task, user));
    }

    private JsonObject take(String id, JsonObject user) {
        if (user == null) {
            return fail("请先登录");
        }
        JsonObject task = Store.find(store.tasks, "id", id);
        if (task == null) {
            return fail("任务不存在");
        }
        JsonObject request = requests.get(Store.uid(user) + ":" + id);
        boolean advanced = "ADVANCED".equals(task.get("level").getAsString());
        if (advanced && (request == null || !"CONFIRMED".equals(request.get("status").getAsString()))) {
            return fail("请先申请认领，申请通过后才能认领该任务");
        }
        for (JsonObject t : myTasks(user)) {
            if (t.get("task_id").getAsString().equals(id) && (!t.has("promo") || t.get("promo").isJsonNull())) {
                return fail("您已经认领过该任务了");
            }
        }
        if (task.get("remain").getAsInt() <= 0) {
            return fail("任务已被领完");
        }
        task.addProperty("remain", task.get("remain").getAsInt() - 1);
        JsonObject t = store.take(user, task, null);
        if (advanced) {
            // The user's copy is priced at the expected price of the confirmed request
            float price = Float.parseFloat(request.get("expectedPrice").getAsString());
            t.addProperty("price", "¥" + request.get("expectedPrice").getAsString());
            t.addProperty("taskPrice", price);
            t.addProperty("isConfirmed", 1);
            t.addProperty("priceDecided", 1);
        }
        user.addProperty("task_count", myTasks(user).size());
        JsonObject out = ok(t);
        out.addProperty("rm", "认领成功");
        return out;
    }

    private JsonObject requestTask(Map<String, String> p, JsonObject user) {
        if (user == null) {
            return fail("请先登录");
        }
        JsonObject r = new Gson().fromJson(p.get("requests"), JsonObject.class);
        JsonObject task = r == null || !r.has("taskId") ? null : Store.find(store.tasks, "id", r.get("taskId").getAsString());
        if (task == null) {
            return fail("任务不存在");
        }
        String result;
        if ("true".equals(r.get("saveToMyTask").getAsString())) {
            r.addProperty("status", "DRAFT");
            r.addProperty("statusDesc", "草稿");
            result = "已保存到我的任务";
        } else {
            for (String key : new String[] {"companyName", "planedTotalTasks", "planedTotalTasksPerDay", "expectedPrice", "contactName", "mobileNumber"}) {
                if (!r.has(key) || r.get(key).getAsString().trim().isEmpty()) {
                    return fail("请填写完整申请信息");
                }
            }
            String[] range = task.get("price").getAsString().replace("¥", "").split("~");
            float price;
            try {
                price = Float.parseFloat(r.get("expectedPrice").getAsString());
            } catch (NumberFormatException e) {
                return fail("请输入有效期望最低价格");
            }
            if (price < Float.parseFloat(range[0]) || price > Float.parseFloat(range[range.length - 1])) {
                return fail("期望价格只能在任务价格区间[ " + range[0] + "-" + range[range.length - 1] + " ]");
            }
            r.addProperty("status", "CONFIRMED");
            r.addProperty("statusDesc", "申请已通过，可以认领任务");
            result = "申请已通过，请认领任务";
        }
        r.addProperty("createdOn", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        requests.put(Store.uid(user) + ":" + task.get("id").getAsString(), r);
        JsonObject out = ok(null);
        out.addProperty("rm", result);
        return out;
    }

    private JsonObject requestAgency(Map<String, String> p, JsonObject user) {
        if (user == null) {
            return fail("请先登录");
        }
        if (agencies.containsKey(Store.uid(user))) {
            return fail("您已经是代理了");
        }
        JsonObject agency = new JsonObject();
        for (String key : new String[] {"companyName", "businessDesc", "coverCities", "dailyTasksAbility", "mobileNumber", "proposerName"}) {
            if (p.get(key) == null || p.get(key).trim().isEmpty()) {
                return fail("请填写完整申请信息");
            }
            agency.addProperty(key, p.get(key));
        }
        if (!p.get("mobileNumber").matches("\\d{11}")) {
            return fail("请输入正确手机号");
        }
        agency.addProperty("statusDesc", "审核通过，您已成为代理");
        agencies.put(Store.uid(user), agency);
        JsonObject out = ok(null);
        out.addProperty("rm", "申请已通过，您已成为代理");
        return out;
    }

    // The sign-in strip (three days back to three ahead) and the seed's task list with the user's progress today
    private JsonObject taskCenter(JsonObject user) {
        JsonObject data = new JsonObject();
        Set<String> days = days(user);
        data.addProperty("canQd", days.contains(Store.today()) ? 0 : 1);
        JsonArray qdlist = new JsonArray();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        for (int i = -3; i <= 3; i++) {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
            JsonObject cell = new JsonObject();
            cell.addProperty("status", days.contains(date) ? 1 : i == 0 ? 2 : 3);
            cell.addProperty("numDesc", "+" + store.seed.getAsJsonObject("rewards").getAsJsonObject("qiandao").get("gold").getAsInt());
            cell.addProperty("day", i == 0 ? "今天" : date.substring(5).replace('-', '.'));
            qdlist.add(cell);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        data.add("qdlist", qdlist);
        JsonArray tasklist = store.list("taskCenter").deepCopy();
        for (JsonElement e : tasklist) {
            JsonObject t = e.getAsJsonObject();
            int today = 0;
            switch (t.get("taskType").getAsInt()) {
                case 1:
                    int type = t.get("type").getAsInt();
                    String key = type == 102 ? "phone" : type == 106 ? "avatar" : "bankinfo";
                    today = user.has(key) && !user.get(key).isJsonNull() && !user.get(key).getAsString().isEmpty() ? 1 : 0;
                    t.addProperty("isFinish", today);
                    break;
                case 2:
                    today = records(user, "hanshui6");
                    break;
                case 3:
                    for (JsonObject mine : myTasks(user)) {
                        today += mine.get("createdOn").getAsString().startsWith(Store.today()) ? 1 : 0;
                    }
                    break;
                case 40:
                    today = records(user, null);
                    break;
                case 50:
                    today = Store.today().equals(store.rewarded.get(Store.uid(user) + ":hanshui121")) ? 1 : 0;
                    break;
                default:
                    break;
            }
            t.addProperty("today", Math.min(today, t.get("total").getAsInt()));
        }
        data.add("tasklist", tasklist);
        return data;
    }

    // The user's records of today from a reward key, or (from null) the withdrawals of today
    private int records(JsonObject user, String from) {
        int count = 0;
        for (JsonObject r : store.records) {
            if (r.get("uid").getAsInt() == Store.uid(user) && r.get("create_time").getAsString().startsWith(Store.today())
                    && (from == null ? "money".equals(r.get("kind").getAsString()) && r.get("amount").getAsString().startsWith("-")
                    : from.equals(r.get("from").getAsString()))) {
                count++;
            }
        }
        return count;
    }

    private Set<String> days(JsonObject user) {
        if (!signed.containsKey(Store.uid(user))) {
            signed.put(Store.uid(user), new HashSet<String>());
        }
        return signed.get(Store.uid(user));
    }

    private List<JsonObject> myTasks(JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : store.taken) {
            if (t.get("uid").getAsInt() == Store.uid(user)) {
                mine.add(t);
            }
        }
        return mine;
    }

    // The user's own taken task of that id, or null
    private JsonObject mine(String id, JsonObject user) {
        JsonObject t = user == null ? null : Store.find(store.taken, "id", id);
        return t != null && t.get("uid").getAsInt() == Store.uid(user) ? t : null;
    }

    // Tabs: 0 all (with the requests whose task is not taken yet), 1 待上传, 2 待审核, 3 已结束; sortType "0" or none by
    // taking time, "1" by end date, "2" price high to low, "3" price low to high
    private JsonObject myList(Map<String, String> p, JsonObject user) {
        if (user == null) {
            return fail("请先登录");
        }
        String type = p.get("type");
        List<String> states = Arrays.asList("0".equals(type) ? new String[] {"待上传", "待审核", "已核销", "未通过"}
                : "1".equals(type) ? new String[] {"待上传"} : "2".equals(type) ? new String[] {"待审核"} : new String[] {"已核销", "未通过"});
        List<JsonObject> rows = new ArrayList<>();
        Set<String> takenIds = new HashSet<>();
        for (JsonObject t : myTasks(user)) {
            takenIds.add(t.get("task_id").getAsString());
            if (states.contains(t.get("status").getAsString())) {
                rows.add(t);
            }
        }
        if ("0".equals(type)) {
            for (Map.Entry<String, JsonObject> e : requests.entrySet()) {
                String taskId = e.getKey().substring(e.getKey().indexOf(':') + 1);
                if (e.getKey().startsWith(Store.uid(user) + ":") && !takenIds.contains(taskId)) {
                    JsonObject row = Store.find(store.tasks, "id", taskId).deepCopy();
                    row.addProperty("isConfirmed", 0);
                    row.addProperty("status", e.getValue().get("statusDesc").getAsString());
                    row.addProperty("reqeustStatus", e.getValue().get("status").getAsString());
                    row.addProperty("createdOn", e.getValue().get("createdOn").getAsString());
                    rows.add(row);
                }
            }
        }
        final String sort = p.get("sortType") == null ? "" : p.get("sortType");
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if ("1".equals(sort)) {
                    return a.get("enddate").getAsString().compareTo(b.get("enddate").getAsString());
                } else if ("2".equals(sort) || "3".equals(sort)) {
                    int c = Float.compare(a.get("taskPrice").getAsFloat(), b.get("taskPrice").getAsFloat());
                    return "2".equals(sort) ? -c : c;
                }
                return b.get("createdOn").getAsString().compareTo(a.get("createdOn").getAsString());
            }
        });
        JsonArray items = new JsonArray();
        for (JsonObject row : rows) {
            items.add(row);
        }
        return ok(page(items, p.get("offset"), ApiServer.PAGE));
    }

    // Removes the user's own taken task, or the user's request shown in its place
    private JsonObject delete(String id, JsonObject user) {
        if (user == null) {
            return fail("请先登录");
        }
        JsonObject t = id == null ? null : Store.find(store.taken, "id", id);
        if (t != null) {
            if (t.get("uid").getAsInt() != Store.uid(user)) {
                return fail("无权删除该任务");
            }
            store.taken.remove(t);
            user.addProperty("task_count", myTasks(user).size());
        } else if (requests.remove(Store.uid(user) + ":" + id) == null) {
            return fail("任务不存在");
        }
        JsonObject out = ok(null);
        out.addProperty("rm", "删除成功");
        return out;
    }

    // The proof form of a taken task (TaskFieldsBean): the seed's fields for its task with the values sent so far
    private JsonObject fields(JsonObject t) {
        JsonObject need = store.seed.getAsJsonObject("taskFields").getAsJsonObject(t.get("task_id").getAsString());
        JsonObject data = new JsonObject();
        data.add("title", t.get("title"));
        data.add("price", t.get("price"));
        data.add("status", t.get("fieldStatus"));
        data.addProperty("requireAttachment", need == null ? 0 : need.get("requireAttachment").getAsInt());
        JsonArray fields = need == null ? new JsonArray() : need.getAsJsonArray("fields").deepCopy();
        for (JsonElement e : fields) {
            JsonObject f = e.getAsJsonObject();
            if (t.has("values") && t.getAsJsonObject("values").has(f.get("id").getAsString())) {
                f.add("value", t.getAsJsonObject("values").get(f.get("id").getAsString()));
            }
        }
        data.add("fields", fields);
        data.add("attachments", t.has("attachments") ? t.get("attachments") : new JsonArray());
        return data;
    }

    // A proof picture for the taken task attachOwnerId; the file part's URL is in p
    private JsonObject upload(Map<String, String> p, JsonObject user) {
        JsonObject t = mine(p.get("attachOwnerId"), user);
        if (t == null) {
            return fail(user == null ? "请先登录" : "任务不存在");
        }
        if (p.get("file") == null) {
            return fail("请选择图片");
        }
        if (!t.has("attachments")) {
            t.add("attachments", new JsonArray());
        }
        JsonObject a = new JsonObject();
        a.addProperty("_id", "a" + ++attachments);
        a.addProperty("path", p.get("file"));
        t.getAsJsonArray("attachments").add(a);
        return ok(a);
    }

    private JsonObject submit(String id, Map<String, String> p, JsonObject user) {
        JsonObject t = mine(id, user);
        if (t == null) {
            return fail(user == null ? "请先登录" : "任务不存在");
        }
        if ("APPROVED".equals(t.get("fieldStatus").getAsString())) {
            return fail("任务已核销，无需再次提交");
        }
        JsonObject sent = new Gson().fromJson(p.get("fields"), JsonObject.class);
        if (sent == null) {
            return fail("请填写任务信息");
        }
        String removed = sent.has("removedAttachmentIds") ? sent.get("removedAttachmentIds").getAsString() : p.get("removedAttachmentIds");
        JsonArray kept = new JsonArray();
        if (t.has("attachments")) {
            List<String> gone = Arrays.asList(removed == null ? new String[0] : removed.split(","));
            for (JsonElement a : t.getAsJsonArray("attachments")) {
                if (!gone.contains(a.getAsJsonObject().get("_id").getAsString())) {
                    kept.add(a);
                }
            }
        }
        JsonObject form = fields(t);
        JsonObject values = new JsonObject();
        for (JsonElement e : form.getAsJsonArray("fields")) {
            String fid = e.getAsJsonObject().get("id").getAsString();
            if (!sent.has(fid) || sent.get(fid).getAsString().trim().isEmpty()) {
                return fail("请您填写" + e.getAsJsonObject().get("title").getAsString());
            }
            values.add(fid, sent.get(fid));
        }
        if (form.get("requireAttachment").getAsInt() == 1 && kept.size() == 0) {
            return fail("请上传核销凭证图片");
        }
        t.add("values", values);
        t.add("attachments", kept);
        t.addProperty("status", "待审核");
        t.addProperty("fieldStatus", "SUBMITED");
        JsonObject out = ok(fields(t));
        out.addProperty("rm", "提交成功，请等待审核");
        return out;
    }
}
