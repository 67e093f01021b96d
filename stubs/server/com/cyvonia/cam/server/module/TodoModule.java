package com.cyvonia.cam.server.module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the to-do part: the to-dos waiting for the signed-in staff ("todos" rows,
 * seeded; each names its creator, its auditor, its type and its data rows), one to-do's detail
 * with its audit track and action buttons, handling it (agree or reject, with the response), the
 * list of handled ones by page and filter, the page types and the type list of the filter.
 *
 * A to-do is waiting while its "state" is {@link #WAITING}; handling it sets the state by the
 * action and appends a track entry, so it leaves the waiting list and shows in the handled list
 * of the auditor (page "approved") and of the creator (page "myapply").
 *
 * The lists also hold the requests the modules keep that wait for the staff (FlowModule.KINDS),
 * under the to-do functions the app parses them by, in their modules' own rows.
 */
public class TodoModule implements Module {

    static final String WAITING = "待审批";
    /** Actions of /mobile/todohandler as the to-do's buttons number them. */
    static final int ACTION_AGREE = 1, ACTION_REJECT = 2;
    /** The function code of the to-dos the app parses as external (EIP) to-dos. */
    static final int FUNCTION_EIP = 9797;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/todo", this::list);
        server.on("/mobile/todoinfo", this::info);
        server.on("/mobile/todohandler", this::handle);
        server.on("/mobile/todo/typelist", this::pageTypes);
        server.on("/mobile/todo/donelist", this::doneList);
        server.on("/mobile/todo/eiptypelist", this::eipTypes);
        server.on("/mobile/todo/uncustomformlist", this::entryList);
        server.on("/mobile/neartodo", this::nearList);
        // 53: the workbench tile of the to-dos
        server.counter(53, staff -> waitingFor(server, staff).size() + waitingRequests(server.store(), staff).size());
    }

    /**
     * The requests the modules keep that wait for the staff's approval (FlowModule.KINDS), each as
     * the to-do of its function (GetNeedDealtListTask) in its module's own row, whose buttons go
     * to that module's approval: {function, row}.
     */
    private static List<JSONObject> waitingRequests(Store store, JSONObject staff) {
        String me = staff.optString("id");
        List<JSONObject> out = new ArrayList<>();
        for (FlowModule.Kind k : FlowModule.KINDS) {
            if ("faces".equals(k.table)) {
                continue; // the list's own group 6 (FaceModule.row)
            }
            for (JSONObject r : store.where(k.table, r -> k.function != 0 && k.rows.test(r) && k.pending(r) && me.equals(r.optString(k.auditor)))) {
                try {
                    JSONObject row = "leaves".equals(k.table) ? LeaveModule.row(store, r, me)
                            : AttendScheduleModule.SWAPS.equals(k.table) ? AttendScheduleModule.view(store, r, me)
                            : "meetings".equals(k.table) ? MeetingModule.auditRow(store, r)
                            : "customeraudits".equals(k.table) ? CustomerModule.auditJson(r) : ApplicationModule.view(r, me);
                    out.add(new JSONObject().put("function", k.function).put("typename", k.typename)
                            .put("title", FlowModule.title(store, k, r)).put("row", row));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }

    /**
     * The to-dos waiting for the staff: the "todos" rows and, with the new-EIP switch on (his staff
     * row's "neweip", see CoreModule), the custom forms waiting for his approval, as to-do rows.
     */
    private static List<JSONObject> waitingFor(StubServer server, JSONObject staff) {
        String staffId = staff.optString("id");
        List<JSONObject> rows = server.store().where("todos",
                t -> staffId.equals(t.optString("auditorid")) && WAITING.equals(t.optString("state")));
        if (staff.optBoolean("neweip")) {
            rows.addAll(CustomFormModule.waitingTodos(server.store(), staffId));
        }
        return rows;
    }

    /** The waiting to-dos of the staff, one group per type: {"todos":[{function,typeid,typename,contents}]} */
    private Object list(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        int function = req.json().optInt("function");
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        if (function == 0 || function == FUNCTION_EIP) {
            for (JSONObject t : waitingFor(req.server, staff)) {
                JSONObject group = groups.get(t.optString("typeid"));
                if (group == null) {
                    group = new JSONObject().put("function", FUNCTION_EIP).put("typeid", t.optString("typeid"))
                            .put("typename", t.optString("typename")).put("contents", new JSONArray());
                    groups.put(t.optString("typeid"), group);
                }
                group.getJSONArray("contents").put(new JSONObject().put("id", t.optString("id"))
                        .put("title", t.optString("title")).put("description", t.optString("description"))
                        .put("state", t.optString("state")).put("actions", actions()));
            }
        }
        for (JSONObject w : waitingRequests(req.store, staff)) {
            int f = w.optInt("function");
            if (function == 0 || function == f) {
                String key = String.valueOf(f);
                if (!groups.containsKey(key)) {
                    groups.put(key, new JSONObject().put("function", f).put("contents", new JSONArray())
                            .put("leaveexplains", new JSONArray()));
                }
                groups.get(key).getJSONArray("contents").put(w.getJSONObject("row"));
            }
        }
        // 6: the faces waiting for the staff (人脸审核)
        JSONArray faces = new JSONArray();
        for (JSONObject f : req.store.where("faces", f -> f.optInt("state") == FaceModule.WAIT
                && staff.optString("id").equals(f.optString("auditorid")))) {
            faces.put(FaceModule.row(req.store, f));
        }
        if ((function == 0 || function == 6) && faces.length() > 0) {
            groups.put("6", new JSONObject().put("function", 6).put("contents", faces));
        }
        return StubServer.ok().put("todos", new JSONArray(new ArrayList<>(groups.values())));
    }

    /** The home card's to-dos: each waiting to-do on its own, {"todos":[{function,id,title,typeid,typename,contents}]}. */
    private Object nearList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONArray todos = new JSONArray();
        for (JSONObject t : waitingFor(req.server, staff)) {
            todos.put(new JSONObject().put("function", FUNCTION_EIP).put("id", t.optString("id"))
                    .put("title", t.optString("title")).put("typeid", t.optString("typeid"))
                    .put("typename", t.optString("typename")).put("contents", new JSONObject()
                            .put("id", t.optString("id")).put("title", t.optString("title"))
                            .put("description", t.optString("description")).put("state", t.optString("state"))));
        }
        for (JSONObject w : waitingRequests(req.store, staff)) {
            todos.put(new JSONObject().put("function", w.optInt("function")).put("title", w.optString("title"))
                    .put("typename", w.optString("typename")).put("contents", w.getJSONObject("row")));
        }
        return StubServer.ok().put("todos", todos);
    }

    /**
     * The buttons of a waiting to-do: by number for /mobile/todohandler and, for the new-EIP
     * switch, by id with their types for /mobile/customform/action (CustomFormModule): agree at
     * once (type 0), reject with the opinion field (type 2) that the audit screen asks for.
     */
    static JSONArray actions() throws JSONException {
        return new JSONArray()
                .put(new JSONObject().put("action", ACTION_AGREE).put("id", CustomFormModule.AGREE).put("title", "同意")
                        .put("type", new JSONArray().put(new JSONObject().put("type", 0))))
                .put(new JSONObject().put("action", ACTION_REJECT).put("id", CustomFormModule.REJECT).put("title", "拒绝")
                        .put("requireresponse", true).put("responselength", 200)
                        .put("type", new JSONArray().put(new JSONObject().put("id", CustomFormModule.OPINION).put("type", 2)
                                .put("title", "审批意见").put("notnull", true).put("maxlength", 200))));
    }

    /** One to-do: creator, time, data rows, audit track and (while waiting for this staff) the buttons. */
    private Object info(Request req) throws JSONException {
        JSONObject t = req.store.get("todos", req.json().optString("id"));
        if (t == null) {
            return StubServer.fail(1, "该待办不存在");
        }
        JSONObject staff = req.staff();
        boolean mine = staff != null && staff.optString("id").equals(t.optString("auditorid"))
                && WAITING.equals(t.optString("state"));
        JSONArray tracks = new JSONArray();
        JSONArray done = t.optJSONArray("tracks");
        for (int i = 0; done != null && i < done.length(); i++) {
            tracks.put(done.get(i));
        }
        if (WAITING.equals(t.optString("state"))) {
            JSONObject auditor = req.store.get("staffs", t.optString("auditorid"));
            tracks.put(new JSONObject().put("staffid", t.optString("auditorid"))
                    .put("name", FlowModule.name(req.store, t.optString("auditorid")))
                    .put("phone", auditor == null ? "" : auditor.optString("cellphone"))
                    .put("action", "审批中").put("hasaudit", false));
        }
        JSONObject info = new JSONObject()
                .put("title", t.optString("title"))
                .put("createtime", t.optLong("createtime"))
                .put("creater", new JSONObject().put("id", t.optString("creatorid"))
                        .put("name", FlowModule.name(req.store, t.optString("creatorid"))))
                .put("datas", t.optJSONArray("datas") == null ? new JSONArray() : t.optJSONArray("datas"))
                .put("audittracks", tracks)
                .put("isneweip", true)
                .put("showbutton", mine)
                .put("actions", mine ? actions() : new JSONArray());
        return StubServer.ok().put("todoinfo", info);
    }

    /** Agree or reject a waiting to-do of this staff; a reject needs a response. */
    private Object handle(Request req) throws JSONException {
        JSONObject body = req.json();
        return decide(req, body.optString("id"), body.optInt("action"), body.optString("response", ""));
    }

    /**
     * The decision of the signed-in staff on one to-do (also the flow centre's operate): the
     * to-do must wait for this staff; agree, or reject with a reason. Appends the track entry.
     */
    static JSONObject decide(Request req, String id, int action, String response) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject t = req.store.get("todos", id);
        if (staff == null || t == null || !staff.optString("id").equals(t.optString("auditorid"))) {
            return StubServer.fail(1, "该待办不存在");
        }
        if (!WAITING.equals(t.optString("state"))) {
            return StubServer.fail(2, "该待办已处理");
        }
        String state;
        if (action == ACTION_AGREE) {
            state = "已同意";
        } else if (action == ACTION_REJECT) {
            if (response.trim().isEmpty()) {
                return StubServer.fail(3, "请填写意见");
            }
            state = "已拒绝";
        } else {
            return StubServer.fail(4, "不支持的操作");
        }
        synchronized (req.store) {
            JSONArray tracks = t.optJSONArray("tracks");
            if (tracks == null) {
                tracks = new JSONArray();
                t.put("tracks", tracks);
            }
            tracks.put(new JSONObject().put("staffid", staff.optString("id")).put("name", staff.optString("name"))
                    .put("phone", staff.optString("cellphone")).put("action", state).put("reason", response)
                    .put("time", System.currentTimeMillis()).put("hasaudit", true));
            t.put("handledtime", System.currentTimeMillis());
            t.put("state", state); // the state last, so whoever sees the decision sees its track
        }
        return StubServer.ok();
    }

    /** The pages of the handled list. */
    private Object pageTypes(Request req) throws JSONException {
        JSONArray pages = new JSONArray()
                .put(new JSONObject().put("id", "approved").put("name", "我审批的"))
                .put(new JSONObject().put("id", "myapply").put("name", "我发起的"));
        return StubServer.ok().put("datas", pages).put("enablefilter", true);
    }

    /** The types the filter offers: one per type of the to-dos. */
    private Object eipTypes(Request req) throws JSONException {
        Map<String, String> types = new LinkedHashMap<>();
        for (JSONObject t : req.store.all("todos")) {
            types.put(t.optString("typeid"), t.optString("typename"));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : types.entrySet()) {
            list.put(new JSONObject().put("id", e.getKey()).put("name", e.getValue()));
        }
        return StubServer.ok().put("list", list);
    }

    /**
     * Handled to-dos of the page ("approved": handled by this staff; "myapply": created by this
     * staff, whatever the state), filtered by types, creators, time and number, newest first.
     */
    private Object doneList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONObject body = req.json();
        List<JSONObject> rows = filtered(req, body, entry(staff.optString("id"), "myapply".equals(body.optString("typeid"))
                ? "myapply" : "approved"));
        int offset = Math.max(0, body.optInt("offset")), limit = body.optInt("limit", 20);
        if (limit <= 0) {
            limit = 20;
        }
        JSONArray datas = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject t = rows.get(i);
            datas.put(new JSONObject().put("id", t.optString("id")).put("typeid", t.optString("typeid"))
                    .put("title", t.optString("title")).put("state", t.optString("state"))
                    .put("description", t.optString("description")));
        }
        return StubServer.ok().put("datas", datas).put("hasmore", offset + limit < rows.size());
    }

    /** Who sees a to-do in a list: "myapply" its creator, "formyapproval" its waiting auditor, "approved" its auditor once handled. */
    private static Predicate<JSONObject> entry(String me, String functionId) {
        switch (functionId) {
            case "myapply":
                return t -> me.equals(t.optString("creatorid"));
            case "formyapproval":
                return t -> me.equals(t.optString("auditorid")) && WAITING.equals(t.optString("state"));
            case "approved":
                return t -> me.equals(t.optString("auditorid")) && !WAITING.equals(t.optString("state"));
            default:
                return null;
        }
    }

    /** The to-dos the predicate keeps, by the list filters of the body (types, staffs, time, number, content), newest first. */
    private static List<JSONObject> filtered(Request req, JSONObject body, Predicate<JSONObject> who) {
        List<String> types = strings(body.optJSONArray("types"));
        List<String> staffs = strings(body.optJSONArray("staffs"));
        long start = body.optLong("starttime", -1), end = body.optLong("endtime", -1);
        String number = body.optString("number", "");
        String content = body.optString("content", "");
        List<JSONObject> rows = req.store.where("todos", t -> {
            if (!who.test(t)) {
                return false;
            }
            long time = t.optLong("handledtime", t.optLong("createtime"));
            return (types.isEmpty() || types.contains(t.optString("typeid")))
                    && (staffs.isEmpty() || staffs.contains(t.optString("creatorid")))
                    && (start <= 0 || time >= start) && (end <= 0 || time <= end)
                    && (number.isEmpty() || t.optString("id").contains(number))
                    && (content.isEmpty() || t.optString("title").contains(content)
                            || t.optString("description").contains(content));
        });
        rows.sort((a, b) -> Long.compare(b.optLong("handledtime", b.optLong("createtime")),
                a.optLong("handledtime", a.optLong("createtime"))));
        return rows;
    }

    /**
     * The list of a workbench form entry that has no form of its own (FilterListActivity:
     * "myapply", "formyapproval", "approved"), with the same filters as the handled list.
     */
    private Object entryList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONObject body = req.json();
        Predicate<JSONObject> who = entry(staff.optString("id"), body.optString("functionid"));
        if (who == null) {
            return StubServer.fail(1, "该入口不存在");
        }
        List<JSONObject> rows = filtered(req, body, who);
        int offset = Math.max(0, body.optInt("offset")), limit = body.optInt("limit", 20);
        if (limit <= 0) {
            limit = 20;
        }
        JSONArray datalist = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject t = rows.get(i);
            datalist.put(new JSONObject().put("id", t.optString("id")).put("typeid", t.optString("typeid"))
                    .put("title", t.optString("title")).put("state", t.optString("state"))
                    .put("description", t.optString("description")));
        }
        return StubServer.ok().put("datalist", datalist).put("hasmore", offset + limit < rows.size());
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }
}
