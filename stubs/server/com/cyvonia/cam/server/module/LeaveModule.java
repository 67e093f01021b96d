package com.cyvonia.cam.server.module;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the leave part: the leave types of the company ("leavetypes" seed rows), the
 * days a period takes (work days of the staff's rule), a leave request posted and kept in
 * "leaves", the applicant's list by state, taking a pending request back, the approver's list and
 * the approval (agree or reject with a reason), with the proof photos attached to it (FaceModule's
 * file store, function 2). The approver of a request is the manager of the
 * applicant's department. Also the tab lists of the form screens ("formtabs" seed rows, by module
 * type and by applicant or approver side), which every form part reads.
 *
 * Resuming from a passed leave (销假, /mobile/resumework) shortens it to the period sent and
 * puts it back to the approver as pending, keeping the agreed period under "resumework"; its days
 * are counted first (/mobile/leavetime) as a new request's are, its record lists each resumption's
 * agreed and resumed period (/mobile/resumework/list), and the approver reads the staff's leave history
 * (/mobile/leavehistory).
 *
 * The approver voids a passed leave (作废, /mobile/abolishleave): it turns abolished, with the reason.
 *
 * Leave states as the app numbers them (DataLeave.LeaveStateInfo): 0 taken back, 1 pending,
 * 2 passed, 3 rejected, 4 abolished.
 */
public class LeaveModule implements Module {

