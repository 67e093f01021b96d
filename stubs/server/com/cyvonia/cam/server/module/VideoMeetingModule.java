package com.cyvonia.cam.server.module;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the audio and video meetings. A meeting ("videomeetings": topic, number,
 * video/voice/record switches, host, invited staff in "list", outside guests in "externallist",
 * state 0 not started, 1 in progress, 2 ended) is kept when the host starts it; the list shows
 * the meetings the staff hosts or is invited to; one meeting by "id" (a pushed invitation) is
 * listed only while the staff is still invited; joining by number adds the staff. An ended
 * meeting's recorded speech ("records": id, staffid, name, time, content, fid, second; made by the
 * meeting service, so only put in the store) is listed to an invited staff, and its edited texts
 * are kept.
 */
public class VideoMeetingModule implements Module {

    @Override
    public void register(StubServer server) {
        server.on("/mobile/vconference/list", this::list);
        server.on("/mobile/vconference/start", this::start);
        server.on("/mobile/vconference/join", this::join);
        server.on("/mobile/vconference/getmaxcapacity", this::maxCapacity);
        server.on("/mobile/vconference/record", this::record);
        server.on("/mobile/vconference/saverecord", this::saveRecord);
    }

    private static int capacity(Request req) {
        JSONObject c = req.store.setting("videomeeting");
        return c == null ? 100 : c.optInt("capacity", 100);
    }

    private Object maxCapacity(Request req) throws JSONException {
        return StubServer.ok().put("capacity", capacity(req));
    }

    private static boolean invited(JSONObject m, String staffId) {
        if (staffId.equals(m.optString("host"))) {
            return true;
        }
        JSONArray list = m.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (staffId.equals(list.optJSONObject(i).optString("staffid"))) {
                return true;
            }
        }
        return false;
    }

    private Object list(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        String me = staff.optString("id"), id = req.json().optString("id");
        List<JSONObject> all = req.store.where("videomeetings", m -> (id.isEmpty() || id.equals(m.optString("id")))
                && invited(m, me));
        all.sort((a, b) -> Long.compare(b.optLong("starttime"), a.optLong("starttime")));
        JSONArray list = new JSONArray();
        for (JSONObject m : all) {
            list.put(new JSONObject().put("id", m.optString("id")).put("topic", m.optString("topic"))
                    .put("actualstarttime", m.optLong("actualstarttime")).put("starttime", m.optLong("starttime"))
                    .put("endtime", m.optLong("endtime")).put("state", m.optInt("state"))
                    .put("hasrecord", m.optBoolean("hasrecord")).put("video", m.optBoolean("video"))
                    .put("voice", m.optBoolean("voice")).put("record", m.optBoolean("record"))
                    .put("number", m.optString("number"))
                    .put("list", m.optJSONArray("list") == null ? new JSONArray() : m.optJSONArray("list")));
        }
        return StubServer.ok().put("list", list);
    }

    /** The host starts a meeting; the invited staff (and the host) within the capacity. */
    private Object start(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        String topic = body.optString("topic").trim();
        if (topic.isEmpty()) {
            return StubServer.fail(1, "请输入会议主题");
        }
        JSONArray list = body.optJSONArray("list") == null ? new JSONArray() : body.optJSONArray("list");
        JSONArray externals = body.optJSONArray("externallist") == null ? new JSONArray() : body.optJSONArray("externallist");
        if (list.length() + externals.length() > capacity(req)) {
            return StubServer.fail(1, "会议人数超过上限");
        }
        String number = body.optString("number");
        if (number.isEmpty() || "null".equals(number)) {
            number = String.valueOf(100000000 + req.store.all("videomeetings").size() * 7919 + 1);
        }
        long now = System.currentTimeMillis();
        JSONObject m = req.store.insert("videomeetings", new JSONObject().put("topic", topic)
                .put("video", body.optBoolean("video")).put("voice", body.optBoolean("voice"))
                .put("record", body.optBoolean("record")).put("number", number).put("host", staff.optString("id"))
                .put("list", list).put("externallist", externals).put("state", 1)
                .put("starttime", now).put("actualstarttime", now));
        JSONArray staffids = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            String sid = list.optJSONObject(i).optString("staffid");
            if (!sid.equals(staff.optString("id"))) {
                staffids.put(sid);
            }
        }
        return StubServer.ok().put("id", m.optString("id")).put("staffids", staffids);
    }

    /** A staff joins the meeting of this number (with the staff he brings in "list"). */
    private Object join(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        JSONObject m = req.store.find("videomeetings", "number", body.optString("number"));
        if (m == null) {
            return StubServer.fail(1, "会议号不存在");
        }
        if (m.optInt("state") == 2) {
            return StubServer.fail(1, "会议已结束");
        }
        JSONArray list = m.optJSONArray("list");
        JSONArray added = new JSONArray().put(new JSONObject().put("staffid", staff.optString("id")));
        JSONArray brought = body.optJSONArray("list");
        for (int i = 0; brought != null && i < brought.length(); i++) {
            added.put(brought.optJSONObject(i));
        }
        for (int i = 0; i < added.length(); i++) {
            if (!invited(m, added.optJSONObject(i).optString("staffid"))) {
                list.put(added.optJSONObject(i));
            }
        }
        return StubServer.ok().put("id", m.optString("id")).put("staffids", new JSONArray());
    }

    private Object record(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject m = req.store.get("videomeetings", req.json().optString("id"));
        if (m == null || !invited(m, staff.optString("id"))) {
            return StubServer.fail(1, "会议不存在");
        }
        return StubServer.ok().put("list", m.optJSONArray("records") == null ? new JSONArray() : m.optJSONArray("records"));
    }

    /** The edited texts: an entry with an id and content replaces that record's content. */
    private Object saveRecord(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        JSONObject m = req.store.get("videomeetings", body.optString("id"));
        if (m == null || !invited(m, staff.optString("id"))) {
            return StubServer.fail(1, "会议不存在");
        }
        JSONArray records = m.optJSONArray("records"), list = body.optJSONArray("list");
        for (int i = 0; records != null && list != null && i < list.length(); i++) {
            for (int j = 0; j < records.length(); j++) {
                JSONObject edit = list.optJSONObject(i), r = records.optJSONObject(j);
                if (edit.has("content") && r.optString("id").equals(edit.optString("id"))) {
                    r.put("content", edit.optString("content"));
                }
            }
        }
        return StubServer.ok();
    }
}
