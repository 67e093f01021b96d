package com.cyvonia.cam.server.module;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the work logs: the log categories (seed table "worklogcategories"), writing,
 * changing and deleting a log, the ids and versions of the logs one may see (own logs; a manager
 * also sees the logs of his department), the logs by id, and on a log a comment (type 1), the read
 * mark (type 2) or a like (type 3). Logs are kept in the table "worklogs" (staff, category,
 * content, logdate, createtime, address, lat, lng, version, deleted, comments, readlist, praises).
 * A log's pictures are the file store's uploads for it (FaceModule's "attachments" of function 1),
 * listed with the log ("logpicture"); one removed on the log's edit (/mobile/pic/delete) goes.
 * A manager's log list also has, from the page's oldest log to today, the work days (his
 * department's rule, seed "rules") on which staff he manages wrote no log ("blankstaff"), their filled and blank days
 * ("summarys"), and his 提醒 of a day leaves them a message in 消息通知.
 */
public class WorkLogModule implements Module {

    static final String LOGS = "worklogs";

    /** The function number the upload of a log's picture names (UploadImageServer). */
    static final int FUNCTION_PIC = 1;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/worklog/category", this::categories);
        server.on("/mobile/worklog/create", this::create);
        server.on("/mobile/worklog/modify", this::modify);
        server.on("/mobile/worklog/delete", this::delete);
        server.on("/mobile/worklog/allinfo", this::allInfo);
        server.on("/mobile/worklog/logs", this::logs);
        server.on("/mobile/worklog/comment", this::comment);
        server.on("/mobile/worklog/deletecomment", this::deleteComment);
        server.on("/mobile/pic/delete", this::deletePicture);
        server.on("/mobile/worklog/remind", this::remind);
    }

    private Object categories(Request req) throws JSONException {
        JSONArray names = new JSONArray();
        for (JSONObject c : req.store.all("worklogcategories")) {
            names.put(c.optString("name"));
        }
        return StubServer.ok().put("category", names);
    }

    private Object create(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        if (body.optString("content").trim().isEmpty()) {
            return StubServer.fail(1, "请填写日志内容");
        }
        long now = System.currentTimeMillis();
        JSONObject row = new JSONObject().put("staff", self.optString("id")).put("staffname", self.optString("name"))
                .put("category", body.optString("category")).put("content", body.optString("content"))
                .put("logdate", body.optLong("logdate", now)).put("createtime", now)
                .put("address", body.optString("address")).put("lat", body.optDouble("lat", 0))
                .put("lng", body.optDouble("lng", 0)).put("version", 1).put("deleted", false)
                .put("comments", new JSONArray()).put("readlist", new JSONArray()).put("praises", new JSONArray());
        row = req.store.insert(LOGS, row);
        return StubServer.ok().put("logid", row.optString("id")).put("version", 1).put("createtime", now);
    }

    private Object modify(Request req) throws JSONException {
        JSONObject self = req.staff();
        JSONObject body = req.json();
        JSONObject row = req.store.get(LOGS, body.optString("logid"));
        if (row == null || row.optBoolean("deleted")) {
            return StubServer.fail(1, "日志不存在");
        }
        if (self == null || !row.optString("staff").equals(self.optString("id"))) {
            return StubServer.fail(1, "只能修改自己的日志");
        }
        for (String key : new String[] { "category", "content", "address" }) {
            if (body.has(key)) {
                row.put(key, body.optString(key));
            }
        }
        for (String key : new String[] { "lat", "lng" }) {
            if (body.has(key)) {
                row.put(key, body.optDouble(key));
            }
        }
        if (body.has("logdate")) {
            row.put("logdate", body.optLong("logdate"));
        }
        row.put("version", row.optLong("version") + 1);
        return StubServer.ok().put("logid", row.optString("id")).put("version", row.optLong("version"));
    }

    private Object delete(Request req) throws JSONException {
        JSONObject self = req.staff();
        JSONObject row = req.store.get(LOGS, req.param("logid", ""));
        if (row == null) {
            return StubServer.fail(1, "日志不存在");
        }
        if (self == null || !row.optString("staff").equals(self.optString("id"))) {
            return StubServer.fail(1, "只能删除自己的日志");
        }
        row.put("deleted", true).put("version", row.optLong("version") + 1);
        return StubServer.ok();
    }

    /** Ids, versions and dates of the visible logs, newest first, paged; before "logdate" when given. */
    private Object allInfo(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        long before = parseLong(req.param("logdate"), Long.MAX_VALUE);
        List<JSONObject> visible = new ArrayList<>();
        for (JSONObject log : visibleLogs(req, self)) {
            if (log.optLong("logdate") < before) {
                visible.add(log);
            }
        }
        int offset = req.intParam("offset", 0);
        int limit = req.intParam("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = offset; i < visible.size() && i < offset + limit; i++) {
            JSONObject log = visible.get(i);
            list.put(new JSONObject().put("logid", log.optString("id")).put("version", log.optLong("version"))
                    .put("logdate", log.optLong("logdate")).put("deleted", log.optBoolean("deleted")));
        }
        // the work days (Monday to Friday) from the page's oldest log, or today, to today
        long from = AttendModule.dayStart(System.currentTimeMillis());
        for (int i = offset; i < visible.size() && i < offset + limit; i++) {
            from = Math.min(from, AttendModule.dayStart(visible.get(i).optLong("logdate")));
        }
        return StubServer.ok().put("loglist", list).put("summarys", summarys(req, self, from))
                .put("blankstaff", blankStaff(req, self, from)).put("hasmore", offset + limit < visible.size());
    }

    /** The staff the manager manages: those of his department but him; none for a member. */
    private static List<JSONObject> managed(Request req, JSONObject self) {
        List<JSONObject> staff = new ArrayList<>();
        if (self.optBoolean("ismanager")) {
            for (JSONObject s : req.store.findAll("staffs", "deptid", self.optString("deptid"))) {
                if (!s.optString("id").equals(self.optString("id"))) {
                    staff.add(s);
                }
            }
        }
        return staff;
    }

    /**
     * The work days of his department from the day of "from" to today, oldest first: the days of
     * its rule's "workdays" (1 Monday … 7 Sunday; Monday to Friday without a rule), and a day on
     * which any of them wrote a log.
     */
    private static List<Long> workDays(Request req, JSONObject self, long from) {
        JSONObject rule = req.store.find("rules", "deptid", self.optString("deptid"));
        List<String> weekdays = java.util.Arrays.asList((rule == null ? "1,2,3,4,5" : rule.optString("workdays")).split(","));
        List<String> dept = new ArrayList<>();
        for (JSONObject s : req.store.findAll("staffs", "deptid", self.optString("deptid"))) {
            dept.add(s.optString("id"));
        }
        List<Long> days = new ArrayList<>();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(from);
        for (long today = AttendModule.dayStart(System.currentTimeMillis()); c.getTimeInMillis() <= today; c.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            long d = AttendModule.dayStart(c.getTimeInMillis());
            String weekday = String.valueOf((c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
            if (weekdays.contains(weekday) || !req.store.where(LOGS, l -> dept.contains(l.optString("staff"))
                    && !l.optBoolean("deleted") && !l.optBoolean("gh") && AttendModule.dayStart(l.optLong("logdate")) == d).isEmpty()) {
                days.add(d);
            }
        }
        return days;
    }

    /** Whether the staff wrote a (not deleted) log on the day. */
    private static boolean wrote(Request req, String staffId, long day) {
        return !req.store.where(LOGS, l -> staffId.equals(l.optString("staff")) && !l.optBoolean("deleted")
                && !l.optBoolean("gh") && AttendModule.dayStart(l.optLong("logdate")) == day).isEmpty();
    }

    /** Per work day on which any staff he manages wrote no log: their names, and whether he wrote none. */
    private static JSONArray blankStaff(Request req, JSONObject self, long from) throws JSONException {
        JSONArray out = new JSONArray();
        for (long d : workDays(req, self, from)) {
            List<String> names = new ArrayList<>();
            for (JSONObject s : managed(req, self)) {
                if (!wrote(req, s.optString("id"), d)) {
                    names.add(s.optString("name"));
                }
            }
            if (!names.isEmpty()) {
                out.put(new JSONObject().put("blanknames", String.join("、", names)).put("blankdate", d)
                        .put("isblank", !wrote(req, self.optString("id"), d)));
            }
        }
        return out;
    }

    /** The filled and blank work days of each staff he manages, from "from" to today. */
    private static JSONArray summarys(Request req, JSONObject self, long from) throws JSONException {
        List<JSONObject> staff = managed(req, self);
        if (staff.isEmpty()) {
            return new JSONArray();
        }
        List<Long> days = workDays(req, self, from);
        JSONArray staffSummarys = new JSONArray(), summaryDays = new JSONArray();
        for (JSONObject s : staff) {
            int filled = 0;
            for (long d : days) {
                filled += wrote(req, s.optString("id"), d) ? 1 : 0;
            }
            staffSummarys.put(new JSONObject().put("staffid", s.optString("id")).put("staffname", s.optString("name"))
                    .put("filledday", filled).put("blankday", days.size() - filled));
        }
        for (long d : days) {
            summaryDays.put(new JSONObject().put("date", d).put("type", 1));
        }
        return new JSONArray().put(new JSONObject().put("staffsummarys", staffSummarys).put("summarydays", summaryDays)
                .put("starttime", from).put("endtime", AttendModule.dayStart(System.currentTimeMillis()) + AttendModule.DAY - 1));
    }

    /** 提醒: a message in 消息通知 to each staff he manages who wrote no log on "blankdate". */
    private Object remind(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        long d = AttendModule.dayStart(req.json().optLong("blankdate", System.currentTimeMillis()));
        String date = new SimpleDateFormat("M月d日").format(new Date(d));
        for (JSONObject s : managed(req, self)) {
            if (!wrote(req, s.optString("id"), d)) {
                CommModule.sysMsg(req.store, s.optString("id"), 2, "日志提醒",
                        self.optString("name") + "提醒你填写" + date + "的工作日志", self.optString("name"), -1);
            }
        }
        return StubServer.ok();
    }

    /** The logs asked for by id ("logids"). */
    private Object logs(Request req) throws JSONException {
        JSONArray ids = req.json().optJSONArray("logids");
        JSONArray worklogs = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject log = req.store.get(LOGS, ids.optString(i));
            if (log != null) {
                worklogs.put(new JSONObject().put("logid", log.optString("id")).put("staff", log.optString("staff"))
                        .put("staffname", log.optString("staffname")).put("category", log.optString("category"))
                        .put("content", log.optString("content")).put("logdate", log.optLong("logdate"))
                        .put("createtime", log.optLong("createtime")).put("address", log.optString("address"))
                        .put("lat", log.optDouble("lat", 0)).put("lng", log.optDouble("lng", 0))
                        .put("version", log.optLong("version")).put("deleted", log.optBoolean("deleted"))
                        .put("comments", log.optJSONArray("comments")).put("readlist", log.optJSONArray("readlist"))
                        .put("logpicture", pictures(req.store, log.optString("id")))
                        .put("photoamount", pictures(req.store, log.optString("id")).length()));
            }
        }
        return StubServer.ok().put("worklogs", worklogs);
    }

    /** The pictures uploaded for the log, oldest first. */
    static JSONArray pictures(Store store, String logId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : store.where("attachments", a -> a.optInt("function") == FUNCTION_PIC
                && logId.equals(a.optString("recordid")))) {
            list.put(new JSONObject().put("picname", a.optString("picname")).put("uploadtime", a.optLong("uploadtime"))
                    .put("fileid", a.optString("fileid")).put("Content-Type", "image/jpeg"));
        }
        return list;
    }

    /** The answer to a picture uploaded for a log: the log's new version and its pictures. */
    static JSONObject pictureAdded(Store store, String logId) throws JSONException {
        JSONObject log = store.get(LOGS, logId);
        if (log != null) {
            log.put("version", log.optLong("version") + 1);
        }
        return StubServer.ok().put("version", log == null ? 0 : log.optLong("version"))
                .put("logpicture", pictures(store, logId));
    }

    /** A picture ("picname") taken off the record it was uploaded for ("recordid"), by its writer. */
    private Object deletePicture(Request req) throws JSONException {
        JSONObject body = req.json();
        String recordId = body.optString("recordid"), name = body.optString("picname");
        JSONObject log = req.store.get(LOGS, recordId);
        JSONObject self = req.staff();
        if (log != null && (self == null || !log.optString("staff").equals(self.optString("id")))) {
            return StubServer.fail(1, "只能删除自己的图片");
        }
        List<JSONObject> gone = req.store.where("attachments", a -> recordId.equals(a.optString("recordid"))
                && name.equals(a.optString("picname")));
        if (gone.isEmpty()) {
            return StubServer.fail(1, "图片不存在");
        }
        for (JSONObject a : gone) {
            req.store.remove("attachments", a.optString("id"));
        }
        if (log != null) {
            log.put("version", log.optLong("version") + 1);
        }
        return StubServer.ok();
    }

    /** type 1 comment, 2 read mark, 3 like; the log's version moves so lists fetch it again. */
    private Object comment(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject log = req.store.get(LOGS, req.param("logid", ""));
        if (log == null) {
            return StubServer.fail(1, "日志不存在");
        }
        int type = req.intParam("type", 1);
        long now = System.currentTimeMillis();
        String id = req.store.newId();
        if (type == 1) {
            String content = req.param("content", "").trim();
            if (content.isEmpty()) {
                return StubServer.fail(1, "请填写评论内容");
            }
            log.getJSONArray("comments").put(new JSONObject().put("commentid", id).put("staff", self.optString("id"))
                    .put("staffname", self.optString("name")).put("content", content)
                    .put("commenttime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now))));
        } else if (type == 2) {
            JSONArray reads = log.getJSONArray("readlist");
            for (int i = 0; i < reads.length(); i++) {
                if (reads.getJSONObject(i).optString("staff").equals(self.optString("id"))) {
                    return StubServer.ok();
                }
            }
            reads.put(new JSONObject().put("staff", self.optString("id")).put("staffname", self.optString("name"))
                    .put("readtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now))));
        } else {
            log.getJSONArray("praises").put(new JSONObject().put("praiseid", id).put("staff", self.optString("id"))
                    .put("staffname", self.optString("name")));
        }
        log.put("version", log.optLong("version") + 1);
        return StubServer.ok().put("commentid", id).put("commenttime", now);
    }

    /** One's own comment (type 1) or like (type 3) taken off the log that holds it. */
    private Object deleteComment(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String id = req.param("commentid", "");
        String list = req.intParam("type", 1) == 3 ? "praises" : "comments";
        String key = "praises".equals(list) ? "praiseid" : "commentid";
        synchronized (req.store) {
            for (JSONObject log : req.store.all(LOGS)) {
                JSONArray items = log.optJSONArray(list);
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.optString(key).equals(id)) {
                        if (!item.optString("staff").equals(self.optString("id"))) {
                            return StubServer.fail(1, "只能删除自己的评论");
                        }
                        items.remove(i);
                        log.put("version", log.optLong("version") + 1);
                        return StubServer.ok();
                    }
                }
            }
        }
        return StubServer.fail(1, "评论不存在");
    }

    /** Own logs; a manager also those of the staff of his department. Newest first. */
    private static List<JSONObject> visibleLogs(Request req, JSONObject self) {
        List<String> staffIds = new ArrayList<>();
        staffIds.add(self.optString("id"));
        if (self.optBoolean("ismanager")) {
            for (JSONObject s : req.store.findAll("staffs", "deptid", self.optString("deptid"))) {
                if (!staffIds.contains(s.optString("id"))) {
                    staffIds.add(s.optString("id"));
                }
            }
        }
        List<JSONObject> logs = req.store.where(LOGS, log -> staffIds.contains(log.optString("staff"))
                && !log.optBoolean("gh"));
        List<JSONObject> sorted = new ArrayList<>(logs);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("logdate"), a.optLong("logdate"));
            }
        });
        return sorted;
    }

    private static long parseLong(String value, long def) {
        try {
            return value == null || value.isEmpty() || "0".equals(value) ? def : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
