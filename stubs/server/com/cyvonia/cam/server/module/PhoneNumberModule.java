package com.cyvonia.cam.server.module;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Phone-number change approval (issue 11): the change requests kept in "alterphones" (staffid,
 * staffname, dept, oldphone, newphone, applytime, state), listed by state for the approver
 * (PhoneHttpCon: 0 waiting, 1 passed, 2 rejected; PhoneAuditFragment sends its tab as the filter),
 * and audited one by one or in a batch ("idlist"; action 1 pass, 2 reject with the reason). A
 * passed request becomes the staff's phone number.
 */
public class PhoneNumberModule implements Module {

    private static final int WAIT = 0, PASS = 1, REJECT = 2;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/alterphone/record", this::record);
        server.on("/mobile/alterphone/audit", this::audit);
    }

    private Object record(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        final int filter = body.optInt("filter");
        final String staffid = body.optString("staffid");
        List<JSONObject> rows = new ArrayList<>(req.store.where("alterphones",
                r -> r.optInt("state") == filter
                        && (staffid.isEmpty() || staffid.equals(r.optString("staffid")))));
        rows.sort((a, b) -> Long.compare(b.optLong("applytime"), a.optLong("applytime")));
        int offset = body.optInt("offset", 0), limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            list.put(rows.get(i));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < rows.size());
    }

    private Object audit(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        int action = body.optInt("action");
        if (action != PASS && action != REJECT) {
            return StubServer.fail(2, "审批动作不对");
        }
        JSONArray ids = body.optJSONArray("idlist");
        if (ids == null) {
            ids = new JSONArray().put(body.optString("id"));
        }
        for (int i = 0; i < ids.length(); i++) {
            JSONObject row = req.store.get("alterphones", ids.optString(i));
            if (row == null || row.optInt("state") != WAIT) {
                return StubServer.fail(2, "该申请已处理");
            }
        }
        for (int i = 0; i < ids.length(); i++) {
            JSONObject row = req.store.get("alterphones", ids.optString(i));
            row.put("state", action).put("auditor", me.optString("id"))
                    .put("reason", action == REJECT ? body.optString("reason") : "");
            if (action == PASS) {
                JSONObject staff = req.store.get("staffs", row.optString("staffid"));
                if (staff != null) {
                    staff.put("cellphone", row.optString("newphone"));
                }
            }
        }
        return StubServer.ok();
    }
}
