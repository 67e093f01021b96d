package com.cyvonia.cam.server.module;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the schedule part: schedules ("agendas": owner, title, content, full day,
 * start and end) added or changed by the add screen, listed for a staff and a time window (timed
 * ones and full-day ones apart, as MyScheduleActivity shows them), the days of a month that have
 * schedules (the calendar's marks), and who may see whose schedule: the managers a staff gives
 * his schedule to ("agendamanagers" rows), and for a leader the staff he sees (himself, those who
 * gave him theirs and, for a department manager, his department).
 */
public class ScheduleModule implements Module {

    @Override
    public void register(StubServer server) {
        server.on("/mobile/agenda/add", this::add);
        server.on("/mobile/agenda/list", this::list);
        server.on("/mobile/agenda/marks", this::marks);
        server.on("/mobile/agenda/manager", this::managers);
        server.on("/mobile/agenda/staff", this::staffs);
        server.on("/mobile/agenda/modifymanager", this::modifyManagers);
    }

    /** A new schedule, or the changes to one (by "id"); the title is required. */
    private Object add(Request req) throws JSONException {
        JSONObject me = req.staff();
        JSONObject body = req.json();
        String title = body.optString("title", "").trim();
        if (title.isEmpty()) {
            return StubServer.fail(1, "请输入日程标题");
        }
        long begin = body.optLong("begintime"), end = body.optLong("endtime");
        if (end < begin) {
            return StubServer.fail(1, "结束时间不能早于开始时间");
        }
        JSONObject row = body.has("id") ? req.store.get("agendas", body.optString("id")) : null;
        if (row == null) {
            String owner = body.optString("staffid", "");
            row = req.store.insert("agendas", new JSONObject()
                    .put("staffid", owner.isEmpty() && me != null ? me.optString("id") : owner)
                    .put("creatorid", me == null ? "" : me.optString("id")).put("linktype", 85)); // 85: a schedule of 我的日程
        }
        row.put("title", title).put("content", body.optString("content"))
                .put("isfullday", body.optBoolean("isfullday")).put("starttime", begin).put("endtime", end);
        return StubServer.ok().put("id", row.optString("id"));
    }

    /** The staff's schedules in the window (or the one asked for by id). */
    private Object list(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONArray common = new JSONArray(), fullDay = new JSONArray();
        List<JSONObject> rows;
        if (body.has("id")) {
            rows = req.store.findAll("agendas", "id", body.optString("id"));
        } else {
            String staff = owner(req, body.optString("staffid", ""));
            long begin = body.optLong("begintime", Long.MIN_VALUE), end = body.optLong("finishtime", Long.MAX_VALUE);
            rows = req.store.where("agendas", a -> staff.equals(a.optString("staffid"))
                    && a.optLong("starttime") <= end && (a.optLong("endtime") > begin || a.optLong("starttime") >= begin));
        }
        rows.sort((a, b) -> Long.compare(a.optLong("starttime"), b.optLong("starttime")));
        for (JSONObject a : rows) {
            JSONObject out = Store.copy(a);
            (a.optBoolean("isfullday") ? fullDay : common).put(out);
        }
        return StubServer.ok().put("commonlist", common).put("fulldaylist", fullDay);
    }

    /** One mark a day of the window that has a schedule of the staff. */
    private Object marks(Request req) throws JSONException {
        JSONObject body = req.json();
        String staff = owner(req, body.optString("staffid", ""));
        long begin = body.optLong("starttime", Long.MIN_VALUE), end = body.optLong("finishtime", Long.MAX_VALUE);
        Set<Long> days = new LinkedHashSet<>();
        for (JSONObject a : req.store.findAll("agendas", "staffid", staff)) {
            Calendar c = dayOf(Math.max(a.optLong("starttime"), begin));
            // the end's instant is outside (one ending at a day's 00:00 is not on that day); a zero-length one counts
            long last = Math.min(Math.max(a.optLong("endtime") - 1, a.optLong("starttime")), end);
            while (c.getTimeInMillis() <= last) {
                days.add(c.getTimeInMillis());
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        JSONArray list = new JSONArray();
        for (long day : days) {
            list.put(new JSONObject().put("date", day).put("hasagenda", true).put("mark", ""));
        }
        return StubServer.ok().put("marklist", list);
    }

    /** The managers the signed-in staff gives his schedule to. */
    private Object managers(Request req) throws JSONException {
        JSONObject me = req.staff();
        JSONArray list = new JSONArray();
        for (JSONObject m : req.store.findAll("agendamanagers", "staffid", me == null ? "" : me.optString("id"))) {
            list.put(new JSONObject().put("id", m.optString("managerid")));
        }
        return StubServer.ok().put("managers", list);
    }

    /** The staff whose schedules the signed-in leader sees, himself first. */
    private Object staffs(Request req) throws JSONException {
        JSONObject me = req.staff();
        Set<String> ids = new LinkedHashSet<>();
        if (me != null) {
            ids.add(me.optString("id"));
            for (JSONObject m : req.store.findAll("agendamanagers", "managerid", me.optString("id"))) {
                ids.add(m.optString("staffid"));
            }
            if (me.optBoolean("ismanager")) {
                for (JSONObject s : req.store.findAll("staffs", "deptid", me.optString("deptid"))) {
                    ids.add(s.optString("id"));
                }
            }
        }
        JSONArray list = new JSONArray();
        for (String id : ids) {
            list.put(new JSONObject().put("id", id));
        }
        return StubServer.ok().put("staffs", list);
    }

    /** Replaces the managers the signed-in staff gives his schedule to. */
    private Object modifyManagers(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(1, "请重新登录");
        }
        String id = me.optString("id");
        synchronized (req.store) {
            req.store.table("agendamanagers").removeIf(m -> id.equals(m.optString("staffid")));
        }
        JSONArray managers = req.json().optJSONArray("managers");
        for (int i = 0; managers != null && i < managers.length(); i++) {
            req.store.insert("agendamanagers", new JSONObject().put("staffid", id).put("managerid", managers.optString(i)));
        }
        return StubServer.ok();
    }

    /** The staff asked for, else the signed-in one. */
    private static String owner(Request req, String staffId) {
        JSONObject me = req.staff();
        return !staffId.isEmpty() ? staffId : me == null ? "" : me.optString("id");
    }

    private static Calendar dayOf(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
