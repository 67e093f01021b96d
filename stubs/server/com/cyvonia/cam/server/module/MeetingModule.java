package com.cyvonia.cam.server.module;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the meetings part: the company's meeting rooms ("meetingrooms" seed rows),
 * meetings started or rooms booked by a staff ("meetings": theme, times, room, place, content, 签到
 * ("check": its place, range and start, as sent; none when none is sent),
 * convener, presenter: the convener unless the form names another), the staff's own meeting list,
 * filtered by the 筛选's name (topic or room), meeting and apply (creation) times,
 * the meetings he is part of for the minutes, the bookings of a day for the room panel, and the
 * rooms' maintenance (list, add or change, delete) with the company's facilities
 * ("meetingfacilities").
 * A room can't be booked twice for overlapping times (a rejected booking frees it). With approval
 * on in "mrconfig", a new room booking waits for it ("auditstate" 0), a flow of the convener's
 * manager ("auditorid"). A rejected, finished or
 * cancelled meeting is deleted from the staff's list. A message's replies are listed on their own.
 * The phone's meeting store (待办's 会议) syncs from a version: each change stamps the meeting
 * ("version"), a deleted one is kept in "delmeetings"; 待办's 取消 (with its reason) and 删除 are
 * 我的会议's.
 * The detail that the work track and pushes open keeps a member's answer, check-in and messages, and
 * the convener's change. 我的会议's detail of a started or ended meeting takes its convener's and
 * members' added pictures and files.
 * The room list is filtered as the room filter sends it; the rooms' groups are its 分组 choices.
 * A room keeps its facilities as ids of "meetingfacilities" ("facilityids").
 */
public class MeetingModule implements Module {

    @Override
    public void register(StubServer server) {
        server.on("/mobile/meetingroom/list", this::rooms);
        server.on("/mobile/meetingroom/group", this::groups);
        server.on("/mobile/meetingroom/bookaddormodify", this::addOrModify);
        server.on("/mobile/meetingroom/mybooking", this::myMeetings);
        server.on("/mobile/meetingroom/myrelated", this::related);
        server.on("/mobile/meetingroom/query", this::dayBookings);
        server.on("/mobile/meetingroom/managelist", this::manageList);
        server.on("/mobile/meetingroom/addormodify", this::saveRoom);
        server.on("/mobile/meetingroom/delete", this::deleteRoom);
        server.on("/mobile/meetingroom/facilitylist", this::facilities);
        server.on("/mobile/meeting/create", this::createMeeting);
        server.on("/mobile/meeting/id", this::meetingById);
        server.on("/mobile/meeting/detail", this::meetingDetail);
        server.on("/mobile/meeting/reply", this::meetingReply);
        server.on("/mobile/meeting/modify", this::modifyMeeting);
        server.on("/mobile/meetingroom/getconfig", this::config);
        server.on("/mobile/meetingroom/meetmsg", this::messages);
        server.on("/mobile/meetingroom/reply", req -> reply(req, req.json()));
        server.on("/mobile/meetingroom/replylist", this::replies);
        server.on("/mobile/meetingroom/bookcancel", this::cancel);
        server.on("/mobile/meetingroom/deletemeet", this::deleteMeeting);
        server.on("/mobile/meetingroom/auditlist", this::auditList);
        server.on("/mobile/meetingroom/audit", req -> audit(req, req.json()));
        // no unread marks are kept, so the tabs show no red dots
        server.on("/mobile/meetingroom/redcount", req -> StubServer.ok());
        server.on("/mobile/meeting/list", this::meetingList);
        server.on("/mobile/meeting/cancel", req -> cancel(byMeetingId(req)));
        server.on("/mobile/meeting/delete", req -> deleteMeeting(byMeetingId(req)));
    }

    /** The room settings ("mrconfig" seed setting; none set: no fees, services or approval). */
    private Object config(Request req) throws JSONException {
        JSONObject c = req.store.setting("mrconfig");
        JSONObject out = StubServer.ok();
        for (String k : new String[] {"fees", "discount", "paidservice", "approval", "servicecount",
                "serviceprice", "writemembers"}) {
            out.put(k, c != null && c.optBoolean(k));
        }
        return out.put("timespace", c == null ? 30 : c.optInt("timespace", 30));
    }

