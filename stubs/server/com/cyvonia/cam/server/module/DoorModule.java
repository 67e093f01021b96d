package com.cyvonia.cam.server.module;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of "open the door" (workbench function 28) and of the door controller the app
 * then calls: the doors a staff may open (seed table "doors": name, number, opentime [from, to],
 * operations, staffids; an empty staffids means everyone), the check of one operation on a door
 * (inside its open time, one of its operations, a staff it admits), which hands out a one-time
 * token and the controller's address (this stand-in's own address), the opening itself at the
 * controller (/mobile/door/opendoor with that token), and the staff's openings (table
 * "dooropenings": staffid, doorid, door_name, operation, opentime), newest first.
 */
public class DoorModule implements Module {

    static final String DOORS = "doors";
    static final String TOKENS = "doortokens";
    static final String OPENINGS = "dooropenings";

    @Override
    public void register(StubServer server) {
        server.on("/mobile/door/searchdoor", this::search);
        server.on("/mobile/door/checkpower", this::checkPower);
        server.on("/mobile/door/opendoor", this::open);
        server.on("/mobile/door/opendoorrecid", this::records);
    }

    private Object search(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray data = new JSONArray();
        for (JSONObject d : req.store.all(DOORS)) {
            if (!admits(d, self)) {
                continue;
            }
            JSONArray times = new JSONArray();
            JSONArray window = d.optJSONArray("opentime");
            for (int i = 0; window != null && i < window.length(); i++) {
                times.put(new JSONObject().put("door_opentime", window.optString(i)));
            }
            JSONArray types = new JSONArray();
            JSONArray ops = d.optJSONArray("operations");
            for (int i = 0; ops != null && i < ops.length(); i++) {
                types.put(new JSONObject().put("operation_name", ops.optString(i)).put("operation_isused", true));
            }
            data.put(new JSONObject().put("door_id", d.optString("id")).put("door_name", d.optString("name"))
                    .put("door_number", d.optString("number")).put("door_time", times)
                    .put("door_isused", d.optBoolean("isused", true)).put("door_type", types));
        }
        if (data.length() == 0) {
            return StubServer.fail(902, "暂无可以开的门");
        }
        return StubServer.ok().put("data", data);
    }

    private Object checkPower(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject door = req.store.get(DOORS, body.optString("door_id"));
        if (door == null || !admits(door, self)) {
            return StubServer.fail(1, "没有开这扇门的权限");
        }
        String operation = body.optString("operation_name");
        JSONArray ops = door.optJSONArray("operations");
        boolean allowed = false;
        for (int i = 0; ops != null && i < ops.length(); i++) {
            allowed |= ops.optString(i).equals(operation);
        }
        if (!allowed) {
            return StubServer.fail(1, "这扇门不能" + operation);
        }
        JSONArray window = door.optJSONArray("opentime");
        if (window != null && window.length() == 2) {
            String now = new SimpleDateFormat("HH:mm").format(new Date());
            if (now.compareTo(window.optString(0)) < 0 || now.compareTo(window.optString(1)) > 0) {
                return StubServer.fail(1, "不在开门时间内");
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        req.store.insert(TOKENS, new JSONObject().put("token", token).put("staffid", self.optString("id"))
                .put("doorid", door.optString("id")).put("operation", operation));
        return StubServer.ok().put("token", token).put("door_server_ip", req.host());
    }

    /** The controller: opens with a token from checkpower, once. */
    private Object open(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject token;
        synchronized (req.store) {
            token = req.store.find(TOKENS, "token", body.optString("token"));
            if (token == null || body.optString("token").isEmpty()) {
                return StubServer.fail(1, "开门凭证无效");
            }
            req.store.remove(TOKENS, token.optString("id"));
        }
        JSONObject door = req.store.get(DOORS, token.optString("doorid"));
        req.store.insert(OPENINGS, new JSONObject().put("staffid", token.optString("staffid"))
                .put("doorid", token.optString("doorid")).put("door_name", door == null ? "" : door.optString("name"))
                .put("operation", token.optString("operation")).put("opentime", System.currentTimeMillis())
                .put("phone", body.optJSONObject("userinfo") == null ? "" : body.getJSONObject("userinfo").optString("phone_num")));
        return StubServer.ok();
    }

    private Object records(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        List<JSONObject> rows = new ArrayList<>(req.store.findAll(OPENINGS, "staffid", self.optString("id")));
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("opentime"), a.optLong("opentime"));
            }
        });
        int offset = body.optInt("offset", 0);
        int limit = body.optInt("limit", 20);
        JSONArray data = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            data.put(new JSONObject().put("door_name", rows.get(i).optString("door_name"))
                    .put("opentime", rows.get(i).optLong("opentime")));
        }
        return StubServer.ok().put("opendoordata", data).put("hasmore", offset + limit < rows.size());
    }

    private static boolean admits(JSONObject door, JSONObject staff) {
        JSONArray ids = door.optJSONArray("staffids");
        if (ids == null || ids.length() == 0) {
            return true;
        }
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optString(i).equals(staff.optString("id"))) {
                return true;
            }
        }
        return false;
    }
}
