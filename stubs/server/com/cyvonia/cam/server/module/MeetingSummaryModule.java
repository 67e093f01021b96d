package com.cyvonia.cam.server.module;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the meeting minutes: a summary ("summaries": title, meeting, writer, time)
 * holds records written by staff ("records": recordid, staffid, name, content, "@" staff ids);
 * the list, the records of one summary, adding or changing records, deleting records or the whole
 * summary, and whether a meeting already has its summary.
 */
public class MeetingSummaryModule implements Module {

    @Override
    public void register(StubServer server) {
        server.on("/mobile/meeting/summarylist", this::list);
        server.on("/mobile/meeting/summarydetaillist", this::detail);
        server.on("/mobile/meeting/modifysummary", this::modify);
        server.on("/mobile/meeting/deletesummary", this::delete);
        server.on("/mobile/meeting/hassummary", this::hasSummary);
    }

    /** Summaries the staff wrote in or whose meeting he called or attends, newest first. */
    private Object list(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        String me = staff.optString("id"), title = body.optString("title"), meetingid = body.optString("meetingid");
        int offset = body.optInt("offset", 0), limit = body.optInt("limit", 20);
        List<JSONObject> all = req.store.where("summaries", s -> (title.isEmpty() || s.optString("title").contains(title))
                && (meetingid.isEmpty() || meetingid.equals(s.optString("meetingid"))) && visible(req, s, me));
        all.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        JSONArray list = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = offset; i < all.size() && list.length() < limit; i++) {
            JSONObject s = all.get(i);
            JSONObject meeting = req.store.get("meetings", s.optString("meetingid"));
            list.put(new JSONObject().put("id", s.optString("id")).put("meetingid", s.optString("meetingid"))
                    .put("title", s.optString("title")).put("times", f.format(new Date(s.optLong("time"))))
                    .put("ispresenter", meeting != null && me.equals(meeting.optString("presenterid"))));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + list.length() < all.size());
    }

    private static boolean visible(Request req, JSONObject s, String me) {
        if (me.equals(s.optString("creator")) || writer(s, me)) {
            return true;
        }
        JSONObject meeting = req.store.get("meetings", s.optString("meetingid"));
        if (meeting == null) {
            return false;
        }
        if (me.equals(meeting.optString("convener"))) {
            return true;
        }
        JSONArray members = meeting.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (me.equals(members.optJSONObject(i).optString("staff"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean writer(JSONObject s, String me) {
        JSONArray records = s.optJSONArray("records");
        for (int i = 0; records != null && i < records.length(); i++) {
            if (me.equals(records.optJSONObject(i).optString("staffid"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject find(Request req, JSONObject body) {
        String id = body.optString("id"), meetingid = body.optString("meetingid");
        if (!id.isEmpty()) {
            return req.store.get("summaries", id);
        }
        return meetingid.isEmpty() ? null : req.store.find("summaries", "meetingid", meetingid);
    }

    /** The records of a summary (by "id" or by its meeting), with the "@" names. */
    private Object detail(Request req) throws JSONException {
        JSONObject s = find(req, req.json());
        if (s == null) {
            return StubServer.ok().put("id", "").put("list", new JSONArray());
        }
        JSONArray list = new JSONArray();
        JSONArray records = s.optJSONArray("records");
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject r = records.optJSONObject(i);
            JSONArray at = new JSONArray();
            JSONArray ids = r.optJSONArray("atailids");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                JSONObject st = req.store.get("staffs", ids.optString(j));
                at.put(new JSONObject().put("atailstaffid", ids.optString(j)).put("atailname", st == null ? "" : st.optString("name")));
            }
            list.put(new JSONObject().put("recordid", r.optString("recordid")).put("staffid", r.optString("staffid"))
                    .put("name", r.optString("name")).put("content", r.optString("content")).put("ataillist", at));
        }
        return StubServer.ok().put("id", s.optString("id")).put("list", list);
    }

    /**
     * A new summary (no id) or a change of one: the title, records added ("changelist" rows without
     * recordid) or changed (with it), and records deleted ("dellist"). Answers the summary's id
     * and the ids of the rows of "changelist".
     */
    private Object modify(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        String title = body.optString("title").trim();
        if (title.isEmpty()) {
            return StubServer.fail(1, "请填写会议主题");
        }
        JSONObject s;
        if (body.optString("id").isEmpty()) {
            String meetingid = body.optString("meetingid");
            if (!meetingid.isEmpty() && req.store.find("summaries", "meetingid", meetingid) != null) {
                return StubServer.fail(1, "该会议已有会议纪要");
            }
            s = new JSONObject().put("meetingid", meetingid)
                    .put("creator", staff.optString("id")).put("records", new JSONArray());
        } else {
            s = req.store.get("summaries", body.optString("id"));
            if (s == null) {
                return StubServer.fail(1, "会议纪要不存在");
            }
        }
        s.put("title", title).put("time", System.currentTimeMillis());
        JSONArray records = s.optJSONArray("records");
        JSONArray ids = new JSONArray();
        JSONArray changes = body.optJSONArray("changelist");
        for (int i = 0; changes != null && i < changes.length(); i++) {
            JSONObject c = changes.optJSONObject(i);
            JSONObject r = record(records, c.optString("recordid"));
            if (r == null) {
                r = new JSONObject().put("recordid", req.store.newId()).put("staffid", staff.optString("id"))
                        .put("name", staff.optString("name"));
                records.put(r);
            }
            r.put("content", c.optString("content")).put("atailids", c.optJSONArray("atailids") == null
                    ? new JSONArray() : c.optJSONArray("atailids"));
            ids.put(r.optString("recordid"));
        }
        JSONArray dels = body.optJSONArray("dellist");
        for (int i = 0; dels != null && i < dels.length(); i++) {
            for (int j = records.length() - 1; j >= 0; j--) {
                if (dels.optString(i).equals(records.optJSONObject(j).optString("recordid"))) {
                    records.remove(j);
                }
            }
        }
        if (!s.has("id")) {
            req.store.insert("summaries", s); // a new summary last, whole with its title and records
        }
        return StubServer.ok().put("id", s.optString("id")).put("recordidlist", ids);
    }

    private static JSONObject record(JSONArray records, String recordid) {
        for (int i = 0; !recordid.isEmpty() && i < records.length(); i++) {
            if (recordid.equals(records.optJSONObject(i).optString("recordid"))) {
                return records.optJSONObject(i);
            }
        }
        return null;
    }

    private Object delete(Request req) throws JSONException {
        JSONObject s = req.store.get("summaries", req.json().optString("summaryid"));
        if (s == null) {
            return StubServer.fail(1, "会议纪要不存在");
        }
        req.store.table("summaries").remove(s);
        return StubServer.ok();
    }

    /** The id of the meeting's summary, empty when it has none. */
    private Object hasSummary(Request req) throws JSONException {
        JSONObject s = req.store.find("summaries", "meetingid", req.json().optString("meetingid"));
        return StubServer.ok().put("id", s == null ? "" : s.optString("id"));
    }
}
