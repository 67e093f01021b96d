package com.cyvonia.cam.server.module;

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
 * Overtime and work applications.
 *
 * Overtime: a request posted by OvertimeActivity (type, reason, starttime, finishtime, hours when
 * typed, staffs, ccs) kept in "extraworks" for the manager of the applicant's department; its
 * hours and type worked out from the period (/caltime, /caltype); the applicant's list by tab
 * (OvertimeFilterActivity: 0 pending, 1 passed, 2 rejected, 3 copied to me, 4 where I am among the
 * staffs), the approver's list (OverTimeAuditList: 0 waiting for me, 1 decided by me), the
 * approval (RejectActivity and the list's actions: 0 agree, 1 reject with "reject", or "reason" from the
 * audit screen that the 驳回 row asks) and the
 * take-back of a pending request. The overtime records (OvertimeRecordActivity): one a staff of
 * each passed request, with the hours that his check-in and check-out (AttendModule's "checks")
 * cover of the overtime period; the manager confirms or voids them (OvertimerCheckCalendarActivity:
 * the day sums of his staff's records, the list by filter, the confirmation). The clock records of
 * a request or a trip (打卡记录: staffs, starttime, finishtime): the checks of those staff on the
 * days of the period, on the map (each one's last located check), as a list of the staff with their
 * check counts, and who has none or none with a position, in the shapes of AttendModule's
 * /mobile/checklistmap and /checklistabnormal.
 *
 * Work applications: general (applytype 3), promotion (1), purchase (2) and payment (0) requests
 * kept in "applies" with their fields in "detail" (the payment categories from the "paytypes"
 * seed rows); the applicant's list by state (0 pending, with his taken-back ones,
 * 1 passed, 2 rejected, 3 copied to me), the approver's list (0 waiting, 1 decided, 2 all), the one that
 * "applyid" names (流程中心's row, a push: to its applicant, approver or a cc, with his actions), the approval
 * ("result" 0 agree, 1 reject with "opinion") and the take-back. The pictures and files uploaded
 * after an application is filed (/mobile/apply/uploadPic, once FaceModule's file store holds the
 * upload) are kept on it: a picture's file id in "picturids", a file (type 1) in "documents"
 * (fileid, name, size, ossid), which its list and detail give back.
 *
 * States: an overtime request's "state" 0 pending, 1 passed, 2 rejected, 4 taken back; an
 * application's as the app reads its rows (ApplyListActivity, StateConstant): 0 passed, 1 rejected,
 * 2 pending, 3 taken back; "applystate" of both as BusinessConst.APPLYSTATE_*: 1 not yet approved,
 * 2 approved, 3 rejected, 4 abolished.
 */
public class ApplicationModule implements Module {

    private static final int PENDING = 0, PASS = 1, REJECT = 2, TAKEN_BACK = 4;
    static final int A_PASS = 0, A_REJECT = 1, A_PENDING = 2, A_TAKEN_BACK = 3;
    private static final long HOUR = 3600000L;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/extrawork/create", this::overtimeCreate);
        server.on("/mobile/extrawork/caltime", this::overtimeHours);
        server.on("/mobile/extrawork/caltype", this::overtimeType);
        server.on("/mobile/extrawork/list", this::overtimeList);
        server.on("/mobile/extrawork/auditlist", this::overtimeAuditList);
        server.on("/mobile/extrawork/audit", req -> overtimeAudit(req, req.json()));
        server.on("/mobile/extrawork/cancel", this::overtimeCancel);
        server.on("/mobile/extrawork/records", this::overtimeRecords);
        server.on("/mobile/extrawork/auditchecklist", this::overtimeCheckList);
        server.on("/mobile/extrawork/atdsum", this::overtimeCheckSum);
        server.on("/mobile/extrawork/auditcheck", this::overtimeCheckAudit);
        server.on("/mobile/extrawork/checklistmap", this::overtimeCheckMap);
        server.on("/mobile/extrawork/checkrecordlist", this::overtimeCheckRecords);
        server.on("/mobile/extrawork/checklistabnormal", this::overtimeCheckMissing);
        server.on("/mobile/apply/badge", this::badge);
        server.on("/mobile/apply/general", req -> applyCreate(req, 3));
        server.on("/mobile/apply/promote", req -> applyCreate(req, 1));
        server.on("/mobile/apply/buy", req -> applyCreate(req, 2));
        server.on("/mobile/apply/pay", req -> applyCreate(req, 0));
        server.on("/mobile/apply/paytypes", this::payTypes);
        server.on("/mobile/apply/auditlist", this::applyList);
        server.on("/mobile/apply/audit", req -> applyAudit(req, req.json()));
        server.on("/mobile/apply/cancel", this::applyCancel);
        server.on("/mobile/apply/uploadPic", this::applyUpload);
        server.counter(4, staff -> server.store().where("extraworks", r -> r.optInt("state") == PENDING
                && staff.optString("id").equals(r.optString("auditor"))).size());
        server.counter(27, staff -> server.store().where("applies", r -> r.optInt("state") == A_PENDING
                && staff.optString("id").equals(r.optString("auditor"))).size());
        server.on("/mobile/remind/count", this::remindCount);
        server.on("/mobile/remind/officecount", this::officeCount);
    }

    /**
     * The approvals waiting for the staff, by kind: leave, overtime, business trip, correction and
     * re-sign (the workbench counters of their modules; business trips from "businesstravels").
     */
    private Object remindCount(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String me = staff.optString("id");
        JSONObject out = StubServer.ok().put("busitravel_approval", req.store.where("businesstravels",
                r -> r.optInt("state") == PENDING && me.equals(r.optString("auditor"))).size());
        String[] keys = {"leave_approval", "extwork_approval", "patchcheck_approval", "new_patchcheck_approval"};
        int[] functions = {3, 4, 6, 40};
        for (int i = 0; i < keys.length; i++) {
            StubServer.Counter c = req.server.counters().get(functions[i]);
            if (c != null) {
                out.put(keys[i], c.count(staff));
            }
        }
        return out;
    }

    /**
     * The office counts by "type": 4 the work applications waiting for the staff (pay, sales =
     * promotion, buy, general), 5 the phone changes waiting (for a manager), 6 the comments others
     * made on the staff's visits.
     */
    private Object officeCount(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String me = staff.optString("id");
        switch (req.json().optInt("type")) {
            case 4:
                JSONObject work = new JSONObject();
                String[] names = {"pay", "sales", "buy", "general"};
                for (int t = 0; t < names.length; t++) {
                    final int type = t;
                    work.put(names[t], req.store.where("applies", r -> r.optInt("state") == A_PENDING
                            && r.optInt("applytype") == type && me.equals(r.optString("auditor"))).size());
                }
                return StubServer.ok().put("work_approval", work);
            case 5:
                return StubServer.ok().put("alterphone", !staff.optBoolean("ismanager") ? 0
                        : req.store.where("alterphones", r -> r.optInt("state") == 0).size());
            case 6:
                int visits = 0, comments = 0;
                for (JSONObject v : req.store.findAll("visits", "staff", me)) {
                    visits++;
                    JSONArray list = v.optJSONArray("comments");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        if (!me.equals(list.getJSONObject(i).optString("staff"))) {
                            comments++;
                        }
                    }
                }
                return StubServer.ok().put("customervisit",
                        new JSONObject().put("visit", visits).put("comment", comments));
            default:
                return StubServer.ok();
        }
    }

    /** The manager of the staff's department, who approves his requests. */
    static String managerOf(Store store, JSONObject staff) {
        JSONObject dept = store.get("depts", staff.optString("deptid"));
        return dept == null ? "" : dept.optString("managerid");
    }

    static boolean contains(JSONArray array, String id) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (id.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** One page (offset, limit) of the rows, newest first, under the given key with "hasmore". */
    static JSONObject page(List<JSONObject> rows, JSONObject body, String key, String timeKey)
            throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> Long.compare(b.optLong(timeKey), a.optLong(timeKey)));
        int offset = body.optInt("offset", 0), limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = offset; i < sorted.size() && i < offset + limit; i++) {
            list.put(sorted.get(i));
        }
        return StubServer.ok().put(key, list).put("hasmore", offset + limit < sorted.size());
    }

    /** The approver's buttons on a pending request (ActionBean: 0 agree, 1 reject with the reason row the audit screen asks). */
    private static JSONArray actions() throws JSONException {
        return new JSONArray().put(new JSONObject().put("action", 0).put("name", "同意").put("color", 0x3399ff))
                .put(new JSONObject().put("action", 1).put("name", "驳回").put("color", 0xff6633)
                        .put("rows", new JSONArray().put(new JSONObject().put("type", 2).put("title", "驳回理由")
                                .put("requireresponse", true).put("responselength", 200))));
    }

    // ---- overtime ----

    private Object overtimeHours(Request req) throws JSONException {
        JSONObject body = req.json();
        long start = body.optLong("starttime"), finish = body.optLong("finishtime");
        if (start <= 0 || finish <= start) {
            return StubServer.fail(2, "开始时间必须早于结束时间");
        }
        double hours = body.has("hours") ? body.optDouble("hours") : Math.round((finish - start) * 10.0 / HOUR) / 10.0;
        return StubServer.ok().put("hours", hours);
    }

    /** 1 work day, 2 weekend (no holidays are kept here). */
    private Object overtimeType(Request req) throws JSONException {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(req.json().optLong("starttime"));
        int day = c.get(Calendar.DAY_OF_WEEK);
        return StubServer.ok().put("type", day == Calendar.SATURDAY || day == Calendar.SUNDAY ? 2 : 1);
    }

    private Object overtimeCreate(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        long start = body.optLong("starttime"), finish = body.optLong("finishtime");
        if (start <= 0 || finish <= start) {
            return StubServer.fail(2, "开始时间必须早于结束时间");
        }
        if (body.optString("reason").trim().isEmpty()) {
            return StubServer.fail(2, "请填写事由");
        }
        JSONArray staffs = body.optJSONArray("staffs");
        if (staffs == null || staffs.length() == 0) {
            staffs = new JSONArray().put(staff.optString("id"));
        }
        String auditor = managerOf(req.store, staff);
        double hours = body.has("hours") ? body.optDouble("hours") : Math.round((finish - start) * 10.0 / HOUR) / 10.0;
        JSONObject row = req.store.insert("extraworks", new JSONObject()
                .put("applicant", staff.optString("id")).put("applyname", staff.optString("name"))
                .put("type", body.optInt("type", 0)).put("reason", body.optString("reason"))
                .put("starttime", start).put("finishtime", finish).put("hours", hours)
                .put("staffs", staffs).put("ccs", body.optJSONArray("ccs") == null ? new JSONArray() : body.optJSONArray("ccs"))
                .put("auditor", auditor).put("nextauditors", new JSONArray().put(auditor))
                .put("state", PENDING).put("applystate", 1).put("iscanback", true)
                .put("createtime", System.currentTimeMillis()));
        FlowModule.filed(req.store, "extraworks", row);
        return StubServer.ok().put("id", row.optString("id"));
    }

    private Object overtimeList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String me = staff.optString("id");
        if (!body.optString("id").isEmpty()) {
            JSONObject row = req.store.get("extraworks", body.optString("id"));
            JSONArray list = new JSONArray();
            if (row != null) {
                list.put(view(row, me));
            }
            return StubServer.ok().put("list", list).put("hasmore", false);
        }
        final int filter = body.optInt("filter");
        Predicate<JSONObject> test;
        switch (filter) {
            case 3:
                test = r -> contains(r.optJSONArray("ccs"), me);
                break;
            case 4:
                test = r -> contains(r.optJSONArray("staffs"), me) && !me.equals(r.optString("applicant"));
                break;
            default:
                test = r -> me.equals(r.optString("applicant")) && r.optInt("state") == filter;
        }
        return views(page(req.store.where("extraworks", test), body, "list", "createtime"), me);
    }

    private Object overtimeAuditList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String me = staff.optString("id");
        final int filter = body.optInt("filter");
        List<JSONObject> rows = req.store.where("extraworks", r -> me.equals(r.optString("auditor"))
                && r.optInt("state") != TAKEN_BACK && (filter == 0) == (r.optInt("state") == PENDING)
                && LeaveModule.filtered(req.store, body, r.optString("applicant"), r.optLong("starttime"), r.optLong("finishtime")));
        return views(page(rows, body, "list", "createtime"), me);
    }

    /** The rows of a page as the viewer sees them: the approver gets his buttons on pending ones. */
    private static JSONObject views(JSONObject answer, String me) throws JSONException {
        JSONArray list = answer.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            list.put(i, view(list.getJSONObject(i), me));
        }
        return answer;
    }

    static JSONObject view(JSONObject row, String me) throws JSONException {
        JSONObject v = Store.copy(row);
        boolean pending = row.optInt("state") == (row.has("applytype") ? A_PENDING : PENDING);
        v.put("iscanback", pending && me.equals(row.optString("applicant")));
        v.put("actionlist", pending && me.equals(row.optString("auditor")) ? actions() : new JSONArray());
        return v;
    }

    static Object overtimeAudit(Request req, JSONObject body) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject row = req.store.get("extraworks", body.optString("id"));
        if (row == null || row.optInt("state") != PENDING) {
            return StubServer.fail(2, "该申请已处理");
        }
        if (!staff.optString("id").equals(row.optString("auditor"))) {
            return StubServer.fail(2, "无权审批");
        }
        boolean agree = body.optInt("action") == 0;
        // RejectActivity sends the reason as "reject", the audit screen of the to-do's 驳回 as "reason"
        String reject = body.optString("reject", body.optString("reason"));
        if (!agree && reject.trim().isEmpty() && (body.has("reject") || body.has("reason"))) {
            return StubServer.fail(2, "请填写驳回理由");
        }
        synchronized (req.store) {
            row.put("applystate", agree ? 2 : 3).put("reject", agree ? "" : reject)
                    .put("nextauditors", new JSONArray()).put("audittime", System.currentTimeMillis())
                    .put("state", agree ? PASS : REJECT); // last, so whoever sees the decision sees its reason
        }
        FlowModule.decided(req.store, "extraworks", row, staff, reject);
        return StubServer.ok();
    }

    private Object overtimeCancel(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject row = req.store.get("extraworks", req.json().optString("id"));
        if (row == null || !staff.optString("id").equals(row.optString("applicant"))) {
            return StubServer.fail(2, "没有该申请");
        }
        if (row.optInt("state") != PENDING) {
            return StubServer.fail(2, "该申请已审批，不能取回");
        }
        row.put("state", TAKEN_BACK).put("applystate", 4).put("nextauditors", new JSONArray());
        return StubServer.ok();
    }

    private static final String[] TYPES = {"其他", "工作日", "双休日", "法定节假日", "值班"};

    /** Record states as OverTimeConstant numbers them: 1 not confirmed, 2 confirmed, 3 voided. */
    private static final int CHECK_WAIT = 1, CHECK_AGREE = 2, CHECK_REJECT = 3;

    /**
     * The overtime records of one staff within the period: one a passed request that names him,
     * with the hours his check-in and check-out cover of the overtime period, and the state the
     * manager's confirmation ("overtimechecks" rows by record id) gave it.
     */
    private static List<JSONObject> records(Store store, String staffid, long from, long to) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject ew : store.where("extraworks", r -> r.optInt("state") == PASS
                && contains(r.optJSONArray("staffs"), staffid))) {
            long start = ew.optLong("starttime"), finish = ew.optLong("finishtime");
            if (finish < from || start > to) {
                continue;
            }
            long in = 0, out = 0;
            for (JSONObject c : store.findAll(AttendModule.CHECKS, "staffid", staffid)) {
                long t = c.optLong("checktime");
                if (t < start - 12 * HOUR || t > finish + 12 * HOUR) {
                    continue;
                }
                if (c.optInt("checktype") == 0 && (in == 0 || t < in)) {
                    in = t;
                } else if (c.optInt("checktype") == 1 && t > out) {
                    out = t;
                }
            }
            long covered = in > 0 && out > in ? Math.max(0, Math.min(out, finish) - Math.max(in, start)) : 0;
            String id = ew.optString("id") + "-" + staffid;
            JSONObject check = store.get("overtimechecks", id);
            JSONObject staff = store.get("staffs", staffid);
            int type = ew.optInt("type");
            String hours = check != null && check.has("hour") ? check.optString("hour")
                    : String.valueOf(Math.round(covered * 10.0 / HOUR) / 10.0);
            records.add(new JSONObject().put("id", id).put("staffid", staffid)
                    .put("staffname", staff == null ? "" : staff.optString("name"))
                    .put("proposername", ew.optString("applyname"))
                    .put("state", check == null ? CHECK_WAIT : check.optInt("state"))
                    .put("type", type >= 0 && type < TYPES.length ? TYPES[type] : "")
                    .put("starttime", start).put("finishtime", finish)
                    .put("applyhour", String.valueOf(ew.optDouble("hours", 0))).put("realhour", hours)
                    .put("checkintime", in).put("checkouttime", out)
                    .put("result", in == 0 || out == 0 ? "缺卡" : "正常")
                    .put("reason", check == null ? ew.optString("reason") : check.optString("reason", ew.optString("reason"))));
        }
        return records;
    }

    /** 0 all, else the records of that state (OverTimeConstant.FILTER_*). */
    private static List<JSONObject> filtered(List<JSONObject> records, int filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records) {
            if (filter == 0 || r.optInt("state") == filter) {
                out.add(r);
            }
        }
        return out;
    }

    /** The staff of the departments that the manager runs. */
    private static List<JSONObject> staffOf(Store store, JSONObject manager) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : store.all("staffs")) {
            JSONObject dept = store.get("depts", s.optString("deptid"));
            if (dept != null && manager.optString("id").equals(dept.optString("managerid"))) {
                out.add(s);
            }
        }
        return out;
    }

    /** The checks of each staff named in "staffs" on the days from "starttime" to "finishtime". */
    private static List<List<JSONObject>> periodChecks(Request req, List<JSONObject> staffs) throws JSONException {
        JSONObject body = req.json();
        JSONArray ids = body.optJSONArray("staffs");
        long start = AttendModule.dayStart(body.optLong("starttime"));
        long end = AttendModule.nextDay(AttendModule.dayStart(Math.max(body.optLong("starttime"),
                body.optLong("finishtime"))));
        List<List<JSONObject>> checks = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject staff = req.store.get("staffs", ids.optString(i));
            if (staff != null) {
                staffs.add(staff);
                checks.add(AttendModule.checksOf(req.store, staff.optString("id"), start, end));
            }
        }
        return checks;
    }

    private static boolean located(JSONObject check) {
        return check.optDouble("lat", 0) != 0 || check.optDouble("lng", 0) != 0;
    }

    /** Where each staff of the period last checked with a position: {colleagues}. */
    private Object overtimeCheckMap(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        List<JSONObject> staffs = new ArrayList<>();
        List<List<JSONObject>> checks = periodChecks(req, staffs);
        JSONArray list = new JSONArray();
        for (int i = 0; i < staffs.size(); i++) {
            for (int k = checks.get(i).size() - 1; k >= 0; k--) {
                JSONObject c = checks.get(i).get(k);
                if (located(c)) {
                    list.put(new JSONObject().put("staffid", staffs.get(i).optString("id"))
                            .put("lat", c.optDouble("lat")).put("lng", c.optDouble("lng"))
                            .put("location", c.optString("location")).put("memo", c.optString("memo"))
                            .put("checktype", c.optInt("checktype")).put("checktime", c.optLong("checktime")));
                    break;
                }
            }
        }
        return StubServer.ok().put("colleagues", list);
    }

    /** The period's staff with their check-in and check-out counts: {stafflist}. */
    private Object overtimeCheckRecords(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        List<JSONObject> staffs = new ArrayList<>();
        List<List<JSONObject>> checks = periodChecks(req, staffs);
        JSONArray list = new JSONArray();
        for (int i = 0; i < staffs.size(); i++) {
            long in = checks.get(i).stream().filter(c -> c.optInt("checktype") == 0).count();
            list.put(new JSONObject().put("staffid", staffs.get(i).optString("id"))
                    .put("staffname", staffs.get(i).optString("name"))
                    .put("cellphone", staffs.get(i).optString("cellphone"))
                    .put("checkincount", in).put("checkoutcount", checks.get(i).size() - in));
        }
        return StubServer.ok().put("stafflist", list);
    }

    /** The period's staff with no check, or none with a position (with their last check): {stafflist}. */
    private Object overtimeCheckMissing(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        List<JSONObject> staffs = new ArrayList<>();
        List<List<JSONObject>> checks = periodChecks(req, staffs);
        JSONArray list = new JSONArray();
        for (int i = 0; i < staffs.size(); i++) {
            JSONObject staff = staffs.get(i);
            JSONObject row = new JSONObject().put("staffid", staff.optString("id"))
                    .put("staffname", staff.optString("name")).put("cellphone", staff.optString("cellphone"));
            List<JSONObject> own = checks.get(i);
            if (own.isEmpty()) {
                list.put(row);
            } else if (own.stream().noneMatch(ApplicationModule::located)) {
                JSONObject last = own.get(own.size() - 1);
                list.put(row.put("checktype", last.optInt("checktype")).put("checktime", last.optLong("checktime")));
            }
        }
        return StubServer.ok().put("stafflist", list);
    }

    /** The overtime records of the staff (staffid, else the signed-in one) in the period asked. */
    private Object overtimeRecords(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String staffid = body.optString("staffid", "").isEmpty() ? me.optString("id") : body.optString("staffid");
        List<JSONObject> list = records(req.store, staffid, body.optLong("starttime", 0),
                body.optLong("finishtime", Long.MAX_VALUE));
        return page(filtered(list, body.optInt("filter")), body, "list", "starttime");
    }

    /** The records of the manager's staff to confirm, by filter, in the days asked (through the day of finishtime). */
    private Object overtimeCheckList(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        long from = body.optLong("starttime", 0), to = Long.MAX_VALUE;
        if (body.has("finishtime")) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(body.optLong("finishtime"));
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            to = day.getTimeInMillis() + 24 * HOUR - 1;
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : staffOf(req.store, me)) {
            list.addAll(records(req.store, s.optString("id"), from, to));
        }
        list = filtered(list, body.optInt("filter"));
        list.sort((a, b) -> Long.compare(b.optLong("starttime"), a.optLong("starttime")));
        JSONArray array = new JSONArray();
        for (JSONObject r : list) {
            array.put(r);
        }
        return StubServer.ok().put("list", array);
    }

    /** Per day of the period: the records of the manager's staff and those not yet confirmed. */
    private Object overtimeCheckSum(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        long from = body.optLong("starttime"), to = body.optLong("finishtime");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : staffOf(req.store, me)) {
            list.addAll(records(req.store, s.optString("id"), from, to));
        }
        JSONArray sums = new JSONArray();
        for (long day = from; day <= to && day > 0; day += 24 * HOUR) {
            int total = 0, open = 0;
            for (JSONObject r : list) {
                long t = r.optLong("starttime");
                if (t >= day && t < day + 24 * HOUR) {
                    total++;
                    if (r.optInt("state") == CHECK_WAIT) {
                        open++;
                    }
                }
            }
            sums.put(new JSONObject().put("date", day).put("totalexc", total).put("unaudexc", open));
        }
        return StubServer.ok().put("sumlist", sums);
    }

    /** The manager confirms (action 0, with the hours when he changed them) or voids (1) records. */
    private Object overtimeCheckAudit(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONArray ids = body.optJSONArray("ids");
        if (ids == null || ids.length() == 0) {
            return StubServer.fail(2, "请选择加班记录");
        }
        boolean agree = body.optInt("action") == 0;
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.optString(i);
            JSONObject row = req.store.get("overtimechecks", id);
            if (row == null) {
                row = req.store.insert("overtimechecks", new JSONObject().put("id", id));
            }
            row.put("state", agree ? CHECK_AGREE : CHECK_REJECT).put("auditor", me.optString("id"));
            if (agree && body.has("hour")) {
                row.put("hour", body.optString("hour"));
            }
            if (!agree) {
                row.put("reason", body.optString("reason"));
            }
        }
        return StubServer.ok();
    }

    /** The red dot of the approval entry rows: whether requests wait for the staff. */
    private Object badge(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String me = staff.optString("id");
        Predicate<JSONObject> mine = r -> me.equals(r.optString("auditor")) && r.optInt("state") == PENDING;
        boolean waiting = !req.store.where("extraworks", mine).isEmpty()
                || !req.store.where("applies", r -> me.equals(r.optString("auditor")) && r.optInt("state") == A_PENDING).isEmpty();
        return StubServer.ok().put("iswaitaudit", waiting).put("isagree", false).put("isreject", false)
                .put("ismy", false).put("iscc", false);
    }

    // ---- work applications ----

    /** A picture or (type 1) a file of the staff's application, by the ossid of its upload; answers its file id. */
    private Object applyUpload(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject file = req.store.find("files", "ossid", body.optString("ossid"));
        JSONObject apply = req.store.get("applies", body.optString("applyid"));
        if (file == null) {
            return StubServer.fail(2, "文件未上传");
        }
        if (apply == null || !staff.optString("id").equals(apply.optString("staffid"))) {
            return StubServer.fail(3, "申请不存在");
        }
        synchronized (req.store) {
            String key = body.optInt("type") == 1 ? "documents" : "picturids";
            JSONArray kept = apply.optJSONArray(key) == null ? new JSONArray() : apply.optJSONArray(key);
            kept.put(body.optInt("type") == 1 ? new JSONObject().put("fileid", file.optString("id"))
                    .put("name", body.optString("picname")).put("size", file.optLong("size"))
                    .put("ossid", file.optString("ossid")) : file.optString("id"));
            apply.put(key, kept);
        }
        return StubServer.ok().put("fileid", file.optString("id"));
    }

    private Object applyCreate(Request req, int applyType) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        if (applyType == 3 && body.optString("theme").trim().isEmpty()) {
            return StubServer.fail(2, "主题不能为空");
        }
        JSONObject detail = Store.copy(body);
        detail.remove("ccs");
        detail.remove("nextauditors");
        detail.remove("files");
        detail.remove("documents");
        String auditor = managerOf(req.store, staff);
        JSONObject row = req.store.insert("applies", new JSONObject()
                .put("applytype", applyType).put("staffid", staff.optString("id"))
                .put("staffname", staff.optString("name")).put("detail", detail)
                .put("ccs", body.optJSONArray("ccs") == null ? new JSONArray() : body.optJSONArray("ccs"))
                .put("auditor", auditor).put("presentauditor", auditor)
                .put("nextauditors", new JSONArray().put(auditor))
                .put("state", A_PENDING).put("applystate", 1)
                .put("createtime", System.currentTimeMillis()));
        row.put("applyid", row.optString("id"));
        FlowModule.filed(req.store, "applies", row);
        return StubServer.ok().put("applyid", row.optString("id")).put("files", new JSONArray());
    }

    /** The company's expense categories of payment applications ("paytypes" rows, seed order). */
    private Object payTypes(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray names = new JSONArray();
        for (JSONObject t : req.store.all("paytypes")) {
            names.put(t.optString("name"));
        }
        return StubServer.ok().put("paytypes", names);
    }

    private Object applyList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String me = staff.optString("id");
        final int state = body.optInt("state");
        final boolean audit = body.optBoolean("isAudit");
        final int type = body.has("applytype") ? body.optInt("applytype") : -1;
        final String one = body.optString("applyid", "");
        List<JSONObject> rows = req.store.where("applies", r -> {
            if (!one.isEmpty()) {
                // the one that "applyid" names (流程中心's row, a push), to its applicant, approver or a cc
                return one.equals(r.optString("id")) && (me.equals(r.optString("staffid"))
                        || me.equals(r.optString("auditor")) || contains(r.optJSONArray("ccs"), me));
            }
            if (type >= 0 && r.optInt("applytype") != type) {
                return false;
            }
            if (audit) {
                return me.equals(r.optString("auditor")) && r.optInt("state") != A_TAKEN_BACK
                        && (state == 2 || (state == 0) == (r.optInt("state") == A_PENDING));
            }
            // the filter's 0 pending (with the taken back, which the app counts as waiting:
            // RemindGuidamceUtil.getWorkApplyState; ApplyListActivity reads them 撤销), 1 passed,
            // 2 rejected, 3 copied to me
            return state == 3 ? contains(r.optJSONArray("ccs"), me)
                    : me.equals(r.optString("staffid")) && state >= 0 && state < 3
                            && (r.optInt("state") == new int[] {A_PENDING, A_PASS, A_REJECT}[state]
                                    || state == 0 && r.optInt("state") == A_TAKEN_BACK);
        });
        JSONObject answer = page(rows, body, "auditlist", "createtime");
        JSONArray list = answer.getJSONArray("auditlist");
        for (int i = 0; i < list.length(); i++) {
            JSONObject r = list.getJSONObject(i);
            JSONObject v = Store.copy(r);
            boolean pending = r.optInt("state") == A_PENDING;
            v.put("iscanback", pending && me.equals(r.optString("staffid")));
            v.put("actionlist", pending && me.equals(r.optString("auditor")) ? actions() : new JSONArray());
            list.put(i, v);
        }
        return answer;
    }

    static Object applyAudit(Request req, JSONObject body) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject row = req.store.get("applies", body.optString("applyid"));
        if (row == null || row.optInt("state") != A_PENDING) {
            return StubServer.fail(2, "该申请已处理");
        }
        if (!staff.optString("id").equals(row.optString("auditor"))) {
            return StubServer.fail(2, "无权审批");
        }
        boolean agree = body.optInt("result") == 0;
        synchronized (req.store) {
            JSONArray decided = new JSONArray().put(new JSONObject()
                    .put("auditorid", staff.optString("id")).put("order", 1).put("result", agree ? 1 : 2)
                    .put("opinion", body.optString("opinion"))
                    .put("audittime", System.currentTimeMillis()));
            // the detail's 已审批人 reads "auditors" (ApplyUtil), its track "approved"
            row.put("state", agree ? A_PASS : A_REJECT).put("applystate", agree ? 2 : 3)
                    .put("nextauditors", new JSONArray()).put("approved", decided).put("auditors", decided);
        }
        FlowModule.decided(req.store, "applies", row, staff, body.optString("opinion"));
        return StubServer.ok();
    }

    private Object applyCancel(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject row = req.store.get("applies", req.json().optString("applyid"));
        if (row == null || !staff.optString("id").equals(row.optString("staffid"))) {
            return StubServer.fail(2, "没有该申请");
        }
        if (row.optInt("state") != A_PENDING) {
            return StubServer.fail(2, "该申请已审批，不能取回");
        }
        row.put("state", A_TAKEN_BACK).put("applystate", 4).put("nextauditors", new JSONArray());
        return StubServer.ok();
    }
}
