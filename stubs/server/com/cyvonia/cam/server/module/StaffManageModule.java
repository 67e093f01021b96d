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
 * Paths of staff management (workbench function 30): adding and changing departments
 * (table "depts": name, code, parentid, ruleid, locationids) and staff (table "staffs": name,
 * cellphone, workno, deptid, ruleid, locationids), the detail of one of either, the attendance
 * rules to pick from (table "rules"), the check places of a department or staff and the others
 * (table "locations": title, latitude, longitude, radius), adding or changing a place, and the
 * places bound to a department or staff. New rows show in the address book sync
 * (/mobile/chat/query), which reads the same tables.
 */
public class StaffManageModule implements Module {

    @Override
    public void register(StubServer server) {
        server.on("/mobile/staffmanage/dept", this::dept);
        server.on("/mobile/staffmanage/staff", this::staff);
        server.on("/mobile/staffmanage/deptinfo", this::deptInfo);
        server.on("/mobile/staffmanage/staffinfo", this::staffInfo);
        server.on("/mobile/staffmanage/rulelist", this::rules);
        server.on("/mobile/staffmanage/locationlist", this::locations);
        server.on("/mobile/staffmanage/location", this::location);
        server.on("/mobile/staffmanage/modifylocation", this::modifyLocation);
    }

    /** A new department (no id) or the change of one; the name is required and unique among its siblings. */
    private Object dept(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String id = body.optString("id");
        JSONObject row = id.isEmpty() ? null : req.store.get("depts", id);
        if (!id.isEmpty() && row == null) {
            return StubServer.fail(1, "部门不存在");
        }
        String name = body.optString("name", row == null ? "" : row.optString("name")).trim();
        if (name.isEmpty()) {
            return StubServer.fail(1, "请输入部门名称");
        }
        String superId = body.optString("superid", row == null ? "" : row.optString("parentid"));
        if (!superId.isEmpty() && req.store.get("depts", superId) == null) {
            return StubServer.fail(1, "上级部门不存在");
        }
        if (row != null && (superId.equals(id) || isUnder(req, superId, id))) {
            return StubServer.fail(1, "上级部门不能是本部门或其下级部门");
        }
        for (JSONObject d : req.store.findAll("depts", "name", name)) {
            if (!d.optString("id").equals(id) && d.optString("parentid").equals(superId)) {
                return StubServer.fail(1, "部门名称已存在");
            }
        }
        synchronized (req.store) {
            if (row == null) {
                row = req.store.insert("depts", new JSONObject().put("tenantid", self.optString("tenantid")));
            }
            row.put("name", name).put("parentid", superId);
            if (body.has("code")) {
                row.put("code", body.optString("code"));
            }
            if (body.has("ruleid")) {
                row.put("ruleid", body.optString("ruleid"));
            }
            if (body.has("locationidlist")) {
                row.put("locationids", body.optJSONArray("locationidlist"));
            }
        }
        return StubServer.ok().put("id", row.optString("id"));
    }

    /** A new staff (no id) or the change of one; name, phone number and department are required. */
    private Object staff(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String id = body.optString("id");
        JSONObject row = id.isEmpty() ? null : req.store.get("staffs", id);
        if (!id.isEmpty() && row == null) {
            return StubServer.fail(1, "员工不存在");
        }
        String name = body.optString("name", row == null ? "" : row.optString("name")).trim();
        String phone = body.optString("cellphone", row == null ? "" : row.optString("cellphone")).trim();
        String deptId = body.optString("deptid", row == null ? "" : row.optString("deptid"));
        if (name.isEmpty()) {
            return StubServer.fail(1, "请输入员工姓名");
        }
        if (!phone.matches("1\\d{10}")) {
            return StubServer.fail(1, "请输入正确的手机号");
        }
        if (req.store.get("depts", deptId) == null) {
            return StubServer.fail(1, "请选择员工部门");
        }
        JSONObject same = req.store.find("staffs", "cellphone", phone);
        if (same != null && !same.optString("id").equals(id)) {
            return StubServer.fail(1, "该手机号已被" + same.optString("name") + "使用");
        }
        if (body.has("ruleid") && req.store.get("rules", body.optString("ruleid")) == null) {
            return StubServer.fail(1, "考勤规则不存在");
        }
        synchronized (req.store) {
            if (row == null) {
                row = req.store.insert("staffs", new JSONObject().put("tenantid", self.optString("tenantid"))
                        .put("ismanager", false).put("sex", 1).put("functions", new JSONArray())
                        .put("common", new JSONArray()));
            }
            row.put("name", name).put("cellphone", phone).put("deptid", deptId);
            if (body.has("code")) {
                row.put("workno", body.optString("code"));
            }
            if (body.has("ruleid")) {
                row.put("ruleid", body.optString("ruleid"));
            }
            if (body.has("locationidlist")) {
                row.put("locationids", body.optJSONArray("locationidlist"));
            }
        }
        return StubServer.ok().put("id", row.optString("id"));
    }

