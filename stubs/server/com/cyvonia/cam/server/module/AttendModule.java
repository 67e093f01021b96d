package com.cyvonia.cam.server.module;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the attendance part: the check rules of the home tab, clock in and out,
 * today's check counts and punch list, my attendance by day, the attendance ranking with likes,
 * and the abnormal count. Checks are kept in the table "checks" (staffid, checktype 0 in / 1 out,
 * checktime, lat, lng, location, memo, result); the rule of a staff comes from the seed table
 * "rules" (by deptid): work hours "ontime"/"offtime" and a check place (latitude, longitude,
 * radius in metres).
 * <p>
 * Rules of a check: outside the radius without a memo the app is told 321 with the distance (it
 * then asks the user for a memo and sends the check again); with a memo it is kept as "外勤". A
 * check on the WiFi of a picked WiFi point of the rule ("wifipoints", its "ruleid", the mac the
 * app sends) is on site as one in the radius; the check keeps the ssid and mac sent.
 * A check-in after the start time is "迟到", a check-out before the end time "早退".
 * At the place of a project the staff is on, a check is answered "isproject" (the app opens its
 * project check screen); the check that screen posts is kept, with the project's attendance record
 * of the day (ProjectModule). A check-in at the place of a customer allocated to the staff
 * (CustomerModule) is answered "isasscus" with those customers (the customer check screen); the check
 * that screen posts is on site and kept with its customer, work type and content (cusid, custype,
 * cuscontent). A clock-out by the leader or a member of a running task, while the task setting asks
 * for hours, is answered "ismission" (the task check screen); the hours and progress its check-out
 * posts ("missions") are kept with the tasks (MissionModule); away, it is "外勤" without a memo too.
 */
public class AttendModule implements Module {

