package com.cyvonia.cam.server.module;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the flow centre and of work delegation. The flows are the to-dos of
 * {@link TodoModule} ("todos" rows) and the requests the modules keep ({@link #KINDS}: leaves,
 * overtime, business trips, re-signs, corrections, shift swaps, work applications, customer applications, room
 * bookings, project fill checks, phone changes, faces, rule changes, custom forms): page 0 waits
 * for the staff, page 1 was handled by the staff, page 2 copies the staff ("ccids" of the row).
 * Operating on a to-do is the same decision as handling it; on a request, its module's own
 * approval. Entrusts ("entrusts" rows) hand the staff's flows to a colleague for a
 * period; delegations ("delegations" rows) let colleagues act for the staff in some modules.
 * Supervision picks flows as records (with their auditors) and urges the auditors still waiting.
 */
public class FlowModule implements Module {

    private static final String[] STATES = {TodoModule.WAITING, "已同意", "已拒绝"};

    @Override
    public void register(StubServer server) {
        server.on("/mobile/mflowcenter/list", this::list);
        server.on("/mobile/mflowcenter/functions", this::functions);
        server.on("/mobile/flowcenter/operate", this::operate);
        server.on("/mobile/mflowcenter/entrusts", this::entrusts);
        server.on("/mobile/mflowcenter/createentrust", this::createEntrust);
        server.on("/mobile/mflowcenter/operateentrust", this::operateEntrust);
        server.on("/mobile/delegation/functions", this::delegationFunctions);
        server.on("/mobile/delegation/list", this::delegations);
        server.on("/mobile/delegation/add", this::addDelegation);
        server.on("/mobile/delegation/cancel", this::cancelDelegation);
        server.on("/mobile/urgetodo/records", this::records);
        server.on("/mobile/urgetodo/urgestaffs", this::urgeStaffs);
        server.on("/mobile/attendancerulechange/audit/list", this::ruleChanges);
    }

    private static String name(Request req, String staffId) {
        return name(req.store, staffId);
    }

    /** The staff's name ("" when no such staff). */
    static String name(Store store, String staffId) {
        JSONObject s = store.get("staffs", staffId);
        return s == null ? "" : s.optString("name");
    }

    /** A module's approval of its request, reading the body its own screen sends. */
    interface Audit {
        Object run(Request req, JSONObject body) throws JSONException;
    }

    /** The body of that approval for a decision on the request (id) with the reason. */
    interface AuditBody {
        JSONObject of(String id, boolean agree, String reason) throws JSONException;
    }

    /**
     * A kind of request a module keeps, as a flow: its table (and which rows), the flow's type id
     * as FlowCenterListAdapter opens it, the to-do function as GetNeedDealtListTask parses it (0:
     * none, its module lists its own), the keys of its applicant, approver and text, its pending,
     * passed and rejected states (its rows' "state", or as {@link #stateOf} reads them), and the
     * message functions (MsgDetailActivity) of the approver's and the applicant's screens.
     */
    static final class Kind {
        final String table, typeid, typename, applicant, auditor, text;
        final Predicate<JSONObject> rows;
        final int function, pending, pass, reject, auditFunction, applyFunction;
        final Audit audit;
        final AuditBody body;
        /** The key of the object holding the row's text, where not "detail". */
        String detailKey = "detail";
        private ToIntFunction<JSONObject> stateOf = r -> r.optInt("state");

        Kind(String table, Predicate<JSONObject> rows, String typeid, String typename, int function,
                String applicant, String auditor, String text, int[] states, int[] functions, Audit audit, AuditBody body) {
            this.table = table;
            this.rows = rows;
            this.typeid = typeid;
            this.typename = typename;
            this.function = function;
            this.applicant = applicant;
            this.auditor = auditor;
            this.text = text;
            this.pending = states[0];
            this.pass = states[1];
            this.reject = states[2];
            this.auditFunction = functions[0];
            this.applyFunction = functions[1];
            this.audit = audit;
            this.body = body;
        }

        /** This kind with its rows' state read by the function. */
        Kind stateOf(ToIntFunction<JSONObject> stateOf) {
            this.stateOf = stateOf;
            return this;
        }

        int state(JSONObject row) {
            return stateOf.applyAsInt(row);
        }

        boolean pending(JSONObject row) {
            return state(row) == pending;
        }

        Kind keys(String state, String detail) {
            stateOf = r -> r.optInt(state);
            detailKey = detail;
            return this;
        }
    }

    private static AuditBody body(String idKey, String actionKey, int agree, int reject, String reasonKey) {
        return (id, yes, reason) -> new JSONObject().put(idKey, id).put(actionKey, yes ? agree : reject)
                .put(reasonKey, reason);
    }

    private static Predicate<JSONObject> applyType(int type) {
        return r -> r.optInt("applytype") == type;
    }

    private static final int[] STATES_012 = {0, 1, 2};
    /** An application's pending, passed and rejected (ApplicationModule.A_*). */
    private static final int[] STATES_APPLY = {ApplicationModule.A_PENDING, ApplicationModule.A_PASS, ApplicationModule.A_REJECT};

    /** The requests of the modules, type ids as FlowCenterListAdapter's item click opens them. */
    static final Kind[] KINDS = {
        new Kind("leaves", r -> true, "1", "请假", 2, "staffid", "auditorid", "reason", new int[] {1, 2, 3},
                new int[] {3, 7}, LeaveModule::audit, body("auditid", "action", 1, 2, "reason")),
        new Kind("extraworks", r -> true, "2", "加班", 3, "applicant", "auditor", "reason", STATES_012,
                new int[] {4, 8}, ApplicationModule::overtimeAudit, body("id", "action", 0, 1, "reject")),
        new Kind("businesstravels", r -> true, "3", "出差", 4, "applicant", "auditor", "reason", STATES_012,
                new int[] {5, 9}, BusinessModule::audit, body("id", "action", 0, 1, "reject")),
        new Kind("patchclocks", r -> true, "4", "补签", 17, "applicant", "auditor", "applyreason", STATES_012,
                new int[] {40, 39}, PatchClockModule::audit, body("id", "action", 0, 1, "reject")),
        new Kind("patchchecks", r -> true, "5", "考勤修正", 5, "applicant", "auditorid", "applyreason", STATES_012,
                new int[] {6, 105}, PatchClockModule::correctionAudit, body("id", "action", 0, 1, "reject")),
        new Kind(AttendScheduleModule.SWAPS, r -> true, "6", "调班", 18, "staffid", "auditor", "reason", new int[] {0, 2, 3},
                new int[] {46, 45}, AttendScheduleModule::audit, body("id", "action", 1, 2, "reason")),
        new Kind("applies", applyType(3), "7", "通用申请", 7, "staffid", "auditor", "theme", STATES_APPLY,
                new int[] {27, 23}, ApplicationModule::applyAudit, body("applyid", "result", 0, 1, "opinion")),
        new Kind("applies", applyType(1), "8", "促销申请", 7, "staffid", "auditor", "theme", STATES_APPLY,
                new int[] {27, 24}, ApplicationModule::applyAudit, body("applyid", "result", 0, 1, "opinion")),
        new Kind("applies", applyType(2), "9", "采购申请", 7, "staffid", "auditor", "goods", STATES_APPLY,
                new int[] {27, 25}, ApplicationModule::applyAudit, body("applyid", "result", 0, 1, "opinion")),
        new Kind("alterphones", r -> true, "14", "手机变更", 8, "staffid", "auditor", "", STATES_012,
                new int[] {19, -1}, PhoneNumberModule::audit, body("id", "action", 1, 2, "reason")),
        new Kind("faces", r -> true, "15", "人脸采集", 6, "staffid", "auditorid", "",
                new int[] {FaceModule.WAIT, FaceModule.PASS, FaceModule.REJECT}, new int[] {11, 10}, FaceModule::audit,
                (id, yes, reason) -> new JSONObject().put("faceids", new JSONArray().put(id))
                        .put("action", yes ? FaceModule.PASS : FaceModule.REJECT).put("reason", reason)),
        new Kind("customeraudits", r -> true, "11", "客户审核", 22, "staffid", "auditorid", "name", STATES_012,
                new int[] {16, 16}, CustomerModule::operate, body("auditid", "operate", 0, 1, "reason"))
                .keys("auditstate", "customer"),
        new Kind("meetings", r -> r.has("auditstate") && !r.optBoolean("cancelled"), "12", "会议", 20, "convener",
                "auditorid", "topic", STATES_012, new int[] {13, 13}, MeetingModule::audit,
                body("auditid", "operate", 0, 1, "reason")).keys("auditstate", "detail"),
        new Kind("fillchecks", r -> true, "13", "项目填报", 0, "applicantid", "auditorid", "applyreason", STATES_012,
                new int[] {0, 0}, ProjectModule::auditFillCheck, (id, yes, reason) -> new JSONObject()
                        .put("ids", new JSONArray().put(id)).put("action", yes ? 0 : 1).put("reason", reason)),
        new Kind("rulechanges", r -> true, "16", "考勤规则变更", 0, "staffid", "auditorid", "explain", STATES_012,
                new int[] {0, 0}, RuleChangeModule::audit, body("id", "result", 1, 2, "reason"))
                .stateOf(r -> Arrays.asList("待审批", "已通过", "已驳回").indexOf(r.optString("status"))),
    };

    /** The kind of a request row of this table, or null. */
    static Kind kindOf(String table, JSONObject row) {
        for (Kind k : KINDS) {
            if (k.table.equals(table) && k.rows.test(row)) {
                return k;
            }
        }
        return null;
    }

    /** A request filed: a message on the approver's 审批 tab (payments are no flow of the app's). */
    static void filed(Store store, String table, JSONObject row) {
        Kind k = kindOf(table, row);
        if (k == null) {
            return;
        }
        String applicant = name(store, row.optString(k.applicant));
        CommModule.sysMsg(store, row.optString(k.auditor), 1, k.typename + "待审批",
                applicant + "提交了" + k.typename + "申请，等待你审批", applicant, k.auditFunction);
    }

    /** A request decided by the staff: a message on the applicant's 通知 tab, with the reason. */
    static void decided(Store store, String table, JSONObject row, JSONObject staff, String reason) {
        Kind k = kindOf(table, row);
        if (k == null) {
            return;
        }
        boolean pass = k.state(row) == k.pass;
        CommModule.sysMsg(store, row.optString(k.applicant), 2, k.typename + (pass ? "已通过" : "被驳回"),
                staff.optString("name") + (pass ? "同意了" : "驳回了") + "你的" + k.typename + "申请"
                        + (reason == null || reason.isEmpty() ? "" : "：" + reason),
                staff.optString("name"), k.applyFunction);
    }

    /** "name的请假": the applicant and the kind of a request. */
    static String title(Store store, Kind k, JSONObject r) {
        return name(store, r.optString(k.applicant)) + "的" + k.typename;
    }

    /** Each kept request the kind's approver still has to decide or has decided, as a to-do row; custom forms by their type. */
    private static List<JSONObject> flows(Store store) throws JSONException {
        List<JSONObject> out = new ArrayList<>(store.all("todos"));
        for (Kind k : KINDS) {
            for (JSONObject r : store.where(k.table, k.rows)) {
                int state = k.state(r);
                if (state != k.pending && state != k.pass && state != k.reject) {
                    continue;
                }
                String title = title(store, k, r);
                JSONObject detail = r.optJSONObject(k.detailKey);
                String text = detail != null ? detail.optString(k.text) : r.optString(k.text);
                // the row's lines under its title: what it asks for, and its period where it has one
                JSONArray lines = new JSONArray();
                if (!text.isEmpty()) {
                    lines.put(("theme".equals(k.text) || "topic".equals(k.text) ? "主题：" : "goods".equals(k.text) ? "物品："
                            : "name".equals(k.text) ? "客户：" : "事由：") + text);
                }
                long from = r.optLong("starttime"), to = r.optLong("endtime", r.optLong("finishtime"));
                if (from > 0 && to > 0) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    lines.put("时间：" + f.format(new Date(from)) + " 至 " + f.format(new Date(to)));
                }
                out.add(new JSONObject().put("lines", lines).put("id", r.optString("id")).put("typeid", k.typeid)
                        .put("typename", k.typename).put("title", title).put("description", text)
                        .put("creatorid", r.optString(k.applicant)).put("auditorid", r.optString(k.auditor))
                        .put("ccids", r.optJSONArray("ccs")).put("createtime", r.optLong("createtime"))
                        .put("state", STATES[state == k.pending ? 0 : state == k.pass ? 1 : 2]));
            }
        }
        for (JSONObject r : store.all("customformdatas")) {
            int state = r.optInt("state");
            JSONObject form = store.get("customforms", r.optString("typeid"));
            if (form == null || state < CustomFormModule.WAITING || state > CustomFormModule.REJECTED) {
                continue;
            }
            out.add(new JSONObject().put("id", r.optString("id")).put("typeid", form.optString("id"))
                    .put("typename", form.optString("name"))
                    .put("title", name(store, r.optString("staffid")) + "的" + form.optString("name"))
                    .put("description", "").put("creatorid", r.optString("staffid"))
                    .put("auditorid", r.optString("auditorid")).put("createtime", r.optLong("createtime"))
                    .put("state", STATES[state - CustomFormModule.WAITING]));
        }
        return out;
    }

    /**
     * The decision on a kept request by its module's own approval (the agree or reject of the
     * flow centre and of the to-dos' numbered actions); null when the id names no request.
     */
    static JSONObject decideRequest(Request req, String id, int action, String reason) throws JSONException {
        for (Kind k : KINDS) {
            JSONObject row = req.store.get(k.table, id);
            if (row != null && k.rows.test(row)) {
                if (action != TodoModule.ACTION_AGREE && action != TodoModule.ACTION_REJECT) {
                    return StubServer.fail(4, "不支持的操作");
                }
                return (JSONObject) k.audit.run(req, k.body.of(id, action == TodoModule.ACTION_AGREE, reason));
            }
        }
        return null;
    }

    /** The flows of a page, filtered by creator, type, state (copy page) and time; newest first. */
    private Object list(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        String me = staff.optString("id");
        JSONObject body = req.json();
        int tag = body.optInt("tag");
        String creator = body.optString("staffid", "");
        JSONObject form = body.optJSONObject("form");
        String typeid = form == null ? "" : form.optString("typeid", "");
        int state = body.has("state") ? body.optInt("state") : -1;
        long start = body.optLong("starttime", -1), end = body.optLong("endtime", -1);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : flows(req.store)) {
            boolean waiting = TodoModule.WAITING.equals(t.optString("state"));
            boolean onPage;
            if (tag == 0) {
                onPage = waiting && me.equals(t.optString("auditorid"));
            } else if (tag == 1) {
                onPage = !waiting && me.equals(t.optString("auditorid"));
            } else {
                onPage = contains(t.optJSONArray("ccids"), me)
                        && (state < 0 || state >= STATES.length || STATES[state].equals(t.optString("state")));
            }
            long time = t.optLong("createtime");
            if (onPage && (creator.isEmpty() || creator.equals(t.optString("creatorid")))
                    && (typeid.isEmpty() || typeid.equals(t.optString("typeid")))
                    && (start <= 0 || time >= start) && (end <= 0 || time <= end)) {
                rows.add(t);
            }
        }
        rows.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        int offset = Math.max(0, body.optInt("offset")), limit = body.optInt("limit", 20);
        if (limit <= 0) {
            limit = 20;
        }
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject t = rows.get(i);
            JSONObject item = new JSONObject().put("id", t.optString("id")).put("title", t.optString("title"))
                    .put("typeid", t.optString("typeid")).put("functiontype", functionType(t.optString("typeid")))
                    .put("state", stateIndex(t.optString("state"))).put("statestr", t.optString("state"))
                    .put("staffs", new JSONArray().put(name(req, t.optString("creatorid"))))
                    .put("details", details(t));
            if (tag == 0) {
                // a general flow's reject asks its reason as a row (type 2), a custom form's as a type
                JSONObject reject = new JSONObject().put("name", "拒绝").put("action", TodoModule.ACTION_REJECT);
                if (functionType(t.optString("typeid")) == 0) {
                    reject.put("rows", new JSONArray().put(new JSONObject().put("type", 2).put("title", "拒绝理由")
                            .put("requireresponse", true).put("responselength", 200)));
                } else {
                    reject.put("types", new JSONArray().put(new JSONObject().put("id", "reason")
                            .put("type", 1).put("title", "拒绝理由").put("notnull", true)));
                }
                item.put("actionlist", new JSONArray()
                        .put(new JSONObject().put("name", "同意").put("action", TodoModule.ACTION_AGREE)).put(reject));
            }
            list.put(item);
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < rows.size())
                .put("reqtime", System.currentTimeMillis());
    }

    /** A row's details as the list draws them (FlowCenterListAdapter): its title first, then its lines. */
    private static JSONArray details(JSONObject t) throws JSONException {
        JSONArray lines = t.optJSONArray("lines");
        if (lines == null) {
            lines = new JSONArray().put(t.optString("description"));
        }
        JSONArray details = new JSONArray().put(new JSONObject().put("type", 0).put("text", t.optString("title")));
        for (int i = 0; i < lines.length(); i++) {
            if (!lines.optString(i).isEmpty()) {
                details.put(new JSONObject().put("type", 0).put("text", lines.optString(i)));
            }
        }
        return details;
    }

    /** The app's general flows (leave, overtime...) have numeric type ids: function type 0; custom forms' flows 1. */
    private static int functionType(String typeid) {
        return typeid.matches("\\d+") ? 0 : 1;
    }

    /**
     * A flow type's group in the pickers (SelectFucntionAdapter): 0 考勤流程 (the app's types 1-6:
     * leave, overtime, trip, re-sign, correction, shift change), 1 工作流程 (its other general flows),
     * 2 其他流程 (custom forms).
     */
    private static int flowType(String typeid) {
        return functionType(typeid) == 1 ? 2 : Integer.parseInt(typeid) <= 6 ? 0 : 1;
    }

    private static int stateIndex(String state) {
        for (int i = 0; i < STATES.length; i++) {
            if (STATES[i].equals(state)) {
                return i;
            }
        }
        return 0;
    }

    private static boolean contains(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (value.equals(a.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flow types (one per type of the flows) that the filter and the entrust offer, headed by
     * the all-flows row (flowtype 100) that their pickers expect first, then by group (a header
     * where the group changes); supervise's record types (type 1) pick one real flow type.
     */
    private Object functions(Request req) throws JSONException {
        JSONArray list = new JSONArray();
        if (req.json().optInt("type") != 1) {
            list.put(new JSONObject().put("name", "全部").put("typeid", "").put("functiontype", 0).put("flowtype", 100));
        }
        List<Map.Entry<String, String>> types = new ArrayList<>(types(req).entrySet());
        types.sort((a, b) -> flowType(a.getKey()) - flowType(b.getKey()));
        for (Map.Entry<String, String> e : types) {
            list.put(new JSONObject().put("name", e.getValue()).put("typeid", e.getKey())
                    .put("functiontype", functionType(e.getKey())).put("flowtype", flowType(e.getKey())));
        }
        return StubServer.ok().put("list", list);
    }

    private static Map<String, String> types(Request req) throws JSONException {
        Map<String, String> types = new LinkedHashMap<>();
        for (JSONObject t : flows(req.store)) {
            types.put(t.optString("typeid"), t.optString("typename"));
        }
        return types;
    }

    /** Agree or reject the flows (ids) as the requests' approvals and the to-dos decide them; stops at the first refusal. */
    private Object operate(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONArray ids = body.optJSONArray("ids");
        if (ids == null || ids.length() == 0) {
            return StubServer.fail(1, "请选择流程");
        }
        for (int i = 0; i < ids.length(); i++) {
            JSONObject r = decideRequest(req, ids.optString(i), body.optInt("action"), body.optString("reason", ""));
            if (r == null) {
                r = TodoModule.decide(req, ids.optString(i), body.optInt("action"), body.optString("reason", ""));
            }
            if (r.optInt("retcode") != 0) {
                return r;
            }
        }
        return StubServer.ok();
    }

    /** 0 not started, 1 running, 2 ended (also ended early by the staff). */
    private static int entrustState(JSONObject e, long now) {
        if (e.optBoolean("terminated") || e.optLong("endtime") < now) {
            return 2;
        }
        return e.optLong("starttime") > now ? 0 : 1;
    }

    /** The staff's entrusts on a page (tag = state), or one by id. */
    private Object entrusts(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONObject body = req.json();
        String id = body.optString("id", "");
        int tag = body.optInt("tag");
        long now = System.currentTimeMillis();
        Map<String, String> types = types(req);
        List<JSONObject> rows = req.store.where("entrusts", e -> staff.optString("id").equals(e.optString("ownerid"))
                && (id.isEmpty() ? entrustState(e, now) == tag : id.equals(e.optString("id"))));
        int offset = Math.max(0, body.optInt("offset")), limit = body.optInt("limit", 20);
        if (limit <= 0) {
            limit = 20;
        }
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject e = rows.get(i);
            JSONArray flows = new JSONArray();
            JSONArray given = e.optJSONArray("flows");
            for (int k = 0; given != null && k < given.length(); k++) {
                String typeid = given.getJSONObject(k).optString("typeid");
                flows.put(new JSONObject().put("function", typeid).put("name", types.getOrDefault(typeid, "")));
            }
            list.put(new JSONObject().put("id", e.optString("id")).put("state", entrustState(e, now))
                    .put("staffid", e.optString("staffid")).put("staffname", name(req, e.optString("staffid")))
                    .put("starttime", e.optLong("starttime")).put("endtime", e.optLong("endtime"))
                    .put("remark", e.optString("remark")).put("flows", flows));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < rows.size());
    }

    /** A new entrust: to a colleague, for a period, with a remark and the flows it covers. */
    private Object createEntrust(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject body = req.json();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        if (req.store.get("staffs", body.optString("staffid")) == null) {
            return StubServer.fail(2, "请选择委托人");
        }
        if (body.optLong("endtime") <= body.optLong("starttime")) {
            return StubServer.fail(3, "结束时间须晚于开始时间");
        }
        req.store.insert("entrusts", new JSONObject().put("ownerid", staff.optString("id"))
                .put("staffid", body.optString("staffid")).put("starttime", body.optLong("starttime"))
                .put("endtime", body.optLong("endtime")).put("remark", body.optString("remark"))
                .put("flows", body.optJSONArray("flows") == null ? new JSONArray() : body.optJSONArray("flows")));
        return StubServer.ok();
    }

    /** action 0 deletes the entrust, 1 ends it now. */
    private Object operateEntrust(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject body = req.json();
        JSONObject e = req.store.get("entrusts", body.optString("id"));
        if (staff == null || e == null || !staff.optString("id").equals(e.optString("ownerid"))) {
            return StubServer.fail(1, "该委托不存在");
        }
        if (body.optInt("action") == 0) {
            req.store.remove("entrusts", e.optString("id"));
        } else {
            synchronized (req.store) {
                e.put("terminated", true);
            }
        }
        return StubServer.ok();
    }

    /** The modules a delegation can cover: the flow types. */
    private Object delegationFunctions(Request req) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : types(req).entrySet()) {
            list.put(new JSONObject().put("code", e.getKey()).put("name", e.getValue()));
        }
        return StubServer.ok().put("list", list);
    }

    /**
     * type 0: the delegations the staff gave, 1: those given to the staff; state (the page) 0
     * running, 1 not started, 2 ended, 3 cancelled.
     */
    private Object delegations(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        String me = staff.optString("id");
        JSONObject body = req.json();
        int type = body.optInt("type"), state = body.optInt("state");
        long now = System.currentTimeMillis();
        List<JSONObject> rows = req.store.where("delegations", d -> {
            boolean mine = type == 0 ? me.equals(d.optString("ownerid")) : contains(d.optJSONArray("staffIds"), me);
            int s = d.optBoolean("cancelled") ? 3 : d.optLong("endDate") < now ? 2 : d.optLong("startDate") > now ? 1 : 0;
            return mine && s == state;
        });
        Map<String, String> types = types(req);
        int offset = Math.max(0, body.optInt("offset")), limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject d = rows.get(i);
            JSONArray functions = new JSONArray(), staffs = new JSONArray(), scopeStaffs = new JSONArray(),
                    scopeDepts = new JSONArray();
            for (String code : strings(d.optJSONArray("functions"))) {
                functions.put(new JSONObject().put("code", code).put("name", types.getOrDefault(code, "")));
            }
            for (String id : strings(d.optJSONArray("staffIds"))) {
                staffs.put(new JSONObject().put("id", id).put("name", name(req, id)));
            }
            for (String id : strings(d.optJSONArray("scopestaff"))) {
                scopeStaffs.put(new JSONObject().put("id", id).put("name", name(req, id)));
            }
            for (String id : strings(d.optJSONArray("scopedept"))) {
                JSONObject dept = req.store.get("depts", id);
                scopeDepts.put(new JSONObject().put("id", id).put("name", dept == null ? "" : dept.optString("name")));
            }
            list.put(new JSONObject().put("id", d.optString("id")).put("staffId", d.optString("ownerid"))
                    .put("staffName", name(req, d.optString("ownerid"))).put("startDate", d.optLong("startDate"))
                    .put("endDate", d.optLong("endDate")).put("functions", functions).put("staffs", staffs)
                    .put("scopestaff", scopeStaffs).put("scopedept", scopeDepts));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < rows.size());
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    /** A new delegation: to colleagues, for modules, over a scope, for a period. */
    private Object addDelegation(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject body = req.json();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        if (strings(body.optJSONArray("staffIds")).isEmpty()) {
            return StubServer.fail(2, "请选择被授权人");
        }
        if (strings(body.optJSONArray("functions")).isEmpty()) {
            return StubServer.fail(3, "请选择授权模块");
        }
        req.store.insert("delegations", new JSONObject().put("ownerid", staff.optString("id"))
                .put("staffIds", body.optJSONArray("staffIds")).put("functions", body.optJSONArray("functions"))
                .put("scopestaff", body.optJSONArray("scopestaff") == null ? new JSONArray() : body.optJSONArray("scopestaff"))
                .put("scopedept", body.optJSONArray("scopedept") == null ? new JSONArray() : body.optJSONArray("scopedept"))
                .put("startDate", body.optLong("startDate")).put("endDate", body.optLong("endDate")));
        return StubServer.ok();
    }

    private Object cancelDelegation(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject d = req.store.get("delegations", req.json().optString("id"));
        if (staff == null || d == null || !staff.optString("id").equals(d.optString("ownerid"))) {
            return StubServer.fail(1, "该授权不存在");
        }
        synchronized (req.store) {
            d.put("cancelled", true);
        }
        return StubServer.ok();
    }

    /**
     * The flows a supervised matter can take as records: those of the type (and creator, time),
     * newest first, each with its creator, its auditor and its title and text as form rows.
     */
    private Object records(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONObject body = req.json();
        String typeid = body.optString("typeid", "");
        String creator = body.optString("staffid", "");
        long start = body.optLong("starttime", -1), end = body.optLong("endtime", -1);
        List<JSONObject> rows = req.store.where("todos", t -> (typeid.isEmpty() || typeid.equals(t.optString("typeid")))
                && (creator.isEmpty() || creator.equals(t.optString("creatorid")))
                && (start <= 0 || t.optLong("createtime") >= start) && (end <= 0 || t.optLong("createtime") <= end));
        rows.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        int offset = Math.max(0, body.optInt("offset")), limit = body.optInt("limit", 20);
        if (limit <= 0) {
            limit = 20;
        }
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject t = rows.get(i);
            list.put(new JSONObject().put("id", t.optString("id")).put("staffid", t.optString("creatorid"))
                    .put("staffname", name(req, t.optString("creatorid")))
                    .put("auditors", new JSONArray().put(new JSONObject().put("auditorid", t.optString("auditorid"))
                            .put("auditorname", name(req, t.optString("auditorid")))))
                    .put("formdatas", new JSONArray()
                            .put(new JSONObject().put("itemid", "title").put("itemtype", 0).put("text", t.optString("title"))
                                    .put("righttext", t.optString("state")))
                            .put(new JSONObject().put("itemid", "description").put("itemtype", 0)
                                    .put("text", t.optString("description")))));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < rows.size());
    }

    /** The auditors to urge on a flow: its auditor while it still waits. */
    private Object urgeStaffs(Request req) throws JSONException {
        JSONObject t = req.store.get("todos", req.json().optString("id"));
        if (t == null) {
            return StubServer.fail(1, "该流程不存在");
        }
        JSONArray staffs = new JSONArray();
        if (TodoModule.WAITING.equals(t.optString("state"))) {
            staffs.put(t.optString("auditorid"));
        }
        return StubServer.ok().put("staffs", staffs);
    }

    /**
     * The attendance rule changes waiting for the staff's audit ("rulechanges" seed rows: the
     * applicant, the project and rule, the change type and its explanation), type "wait".
     */
    private Object ruleChanges(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONObject body = req.json();
        List<JSONObject> rows = req.store.where("rulechanges", r -> staff.optString("id").equals(r.optString("auditorid"))
                && (!"wait".equals(body.optString("type")) || "待审批".equals(r.optString("status"))));
        int offset = Math.max(0, body.optInt("offset")), limit = body.optInt("limit", 20);
        if (limit <= 0) {
            limit = 20;
        }
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject r = rows.get(i);
            list.put(new JSONObject().put("id", r.optString("id")).put("status", r.optString("status"))
                    .put("type", r.optString("type")).put("rule", r.optString("rule"))
                    .put("project", r.optString("project")).put("staff", name(req, r.optString("staffid")))
                    .put("explain", r.optString("explain")));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < rows.size());
    }
}
