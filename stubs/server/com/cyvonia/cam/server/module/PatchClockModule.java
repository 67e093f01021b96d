package com.cyvonia.cam.server.module;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Missed-punch re-sign (PatchClockActivity / PatchClockFormActivity): the abnormal
 * punches of the last week (a work day of the staff's rule without a check-in in AttendModule's
 * "checks" and without a re-sign request for it, each described with its day and time), the
 * staff's common check places (his rule's place), a re-sign request posted (patchchecktime,
 * patchchecktype 0 in / 1 out, location, lat, lng, applyreason, ccs) and kept in "patchclocks" for
 * the manager of the applicant's department; the applicant's list by tab (0 waiting, 1 agreed,
 * 2 rejected, 3 copied to me) or one request by id; the approver's list (0 waiting for me,
 * 1 decided by me, 2 all of mine); the approval (action 0 agree, 1 reject with "reject"), which
 * for an agreed request adds the punch to "checks"; and the take-back of a waiting request.
 *
 * States: 0 waiting, 1 agreed, 2 rejected, 3 taken back.
 *
 * Attendance corrections (PatcheckFormActivity, from an abnormal check of the check list): the
 * results a check may be corrected to ("resultlist"), a correction posted (attendanceid = the
 * AttendModule check, applyresult, applyreason, ccs) and kept in "patchchecks" for the manager;
 * the applicant's list by tab (0 waiting, 1 agreed, 2 rejected, 3 copied to me) or one by id; the
 * approver's list (0 waiting, 1 decided, 2 all) and the approval of one ("id") or several
 * ("ids"), action 0 agree (the check takes "auditresult", else the result asked for), 1 reject;
 * the take-back of a waiting one. Same states.
 */
public class PatchClockModule implements Module {

    private static final int WAIT = 0, AGREE = 1, REJECT = 2, TAKEN_BACK = 3;
    private static final long DAY = 86400000L;
    /** What a check may be corrected to. */
    private static final String[] RESULTS = {"正常", "外勤", "请假", "出差", "公出"};

    @Override
    public void register(StubServer server) {
        server.on("/mobile/newpatchcheck/abnormallist", this::abnormal);
        server.on("/mobile/newpatchcheck/submit", this::submit);
        server.on("/mobile/newpatchcheck/list", this::list);
        server.on("/mobile/newpatchcheck/auditlist", this::auditList);
        server.on("/mobile/newpatchcheck/audit", req -> audit(req, req.json()));
        server.on("/mobile/newpatchcheck/repeal", this::repeal);
        server.on("/mobile/patchcheck/resultlist", req -> StubServer.ok().put("resultlist", new JSONArray(RESULTS)));
        server.on("/mobile/patchcheck/submit", this::correctionSubmit);
        server.on("/mobile/patchcheck/list", this::correctionList);
        server.on("/mobile/patchcheck/auditlist", this::correctionAuditList);
        server.on("/mobile/patchcheck/audit", req -> correctionAudit(req, req.json()));
        server.on("/mobile/patchcheck/repeal", this::correctionRepeal);
        server.on("/mobile/apply/redcount", this::redCount);
        server.on("/mobile/newpatchcheck/addcheck", this::addCheck);
        server.on("/mobile/newpatchcheck/location", this::locations);
        server.counter(6, staff -> server.store().where("patchchecks", r -> r.optInt("state") == WAIT
                && staff.optString("id").equals(r.optString("auditorid"))).size());
        server.counter(40, staff -> server.store().where("patchclocks", r -> r.optInt("state") == WAIT
                && staff.optString("id").equals(r.optString("auditor"))).size());
    }

