package com.cyvonia.cam.server.module;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the communication part: the chat's base data (departments, staff,
 * discussion groups), one staff's profile and the profile fields the staff saves, sending
 * messages and the long-poll notify that hands them to the receivers, read receipts and who has
 * read, recall, discussion groups (create, rename, members), announcements (send, list, read, who
 * has read, delete), system messages (tabs, list, read, actions, settings), colleague locations
 * with the privacy setting they apply, and the unbound-staff entry of the address book.
 *
 * Tables: "chatmsgs" (kind 4 single / 5 group, type, from, to, body, createtime, readers),
 * "chatgroups" (id = group id, name, description, owner, create_time, members), "notices"
 * (announcements with their readers), "colleaguelocs", "readstates" (read-state changes for the
 * senders), seed tables "sysmsgtabs", "sysmsgs", "sysmsgsettings", and "privacy" when one is
 * set.
 */
public class CommModule implements Module {

    /** How long the notify request waits for something new before it answers empty. */
    static final long NOTIFY_WAIT_MS = 6500;

    /** Version of the groups table, raised by every change; the app sends the one it has. */
    private long groupVersion = 1;
    private final Object changed = new Object();

    @Override
    public void register(StubServer server) {
        server.on("/mobile/chat/chat", this::chat);
        server.on("/mobile/chat/notify", this::notifyPoll);
        server.on("/mobile/chat/query", this::query);
        server.on("/mobile/chat/operation", this::operation);
        server.on("/mobile/chat/read", this::read);
        server.on("/mobile/chat/readdetail", this::readDetail);
        server.on("/mobile/chat/recall", this::recall);
        server.on("/mobile/chat/gethistory", this::history);
        server.on("/mobile/newnotice/list", this::noticeList);
        server.on("/mobile/newnotice/read", this::noticeRead);
        server.on("/mobile/newnotice/readstatus", this::noticeReadStatus);
        server.on("/mobile/newnotice/allread", this::noticeAllRead);
        server.on("/mobile/newnotice/querynoticepermission", this::noticePermission);
        server.on("/mobile/sysmsgtab", this::sysTabs);
        server.on("/mobile/getsysmsglist", this::sysList);
        server.on("/mobile/sysmsgaction", this::sysAction);
        server.on("/mobile/sysmsgsetlist", this::sysSettings);
        server.on("/mobile/sysmsgset", this::sysSet);
        server.on("/mobile/nobindingstaff", this::unbound);
        server.on("/mobile/hasnobinding", this::hasUnbound);
        server.on("/mobile/privacy", this::privacy);
    }

    private static JSONObject message(Request req) {
        JSONObject m = req.json().optJSONObject("message");
        return m == null ? new JSONObject() : m;
    }

    private static String selfId(Request req) {
        JSONObject staff = req.staff();
        return staff == null ? "" : staff.optString("id");
    }

    private void changed() {
        synchronized (changed) {
            changed.notifyAll();
        }
    }

    /** A server time that only goes up, so two messages never share a create time. */
    private long lastTime;

    private synchronized long now() {
        long t = System.currentTimeMillis();
        lastTime = t > lastTime ? t : lastTime + 1;
        return lastTime;
    }

    // ---------------------------------------------------------------- chat

    /** /mobile/chat/chat: a message (kind 1 single, 2 group), a forward (ids), or an announcement (kind 3). */
    private Object chat(Request req) throws JSONException {
        String self = selfId(req);
        if (self.isEmpty()) {
            return StubServer.fail(100, "请重新登录");
        }
        JSONObject m = message(req);
        int kind = m.optInt("kind");
        if (m.has("ids")) {
            return forward(req, self, m);
        }
        if (kind == 3) {
            return sendNotice(req, self, m.optJSONObject("body"));
        }
        if (kind != 1 && kind != 2) {
            return StubServer.fail(1, "消息类型有误");
        }
        String to = m.optString("to");
        if (to.isEmpty()) {
            return StubServer.fail(1, "接收人为空");
        }
        if (kind == 2 && req.store.get("chatgroups", to) == null) {
            return StubServer.fail(1, "讨论组不存在");
        }
        JSONObject body = m.optJSONObject("body");
        JSONObject row = saveMessage(req.store, kind == 1 ? 4 : 5, m.optInt("type"), self, to,
                body == null ? new JSONObject() : body);
        changed();
        JSONObject result = new JSONObject().put("createtime", row.getLong("createtime"))
                .put("msgid", row.getString("id"));
        if (body != null && body.has("ossid")) {
            result.put("fileid", row.getString("id") + "_file");
        }
        return StubServer.ok().put("result", result);
    }

