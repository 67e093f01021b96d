package com.cyvonia.cam.server.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Shift scheduling and shift swaps of the attendance part. A schedule (seed table
 * "schedules", by deptid) has shifts (seed table "shifts": name, starttime, finishtime). Who works
 * which shift on a day rotates: the k-th staff of the department (by id) works shift
 * (k + day number) mod (shifts + 1), the last value meaning a rest day; an approved swap is kept
 * in "shiftoverrides" (staffid, date, shiftid, "" for rest) and wins over the rotation, as does the
 * manager's putting staff on a shift of a day or taking them off it (/mobile/changeshift).
 * <p>
 * Swap requests ("changeshifts") start waiting (state 0) for the department's manager; the
 * manager agrees (action 1, state 2: the swap is applied) or rejects (action 2, state 3); the
 * applicant can take a waiting request back (action 3, state 4). They are listed as 调班 flows
 * (FlowModule.KINDS) in the manager's 流程中心 and to-dos.
 */
public class AttendScheduleModule implements Module {

    static final String SWAPS = "changeshifts";
    static final String OVERRIDES = "shiftoverrides";
    static final int AGREE = 1, REJECT = 2, WITHDRAW = 3;
    static final int WAITING = 0, PASSED = 2, REJECTED = 3, WITHDRAWN = 4;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/schedulelist", this::scheduleList);
        server.on("/mobile/schedulingtab", this::schedulingTab);
        server.on("/mobile/myscheduling", this::mySchedule);
        server.on("/mobile/schedule", this::dayDetail);
        server.on("/mobile/changeshiftcommit", this::commit);
        server.on("/mobile/changeshiftlist", this::myRequests);
        server.on("/mobile/changeshiftauditlist", this::auditList);
        server.on("/mobile/changeshiftaudit", req -> audit(req, req.json()));
        server.on("/mobile/changework/workrecordlist", this::workRecords);
        server.on("/mobile/schedulestafflist", this::scheduleStaff);
        server.on("/mobile/changeshift", this::changeShift);
        server.on("/mobile/searchshift", this::searchShift);
    }

    /** The staff of a schedule (id; else the asking staff's own), to add to a shift. */
    private Object scheduleStaff(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String id = req.json().optString("id", "");
        JSONObject schedule = id.isEmpty() ? scheduleOf(req.store, staff) : req.store.get("schedules", id);
        if (schedule == null) {
            return StubServer.fail(1, "排班计划不存在");
        }
        return StubServer.ok().put("stafflist", new JSONArray(members(req.store, schedule)));
    }

    /**
     * The manager puts staff on a shift of a day (action 1) or takes them off it (action 0, they
     * rest that day): kept in "shiftoverrides" as an approved swap is.
     */
    private Object changeShift(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject shift = req.store.get("shifts", body.optString("id"));
        if (shift == null) {
            return StubServer.fail(1, "班次不存在");
        }
        JSONObject schedule = req.store.get("schedules", shift.optString("scheduleid"));
        JSONObject dept = schedule == null ? null : req.store.get("depts", schedule.optString("deptid"));
        if (dept == null || !dept.optString("managerid").equals(staff.optString("id"))) {
            return StubServer.fail(1, "您不是该排班的管理员");
        }
        long day = AttendModule.dayStart(body.optLong("date"));
        JSONArray ids = body.optJSONArray("stafflist");
        List<String> members = members(req.store, schedule);
        synchronized (req.store) {
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (members.contains(ids.optString(i))) {
                    override(req.store, ids.optString(i), day, body.optInt("action") == 1 ? shift.optString("id") : "");
                }
            }
        }
        return StubServer.ok();
    }

    /** The shifts of a day (date) of a schedule (id; else the asking staff's own), with their staff. */
    private Object searchShift(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject schedule = body.has("id") ? req.store.get("schedules", body.optString("id"))
                : scheduleOf(req.store, staff);
        long day = AttendModule.dayStart(body.optLong("date", System.currentTimeMillis()));
        JSONArray shifts = new JSONArray();
        for (JSONObject shift : schedule == null ? new ArrayList<JSONObject>() : shiftsOf(req.store, schedule)) {
            shifts.put(new JSONObject().put("id", shift.optString("id")).put("name", shift.optString("name"))
                    .put("scheduleid", schedule.optString("id"))
                    .put("worktime", shift.optString("starttime") + "-" + shift.optString("finishtime"))
                    .put("stafflist", new JSONArray(staffOn(req.store, schedule, day, shift.optString("id")))));
        }
        return StubServer.ok().put("shiftlist", shifts);
    }

    /**
     * Shifts worked in a range (starttime, endtime; default today and six days on), for the staff
     * named (staffids) or oneself, optionally of one shift; type 3 lists rest days instead (of any
     * shift: the shift sent is the one to be taken off); type 2 (换班) lists the shifts of the
     * schedule's other staff (or those named) that differ from the asker's own that day (the shift
     * sent is the one given up).
     */
    private Object workRecords(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject schedule = body.has("scheduleid") ? req.store.get("schedules", body.optString("scheduleid"))
                : scheduleOf(req.store, staff);
        List<String> staffIds = new ArrayList<>();
        JSONArray ids = body.optJSONArray("staffids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            staffIds.add(ids.optString(i));
        }
        boolean rest = body.optInt("type") == 3, swap = body.optInt("type") == 2;
        if (staffIds.isEmpty()) {
            staffIds.addAll(swap && schedule != null ? members(req.store, schedule)
                    : Collections.singletonList(staff.optString("id")));
        }
        if (swap) {
            staffIds.remove(staff.optString("id"));
        }
        long start = AttendModule.dayStart(body.optLong("starttime", System.currentTimeMillis()));
        long end = body.optLong("endtime", start + 7 * AttendModule.DAY - 1);
        List<JSONObject> rows = new ArrayList<>();
        for (long day = start; schedule != null && day <= end; day = AttendModule.nextDay(day)) {
            for (String id : staffIds) {
                String shiftId = shiftOf(req.store, schedule, id, day);
                if (rest != shiftId.isEmpty()
                        || (swap ? shiftId.equals(shiftOf(req.store, schedule, staff.optString("id"), day))
                                : !rest && body.has("shiftid") && !shiftId.equals(body.optString("shiftid")))) {
                    continue;
                }
                JSONObject shift = shiftId.isEmpty() ? null : req.store.get("shifts", shiftId);
                rows.add(new JSONObject().put("id", shiftId).put("scheduleid", schedule.optString("id"))
                        .put("staffid", id).put("name", shift == null ? "休息" : shift.optString("name"))
                        .put("date", day));
            }
        }
        int offset = Math.max(0, body.optInt("offset", 0));
        int limit = body.optInt("limit", rows.size());
        int stop = limit < 0 ? rows.size() : Math.min(rows.size(), offset + limit);
        JSONArray works = new JSONArray();
        for (int i = offset; i < stop; i++) {
            works.put(rows.get(i));
        }
        return StubServer.ok().put("works", works).put("hasmore", stop < rows.size());
    }

    /** The schedules of the staff's department. */
    private Object scheduleList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray list = new JSONArray();
        for (JSONObject s : req.store.findAll("schedules", "deptid", staff.optString("deptid"))) {
            list.put(new JSONObject().put("id", s.optString("id")).put("name", s.optString("name")));
        }
        return StubServer.ok().put("schedule", list);
    }

    /** Who works which shift on each day of a range of one schedule (id, starttime, finishtime). */
    private Object schedulingTab(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject schedule = req.store.get("schedules", body.optString("id"));
        if (schedule == null) {
            return StubServer.fail(1, "排班计划不存在");
        }
        List<JSONObject> shifts = shiftsOf(req.store, schedule);
        JSONArray dates = new JSONArray();
        long finish = body.optLong("finishtime");
        for (long day = AttendModule.dayStart(body.optLong("starttime")); day <= finish;
                day = AttendModule.nextDay(day)) {
            JSONArray dayShifts = new JSONArray();
            for (JSONObject shift : shifts) {
                dayShifts.put(new JSONObject().put("id", shift.optString("id"))
                        .put("stafflist", new JSONArray(staffOn(req.store, schedule, day, shift.optString("id")))));
            }
            dates.put(new JSONObject().put("date", day).put("shift", dayShifts)
                    .put("reststaff", new JSONArray(staffOn(req.store, schedule, day, ""))));
        }
        JSONArray defs = new JSONArray();
        for (JSONObject shift : shifts) {
            defs.put(new JSONObject().put("id", shift.optString("id")).put("name", shift.optString("name"))
                    .put("scheduleid", schedule.optString("id"))
                    .put("starttime", shift.optString("starttime"))
                    .put("finishtime", shift.optString("finishtime")));
        }
        return StubServer.ok().put("schedulingdate", dates).put("schedulingshift", defs);
    }

    /** My days in a range: whether I work and which shift. */
    private Object mySchedule(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject schedule = scheduleOf(req.store, staff);
        JSONArray days = new JSONArray();
        long finish = body.optLong("finishtime");
        for (long day = AttendModule.dayStart(body.optLong("starttime")); schedule != null && day <= finish;
                day = AttendModule.nextDay(day)) {
            String shiftId = shiftOf(req.store, schedule, staff.optString("id"), day);
            JSONObject shift = shiftId.isEmpty() ? null : req.store.get("shifts", shiftId);
            days.put(new JSONObject().put("date", day).put("iswork", shift != null)
                    .put("state", new JSONArray().put(shift == null ? "休息" : shift.optString("name"))));
        }
        return StubServer.ok().put("schedules", days);
    }

    /** One day of my schedule: every shift with its staff, and the staff resting. */
    private Object dayDetail(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject schedule = scheduleOf(req.store, staff);
        if (schedule == null) {
            return StubServer.fail(1, "没有排班计划");
        }
        long day = AttendModule.dayStart(req.json().optLong("date", System.currentTimeMillis()));
        JSONArray shifts = new JSONArray();
        for (JSONObject shift : shiftsOf(req.store, schedule)) {
            shifts.put(new JSONObject().put("id", shift.optString("id")).put("name", shift.optString("name"))
                    .put("scheduleid", schedule.optString("id"))
                    .put("worktime", shift.optString("starttime") + "-" + shift.optString("finishtime"))
                    .put("stafflist", new JSONArray(staffOn(req.store, schedule, day, shift.optString("id")))));
        }
        return StubServer.ok().put("intactscheduling", new JSONObject().put("date", day)
                .put("intactshift", shifts)
                .put("reststaff", new JSONArray(staffOn(req.store, schedule, day, ""))));
    }

    /** A swap request: type, reason, ccs, and the pairs of the change list. */
    private Object commit(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONArray changes = body.optJSONArray("changelist");
        if (changes == null || changes.length() == 0) {
            return StubServer.fail(1, "请选择要调整的班次");
        }
        if (body.optString("reason").trim().isEmpty()) {
            return StubServer.fail(1, "请填写调班理由");
        }
        JSONObject dept = req.store.get("depts", staff.optString("deptid"));
        String manager = dept == null ? "" : dept.optString("managerid");
        if (manager.isEmpty() || manager.equals(staff.optString("id"))) {
            manager = staff.optString("id");
        }
        JSONObject row = req.store.insert(SWAPS, new JSONObject().put("staffid", staff.optString("id"))
                .put("type", body.optInt("type")).put("reason", body.optString("reason").trim())
                .put("ccs", body.optJSONArray("ccs") == null ? new JSONArray() : body.optJSONArray("ccs"))
                .put("changelist", changes).put("state", WAITING).put("auditor", manager)
                .put("approved", new JSONArray()).put("createtime", System.currentTimeMillis()));
        req.server.log("change shift " + row.optString("id") + " by " + staff.optString("name"));
        return StubServer.ok().put("id", row.optString("id"));
    }

    /**
     * My requests: type 0 waiting, 1 passed, 2 rejected, 5 taken back, 3 copied to me; or one
     * request by "id".
     */
    private Object myRequests(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String me = staff.optString("id");
        int type = body.optInt("type");
        List<JSONObject> rows = req.store.where(SWAPS, r -> {
            if (body.has("id")) {
                return r.optString("id").equals(body.optString("id"));
            }
            if (type == 3) {
                return r.optJSONArray("ccs").toString().contains("\"" + me + "\"");
            }
            int state = r.optInt("state");
            return r.optString("staffid").equals(me) && (type == 0 ? state == WAITING
                    : type == 1 ? state == PASSED : type == 2 ? state == REJECTED : state == WITHDRAWN);
        });
        return page(req, rows, me, "changeshiftlist");
    }

    /** Requests for me to approve: type 0 waiting, 1 done, 2 all. */
    private Object auditList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String me = staff.optString("id");
        int type = body.optInt("type");
        List<JSONObject> rows = req.store.where(SWAPS, r -> body.has("id")
                ? r.optString("id").equals(body.optString("id"))
                : r.optString("auditor").equals(me) && r.optInt("state") != WITHDRAWN
                        && (type == 2 || (type == 0) == (r.optInt("state") == WAITING)));
        return page(req, rows, me, "changeshiftlist");
    }

    /** Agrees (1), rejects (2) or takes back (3) a request (also 流程中心's decision, FlowModule.KINDS). */
    static Object audit(Request req, JSONObject body) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject row = req.store.get(SWAPS, body.optString("id"));
        if (row == null) {
            return StubServer.fail(1, "调班申请不存在");
        }
        String me = staff.optString("id");
        int action = body.optInt("action");
        synchronized (req.store) {
            if (row.optInt("state") != WAITING) {
                return StubServer.fail(1, "该申请已处理");
            }
            if (action == WITHDRAW) {
                if (!row.optString("staffid").equals(me)) {
                    return StubServer.fail(1, "只能取回自己的申请");
                }
                row.put("state", WITHDRAWN);
                return StubServer.ok();
            }
            if (!row.optString("auditor").equals(me)) {
                return StubServer.fail(1, "您不是该申请的审批人");
            }
            if (action != AGREE && action != REJECT) {
                return StubServer.fail(1, "操作无效");
            }
            row.optJSONArray("approved").put(new JSONObject().put("auditorid", me)
                    .put("name", staff.optString("name")).put("audittime", System.currentTimeMillis())
                    .put("opinion", body.optString("reason")).put("result", action == AGREE ? 1 : 2)
                    .put("resultstr", action == AGREE ? "同意" : "驳回"));
            if (action == AGREE) {
                apply(req.store, row);
            }
            // the state last, so whoever sees the decision sees its trail and its shifts
            row.put("state", action == AGREE ? PASSED : REJECTED);
        }
        return StubServer.ok();
    }

    /** An approved swap: each original shift moves to the replacement staff/date and back. */
    private static void apply(Store store, JSONObject row) throws JSONException {
        JSONArray changes = row.optJSONArray("changelist");
        for (int i = 0; i < changes.length(); i++) {
            JSONObject c = changes.getJSONObject(i);
            JSONObject schedule = store.get("schedules", c.optString("scheduleid"));
            String staff = c.optString("originalstaff");
            String other = c.optString("changestaff", "");
            long day = AttendModule.dayStart(c.optLong("originaldate"));
            long otherDay = c.has("changedate") ? AttendModule.dayStart(c.optLong("changedate")) : day;
            String shift = c.optString("originalshift");
            if (other.isEmpty() || other.equals(staff)) {
                // rest swap: the staff works the other day's shift and rests this day
                String otherShift = c.optString("changeshift", "");
                override(store, staff, day, "");
                override(store, staff, otherDay, otherShift);
            } else {
                String otherShift = schedule == null ? "" : shiftOf(store, schedule, other, otherDay);
                override(store, staff, day, "");
                override(store, other, day, shift);
                if (otherDay != day || !otherShift.isEmpty()) {
                    override(store, other, otherDay, day == otherDay ? shift : "");
                    override(store, staff, otherDay, otherShift);
                }
            }
        }
    }

    private static void override(Store store, String staff, long day, String shift) throws JSONException {
        for (JSONObject o : store.where(OVERRIDES, o -> o.optString("staffid").equals(staff)
                && o.optLong("date") == day)) {
            store.remove(OVERRIDES, o.optString("id"));
        }
        store.insert(OVERRIDES, new JSONObject().put("staffid", staff).put("date", day).put("shiftid", shift));
    }

    private Object page(Request req, List<JSONObject> rows, String me, String key) throws JSONException {
        JSONObject body = req.json();
        rows.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        int offset = Math.max(0, body.optInt("offset", 0));
        int limit = body.has("limit") ? body.optInt("limit") : rows.size();
        int end = limit < 0 ? rows.size() : Math.min(rows.size(), offset + limit);
        JSONArray list = new JSONArray();
        for (int i = offset; i < end; i++) {
            list.put(view(req.store, rows.get(i), me));
        }
        return StubServer.ok().put(key, list).put("hasmore", end < rows.size());
    }

    /** A request as the lists show it, with the actions the viewer may take. */
    static JSONObject view(Store store, JSONObject r, String me) throws JSONException {
        JSONArray changes = new JSONArray();
        JSONArray list = r.optJSONArray("changelist");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            JSONObject shift = store.get("shifts", c.optString("originalshift"));
            JSONObject other = store.get("shifts", c.optString("changeshift", ""));
            changes.put(new JSONObject().put("originaldate", c.optLong("originaldate"))
                    .put("originalshift", shift == null ? c.optString("originalshift") : shift.optString("name"))
                    .put("originalstaff", c.optString("originalstaff"))
                    .put("changedate", c.optLong("changedate", c.optLong("originaldate")))
                    .put("changeshift", other == null ? "休息" : other.optString("name"))
                    .put("changestaff", c.optString("changestaff", ""))
                    .put("state", new String[] {"待审批", "审批中", "已通过", "已驳回", "已取回"}[r.optInt("state")]));
        }
        JSONArray actions = new JSONArray();
        if (r.optInt("state") == WAITING) {
            if (r.optString("auditor").equals(me)) {
                actions.put(new JSONObject().put("action", AGREE).put("name", "同意").put("color", 0x3399ff));
                actions.put(new JSONObject().put("action", REJECT).put("name", "驳回").put("color", 0xff6633)
                        .put("rows", new JSONArray().put(new JSONObject().put("type", 2).put("title", "驳回理由")
                                .put("requireresponse", true).put("responselength", 30))));
            } else if (r.optString("staffid").equals(me)) {
                actions.put(new JSONObject().put("action", WITHDRAW).put("name", "取回").put("color", 0xff6633)
                        .put("hintstr", "确定取回这个调班申请吗？"));
            }
        }
        return new JSONObject().put("id", r.optString("id")).put("type", r.optInt("type"))
                .put("reason", r.optString("reason")).put("ccs", r.optJSONArray("ccs"))
                .put("staffid", r.optString("staffid")).put("state", r.optInt("state"))
                .put("nextauditors", r.optInt("state") == WAITING
                        ? new JSONArray().put(r.optString("auditor")) : new JSONArray())
                .put("approved", r.optJSONArray("approved")).put("actionlist", actions)
                .put("changelist", changes);
    }

    // ---- the rotation ----

    static JSONObject scheduleOf(Store store, JSONObject staff) {
        return store.find("schedules", "deptid", staff.optString("deptid"));
    }

    static List<JSONObject> shiftsOf(Store store, JSONObject schedule) {
        List<JSONObject> shifts = store.findAll("shifts", "scheduleid", schedule.optString("id"));
        shifts.sort((a, b) -> a.optString("starttime").compareTo(b.optString("starttime")));
        return shifts;
    }

    private static List<String> members(Store store, JSONObject schedule) {
        List<String> ids = new ArrayList<>();
        for (JSONObject s : store.findAll("staffs", "deptid", schedule.optString("deptid"))) {
            ids.add(s.optString("id"));
        }
        ids.sort(null);
        return ids;
    }

    /** The shift id the staff works that day, "" for rest. */
    static String shiftOf(Store store, JSONObject schedule, String staffId, long day) {
        for (JSONObject o : store.where(OVERRIDES, o -> o.optString("staffid").equals(staffId)
                && o.optLong("date") == day)) {
            return o.optString("shiftid");
        }
        List<String> ids = members(store, schedule);
        int k = ids.indexOf(staffId);
        if (k < 0) {
            return "";
        }
        List<JSONObject> shifts = shiftsOf(store, schedule);
        long dayNumber = Math.floorDiv(day + java.util.TimeZone.getDefault().getOffset(day), AttendModule.DAY);
        int slot = (int) Math.floorMod(k + dayNumber, (long) shifts.size() + 1);
        return slot < shifts.size() ? shifts.get(slot).optString("id") : "";
    }

    /** The staff working the shift that day ("" = resting). */
    private static List<String> staffOn(Store store, JSONObject schedule, long day, String shiftId) {
        List<String> out = new ArrayList<>();
        for (String id : members(store, schedule)) {
            if (shiftOf(store, schedule, id, day).equals(shiftId)) {
                out.add(id);
            }
        }
        return out;
    }
}
