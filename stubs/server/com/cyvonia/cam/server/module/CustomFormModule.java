package com.cyvonia.cam.server.module;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Custom forms (workbench type 1000): the form types ("customforms" seed rows: id,
 * functionid, name, type = workbench section, definitions = the fields {itemid, name, itemtype,
 * notnull, ...}, listdefinitions = the fields a list row shows, a picture one (itemtype 1) with the files
 * kept as its value) and the filled forms
 * ("customformdatas": typeid, staffid, auditorid, state, datas = rows {itemid, itemtype, value},
 * flows). A new form gets its id from /defaultvalue with the submit action; submitting checks the
 * required fields and sends it to the staff's department manager (state 1); the manager sees it in
 * the form's list and agrees (state 2) or rejects it with an opinion
 * (state 3, the opinion on its flow); a rejected form can be submitted
 * again by its staff. The list shows the forms the staff filled or has to approve. Rows with
 * "entry" true are workbench entries without a form ("myapply", "approved"), sent without id; the
 * app lists them from the to-dos (/mobile/todo/uncustomformlist, TodoModule). With the new-EIP
 * switch the staff's to-do list also holds the forms waiting for him, and the to-dos' buttons come
 * here by action id: agree or reject decides the to-do (TodoModule.decide); a to-do opened from the
 * list shows as a form of its type, its data rows as the fields.
 */
public class CustomFormModule implements Module {

    static final int WAITING = 1, PASSED = 2, REJECTED = 3;
    static final String SUBMIT = "submit", AGREE = "agree", REJECT = "reject";
    /** The opinion field of a to-do's reject (TodoModule.actions). */
    static final String OPINION = "opinion";

    @Override
    public void register(StubServer server) {
        server.on("/mobile/customform/functions", this::functions);
        server.on("/mobile/customform/definition", this::definition);
        server.on("/mobile/customform/defaultvalue", this::defaultValue);
        server.on("/mobile/customform/action", this::action);
        server.on("/mobile/customform/listdata", this::listData);
        server.on("/mobile/customform/detaildata", this::detailData);
        server.on("/mobile/customform/gettracks", this::tracks);
        server.on("/mobile/customform/functionred", this::functionRed);
    }