    /** The day (00:00) of a time. */
    private static long dayOf(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The applicant's tab counts (type 10 re-signs, 7 corrections): his agreed and rejected
     * requests and those copied to him; other types have no counts here.
     */
    private Object redCount(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        int type = req.json().optInt("type", -1);
        String table = type == 10 ? "patchclocks" : type == 7 ? "patchchecks" : null;
        if (table == null) {
            return StubServer.ok();
        }
        String me = staff.optString("id");
        return StubServer.ok()
                .put("agree", req.store.where(table, r -> me.equals(r.optString("applicant"))
                        && r.optInt("state") == AGREE).size())
                .put("reject", req.store.where(table, r -> me.equals(r.optString("applicant"))
                        && r.optInt("state") == REJECT).size())
                .put("cc", req.store.where(table, r -> ApplicationModule.contains(r.optJSONArray("ccs"), me)
                        && r.optInt("state") != TAKEN_BACK).size());
    }

    /**
     * What the attendance calendar offers for a day: "cyvonia" when the staff has the re-sign
     * function (40), "patchcheck" when the day is a past work day of his rule without check-in or
     * open re-sign request, "correct" when he has an abnormal check that day without a waiting
     * correction.
     */
    private Object addCheck(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String me = staff.optString("id");
        final long from = dayOf(req.json().optLong("date")), to = from + DAY;
        JSONObject rule = req.store.find("rules", "deptid", staff.optString("deptid"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday 1 .. Sunday 7
        boolean workday = rule != null && ("," + rule.optString("workdays") + ",").contains("," + weekday + ",");
        List<JSONObject> checks = req.store.where(AttendModule.CHECKS, r -> me.equals(r.optString("staffid"))
                && r.optLong("checktime") >= from && r.optLong("checktime") < to);
        boolean checkedIn = false, abnormal = false;
        for (JSONObject k : checks) {
            checkedIn |= k.optInt("checktype") == 0;
            abnormal |= !"正常".equals(k.optString("result"))
                    && req.store.where("patchchecks", r -> k.optString("id").equals(r.optString("attendanceid"))
                            && r.optInt("state") == WAIT).isEmpty();
        }
        boolean asked = !req.store.where("patchclocks", r -> me.equals(r.optString("applicant"))
                && (r.optInt("state") == WAIT || r.optInt("state") == AGREE)
                && r.optLong("patchchecktime") >= from && r.optLong("patchchecktime") < to).isEmpty();
        boolean canResign = ApplicationModule.contains(staff.optJSONArray("functions"), "40");
        return StubServer.ok().put("cyvonia", canResign)
                .put("patchcheck", workday && from <= System.currentTimeMillis() && !checkedIn && !asked)
                .put("correct", abnormal);
    }

    /** The staff's common check places for a re-sign: the place of his attendance rule. */
    private Object locations(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject rule = AttendModule.ruleOf(req.store, staff);
        JSONArray list = new JSONArray();
        if (rule != null && !rule.optString("address").isEmpty()) {
            list.put(new JSONObject().put("locationid", rule.optString("id")).put("location", rule.optString("address"))
                    .put("lat", rule.optDouble("latitude", 0)).put("lng", rule.optDouble("longitude", 0)));
        }
        return StubServer.ok().put("locationlist", list);
    }

    private Object abnormal(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String me = staff.optString("id");
        JSONObject rule = req.store.find("rules", "deptid", staff.optString("deptid"));
        JSONArray list = new JSONArray();
        if (rule == null) {
            return StubServer.ok().put("list", list);
        }
        String workdays = "," + rule.optString("workdays") + ",";
        String[] on = rule.optString("ontime", "09:00").split(":");
        long today = dayOf(System.currentTimeMillis());
        for (int back = 1; back <= 7; back++) {
            long day = dayOf(today - back * DAY + DAY / 2);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(day);
            int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday 1 .. Sunday 7
            if (!workdays.contains("," + weekday + ",")) {
                continue;
            }
            final long from = day, to = day + DAY;
            boolean checked = !req.store.where(AttendModule.CHECKS, r -> me.equals(r.optString("staffid"))
                    && r.optInt("checktype") == 0 && r.optLong("checktime") >= from
                    && r.optLong("checktime") < to).isEmpty();
            boolean asked = !req.store.where("patchclocks", r -> me.equals(r.optString("applicant"))
                    && r.optInt("patchchecktype") == 0 && r.optInt("state") != TAKEN_BACK
                    && r.optInt("state") != REJECT
                    && r.optLong("patchchecktime") >= from && r.optLong("patchchecktime") < to).isEmpty();
            if (checked || asked) {
                continue;
            }
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(on[0].trim()));
            c.set(Calendar.MINUTE, on.length > 1 ? Integer.parseInt(on[1].trim()) : 0);
            list.put(new JSONObject().put("checktype", 0).put("checktime", c.getTimeInMillis())
                    .put("description", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()) + " 未签到")
                    .put("location", rule.optString("address"))
                    .put("lat", rule.optDouble("latitude", 0)).put("lng", rule.optDouble("longitude", 0)));
        }
        return StubServer.ok().put("list", list);
    }

    private Object submit(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        if (body.optLong("patchchecktime") <= 0) {
            return StubServer.fail(2, "请选择补签时间");
        }
        if (body.optString("location").isEmpty()) {
            return StubServer.fail(2, "请选择打卡位置");
        }
        if (body.optString("applyreason").trim().isEmpty()) {
            return StubServer.fail(2, "请填写说明");
        }
        String auditor = ApplicationModule.managerOf(req.store, staff);
        JSONObject row = Store.copy(body);
        row.put("applicant", staff.optString("id")).put("applyname", staff.optString("name"))
                .put("ccs", body.optJSONArray("ccs") == null ? new JSONArray() : body.optJSONArray("ccs"))
                .put("auditor", auditor).put("state", WAIT).put("hasread", true)
                .put("createtime", System.currentTimeMillis());
        row = req.store.insert("patchclocks", row);
        FlowModule.filed(req.store, "patchclocks", row);
        return StubServer.ok().put("id", row.optString("id"));
    }

    private Object list(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String me = staff.optString("id");
        if (!body.optString("id").isEmpty()) {
            JSONObject row = req.store.get("patchclocks", body.optString("id"));
            return StubServer.ok().put("list", row == null ? new JSONArray() : new JSONArray().put(row))
                    .put("hasmore", false);
        }
        final int filter = body.optInt("filter");
        Predicate<JSONObject> test = filter == 3 ? r -> ApplicationModule.contains(r.optJSONArray("ccs"), me)
                : r -> me.equals(r.optString("applicant")) && r.optInt("state") == filter;
        return ApplicationModule.page(req.store.where("patchclocks", test), body, "list", "createtime");
    }

    private Object auditList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String me = staff.optString("id");
        final int filter = body.optInt("filter");
        List<JSONObject> rows = new ArrayList<>(req.store.where("patchclocks", r -> me.equals(r.optString("auditor"))
                && r.optInt("state") != TAKEN_BACK
                && (filter == 2 || (filter == 0) == (r.optInt("state") == WAIT))));
        return ApplicationModule.page(rows, body, "list", "createtime");
    }

