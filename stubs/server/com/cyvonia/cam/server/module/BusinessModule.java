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
 * Paths of the business-trip part: a trip request posted (its legs in "citytimes") and
 * kept in "businesstravels" for the manager of the applicant's department; the applicant's list by
 * tab (BusinessListFragment: 0 pending, 1 passed, 2 rejected, 3 copied to me) or one trip by id;
 * the approver's list (0 waiting for me, 1 decided by me, 2 all of mine) and the approval
 * (BusinessConst.ACTION_AGREE 0, ACTION_DISAGREE 1, with the reason), the approver's buttons on
 * the pending ones; the days a trip's legs span (/caltime), the applicant's take-back or
 * abolishing of a trip (/cancel, state 4) and his report that a passed trip is done
 * (/resumework).
 *
 * States: "state" 0 pending, 1 passed, 2 rejected (the tab numbers); "applystate" as
 * BusinessConst.APPLYSTATE_*: 1 not yet approved, 2 approved, 3 rejected.
 */
public class BusinessModule implements Module {

    private static final int PENDING = 0, PASS = 1, REJECT = 2, CANCELLED = 4;
    private static final int ACTION_AGREE = 0;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/businesstravel/create", this::create);
        server.on("/mobile/businesstravel/list", this::list);
        server.on("/mobile/businesstravel/auditlist", this::auditList);
        server.on("/mobile/businesstravel/audit", req -> audit(req, req.json()));
        server.on("/mobile/businesstravel/caltime", this::calTime);
        server.on("/mobile/businesstravel/cancel", this::cancel);
        server.on("/mobile/businesstravel/resumework", this::resumeWork);
    }

    private static final long DAY = 86400000L;

    /** The days a trip takes: the calendar days its legs ("times", or one period) span. */
    private Object calTime(Request req) throws JSONException {
        JSONObject body = req.json();
        if (body.has("days") || body.has("hours")) {
            return StubServer.ok().put("days", body.optInt("days")).put("hours", body.optDouble("hours", 0));
        }
        JSONArray legs = body.optJSONArray("times");
        if (legs == null) {
            legs = new JSONArray().put(new JSONObject().put("starttime", body.optLong("starttime"))
                    .put("finishtime", body.optLong("finishtime")));
        }
        java.util.Set<Long> days = new java.util.TreeSet<>();
        for (int i = 0; i < legs.length(); i++) {
            long start = legs.getJSONObject(i).optLong("starttime"), finish = legs.getJSONObject(i).optLong("finishtime");
            if (start <= 0 || finish < start) {
                return StubServer.fail(2, "结束时间不能早于开始时间");
            }
            for (long d = dayOf(start); d <= finish; d += DAY) {
                days.add(d);
            }
        }
        return StubServer.ok().put("days", days.size()).put("hours", 0);
    }

    private static long dayOf(long time) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The applicant takes back a pending trip, or abolishes a passed one. */
    private Object cancel(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject row = req.store.get("businesstravels", req.json().optString("id"));
        if (row == null || !staff.optString("id").equals(row.optString("applicant"))) {
            return StubServer.fail(2, "没有该申请");
        }
        if (row.optInt("state") == REJECT) {
            return StubServer.fail(2, "该申请已驳回");
        }
        row.put("state", CANCELLED).put("applystate", 4).put("nextauditors", new JSONArray());
        return StubServer.ok();
    }

    /** The applicant reports the trip done: the legs' real times, days and hours. */
    private Object resumeWork(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject row = req.store.get("businesstravels", body.optString("id"));
        if (row == null || !staff.optString("id").equals(row.optString("applicant"))) {
            return StubServer.fail(2, "没有该申请");
        }
        if (row.optInt("state") != PASS) {
            return StubServer.fail(2, "出差申请尚未通过");
        }
        row.put("resumed", true).put("realdays", body.optInt("days")).put("realhours", body.optDouble("hours", 0))
                .put("resumereason", body.optString("reason"))
                .put("realcitytimes", body.optJSONArray("citytimes") == null ? new JSONArray() : body.optJSONArray("citytimes"));
        return StubServer.ok();
    }

    private Object create(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONArray legs = body.optJSONArray("citytimes");
        if (legs == null) {
            // 只有一段行程时按单独的字段提交
            legs = new JSONArray().put(new JSONObject().put("city", body.optString("city"))
                    .put("starttime", body.optLong("starttime"))
                    .put("finishtime", body.optLong("finishtime")));
        }
        if (legs.length() == 0 || legs.getJSONObject(0).optString("city").isEmpty()) {
            return StubServer.fail(2, "请填写出差地点");
        }
        JSONArray cityTimes = new JSONArray();
        StringBuilder cities = new StringBuilder();
        long start = Long.MAX_VALUE, finish = 0;
        for (int i = 0; i < legs.length(); i++) {
            JSONObject leg = legs.getJSONObject(i);
            cityTimes.put(new JSONObject().put("infoid", req.store.newId())
                    .put("city", leg.optString("city"))
                    .put("starttime", leg.optLong("starttime"))
                    .put("finishtime", leg.optLong("finishtime")));
            cities.append(i == 0 ? "" : "、").append(leg.optString("city"));
            start = Math.min(start, leg.optLong("starttime"));
            finish = Math.max(finish, leg.optLong("finishtime"));
        }
        JSONObject dept = req.store.get("depts", staff.optString("deptid"));
        String auditor = dept == null ? "" : dept.optString("managerid");
        JSONObject row = new JSONObject()
                .put("applicant", staff.optString("id"))
                .put("applyname", staff.optString("name"))
                .put("city", cities.toString())
                .put("starttime", start).put("finishtime", finish)
                .put("citytimes", cityTimes)
                .put("days", body.optInt("days")).put("hours", body.optDouble("hours", 0))
                .put("reason", body.optString("reason"))
                .put("staffs", ids(body.optJSONArray("staffs")))
                .put("ccs", ids(body.optJSONArray("ccs")))
                .put("auditor", auditor)
                .put("nextauditors", new JSONArray().put(auditor))
                .put("state", PENDING).put("applystate", 1)
                .put("createtime", System.currentTimeMillis());
        row = req.store.insert("businesstravels", row);
        FlowModule.filed(req.store, "businesstravels", row);
        return StubServer.ok().put("id", row.optString("id"));
    }

    private static JSONArray ids(JSONArray array) {
        return array == null ? new JSONArray() : array;
    }

    private static boolean contains(JSONArray array, String id) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (id.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The applicant's trips of one tab, or the one trip asked by id. */
    private Object list(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String me = staff.optString("id");
        if (!body.optString("id").isEmpty()) {
            JSONObject row = req.store.get("businesstravels", body.optString("id"));
            JSONArray list = new JSONArray();
            if (row != null) {
                list.put(row);
            }
            return canBack(StubServer.ok().put("list", list).put("hasmore", false), me);
        }
        final int filter = body.optInt("filter");
        List<JSONObject> rows = req.store.where("businesstravels", r -> filter == 3
                ? contains(r.optJSONArray("ccs"), me)
                : me.equals(r.optString("applicant")) && r.optInt("state") == filter);
        return canBack((JSONObject) page(rows, body), me);
    }

    /** The applicant's own waiting trips can be taken back (取回, "iscanback"). */
    private static JSONObject canBack(JSONObject answer, String me) throws JSONException {
        JSONArray list = answer.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject v = Store.copy(list.getJSONObject(i));
            list.put(i, v.put("iscanback", v.optInt("state") == PENDING && me.equals(v.optString("applicant"))));
        }
        return answer;
    }

    /** The approver's trips: waiting for him, decided by him, or all of his. */
    private Object auditList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String me = staff.optString("id");
        final int filter = body.optInt("filter");
        List<JSONObject> rows = req.store.where("businesstravels", r -> me.equals(r.optString("auditor"))
                && r.optInt("state") != CANCELLED
                && (filter == 2 || (filter == 0) == (r.optInt("state") == PENDING))
                && LeaveModule.filtered(req.store, body, r.optString("applicant"), r.optLong("starttime"), r.optLong("finishtime")));
        JSONObject answer = (JSONObject) page(rows, body);
        JSONArray list = answer.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject v = Store.copy(list.getJSONObject(i));
            v.put("actionlist", v.optInt("state") == PENDING
                    ? new JSONArray().put(new JSONObject().put("action", ACTION_AGREE).put("name", "同意").put("color", 0x3399ff))
                            .put(new JSONObject().put("action", 1).put("name", "驳回").put("color", 0xff6633))
                    : new JSONArray());
            list.put(i, v);
        }
        return answer;
    }

    private static Object page(List<JSONObject> rows, JSONObject body) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        int offset = body.optInt("offset", 0), limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = offset; i < sorted.size() && i < offset + limit; i++) {
            list.put(sorted.get(i));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < sorted.size());
    }

    /** The approver agrees or rejects (with the reason) a pending trip. */
    static Object audit(Request req, JSONObject body) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        Store store = req.store;
        JSONObject row = store.get("businesstravels", body.optString("id"));
        if (row == null || row.optInt("state") != PENDING) {
            return StubServer.fail(2, "该申请已处理");
        }
        if (!staff.optString("id").equals(row.optString("auditor"))) {
            return StubServer.fail(2, "无权审批");
        }
        boolean agree = body.optInt("action") == ACTION_AGREE;
        // the audit screen of the to-do's 驳回 sends the reason as "reason"
        String reject = body.optString("reject", body.optString("reason"));
        row.put("applystate", agree ? 2 : 3) // the state last, so whoever sees the decision sees the rest
                .put("reject", agree ? "" : reject)
                .put("nextauditors", new JSONArray()).put("state", agree ? PASS : REJECT);
        FlowModule.decided(store, "businesstravels", row, staff, reject);
        return StubServer.ok();
    }
}