    /**
     * The filled forms waiting for the staff's approval as rows of the to-do list (new-EIP switch,
     * TodoModule): the form's id, its type as the to-do type, "name's form" as the title.
     */
    static List<JSONObject> waitingTodos(Store store, String staffId) {
        List<JSONObject> todos = new ArrayList<>();
        for (JSONObject r : store.where("customformdatas", r -> r.optInt("state") == WAITING
                && staffId.equals(r.optString("auditorid")))) {
            JSONObject form = store.get("customforms", r.optString("typeid"));
            JSONObject staff = store.get("staffs", r.optString("staffid"));
            if (form == null) {
                continue;
            }
            // the description: the form's values that read as words, its texts (itemtype 1) and
            // numbers (2); not a switch's true/false, a time's milliseconds or a list's JSON
            List<String> values = new ArrayList<>();
            JSONArray datas = array(r, "datas");
            for (int i = 0; i < datas.length(); i++) {
                int itemType = datas.optJSONObject(i).optInt("itemtype");
                if (itemType == 1 || itemType == 2) {
                    values.add(value(datas, datas.optJSONObject(i).optString("itemid")));
                }
            }
            try {
                todos.add(new JSONObject().put("id", r.optString("id")).put("typeid", form.optString("id"))
                        .put("typename", form.optString("name")).put("state", TodoModule.WAITING)
                        .put("title", (staff == null ? "" : staff.optString("name")) + "的" + form.optString("name"))
                        .put("description", String.join(" ", values).trim()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return todos;
    }

    /** The workbench red dots: per form type, the filled forms waiting for the staff's approval. */
    private Object functionRed(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        String me = staff.optString("id");
        JSONArray counts = new JSONArray();
        for (JSONObject f : req.store.all("customforms")) {
            if (!f.optBoolean("entry")) {
                int count = req.store.where("customformdatas", r -> r.optInt("state") == WAITING
                        && f.optString("id").equals(r.optString("typeid"))
                        && me.equals(r.optString("auditorid"))).size();
                counts.put(new JSONObject().put("functionid", f.optString("functionid")).put("count", count));
            }
        }
        return StubServer.ok().put("redcount", counts);
    }

    private static String stateName(int state) {
        switch (state) {
            case WAITING:
                return "审批中";
            case PASSED:
                return "已通过";
            case REJECTED:
                return "已驳回";
            default:
                return "未提交";
        }
    }

    /** The form types as workbench functions. */
    private Object functions(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONArray functions = new JSONArray();
        for (JSONObject f : req.store.all("customforms")) {
            // an entry (my applications, approved by me) has no form: the app lists it from the to-dos
            functions.put(new JSONObject().put("functionid", f.optString("functionid"))
                    .put("id", f.optBoolean("entry") ? "" : f.optString("id"))
                    .put("name", f.optString("name")).put("iconurl", f.optString("iconurl"))
                    .put("type", f.optInt("type")));
        }
        return StubServer.ok().put("functions", functions);
    }

    private Object definition(Request req) throws JSONException {
        String typeId = req.json().optString("id");
        JSONObject form = req.store.get("customforms", typeId);
        if (form == null && !req.store.findAll("todos", "typeid", typeId).isEmpty()) {
            // a to-do type of the older kind (new-EIP switch): the fields are its to-dos' data rows
            JSONArray fields = new JSONArray();
            List<String> names = new ArrayList<>();
            for (JSONObject t : req.store.findAll("todos", "typeid", typeId)) {
                JSONArray datas = array(t, "datas");
                for (int i = 0; i < datas.length(); i++) {
                    String name = datas.optJSONObject(i).optString("name");
                    if (!names.contains(name)) {
                        names.add(name);
                        fields.put(new JSONObject().put("itemid", name).put("name", name).put("itemtype", 1));
                    }
                }
            }
            form = new JSONObject().put("definitions", fields);
        }
        if (form == null) {
            return StubServer.fail(1, "表单不存在");
        }
        return StubServer.ok().put("definitions", array(form, "definitions"))
                .put("listdefinitions", array(form, "listdefinitions"))
                .put("filterdefinitions", array(form, "filterdefinitions"))
                .put("tablist", array(form, "tablist")).put("audittablist", array(form, "audittablist"));
    }

    private static JSONArray array(JSONObject row, String key) {
        JSONArray a = row.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /** A new form of the type: its id and the submit action. */
    private Object defaultValue(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(1, "请先登录");
        }
        if (req.store.get("customforms", req.json().optString("typeid")) == null) {
            return StubServer.fail(1, "表单不存在");
        }
        return StubServer.ok().put("id", req.store.newId()).put("valuelist", new JSONArray())
                .put("actionlist", new JSONArray().put(action(SUBMIT, "提交"))).put("isneweip", true);
    }

    private static JSONObject action(String id, String name) throws JSONException {
        return new JSONObject().put("id", id).put("name", name)
                .put("type", new JSONArray().put(new JSONObject().put("type", 0)));
    }

    /** Submit, agree or reject, for each of the ids. */
    private Object action(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONObject body = req.json();
        JSONArray ids = body.optJSONArray("ids");
        String actionId = body.optString("actionid");
        if (ids == null || ids.length() == 0) {
            return StubServer.fail(1, "请选择表单");
        }
        synchronized (req.store) {
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.optString(i);
                JSONObject result = SUBMIT.equals(actionId) ? submit(req, staff, id, body)
                        : req.store.get("todos", id) != null ? todo(req, id, actionId, body)
                        : audit(req, staff, id, actionId, opinion(body));
                if (result != null) {
                    return result;
                }
            }
        }
        // type 1: the forms are done with (the to-do list and the form list take them off)
        return StubServer.ok().put("type", SUBMIT.equals(actionId) ? 0 : 1);
    }

    /** A to-do of the older kind agreed or rejected by id (new-EIP switch): TodoModule's decision, the opinion from the submitted fields. */
    private static JSONObject todo(Request req, String id, String actionId, JSONObject body) throws JSONException {
        JSONObject result = TodoModule.decide(req, id, AGREE.equals(actionId) ? TodoModule.ACTION_AGREE
                : REJECT.equals(actionId) ? TodoModule.ACTION_REJECT : 0, opinion(body));
        return result.optInt("retcode") == 0 ? null : result;
    }

    /** The opinion among the submitted fields of an agree or reject ("" when none). */
    private static String opinion(JSONObject body) {
        String opinion = "";
        JSONArray fields = array(body, "submitdatas");
        for (int i = 0; i < fields.length(); i++) {
            if (OPINION.equals(fields.optJSONObject(i).optString("id"))) {
                opinion = fields.optJSONObject(i).optString("value", "");
            }
        }
        return opinion;
    }

    /** null when done, else the refusal. */
    private JSONObject submit(Request req, JSONObject staff, String id, JSONObject body) throws JSONException {
        JSONObject form = req.store.get("customforms", body.optString("typeid"));
        if (form == null || id.isEmpty()) {
            return StubServer.fail(1, "表单不存在");
        }
        JSONObject row = req.store.get("customformdatas", id);
        if (row != null && (!staff.optString("id").equals(row.optString("staffid"))
                || row.optInt("state") == WAITING || row.optInt("state") == PASSED)) {
            return StubServer.fail(3, "该表单已提交");
        }
        JSONArray datas = body.optJSONArray("datas");
        if (datas == null) {
            datas = new JSONArray();
        }
        JSONArray fields = array(form, "definitions");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            if (field.optBoolean("notnull") && value(datas, field.optString("itemid")).isEmpty()) {
                return StubServer.fail(2, "请填写" + field.optString("name"));
            }
        }
        if (row == null) {
            row = req.store.insert("customformdatas", new JSONObject().put("id", id)
                    .put("typeid", form.optString("id")).put("staffid", staff.optString("id"))
                    .put("createtime", System.currentTimeMillis()).put("flows", new JSONArray()));
        }
        JSONObject dept = req.store.get("depts", staff.optString("deptid"));
        row.put("datas", datas).put("state", WAITING).put("auditorid", dept == null ? "" : dept.optString("managerid"));
        flow(req, row, staff, "提交");
        return null;
    }

    private JSONObject audit(Request req, JSONObject staff, String id, String actionId, String opinion) throws JSONException {
        if (!AGREE.equals(actionId) && !REJECT.equals(actionId)) {
            return StubServer.fail(1, "不支持的操作");
        }
        JSONObject row = req.store.get("customformdatas", id);
        if (row == null) {
            return StubServer.fail(1, "表单不存在");
        }
        if (row.optInt("state") != WAITING || !staff.optString("id").equals(row.optString("auditorid"))) {
            return StubServer.fail(3, "该表单不需要您审批");
        }
        row.put("state", AGREE.equals(actionId) ? PASSED : REJECTED);
        flow(req, row, staff, AGREE.equals(actionId) ? "同意" : "驳回").put("reason", opinion);
        return null;
    }

    private static JSONObject flow(Request req, JSONObject row, JSONObject staff, String action) throws JSONException {
        JSONArray flows = row.optJSONArray("flows");
        if (flows == null) {
            flows = new JSONArray();
            row.put("flows", flows);
        }
        JSONObject entry = new JSONObject().put("action", action).put("staffid", staff.optString("id"))
                .put("staffname", staff.optString("name")).put("phone", staff.optString("cellphone"))
                .put("time", System.currentTimeMillis()).put("hasaudit", true);
        flows.put(entry);
        return entry;
    }

    /** The value of a field in the submitted rows, as text ("" when absent). */
    private static String value(JSONArray datas, String itemId) {
        for (int i = 0; i < datas.length(); i++) {
            JSONObject d = datas.optJSONObject(i);
            if (d != null && itemId.equals(d.optString("itemid"))) {
                Object v = d.opt("value");
                return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
            }
        }
        return "";
    }

    /** The forms of the type that the staff filled or has to approve, newest first, as list rows. */
    private Object listData(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONObject body = req.json();
        JSONObject form = req.store.get("customforms", body.optString("id"));
        if (form == null) {
            return StubServer.fail(1, "表单不存在");
        }
        String me = staff.optString("id");
        List<JSONObject> rows = req.store.where("customformdatas", r -> form.optString("id").equals(r.optString("typeid"))
                && (me.equals(r.optString("staffid")) || me.equals(r.optString("auditorid"))));
        rows.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        int offset = Math.max(0, body.optInt("offset")), limit = body.optInt("limit", 20);
        if (limit <= 0) {
            limit = 20;
        }
        JSONArray shown = array(form, "listdefinitions");
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject r = rows.get(i);
            JSONArray formdatas = new JSONArray();
            for (int j = 0; j < shown.length(); j++) {
                String itemId = shown.optJSONObject(j).optString("itemid");
                if (shown.optJSONObject(j).optInt("itemtype") == 1) { // a picture field: the files kept as its value
                    JSONArray files = new JSONArray(), datas = array(r, "datas");
                    for (int k = 0; k < datas.length(); k++) {
                        JSONObject d = datas.optJSONObject(k);
                        if (d != null && itemId.equals(d.optString("itemid")) && d.optJSONArray("value") != null) {
                            files = d.optJSONArray("value");
                        }
                    }
                    formdatas.put(new JSONObject().put("itemid", itemId).put("itemtype", 1).put("files", files));
                    continue;
                }
                String text = "state".equals(itemId) ? stateName(r.optInt("state")) : value(array(r, "datas"), itemId);
                formdatas.put(new JSONObject().put("itemid", itemId).put("itemtype", 0).put("text", text));
            }
            list.put(new JSONObject().put("id", r.optString("id")).put("staffid", r.optString("staffid"))
                    .put("state", r.optInt("state")).put("formdatas", formdatas));
        }
        return StubServer.ok().put("datalist", list).put("hasmore", offset + limit < rows.size());
    }

    /**
     * One form: its values (read-only, editable again for its staff once rejected), its flow and
     * the actions the staff may take (the manager: agree, reject; the staff: submit again).
     */
    private Object detailData(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONObject r = req.store.get("customformdatas", req.json().optString("id"));
        String me = staff.optString("id");
        JSONObject t = req.store.get("todos", req.json().optString("id"));
        if (r == null && t != null && (me.equals(t.optString("creatorid")) || me.equals(t.optString("auditorid")))) {
            return todoDetail(t, me);
        }
        if (r == null || !(me.equals(r.optString("staffid")) || me.equals(r.optString("auditorid")))) {
            return StubServer.fail(1, "表单不存在");
        }
        boolean editable = r.optInt("state") == REJECTED && me.equals(r.optString("staffid"));
        JSONArray details = new JSONArray();
        JSONArray datas = array(r, "datas");
        for (int i = 0; i < datas.length(); i++) {
            JSONObject d = Store.copy(datas.optJSONObject(i));
            details.put(d.put("state", editable ? 0 : 1));
        }
        JSONArray actions = new JSONArray();
        if (r.optInt("state") == WAITING && me.equals(r.optString("auditorid"))) {
            // reject asks for the opinion on the audit screen, as a to-do's reject does
            actions.put(action(AGREE, "同意")).put(action(REJECT, "驳回").put("type", new JSONArray().put(new JSONObject()
                    .put("id", OPINION).put("type", 2).put("title", "审批意见").put("maxlength", 200))));
        } else if (editable) {
            actions.put(action(SUBMIT, "提交"));
        }
        return StubServer.ok().put("detaildatas", details).put("state", r.optInt("state"))
                .put("flows", flows(r)).put("actionlist", actions).put("isneweip", true);
    }

    /** A to-do of the older kind as a form (new-EIP switch): its data rows, its track and, while it waits for this staff, its buttons. */
    private static JSONObject todoDetail(JSONObject t, String me) throws JSONException {
        JSONArray details = new JSONArray();
        JSONArray datas = array(t, "datas");
        for (int i = 0; i < datas.length(); i++) {
            JSONObject d = datas.optJSONObject(i);
            details.put(new JSONObject().put("itemid", d.optString("name")).put("itemtype", 1)
                    .put("value", d.optString("value")).put("state", 1));
        }
        boolean waiting = TodoModule.WAITING.equals(t.optString("state"));
        JSONArray actions = new JSONArray();
        if (waiting && me.equals(t.optString("auditorid"))) {
            JSONArray todoActions = TodoModule.actions();
            for (int i = 0; i < todoActions.length(); i++) {
                JSONObject a = todoActions.optJSONObject(i);
                actions.put(a.put("name", a.optString("title")));
            }
        }
        return StubServer.ok().put("detaildatas", details).put("flows", array(t, "tracks")).put("actionlist", actions)
                .put("state", waiting ? WAITING : "已同意".equals(t.optString("state")) ? PASSED : REJECTED)
                .put("isneweip", true);
    }

    private static JSONArray flows(JSONObject r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray flows = array(r, "flows");
        for (int i = 0; i < flows.length(); i++) {
            JSONObject f = Store.copy(flows.optJSONObject(i));
            out.put(f.put("name", f.optString("staffname")));
        }
        return out;
    }

    /** The flow of a form (who submitted, agreed or rejected it, and when). */
    private Object tracks(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONObject r = req.store.get("customformdatas", req.json().optString("id"));
        JSONObject t = req.store.get("todos", req.json().optString("id"));
        return StubServer.ok().put("flows", r != null ? flows(r) : t != null ? array(t, "tracks") : new JSONArray());
    }
}