    static final String CHECKS = "checks";
    static final String LIKES = "attendlikes";
    static final int OUT_OF_RANGE = 321;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/rules", this::rules);
        server.on("/mobile/getchecktimes", this::checkTimes);
        server.on("/mobile/check", this::check);
        server.on("/mobile/checklist", this::checkList);
        server.on("/mobile/attendance", this::attendance);
        server.on("/mobile/atd/abnormalcount", this::abnormalCount);
        server.on("/mobile/ranking/list", this::ranking);
        server.on("/mobile/ranking/like", this::like);
        server.on("/mobile/ranking/msglist", this::likeMessages);
        server.on("/mobile/attcount", this::monthCount);
        server.on("/mobile/track", this::track);
        server.on("/mobile/auth/managedept", this::manageDepts);
        server.on("/mobile/atdsum", this::abnormalSum);
        server.on("/mobile/atdauditlist", this::auditList);
        server.on("/mobile/atdaudit", this::audit);
        server.on("/mobile/locationlist", this::locationList);
        server.on("/mobile/locationpick", this::locationPick);
        server.on("/mobile/atdcheck", this::teamCalendar);
        server.on("/mobile/atdcheck/list", this::teamDays);
        server.on("/mobile/statistics/detail", this::teamDayDetail);
        server.on("/mobile/lock/verifycode", this::lockCode);
        server.on("/mobile/lock/setpassword", this::lockPassword);
        server.on("/mobile/statistics/check", this::deptStatistics);
        server.on("/mobile/checklistmap", this::teamMap);
        server.on("/mobile/checklistabnormal", this::teamNotLocated);
        server.on("/mobile/nextremind", this::nextRemind);
        server.on("/mobile/attendance/chat/list", this::chatList);
        server.on("/mobile/attendance/chat/add", this::chatAdd);
        server.on("/mobile/atdaddmemo", this::addMemo);
        server.on("/mobile/statistics/dept", this::deptDetailDepts);
    }

    /** Where the team members (the manager's, else one's department) last checked today. */
    private Object teamMap(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        long today = dayStart(System.currentTimeMillis());
        JSONArray list = new JSONArray();
        for (JSONObject staff : teamOrDept(req.store, self)) {
            List<JSONObject> checks = checksOf(req.store, staff.optString("id"), today, nextDay(today));
            for (int i = checks.size() - 1; i >= 0; i--) {
                JSONObject c = checks.get(i);
                if (c.optDouble("lat", 0) != 0 || c.optDouble("lng", 0) != 0) {
                    list.put(new JSONObject().put("staffid", staff.optString("id"))
                            .put("lat", c.optDouble("lat")).put("lng", c.optDouble("lng"))
                            .put("location", c.optString("location")).put("memo", c.optString("memo"))
                            .put("checktype", c.optInt("checktype")).put("checktime", c.optLong("checktime")));
                    break;
                }
            }
        }
        return StubServer.ok().put("colleagues", list);
    }

    /** The team members not on the map today: no check yet (no checktype), or no position. */
    private Object teamNotLocated(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        long today = dayStart(System.currentTimeMillis());
        JSONArray list = new JSONArray();
        for (JSONObject staff : teamOrDept(req.store, self)) {
            List<JSONObject> checks = checksOf(req.store, staff.optString("id"), today, nextDay(today));
            JSONObject row = new JSONObject().put("staffid", staff.optString("id"))
                    .put("staffname", staff.optString("name")).put("cellphone", staff.optString("cellphone"));
            if (checks.isEmpty()) {
                list.put(row);
                continue;
            }
            boolean located = false;
            for (JSONObject c : checks) {
                located |= c.optDouble("lat", 0) != 0 || c.optDouble("lng", 0) != 0;
            }
            if (!located) {
                JSONObject last = checks.get(checks.size() - 1);
                list.put(row.put("checktype", last.optInt("checktype")).put("checktime", last.optLong("checktime")));
            }
        }
        return StubServer.ok().put("stafflist", list);
    }

    private static List<JSONObject> teamOrDept(Store store, JSONObject staff) {
        List<JSONObject> team = teamOf(store, staff);
        return team.isEmpty() ? store.findAll("staffs", "deptid", staff.optString("deptid")) : team;
    }

    /**
     * Department statistics for a manager: the sub-departments of "dept" (all the manager runs for
     * the all-zero id), each with its head count, the attendance needed and real, and the check
     * results counted, on the day of "time" (type 0) or in its month (type 1).
     */
    private Object deptStatistics(Request req) throws JSONException {
        JSONObject manager = req.staff();
        if (manager == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String deptId = body.optString("dept", "");
        List<JSONObject> depts = new ArrayList<>();
        if (deptId.isEmpty() || deptId.matches("0+")) {
            depts.addAll(req.store.findAll("depts", "managerid", manager.optString("id")));
        } else {
            depts.addAll(req.store.findAll("depts", "parentid", deptId));
            if (depts.isEmpty() && req.store.get("depts", deptId) != null) {
                depts.add(req.store.get("depts", deptId));
            }
        }
        long time = body.optLong("time", System.currentTimeMillis());
        long start = dayStart(time), end = nextDay(start);
        if (body.optInt("type") == 1) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(start);
            c.set(Calendar.DAY_OF_MONTH, 1);
            start = c.getTimeInMillis();
            c.add(Calendar.MONTH, 1);
            end = Math.min(c.getTimeInMillis(), nextDay(dayStart(System.currentTimeMillis())));
        }
        String[] names = { "正常", "迟到", "早退", "外勤" };
        JSONArray list = new JSONArray();
        for (JSONObject dept : depts) {
            List<JSONObject> staffs = req.store.findAll("staffs", "deptid", dept.optString("id"));
            JSONObject rule = staffs.isEmpty() ? null : ruleOf(req.store, staffs.get(0));
            int need = 0, real = 0;
            int[][] counts = new int[names.length][2];
            for (long day = start; day < end; day = nextDay(day)) {
                if (isWorkday(rule, day)) {
                    need += staffs.size();
                }
                for (JSONObject staff : staffs) {
                    boolean in = false;
                    for (JSONObject c : checksOf(req.store, staff.optString("id"), day, nextDay(day))) {
                        int type = c.optInt("checktype");
                        in |= type == 0;
                        String result = c.optString("result");
                        for (int k = 0; k < names.length; k++) {
                            if (result.contains(names[k])) {
                                counts[k][type]++;
                            }
                        }
                    }
                    if (in) {
                        real++;
                    }
                }
            }
            JSONArray checks = new JSONArray();
            for (int k = 0; k < names.length; k++) {
                checks.put(new JSONObject().put("name", names[k]).put("checkin", counts[k][0])
                        .put("checkout", counts[k][1]).put("color", k));
            }
            list.put(new JSONObject().put("dept", dept.optString("id")).put("deptname", dept.optString("name"))
                    .put("headcount", staffs.size())
                    .put("hassubdept", req.store.find("depts", "parentid", dept.optString("id")) != null)
                    .put("sum", need).put("attendance", real).put("checklist", checks)
                    .put("otherlist", away(req.store, staffs, start, end)).put("checkexplainlist", new JSONArray()));
        }
        return StubServer.ok().put("list", list);
    }

    private final java.security.SecureRandom random = new java.security.SecureRandom();

    /** A code to set the screen-lock password, "sent" by SMS to the staff's phone. */
    private Object lockCode(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (req.store) {
            staff.put("lockcode", code).put("lockcodetime", System.currentTimeMillis());
        }
        req.server.log("SMS to " + staff.optString("cellphone") + ": 验证码 " + code);
        return StubServer.ok().put("available_time", 60);
    }

    /** Sets the screen-lock password (six digits) with the code sent in the last 10 minutes. */
    private Object lockPassword(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String code = body.optString("verifycode");
        String password = body.optString("password");
        synchronized (req.store) {
            if (!staff.has("lockcode") || !staff.optString("lockcode").equals(code)
                    || System.currentTimeMillis() - staff.optLong("lockcodetime") > 10 * 60 * 1000L) {
                return StubServer.fail(104, "验证码错误或已过期");
            }
            if (!password.matches("\\d{6}")) {
                return StubServer.fail(1, "请输入6位数字密码");
            }
            staff.remove("lockcode");
            staff.put("lockpassword", password);
        }
        return StubServer.ok();
    }

    /** The team's days of a range for the calendar: situation 1 where a check was abnormal. */
    private Object teamCalendar(Request req) throws JSONException {
        JSONObject manager = req.staff();
        if (manager == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONArray list = new JSONArray();
        long finish = Math.min(body.optLong("finishtime"), System.currentTimeMillis());
        for (long day = dayStart(body.optLong("starttime")); day <= finish; day = nextDay(day)) {
            boolean abnormal = !teamAbnormal(req.store, manager, day, nextDay(day)).isEmpty();
            list.put(new JSONObject().put("date", day).put("situation", abnormal ? 1 : 0));
        }
        return StubServer.ok().put("list", list);
    }

    /** Each team member's day of a range: first check-in, last check-out, the day's summary. */
    private Object teamDays(Request req) throws JSONException {
        JSONObject manager = req.staff();
        if (manager == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONArray list = new JSONArray();
        long finish = Math.min(body.optLong("finishtime"), System.currentTimeMillis());
        for (long day = dayStart(body.optLong("starttime")); day <= finish; day = nextDay(day)) {
            for (JSONObject staff : teamOf(req.store, manager)) {
                List<JSONObject> checks = checksOf(req.store, staff.optString("id"), day, nextDay(day));
                long in = 0, out = 0;
                boolean abnormal = false;
                StringBuilder results = new StringBuilder();
                for (JSONObject c : checks) {
                    if (c.optInt("checktype") == 0 && in == 0) {
                        in = c.optLong("checktime");
                    } else if (c.optInt("checktype") == 1) {
                        out = c.optLong("checktime");
                    }
                    if (!"正常".equals(c.optString("result"))) {
                        abnormal = true;
                        results.append(results.length() > 0 ? "、" : "").append(c.optString("result"));
                    }
                }
                list.put(new JSONObject().put("date", day).put("staffid", staff.optString("id"))
                        .put("checkin", in).put("checkout", out)
                        .put("principal", checks.isEmpty() ? "未打卡" : abnormal ? results.toString() : "正常")
                        .put("additional", "").put("isabnormal", abnormal || checks.isEmpty()));
            }
        }
        return StubServer.ok().put("list", list);
    }

    /**
     * The check-in and check-out of each team member (of one department, "dept", if named) on the
     * day of "time": result type 0 normal, 1 doubtful (late, early, field), 2 missing.
     */
    private Object teamDayDetail(Request req) throws JSONException {
        JSONObject manager = req.staff();
        if (manager == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        long day = dayStart(body.optLong("time", System.currentTimeMillis()));
        String dept = body.optString("dept", "");
        JSONArray list = new JSONArray();
        for (JSONObject staff : teamOf(req.store, manager)) {
            if (!dept.isEmpty() && !dept.equals(staff.optString("deptid"))) {
                continue;
            }
            List<JSONObject> checks = checksOf(req.store, staff.optString("id"), day, nextDay(day));
            JSONObject d = req.store.get("depts", staff.optString("deptid"));
            list.put(new JSONObject().put("staffid", staff.optString("id")).put("name", staff.optString("name"))
                    .put("deptname", d == null ? "" : d.optString("name"))
                    .put("checkin", turn(checks, 0)).put("checkout", turn(checks, 1)));
        }
        return StubServer.ok().put("list", list);
    }

    private static JSONObject turn(List<JSONObject> checks, int type) throws JSONException {
        JSONArray all = new JSONArray();
        JSONObject shown = null;
        for (JSONObject c : checks) {
            if (c.optInt("checktype") == type) {
                all.put(new JSONObject().put("name", c.optString("result")).put("time", c.optLong("checktime")));
                if (shown == null || type == 1) {
                    shown = c;
                }
            }
        }
        if (shown == null) {
            return new JSONObject().put("type", 2).put("name", type == 0 ? "未签到" : "未签退")
                    .put("time", "").put("checklist", all);
        }
        boolean normal = "正常".equals(shown.optString("result"));
        return new JSONObject().put("type", normal ? 0 : 1).put("name", shown.optString("result"))
                .put("time", timeOf(shown.optLong("checktime"))).put("checklist", all);
    }

    /**
     * The check places of the staff's department to collect: state 3 not collected yet, 0 a
     * collected place waiting for approval, 1 approved, 2 rejected.
     */
    private Object locationList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray list = new JSONArray();
        for (JSONObject l : req.store.findAll("locations", "deptid", staff.optString("deptid"))) {
            list.put(new JSONObject().put("locationid", l.optString("id"))
                    .put("locationtitle", l.optString("title")).put("state", l.optInt("state", 3)));
        }
        return StubServer.ok().put("locationlist", list);
    }

    /** Collects a place: its position as the phone located it, then waiting for approval. */
    private Object locationPick(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject place = req.store.get("locations", body.optString("locationid"));
        if (place == null) {
            return StubServer.fail(1, "地点不存在");
        }
        double lat = body.optDouble("lat", 0), lng = body.optDouble("lng", 0);
        if (lat == 0 && lng == 0) {
            return StubServer.fail(1, "未取到位置，请稍后再试");
        }
        synchronized (req.store) {
            place.put("lat", lat).put("lng", lng).put("accuracy", body.optDouble("accuracy", 0))
                    .put("method", body.optString("postion_method")).put("state", 0)
                    .put("collector", staff.optString("id"));
        }
        return StubServer.ok();
    }

    /** The staff of the departments the manager runs (with sub-departments). */
    static List<JSONObject> teamOf(Store store, JSONObject manager) {
        List<String> depts = new ArrayList<>();
        for (JSONObject d : store.findAll("depts", "managerid", manager.optString("id"))) {
            depts.add(d.optString("id"));
        }
        for (int i = 0; i < depts.size(); i++) {
            for (JSONObject sub : store.findAll("depts", "parentid", depts.get(i))) {
                if (!depts.contains(sub.optString("id"))) {
                    depts.add(sub.optString("id"));
                }
            }
        }
        return store.where("staffs", s -> depts.contains(s.optString("deptid")));
    }

    private static List<JSONObject> teamAbnormal(Store store, JSONObject manager, long start, long finish) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject staff : teamOf(store, manager)) {
            for (JSONObject c : checksOf(store, staff.optString("id"), start, finish)) {
                if (!"正常".equals(c.optString("result"))) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /** The team's abnormal checks per day of a range: how many, and how many not yet audited. */
    private Object abnormalSum(Request req) throws JSONException {
        JSONObject manager = req.staff();
        if (manager == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONArray sums = new JSONArray();
        long finish = body.optLong("finishtime");
        for (long day = dayStart(body.optLong("starttime")); day <= finish; day = nextDay(day)) {
            int total = 0, unaudited = 0;
            for (JSONObject c : teamAbnormal(req.store, manager, day, nextDay(day))) {
                total++;
                if (!c.has("audresult")) {
                    unaudited++;
                }
            }
            if (total > 0) {
                sums.put(new JSONObject().put("date", day).put("unaudexc", unaudited).put("totalexc", total));
            }
        }
        return StubServer.ok().put("sumlist", sums);
    }

    /**
     * The team's abnormal checks of a range to audit: status 1 waiting (or "unaudited" true), 2
     * audited, else all.
     */
    private Object auditList(Request req) throws JSONException {
        JSONObject manager = req.staff();
        if (manager == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        int status = body.optBoolean("unaudited") ? 1 : body.optInt("status", 0);
        JSONArray list = new JSONArray();
        for (JSONObject c : teamAbnormal(req.store, manager, body.optLong("starttime"),
                body.optLong("finishtime") + 1)) {
            boolean audited = c.has("audresult");
            if ((status == 1 && audited) || (status == 2 && !audited)) {
                continue;
            }
            JSONObject staff = req.store.get("staffs", c.optString("staffid"));
            JSONObject dept = staff == null ? null : req.store.get("depts", staff.optString("deptid"));
            list.put(new JSONObject().put("attendanceid", c.optString("id"))
                    .put("staffid", c.optString("staffid"))
                    .put("staffname", staff == null ? "" : staff.optString("name"))
                    .put("deptname", dept == null ? "" : dept.optString("name"))
                    .put("turnname", c.optString("turnname")).put("checktype", c.optInt("checktype"))
                    .put("checktime", c.optLong("checktime")).put("date", dayStart(c.optLong("checktime")))
                    .put("atdresult", c.optString("result")).put("unaudited", !audited)
                    .put("audresult", c.optString("audresult", "")).put("mark", c.optString("mark", ""))
                    .put("location", c.optString("location")).put("lat", c.optDouble("lat", 0))
                    .put("lng", c.optDouble("lng", 0)).put("accuracy", c.optDouble("accuracy", 0))
                    .put("memo", c.optString("memo")).put("canaudit", true));
        }
        JSONArray types = new JSONArray();
        for (String t : new String[] { "正常", "迟到", "早退", "外勤", "旷工" }) {
            types.put(new JSONObject().put("name", t).put("des", "核对为" + t));
        }
        return StubServer.ok().put("atdauditlist", list).put("resulttypelist", types);
    }

    /** Audits one (attendanceid) or several (attendance_ids) checks of the team; the reply names the auditor and the time. */
    private Object audit(Request req) throws JSONException {
        JSONObject manager = req.staff();
        if (manager == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String result = body.optString("audresult", "").trim();
        if (result.isEmpty()) {
            return StubServer.fail(1, "请选择核对结果");
        }
        List<String> ids = new ArrayList<>();
        JSONArray many = body.optJSONArray("attendance_ids");
        for (int i = 0; many != null && i < many.length(); i++) {
            ids.add(many.optString(i));
        }
        if (body.has("attendanceid")) {
            ids.add(body.optString("attendanceid"));
        }
        List<String> team = new ArrayList<>();
        for (JSONObject s : teamOf(req.store, manager)) {
            team.add(s.optString("id"));
        }
        synchronized (req.store) {
            for (String id : ids) {
                JSONObject c = req.store.get(CHECKS, id);
                if (c == null || !team.contains(c.optString("staffid"))) {
                    return StubServer.fail(1, "无权核对该考勤");
                }
            }
            for (String id : ids) {
                req.store.get(CHECKS, id).put("audresult", result).put("mark", body.optString("mark", ""))
                        .put("auditor", manager.optString("id"));
            }
        }
        return StubServer.ok().put("auditinfolist", new JSONArray().put(new JSONObject()
                .put("auditor", manager.optString("name")).put("audittime", System.currentTimeMillis())));
    }

    /** The departments the staff manages, with their sub-departments. */
    private Object manageDepts(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        List<String> ids = new ArrayList<>();
        for (JSONObject d : req.store.findAll("depts", "managerid", staff.optString("id"))) {
            ids.add(d.optString("id"));
        }
        for (int i = 0; i < ids.size(); i++) {
            for (JSONObject sub : req.store.findAll("depts", "parentid", ids.get(i))) {
                if (!ids.contains(sub.optString("id"))) {
                    ids.add(sub.optString("id"));
                }
            }
        }
        return StubServer.ok().put("depts", new JSONArray(ids));
    }

    // ---- rules and checks ----

    /** The rule of the staff's department, or the tenant's first rule. */
    static JSONObject ruleOf(Store store, JSONObject staff) {
        JSONObject rule = store.find("rules", "deptid", staff.optString("deptid"));
        if (rule == null) {
            List<JSONObject> all = store.all("rules");
            rule = all.isEmpty() ? null : all.get(0);
        }
        return rule;
    }

    /** The turns the home tab's check card shows: one per rule, with its times and place. */
    private Object rules(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray rules = new JSONArray();
        JSONObject rule = ruleOf(req.store, staff);
        if (rule != null) {
            String on = rule.optString("ontime", "09:00");
            String off = rule.optString("offtime", "18:00");
            JSONArray locations = new JSONArray();
            if (rule.has("latitude")) {
                locations.put(new JSONObject().put("name", rule.optString("address"))
                        .put("lat", rule.optDouble("latitude")).put("lng", rule.optDouble("longitude"))
                        .put("accuracy", rule.optInt("radius")));
            }
            rules.put(new JSONObject().put("turnname", rule.optString("name"))
                    .put("desc", new JSONArray().put("上班 " + on).put("下班 " + off))
                    .put("permission", true)
                    .put("checkintime", on).put("checkouttime", off)
                    .put("worktime", "上班时间:" + on + "-" + off)
                    .put("workfrom", todayAt(on)).put("workto", todayAt(off))
                    .put("locations", locations));
        }
        return StubServer.ok().put("rules", rules);
    }

    /**
     * Today's check-in and check-out counts, and whether each is still needed: the signed-in
     * staff's, or each of the staff list sent.
     */
    private Object checkTimes(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray staffs = req.json().optJSONArray("stafflist");
        if (staffs != null) {
            // today's checks of the staff list (the manager's 当日打卡), by staff id
            JSONObject each = new JSONObject();
            for (int i = 0; i < staffs.length(); i++) {
                each.put(staffs.optString(i), counts(req.store, staffs.optString(i)));
            }
            return StubServer.ok().put("checktimes_list", each);
        }
        return StubServer.ok().put("checktimes", counts(req.store, staff.optString("id")));
    }

    private static JSONObject counts(Store store, String staffId) throws JSONException {
        int in = 0, out = 0;
        for (JSONObject c : checksOf(store, staffId, dayStart(System.currentTimeMillis()),
                dayStart(System.currentTimeMillis()) + DAY)) {
            if (c.optInt("checktype") == 0) {
                in++;
            } else {
                out++;
            }
        }
        return new JSONObject().put("CHECK_IN", in).put("CHECK_OUT", out)
                .put("needcheckin", in == 0).put("needcheckout", true);
    }

    /** Clock in (checktype 0) or out (1). */
    private Object check(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        int type = body.optInt("checktype", -1);
        if (type != 0 && type != 1) {
            return StubServer.fail(1, "打卡类型错误");
        }
        double lat = body.optDouble("lat", 0), lng = body.optDouble("lng", 0);
        String memo = body.optString("memo", "").trim();
        String location = body.optString("location", "");
        long now = System.currentTimeMillis();
        JSONObject rule = ruleOf(req.store, staff);
        // at an allocated customer's place: the customer check screen first (clock-in); its post
        // carries cusid, custype and cuscontent
        List<JSONObject> customers = CustomerModule.customersAt(req.store, staff.optString("id"), lat, lng);
        if (!customers.isEmpty() && type == 0 && !body.has("cusid")) {
            JSONArray cuslist = new JSONArray();
            for (JSONObject c : customers) {
                cuslist.put(CustomerModule.checkCustomer(c));
            }
            return StubServer.ok().put("isasscus", true).put("cuslist", cuslist);
        }
        // at a project's place: the project check screen first (headquarters mode: check-outs only);
        // its post (CheckBaseActivity) carries projectid or works
        JSONObject project = ProjectModule.projectAt(req.store, staff.optString("id"), lat, lng);
        if (project != null && !body.has("projectid") && !body.has("works")
                && (type == 1 || req.tenant().optInt("projectcheckmodel") != 1)) {
            return StubServer.ok().put("isproject", true).put("project", new JSONObject()
                    .put("id", project.optString("id")).put("name", project.optString("name")));
        }
        // the place first: away from the rule's place (and on none of its WiFi points)
        JSONObject away = null;
        if (rule != null && rule.has("latitude") && project == null && customers.isEmpty()) {
            boolean located = lat != 0 || lng != 0;
            double distance = located ? distance(lat, lng, rule.optDouble("latitude"),
                    rule.optDouble("longitude")) : Double.MAX_VALUE;
            if (distance > rule.optDouble("radius", 300) && !onWifiPoint(req.store, rule, body.optString("mac"))) {
                String where = located ? "距考勤地点" + rule.optString("address") + "约"
                        + Math.round(distance) + "米" : "未取到您的位置";
                away = StubServer.fail(OUT_OF_RANGE, "不在考勤范围内").put("description",
                        where + "，请填写备注后提交");
            }
        }
        // a clock-out of a running task's leader or member while the task setting asks for hours:
        // the task check screen first (away without a memo: with the place's result, which it shows
        // and, on 321, asks no memo for); its post carries "missions", kept as 外勤 when away
        if (type == 1 && !body.has("missions") && !body.has("works")
                && req.store.setting("missionsetting").optBoolean("iswritehour")
                && !MissionModule.checkMissionsOf(req.store, staff.optString("id")).isEmpty()) {
            return (away != null && memo.isEmpty() ? away : StubServer.ok()).put("ismission", true);
        }
        List<String> results = new ArrayList<>();
        if (away != null) {
            if (memo.isEmpty() && !body.has("missions")) {
                return away;
            }
            results.add("外勤");
        }
        if (rule != null) {
            if (type == 0 && now > todayAt(rule.optString("ontime", "09:00")) + 60_000) {
                results.add("迟到");
            } else if (type == 1 && now < todayAt(rule.optString("offtime", "18:00"))) {
                results.add("早退");
            }
        }
        String result = results.isEmpty() ? "正常" : String.join("、", results);
        JSONObject row = req.store.insert(CHECKS, new JSONObject()
                .put("staffid", staff.optString("id")).put("checktype", type).put("checktime", now)
                .put("lat", lat).put("lng", lng).put("accuracy", body.optDouble("accuracy", 0))
                .put("location", location.isEmpty() ? "无" : location).put("memo", memo)
                .put("turnname", body.optString("turnname")).put("result", result)
                .put("ssid", body.optString("ssid")).put("mac", body.optString("mac"))
                .put("cusid", body.optString("cusid")).put("custype", body.optString("custype"))
                .put("cuscontent", body.optString("cuscontent")));
        req.server.log("check " + (type == 0 ? "in " : "out ") + staff.optString("name") + " " + result);
        ProjectModule.keepProjectChecks(req.store, staff, body, now);
        MissionModule.keepCheckMissions(req.store, staff, body.optJSONArray("missions"), row.optString("id"), now);
        JSONObject counts = counts(req.store, staff.optString("id"));
        return StubServer.ok().put("checktime", now).put("location", row.optString("location"))
                .put("memo", memo).put("checkrecordid", row.optString("id"))
                .put("description", results.isEmpty() ? ""
                        : (type == 0 ? "签到" : "签退") + "成功，" + result)
                .put("needcheckin", counts.optBoolean("needcheckin"))
                .put("needcheckout", counts.optBoolean("needcheckout"))
                .put("autocheck", 0)
                .put("nexttime", nextReminder(rule, type, now)).put("remindtype", type == 0 ? 1 : 0);
    }

    /** Whether this mac is that of a WiFi point of the rule that has been picked (WifiPickModule). */
    private static boolean onWifiPoint(Store store, JSONObject rule, String mac) {
        for (JSONObject point : mac.isEmpty() ? new ArrayList<JSONObject>() : store.findAll("wifipoints", "mac", mac)) {
            if (point.optInt("state") != 0 && rule.optString("id").equals(point.optString("ruleid"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The next clock reminder after a check: after clocking in, the end of today's work (remind
     * type 1); after clocking out, ten minutes before the next workday's start (type 0); 0 if the
     * rule has no hours.
     */
    static long nextReminder(JSONObject rule, int checkType, long now) {
        if (rule == null) {
            return 0;
        }
        if (checkType == 0) {
            long off = todayAt(rule.optString("offtime", "18:00"));
            return off > now ? off : 0;
        }
        long day = nextDay(dayStart(now));
        for (int i = 0; i < 7 && !isWorkday(rule, day); i++) {
            day = nextDay(day);
        }
        return day + (todayAt(rule.optString("ontime", "09:00")) - dayStart(now)) - 10 * 60 * 1000L;
    }

    private static final String[] REMIND_KEYS = {"remind_checkin", "remind_checkout", "accept_push",
            "remind_checkin_time", "remind_checkout_time", "advance_minutes", "defer_minutes", "check_interval"};

    /**
     * /mobile/nextremind: the staff's clock reminder settings as the settings screen sends them
     * (kept in "reminds"; an empty body asks with the kept ones) and the next reminder they give
     * from the rule's hours on a workday: {nexttime, remindtype 0 clock in / 1 clock out}, or 0 and
     * -1 when none is on.
     */
    private Object nextRemind(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject set = req.store.find("reminds", "staffid", staff.optString("id"));
        if (body.has("remind_checkin")) {
            if (set == null) {
                set = req.store.insert("reminds", new JSONObject().put("staffid", staff.optString("id")));
            }
            synchronized (req.store) {
                for (String key : REMIND_KEYS) {
                    set.remove(key);
                    if (body.has(key)) {
                        set.put(key, body.get(key));
                    }
                }
            }
        }
        JSONObject rule = ruleOf(req.store, staff);
        long now = System.currentTimeMillis(), next = 0;
        int type = -1;
        for (long day = dayStart(now), i = 0; set != null && rule != null && next == 0 && i < 8; i++, day = nextDay(day)) {
            if (!isWorkday(rule, day)) {
                continue;
            }
            long in = remindAt(set, "remind_checkin", "remind_checkin_time", "advance_minutes", -1,
                    rule.optString("ontime", "09:00"), day);
            long out = remindAt(set, "remind_checkout", "remind_checkout_time", "defer_minutes", 1,
                    rule.optString("offtime", "18:00"), day);
            if (in > now) {
                next = in;
                type = 0;
            }
            if (out > now && (next == 0 || out < next)) {
                next = out;
                type = 1;
            }
        }
        return StubServer.ok().put("nexttime", next).put("remindtype", type);
    }

    /** One turn's reminder on a day: at its fixed "HH:mm", else minutes before (-1) or after (1) the rule's time; 0 if off. */
    private static long remindAt(JSONObject set, String on, String fixed, String minutes, int sign, String ruleTime,
            long day) {
        if (!set.optBoolean(on)) {
            return 0;
        }
        String at = set.optString(fixed, "");
        long time = day + todayAt(at.isEmpty() ? ruleTime : at) - dayStart(System.currentTimeMillis());
        return at.isEmpty() ? time + sign * set.optInt(minutes) * 60000L : time;
    }

    /** The punch list: one record (checkid), a staff's or one's own, today or in a range. */
    private Object checkList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        List<JSONObject> rows;
        if (body.has("checkid")) {
            rows = new ArrayList<>();
            JSONObject row = req.store.get(CHECKS, body.optString("checkid"));
            if (row != null) {
                rows.add(row);
            }
        } else {
            String staffId = body.optString("staffid", staff.optString("id"));
            long start = body.has("starttime") ? body.optLong("starttime")
                    : dayStart(System.currentTimeMillis());
            long finish = body.has("finishtime") ? body.optLong("finishtime") : start + DAY;
            rows = checksOf(req.store, staffId, start, finish);
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : rows) {
            list.put(new JSONObject().put("checktype", c.optInt("checktype"))
                    .put("checktime", c.optLong("checktime")).put("location", c.optString("location"))
                    .put("lat", c.optDouble("lat")).put("lng", c.optDouble("lng"))
                    .put("accuracy", c.optDouble("accuracy", 0))
                    .put("memo", c.optString("memo")).put("checkrecordid", c.optString("id"))
                    .put("picinfos", new JSONArray()));
        }
        return StubServer.ok().put("checklist", list);
    }

    // ---- my attendance ----

    /**
     * My attendance day by day between "starttime_s" and "finishtime_s" (yyyy-MM-dd), up to
     * today: first check-in and last check-out, and the day's abnormal checks.
     */
    private Object attendance(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        long start, finish;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            start = f.parse(body.optString("starttime_s")).getTime();
            finish = f.parse(body.optString("finishtime_s")).getTime();
        } catch (ParseException e) {
            return StubServer.fail(1, "日期格式错误");
        }
        JSONObject rule = ruleOf(req.store, staff);
        String staffId = staff.optString("id");
        JSONArray days = new JSONArray();
        JSONArray calendar = new JSONArray();
        long today = dayStart(System.currentTimeMillis());
        for (long day = dayStart(start); day <= finish && day <= today; day = nextDay(day)) {
            List<JSONObject> checks = checksOf(req.store, staffId, day, nextDay(day));
            if (checks.isEmpty() && !isWorkday(rule, day)) {
                continue;
            }
            long in = -1, out = -1;
            JSONArray abnormal = new JSONArray();
            for (JSONObject c : checks) {
                if (c.optInt("checktype") == 0 && in < 0) {
                    in = c.optLong("checktime");
                } else if (c.optInt("checktype") == 1) {
                    out = c.optLong("checktime");
                }
                if (!"正常".equals(c.optString("result"))) {
                    // a correction may be asked for it while none is waiting (PatchClockModule)
                    boolean asked = !req.store.where("patchchecks", r -> c.optString("id")
                            .equals(r.optString("attendanceid")) && r.optInt("state") == 0).isEmpty();
                    abnormal.put(new JSONObject().put("id", c.optString("id"))
                            .put("checktime", c.optLong("checktime")).put("enableModify", !asked)
                            .put("result", (c.optInt("checktype") == 0 ? "签到" : "签退") + c.optString("result"))
                            .put("memo", c.optString("memo"))
                            .put("location", new JSONObject().put("address", c.optString("location"))
                                    .put("lat", c.optDouble("lat")).put("lng", c.optDouble("lng"))));
                }
            }
            boolean excep = abnormal.length() > 0 || (day < today && (in < 0 || out < 0));
            JSONArray detail = new JSONArray();
            if (in < 0) {
                detail.put("未签到");
            }
            if (out < 0 && day < today) {
                detail.put("未签退");
            }
            for (int i = 0; i < abnormal.length(); i++) {
                detail.put(abnormal.getJSONObject(i).optString("result"));
            }
            String principal = (in < 0 ? "未签到" : "签到 " + timeOf(in))
                    + (out < 0 ? (day < today ? "  未签退" : "") : "  签退 " + timeOf(out));
            StringBuilder additional = new StringBuilder();
            for (int i = 0; i < abnormal.length(); i++) {
                additional.append(abnormal.getJSONObject(i).optString("result")).append("\n");
            }
            JSONObject d = new JSONObject().put("date", day).put("principal", principal)
                    .put("additional", additional.toString()).put("isexcep", excep)
                    .put("checkrecordstr", checks.size() + "次打卡");
            if (in >= 0) {
                d.put("checkin", in);
            }
            if (out >= 0) {
                d.put("checkout", out);
            }
            if (abnormal.length() > 0) {
                d.put("abnormallist", abnormal);
            }
            days.put(d);
            calendar.put(new JSONObject().put("date", day).put("isexcep", excep)
                    .put("mark", excep ? 1 : 0).put("attendancedetail", detail));
        }
        return StubServer.ok().put("attendancelist", days).put("attendancecalendarlist", calendar);
    }

    /** How many of this month's days so far have an abnormal check. */
    private Object abnormalCount(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(System.currentTimeMillis()));
        c.set(Calendar.DAY_OF_MONTH, 1);
        int count = 0;
        for (long day = c.getTimeInMillis(); day <= System.currentTimeMillis(); day = nextDay(day)) {
            for (JSONObject check : checksOf(req.store, staff.optString("id"), day, nextDay(day))) {
                if (!"正常".equals(check.optString("result"))) {
                    count++;
                    break;
                }
            }
        }
        return StubServer.ok().put("warningCount", count);
    }

    /**
     * A staff's month (year, month 1-12; staffid, else oneself): days at work, late, early,
     * field checks and missed checks, each with the dates it happened on.
     */
    private Object monthCount(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String staffId = body.optString("staffid", self.optString("id"));
        JSONObject staff = req.store.get("staffs", staffId);
        if (staff == null) {
            return StubServer.fail(1, "人员不存在");
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(System.currentTimeMillis()));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, body.optInt("year", c.get(Calendar.YEAR)));
        c.set(Calendar.MONTH, body.optInt("month", c.get(Calendar.MONTH) + 1) - 1);
        long start = c.getTimeInMillis();
        c.add(Calendar.MONTH, 1);
        long end = Math.min(c.getTimeInMillis(), nextDay(dayStart(System.currentTimeMillis())));
        JSONObject rule = ruleOf(req.store, staff);
        String[] names = { "出勤", "迟到", "早退", "外勤", "缺卡" };
        List<List<String>> dates = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            dates.add(new ArrayList<>());
        }
        long today = dayStart(System.currentTimeMillis());
        SimpleDateFormat f = new SimpleDateFormat("MM-dd", Locale.ROOT);
        for (long day = start; day < end; day = nextDay(day)) {
            boolean in = false, out = false;
            for (JSONObject check : checksOf(req.store, staffId, day, nextDay(day))) {
                String r = check.optString("result");
                String when = f.format(check.optLong("checktime")) + " " + timeOf(check.optLong("checktime"));
                if (check.optInt("checktype") == 0) {
                    in = true;
                } else {
                    out = true;
                }
                if (r.contains("迟到")) {
                    dates.get(1).add(when);
                }
                if (r.contains("早退")) {
                    dates.get(2).add(when);
                }
                if (r.contains("外勤")) {
                    dates.get(3).add(when);
                }
            }
            if (in || out) {
                dates.get(0).add(f.format(day));
            }
            if (day < today && isWorkday(rule, day) && !(in && out)) {
                dates.get(4).add(f.format(day) + (in ? " 未签退" : out ? " 未签到" : " 未打卡"));
            }
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            results.put(new JSONObject().put("title", names[i])
                    .put("subtitle", dates.get(i).size() + (i == 0 ? "天" : "次")).put("child", "")
                    .put("values", new JSONArray(dates.get(i))));
        }
        return StubServer.ok().put("groups", new JSONArray().put(new JSONObject()
                .put("title", staff.optString("name") + "的考勤").put("results", results)));
    }

    /**
     * A staff's checks of one day (date: a time in that day) as the work track shows them, and his
     * works of that day ({@link #dayWorks}).
     */
    private Object track(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String staffId = body.optString("staffid", "");
        if (staffId.isEmpty()) {
            staffId = self.optString("id");
        }
        long day = dayStart(body.optLong("date", System.currentTimeMillis()));
        JSONArray checks = new JSONArray();
        for (JSONObject c : checksOf(req.store, staffId, day, nextDay(day))) {
            checks.put(new JSONObject().put("title", c.optInt("checktype") == 0 ? "签到" : "签退")
                    .put("lat", c.optDouble("lat")).put("lng", c.optDouble("lng"))
                    .put("address", c.optString("location")).put("content", c.optString("memo"))
                    .put("type", c.optInt("checktype")).put("time", c.optLong("checktime"))
                    .put("mark", "正常".equals(c.optString("result")) ? "" : c.optString("result")));
        }
        return StubServer.ok().put("checks", checks)
                .put("works", dayWorks(req.store, staffId, day, nextDay(day)))
                .put("timeintervals", new JSONArray()).put("curtimeinterval", 0)
                .put("merge", 0).put("distance", 0);
    }

    /** The work track's kinds of applications (WorkListAdapter: 6 general, 7 sales, 8 purchase, 9 payment) by applytype. */
    private static final int[] APPLY_WORK_TYPES = {9, 7, 8, 6};
    private static final String[] APPLY_TITLES = {"付款申请", "促销申请", "采购申请", "通用申请"};

    /**
     * A staff's works of a day as WorkListAdapter shows and opens them (id, title, content, address,
     * lat, lng, type, time): his overtime (0) and trips (1) not taken back that cover the day, his
     * customer visits (2), the meetings he calls, presents or attends (3) starting that day, his
     * tasks (4, MissionModule.trackWorks), his work logs of the day (5) and the applications he
     * filed that day (6-9).
     */
    static JSONArray dayWorks(Store store, String staffId, long day, long next) throws JSONException {
        JSONArray works = MissionModule.trackWorks(store, staffId, day, next);
        for (JSONObject o : store.where("extraworks", r -> staffId.equals(r.optString("applicant"))
                && r.optInt("state") != 4 && r.optLong("starttime") < next && r.optLong("finishtime") >= day)) {
            works.put(work(o, 0, "加班", o.optString("reason"), Math.max(o.optLong("starttime"), day)));
        }
        for (JSONObject t : store.where("businesstravels", r -> staffId.equals(r.optString("applicant"))
                && r.optInt("state") != 4 && r.optLong("starttime") < next && r.optLong("finishtime") >= day)) {
            works.put(work(t, 1, "出差", t.optString("city") + " " + t.optString("reason"), Math.max(t.optLong("starttime"), day)));
        }
        for (JSONObject v : store.where("visits", r -> staffId.equals(r.optString("staff"))
                && r.optLong("createtime") >= day && r.optLong("createtime") < next)) {
            JSONObject at = v.optJSONObject("location");
            JSONObject w = work(v, 2, "拜访" + v.optString("customername"), v.optString("content"), v.optLong("createtime"));
            if (at != null) {
                w.put("address", at.optString("address")).put("lat", at.optDouble("lat")).put("lng", at.optDouble("lng"));
            }
            works.put(w);
        }
        for (JSONObject m : store.where("meetings", r -> MeetingModule.related(r, staffId) && r.has("topic")
                && r.optInt("auditstate") != 2 && r.optLong("starttime") >= day && r.optLong("starttime") < next)) {
            works.put(work(m, 3, m.optString("topic"), m.optString("content"), m.optLong("starttime"))
                    .put("address", m.optString("location")));
        }
        for (JSONObject l : store.where("worklogs", r -> staffId.equals(r.optString("staff")) && !r.optBoolean("deleted")
                && r.optLong("logdate") >= day && r.optLong("logdate") < next)) {
            works.put(work(l, 5, "工作日志", l.optString("content"), l.optLong("createtime")));
        }
        for (JSONObject a : store.where("applies", r -> staffId.equals(r.optString("staffid")) && r.optInt("state") != ApplicationModule.A_TAKEN_BACK
                && r.optInt("applytype") >= 0 && r.optInt("applytype") < 4
                && r.optLong("createtime") >= day && r.optLong("createtime") < next)) {
            JSONObject detail = a.optJSONObject("detail");
            String about = detail == null ? "" : detail.optString("theme", detail.optString("reason"));
            works.put(work(a, APPLY_WORK_TYPES[a.optInt("applytype")], APPLY_TITLES[a.optInt("applytype")], about,
                    a.optLong("createtime")));
        }
        return works;
    }

    private static JSONObject work(JSONObject row, int type, String title, String content, long time) throws JSONException {
        return new JSONObject().put("id", row.optString("id")).put("type", type).put("title", title)
                .put("content", content).put("time", time);
    }

    // ---- ranking ----

    /**
     * The tenant's staff ordered by the share of days they checked in on time this week (period
     * 0), month (1) or year (2), earlier first check-in breaking ties; with the likes.
     */
    private Object ranking(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        int period = req.json().optInt("period", 0);
        long end = System.currentTimeMillis();
        long start = periodStart(period);
        List<Object[]> ranks = new ArrayList<>();
        for (JSONObject s : req.store.findAll("staffs", "tenantid", self.optString("tenantid"))) {
            String id = s.optString("id");
            int days = 0, onTime = 0;
            long firstIn = Long.MAX_VALUE;
            for (long day = start; day < end; day = nextDay(day)) {
                JSONObject in = null;
                for (JSONObject c : checksOf(req.store, id, day, nextDay(day))) {
                    if (c.optInt("checktype") == 0) {
                        in = c;
                        break;
                    }
                }
                if (in != null) {
                    days++;
                    if (!in.optString("result").contains("迟到")) {
                        onTime++;
                    }
                    firstIn = Math.min(firstIn, in.optLong("checktime"));
                }
            }
            if (days > 0) {
                ranks.add(new Object[] { id, -onTime * 1000L / days, onTime, days, firstIn });
            }
        }
        ranks.sort((a, b) -> a[1].equals(b[1]) ? Long.compare((Long) a[4], (Long) b[4])
                : Long.compare((Long) a[1], (Long) b[1]));
        JSONArray list = new JSONArray();
        int selfRank = 0;
        String selfRate = "";
        String today = dayKey(System.currentTimeMillis());
        for (int i = 0; i < ranks.size(); i++) {
            String id = (String) ranks.get(i)[0];
            String rate = (Integer) ranks.get(i)[2] * 100 / (Integer) ranks.get(i)[3] + "%";
            if (id.equals(self.optString("id"))) {
                selfRank = i + 1;
                selfRate = rate;
            }
            list.put(new JSONObject().put("staffid", id).put("ranking", i + 1).put("rate", rate)
                    .put("likesum", likes(req.store, id, null).size())
                    .put("isliked", !likes(req.store, id, self.optString("id")).isEmpty()
                            && today.equals(dayKey(likes(req.store, id, self.optString("id")).get(0)
                                    .optLong("time")))));
        }
        int unread = 0;
        String unreadFrom = "";
        for (JSONObject l : likes(req.store, self.optString("id"), null)) {
            if (!l.optBoolean("read")) {
                unread++;
                unreadFrom = l.optString("from");
            }
        }
        return StubServer.ok().put("list", list).put("selfranking", selfRank).put("selfrate", selfRate)
                .put("selflikesum", likes(req.store, self.optString("id"), null).size())
                .put("abovestaff", Math.max(0, ranks.size() - selfRank))
                .put("unreadnumber", unread).put("unreadstaffid", unreadFrom);
    }

    /** Likes a colleague's ranking, once a day. */
    private Object like(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String to = req.json().optString("staffid", req.param("staffid", ""));
        if (to.isEmpty() || req.store.get("staffs", to) == null) {
            return StubServer.fail(1, "点赞对象不存在");
        }
        if (to.equals(self.optString("id"))) {
            return StubServer.fail(1, "不能给自己点赞");
        }
        String today = dayKey(System.currentTimeMillis());
        for (JSONObject l : likes(req.store, to, self.optString("id"))) {
            if (today.equals(dayKey(l.optLong("time")))) {
                return StubServer.fail(1, "今天已经赞过了");
            }
        }
        req.store.insert(LIKES, new JSONObject().put("to", to).put("from", self.optString("id"))
                .put("time", System.currentTimeMillis()).put("read", false));
        return StubServer.ok();
    }

    /** The likes I received, newest first; reading them marks them read. */
    private Object likeMessages(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        boolean unreadOnly = body.optBoolean("unread", false);
        int offset = Math.max(0, body.optInt("offset", 0));
        int limit = body.optInt("limit", 20);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : likes(req.store, self.optString("id"), null)) {
            if (!unreadOnly || !l.optBoolean("read")) {
                rows.add(0, l);
            }
        }
        JSONArray list = new JSONArray();
        int end = limit < 0 ? rows.size() : Math.min(rows.size(), offset + limit);
        for (int i = offset; i < end; i++) {
            JSONObject l = rows.get(i);
            JSONObject from = req.store.get("staffs", l.optString("from"));
            list.put(new JSONObject().put("staffid", l.optString("from"))
                    .put("staffname", from == null ? "" : from.optString("name"))
                    .put("liketime", l.optLong("time")));
            l.put("read", true);
        }
        return StubServer.ok().put("list", list).put("hasmore", end < rows.size());
    }

    private static List<JSONObject> likes(Store store, String to, String from) {
        return store.where(LIKES, l -> l.optString("to").equals(to)
                && (from == null || l.optString("from").equals(from)));
    }

    /**
     * The statistics' 其他 (leave, overtime, trip): how many of these staff have a passed leave
     * (LeaveModule, state 2), overtime or trip request (state 1) reaching into the period.
     */
    private static JSONArray away(Store store, List<JSONObject> staffs, long start, long end) throws JSONException {
        String[][] kinds = { { "请假", "leaves", "2" }, { "加班", "extraworks", "1" }, { "出差", "businesstravels", "1" } };
        JSONArray list = new JSONArray();
        for (int k = 0; k < kinds.length; k++) {
            String[] kind = kinds[k];
            int count = 0;
            for (JSONObject staff : staffs) {
                String id = staff.optString("id");
                count += store.where(kind[1], r -> String.valueOf(r.optInt("state")).equals(kind[2])
                        && r.optLong("starttime") < end && r.optLong("finishtime") >= start
                        && (id.equals(r.optString("staffid")) || ApplicationModule.contains(r.optJSONArray("staffs"), id)))
                        .isEmpty() ? 0 : 1;
            }
            list.put(new JSONObject().put("name", kind[0]).put("count", count).put("color", k));
        }
        return list;
    }

    /**
     * The departments of a department's detail (考勤统计's 查看各部门考勤情况): the department "dept"
     * itself, then its sub-departments; each one's day is asked of /mobile/statistics/detail.
     */
    private Object deptDetailDepts(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject dept = req.store.get("depts", req.json().optString("dept"));
        if (dept == null) {
            return StubServer.fail(1, "部门不存在");
        }
        List<JSONObject> depts = new ArrayList<>();
        depts.add(dept);
        for (int i = 0; i < depts.size(); i++) {
            depts.addAll(req.store.findAll("depts", "parentid", depts.get(i).optString("id")));
        }
        JSONArray list = new JSONArray();
        for (JSONObject d : depts) {
            list.put(new JSONObject().put("dept", d.optString("id")).put("deptname", d.optString("name")));
        }
        return StubServer.ok().put("list", list).put("excexplain", "存疑：迟到、早退或外勤的打卡，待核对");
    }

    // ---- talks and explanations on an abnormal check ----

    static final String CHATS = "attendchats";

    /** The messages on a check (id), oldest first: {id, staffid, name, time "yyyy-MM-dd HH:mm", content}. */
    private Object chatList(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String checkId = req.json().optString("id");
        if (req.store.get(CHECKS, checkId) == null) {
            return StubServer.fail(1, "考勤记录不存在");
        }
        JSONArray list = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        for (JSONObject m : req.store.findAll(CHATS, "checkid", checkId)) {
            JSONObject from = req.store.get("staffs", m.optString("staffid"));
            list.put(new JSONObject().put("id", m.optString("id")).put("staffid", m.optString("staffid"))
                    .put("name", from == null ? "" : from.optString("name"))
                    .put("time", f.format(m.optLong("time"))).put("content", m.optString("content")));
        }
        return StubServer.ok().put("list", list);
    }

    /** A message on a check (id, content), kept by the check. */
    private Object chatAdd(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String content = body.optString("content").trim();
        if (req.store.get(CHECKS, body.optString("id")) == null) {
            return StubServer.fail(1, "考勤记录不存在");
        }
        if (content.isEmpty()) {
            return StubServer.fail(1, "请输入内容");
        }
        req.store.insert(CHATS, new JSONObject().put("checkid", body.optString("id"))
                .put("staffid", self.optString("id")).put("content", content)
                .put("time", System.currentTimeMillis()));
        return StubServer.ok();
    }

    /** The staff's explanation (memo) of his own abnormal check (id), kept as the check's memo. */
    private Object addMemo(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject check = req.store.get(CHECKS, body.optString("id"));
        if (check == null || !check.optString("staffid").equals(self.optString("id"))) {
            return StubServer.fail(1, "考勤记录不存在");
        }
        synchronized (req.store) {
            check.put("memo", body.optString("memo").trim());
        }
        return StubServer.ok();
    }

    // ---- time ----

    static final long DAY = 24L * 3600 * 1000;

    static List<JSONObject> checksOf(Store store, String staffId, long start, long finish) {
        List<JSONObject> rows = store.where(CHECKS, c -> c.optString("staffid").equals(staffId)
                && c.optLong("checktime") >= start && c.optLong("checktime") < finish);
        rows.sort((a, b) -> Long.compare(a.optLong("checktime"), b.optLong("checktime")));
        return rows;
    }

    static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static long nextDay(long dayStart) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** Today at "HH:mm". */
    static long todayAt(String hhmm) {
        String[] p = hhmm.split(":");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(System.currentTimeMillis()));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0].trim()));
        c.set(Calendar.MINUTE, p.length > 1 ? Integer.parseInt(p[1].trim()) : 0);
        return c.getTimeInMillis();
    }

    static boolean isWorkday(JSONObject rule, long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday 1 ... Sunday 7
        String days = rule == null ? "1,2,3,4,5" : rule.optString("workdays", "1,2,3,4,5");
        for (String d : days.split(",")) {
            if (d.trim().equals(String.valueOf(weekday))) {
                return true;
            }
        }
        return false;
    }

    /** Start of this week (0), this month (1) or this year (2). */
    private static long periodStart(int period) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(System.currentTimeMillis()));
        if (period == 1) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else if (period == 2) {
            c.set(Calendar.DAY_OF_YEAR, 1);
        } else {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }
        return c.getTimeInMillis();
    }

    private static String dayKey(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(time);
    }

    private static String timeOf(long time) {
        return new SimpleDateFormat("HH:mm", Locale.ROOT).format(time);
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
