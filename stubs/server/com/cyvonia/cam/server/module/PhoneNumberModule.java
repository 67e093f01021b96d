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
 * Phone-number change approval: the change requests kept in "alterphones" (staffid,
 * staffname, dept, oldphone, newphone, applytime, state, auditor: the department's manager, whose
 * 流程中心 lists it as a flow, FlowModule.KINDS), listed by state for the approver
 * (PhoneHttpCon: 0 waiting, 1 passed, 2 rejected; PhoneAuditFragment sends its tab as the filter)
 * or one by its id (QueryPhoneByIdTask), and audited one by one or in a batch ("idlist"; action 1
 * pass, 2 reject with the reason). A passed request becomes the staff's phone number. The staff's
 * own request (/mobile/alterphone): an SMS code to the new number, the request with it, its state
 * and its take-back.
 */
public class PhoneNumberModule implements Module {

    private static final int WAIT = 0, PASS = 1, REJECT = 2;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/alterphone/record", this::record);
        server.on("/mobile/alterphone/audit", req -> audit(req, req.json()));
        server.on("/mobile/alterphone", this::alterPhone);
    }

    /**
     * The staff's own change request (ProfileEditingActivity, BodyAlterPhone, AlterPhoneForm) by
     * "action": 1 and 5 its state, 4 an SMS code to the new number (printed to the log), 2 the
     * request with that code, 3 the take-back of a waiting request (484 once it is audited).
     */
    private Object alterPhone(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String me = staff.optString("id"), newphone = body.optString("newphone").trim();
        JSONObject last = null;
        for (JSONObject r : req.store.findAll("alterphones", "staffid", me)) {
            if (last == null || r.optLong("applytime") >= last.optLong("applytime")) {
                last = r;
            }
        }
        switch (body.optInt("action")) {
            case 4:
                if (req.store.find("staffs", "cellphone", newphone) != null) {
                    return StubServer.fail(2, "该号码已绑定");
                }
                String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
                for (JSONObject old : req.store.findAll("smscodes", "cellphone", newphone)) {
                    req.store.remove("smscodes", old.optString("id"));
                }
                req.store.insert("smscodes", new JSONObject().put("cellphone", newphone).put("code", code)
                        .put("time", System.currentTimeMillis()));
                req.server.log("SMS to " + newphone + ": 验证码 " + code);
                return StubServer.ok().put("available_time", 60);
            case 2:
                JSONObject sent = req.store.find("smscodes", "cellphone", newphone);
                if (sent == null || !sent.optString("code").equals(body.optString("verifycode"))) {
                    return StubServer.fail(2, "验证码错误，请重新输入");
                }
                if (last != null && last.optInt("state") == WAIT) {
                    return StubServer.fail(2, "已有待审核的变更申请");
                }
                req.store.remove("smscodes", sent.optString("id"));
                JSONObject dept = req.store.get("depts", staff.optString("deptid"));
                JSONObject row = req.store.insert("alterphones", new JSONObject().put("staffid", me)
                        .put("staffname", staff.optString("name")).put("dept", dept == null ? "" : dept.optString("name"))
                        .put("oldphone", staff.optString("cellphone")).put("newphone", newphone)
                        .put("applytime", System.currentTimeMillis()).put("state", WAIT)
                        .put("auditor", dept == null ? "" : dept.optString("managerid")).put("createtime", System.currentTimeMillis()));
                return StubServer.ok().put("oldphone", row.optString("oldphone")).put("newphone", newphone)
                        .put("applytime", row.optLong("applytime"));
            case 3:
                if (last == null || last.optInt("state") != WAIT) {
                    return StubServer.fail(484, "该申请已被审批，撤销失败");
                }
                req.store.remove("alterphones", last.optString("id"));
                return StubServer.ok();
            default:
                if (last == null) {
                    return StubServer.ok().put("hasalterphone", 2).put("oldphone", staff.optString("cellphone"));
                }
                return StubServer.ok().put("hasalterphone", last.optInt("state") == WAIT ? 1 : 3)
                        .put("oldphone", last.optString("oldphone")).put("newphone", last.optString("newphone"))
                        .put("result", last.optInt("state")).put("reason", last.optString("reason"))
                        .put("applytime", last.optLong("applytime"));
        }
    }

    private Object record(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        final int filter = body.optInt("filter");
        final String staffid = body.optString("staffid");
        final String id = body.optString("id");
        List<JSONObject> rows = new ArrayList<>(req.store.where("alterphones",
                r -> (id.isEmpty() ? r.optInt("state") == filter : id.equals(r.optString("id")))
                        && (staffid.isEmpty() || staffid.equals(r.optString("staffid")))));
        rows.sort((a, b) -> Long.compare(b.optLong("applytime"), a.optLong("applytime")));
        int offset = body.optInt("offset", 0), limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            list.put(rows.get(i));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < rows.size());
    }

    static Object audit(Request req, JSONObject body) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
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
