package com.cyvonia.cam.server.module;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the GH work logs and the work star ranking (the GH variant of the work log,
 * on when the staff has function 48): writing or changing one's day log (check-in count,
 * registered luggage, excess charge, hand luggage, remark, place), the logs one may see (own; a
 * manager also his department's), a manager's rejection with its reason, the day's or month's
 * totals of the four figures, and the ranking of staff or departments by one figure. The logs are
 * rows of the work log table ("worklogs", marked "gh"), so comments and likes on them go through
 * the work log paths (/mobile/worklog/comment, /mobile/worklog/deletecomment).
 */
public class GHWorkLogModule implements Module {

    /** The four figures by their type number (1..4). */
    static final String[] FIGURES = { null, "checkinnum", "registeredluggage", "excesscharge", "cardhandluggage" };

    @Override
    public void register(StubServer server) {
        server.on("/mobile/ghworklog/edit", this::edit);
        server.on("/mobile/ghworklog/getlist", this::list);
        server.on("/mobile/ghworklog/reject", this::reject);
        server.on("/mobile/ghworklog/statistical", this::statistical);
        server.on("/mobile/ghworklog/sum", this::sum);
    }

    /** A new log (no id) or the change of one's own; a change clears a rejection. */
    private Object edit(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String id = body.optString("id");
        JSONObject row;
        long now = System.currentTimeMillis();
        synchronized (req.store) {
            if (id.isEmpty()) {
                row = req.store.insert(WorkLogModule.LOGS, new JSONObject().put("gh", true)
                        .put("staff", self.optString("id")).put("staffname", self.optString("name"))
                        .put("deptid", self.optString("deptid")).put("logdate", now).put("createtime", now)
                        .put("version", 1).put("deleted", false).put("comments", new JSONArray())
                        .put("readlist", new JSONArray()).put("praises", new JSONArray()));
            } else {
                row = req.store.get(WorkLogModule.LOGS, id);
                if (row == null || !row.optBoolean("gh") || row.optBoolean("deleted")) {
                    return StubServer.fail(1, "日志不存在");
                }
                if (!row.optString("staff").equals(self.optString("id"))) {
                    return StubServer.fail(1, "只能修改自己的日志");
                }
                row.put("version", row.optLong("version") + 1);
            }
            for (int t = 1; t <= 4; t++) {
                row.put(FIGURES[t], t == 3 ? body.optDouble(FIGURES[t], 0) : body.optInt(FIGURES[t], 0));
            }
            row.put("content", body.optString("content")).put("address", body.optString("address"))
                    .put("lat", body.optDouble("lat", 0)).put("lng", body.optDouble("lng", 0))
                    .put("isrejected", false).put("rejectreason", "");
        }
        return StubServer.ok().put("id", row.optString("id")).put("logdate", row.optLong("logdate"));
    }

    /** Own logs, a manager's also his department's; of one staff when "staff" is given; newest first. */
    private Object list(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String staff = body.optString("staff");
        long start = body.optLong("starttime", 0);
        long end = body.optLong("endtime", Long.MAX_VALUE);
        List<JSONObject> rows = new ArrayList<>(req.store.where(WorkLogModule.LOGS, l -> l.optBoolean("gh")
                && !l.optBoolean("deleted") && visible(req, self, l)
                && (staff.isEmpty() || staff.equals(l.optString("staff")))
                && l.optLong("logdate") >= start && l.optLong("logdate") <= end));
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("logdate"), a.optLong("logdate"));
            }
        });
        int offset = body.optInt("offset", 0);
        int limit = body.optInt("limit", 20);
        JSONArray logs = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject l = rows.get(i);
            JSONObject out = new JSONObject().put("id", l.optString("id")).put("staffid", l.optString("staff"))
                    .put("logdate", l.optLong("logdate")).put("content", l.optString("content"))
                    .put("address", l.optString("address")).put("lat", l.optDouble("lat", 0))
                    .put("lng", l.optDouble("lng", 0)).put("isrejected", l.optBoolean("isrejected"))
                    .put("rejectreason", l.optString("rejectreason")).put("logpicture", new JSONArray())
                    .put("praiselist", l.optJSONArray("praises")).put("commentlist", l.optJSONArray("comments"));
            for (int t = 1; t <= 4; t++) {
                out.put(FIGURES[t], l.opt(FIGURES[t]));
            }
            logs.put(out);
        }
        return StubServer.ok().put("worklogs", logs).put("hasmore", offset + limit < rows.size());
    }

    /** A manager sends a log of his department back with a reason. */
    private Object reject(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject row = req.store.get(WorkLogModule.LOGS, body.optString("id"));
        if (row == null || !row.optBoolean("gh") || row.optBoolean("deleted")) {
            return StubServer.fail(1, "日志不存在");
        }
        if (!self.optBoolean("ismanager") || !visible(req, self, row)) {
            return StubServer.fail(1, "没有驳回该日志的权限");
        }
        String reason = body.optString("content").trim();
        if (reason.isEmpty()) {
            return StubServer.fail(1, "请填写驳回理由");
        }
        // the mark last, so whoever sees the log rejected sees its reason
        row.put("rejectreason", reason).put("version", row.optLong("version") + 1).put("isrejected", true);
        return StubServer.ok();
    }

    /** The totals of the four figures over all logs of the day (time 0) or the month (time 1). */
    private Object statistical(Request req) throws JSONException {
        long from = rangeStart(req.json().optInt("time", 0));
        double[] totals = new double[5];
        for (JSONObject l : req.store.where(WorkLogModule.LOGS, l -> l.optBoolean("gh") && !l.optBoolean("deleted")
                && l.optLong("logdate") >= from)) {
            for (int t = 1; t <= 4; t++) {
                totals[t] += l.optDouble(FIGURES[t], 0);
            }
        }
        JSONArray list = new JSONArray();
        for (int t = 1; t <= 4; t++) {
            list.put(new JSONObject().put("type", t).put("number", totals[t]));
        }
        return StubServer.ok().put("statistical", list);
    }

    /** Staff (sumtype 0, of "deptid" when given) or departments (1) by the total of one figure, highest first. */
    private Object sum(Request req) throws JSONException {
        JSONObject body = req.json();
        int type = body.optInt("type", 1);
        if (type < 1 || type > 4) {
            return StubServer.fail(1, "统计类型不正确");
        }
        long from = rangeStart(body.optInt("time", 0));
        boolean byDept = body.optInt("sumtype", 0) == 1;
        String deptId = body.optString("deptid");
        Map<String, Double> totals = new LinkedHashMap<>();
        String tenant = req.staff() == null ? "" : req.staff().optString("tenantid");
        for (JSONObject s : req.store.findAll(byDept ? "depts" : "staffs", "tenantid", tenant)) {
            if (byDept || deptId.isEmpty() || deptId.equals(s.optString("deptid"))) {
                totals.put(s.optString("id"), 0d);
            }
        }
        for (JSONObject l : req.store.where(WorkLogModule.LOGS, l -> l.optBoolean("gh") && !l.optBoolean("deleted")
                && l.optLong("logdate") >= from)) {
            String key = byDept ? l.optString("deptid") : l.optString("staff");
            if (totals.containsKey(key)) {
                totals.put(key, totals.get(key) + l.optDouble(FIGURES[type], 0));
            }
        }
        List<Map.Entry<String, Double>> entries = new ArrayList<>(totals.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Double>>() {
            @Override
            public int compare(Map.Entry<String, Double> a, Map.Entry<String, Double> b) {
                return Double.compare(b.getValue(), a.getValue());
            }
        });
        int offset = body.optInt("offset", 0);
        int limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = offset; i < entries.size() && i < offset + limit; i++) {
            list.put(new JSONObject().put("id", entries.get(i).getKey()).put("number", entries.get(i).getValue()));
        }
        return StubServer.ok().put("sum", list).put("hasmore", offset + limit < entries.size());
    }

    private static boolean visible(Request req, JSONObject self, JSONObject log) {
        if (log.optString("staff").equals(self.optString("id"))) {
            return true;
        }
        return self.optBoolean("ismanager") && self.optString("deptid").equals(log.optString("deptid"));
    }

    /** Start of today (time 0) or of this month (time 1). */
    static long rangeStart(int time) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (time == 1) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }
}