    private static final int PENDING = 1, PASS = 2, REJECT = 3, ABOLISH = 4;
    /** Audit actions of /mobile/leaveaudit (RejectLeaveActivity): 1 agree, 2 reject. */
    private static final int ACTION_AGREE = 1, ACTION_REJECT = 2;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/formtab", this::formTab);
        server.on("/mobile/tabredcount", this::tabRedCount);
        server.on("/mobile/leave", this::leaveTypes);
        server.on("/mobile/leavereqtime", this::computeTime);
        server.on("/mobile/leavereq", this::submit);
        server.on("/mobile/leavelist", this::list);
        server.on("/mobile/leavereqcancel", this::takeBack);
        server.on("/mobile/leaveauditlist", this::auditList);
        server.on("/mobile/leaveaudit", req -> audit(req, req.json()));
        server.on("/mobile/leavereplaceman", this::replaceManSetting);
        server.on("/mobile/resumework", this::resume);
        server.on("/mobile/abolishleave", this::abolish);
        server.on("/mobile/leavetime", this::computeTime);
        server.on("/mobile/resumework/list", this::resumeList);
        server.on("/mobile/leavehistory", this::history);
        server.counter(3, staff -> pendingFor(server.store(), staff.optString("id")).size());
    }

    /**
     * Whether the leave form asks who stands in for the applicant, and the length of that text:
     * the seed's "leavereplaceman" setting (isshow, minlength, maxlength); off when it has none.
     */
    private Object replaceManSetting(Request req) throws JSONException {
        JSONObject s = req.store.setting("leavereplaceman");
        return StubServer.ok().put("isshow", s.optBoolean("isshow")).put("minlength", s.optInt("minlength"))
                .put("maxlength", s.optInt("maxlength"));
    }

    /** The tabs of a form screen: "formtabs" rows of the module type and side, in seed order. */
    private Object formTab(Request req) throws JSONException {
        JSONObject body = req.json();
        int type = body.optInt("type");
        boolean apply = body.optBoolean("isapply");
        JSONArray list = new JSONArray();
        for (JSONObject t : req.store.all("formtabs")) {
            if (t.optInt("type") == type && t.optBoolean("isapply") == apply) {
                list.put(new JSONObject().put("filter", t.optInt("filter")).put("name", t.optString("name")));
            }
        }
        return StubServer.ok().put("list", list);
    }

    /**
     * The red dots of the leave tabs: for the approver the requests waiting for him (filter 0),
     * for the applicant the requests of each tab decided (filter 2 passed, 3 rejected) since he
     * last opened that tab.
     */
    private Object tabRedCount(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject body = req.json();
        JSONArray list = new JSONArray();
        if (staff == null || body.optInt("type") != 1) {
            return StubServer.ok().put("list", list);
        }
        String me = staff.optString("id");
        if (!body.optBoolean("isapply")) {
            return StubServer.ok().put("list", list.put(new JSONObject().put("filter", 0)
                    .put("count", pendingFor(req.store, me).size())));
        }
        for (int filter = 2; filter <= 3; filter++) {
            JSONObject seen = req.store.find("leaveseen", "key", me + "/" + filter);
            long since = seen == null ? 0 : seen.optLong("time");
            int f = filter;
            int count = req.store.where("leaves", l -> l.optString("staffid").equals(me)
                    && inApplyFilter(l.optInt("state"), f) && l.optLong("audittime") > since).size();
            list.put(new JSONObject().put("filter", filter).put("count", count));
        }
        return StubServer.ok().put("list", list);
    }

    /**
     * The company's leave types: names, the smallest unit of each (4 whole days, 5 days with
     * decimals, other values days and hours), their explanations and the proof photos a type asks
     * for ("provetip", "maxcount").
     */
    private Object leaveTypes(Request req) throws JSONException {
        JSONArray names = new JSONArray(), units = new JSONArray(), explains = new JSONArray(), proves = new JSONArray();
        for (JSONObject t : req.store.all("leavetypes")) {
            names.put(t.optString("name"));
            if (!t.optString("provetip").isEmpty()) {
                proves.put(new JSONObject().put("type", t.optString("name")).put("title", t.optString("provetip"))
                        .put("maxcount", t.optInt("maxcount", 3)));
            }
            int unit = "day".equals(t.optString("unit")) ? 4 : "halfday".equals(t.optString("unit")) ? 5 : 0;
            units.put(new JSONObject().put("type", t.optString("name")).put("minunit", unit));
            if (!t.optString("explain").isEmpty()) {
                explains.put(t.optString("name"));
            }
        }
        return StubServer.ok().put("typenames", names).put("minunits", units).put("leaveexplains", explains)
                .put("proves", proves);
    }

    /** The work days (and for part days the hours) the period takes under the staff's rule. */
    private Object computeTime(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        long start = body.optLong("starttime"), finish = body.optLong("finishtime");
        if (start <= 0 || finish <= start) {
            return StubServer.fail(2, "假期开始时间必须比结束时间早");
        }
        double[] dh = workTime(req.store, staff, start, finish);
        return StubServer.ok().put("days", dh[0]).put("hours", dh[1])
                .put("starttime", start).put("finishtime", finish);
    }

    /** A leave request: kept pending for the manager of the applicant's department. */
    private Object submit(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String type = body.optString("leavetype");
        if (req.store.find("leavetypes", "name", type) == null) {
            return StubServer.fail(2, "请选择假别");
        }
        long start = body.optLong("starttime"), finish = body.optLong("finishtime");
        if (start <= 0 || finish <= start) {
            return StubServer.fail(2, "假期开始时间必须比结束时间早");
        }
        JSONObject dept = req.store.get("depts", staff.optString("deptid"));
        String auditor = dept == null ? "" : dept.optString("managerid");
        long now = System.currentTimeMillis();
        JSONObject leave = new JSONObject()
                .put("staffid", staff.optString("id"))
                .put("leavetype", type)
                .put("subtype", body.optString("subtype"))
                .put("reason", body.optString("reason"))
                .put("starttime", start)
                .put("finishtime", finish)
                .put("days", body.optDouble("days", 0))
                .put("hours", body.optDouble("hours", 0))
                .put("ccs", body.optJSONArray("ccs") != null ? body.optJSONArray("ccs") : new JSONArray())
                .put("picnum", body.optInt("picnum"))
                .put("auditorid", auditor)
                .put("state", PENDING)
                .put("createtime", now)
                .put("approved", new JSONArray());
        req.store.insert("leaves", leave);
        leave.put("auditid", "a" + leave.optString("id"));
        FlowModule.filed(req.store, "leaves", leave);
        // the names the proof photos are to be uploaded under, one per photo announced
        JSONArray picNames = new JSONArray();
        for (int i = 0; i < body.optInt("picnum"); i++) {
            picNames.put("leave" + leave.optString("id") + "_" + (i + 1) + ".jpg");
        }
        return StubServer.ok().put("leaveid", leave.optString("id"))
                .put("leaveids", new JSONArray().put(leave.optString("id")))
                .put("picnames", picNames);
    }

    /**
     * The applicant's requests of one state, numbered as the app's leave list numbers its tabs
     * (LeaveFilterActivity, LeaveListActivity's states): filter 1 pending, 2 passed, 3 rejected,
     * 4 taken back or abolished; newest first, or one request by its leaveid.
     */
    private Object list(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String leaveId = body.optString("leaveid");
        String owner = body.optString("staffid", staff.optString("id"));
        int filter = body.optInt("filter");
        List<JSONObject> rows = req.store.where("leaves", l -> leaveId.isEmpty()
                ? l.optString("staffid").equals(owner) && inApplyFilter(l.optInt("state"), filter)
                : l.optString("id").equals(leaveId));
        JSONArray list = new JSONArray();
        for (JSONObject l : page(newestFirst(rows), body)) {
            list.put(row(req.store, l, staff.optString("id")));
        }
        if (leaveId.isEmpty()) {
            String key = owner + "/" + filter;
            JSONObject seen = req.store.find("leaveseen", "key", key);
            if (seen == null) {
                seen = req.store.insert("leaveseen", new JSONObject().put("key", key));
            }
            seen.put("time", System.currentTimeMillis());
        }
        return StubServer.ok().put("leavelist", list).put("leaveexplains", new JSONArray());
    }

    private static boolean inApplyFilter(int state, int filter) {
        switch (filter) {
        case 1:
            return state == PENDING;
        case 2:
            return state == PASS;
        case 3:
            return state == REJECT;
        case 4:
            return state == 0 || state == ABOLISH;
        default:
            return false;
        }
    }

    /** Takes a pending request back (state 0); refused once an approver has acted on it. */
    private Object takeBack(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject leave = req.store.get("leaves", req.json().optString("leaveid"));
        if (leave == null || !leave.optString("staffid").equals(staff.optString("id"))) {
            return StubServer.fail(3, "请假单不存在");
        }
        if (leave.optInt("state") != PENDING) {
            return StubServer.fail(1005, "请假单已审批，不能取回");
        }
        leave.put("state", 0);
        return StubServer.ok().put("explanation", "取回成功");
    }

    /**
     * Resuming from a passed leave (LeaveFilterActivity, ResumeWorkApplyActivity): the leave takes
     * the period sent (the start kept when none is sent) and the resumption's reason, and waits for
     * the approver again; the agreed period and reason are kept under "resumework" (the old ones),
     * and each resumption's agreed and resumed periods under "resumeworks".
     */
    private Object resume(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject leave = req.store.get("leaves", body.optString("leaveid"));
        if (leave == null || !leave.optString("staffid").equals(staff.optString("id"))) {
            return StubServer.fail(3, "请假单不存在");
        }
        if (leave.optInt("state") != PASS) {
            return StubServer.fail(1005, "请假单未通过，不能销假");
        }
        long start = body.optLong("starttime", leave.optLong("starttime"));
        JSONArray resumptions = leave.has("resumeworks") ? leave.getJSONArray("resumeworks") : new JSONArray();
        leave.put("resumeworks", resumptions.put(new JSONObject()
                .put("oldstarttime", leave.optLong("actualstarttime", leave.optLong("starttime")))
                .put("oldfinishtime", leave.optLong("finishtime")).put("olddays", leave.optDouble("days", 0))
                .put("oldhours", leave.optDouble("hours", 0)).put("starttime", start)
                .put("finishtime", body.optLong("finishtime")).put("days", body.optDouble("days", 0))
                .put("hours", body.optDouble("hours", 0))));
        leave.put("resumework", new JSONObject().put("finishtime", leave.optLong("finishtime"))
                .put("days", leave.optDouble("days", 0)).put("hours", leave.optDouble("hours", 0))
                .put("reason", leave.optString("reason")))
                .put("reason", body.optString("reason"))
                .put("actualstarttime", start)
                .put("finishtime", body.optLong("finishtime"))
                .put("days", body.optDouble("days", 0))
                .put("hours", body.optDouble("hours", 0))
                .put("state", PENDING);
        if (body.optJSONArray("ccs") != null) {
            leave.put("ccs", body.optJSONArray("ccs"));
        }
        return StubServer.ok();
    }

    /**
     * The resumptions of a leave (销假记录, ResumeWorkListActivity), each kept under "resumeworks":
     * its agreed period and the period resumed to, with their length as text and the resumption's
     * approval (1 agreed, 2 rejected, 0 waiting; an earlier one was agreed, as only a passed leave
     * is resumed).
     */
    private Object resumeList(Request req) throws JSONException {
        JSONObject leave = req.store.get("leaves", req.json().optString("leaveid"));
        JSONArray resumptions = leave == null ? null : leave.optJSONArray("resumeworks");
        JSONArray list = new JSONArray();
        for (int i = 0; resumptions != null && i < resumptions.length(); i++) {
            JSONObject r = resumptions.getJSONObject(i);
            int state = i < resumptions.length() - 1 ? PASS : leave.optInt("state");
            list.put(new JSONObject()
                    .put("oldstarttime", timeText(r.optLong("oldstarttime")))
                    .put("oldendtime", timeText(r.optLong("oldfinishtime")))
                    .put("oldhours", lengthText(r.optDouble("olddays", 0), r.optDouble("oldhours", 0)))
                    .put("starttime", timeText(r.optLong("starttime")))
                    .put("endtime", timeText(r.optLong("finishtime")))
                    .put("hours", lengthText(r.optDouble("days", 0), r.optDouble("hours", 0)))
                    .put("auditresult", state == PASS ? 1 : state == REJECT ? 2 : 0));
        }
        return StubServer.ok().put("list", list);
    }

    /**
     * A staff's leave history (LeaveHistoryActivity): his agreed leaves (passed, or resumed and
     * waiting again), type 0 those of this year, 1 all, by leave type with their count and days.
     */
    private Object history(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String owner = body.optString("staffid", staff.optString("id"));
        Calendar year = Calendar.getInstance();
        year.set(year.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        long from = body.optInt("type") == 0 ? year.getTimeInMillis() : 0;
        JSONArray historys = new JSONArray();
        for (JSONObject t : req.store.all("leavetypes")) {
            List<JSONObject> rows = req.store.where("leaves", l -> l.optString("staffid").equals(owner)
                    && l.optString("leavetype").equals(t.optString("name")) && l.optLong("starttime") >= from
                    && (l.optInt("state") == PASS || l.optInt("state") == PENDING && l.has("resumework")));
            if (rows.isEmpty()) {
                continue;
            }
            JSONArray list = new JSONArray();
            double days = 0, hours = 0;
            for (JSONObject l : newestFirst(rows)) {
                list.put(row(req.store, l, staff.optString("id")));
                days += l.optDouble("days", 0);
                hours += l.optDouble("hours", 0);
            }
            historys.put(new JSONObject().put("leavetype", t.optString("name"))
                    .put("leavehistoryexplain", "共" + rows.size() + "次，" + lengthText(days, hours))
                    .put("leave_history_list", list));
        }
        return StubServer.ok().put("leave_historys", historys).put("leaveexplains", new JSONArray());
    }

    private static String timeText(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /** A length as the app writes one: 2天, 4小时, 1.5天2小时. */
    private static String lengthText(double days, double hours) {
        String d = days > 0 ? BigDecimal.valueOf(days).stripTrailingZeros().toPlainString() + "天" : "";
        String h = hours > 0 ? BigDecimal.valueOf(hours).stripTrailingZeros().toPlainString() + "小时" : "";
        return d.isEmpty() && h.isEmpty() ? "0天" : d + h;
    }

    /** The approver voids a passed request (AbolishLeaveActivity): abolished, with its reason. */
    private Object abolish(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject leave = req.store.get("leaves", body.optString("leaveid"));
        if (leave == null || !leave.optString("auditorid").equals(staff.optString("id"))) {
            return StubServer.fail(3, "请假单不存在");
        }
        if (leave.optInt("state") != PASS) {
            return StubServer.fail(1005, "请假单未通过，不能作废");
        }
        leave.put("state", ABOLISH).put("abolishreason", body.optString("reason"))
                .put("audittime", System.currentTimeMillis());
        return StubServer.ok();
    }

    /**
     * The approver's list: filter 0 the requests waiting for him, 1 those he has passed or
     * rejected, 3 abolished ones; or one request by its leaveid.
     */
    private Object auditList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String me = staff.optString("id");
        JSONObject body = req.json();
        String leaveId = body.optString("leaveid");
        int filter = body.optInt("filter");
        List<JSONObject> rows = req.store.where("leaves", l -> {
            if (!leaveId.isEmpty()) {
                return l.optString("id").equals(leaveId) && l.optString("auditorid").equals(me);
            }
            if (!l.optString("auditorid").equals(me)) {
                return false;
            }
            if (!filtered(req.store, body, l.optString("staffid"), l.optLong("starttime"), l.optLong("finishtime"))) {
                return false;
            }
            int state = l.optInt("state");
            return filter == 0 ? state == PENDING : filter == 3 ? state == ABOLISH : state == PASS || state == REJECT;
        });
        JSONArray list = new JSONArray();
        for (JSONObject l : page(newestFirst(rows), body)) {
            list.put(row(req.store, l, me));
        }
        return StubServer.ok().put("leaveauditlist", list).put("leaveexplains", new JSONArray());
    }

    /** Whether a request of the staff over start..finish passes an approval list's 筛选 (period and picks). */
    static boolean filtered(Store store, JSONObject body, String staffId, long start, long finish) {
        long from = body.optLong("filterstarttime"), to = body.optLong("filterfinishtime");
        return (from <= 0 || finish >= from) && (to <= 0 || start <= to)
                && picked(store, body.optJSONArray("filterstaffdepts"), staffId);
    }

    /** Whether the staff is among the filter's picks (type 1 a staff, 0 his department); no picks: anyone. */
    static boolean picked(Store store, JSONArray picks, String staffId) {
        JSONObject staff = store.get("staffs", staffId);
        for (int i = 0; picks != null && i < picks.length(); i++) {
            JSONObject p = picks.optJSONObject(i);
            if (p.optString("id").equals(p.optInt("type") == 1 ? staffId : staff == null ? "" : staff.optString("deptid"))) {
                return true;
            }
        }
        return picks == null || picks.length() == 0;
    }

    /** The approver agrees (1) or rejects (2, a reason needed) a pending request. */
    static Object audit(Request req, JSONObject body) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String auditId = body.optString("auditid");
        JSONObject leave = req.store.get("leaves", auditId.startsWith("a") ? auditId.substring(1) : auditId);
        if (leave == null || !leave.optString("auditorid").equals(staff.optString("id"))) {
            return StubServer.fail(3, "请假单不存在");
        }
        if (leave.optInt("state") != PENDING) {
            return StubServer.fail(1005, "请假单已审批");
        }
        int action = body.optInt("action");
        String reason = body.optString("reason");
        if (action == ACTION_REJECT && reason.trim().isEmpty()) {
            return StubServer.fail(2, "驳回理由不能为空");
        }
        if (action != ACTION_AGREE && action != ACTION_REJECT) {
            return StubServer.fail(2, "未知的审批操作");
        }
        if (action == ACTION_REJECT) {
            leave.put("reject", reason);
        } else {
            leave.put("auditreply", reason);
        }
        leave.getJSONArray("approved").put(new JSONObject()
                .put("auditorid", staff.optString("id"))
                .put("name", staff.optString("name"))
                .put("audittime", System.currentTimeMillis())
                .put("opinion", reason)
                .put("result", action == ACTION_AGREE ? 0 : 1)
                .put("resultstr", action == ACTION_AGREE ? "通过" : "驳回"));
        // the state last, so whoever sees the decision sees its reason and its trail
        leave.put("state", action == ACTION_AGREE ? PASS : REJECT).put("audittime", System.currentTimeMillis());
        FlowModule.decided(req.store, "leaves", leave, staff, reason);
        return StubServer.ok();
    }

    /** One request as both lists of the app read it. */
    static JSONObject row(Store store, JSONObject l, String viewer) throws JSONException {
        JSONObject applicant = store.get("staffs", l.optString("staffid"));
        JSONObject auditor = store.get("staffs", l.optString("auditorid"));
        JSONObject dept = applicant == null ? null : store.get("depts", applicant.optString("deptid"));
        String name = applicant == null ? "" : applicant.optString("name");
        int state = l.optInt("state");
        boolean canAudit = state == PENDING && l.optString("auditorid").equals(viewer);
        JSONArray actions = new JSONArray();
        if (canAudit) {
            actions.put(new JSONObject().put("action", ACTION_AGREE).put("name", "同意").put("color", 0x3399ff));
            actions.put(new JSONObject().put("action", ACTION_REJECT).put("name", "驳回").put("color", 0xff6633)
                    .put("rows", new JSONArray().put(new JSONObject().put("type", 2).put("title", "驳回理由")
                            .put("requireresponse", true).put("responselength", 30))));
        }
        return new JSONObject()
                .put("leaveid", l.optString("id"))
                .put("auditid", l.optString("auditid"))
                .put("staffid", l.optString("staffid"))
                .put("staffname", name)
                .put("staff", name)
                .put("applicant", l.optString("staffid"))
                .put("applicantname", name)
                .put("seconddept", dept == null ? "" : dept.optString("name"))
                .put("leavetype", l.optString("leavetype"))
                .put("subtype", l.optString("subtype"))
                .put("reason", l.optString("reason"))
                .put("starttime", l.optLong("starttime"))
                .put("finishtime", l.optLong("finishtime"))
                .put("days_f", l.optDouble("days", 0))
                .put("hours_f", l.optDouble("hours", 0))
                .put("reqtime", l.optLong("createtime"))
                .put("createtime", l.optLong("createtime"))
                .put("state", state)
                .put("auditstate", state == PENDING ? 4 : state == PASS ? 8 : state == REJECT ? 16 : 0)
                .put("reject", l.optString("reject"))
                .put("auditreply", l.optString("auditreply"))
                .put("auditor", auditor == null ? "" : auditor.optString("name"))
                .put("nextauditors", state == PENDING ? new JSONArray().put(l.optString("auditorid")) : new JSONArray())
                .put("approved", l.optJSONArray("approved"))
                .put("ccs", l.optJSONArray("ccs"))
                .put("canaudit", state == PENDING) // still open for approval, as the lists read it
                .put("actionlist", actions)
                .put("resumework", l.optJSONObject("resumework")) // absent (null) unless resumed
                .put("hasResumeWork", l.has("resumework"))
                .put("actualstarttime", l.optLong("actualstarttime"))
                .put("picinfos", proofs(store, l.optString("id")));
    }

    /** The proof photos uploaded for a request (file attachments of function 2). */
    private static JSONArray proofs(Store store, String leaveId) throws JSONException {
        JSONArray pics = new JSONArray();
        for (JSONObject a : store.where("attachments", a -> a.optInt("function") == 2
                && a.optString("recordid").equals(leaveId))) {
            pics.put(new JSONObject().put("fileid", a.optString("fileid")).put("picname", a.optString("picname"))
                    .put("uploadtime", a.optLong("uploadtime")));
        }
        return pics;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        return out;
    }

    private static List<JSONObject> page(List<JSONObject> rows, JSONObject body) {
        int offset = Math.max(0, body.optInt("offset")), limit = body.optInt("limit", rows.size());
        return rows.subList(Math.min(offset, rows.size()), Math.min(rows.size(), offset + Math.max(0, limit)));
    }

    private static List<JSONObject> pendingFor(Store store, String auditor) {
        return store.where("leaves", l -> l.optInt("state") == PENDING && l.optString("auditorid").equals(auditor));
    }

    /**
     * Whole work days from the start day to the finish day under the rule of the staff's
     * department ("workdays" 1..7 = Monday..Sunday, all days when there is no rule); a period
     * within one day counts its hours instead.
     */
    private static double[] workTime(Store store, JSONObject staff, long start, long finish) {
        JSONObject rule = store.find("rules", "deptid", staff.optString("deptid"));
        String workdays = rule == null ? "1,2,3,4,5,6,7" : rule.optString("workdays", "1,2,3,4,5");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(finish);
        if (c.get(Calendar.YEAR) == end.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR)) {
            return new double[] { 0, Math.round((finish - start) / 360000.0) / 10.0 };
        }
        int days = 0;
        while (!c.after(end) || sameDay(c, end)) {
            int dow = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            if (("," + workdays + ",").contains("," + dow + ",")) {
                days++;
            }
            if (sameDay(c, end)) {
                break;
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return new double[] { days, 0 };
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