    /** The messages of a meeting ("meetmsgs": id of the meeting, staff, text, replies), newest first. */
    private Object messages(Request req) throws JSONException {
        JSONObject body = req.json();
        int offset = body.optInt("offset", 0), limit = body.optInt("limit", 20);
        List<JSONObject> all = req.store.findAll("meetmsgs", "meeting", body.optString("id"));
        all.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        JSONArray list = new JSONArray();
        for (int i = offset; i < all.size() && list.length() < limit; i++) {
            JSONObject m = all.get(i);
            JSONArray replies = m.optJSONArray("replylist");
            list.put(new JSONObject().put("commentid", m.optString("id")).put("staffid", m.optString("staffid"))
                    .put("staffname", m.optString("staffname")).put("time", m.optLong("time"))
                    .put("content", m.optString("content")).put("replylist", replies == null ? new JSONArray() : replies)
                    .put("replycount", replies == null ? 0 : replies.length()));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + list.length() < all.size());
    }

    /** The replies to the message "parentid", in the order given, from "offset" on. */
    private Object replies(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject parent = req.store.get("meetmsgs", body.optString("parentid"));
        if (parent == null) {
            return StubServer.fail(1, "留言不存在");
        }
        JSONArray replies = parent.optJSONArray("replylist");
        int offset = body.optInt("offset", 0), limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = offset; replies != null && i < replies.length() && list.length() < limit; i++) {
            list.put(replies.optJSONObject(i));
        }
        return StubServer.ok().put("list", list)
                .put("hasmore", replies != null && offset + list.length() < replies.length());
    }

    /**
     * A reply of a member: 0 a message, 1 an answer to the message "parentid", 2 not attending
     * (with the reason as a message), 3 attending, 4 signed in at "lat"/"lng".
     */
    private Object reply(Request req, JSONObject body) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject meeting = req.store.get("meetings", body.optString("id"));
        if (meeting == null) {
            return StubServer.fail(1, "会议不存在");
        }
        if (meeting.optBoolean("cancelled")) {
            return StubServer.fail(1, "会议已取消");
        }
        int type = body.optInt("type");
        String content = body.optString("content").trim();
        long now = System.currentTimeMillis();
        if (type == 4 && !(body.has("lat") && body.has("lng"))) {
            return StubServer.fail(1, "定位失败，无法签到");
        }
        if ((type == 0 || type == 1) && content.isEmpty()) {
            return StubServer.fail(1, "请输入有效回复内容");
        }
        if (type == 1) {
            JSONObject parent = req.store.get("meetmsgs", body.optString("parentid"));
            if (parent == null) {
                return StubServer.fail(1, "留言不存在");
            }
            JSONArray replies = parent.optJSONArray("replylist");
            if (replies == null) {
                replies = new JSONArray();
            }
            // an answer to one of the replies ("replycommentid") names that reply's writer
            String to = body.optString("replycommentid", parent.optString("id"));
            JSONObject answered = new JSONObject();
            for (int i = 0; i < replies.length(); i++) {
                if (to.equals(replies.optJSONObject(i).optString("commentid"))) {
                    answered = replies.optJSONObject(i);
                }
            }
            replies.put(new JSONObject().put("commentid", req.store.newId()).put("staffid", staff.optString("id"))
                    .put("staffname", staff.optString("name")).put("content", content).put("time", now)
                    .put("replycomment", to).put("replystaff", answered.optString("staffid"))
                    .put("replystaffname", answered.optString("staffname")));
            parent.put("replylist", replies); // once it holds the reply, for whoever looks
            return StubServer.ok();
        }
        if (type >= 2) {
            JSONObject member = member(meeting, staff.optString("id"));
            if (member == null) {
                member = new JSONObject().put("staff", staff.optString("id")).put("name", staff.optString("name"))
                        .put("type", 0);
                if (meeting.optJSONArray("members") == null) {
                    meeting.put("members", new JSONArray());
                }
                meeting.optJSONArray("members").put(member);
            }
            if (type == 4) {
                member.put("checktime", now).put("lat", body.optDouble("lat")).put("lng", body.optDouble("lng"));
            }
            member.put("replytype", type - 1); // the answer last, so whoever sees it sees its place
        }
        if (type <= 2 && !content.isEmpty()) {
            req.store.insert("meetmsgs", new JSONObject().put("meeting", meeting.optString("id"))
                    .put("staffid", staff.optString("id")).put("staffname", staff.optString("name"))
                    .put("content", content).put("type", type).put("time", now).put("to", body.optString("to")));
        }
        return StubServer.ok().put("createtime", now);
    }

    /** The convener cancels the meeting (and its room booking). */
    private Object cancel(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject meeting = req.store.get("meetings", req.json().optString("id"));
        if (meeting == null) {
            return StubServer.fail(1, "会议不存在");
        }
        if (staff == null || !staff.optString("id").equals(meeting.optString("convener"))) {
            return StubServer.fail(1, "只有发起人可以取消会议");
        }
        meeting.put("reason", req.json().optString("reason", meeting.optString("reason"))).put("cancelled", true)
                .put("roomid", "").put("version", stamp(req.store));
        return StubServer.ok();
    }

    /**
     * A rejected, finished or cancelled meeting leaves the staff's list: the convener drops it, any
     * other member only from his own list ("hiddenfor").
     */
    private Object deleteMeeting(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject meeting = req.store.get("meetings", req.json().optString("id"));
        if (staff == null || meeting == null || !related(meeting, staff.optString("id"))) {
            return StubServer.fail(1, "会议不存在");
        }
        int tab = tab(meeting, System.currentTimeMillis());
        if (tab != 2 && tab != 4 && tab != 5) {
            return StubServer.fail(1, "会议未结束，不能删除");
        }
        meeting.put("version", stamp(req.store));
        if (staff.optString("id").equals(meeting.optString("convener"))) {
            req.store.table("meetings").remove(meeting);
            req.store.insert("delmeetings", meeting); // remembered for the phones' sync
        } else {
            if (meeting.optJSONArray("hiddenfor") == null) {
                meeting.put("hiddenfor", new JSONArray());
            }
            meeting.optJSONArray("hiddenfor").put(staff.optString("id"));
        }
        return StubServer.ok();
    }

    /**
     * Room bookings that wait for approval (a meeting with "auditstate" 0) or were approved (1) or
     * rejected (2): "type" 1 the waiting ones, 2 the handled ones, 0 all; or the one "id".
     */
    private Object auditList(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        int type = body.optInt("type"), offset = body.optInt("offset", 0), limit = body.optInt("limit", 20);
        String id = body.optString("id");
        List<JSONObject> all = req.store.where("meetings", m -> m.has("auditstate")
                && (id.isEmpty() ? type == 0 || (type == 1) == (m.optInt("auditstate") == 0) : id.equals(m.optString("id"))));
        all.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        JSONArray list = new JSONArray();
        for (int i = offset; i < all.size() && list.length() < limit; i++) {
            list.put(auditRow(req.store, all.get(i)));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + list.length() < all.size());
    }

    /** A booking as its approval lists it (also the to-do of its approver). */
    static JSONObject auditRow(Store store, JSONObject m) throws JSONException {
        JSONObject applicant = store.get("staffs", m.optString("convener"));
        JSONObject dept = applicant == null ? null : store.get("depts", applicant.optString("deptid"));
        JSONObject room = store.get("meetingrooms", m.optString("roomid"));
        return new JSONObject().put("auditid", m.optString("id")).put("roomid", m.optString("roomid"))
                .put("room", m.optString("roomname")).put("group", room == null ? "" : room.optString("group"))
                .put("title", m.optString("topic")).put("starttime", m.optLong("starttime"))
                .put("endtime", m.optLong("endtime")).put("remark", m.optString("remark"))
                .put("id", m.optString("convener")).put("name", m.optString("convenername"))
                .put("dept", dept == null ? "" : dept.optString("name")).put("time", m.optLong("createtime"))
                .put("place", m.optString("location")).put("content", m.optString("content"))
                .put("state", m.optInt("auditstate")).put("reason", m.optString("reason"))
                .put("members", m.optJSONArray("members") == null ? new JSONArray() : m.optJSONArray("members"));
    }

    /** Approves ("operate" 0) or rejects (1, with a reason) a waiting booking (also from the flow centre). */
    static Object audit(Request req, JSONObject body) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject m = req.store.get("meetings", body.optString("auditid"));
        if (m == null || !m.has("auditstate")) {
            return StubServer.fail(1, "预订不存在");
        }
        if (m.optInt("auditstate") != 0) {
            return StubServer.fail(1, "该预订已审批");
        }
        int operate = body.optInt("operate");
        String reason = body.optString("reason").trim();
        if (operate == 1 && reason.isEmpty()) {
            return StubServer.fail(1, "请输入驳回原因");
        }
        m.put("reason", reason).put("auditor", staff.optString("id")) // the state last, so whoever sees it sees the rest
                .put("audittime", System.currentTimeMillis()).put("version", stamp(req.store)).put("auditstate", operate == 1 ? 2 : 1);
        return StubServer.ok();
    }

    private static JSONObject member(JSONObject meeting, String staffId) {
        JSONArray members = meeting.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject o = members.optJSONObject(i);
            if (o != null && staffId.equals(o.optString("staff"))) {
                return o;
            }
        }
        return null;
    }

    /** A meeting notice (theme, place, times, content, members), kept with the other meetings. */
    private Object createMeeting(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        String theme = body.optString("theme").trim();
        long start = body.optLong("starttime"), end = body.optLong("finishtime");
        if (theme.isEmpty()) {
            return StubServer.fail(1, "请输入会议主题");
        }
        if (end <= start) {
            return StubServer.fail(1, "结束时间必须晚于开始时间");
        }
        long now = System.currentTimeMillis();
        JSONObject meeting = req.store.insert("meetings", new JSONObject().put("topic", theme)
                .put("starttime", start).put("endtime", end).put("location", body.optString("place"))
                .put("content", body.optString("content")).put("bookid", body.optString("bookid"))
                .put("convener", staff.optString("id")).put("convenername", staff.optString("name"))
                .put("presenterid", staff.optString("id")).put("presenter", staff.optString("name"))
                .put("members", body.optJSONArray("members") == null ? new JSONArray() : body.optJSONArray("members"))
                .put("createtime", now).put("version", stamp(req.store)));
        return StubServer.ok().put("meetingid", meeting.optString("id")).put("updatetime", now);
    }

    /** One meeting of the staff by its id (MeetingDetailActivity from the work track, GetPushMeetTask). */
    private Object meetingById(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject m = req.store.get("meetings", req.json().optString("meetingid"));
        if (staff == null || m == null || !related(m, staff.optString("id"))) {
            return StubServer.fail(1, "会议不存在");
        }
        return meeting(StubServer.ok(), m);
    }

    /** A meeting's fields as the phone's meeting (MeetingBean) reads them, put on out. */
    private static JSONObject meeting(JSONObject out, JSONObject m) throws JSONException {
        return out.put("theme", m.optString("topic")).put("content", m.optString("content"))
                .put("place", m.optString("location")).put("starttime", m.optLong("starttime"))
                .put("finishtime", m.optLong("endtime")).put("convener", m.optString("convener"))
                .put("updatetime", m.optLong("createtime")).put("cancel", m.optBoolean("cancelled"))
                .put("reason", m.optString("reason")).put("bookid", m.optString("bookid")).put("priority", m.optInt("priority", 2));
    }

    /** A meeting's members and its messages as replies (MeetingDetailActivity, GetMeetDetailTask). */
    private Object meetingDetail(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject m = req.store.get("meetings", req.json().optString("meetingid"));
        if (staff == null || m == null || !related(m, staff.optString("id"))) {
            return StubServer.fail(1, "会议不存在");
        }
        JSONArray replys = new JSONArray();
        for (JSONObject msg : req.store.findAll("meetmsgs", "meeting", m.optString("id"))) {
            replys.put(new JSONObject().put("from", msg.optString("staffid")).put("createtime", msg.optLong("time"))
                    .put("content", msg.optString("content")).put("to", msg.optString("to")));
        }
        JSONArray members = m.optJSONArray("members");
        return StubServer.ok().put("members", members == null ? new JSONArray() : members).put("replys", replys)
                .put("version", m.optLong("createtime"));
    }

    /**
     * A reply from that detail (RequestReply, "meetingid"): 0 a message (to the staff "to"), 1 not
     * attending with its reason, 2 attending, 3 signed in at "lat"/"lng"; kept as reply() keeps them.
     */
    private Object meetingReply(Request req) throws JSONException {
        JSONObject body = req.json();
        int type = body.optInt("type");
        return reply(req, body.put("id", body.optString("meetingid")).put("type", type == 0 ? 0 : type + 1));
    }

    /**
     * The convener's change from that detail (RequestModifyMeet): its members as changed (type 2
     * left), a 签到 kept unless another is sent (the detail does not load it).
     */
    private Object modifyMeeting(Request req) throws JSONException {
        JSONObject staff = req.staff(), body = req.json();
        JSONObject m = req.store.get("meetings", body.optString("meetingid"));
        if (staff == null || m == null || !staff.optString("id").equals(m.optString("convener"))) {
            return StubServer.fail(1, "只有发起人可以修改会议");
        }
        String theme = body.optString("theme").trim();
        long start = body.optLong("starttime"), end = body.optLong("finishtime");
        if (theme.isEmpty()) {
            return StubServer.fail(1, "请输入会议主题");
        }
        if (end <= start) {
            return StubServer.fail(1, "结束时间必须晚于开始时间");
        }
        JSONArray old = m.optJSONArray("members"), changed = body.optJSONArray("members"), members = new JSONArray();
        JSONObject sent = new JSONObject().put("members", changed);
        for (int i = 0; old != null && i < old.length(); i++) {
            if (member(sent, old.optJSONObject(i).optString("staff")) == null) {
                members.put(old.optJSONObject(i));
            }
        }
        for (int i = 0; changed != null && i < changed.length(); i++) {
            JSONObject c = changed.optJSONObject(i), s = req.store.get("staffs", c.optString("staff"));
            JSONObject was = member(m, c.optString("staff"));
            if (c.optInt("type") != 2 && s != null) {
                members.put((was == null ? new JSONObject().put("staff", s.optString("id")).put("name", s.optString("name")) : was)
                        .put("type", c.optInt("type")));
            }
        }
        if (body.has("check")) {
            m.put("check", body.getJSONObject("check"));
        }
        m.put("starttime", start).put("endtime", end).put("location", body.optString("place")) // the topic last, as addOrModify
                .put("content", body.optString("content")).put("priority", body.optInt("priority", 2))
                .put("members", members).put("version", stamp(req.store)).put("topic", theme);
        return StubServer.ok().put("updatetime", System.currentTimeMillis());
    }

    /** Rooms for their maintenance: one by "id", else filtered by name, area, size and facilities, paged. */
    private Object manageList(Request req) throws JSONException {
        JSONObject body = req.json();
        String id = body.optString("id"), name = body.optString("name");
        int offset = body.optInt("offset", 0), limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        int n = 0;
        boolean more = false;
        for (JSONObject r : req.store.all("meetingrooms")) {
            if (!id.isEmpty() && !id.equals(r.optString("id"))) {
                continue;
            }
            if (!name.isEmpty() && !r.optString("name").contains(name)) {
                continue;
            }
            if (body.has("areafrom") && r.optDouble("area", 0) < body.optDouble("areafrom")
                    || body.has("areato") && body.optDouble("areato") > 0 && r.optDouble("area", 0) > body.optDouble("areato")
                    || body.has("containerfrom") && r.optInt("container") < body.optInt("containerfrom")
                    || body.has("containerto") && body.optInt("containerto") > 0 && r.optInt("container") > body.optInt("containerto")
                    || !hasFacilities(r, body.optJSONArray("facilityids"))) {
                continue;
            }
            if (n++ < offset) {
                continue;
            }
            if (list.length() == limit) {
                more = true;
                break;
            }
            list.put(new JSONObject().put("id", r.optString("id")).put("name", r.optString("name"))
                    .put("location", r.optString("location")).put("container", r.optInt("container"))
                    .put("area", r.optDouble("area", 0)).put("remark", r.optString("remark"))
                    .put("groupname", r.optString("group")).put("facilities", facilities(req, r)));
        }
        return StubServer.ok().put("roomlist", list).put("hasmore", more);
    }

    /** A new room (no id) or a change of one; the name is required. */
    private Object saveRoom(Request req) throws JSONException {
        JSONObject body = req.json();
        String name = body.optString("name").trim();
        if (name.isEmpty()) {
            return StubServer.fail(1, "请输入会议室名称");
        }
        String id = body.optString("id");
        JSONObject room = id.isEmpty() ? req.store.insert("meetingrooms", new JSONObject())
                : req.store.get("meetingrooms", id);
        if (room == null) {
            return StubServer.fail(1, "会议室不存在");
        }
        room.put("location", body.optString("location")) // the name last: it names a new room to whoever looks
                .put("container", body.optInt("container")).put("area", body.optDouble("area", 0))
                .put("remark", body.optString("remark")).put("group", body.optString("groupname"))
                .put("facilityids", body.has("facilityids") ? body.getJSONArray("facilityids") : new JSONArray())
                .put("name", name);
        return StubServer.ok().put("id", room.optString("id"));
    }

    private Object deleteRoom(Request req) throws JSONException {
        JSONObject room = req.store.get("meetingrooms", req.json().optString("id"));
        if (room == null) {
            return StubServer.fail(1, "会议室不存在");
        }
        req.store.table("meetingrooms").remove(room);
        return StubServer.ok();
    }

    /** The company's room facilities ("meetingfacilities" seed rows: id, name). */
    private Object facilities(Request req) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : req.store.all("meetingfacilities")) {
            list.put(new JSONObject().put("id", f.optString("id")).put("name", f.optString("name")));
        }
        return StubServer.ok().put("facilities", list);
    }

    /** A room's facilities as their ids and names. */
    private static JSONArray facilities(Request req, JSONObject room) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : req.store.all("meetingfacilities")) {
            if (room.has("facilityids") && contains(room.getJSONArray("facilityids"), f.optString("id"))) {
                list.put(new JSONObject().put("id", f.optString("id")).put("name", f.optString("name")));
            }
        }
        return list;
    }

    /** Whether the room has every facility of the filter's "facilityids" (none sent: any room). */
    private static boolean hasFacilities(JSONObject room, JSONArray ids) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (!room.has("facilityids") || !contains(room.optJSONArray("facilityids"), ids.optString(i))) {
                return false;
            }
        }
        return true;
    }

    /** The groups the rooms are in, each once. */
    private Object groups(Request req) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject r : req.store.all("meetingrooms")) {
            if (!r.optString("group").isEmpty() && !contains(list, r.optString("group"))) {
                list.put(r.optString("group"));
            }
        }
        return StubServer.ok().put("grouplist", list);
    }

    /**
     * The rooms, filtered as the room filter sends it: by name, group ("groupname"), area from
     * "area" to "areato", size from "container" to "containerto" (0 or absent: no bound), and
     * facilities ("facilityids").
     */
    private Object rooms(Request req) throws JSONException {
        JSONObject body = req.json();
        String name = body.optString("name"), group = body.optString("groupname");
        JSONArray list = new JSONArray();
        for (JSONObject r : req.store.all("meetingrooms")) {
            if (!r.optString("name").contains(name) || !group.isEmpty() && !group.equals(r.optString("group"))
                    || r.optDouble("area", 0) < body.optDouble("area", 0)
                    || body.optDouble("areato", 0) > 0 && r.optDouble("area", 0) > body.optDouble("areato")
                    || r.optInt("container") < body.optInt("container")
                    || body.optInt("containerto") > 0 && r.optInt("container") > body.optInt("containerto")
                    || !hasFacilities(r, body.optJSONArray("facilityids"))) {
                continue;
            }
            list.put(new JSONObject().put("id", r.optString("id")).put("roomid", r.optString("id"))
                    .put("name", r.optString("name")).put("location", r.optString("location"))
                    .put("group", r.optString("group")));
        }
        return StubServer.ok().put("list", list).put("hasmore", false);
    }

    /** A new meeting (no bookid), a change of the staff's own meeting, or only pictures and files added to one he is in. */
    private Object addOrModify(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        if (body.optBoolean("onlypicfile")) { // a started or ended meeting: its files upload after, against its bookid
            JSONObject meeting = req.store.get("meetings", body.optString("bookid"));
            return meeting == null || !related(meeting, staff.optString("id")) ? StubServer.fail(1, "会议不存在")
                    : StubServer.ok().put("bookid", meeting.optString("id"));
        }
        String theme = body.optString("theme").trim();
        long start = body.optLong("starttime"), end = body.optLong("endtime");
        if (theme.isEmpty()) {
            return StubServer.fail(1, "请输入会议主题");
        }
        if (end <= start) {
            return StubServer.fail(1, "结束时间必须晚于开始时间");
        }
        String bookid = body.optString("bookid");
        String roomid = body.optString("id");
        JSONObject room = roomid.isEmpty() ? null : req.store.get("meetingrooms", roomid);
        if (!roomid.isEmpty() && room == null) {
            return StubServer.fail(1, "会议室不存在");
        }
        if (room != null) {
            for (JSONObject m : req.store.findAll("meetings", "roomid", roomid)) {
                if (!m.optString("id").equals(bookid) && m.optInt("auditstate") != 2 && m.optLong("starttime") < end
                        && m.optLong("endtime") > start) {
                    return StubServer.fail(1, "该时间段会议室已被预定");
                }
            }
        }
        JSONObject meeting = bookid.isEmpty() ? null : req.store.get("meetings", bookid);
        if (!bookid.isEmpty() && meeting == null) {
            return StubServer.fail(1, "会议不存在");
        }
        if (meeting == null) {
            meeting = req.store.insert("meetings", new JSONObject().put("convener", staff.optString("id"))
                    .put("convenername", staff.optString("name")).put("createtime", System.currentTimeMillis())
                    .put("presenterid", staff.optString("id")).put("presenter", staff.optString("name")));
            if (room != null && req.store.setting("mrconfig").optBoolean("approval")) {
                meeting.put("auditstate", 0).put("auditorid", ApplicationModule.managerOf(req.store, staff));
            }
        }
        JSONObject presenter = req.store.get("staffs", body.optString("presenter"));
        if (presenter != null) {
            meeting.put("presenterid", presenter.optString("id")).put("presenter", presenter.optString("name"));
        }
        meeting.put("starttime", start).put("endtime", end).put("roomid", roomid) // the topic last: it names the meeting to whoever looks
                .put("roomname", room == null ? "" : room.optString("name"))
                .put("location", body.optString("location", room == null ? "" : room.optString("location")))
                .put("content", body.optString("content")).put("videomeeting", body.optBoolean("videomeeting"))
                .put("members", body.optJSONArray("members") == null ? new JSONArray() : body.optJSONArray("members"))
                .put("check", body.optJSONObject("check")).put("version", stamp(req.store))
                .put("topic", theme);
        return StubServer.ok().put("bookid", meeting.optString("id"));
    }

    /** The meetings the staff called or is a member of, latest start first. */
    private Object myMeetings(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        String me = staff.optString("id");
        JSONObject body = req.json();
        String name = body.optString("name");
        long now = System.currentTimeMillis();
        List<JSONObject> all = req.store.all("meetings");
        all.sort((a, b) -> Long.compare(b.optLong("starttime"), a.optLong("starttime")));
        JSONArray list = new JSONArray();
        for (JSONObject m : all) {
            if (!related(m, me)) {
                continue;
            }
            if (!name.isEmpty() && !m.optString("topic").contains(name) && !m.optString("roomname").contains(name)) {
                continue;
            }
            if (!within(m.optLong("starttime"), body.optLong("starttime"), body.optLong("endtime"))
                    || !within(m.optLong("createtime"), body.optLong("applystarttime"), body.optLong("applyendtime"))) {
                continue;
            }
            if (!body.optString("id").isEmpty() && !body.optString("id").equals(m.optString("id"))) {
                continue;
            }
            if (body.has("meetingtype") && body.optInt("meetingtype") != tab(m, now)) {
                continue;
            }
            list.put(row(req.store, m));
        }
        return StubServer.ok().put("list", list).put("hasmore", false);
    }

    /** Whether the time lies between the filter's bounds (0: no bound). */
    private static boolean within(long time, long from, long to) {
        return (from <= 0 || time >= from) && (to <= 0 || time <= to);
    }

    /** Bookings of the day of "datetime" in the rooms named by "ids" (all rooms when absent). */
    private Object dayBookings(Request req) throws JSONException {
        JSONObject body = req.json();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(body.optLong("datetime", System.currentTimeMillis()));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long dayStart = c.getTimeInMillis(), dayEnd = dayStart + 24L * 3600 * 1000;
        JSONArray ids = body.optJSONArray("ids");
        JSONArray list = new JSONArray();
        for (JSONObject m : req.store.all("meetings")) {
            if (m.optLong("starttime") >= dayEnd || m.optLong("endtime") <= dayStart || m.optInt("auditstate") == 2) {
                continue;
            }
            if (ids != null && !contains(ids, m.optString("roomid"))) {
                continue;
            }
            list.put(row(req.store, m).put("bookid", m.optString("convener")).put("bookname", m.optString("convenername")));
        }
        return StubServer.ok().put("bookstatelist", list);
    }

    private JSONObject row(Store store, JSONObject m) throws JSONException {
        // its 附件: the pictures (function 20) and files (19) uploaded for it after it was sent
        JSONArray pictures = new JSONArray(), documents = new JSONArray();
        for (JSONObject a : store.findAll("attachments", "recordid", m.optString("id"))) {
            JSONObject file = store.get("files", a.optString("fileid"));
            if (a.optInt("function") == 20) {
                pictures.put(new JSONObject().put("fileid", a.optString("fileid")).put("staffid", a.optString("staffid")));
            } else if (a.optInt("function") == 19 && file != null) {
                documents.put(new JSONObject().put("fileid", a.optString("fileid")).put("ossid", file.optString("ossid"))
                        .put("name", a.optString("picname")).put("size", file.optLong("size")).put("staffid", a.optString("staffid")));
            }
        }
        return new JSONObject().put("pictures", pictures).put("documents", documents)
                .put("id", m.optString("id")).put("meetingid", m.optString("id"))
                .put("roomid", m.optString("roomid")).put("name", m.optString("roomname"))
                .put("roomname", m.optString("roomname")).put("topic", m.optString("topic"))
                .put("starttime", m.optLong("starttime")).put("endtime", m.optLong("endtime"))
                .put("location", m.optString("location")).put("content", m.optString("content"))
                .put("convener", m.optString("convener")).put("convenername", m.optString("convenername"))
                .put("videomeeting", m.optBoolean("videomeeting")).put("members", m.optJSONArray("members"))
                .put("presenterid", m.optString("presenterid")).put("presenter", m.optString("presenter"))
                .put("auditstate", m.optInt("auditstate", 1)).put("reason", m.optString("reason"))
                .put("status", tab(m, System.currentTimeMillis())).put("check", m.optJSONObject("check"));
    }

    /**
     * The staff's coming, going and past meetings for the minutes (not cancelled, not waiting or
     * rejected), by topic, latest start first.
     */
    private Object related(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        String me = staff.optString("id"), topic = body.optString("topic");
        long now = System.currentTimeMillis();
        return ApplicationModule.page(req.store.where("meetings", m -> related(m, me) && m.optString("topic").contains(topic)
                && (tab(m, now) == 0 || tab(m, now) == 3 || tab(m, now) == 4)), body, "list", "starttime");
    }

    /**
     * The list tab of a meeting (MyMeetingListActivity): 0 not started, 1 waiting for approval,
     * 2 rejected, 3 started, 4 finished, 5 cancelled.
     */
    private static int tab(JSONObject m, long now) {
        if (m.optBoolean("cancelled")) {
            return 5;
        }
        if (m.has("auditstate") && m.optInt("auditstate") != 1) {
            return m.optInt("auditstate") == 0 ? 1 : 2;
        }
        if (m.optLong("starttime") > now) {
            return 0;
        }
        return m.optLong("endtime") > now ? 3 : 4;
    }

    /** The staff called, presents or is a member of the meeting. */
    static boolean related(JSONObject m, String staffId) {
        JSONArray hidden = m.optJSONArray("hiddenfor");
        if (hidden != null && contains(hidden, staffId)) {
            return false;
        }
        return staffId.equals(m.optString("convener")) || staffId.equals(m.optString("presenterid")) || isMember(m, staffId);
    }

    private static boolean isMember(JSONObject m, String staffId) {
        JSONArray members = m.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject o = members.optJSONObject(i);
            if (o != null && staffId.equals(o.optString("staff"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JSONArray a, String v) {
        for (int i = 0; i < a.length(); i++) {
            if (v.equals(a.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** A new version stamp of the meetings, later than any given before (the phones' sync). */
    private static long stamp(Store store) {
        return Long.parseLong(store.newId());
    }

    /**
     * The sync of the phone's meeting store (待办's 会议): the staff's meetings changed after the
     * "version" sent, and the ids of those gone for him since (deleted, left his list, taken off it,
     * waiting or rejected).
     */
    private Object meetingList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        String me = staff.optString("id");
        long since = req.json().optLong("version"), version = stamp(req.store), now = System.currentTimeMillis();
        JSONArray list = new JSONArray(), dellist = new JSONArray();
        for (String table : new String[] {"meetings", "delmeetings"}) {
            // every meeting changed since: one he is no longer part of (taken off it) goes in dellist too
            for (JSONObject m : req.store.where(table, m -> m.optLong("version") > since)) {
                if (table.equals("meetings") && related(m, me) && tab(m, now) != 1 && tab(m, now) != 2) {
                    list.put(meeting(row(req.store, m), m));
                } else {
                    dellist.put(m.optString("id"));
                }
            }
        }
        return StubServer.ok().put("meetinglist", list).put("dellist", dellist).put("version", version);
    }

    /** The request with its "meetingid" (待办's 取消 and 删除) as the "id" that 我的会议's handlers read. */
    private static Request byMeetingId(Request req) throws JSONException {
        req.json().put("id", req.json().optString("meetingid"));
        return req;
    }
}