    static Object audit(Request req, JSONObject body) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject row = req.store.get("patchclocks", body.optString("id"));
        if (row == null || row.optInt("state") != WAIT) {
            return StubServer.fail(2, "该申请已处理");
        }
        if (!staff.optString("id").equals(row.optString("auditor"))) {
            return StubServer.fail(2, "无权审批");
        }
        boolean agree = body.optInt("action") == 0;
        synchronized (req.store) {
            row.put("state", agree ? AGREE : REJECT).put("reject", agree ? "" : body.optString("reject"))
                    .put("audittime", System.currentTimeMillis());
        }
        FlowModule.decided(req.store, "patchclocks", row, staff, body.optString("reject"));
        if (agree) {
            req.store.insert(AttendModule.CHECKS, new JSONObject().put("staffid", row.optString("applicant"))
                    .put("checktype", row.optInt("patchchecktype")).put("checktime", row.optLong("patchchecktime"))
                    .put("lat", row.optDouble("lat", 0)).put("lng", row.optDouble("lng", 0))
                    .put("location", row.optString("location")).put("memo", row.optString("applyreason"))
                    .put("result", "补签"));
        }
        return StubServer.ok();
    }

    private Object repeal(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject row = req.store.get("patchclocks", req.json().optString("id"));
        if (row == null || !staff.optString("id").equals(row.optString("applicant"))) {
            return StubServer.fail(2, "没有该申请");
        }
        if (row.optInt("state") != WAIT) {
            return StubServer.fail(2, "该申请已审批，不能取回");
        }
        row.put("state", TAKEN_BACK);
        return StubServer.ok();
    }

    // ---- attendance corrections ----

    private Object correctionSubmit(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        if (body.optString("applyresult").isEmpty()) {
            return StubServer.fail(2, "请选择申请结果");
        }
        if (body.optString("applyreason").trim().isEmpty()) {
            return StubServer.fail(2, "请填写申请理由");
        }
        JSONObject check = req.store.get(AttendModule.CHECKS, body.optString("attendanceid"));
        String auditor = ApplicationModule.managerOf(req.store, staff);
        JSONObject row = req.store.insert("patchchecks", new JSONObject()
                .put("applicant", staff.optString("id")).put("applyname", staff.optString("name"))
                .put("attendanceid", body.optString("attendanceid"))
                .put("date", check == null ? 0 : check.optLong("checktime"))
                .put("result", check == null ? "" : check.optString("result"))
                .put("applyresult", body.optString("applyresult")).put("applyreason", body.optString("applyreason"))
                .put("ccs", body.optJSONArray("ccs") == null ? new JSONArray() : body.optJSONArray("ccs"))
                .put("auditorid", auditor).put("auditor", FlowModule.name(req.store, auditor)).put("state", WAIT)
                .put("hasread", true).put("createtime", System.currentTimeMillis()));
        FlowModule.filed(req.store, "patchchecks", row);
        return StubServer.ok().put("id", row.optString("id"));
    }

    private Object correctionList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String me = staff.optString("id");
        if (!body.optString("id").isEmpty()) {
            JSONObject row = req.store.get("patchchecks", body.optString("id"));
            return StubServer.ok().put("list", row == null ? new JSONArray() : new JSONArray().put(row))
                    .put("hasmore", false);
        }
        final int filter = body.optInt("filter");
        Predicate<JSONObject> test = filter == 3 ? r -> ApplicationModule.contains(r.optJSONArray("ccs"), me)
                : r -> me.equals(r.optString("applicant")) && r.optInt("state") == filter;
        return ApplicationModule.page(req.store.where("patchchecks", test), body, "list", "createtime");
    }

    private Object correctionAuditList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String me = staff.optString("id");
        final int filter = body.optInt("filter");
        return ApplicationModule.page(req.store.where("patchchecks", r -> me.equals(r.optString("auditorid"))
                && r.optInt("state") != TAKEN_BACK
                && (filter == 2 || (filter == 0) == (r.optInt("state") == WAIT))), body, "list", "createtime");
    }

    static Object correctionAudit(Request req, JSONObject body) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray ids = body.optJSONArray("ids");
        if (ids == null) {
            ids = new JSONArray().put(body.optString("id"));
        }
        for (int i = 0; i < ids.length(); i++) {
            JSONObject row = req.store.get("patchchecks", ids.optString(i));
            if (row == null || row.optInt("state") != WAIT) {
                return StubServer.fail(2, "该申请已处理");
            }
            if (!staff.optString("id").equals(row.optString("auditorid"))) {
                return StubServer.fail(2, "无权审批");
            }
        }
        boolean agree = body.optInt("action") == 0;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject row = req.store.get("patchchecks", ids.optString(i));
            String result = body.optString("auditresult", row.optString("applyresult"));
            row.put("auditresult", agree ? result : "") // the state last, so whoever sees the decision sees its reason
                    .put("reject", agree ? "" : body.optString("reject")).put("state", agree ? AGREE : REJECT);
            FlowModule.decided(req.store, "patchchecks", row, staff, body.optString("reject"));
            JSONObject check = req.store.get(AttendModule.CHECKS, row.optString("attendanceid"));
            if (agree && check != null) {
                check.put("result", result);
            }
        }
        return StubServer.ok();
    }

    private Object correctionRepeal(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject row = req.store.get("patchchecks", req.json().optString("id"));
        if (row == null || !staff.optString("id").equals(row.optString("applicant"))) {
            return StubServer.fail(2, "没有该申请");
        }
        if (row.optInt("state") != WAIT) {
            return StubServer.fail(2, "该申请已审批，不能取回");
        }
        row.put("state", TAKEN_BACK);
        return StubServer.ok();
    }
}
