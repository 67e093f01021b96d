package com.cyvonia.cam.server.module;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the task part (issue 13) that the app calls natively (the task pages themselves run
 * on the Weex stand-in): the company's task settings (the "missionsetting" seed setting, read at
 * sign-in), the tasks of a staff by completion state ("missions" seed rows: members, leader,
 * progress, state; the home card, the to-do list and the check screen read them) and the members
 * of a project that a task page picks its staff from ("projects" rows, "staffids").
 *
 * Completion states as the app asks for them (NewMissionListTask): 1 in progress, 2 done,
 * 3 closed.
 */
public class MissionModule implements Module {

    @Override
    public void register(StubServer server) {
        server.on("/mobile/mission/missionsetting", this::setting);
        server.on("/mobile/mission/missionlist", this::missions);
        server.on("/mobile/mission/getprojectmembers", this::projectMembers);
    }

    /** The task settings of the company; names and switches as kept in the seed. */
    private Object setting(Request req) throws JSONException {
        JSONObject s = req.store.setting("missionsetting");
        JSONObject out = StubServer.ok();
        for (String key : new String[] {"isaddgroup", "iswritehour", "isselectsub", "checkin", "checkout",
                "ismodifyhours", "isactivitytyperequired", "issuper"}) {
            out.put(key, s != null && s.optBoolean(key));
        }
        for (String key : new String[] {"missionname", "groupname", "submissionname"}) {
            out.put(key, s == null ? "" : s.optString(key));
        }
        return out.put("mode", s == null ? 0 : s.optInt("mode"));
    }

    /** Tasks the staff (or the members asked for) takes part in, in the completion states asked for. */
    private Object missions(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject me = req.staff();
        JSONArray members = body.optJSONArray("memberids");
        if (members == null) {
            members = new JSONArray().put(body.optString("staffid", me == null ? "" : me.optString("id")));
        }
        JSONArray states = body.optJSONArray("completestates");
        final JSONArray who = members;
        List<JSONObject> rows = req.store.where("missions", m -> takesPart(m, who) && inStates(m, states));
        rows.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        int offset = Math.max(0, body.optInt("offset"));
        int limit = body.optInt("limit", 20);
        int end = limit <= 0 ? rows.size() : Math.min(rows.size(), offset + limit);
        JSONArray list = new JSONArray();
        for (int i = offset; i < end; i++) {
            JSONObject m = rows.get(i);
            JSONObject leader = req.store.get("staffs", m.optString("leader"));
            list.put(new JSONObject().put("id", m.optString("id")).put("title", m.optString("title"))
                    .put("groupid", m.optString("groupid")).put("groupname", m.optString("groupname"))
                    .put("timestr", m.optString("timestr")).put("leader", leader == null ? "" : leader.optString("name"))
                    .put("progress", m.optInt("progress")).put("myprogress", m.optInt("progress"))
                    .put("state", m.optInt("state", 1)).put("projectname", projectName(req, m)));
        }
        return StubServer.ok().put("list", list);
    }

    /** The staff ids of a project's members. */
    private Object projectMembers(Request req) throws JSONException {
        JSONObject project = req.store.get("projects", req.json().optString("id"));
        if (project == null) {
            return StubServer.fail(1, "项目不存在");
        }
        JSONArray list = new JSONArray();
        JSONArray ids = project.optJSONArray("staffids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            list.put(new JSONObject().put("staffid", ids.optString(i)));
        }
        return StubServer.ok().put("list", list);
    }

    private static boolean takesPart(JSONObject mission, JSONArray staffIds) {
        JSONArray members = mission.optJSONArray("members");
        for (int i = 0; i < staffIds.length(); i++) {
            String id = staffIds.optString(i);
            if (id.equals(mission.optString("leader"))) {
                return true;
            }
            for (int j = 0; members != null && j < members.length(); j++) {
                if (id.equals(members.optString(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean inStates(JSONObject mission, JSONArray states) {
        if (states == null || states.length() == 0) {
            return true;
        }
        for (int i = 0; i < states.length(); i++) {
            if (states.optInt(i) == mission.optInt("state", 1)) {
                return true;
            }
        }
        return false;
    }

    private static String projectName(Request req, JSONObject mission) {
        JSONObject p = req.store.get("projects", mission.optString("projectid"));
        return p == null ? "" : p.optString("name");
    }
}
