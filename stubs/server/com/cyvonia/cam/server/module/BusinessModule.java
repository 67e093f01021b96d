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
 * Paths of the business-trip part (issue 11): a trip request posted (its legs in "citytimes") and
 * kept in "businesstravels" for the manager of the applicant's department; the applicant's list by
 * tab (BusinessListFragment: 0 pending, 1 passed, 2 rejected, 3 copied to me) or one trip by id;
 * the approver's list (0 waiting for me, 1 decided by me, 2 all of mine) and the approval
 * (BusinessConst.ACTION_AGREE 0, ACTION_DISAGREE 1, with the reason).
 *
 * States: "state" 0 pending, 1 passed, 2 rejected (the tab numbers); "applystate" as
 * BusinessConst.APPLYSTATE_*: 1 not yet approved, 2 approved, 3 rejected.
 */
public class BusinessModule implements Module {

    private static final int PENDING = 0, PASS = 1, REJECT = 2;
    private static final int ACTION_AGREE = 0;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/businesstravel/create", this::create);
        server.on("/mobile/businesstravel/list", this::list);
        server.on("/mobile/businesstravel/auditlist", this::auditList);
        server.on("/mobile/businesstravel/audit", this::audit);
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
            return StubServer.ok().put("list", list).put("hasmore", false);
        }
        final int filter = body.optInt("filter");
        List<JSONObject> rows = req.store.where("businesstravels", r -> filter == 3
                ? contains(r.optJSONArray("ccs"), me)
                : me.equals(r.optString("applicant")) && r.optInt("state") == filter);
        return page(rows, body);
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
                && (filter == 2 || (filter == 0) == (r.optInt("state") == PENDING)));
        return page(rows, body);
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
    private Object audit(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        Store store = req.store;
        JSONObject row = store.get("businesstravels", body.optString("id"));
        if (row == null || row.optInt("state") != PENDING) {
            return StubServer.fail(2, "该申请已处理");
        }
        if (!staff.optString("id").equals(row.optString("auditor"))) {
            return StubServer.fail(2, "无权审批");
        }
        boolean agree = body.optInt("action") == ACTION_AGREE;
        row.put("state", agree ? PASS : REJECT).put("applystate", agree ? 2 : 3)
                .put("reject", agree ? "" : body.optString("reject"))
                .put("nextauditors", new JSONArray());
        return StubServer.ok();
    }
}
