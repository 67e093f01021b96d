package com.cyvonia.cam.server.module;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the task part that the app calls natively (the task pages themselves run
 * on the Weex stand-in): the company's task settings (the "missionsetting" seed setting, read at
 * sign-in), the tasks of a staff by completion state ("missions" seed rows: members, leader,
 * progress, state; the home card, the to-do list and the check screen read them) and the members
 * of a project that a task page picks its staff from ("projects" rows, "staffids"). Task statistics
 * (tile 79): the page that NewMissionStatisticsActivity opens, served as a plain page, and its data
 * (/mobile/mission/statistics): per staff of the asking staff's team (AttendModule.teamOf, himself
 * alone if he manages none), the tasks he takes part in by completion state, and the team's sums.
 * The older task store of the app (MissionListTask, which the work track runs: /mobile/task/ls):
 * the staff's tasks that changed after the version the app holds, in that store's form; a task's
 * version is the time of its last change (/mobile/task/modify), else its createtime. A change is
 * an action of the task's detail, form or log screen (MissionHttp: 1 finish, 2/3 important on/off,
 * 5/6 the staff's focus on/off) or the fields its form's 保存 sends (title, content, times, members);
 * none is deleted.
 * A task's logs ("missionlogs" rows, which the log card of a task lists, its log-writing screen
 * adds or edits and the writer deletes: /mobile/task/lslog, /mobile/task/addlog,
 * /mobile/task/deletelog): the content as the app sends it (text, progress, files), the writer, and
 * a version (the time of the last write or of the delete) by which lslog answers only what changed
 * after the version the app holds; a deleted log stays as a mark ("deleted") that lslog reports
 * among the deleted ids. A log's pictures are uploaded after it (FaceModule's "attachments" of
 * function 15, recordid the log's id) and listed in its content as "fileids", where the card reads
 * them; an edit's "picids" are the pictures the writer took out.
 *
 * The clock-out's task check (MissionCheckActivity, /mobile/mission/checkmissons): the staff's
 * running tasks, with the hours he gave each at his clock-outs ("missionhours" rows, from the
 * check-out's "missions", which also set the task's progress and add his progress log to it).
 *
 * A task's evaluation (任务评价, MissionEstimateListActivity): the company's indicators ("missionindicators"
 * seed rows: name, colour index; /mobile/task/indicator), an evaluation of a member of the task by the
 * staff who sends it ("missionestimates" rows: task, member, evaluator, the indicators' scores and the
 * remark, one a member and evaluator; /mobile/task/estimate) and the task's evaluation list
 * (/mobile/task/estimatelist): its evaluations, each with its comscore (the mean of its scores, 0-5),
 * and the ids of its members that the asking staff has not yet evaluated.
 *
 * Completion states as the app asks for them (NewMissionListTask): 1 in progress, 2 done,
 * 3 closed.
 */
public class MissionModule implements Module {