    private JSONObject saveMessage(Store store, int kind, int type, String from, String to, JSONObject body)
            throws JSONException {
        long time = now();
        JSONObject row = new JSONObject();
        row.put("id", "m" + time);
        row.put("kind", kind);
        row.put("type", type);
        row.put("from", from);
        row.put("to", to);
        JSONObject b = new JSONObject(body.toString());
        b.put("id", row.getString("id"));
        b.put("createtime", time);
        b.put("readstate", 1);
        if (b.has("ossid")) {
            b.put("fileid", row.getString("id") + "_file");
        }
        row.put("body", b);
        row.put("createtime", time);
        row.put("readers", new JSONArray());
        return store.insert("chatmsgs", row);
    }

    /** Forward (type 11): the chosen messages go one by one, or merged as a chat history, to staff and groups. */
    private Object forward(Request req, String self, JSONObject m) throws JSONException {
        List<JSONObject> msgs = new ArrayList<>();
        JSONArray ids = m.optJSONArray("ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject row = req.store.get("chatmsgs", ids.optString(i));
            if (row != null) {
                msgs.add(row);
            }
        }
        if (msgs.isEmpty()) {
            return StubServer.fail(1, "转发的消息不存在");
        }
        List<String[]> targets = new ArrayList<>();
        JSONArray staffs = m.optJSONArray("staffids");
        for (int i = 0; staffs != null && i < staffs.length(); i++) {
            targets.add(new String[] {"4", staffs.optString(i)});
        }
        JSONArray groups = m.optJSONArray("groupids");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            targets.add(new String[] {"5", groups.optString(i)});
        }
        // the app keeps none of what the stand-in sends for it here: each goes to the sender's phone
        // too, by the notify poll ("forwarded")
        for (String[] target : targets) {
            int kind = Integer.parseInt(target[0]);
            if (m.optBoolean("ismerge")) {
                // the history's lines, as the chat shows them: "name:words"; its messages by "historyids"
                JSONArray list = new JSONArray();
                JSONArray msgIds = new JSONArray();
                for (JSONObject row : msgs) {
                    JSONObject sender = req.store.get("staffs", row.getString("from"));
                    list.put((sender == null ? "" : sender.optString("name")) + ":" + words(row));
                    msgIds.put(row.getString("id"));
                }
                JSONObject history = new JSONObject().put("title", "聊天记录").put("list", list);
                saveMessage(req.store, kind, 11, self, target[1], new JSONObject().put("chathistory", history))
                        .put("historyids", msgIds).put("forwarded", true);
            } else {
                for (JSONObject row : msgs) {
                    saveMessage(req.store, kind, row.optInt("type"), self, target[1], row.getJSONObject("body"))
                            .put("forwarded", true);
                }
            }
            if (m.has("message") && !m.optString("message").isEmpty()) {
                saveMessage(req.store, kind, 1, self, target[1], new JSONObject().put("text", m.optString("message")))
                        .put("forwarded", true);
            }
        }
        changed();
        return StubServer.ok();
    }

    /** A message's words in a line of a chat history, as the chats tab reads them (ParseMsgContentUtil). */
    private static String words(JSONObject row) {
        JSONObject body = row.optJSONObject("body");
        switch (row.optInt("type")) {
            case 1:
            case 5:
            case 1997:
                return body == null ? "" : body.optString("text");
            case 2:
                return "[图片]";
            case 3:
                return "[语音]";
            case 4:
                return "[位置]";
            case 6:
                return "[文件]" + (body == null ? "" : body.optString("filename"));
            case 11:
                return "[聊天记录]";
            default:
                return "[消息]";
        }
    }

    private boolean isMember(Store store, String groupId, String staffId) {
        JSONObject group = store.get("chatgroups", groupId);
        if (group == null) {
            return false;
        }
        JSONArray members = group.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (staffId.equals(members.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** 4 single chat, 5 group chat (a recall keeps the kind of the message it takes back). */
    private static int chatKind(JSONObject row) {
        return row.optInt("chatkind", row.optInt("kind"));
    }

    /** A message as the viewer's notify and history read it. */
    private static JSONObject forViewer(JSONObject row, String viewer) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("kind", row.getInt("kind"));
        out.put("type", row.getInt("type"));
        out.put("from", row.getString("from"));
        String to = row.getString("to");
        // A single chat reaches the receiver with an empty "to": the app files it under the sender.
        out.put("to", chatKind(row) == 4 && to.equals(viewer) ? "" : to);
        out.put("body", row.getJSONObject("body"));
        return out;
    }

    /**
     * /mobile/chat/notify (long poll): the messages to the signed-in staff newer than its
     * last_notify_time, the read-state changes of what it sent, and a group change when its
     * group_version is older. Waits up to NOTIFY_WAIT_MS for something new.
     */
    private Object notifyPoll(Request req) throws Exception {
        String self = selfId(req);
        if (self.isEmpty()) {
            return StubServer.fail(100, "请重新登录");
        }
        JSONObject m = message(req);
        long last = m.optLong("last_notify_time");
        long deadline = System.currentTimeMillis() + NOTIFY_WAIT_MS;
        while (true) {
            JSONArray messages = new JSONArray();
            long newest = last;
            for (JSONObject row : req.store.all("chatmsgs")) {
                long t = row.getLong("createtime");
                if (t <= last || self.equals(row.getString("from")) && !row.optBoolean("forwarded")) {
                    continue;
                }
                boolean mine = self.equals(row.getString("from")) || (chatKind(row) == 4 ? self.equals(row.getString("to"))
                        : isMember(req.store, row.getString("to"), self));
                if (mine) {
                    messages.put(forViewer(row, self));
                    newest = Math.max(newest, t);
                }
            }
            for (JSONObject state : req.store.findAll("readstates", "staffid", self)) {
                long t = state.getLong("createtime");
                if (t > last) {
                    messages.put(state.getJSONObject("message"));
                    newest = Math.max(newest, t);
                }
            }
            if (m.optLong("group_version", groupVersion) < groupVersion) {
                messages.put(new JSONObject().put("kind", 2).put("type", 1).put("body", new JSONObject()));
            }
            if (messages.length() > 0 || System.currentTimeMillis() >= deadline) {
                long notifyTime = messages.length() > 0 ? Math.max(newest, last + 1) : Math.max(now(), last + 1);
                return StubServer.ok().put("notify_time", notifyTime).put("messages", messages);
            }
            synchronized (changed) {
                changed.wait(200);
            }
        }
    }

    /** /mobile/chat/read: the signed-in staff has read these messages; their senders see it. */
    private Object read(Request req) throws JSONException {
        String self = selfId(req);
        JSONArray ids = req.json().optJSONArray("ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject row = req.store.get("chatmsgs", ids.optString(i));
            if (row == null || self.equals(row.getString("from"))) {
                continue;
            }
            JSONArray readers = row.getJSONArray("readers");
            boolean known = false;
            for (int j = 0; j < readers.length(); j++) {
                known |= self.equals(readers.optString(j));
            }
            if (known) {
                continue;
            }
            readers.put(self);
            int unread = unreadOf(req.store, row).size();
            JSONObject body = new JSONObject().put("id", row.getString("id"))
                    .put("readstate", unread == 0 ? 2 : 1)
                    .put("readinfo", row.getInt("kind") == 4 ? "" : (unread == 0 ? "全部已读" : unread + "人未读"));
            JSONObject note = new JSONObject().put("kind", 11).put("type", row.getInt("kind") == 4 ? 1 : 2)
                    .put("from", self).put("to", row.getInt("kind") == 4 ? "" : row.getString("to"))
                    .put("body", body);
            req.store.insert("readstates", new JSONObject().put("staffid", row.getString("from"))
                    .put("createtime", now()).put("message", note));
        }
        changed();
        return StubServer.ok();
    }

    /** Who should read a message and has not yet. */
    private List<String> unreadOf(Store store, JSONObject row) throws JSONException {
        List<String> targets = new ArrayList<>();
        if (row.getInt("kind") == 4) {
            targets.add(row.getString("to"));
        } else {
            JSONObject group = store.get("chatgroups", row.getString("to"));
            JSONArray members = group == null ? new JSONArray() : group.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                if (!members.getString(i).equals(row.getString("from"))) {
                    targets.add(members.getString(i));
                }
            }
        }
        JSONArray readers = row.getJSONArray("readers");
        for (int i = 0; i < readers.length(); i++) {
            targets.remove(readers.getString(i));
        }
        return targets;
    }

    /** /mobile/chat/readdetail: who has and who has not read a message. */
    private Object readDetail(Request req) throws JSONException {
        JSONObject row = req.store.get("chatmsgs", req.param("msgid", ""));
        if (row == null) {
            return StubServer.fail(1, "消息不存在");
        }
        JSONArray noread = new JSONArray();
        for (String id : unreadOf(req.store, row)) {
            noread.put(id);
        }
        return StubServer.ok().put("readlist", row.getJSONArray("readers")).put("noreadlist", noread);
    }

    /** /mobile/chat/recall: the sender takes a message back; the others get it as a recall (kind 10). */
    private Object recall(Request req) throws JSONException {
        String self = selfId(req);
        JSONObject row = req.store.get("chatmsgs", req.param("msgid", ""));
        if (row == null) {
            return StubServer.fail(1, "消息不存在");
        }
        if (!self.equals(row.getString("from"))) {
            return StubServer.fail(1, "只能撤回自己发送的消息");
        }
        req.store.remove("chatmsgs", row.getString("id"));
        long time = now();
        JSONObject body = new JSONObject(row.getJSONObject("body").toString()).put("recalltime", time);
        JSONObject recallRow = new JSONObject().put("id", row.getString("id") + "_recall")
                .put("kind", row.getInt("kind")).put("type", row.getInt("type")).put("from", self)
                .put("to", row.getString("to")).put("body", body).put("createtime", time)
                .put("readers", new JSONArray()).put("recall", true);
        // the receivers read it as kind 10 (type 1 single, 2 group)
        recallRow.put("kind", 10);
        recallRow.put("type", row.getInt("kind") == 4 ? 1 : 2);
        recallRow.put("chatkind", row.getInt("kind"));
        req.store.insert("chatmsgs", recallRow);
        changed();
        return StubServer.ok().put("recalltime", time);
    }

    /** /mobile/chat/gethistory: the messages of a forwarded chat history (id of the history message). */
    private Object history(Request req) throws JSONException {
        JSONObject row = req.store.get("chatmsgs", req.param("id", ""));
        JSONArray out = new JSONArray();
        if (row != null) {
            JSONArray list = row.optJSONArray("historyids");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject msg = req.store.get("chatmsgs", list.optString(i));
                if (msg != null) {
                    out.put(forViewer(msg, selfId(req)));
                }
            }
        }
        return StubServer.ok().put("messages", out);
    }

    // ---------------------------------------------------------------- base data

    /** A staff row as the app's staff parsers read it, with the profile fields the staff saved. */
    private static JSONObject staffJson(JSONObject s, int ordinal) throws JSONException {
        JSONObject out = new JSONObject().put("recid", s.getString("id")).put("name", s.optString("name"))
                .put("default_mobile", s.optString("cellphone"))
                // the other phones, a list (the staff's "othermobiles"; what he saves comes from "profile")
                .put("mobile", s.optJSONArray("othermobiles") == null ? new JSONArray() : s.optJSONArray("othermobiles"))
                .put("dept", s.optString("deptid")).put("email", s.optString("email"))
                .put("gender", s.optInt("sex")).put("title", s.optString("position"))
                .put("code", s.optString("workno")).put("ordinal", ordinal)
                // until the staff picks a picture, the avatar drawn with his name (type 1) on one of
                // the first 17 faces' colours (its name the colour's 1-based number; the 18th is the default head)
                .put("icon", new JSONObject().put("type", 1).put("name", String.valueOf(Math.floorMod(ordinal, 17) + 1)));
        JSONObject profile = s.optJSONObject("profile");
        if (profile != null) {
            for (Iterator<String> keys = profile.keys(); keys.hasNext();) {
                String key = keys.next();
                out.put(key, profile.get(key));
            }
        }
        if (s.has("customlist")) {
            out.put("customlist", s.getJSONArray("customlist"));
        }
        return out;
    }

    /** /mobile/chat/query: departments (kind 1), groups (2), staff (3), colleague locations (5). */
    private Object query(Request req) throws JSONException {
        JSONObject m = message(req);
        String self = selfId(req);
        String tenant = req.tenant() == null ? "" : req.tenant().optString("tenantid");
        switch (m.optInt("kind")) {
            case 1: {
                JSONArray depts = new JSONArray();
                for (JSONObject d : req.store.all("depts")) {
                    if (tenant.equals(d.optString("tenantid", tenant))) {
                        depts.put(new JSONObject().put("recid", d.getString("id")).put("name", d.optString("name"))
                                .put("parent", d.optString("parentid")).put("ordinal", depts.length()));
                    }
                }
                return StubServer.ok().put("result", new JSONObject().put("changed_depts", depts)
                        .put("deleted_depts", new JSONArray()).put("manage_depts", new JSONArray()).put("version", 1));
            }
            case 2: {
                JSONArray groups = new JSONArray();
                for (JSONObject g : req.store.all("chatgroups")) {
                    if (isMember(req.store, g.getString("id"), self)) {
                        groups.put(new JSONObject().put("group_id", g.getString("id")).put("name", g.optString("name"))
                                .put("description", g.optString("description")).put("create_time", g.optLong("create_time"))
                                .put("createtime", g.optLong("create_time"))
                                .put("owner", g.optString("owner")).put("readonly", false).put("mute", false)
                                .put("changed_members", g.getJSONArray("members")).put("deleted_members", new JSONArray()));
                    }
                }
                return StubServer.ok().put("result", new JSONObject().put("changed_groups", groups)
                        .put("deleted_groups", new JSONArray()).put("version", groupVersion));
            }
            case 3: {
                if (m.optInt("type") == 3) {
                    // one staff's profile (SingleStaffMsgHttp)
                    JSONObject body = m.optJSONObject("body");
                    JSONObject s = req.store.get("staffs", body == null ? "" : body.optString("staff"));
                    if (s == null) {
                        return StubServer.fail(1, "员工不存在");
                    }
                    return StubServer.ok().put("result", staffJson(s, 0));
                }
                JSONArray staffs = new JSONArray();
                for (JSONObject s : req.store.all("staffs")) {
                    if (tenant.equals(s.optString("tenantid", tenant))) {
                        staffs.put(staffJson(s, staffs.length()));
                    }
                }
                return StubServer.ok().put("result", new JSONObject().put("changed_staffs", staffs)
                        .put("deleted_staffs", new JSONArray()).put("version", 1));
            }
            case 5: {
                JSONArray colleagues = new JSONArray();
                for (JSONObject loc : req.store.all("colleaguelocs")) {
                    if (!self.equals(loc.optString("staffid"))) {
                        colleagues.put(loc);
                    }
                }
                return StubServer.ok().put("result", new JSONObject().put("colleagues", colleagues));
            }
            default:
                return StubServer.fail(1, "查询类型有误");
        }
    }

    // ---------------------------------------------------------------- operations

    /** /mobile/chat/operation: groups (kind 2), my location (4), delete announcement (6/2), read (6/1), top and mute (13, 14). */
    private Object operation(Request req) throws JSONException {
        JSONObject m = message(req);
        String self = selfId(req);
        JSONObject body = m.optJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        int kind = m.optInt("kind");
        int type = m.optInt("type");
        if (kind == 2 && type == 1) {
            JSONObject group = body.optJSONObject("group");
            JSONArray members = body.optJSONArray("members");
            if (group == null || group.optString("name").trim().isEmpty()) {
                return StubServer.fail(1, "讨论组名称不能为空");
            }
            if (members == null || members.length() < 2) {
                return StubServer.fail(1, "讨论组成员不能少于两人");
            }
            long time = now();
            JSONObject row = new JSONObject().put("id", "g" + time).put("name", group.optString("name"))
                    .put("description", group.optString("description")).put("owner", self)
                    .put("create_time", time).put("members", members);
            req.store.insert("chatgroups", row);
            groupVersion++;
            changed();
            return StubServer.ok().put("result", new JSONObject().put("recid", row.getString("id")).put("createtime", time));
        }
        if (kind == 2 && type == 2) {
            JSONObject group = body.optJSONObject("group");
            JSONObject row = group == null ? null : req.store.get("chatgroups", group.optString("recid"));
            if (row == null) {
                return StubServer.fail(1, "讨论组不存在");
            }
            if (group.optString("name").trim().isEmpty()) {
                return StubServer.fail(1, "名称不能为空");
            }
            row.put("name", group.optString("name"));
            groupVersion++;
            changed();
            return StubServer.ok();
        }
        if (kind == 2 && type == 4) {
            JSONObject row = req.store.get("chatgroups", body.optString("group_id"));
            if (row == null) {
                return StubServer.fail(1, "讨论组不存在");
            }
            JSONArray members = row.getJSONArray("members");
            JSONArray add = body.optJSONArray("add_members");
            for (int i = 0; add != null && i < add.length(); i++) {
                if (!isMember(req.store, row.getString("id"), add.getString(i))) {
                    members.put(add.getString(i));
                }
            }
            JSONArray remove = body.optJSONArray("remove_members");
            for (int i = 0; remove != null && i < remove.length(); i++) {
                for (int j = members.length() - 1; j >= 0; j--) {
                    if (members.getString(j).equals(remove.getString(i))) {
                        members.remove(j);
                    }
                }
            }
            groupVersion++;
            changed();
            return StubServer.ok();
        }
        if (kind == 3 && type == 1) {
            return saveProfile(req, body);
        }
        if (kind == 4) {
            JSONObject found = req.store.find("colleaguelocs", "staffid", self);
            JSONObject loc = found != null ? found : new JSONObject().put("staffid", self);
            loc.put("lng", body.optDouble("lng")).put("lat", body.optDouble("lat"))
                    .put("address", body.optString("address")).put("memo", "").put("updatetime", now());
            if (found == null) {
                req.store.insert("colleaguelocs", loc); // once filled, so whoever finds it finds its place
            }
            return StubServer.ok().put("result", new JSONObject().put("updatetime", loc.getLong("updatetime")));
        }
        if (kind == 6 && type == 2) {
            JSONObject notice = req.store.find("notices", "createtime", body.optLong("createtime"));
            if (notice == null) {
                return StubServer.fail(1, "公告不存在");
            }
            if (!self.equals(notice.optString("from"))) {
                return StubServer.fail(1, "只能删除自己发送的公告");
            }
            req.store.remove("notices", notice.getString("id"));
            return StubServer.ok();
        }
        // reading marks, chat top and do-not-disturb are kept by the app itself
        return StubServer.ok();
    }

    // ---------------------------------------------------------------- announcements

    private static boolean inList(JSONArray list, String id) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (id.equals(list.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The staff of the sender's company an announcement is sent to (type 0: everybody; 1: the
     * sender's department, which the app does not list; else the listed departments and staff).
     */
    private List<String> recipientsOf(Store store, JSONObject notice) {
        JSONObject r = notice.optJSONObject("recipients");
        JSONObject sender = store.get("staffs", notice.optString("from"));
        List<String> out = new ArrayList<>();
        for (JSONObject s : store.all("staffs")) {
            String id = s.optString("id");
            if (sender != null && !sender.optString("tenantid").equals(s.optString("tenantid"))) {
                continue;
            }
            if (r == null || r.optInt("type") == 0 || inList(r.optJSONArray("stafflist"), id)
                    || inList(r.optJSONArray("deptlist"), s.optString("deptid"))
                    || (r.optInt("type") == 1 && sender != null && sender.optString("deptid").equals(s.optString("deptid")))
                    || id.equals(notice.optString("from"))) {
                out.add(id);
            }
        }
        return out;
    }

    /** An announcement (kind 3) sent or edited; answers {"result":{"createtime"}}. */
    private Object sendNotice(Request req, String self, JSONObject body) throws JSONException {
        if (body == null || body.optString("title").trim().isEmpty()) {
            return StubServer.fail(1, "公告标题不能为空");
        }
        JSONObject notice = body.has("createtime") ? req.store.find("notices", "createtime", body.optLong("createtime")) : null;
        boolean added = notice == null;
        if (added) {
            long time = now();
            notice = req.store.insert("notices", new JSONObject().put("id", "n" + time).put("createtime", time)
                    .put("from", self).put("readers", new JSONArray().put(self)));
        }
        // the title last, so whoever finds the notice by it finds its recipients too
        for (String key : new String[] {"text", "signature", "date", "recipients", "isfeedback", "files", "title"}) {
            if (body.has(key)) {
                notice.put(key, body.get(key));
            }
        }
        if (added) {
            JSONObject sender = req.store.get("staffs", self);
            for (String id : recipientsOf(req.store, notice)) {
                if (!id.equals(self)) {
                    sysMsg(req.store, id, 2, "新公告", notice.optString("title"),
                            sender == null ? "" : sender.optString("name"), -1);
                }
            }
        }
        changed();
        return StubServer.ok().put("result", new JSONObject().put("createtime", notice.getLong("createtime"))
                .put("msgid", notice.getString("id")));
    }

    private JSONObject noticeForViewer(Store store, JSONObject notice, String viewer) throws JSONException {
        JSONObject out = Store.copy(notice);
        out.remove("readers");
        out.put("isread", inList(notice.optJSONArray("readers"), viewer));
        int readCount = 0;
        for (String id : recipientsOf(store, notice)) {
            if (inList(notice.optJSONArray("readers"), id)) {
                readCount++;
            }
        }
        out.put("readcount", readCount);
        return out;
    }

    /** /mobile/newnotice/list: the signed-in staff's announcements, newest first (limit/offset), or one by id. */
    private Object noticeList(Request req) throws JSONException {
        String self = selfId(req);
        JSONObject p = req.json();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject n : req.store.all("notices")) {
            if (recipientsOf(req.store, n).contains(self)) {
                mine.add(n);
            }
        }
        mine.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        JSONArray out = new JSONArray();
        if (p.has("id")) {
            for (JSONObject n : mine) {
                if (n.optString("id").equals(p.optString("id"))) {
                    out.put(noticeForViewer(req.store, n, self));
                }
            }
            return StubServer.ok().put("notices", out).put("hasmore", false);
        }
        int offset = p.optInt("offset", 0);
        int limit = p.optInt("limit", 20);
        for (int i = offset; i < mine.size() && i < offset + limit; i++) {
            out.put(noticeForViewer(req.store, mine.get(i), self));
        }
        return StubServer.ok().put("notices", out).put("hasmore", offset + limit < mine.size());
    }

    /** /mobile/newnotice/read: the signed-in staff has read the announcement. */
    private Object noticeRead(Request req) throws JSONException {
        JSONObject notice = req.store.get("notices", req.param("id", ""));
        if (notice == null) {
            return StubServer.fail(1, "公告不存在");
        }
        String self = selfId(req);
        if (!inList(notice.optJSONArray("readers"), self)) {
            notice.getJSONArray("readers").put(self);
        }
        return StubServer.ok();
    }

    /** /mobile/newnotice/allread: every announcement of the signed-in staff read. */
    private Object noticeAllRead(Request req) throws JSONException {
        String self = selfId(req);
        for (JSONObject n : req.store.all("notices")) {
            if (recipientsOf(req.store, n).contains(self) && !inList(n.optJSONArray("readers"), self)) {
                n.getJSONArray("readers").put(self);
            }
        }
        return StubServer.ok();
    }

    /** /mobile/newnotice/readstatus: who has read (type 1) or not (type 0) an announcement. */
    private Object noticeReadStatus(Request req) throws JSONException {
        JSONObject notice = req.store.get("notices", req.param("id", ""));
        if (notice == null) {
            return StubServer.fail(1, "公告不存在");
        }
        boolean wantRead = req.intParam("type", 1) == 1;
        List<String> all = recipientsOf(req.store, notice);
        List<String> list = new ArrayList<>();
        for (String id : all) {
            if (inList(notice.optJSONArray("readers"), id) == wantRead) {
                list.add(id);
            }
        }
        int offset = req.intParam("offset", 0);
        int limit = req.intParam("limit", 20);
        JSONArray out = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) {
            out.put(new JSONObject().put("id", list.get(i)));
        }
        return StubServer.ok().put("stafflist", out).put("hasmore", offset + limit < list.size())
                .put("sum", all.size()).put("peopleofnub", list.size());
    }

    /** /mobile/newnotice/querynoticepermission: whom the signed-in staff may send announcements to (everybody). */
    private Object noticePermission(Request req) throws JSONException {
        return StubServer.ok().put("recipients", new JSONObject().put("type", 0)
                .put("deptlist", new JSONArray()).put("stafflist", new JSONArray()));
    }

    // ---------------------------------------------------------------- system messages

    /**
     * A system message to the staff where its event happens: type 1 the 审批 tab, 2 the
     * 通知 tab; function the screen MsgDetailActivity's top-right button opens (-1 none).
     */
    static void sysMsg(Store store, String staffId, int type, String title, String msg, String sender, int function) {
        try {
            store.insert("sysmsgs", new JSONObject().put("staffid", staffId).put("type", type).put("title", title)
                    .put("msg", msg).put("sender", sender).put("time", System.currentTimeMillis())
                    .put("function", function).put("hasread", false).put("actions", new JSONArray())
                    .put("links", new JSONArray()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** /mobile/sysmsgtab: the kinds of system messages. */
    private Object sysTabs(Request req) throws JSONException {
        JSONArray tabs = new JSONArray();
        for (JSONObject t : req.store.all("sysmsgtabs")) {
            tabs.put(new JSONObject().put("type", t.optInt("type")).put("name", t.optString("name")));
        }
        return StubServer.ok().put("tabs", tabs);
    }

    /** /mobile/getsysmsglist: the signed-in staff's system messages of a type (limit/offset), or one marked read (id). */
    private Object sysList(Request req) throws JSONException {
        String self = selfId(req);
        JSONObject p = req.json();
        if (p.has("id")) {
            JSONObject msg = req.store.get("sysmsgs", p.optString("id"));
            if (msg == null) {
                return StubServer.fail(1, "消息不存在");
            }
            msg.put("hasread", true);
            return StubServer.ok();
        }
        int type = p.optInt("type", 0);
        List<JSONObject> mine = req.store.where("sysmsgs", r -> self.equals(r.optString("staffid"))
                && (type == 0 || r.optInt("type") == type)
                && (!p.optBoolean("unread") || !r.optBoolean("hasread")));
        mine.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        int offset = p.optInt("offset", 0);
        int limit = p.optInt("limit", 20);
        JSONArray out = new JSONArray();
        for (int i = offset; i < mine.size() && i < offset + limit; i++) {
            out.put(mine.get(i));
        }
        // "next": the seconds after which the home tab asks again (CheckedActivity), 0 not until it shows again
        return StubServer.ok().put("sysmsglist", out).put("hasmore", offset + limit < mine.size())
                .put("next", 0);
    }

    /** /mobile/sysmsgaction: an action button of a system message; the message then shows it as done. */
    private Object sysAction(Request req) throws JSONException {
        JSONObject msg = req.store.get("sysmsgs", req.param("id", ""));
        if (msg == null) {
            return StubServer.fail(1, "消息不存在");
        }
        String code = req.param("actioncode", "");
        JSONArray actions = msg.optJSONArray("actions");
        String title = null;
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject a = actions.getJSONObject(i);
            if (code.equals(a.optString("code"))) {
                title = a.optString("title");
            }
            a.put("enable", false);
        }
        if (title == null) {
            return StubServer.fail(1, "操作不存在");
        }
        msg.put("hasread", true);
        return StubServer.ok().put("actionmsg", "已" + title).put("tolist", false)
                .put("actions", actions == null ? new JSONArray() : actions);
    }

    /** /mobile/sysmsgsetlist: the notification settings of system messages. */
    private Object sysSettings(Request req) throws JSONException {
        JSONArray setting = new JSONArray();
        for (JSONObject s : req.store.all("sysmsgsettings")) {
            setting.put(s);
        }
        return StubServer.ok().put("setting", setting);
    }

    /** /mobile/sysmsgset: one setting switched on or off. */
    private Object sysSet(Request req) throws JSONException {
        String id = req.param("settingid", "");
        for (JSONObject group : req.store.all("sysmsgsettings")) {
            JSONArray list = group.optJSONArray("settinglist");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (id.equals(item.optString("settingid"))) {
                    item.put("isopen", Boolean.parseBoolean(req.param("isopen", "false")));
                    return StubServer.ok();
                }
            }
        }
        return StubServer.fail(1, "设置项不存在");
    }

    /**
     * /mobile/chat/operation kind 3 type 1: the signed-in staff saves profile fields (email,
     * zipcode, address, description, office_tel, fax, mobile, icon ... as the edit screens name
     * them), or one custom field {@code extendfield: {code, content}}; the staff query then
     * returns them.
     */
    private Object saveProfile(Request req, JSONObject body) throws JSONException {
        JSONObject staff = req.store.get("staffs", selfId(req));
        if (staff == null) {
            return StubServer.fail(100, "请重新登录");
        }
        JSONObject ext = body.optJSONObject("extendfield");
        if (ext != null) {
            JSONArray custom = staff.optJSONArray("customlist");
            if (custom == null) {
                custom = new JSONArray();
                staff.put("customlist", custom);
            }
            JSONObject field = null;
            for (int i = 0; i < custom.length(); i++) {
                if (ext.optString("code").equals(custom.getJSONObject(i).optString("code"))) {
                    field = custom.getJSONObject(i);
                }
            }
            if (field == null) {
                field = new JSONObject().put("code", ext.optString("code"));
                custom.put(field);
            }
            field.put("content", ext.opt("content"));
            return StubServer.ok();
        }
        JSONObject profile = staff.optJSONObject("profile");
        if (profile == null) {
            profile = new JSONObject();
            staff.put("profile", profile);
        }
        for (Iterator<String> keys = body.keys(); keys.hasNext();) {
            String key = keys.next();
            profile.put(key, body.get(key));
        }
        if (body.has("email")) {
            staff.put("email", body.optString("email"));
        }
        return StubServer.ok();
    }

    /**
     * /mobile/privacy: the company's privacy setting of colleague details that the colleague map
     * applies (table "privacy": privacy 0 for all staff or 1 for the listed "staffs", privacyitem
     * {age, telephone} hidden); with none set, the answer carries no setting.
     */
    private Object privacy(Request req) throws JSONException {
        JSONObject out = StubServer.ok();
        for (JSONObject p : req.store.all("privacy")) {
            out.put("privacy", p.optInt("privacy")).put("privacyitem", p.optJSONObject("privacyitem"))
                    .put("staffs", p.optJSONArray("staffs"));
        }
        return out;
    }

    // ---------------------------------------------------------------- address book

    private List<JSONObject> unboundStaff(Request req) {
        String tenant = req.staff() == null ? "" : req.staff().optString("tenantid");
        return req.store.where("staffs", s -> tenant.equals(s.optString("tenantid"))
                && req.store.find("devices", "staffid", s.optString("id")) == null);
    }

    /** /mobile/nobindingstaff: staff who have not bound a phone yet. */
    private Object unbound(Request req) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : unboundStaff(req)) {
            out.put(new JSONObject().put("staffid", s.optString("id")));
        }
        return StubServer.ok().put("staffs", out);
    }

    /** /mobile/hasnobinding: whether the address book shows the unbound-staff entry, and the invitation text. */
    private Object hasUnbound(Request req) throws JSONException {
        return StubServer.ok().put("hasentry", !unboundStaff(req).isEmpty())
                .put("sms", "邀请你使用移动办公, 下载后用本手机号绑定即可");
    }
}
