package com.cyvonia.cam.server.module;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the project work part: the company's projects ("projects" seed rows), the
 * work entries a staff adds ("projectworks": project, date, hours, content, remark), the staff's
 * own list by state, deleting an own entry, the manager's list of the entries of his department's
 * staff with the per-day sums for the calendar, and the confirm/reject of entries; re-sign
 * requests ("fillchecks": project, day, posts with staff) posted by a project's manager, listed
 * for the applicant or for the project's manager and the applicant's department manager (its
 * auditor in the flow centre), one by id for either, and passed or rejected by them (a decided
 * request keeps its decision); project attendance records
 * ("projectchecks": staff, project, post, day, work count) listed for the project's manager and
 * confirmed or voided by him; the staff's own hours per project and month (statistics).
 *
 * Work states as the app numbers them (ProworkList4FragmentAdapter): 0 not confirmed, 1 confirmed,
 * 2 rejected, 3 voided. List filters (ProjectWorkListActiviy tabs): 0 all, 1 not confirmed,
 * 2 confirmed, 3 rejected. Audit actions (ProjectNewCalendarActivity, ProjectRejectActivity):
 * 1 confirm, 2 reject with a reason.
 */
public class ProjectModule implements Module {

    private static final int UNCONFIRMED = 0, CONFIRMED = 1, REJECTED = 2, VOIDED = 3;
    private static final int ACTION_CONFIRM = 1, ACTION_REJECT = 2;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/project/projects", this::projects);
        server.on("/mobile/project/addwork", this::addWork);
        server.on("/mobile/project/worklist", this::myWorks);
        server.on("/mobile/project/delwork", this::delWork);
        server.on("/mobile/project/alterwork", this::alterWork);
        server.on("/mobile/project/detail", this::detail);
        server.on("/mobile/project/deleteusedproject", this::dropUsedProject);
        server.on("/mobile/project/querytemporary", this::temporary);
        server.on("/mobile/project/modifytemporary", this::setTemporary);
        server.on("/mobile/project/auditList", this::auditList);
        server.on("/mobile/project/atdsum", this::daySums);
        server.on("/mobile/project/audit", this::audit);
        server.on("/mobile/project/addfillcheck", this::addFillCheck);
        server.on("/mobile/project/fillchecklist", this::fillChecks);
        server.on("/mobile/project/fillcheckaudit", req -> auditFillCheck(req, req.json()));
        server.on("/mobile/project/auditchecklist", this::projectChecks);
        server.on("/mobile/project/auditcheck", this::auditChecks);
        server.on("/mobile/project/statistics", this::statistics);
        server.on("/mobile/project/manageproject", this::managedProjects);
        server.on("/mobile/project/querypost", this::projectPosts);
        server.on("/mobile/project/postlist", this::postList);
        server.on("/mobile/project/modifymember", this::modifyMember);
        server.on("/mobile/project/querystaff", this::postStaffs);
        server.on("/mobile/check/projectlist", this::checkProjects);
    }

    /** The projects the signed-in staff is on, for the headquarters project check (HeadquartersProjectChckActivity). */
    private Object checkProjects(Request req) throws JSONException {
        JSONObject me = req.staff();
        JSONArray list = new JSONArray();
        for (JSONObject p : req.store.all("projects")) {
            if (me != null && onProject(p, me.optString("id"))) {
                list.put(new JSONObject().put("id", p.optString("id")).put("name", p.optString("name")));
            }
        }
        return StubServer.ok().put("projects", list);
    }

    private static boolean onProject(JSONObject project, String staffId) {
        return ApplicationModule.contains(project.optJSONArray("staffids"), staffId);
    }

    /**
     * The project of this staff whose place ("location": lat, lng; the 600 m the app's project
     * detail draws around it) holds this point, or null.
     */
    static JSONObject projectAt(Store store, String staffId, double lat, double lng) {
        for (JSONObject p : store.all("projects")) {
            JSONObject place = p.optJSONObject("location");
            if (place != null && onProject(p, staffId) && (lat != 0 || lng != 0)
                    && AttendModule.distance(lat, lng, place.optDouble("lat"), place.optDouble("lng")) <= 600) {
                return p;
            }
        }
        return null;
    }

    /**
     * A check posted from the project check screen: the day's attendance record of the staff on
     * the project it names (check-in's projectid, check-out's works), kept unconfirmed for the
     * project's manager (项目考勤确认) unless that day's record is there already.
     */
    static void keepProjectChecks(Store store, JSONObject staff, JSONObject body, long time) throws JSONException {
        List<String> ids = new ArrayList<>();
        ids.add(body.optString("projectid"));
        JSONArray works = body.optJSONArray("works");
        for (int i = 0; works != null && i < works.length(); i++) {
            ids.add(works.optJSONObject(i).optString("projectid"));
        }
        String staffId = staff.optString("id");
        for (String id : ids) {
            JSONObject project = store.get("projects", id);
            if (project == null || !onProject(project, staffId) || !store.where("projectchecks",
                    c -> id.equals(c.optString("projectid")) && staffId.equals(c.optString("staffid"))
                            && dayStart(c.optLong("date")) == dayStart(time)).isEmpty()) {
                continue;
            }
            String post = "";
            for (JSONObject pt : store.findAll("posts", "projectid", id)) {
                if (post.isEmpty() && onProject(pt, staffId)) {
                    post = pt.optString("name");
                }
            }
            store.insert("projectchecks", new JSONObject().put("staffid", staffId)
                    .put("staffname", staff.optString("name")).put("projectid", id).put("postname", post)
                    .put("date", time).put("workcount", "1").put("state", UNCONFIRMED));
        }
    }

    /** The ids of the projects the signed-in staff manages (the re-sign form's project choice). */
    private Object managedProjects(Request req) throws JSONException {
        JSONObject me = req.staff();
        String id = me == null ? "" : me.optString("id");
        JSONArray ids = new JSONArray();
        for (JSONObject p : req.store.all("projects")) {
            if (id.equals(p.optString("manager"))) {
                ids.put(p.optString("id"));
            }
        }
        return StubServer.ok().put("projectids", ids);
    }

    /** The posts of a project ("posts": project, name, shift start and end, hours, staff). */
    private Object projectPosts(Request req) throws JSONException {
        String project = req.json().optString("projectid");
        JSONArray list = new JSONArray();
        for (JSONObject post : req.store.findAll("posts", "projectid", project)) {
            list.put(new JSONObject().put("id", post.optString("id")).put("name", post.optString("name"))
                    .put("starttime", post.optLong("starttime")).put("finishtime", post.optLong("finishtime"))
                    .put("hours", post.optDouble("hours", 0)));
        }
        return StubServer.ok().put("postlist", list);
    }

    /** The posts of a project by name and shift (PostListActivity, 岗位 of a project check). */
    private Object postList(Request req) throws JSONException {
        java.text.SimpleDateFormat hm = new java.text.SimpleDateFormat("HH:mm");
        JSONArray list = new JSONArray();
        for (JSONObject post : req.store.findAll("posts", "projectid", req.json().optString("projid"))) {
            list.put(new JSONObject().put("id", post.optString("id")).put("name", post.optString("name"))
                    .put("worktime", hm.format(post.optLong("starttime")) + "-" + hm.format(post.optLong("finishtime"))));
        }
        return StubServer.ok().put("postlist", list);
    }

    /** Adds (type 0) or removes (type 1) a staff on the projects named that the signed-in staff manages (项目人脸采集). */
    private Object modifyMember(Request req) throws JSONException {
        JSONObject me = req.staff();
        JSONObject body = req.json();
        String staffId = body.optString("staffid");
        JSONArray ids = body.optJSONArray("projectid");
        if (me == null || req.store.get("staffs", staffId) == null || ids == null || ids.length() == 0) {
            return StubServer.fail(1, "项目ID为空或员工ID为空");
        }
        for (int i = 0; i < ids.length(); i++) {
            if (!isManagerOf(req.store, me.optString("id"), ids.optString(i))) {
                return StubServer.fail(1, "没有修改权限");
            }
        }
        synchronized (req.store) {
            for (int i = 0; i < ids.length(); i++) {
                JSONObject p = req.store.get("projects", ids.optString(i));
                JSONArray kept = new JSONArray();
                JSONArray staffs = p.optJSONArray("staffids");
                for (int j = 0; staffs != null && j < staffs.length(); j++) {
                    if (!staffs.optString(j).equals(staffId)) {
                        kept.put(staffs.optString(j));
                    }
                }
                if (body.optInt("type") == 0) {
                    kept.put(staffId);
                }
                p.put("staffids", kept);
            }
        }
        return StubServer.ok();
    }

    /** The staff ids on a post of a project. */
    private Object postStaffs(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject post = req.store.get("posts", body.optString("postid"));
        if (post == null || !post.optString("projectid").equals(body.optString("projectid"))) {
            return StubServer.fail(1, "岗位不存在");
        }
        JSONArray staffs = post.optJSONArray("staffids");
        return StubServer.ok().put("staffs", staffs == null ? new JSONArray() : staffs);
    }

    /**
     * Work hours per project in the window asked (default: from the start of this year until now);
     * an id narrows it to one project. Type 1 (ProStaHttpCon.TYPE_MONTH): the signed-in staff's own
     * entries, by month. Type 0 (TYPE_STAFF, the manager's statistics): all staff's entries on the
     * projects he manages, by staff and by month. Rejected entries do not count. No costs are kept
     * here (0).
     */
    private Object statistics(Request req) throws JSONException {
        JSONObject me = req.staff();
        JSONObject body = req.json();
        String id = me == null ? "" : me.optString("id");
        boolean mine = body.optInt("type") == 1;
        Calendar yearStart = Calendar.getInstance();
        yearStart.setTimeInMillis(dayStart(System.currentTimeMillis()));
        yearStart.set(Calendar.DAY_OF_YEAR, 1);
        long start = body.optLong("starttime", yearStart.getTimeInMillis());
        long end = body.optLong("endtime", System.currentTimeMillis());
        String only = body.optString("id", "");
        Map<String, Map<Long, Double>> byProject = new LinkedHashMap<>();
        Map<String, Map<String, Double>> byStaff = new LinkedHashMap<>();
        if (!mine) {
            for (JSONObject p : req.store.all("projects")) {
                if (id.equals(p.optString("manager")) && (only.isEmpty() || only.equals(p.optString("id")))) {
                    byProject.put(p.optString("id"), new LinkedHashMap<>());
                    byStaff.put(p.optString("id"), new LinkedHashMap<>());
                }
            }
        }
        for (JSONObject w : req.store.where("projectworks", w -> (mine ? id.equals(w.optString("staffid"))
                : byProject.containsKey(w.optString("projectid")))
                && w.optInt("state") != REJECTED && w.optInt("state") != VOIDED
                && w.optLong("worktime") >= start && w.optLong("worktime") <= end
                && (only.isEmpty() || only.equals(w.optString("projectid"))))) {
            Calendar month = Calendar.getInstance();
            month.setTimeInMillis(dayStart(w.optLong("worktime")));
            month.set(Calendar.DAY_OF_MONTH, 1);
            double hours = w.optDouble("realhours", 0);
            byProject.computeIfAbsent(w.optString("projectid"), k -> new LinkedHashMap<>())
                    .merge(month.getTimeInMillis(), hours, Double::sum);
            if (!mine) {
                byStaff.get(w.optString("projectid")).merge(w.optString("staffid"), hours, Double::sum);
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Map<Long, Double>> e : byProject.entrySet()) {
            JSONObject project = req.store.get("projects", e.getKey());
            JSONArray months = new JSONArray();
            for (Map.Entry<Long, Double> m : e.getValue().entrySet()) {
                months.put(new JSONObject().put("month", m.getKey()).put("hours", m.getValue()).put("cost", 0));
            }
            JSONObject out = new JSONObject().put("id", e.getKey())
                    .put("name", project == null ? "" : project.optString("name"))
                    .put("code", project == null ? "" : project.optString("code"))
                    .put("isconfidential", project != null && project.optBoolean("isconfidential"))
                    .put("monthstatistics", months);
            if (!mine) {
                JSONArray staffs = new JSONArray();
                for (Map.Entry<String, Double> s : byStaff.get(e.getKey()).entrySet()) {
                    JSONObject staff = req.store.get("staffs", s.getKey());
                    staffs.put(new JSONObject().put("staffname", staff == null ? "" : staff.optString("name"))
                            .put("hours", s.getValue()).put("cost", 0));
                }
                out.put("staffstatistics", staffs);
            }
            list.put(out);
        }
        return StubServer.ok().put("statistics", list).put("starttime", start).put("endtime", end);
    }

    /**
     * Project attendance records ("projectchecks": staff, project, post, day, work count) on the
     * projects the signed-in staff manages, by filter, in the day window the confirm screen asks.
     */
    private Object projectChecks(Request req) throws JSONException {
        JSONObject me = req.staff();
        JSONObject body = req.json();
        String id = me == null ? "" : me.optString("id");
        int filter = body.optInt("filter");
        long start = body.optLong("starttime", Long.MIN_VALUE);
        long end = body.optLong("finishtime", Long.MAX_VALUE);
        List<JSONObject> rows = managedChecks(req.store, id, start, end);
        rows.removeIf(c -> !matches(c, filter));
        int offset = Math.max(0, body.optInt("offset"));
        int limit = body.optInt("limit", -1);
        int last = limit < 0 ? rows.size() : Math.min(rows.size(), offset + limit);
        JSONArray list = new JSONArray();
        for (int i = offset; i < last; i++) {
            JSONObject out = Store.copy(rows.get(i));
            JSONObject project = req.store.get("projects", out.optString("projectid"));
            if (project != null) {
                out.put("projectname", project.optString("name")).put("projectcode", project.optString("code"))
                        .put("isconfidential", project.optBoolean("isconfidential"));
            }
            list.put(out);
        }
        return StubServer.ok().put("projectchecks", list);
    }

    /** Confirms (action 1, with the work count and the post) or voids (action 2, with the reason) project records. */
    private Object auditChecks(Request req) throws JSONException {
        JSONObject me = req.staff();
        JSONObject body = req.json();
        int action = body.optInt("action");
        String reason = body.optString("reason", "").trim();
        if (action == ACTION_REJECT && reason.isEmpty()) {
            return StubServer.fail(1, "请填写驳回原因");
        }
        JSONArray audits = body.optJSONArray("audits");
        for (int i = 0; audits != null && i < audits.length(); i++) {
            JSONObject audit = audits.optJSONObject(i);
            JSONObject check = req.store.get("projectchecks", audit.optString("id"));
            if (check == null || me == null || !isManagerOf(req.store, me.optString("id"), check.optString("projectid"))) {
                return StubServer.fail(1, "没有审批权限");
            }
            if (action == ACTION_CONFIRM && audit.has("workcount")) {
                check.put("workcount", audit.optString("workcount"));
            }
            if (action == ACTION_CONFIRM && audit.has("postname")) {
                check.put("postname", audit.optString("postname"));
            }
            if (action == ACTION_REJECT) {
                check.put("reason", reason);
            }
            check.put("state", action == ACTION_CONFIRM ? CONFIRMED : REJECTED); // last, so whoever sees the decision sees its post and reason
        }
        return StubServer.ok();
    }

    private static List<JSONObject> managedChecks(Store store, String staffId, long start, long end) {
        return store.where("projectchecks", c -> isManagerOf(store, staffId, c.optString("projectid"))
                && c.optLong("date") >= start && c.optLong("date") <= end);
    }

    /** A re-sign request (AddProjFillCheckActivity): project, day, reason and the posts with their staff. */
    private Object addFillCheck(Request req) throws JSONException {
        JSONObject me = req.staff();
        JSONObject body = req.json();
        if (me == null || req.store.get("projects", body.optString("project")) == null) {
            return StubServer.fail(1, "项目不存在");
        }
        JSONArray posts = body.optJSONArray("postlist");
        if (posts == null || posts.length() == 0) {
            return StubServer.fail(1, "请添加岗位");
        }
        JSONObject row = req.store.insert("fillchecks", new JSONObject().put("applicantid", me.optString("id"))
                .put("applicant", me.optString("name")).put("project", body.optString("project"))
                .put("date", body.optLong("date")).put("type", body.optInt("type"))
                .put("applyreason", body.optString("reason")).put("postlist", posts).put("state", UNCONFIRMED)
                .put("auditorid", ApplicationModule.managerOf(req.store, me)).put("createtime", System.currentTimeMillis()));
        return StubServer.ok().put("id", row.optString("id"));
    }

    /** Own re-sign requests, or (isaudit) those on the projects the signed-in staff manages; or one by id (own or his to approve). */
    private Object fillChecks(Request req) throws JSONException {
        JSONObject me = req.staff();
        JSONObject body = req.json();
        String id = me == null ? "" : me.optString("id");
        boolean audit = body.optBoolean("isaudit");
        int filter = body.optInt("filter");
        String one = body.optString("id", "");
        List<JSONObject> rows = req.store.where("fillchecks", f -> matches(f, filter) && (!one.isEmpty()
                ? one.equals(f.optString("id")) && (approves(req.store, id, f) || id.equals(f.optString("applicantid")))
                : audit ? approves(req.store, id, f) : id.equals(f.optString("applicantid"))));
        rows.sort((a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
        int offset = Math.max(0, body.optInt("offset"));
        int limit = body.optInt("limit", 20);
        int end = limit < 0 ? rows.size() : Math.min(rows.size(), offset + limit);
        JSONArray list = new JSONArray();
        for (int i = offset; i < end; i++) {
            JSONObject f = rows.get(i);
            JSONObject project = req.store.get("projects", f.optString("project"));
            JSONObject out = Store.copy(f);
            JSONArray posts = new JSONArray();
            JSONArray given = f.optJSONArray("postlist");
            for (int j = 0; given != null && j < given.length(); j++) {
                JSONObject post = Store.copy(given.optJSONObject(j));
                JSONObject named = req.store.get("posts", post.optString("postid"));
                post.put("id", post.optString("postid")).put("name", named == null ? "" : named.optString("name"));
                posts.put(post);
            }
            out.put("postlist", posts);
            if (project != null) {
                out.put("projectname", project.optString("name")).put("projectcode", project.optString("code"))
                        .put("isconfidential", project.optBoolean("isconfidential"));
            }
            list.put(out);
        }
        return StubServer.ok().put("fillchecks", list).put("hasmore", end < rows.size());
    }

    /** Passes (action 0) or rejects (action 1, with the reason) re-sign requests of managed projects. */
    static Object auditFillCheck(Request req, JSONObject body) throws JSONException {
        JSONObject me = req.staff();
        int action = body.optInt("action");
        String reason = body.optString("reason", "").trim();
        if (action == 1 && reason.isEmpty()) {
            return StubServer.fail(1, "请填写驳回原因");
        }
        JSONArray ids = body.optJSONArray("ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject f = req.store.get("fillchecks", ids.optString(i));
            if (f == null || me == null || !approves(req.store, me.optString("id"), f)) {
                return StubServer.fail(1, "没有审批权限");
            }
            if (f.optInt("state") != UNCONFIRMED) {
                continue;// already decided (the screen keeps its selection): it keeps its decision
            }
            if (action == 1) {
                f.put("reason", reason);
            }
            f.put("state", action == 0 ? CONFIRMED : REJECTED); // last, so whoever sees the decision sees its reason
        }
        return StubServer.ok();
    }

    /** A re-sign request's approvers: the project's manager and the applicant's department manager. */
    private static boolean approves(Store store, String staffId, JSONObject fillCheck) {
        JSONObject applicant = store.get("staffs", fillCheck.optString("applicantid"));
        return isManagerOf(store, staffId, fillCheck.optString("project"))
                || applicant != null && staffId.equals(ApplicationModule.managerOf(store, applicant));
    }

    private static boolean isManagerOf(Store store, String staffId, String projectId) {
        JSONObject project = store.get("projects", projectId);
        return project != null && staffId.equals(project.optString("manager"));
    }

    /**
     * All projects of the company, as a full list (version 1); a project's recent time is when the
     * signed-in staff last added or changed work on it (0: not used yet, or not since he took it
     * off his recent list).
     */
    private Object projects(Request req) throws JSONException {
        JSONObject me = req.staff();
        String id = me == null ? "" : me.optString("id");
        JSONArray list = new JSONArray();
        for (JSONObject p : req.store.all("projects")) {
            JSONObject dropped = p.optJSONObject("dropped");
            long since = dropped == null ? 0 : dropped.optLong(id);
            long recent = since > 0 ? 0 : p.optLong("recenttime");
            for (JSONObject w : req.store.findAll("projectworks", "projectid", p.optString("id"))) {
                long used = Math.max(w.optLong("createtime"), w.optLong("updatetime"));
                if (id.equals(w.optString("staffid")) && used > since) {
                    recent = Math.max(recent, used);
                }
            }
            list.put(new JSONObject().put("id", p.optString("id")).put("name", p.optString("name"))
                    .put("code", p.optString("code")).put("manager", p.optString("manager"))
                    .put("recenttime", recent)
                    .put("isconfidential", p.optBoolean("isconfidential")));
        }
        return StubServer.ok().put("projects", list).put("projects_del", new JSONArray()).put("version", 1);
    }

    /** A work entry of the signed-in staff, kept unconfirmed. */
    private Object addWork(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        JSONObject project = req.store.get("projects", body.optString("projectid"));
        if (project == null) {
            return StubServer.fail(1, "项目不存在");
        }
        long now = System.currentTimeMillis();
        JSONObject work = new JSONObject().put("staffid", staff.optString("id"))
                .put("staffname", staff.optString("name")).put("projectid", project.optString("id"))
                .put("worktime", body.optLong("worktime", now)).put("hours", body.optString("hours"))
                .put("realhours", body.optString("hours")).put("remark", body.optString("remark"))
                .put("contentid", body.optString("contentid")).put("state", UNCONFIRMED)
                .put("createtime", now);
        if (body.has("onsite")) {
            work.put("onsite", body.optBoolean("onsite"));
        }
        JSONObject saved = req.store.insert("projectworks", work);
        return StubServer.ok().put("id", saved.optString("id")).put("createtime", now);
    }

    /** The staff's own entries, newest first, by tab filter and page. */
    private Object myWorks(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject body = req.json();
        int filter = body.optInt("filter");
        String me = staff == null ? "" : staff.optString("id");
        List<JSONObject> rows = req.store.where("projectworks",
                w -> me.equals(w.optString("staffid")) && matches(w, filter));
        rows.sort((a, b) -> Long.compare(b.optLong("worktime"), a.optLong("worktime")));
        int offset = Math.max(0, body.optInt("offset"));
        int limit = body.optInt("limit", 20);
        int end = limit < 0 ? rows.size() : Math.min(rows.size(), offset + limit);
        JSONArray list = new JSONArray();
        for (int i = offset; i < end; i++) {
            list.put(toApp(req.store, rows.get(i), false));
        }
        return StubServer.ok().put("projectworks", list).put("hasmore", end < rows.size());
    }

    /** Deletes an own entry that is not confirmed yet. */
    private Object delWork(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject body = req.json();
        String id = body.optString("id", req.param("id", ""));
        JSONObject work = req.store.get("projectworks", id);
        if (work == null || staff == null || !staff.optString("id").equals(work.optString("staffid"))) {
            return StubServer.fail(1, "记录不存在");
        }
        if (work.optInt("state") == CONFIRMED) {
            return StubServer.fail(1, "已确认的记录不能删除");
        }
        req.store.remove("projectworks", id);
        return StubServer.ok();
    }

    /** A managed project's temporary principals and their period (ProjectSettingActivity), none yet: empty. */
    private Object temporary(Request req) throws JSONException {
        JSONObject p = req.store.get("projects", req.json().optString("projectid"));
        if (p == null) {
            return StubServer.fail(1, "项目不存在");
        }
        JSONObject t = p.optJSONObject("temporary");
        return StubServer.ok().put("staffids", t == null ? new JSONArray() : t.optJSONArray("staffids"))
                .put("starttime", t == null ? 0 : t.optLong("starttime"))
                .put("finishtime", t == null ? 0 : t.optLong("finishtime"));
    }

    /** Sets the temporary principals of a project the signed-in staff manages, for the period sent. */
    private Object setTemporary(Request req) throws JSONException {
        JSONObject me = req.staff();
        JSONObject body = req.json();
        if (me == null || !isManagerOf(req.store, me.optString("id"), body.optString("projectid"))) {
            return StubServer.fail(1, "没有设置权限");
        }
        req.store.get("projects", body.optString("projectid")).put("temporary", new JSONObject()
                .put("staffids", body.optJSONArray("staffids")).put("starttime", body.optLong("starttime"))
                .put("finishtime", body.optLong("finishtime")));
        return StubServer.ok();
    }

    /** Changes an own entry not confirmed (ProjectWorkDetailActivity's 提交): a rejected one waits again. */
    private Object alterWork(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject body = req.json();
        JSONObject work = req.store.get("projectworks", body.optString("id"));
        if (work == null || staff == null || !staff.optString("id").equals(work.optString("staffid"))) {
            return StubServer.fail(1, "记录不存在");
        }
        if (work.optInt("state") != UNCONFIRMED && work.optInt("state") != REJECTED) {
            return StubServer.fail(1, "已确认的记录不能修改");
        }
        long now = System.currentTimeMillis();
        work.put("hours", body.optString("hours")).put("realhours", body.optString("hours"))
                .put("remark", body.optString("remark")).put("state", UNCONFIRMED).put("updatetime", now);
        work.remove("reject");
        if (body.has("onsite")) {
            work.put("onsite", body.optBoolean("onsite"));
        }
        if (body.has("contentid")) {
            work.put("contentid", body.optString("contentid"));
        }
        return StubServer.ok().put("updatetime", now);
    }

    /** A project's detail (ProjectDetailActivity): code, name, manager (pm), place and members. */
    private Object detail(Request req) throws JSONException {
        JSONObject p = req.store.get("projects", req.json().optString("projectid"));
        if (p == null) {
            return StubServer.fail(1, "项目不存在");
        }
        JSONObject out = StubServer.ok().put("projectid", p.optString("id")).put("code", p.optString("code"))
                .put("name", p.optString("name")).put("isconfidential", p.optBoolean("isconfidential"))
                .put("pm", p.optString("manager")).put("staffids", p.optJSONArray("staffids"));
        if (p.has("location")) {
            out.put("location", p.getJSONObject("location"));
        }
        return out;
    }

    /** Takes a project off the signed-in staff's recent list (the project picker's 删除). */
    private Object dropUsedProject(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject p = req.store.get("projects", req.json().optString("projectid"));
        if (p == null || staff == null) {
            return StubServer.fail(1, "项目不存在");
        }
        synchronized (req.store) {
            if (p.optJSONObject("dropped") == null) {
                p.put("dropped", new JSONObject());
            }
            p.getJSONObject("dropped").put(staff.optString("id"), System.currentTimeMillis());
        }
        return StubServer.ok();
    }

    /** The entries of the staff of the departments the signed-in manager heads, in a time window. */
    private Object auditList(Request req) throws JSONException {
        JSONObject body = req.json();
        int filter = body.optInt("filter");
        long start = body.optLong("worktime", Long.MIN_VALUE);
        long end = body.optLong("worktimeend", Long.MAX_VALUE);
        List<JSONObject> rows = auditable(req, start, end);
        JSONArray list = new JSONArray();
        for (JSONObject w : rows) {
            if (matches(w, filter)) {
                list.put(toApp(req.store, w, true));
            }
        }
        return StubServer.ok().put("projectworks", list).put("hasmore", false);
    }

    /** Per day of the window: the entries still to confirm and all entries. */
    private Object daySums(Request req) throws JSONException {
        JSONObject body = req.json();
        long start = body.optLong("starttime", Long.MIN_VALUE);
        long end = body.optLong("finishtime", Long.MAX_VALUE);
        Map<Long, int[]> days = new LinkedHashMap<>();
        JSONObject me = req.staff();
        // type 1: the project attendance records (confirm screen), else the work entries
        List<JSONObject> rows = body.optInt("type") == 1
                ? managedChecks(req.store, me == null ? "" : me.optString("id"), start, end)
                : auditable(req, start, end);
        for (JSONObject w : rows) {
            int[] sum = days.computeIfAbsent(dayStart(w.optLong(w.has("worktime") ? "worktime" : "date")), d -> new int[2]);
            if (w.optInt("state") == UNCONFIRMED) {
                sum[0]++;
            }
            sum[1]++;
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, int[]> e : days.entrySet()) {
            list.put(new JSONObject().put("date", e.getKey()).put("unaudexc", e.getValue()[0])
                    .put("totalexc", e.getValue()[1]));
        }
        return StubServer.ok().put("sumlist", list);
    }

    /** Confirms or rejects entries; a rejection needs its reason. */
    private Object audit(Request req) throws JSONException {
        JSONObject body = req.json();
        int action = body.optInt("action");
        String reason = body.optString("reason", "").trim();
        if (action == ACTION_REJECT && reason.isEmpty()) {
            return StubServer.fail(1, "请填写驳回原因");
        }
        if (action != ACTION_CONFIRM && action != ACTION_REJECT) {
            return StubServer.fail(1, "操作有误");
        }
        JSONArray ids = body.optJSONArray("ids");
        List<JSONObject> mine = auditable(req, Long.MIN_VALUE, Long.MAX_VALUE);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject work = req.store.get("projectworks", ids.optString(i));
            if (work == null || !mine.contains(work)) {
                return StubServer.fail(1, "没有审批权限");
            }
            if (action == ACTION_REJECT) {
                work.put("reject", reason);
            }
            work.put("state", action == ACTION_CONFIRM ? CONFIRMED : REJECTED); // last, so whoever sees the decision sees its reason
        }
        return StubServer.ok();
    }

    /** Entries of other staff in the departments where the signed-in staff is the manager. */
    private static List<JSONObject> auditable(Request req, long start, long end) {
        JSONObject me = req.staff();
        List<JSONObject> rows = new ArrayList<>();
        if (me == null || !me.optBoolean("ismanager")) {
            return rows;
        }
        String dept = me.optString("deptid");
        for (JSONObject w : req.store.all("projectworks")) {
            JSONObject owner = req.store.get("staffs", w.optString("staffid"));
            long t = w.optLong("worktime");
            if (owner != null && dept.equals(owner.optString("deptid")) && t >= start && t <= end
                    && !owner.optString("id").equals(me.optString("id"))) {
                rows.add(w);
            }
        }
        return rows;
    }

    private static boolean matches(JSONObject work, int filter) {
        int state = work.optInt("state");
        switch (filter) {
            case 1:
                return state == UNCONFIRMED;
            case 2:
                return state == CONFIRMED;
            case 3:
                return state == REJECTED;
            default:
                return true;
        }
    }

    /** A work entry in the shape the app's list tasks read (project fields flattened). */
    private static JSONObject toApp(Store store, JSONObject w, boolean forAuditor) throws JSONException {
        JSONObject project = store.get("projects", w.optString("projectid"));
        JSONObject out = Store.copy(w);
        out.remove("createtime");
        if (project != null) {
            out.put("projectname", project.optString("name")).put("projectcode", project.optString("code"))
                    .put("isconfidential", project.optBoolean("isconfidential"));
        }
        out.put("canaudit", forAuditor && w.optInt("state") == UNCONFIRMED);
        return out;
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