    /** The function number of a task log's picture upload (UploadMissionService). */
    private static final int FUNCTION_LOG_PIC = 15;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/mission/missionsetting", this::setting);
        server.on("/mobile/mission/missionlist", this::missions);
        server.on("/mobile/mission/checkmissons", this::checkMissions);
        server.on("/mobile/mission/getprojectmembers", this::projectMembers);
        server.on("/mobile/mission/statistics", MissionModule::statistics);
        server.on("/webapp/task/TaskStatistics.html", this::statisticsPage);
        server.on("/mobile/task/ls", this::changed);
        server.on("/mobile/task/lslog", this::logs);
        server.on("/mobile/task/addlog", this::addLog);
        server.on("/mobile/task/deletelog", this::deleteLog);
        server.on("/mobile/task/modify", this::modify);
        server.on("/mobile/task/indicator", this::indicators);
        server.on("/mobile/task/estimate", this::estimate);
        server.on("/mobile/task/estimatelist", this::estimates);
    }

    /** The figures of the task statistics: the team's tasks by state, then a row per staff. */
    private static JSONObject statistics(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(1, "请先登录");
        }
        List<JSONObject> team = AttendModule.teamOf(req.store, me);
        if (team.isEmpty()) {
            team = java.util.Collections.singletonList(me);
        }
        JSONArray ids = new JSONArray();
        JSONArray list = new JSONArray();
        for (JSONObject s : team) {
            JSONArray one = new JSONArray().put(s.optString("id"));
            ids.put(s.optString("id"));
            list.put(counts(req.store.where("missions", m -> takesPart(m, one)))
                    .put("staffid", s.optString("id")).put("name", s.optString("name")));
        }
        JSONObject sums = counts(req.store.where("missions", m -> takesPart(m, ids)));
        return StubServer.ok().put("total", sums.optInt("total")).put("doing", sums.optInt("doing"))
                .put("done", sums.optInt("done")).put("closed", sums.optInt("closed")).put("list", list);
    }

    /** The tasks by completion state: 1 in progress, 2 done, 3 closed. */
    private static JSONObject counts(List<JSONObject> missions) throws JSONException {
        int[] n = new int[4];
        for (JSONObject m : missions) {
            n[Math.max(1, Math.min(3, m.optInt("state", 1)))]++;
        }
        return new JSONObject().put("total", missions.size()).put("doing", n[1]).put("done", n[2]).put("closed", n[3]);
    }

    /** The statistics page (its address carries the data path and the staff's identity): the figures as a table. */
    private Object statisticsPage(Request req) throws JSONException {
        req.contentType("text/html; charset=utf-8");
        JSONObject f = statistics(req);
        StringBuilder body = new StringBuilder("<h3>任务统计</h3>");
        if (f.optInt("retcode") != 0) {
            body.append("<p>请从应用重新打开</p>");
        } else {
            body.append("<p>任务").append(f.optInt("total")).append("个：进行中").append(f.optInt("doing"))
                    .append("，已完成").append(f.optInt("done")).append("，已关闭").append(f.optInt("closed"))
                    .append("</p><table><tr><th>成员</th><th>任务</th><th>进行中</th><th>已完成</th><th>已关闭</th></tr>");
            JSONArray list = f.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = list.getJSONObject(i);
                body.append("<tr><td>").append(NvwaModule.escape(r.optString("name")));
                for (String key : new String[] {"total", "doing", "done", "closed"}) {
                    body.append("</td><td>").append(r.optInt(key));
                }
                body.append("</td></tr>");
            }
            body.append("</table>");
        }
        return "<html><head><meta charset=\"utf-8\"><title>任务统计</title></head><body>" + body + "</body></html>";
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

    /**
     * The staff's tasks (leader or member) changed after the version that the app sends, as
     * MissionListTask reads them: the leader is the creator, status 1 in progress, 0 done, 2
     * cancelled (from the states 1, 2, 3), progress as a fraction.
     */
    private Object changed(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        long since = req.json().optLong("version");
        JSONArray who = new JSONArray().put(me.optString("id"));
        long version = since;
        JSONArray changed = new JSONArray();
        for (JSONObject m : req.store.where("missions", m -> takesPart(m, who) && m.optLong("version", m.optLong("createtime")) > since)) {
            long created = m.optLong("createtime");
            version = Math.max(version, m.optLong("version", created));
            JSONArray members = m.optJSONArray("members");
            JSONArray cc = m.optJSONArray("ccmembers");
            changed.put(new JSONObject().put("id", m.optString("id")).put("title", m.optString("title"))
                    .put("content", m.optString("content")).put("createtime", created)
                    .put("starttime", m.optLong("starttime", created)).put("endtime", m.optLong("endtime"))
                    .put("creator", m.optString("leader")).put("alarmtime", m.optLong("alarmtime"))
                    .put("overtime", m.optLong("overtime")).put("important", m.optBoolean("important"))
                    .put("attention", contains(m.optJSONArray("attention"), me.optString("id")))
                    .put("taskmembers", members == null ? new JSONArray() : members)
                    .put("ccmembers", cc == null ? new JSONArray() : cc)
                    .put("progress", m.optInt("progress") / 100.0)
                    .put("status", new int[] {1, 1, 0, 2}[Math.max(1, Math.min(3, m.optInt("state", 1)))]));
        }
        return StubServer.ok().put("changed", changed).put("deleted", new JSONArray()).put("version", version);
    }

    /** Changes a task the staff takes part in: the action sent, else the fields the form sent; a new version. */
    private Object modify(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String myId = me.optString("id");
        synchronized (req.store) {
            JSONObject m = req.store.get("missions", body.optString("id"));
            if (m == null || !takesPart(m, new JSONArray().put(myId))) {
                return StubServer.fail(1, "任务不存在");
            }
            long now = System.currentTimeMillis();
            JSONArray attention = m.optJSONArray("attention") == null ? new JSONArray() : m.optJSONArray("attention");
            switch (body.optInt("action", -1)) {
                case 1:
                    m.put("state", 2).put("progress", 100).put("overtime", now);
                    break;
                case 2:
                case 3:
                    m.put("important", body.optInt("action") == 2);
                    break;
                case 5:
                case 6:
                    JSONArray kept = new JSONArray();
                    for (int i = 0; i < attention.length(); i++) {
                        if (!myId.equals(attention.optString(i))) {
                            kept.put(attention.optString(i));
                        }
                    }
                    m.put("attention", body.optInt("action") == 5 ? kept.put(myId) : kept);
                    break;
                default:
                    for (String key : new String[] {"title", "content", "starttime", "endtime", "alarmtime", "ccmembers"}) {
                        if (body.has(key)) {
                            m.put(key, body.get(key));
                        }
                    }
                    if (body.has("taskmembers")) {
                        m.put("members", body.get("taskmembers"));
                    }
                    break;
            }
            m.put("version", now);
            return StubServer.ok().put("id", m.optString("id")).put("version", now);
        }
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (id.equals(ids.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The task's logs written after the version that the app sends, as MissionUtil.getChangLogsByArray reads them. */
    private Object logs(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        long since = body.optLong("version");
        long version = since;
        JSONArray changed = new JSONArray();
        JSONArray deleted = new JSONArray();
        for (JSONObject l : req.store.findAll("missionlogs", "taskid", body.optString("taskid"))) {
            List<JSONObject> pics = req.store.where("attachments", a -> a.optInt("function") == FUNCTION_LOG_PIC
                    && a.optString("recordid").equals(l.optString("id")));
            long logVersion = l.optLong("version");
            JSONArray fileids = new JSONArray();
            for (JSONObject a : pics) {
                logVersion = Math.max(logVersion, a.optLong("uploadtime"));
                fileids.put(a.optString("fileid"));
            }
            if (logVersion <= since) {
                continue;
            }
            version = Math.max(version, logVersion);
            if (l.optBoolean("deleted")) {
                deleted.put(l.optString("id"));
                continue;
            }
            JSONObject content = new JSONObject(l.optJSONObject("content") == null ? "{}" : l.optJSONObject("content").toString());
            changed.put(new JSONObject().put("id", l.optString("id")).put("staff", l.optString("staff"))
                    .put("type", l.optInt("type")).put("content", content.put("fileids", fileids))
                    .put("createtime", l.optLong("createtime")));
        }
        return StubServer.ok().put("changed", changed).put("deleted", deleted).put("version", version);
    }

    /** Deletes a log of the task (its id as "id"): only the writer's own; kept as a mark that lslog reports. */
    private Object deleteLog(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        synchronized (req.store) {
            JSONObject log = req.store.get("missionlogs", req.json().optString("id"));
            if (log == null || log.optBoolean("deleted")) {
                return StubServer.fail(1, "日志不存在");
            }
            if (!log.optString("staff").equals(me.optString("id"))) {
                return StubServer.fail(2, "只能删除自己的日志");
            }
            long now = System.currentTimeMillis();
            log.put("deleted", true).put("version", now);
            return StubServer.ok().put("version", now);
        }
    }

    /** A log written to a task (a new one, or the staff's own one again when the app sends its logid): its id and time. */
    private Object addLog(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        long now = System.currentTimeMillis();
        synchronized (req.store) {
            JSONObject log = req.store.get("missionlogs", body.optString("logid"));
            if (log == null || !log.optString("staff").equals(me.optString("id")) || log.optBoolean("deleted")) {
                log = req.store.insert("missionlogs", new JSONObject().put("taskid", body.optString("taskid"))
                        .put("staff", me.optString("id")).put("createtime", now));
            }
            JSONArray removed = body.optJSONArray("picids");
            for (int i = 0; removed != null && i < removed.length(); i++) {
                String fileid = removed.optString(i), logid = log.optString("id");
                for (JSONObject a : req.store.where("attachments", a -> a.optInt("function") == FUNCTION_LOG_PIC
                        && a.optString("recordid").equals(logid) && a.optString("fileid").equals(fileid))) {
                    req.store.remove("attachments", a.optString("id"));
                }
            }
            log.put("type", body.optInt("type")).put("content", body.optJSONObject("content")).put("version", now);
            return StubServer.ok().put("id", log.optString("id")).put("createtime", log.optLong("createtime"));
        }
    }

    /** The company's task indicators, as MissionIndicatorTask reads them. */
    private Object indicators(Request req) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject i : req.store.all("missionindicators")) {
            list.put(new JSONObject().put("indicatorid", i.optString("id")).put("indicatorname", i.optString("name"))
                    .put("indicatorcolor", i.optInt("color")));
        }
        return StubServer.ok().put("indicators", list);
    }

    /** Keeps the sender's evaluation of a member of the task (a new one, or his earlier one again). */
    private Object estimate(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String staffId = body.optString("staffid"), myId = me.optString("id");
        synchronized (req.store) {
            JSONObject m = req.store.get("missions", body.optString("id"));
            if (m == null || !takesPart(m, new JSONArray().put(myId)) || !contains(m.optJSONArray("members"), staffId)) {
                return StubServer.fail(1, "任务不存在");
            }
            List<JSONObject> old = req.store.where("missionestimates", e -> e.optString("taskid").equals(m.optString("id"))
                    && e.optString("staffid").equals(staffId) && e.optString("estimator").equals(myId));
            JSONObject e = old.isEmpty() ? req.store.insert("missionestimates", new JSONObject()
                    .put("taskid", m.optString("id")).put("staffid", staffId).put("estimator", myId)) : old.get(0);
            JSONArray score = body.optJSONArray("score");
            e.put("score", score == null ? new JSONArray() : score).put("remark", body.optString("remark"))
                    .put("createtime", System.currentTimeMillis());
            return StubServer.ok().put("id", e.optString("id"));
        }
    }

    /** The task's evaluations, as MissionUtil.parEstimateJSON reads them, and its members the asking staff has not evaluated. */
    private Object estimates(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject m = req.store.get("missions", req.json().optString("id"));
        if (m == null) {
            return StubServer.fail(1, "任务不存在");
        }
        JSONArray done = new JSONArray(), evaluated = new JSONArray();
        for (JSONObject e : req.store.findAll("missionestimates", "taskid", m.optString("id"))) {
            JSONArray scores = new JSONArray();
            double sum = 0;
            JSONArray sent = e.optJSONArray("score");
            for (int i = 0; sent != null && i < sent.length(); i++) {
                JSONObject s = sent.optJSONObject(i);
                JSONObject ind = s == null ? null : req.store.get("missionindicators", s.optString("indicatorid"));
                if (ind != null) {
                    sum += s.optInt("score");
                    scores.put(new JSONObject().put("indicatorname", ind.optString("name")).put("score", s.optInt("score")));
                }
            }
            done.put(new JSONObject().put("staffid", e.optString("staffid")).put("remark", e.optString("remark"))
                    .put("comscore", scores.length() == 0 ? 0 : sum / scores.length()).put("score", scores));
            if (e.optString("estimator").equals(me.optString("id"))) {
                evaluated.put(e.optString("staffid"));
            }
        }
        JSONArray members = m.optJSONArray("members"), unestimate = new JSONArray();
        for (int i = 0; members != null && i < members.length(); i++) {
            if (!contains(evaluated, members.optString(i)) && !members.optString(i).equals(me.optString("id"))) {
                unestimate.put(members.optString(i));
            }
        }
        return StubServer.ok().put("estimate", done).put("unestimate", unestimate);
    }

    /**
     * The work track's tasks of a staff on a day (AttendModule.track's "works", type 4, which the
     * track opens by id from the task store that /mobile/task/ls fills): those he leads or is a
     * member of that run on the day, from their start (else creation) to their end, each at its
     * start or at the day's start.
     */
    static JSONArray trackWorks(Store store, String staffId, long day, long next) throws JSONException {
        JSONArray who = new JSONArray().put(staffId);
        JSONArray works = new JSONArray();
        for (JSONObject m : store.where("missions", m -> takesPart(m, who))) {
            long start = m.optLong("starttime", m.optLong("createtime"));
            if (start < next && m.optLong("endtime") >= day) {
                works.put(new JSONObject().put("id", m.optString("id")).put("title", m.optString("title"))
                        .put("content", m.optString("content")).put("type", 4).put("time", Math.max(start, day)));
            }
        }
        return works;
    }

    /** The running tasks (state 1) the staff leads or is a member of: those a clock-out asks hours for. */
    static List<JSONObject> checkMissionsOf(Store store, String staffId) {
        JSONArray who = new JSONArray().put(staffId);
        return store.where("missions", m -> takesPart(m, who) && m.optInt("state", 1) == 1);
    }

    /**
     * The task check's list (QueryMissionWorkTask): the staff's running tasks with their progress,
     * project, and the hours he has given them at his clock-outs (myrealhours).
     */
    private Object checkMissions(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray list = new JSONArray();
        for (JSONObject m : checkMissionsOf(req.store, me.optString("id"))) {
            double hours = 0;
            for (JSONObject h : req.store.where("missionhours", h -> h.optString("missionid").equals(m.optString("id"))
                    && h.optString("staffid").equals(me.optString("id")))) {
                hours += h.optDouble("hours", 0);
            }
            list.put(new JSONObject().put("id", m.optString("id")).put("name", m.optString("title"))
                    .put("progress", m.optInt("progress")).put("projectid", m.optString("projectid"))
                    .put("projectname", projectName(req, m)).put("myrealhours", hours)
                    .put("state", m.optInt("state", 1)));
        }
        return StubServer.ok().put("list", list);
    }

    /**
     * A clock-out's task report ("missions" of the check: missionid, progress, taketime, workdetail)
     * for the tasks the staff takes part in: his hours kept ("missionhours", with the check's id), the
     * task's progress set, and a log of his on the task with that progress (and the work detail as
     * its text), which the task's log card lists.
     */
    static void keepCheckMissions(Store store, JSONObject staff, JSONArray missions, String checkId, long now)
            throws JSONException {
        JSONArray who = new JSONArray().put(staff.optString("id"));
        for (int i = 0; missions != null && i < missions.length(); i++) {
            JSONObject report = missions.optJSONObject(i);
            JSONObject m = report == null ? null : store.get("missions", report.optString("missionid"));
            if (m == null || !takesPart(m, who)) {
                continue;
            }
            int progress = Math.max(0, Math.min(100, report.optInt("progress", m.optInt("progress"))));
            String detail = report.optString("workdetail", "");
            store.insert("missionhours", new JSONObject().put("missionid", m.optString("id"))
                    .put("staffid", staff.optString("id")).put("hours", report.optDouble("taketime", 0))
                    .put("workdetail", detail).put("checkid", checkId).put("time", now));
            synchronized (store) {
                m.put("progress", progress).put("version", now);
            }
            store.insert("missionlogs", new JSONObject().put("taskid", m.optString("id"))
                    .put("staff", staff.optString("id")).put("createtime", now).put("version", now)
                    .put("type", detail.isEmpty() ? 1 : 0)
                    .put("content", new JSONObject().put("text", detail).put("progress", progress / 100.0)));
        }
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