    private Object deptInfo(Request req) throws JSONException {
        JSONObject d = req.store.get("depts", req.json().optString("id"));
        if (d == null) {
            return StubServer.fail(1, "部门不存在");
        }
        JSONObject parent = req.store.get("depts", d.optString("parentid"));
        JSONObject dept = new JSONObject().put("id", d.optString("id")).put("name", d.optString("name"))
                .put("code", d.optString("code")).put("superid", d.optString("parentid"))
                .put("supername", parent == null ? "" : parent.optString("name"))
                .put("locationlist", places(req, boundIds(req, d)));
        JSONObject rule = req.store.get("rules", d.optString("ruleid"));
        if (rule != null) {
            dept.put("ruleid", rule.optString("id")).put("rulename", rule.optString("name"));
        }
        return StubServer.ok().put("dept", dept);
    }

    private Object staffInfo(Request req) throws JSONException {
        JSONObject s = req.store.get("staffs", req.json().optString("id"));
        if (s == null) {
            return StubServer.fail(1, "员工不存在");
        }
        JSONObject staff = new JSONObject().put("id", s.optString("id")).put("name", s.optString("name"))
                .put("code", s.optString("workno")).put("cellphone", s.optString("cellphone"))
                .put("locationlist", places(req, boundIds(req, s)));
        JSONObject dept = req.store.get("depts", s.optString("deptid"));
        if (dept != null) {
            staff.put("parentid", dept.optString("id")).put("parentname", dept.optString("name"));
        }
        JSONObject rule = req.store.get("rules", s.optString("ruleid"));
        if (rule != null) {
            staff.put("ruleid", rule.optString("id")).put("rulename", rule.optString("name"));
        }
        return StubServer.ok().put("staff", staff);
    }

    private Object rules(Request req) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject r : req.store.all("rules")) {
            list.put(new JSONObject().put("id", r.optString("id")).put("name", r.optString("name"))
                    .put("detail", r.optString("ontime") + "-" + r.optString("offtime")));
        }
        return StubServer.ok().put("rulelist", list);
    }

    /** The places bound to the department or staff ("mylocationlist") and all the others. */
    private Object locations(Request req) throws JSONException {
        JSONObject body = req.json();
        String table = "staff".equals(body.optString("type")) ? "staffs" : "depts";
        JSONObject owner = req.store.get(table, body.optString("id"));
        List<String> mine = owner == null ? new ArrayList<String>() : boundIds(req, owner);
        List<String> others = new ArrayList<>();
        for (JSONObject l : req.store.all("locations")) {
            if (!mine.contains(l.optString("id"))) {
                others.add(l.optString("id"));
            }
        }
        return StubServer.ok().put("mylocationlist", places(req, mine)).put("sharelocationlist", places(req, others));
    }

    /** A new place (no id) or the change of one. */
    private Object location(Request req) throws JSONException {
        JSONObject body = req.json();
        String name = body.optString("name").trim();
        if (name.isEmpty()) {
            return StubServer.fail(1, "请输入位置名称");
        }
        String id = body.isNull("id") ? "" : body.optString("id");
        JSONObject row = id.isEmpty() ? null : req.store.get("locations", id);
        if (!id.isEmpty() && row == null) {
            return StubServer.fail(1, "地点不存在");
        }
        synchronized (req.store) {
            if (row == null) {
                JSONObject self = req.staff();
                row = req.store.insert("locations", new JSONObject().put("tenantid",
                        self == null ? "" : self.optString("tenantid")));
            }
            row.put("title", name).put("latitude", body.optDouble("lat", 0)).put("longitude", body.optDouble("lng", 0))
                    .put("radius", body.optDouble("accuracy", 300));
        }
        return StubServer.ok().put("id", row.optString("id"));
    }

    /** Binds the listed places to the department or staff with this id. */
    private Object modifyLocation(Request req) throws JSONException {
        JSONObject body = req.json();
        String id = body.optString("id");
        JSONObject owner = req.store.get("depts", id);
        if (owner == null) {
            owner = req.store.get("staffs", id);
        }
        if (owner == null) {
            return StubServer.fail(1, "部门或员工不存在");
        }
        JSONArray ids = body.optJSONArray("locationidlist");
        owner.put("locationids", ids == null ? new JSONArray() : ids);
        return StubServer.ok();
    }

    /** The place ids of a department or staff: its own list, else (a department) the places of its deptid. */
    private static List<String> boundIds(Request req, JSONObject owner) {
        List<String> ids = new ArrayList<>();
        JSONArray list = owner.optJSONArray("locationids");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                ids.add(list.optString(i));
            }
        } else if (!owner.has("cellphone")) {
            for (JSONObject l : req.store.findAll("locations", "deptid", owner.optString("id"))) {
                ids.add(l.optString("id"));
            }
        }
        return ids;
    }

    private static JSONArray places(Request req, List<String> ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (String id : ids) {
            JSONObject l = req.store.get("locations", id);
            if (l != null) {
                out.put(new JSONObject().put("id", l.optString("id")).put("name", l.optString("title"))
                        .put("lat", l.optDouble("latitude", 0)).put("lng", l.optDouble("longitude", 0))
                        .put("accuracy", l.optDouble("radius", 300)).put("ordinal", out.length())
                        .put("groupname", "").put("type", 0));
            }
        }
        return out;
    }

    private static boolean isUnder(Request req, String deptId, String ancestorId) {
        JSONObject d = req.store.get("depts", deptId);
        for (int depth = 0; d != null && depth < 50; depth++) {
            if (d.optString("parentid").equals(ancestorId)) {
                return true;
            }
            d = req.store.get("depts", d.optString("parentid"));
        }
        return false;
    }
}
