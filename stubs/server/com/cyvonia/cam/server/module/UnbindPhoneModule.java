package com.cyvonia.cam.server.module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Lifting the binding limit (UnbindExceedTimesActivity, workbench 51): each staff's
 * phones are counted as he binds them (staff "phones": the brand and model that the bind screen
 * sends, CoreModule); a new phone that would take him past his limit (staff "bindlimit", 2 when not
 * set) is refused and not counted (staff "refused" keeps it), his phones bound so far still bind, and
 * the staff of the manager's departments refused at their limit are listed as "exceedlist"; lifting
 * it ("unbindlist") sets the limit of each to the phones he has bound so far plus two more.
 */
public class UnbindPhoneModule implements Module {

    private static final int DEFAULT_LIMIT = 2;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/bindlist", this::exceeded);
        server.on("/mobile/unbindpermission", this::lift);
    }

    private static int devices(Request req, String staffid) {
        JSONArray phones = req.store.get("staffs", staffid).optJSONArray("phones");
        return phones == null ? 0 : phones.length();
    }

    /**
     * Counts the staff's binding on this phone when it is new to him; false when a new phone would
     * take him past his limit (the binding is refused, the phone kept as "refused").
     */
    static boolean bindsPhone(JSONObject staff, String phone) throws JSONException {
        synchronized (staff) {
            JSONArray phones = staff.optJSONArray("phones");
            if (phones == null) {
                phones = new JSONArray();
                staff.put("phones", phones);
            }
            if (!ApplicationModule.contains(phones, phone)) {
                if (phones.length() >= staff.optInt("bindlimit", DEFAULT_LIMIT)) {
                    staff.put("refused", phone);
                    return false;
                }
                phones.put(phone);
            }
            return true;
        }
    }

    /** Whether the staff is in a department that the manager runs. */
    private static boolean manages(Request req, JSONObject manager, JSONObject staff) {
        JSONObject dept = req.store.get("depts", staff.optString("deptid"));
        return dept != null && manager.optString("id").equals(dept.optString("managerid"));
    }

    private Object exceeded(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray list = new JSONArray();
        for (JSONObject s : req.store.all("staffs")) {
            if (manages(req, me, s) && s.has("refused")
                    && devices(req, s.optString("id")) >= s.optInt("bindlimit", DEFAULT_LIMIT)) {
                list.put(s.optString("id"));
            }
        }
        return StubServer.ok().put("exceedlist", list);
    }

    private Object lift(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray ids = req.json().optJSONArray("unbindlist");
        if (ids == null || ids.length() == 0) {
            return StubServer.fail(2, "请选择员工");
        }
        for (int i = 0; i < ids.length(); i++) {
            JSONObject s = req.store.get("staffs", ids.optString(i));
            if (s == null || !manages(req, me, s)) {
                return StubServer.fail(2, "无权解除该员工的绑定限制");
            }
        }
        for (int i = 0; i < ids.length(); i++) {
            JSONObject s = req.store.get("staffs", ids.optString(i));
            s.put("bindlimit", devices(req, s.optString("id")) + DEFAULT_LIMIT);
        }
        return StubServer.ok();
    }
}
