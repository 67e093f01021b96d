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
 * Paths of the Me tab, settings, documents and register part: about info, feedback,
 * push switches and push ids, home cards, company registration with its work time and first
 * staff, the cloud disk (list, add, operate, move, share settings), the web sign-in confirmed by QR code,
 * the About screen's version check with the package download ("releases" rows, none seeded), and
 * the number of check memos offered (打卡备注条数, "tipamount" of the staff).
 * Everything the app sends is kept in the store: "feedbacks", "pushsettings", "pushdevices",
 * "homecards", "weblogins", disk entries in "diskfiles" (owner = staff id, parent "" = root),
 * registered companies in "tenants" with their staff in "staffs".
 */
public class MeModule implements Module {

    /** Disk operations as the app numbers them (DocumentHttp): 2 delete, 3 share, 4 unshare. */
    private static final int OP_DELETE = 2, OP_SHARE = 3, OP_UNSHARE = 4;

    /** The profile's own rows (code, name) that ProfileEditingActivity shows and edits. */
    private static final String[][] PROFILE_ROWS = {{"description", "个人描述"}, {"mobile", "其他手机"},
            {"office_tel", "办公电话"}, {"email", "邮箱"}, {"fax", "传真"}, {"address", "地址"},
            {"zipcode", "邮编"}};

    @Override
    public void register(StubServer server) {
        server.on("/mobile/aboutinfo", this::aboutInfo);
        server.on("/servlets/feedback", this::feedback);
        server.on("/register", this::registerCompany);
        server.on("/mobile/guide/selecttime", this::workTime);
        server.on("/mobile/disk/ls", this::diskList);
        server.on("/mobile/disk/addfile", this::diskAdd);
        server.on("/mobile/disk/operate", this::diskOperate);
        server.on("/mobile/disk/move", this::diskMove);
        server.on("/mobile/disk/sharelink", this::diskShareLink);
        server.on("/mobile/disk/getacl", this::diskGetAcl);
        server.on("/mobile/disk/setacl", this::diskSetAcl);
        server.on("/servlets/login/scan", this::scanLogin);
        server.on("/mobile/upload_device", this::uploadDevice);
        server.on("/mobile/pushsetting", this::pushSetting);
        server.on("/mobile/tipamount", this::tipAmount);
        server.on("/mobile/homelist", this::homeList);
        server.on("/mobile/homechange", this::homeChange);
        server.on("/mobile/guide/addstaff", this::addStaff);
        server.on("/checkver", this::checkVersion);
        server.on("/mobile/stafflist", this::staffList);
        server.on("/apk/*", this::apk);
        server.on("/mobile/query/personalsetinfo", this::profileRows);
    }

    /**
     * The About screen's version check: the newest row of "releases" (versioncode, versionname,
     * des, immediate) newer than the app's version is offered with its download address;
     * otherwise the app is told it is up to date (immediate 2).
     */
    private Object checkVersion(Request req) throws JSONException {
        int current = req.intParam("version", 0);
        JSONObject newest = null;
        for (JSONObject r : req.store.all("releases")) {
            if (r.optInt("versioncode") > current
                    && (newest == null || r.optInt("versioncode") > newest.optInt("versioncode"))) {
                newest = r;
            }
        }
        if (newest == null) {
            return StubServer.ok().put("version", new JSONObject().put("immediate", 2));
        }
        return StubServer.ok().put("version", new JSONObject()
                .put("versionname", newest.optString("versionname"))
                .put("immediate", newest.optInt("immediate", 1))
                .put("des", newest.optJSONArray("des") != null ? newest.optJSONArray("des") : new JSONArray())
                .put("updateurl", "http://" + req.host() + "/apk/" + newest.optString("id") + ".apk"));
    }

    /** The package of a release, as offered by checkVersion (its "data" text, or empty). */
    private Object apk(Request req) {
        String id = req.rest.replaceAll("^/|\\.apk$", "");
        JSONObject r = req.store.get("releases", id);
        if (r == null) {
            return null;
        }
        req.contentType("application/vnd.android.package-archive");
        return r.optString("data", "").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Workbench functions that have a home card (Function2CardUtil); clock in/out share one. */
    private static final int[] CARD_FUNCTIONS = {53, 58, 1, 56, 13, 14, 49, 34, 55, 54, 66};

    /** The staff of one's department (oneself left out), whose punches one may watch. */
    private Object staffList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray list = new JSONArray();
        for (JSONObject s : req.store.all("staffs")) {
            if (s.optString("tenantid").equals(staff.optString("tenantid"))
                    && s.optString("deptid").equals(staff.optString("deptid"))
                    && !s.optString("id").equals(staff.optString("id"))) {
                list.put(new JSONObject().put("staffid", s.optString("id"))
                        .put("staffname", s.optString("name")).put("cellphone", s.optString("cellphone")));
            }
        }
        return StubServer.ok().put("stafflist", list).put("hasmore", false);
    }

    /** Keeps the push id that a push service gave this device (pushid/pushtype, or reg_id, hw_token). */
    private Object uploadDevice(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String type = body.optString("pushtype", body.has("reg_id") ? "xiaomi" : body.has("hw_token") ? "huawei" : "");
        String id = body.optString("pushid", body.optString("reg_id", body.optString("hw_token", "")));
        if (id.isEmpty()) {
            return StubServer.fail(1, "推送id为空");
        }
        synchronized (req.store) {
            JSONObject row = req.store.find("pushdevices", "staffid", staff.optString("id"));
            if (row == null) {
                row = req.store.insert("pushdevices", new JSONObject().put("staffid", staff.optString("id")));
            }
            row.put("pushid", id).put("pushtype", type).put("time", System.currentTimeMillis());
        }
        return StubServer.ok();
    }

    /** How many earlier check memos the check screens offer (设置's 打卡备注条数, 0 none): kept with the staff. */
    private Object tipAmount(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        staff.put("tipamount", req.json().optInt("tipamount"));
        return StubServer.ok();
    }

    /**
     * The staff's push switches: "load" answers them (every switch on until changed), "set" keeps
     * what the app sends and answers the result.
     */
    private Object pushSetting(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        synchronized (req.store) {
            JSONObject row = req.store.find("pushsettings", "staffid", staff.optString("id"));
            if (row == null) {
                row = req.store.insert("pushsettings", new JSONObject().put("staffid", staff.optString("id"))
                        .put("accept_push", true)
                        .put("silent_time", new JSONObject().put("enable", false)
                                .put("start_time", "23:10").put("stop_time", "07:30")));
            }
            if ("set".equals(body.optString("action"))) {
                java.util.Iterator<String> keys = body.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    if (!"action".equals(k) && !body.isNull(k)) {
                        row.put(k, body.get(k));
                    }
                }
            }
            JSONObject answer = StubServer.ok();
            java.util.Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                answer.put(k, row.get(k));
            }
            for (String k : new String[] {"nocheck_push", "check_push", "abnormal_attd_push"}) {
                if (!answer.has(k)) {
                    answer.put(k, new JSONObject().put("accept_push", true).put("staff_ids", new JSONArray()));
                }
            }
            if (!answer.has("max_attention_count")) {
                answer.put("max_attention_count", 20);
            }
            for (String k : new String[] {"leave_push", "locpick_push",
                    "log_push", "meeting_push", "extwork_push", "busitravel_push",
                    "worktask_push", "workapply_push", "facerecognition_push", "patchcheck_push",
                    "new_patchcheck_push", "visit_push", "project_push", "evaluatestaff_push",
                    "schedule_push", "meetingroom_push"}) {
                if (!answer.has(k)) {
                    answer.put(k, true);
                }
            }
            return answer;
        }
    }

    /** The staff's home cards in their order: the saved list, else one per card function it has. */
    private Object homeList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject row = req.store.find("homecards", "staffid", staff.optString("id"));
        if (row != null) {
            return StubServer.ok().put("functionlist", row.optJSONArray("functionlist"));
        }
        JSONArray functions = staff.optJSONArray("functions");
        JSONArray cards = new JSONArray();
        for (int f : CARD_FUNCTIONS) {
            boolean has = false;
            for (int i = 0; functions != null && i < functions.length(); i++) {
                int g = functions.optInt(i);
                has |= g == f || (f == 56 && g == 57);
            }
            if (has) {
                cards.put(new JSONObject().put("serial", f).put("isusing", true).put("isstick", false));
            }
        }
        return StubServer.ok().put("functionlist", cards);
    }

    /** Saves the order and use of the staff's home cards. */
    private Object homeChange(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray list = req.json().optJSONArray("functionlist");
        if (list == null) {
            return StubServer.fail(1, "卡片列表为空");
        }
        synchronized (req.store) {
            JSONObject row = req.store.find("homecards", "staffid", staff.optString("id"));
            if (row == null) {
                row = req.store.insert("homecards", new JSONObject().put("staffid", staff.optString("id")));
            }
            row.put("functionlist", list);
        }
        return StubServer.ok();
    }

    /** Adds the staff a new company's contact lists in the register guide; answers the invite text. */
    private Object addStaff(Request req) throws JSONException {
        JSONObject owner = req.staff();
        if (owner == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray list = req.json().optJSONArray("staffinfolist");
        if (list == null || list.length() == 0) {
            return StubServer.fail(1, "请添加员工");
        }
        Store store = req.store;
        synchronized (store) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject s = list.optJSONObject(i);
                String cellphone = s == null ? "" : s.optString("cellphone", "").trim();
                if (cellphone.isEmpty() || store.find("staffs", "cellphone", cellphone) != null) {
                    continue;
                }
                store.insert("staffs", new JSONObject().put("name", s.optString("name"))
                        .put("cellphone", cellphone).put("password", "")
                        .put("deptid", owner.optString("deptid")).put("ismanager", false)
                        .put("tenantid", owner.optString("tenantid"))
                        .put("functions", new JSONArray().put(0).put(56).put(57)));
            }
        }
        JSONObject tenant = store.find("tenants", "tenantid", owner.optString("tenantid"));
        String name = tenant == null ? "" : tenant.optString("name");
        return StubServer.ok().put("sms", owner.optString("name") + "邀请您加入" + name + "，请下载应用后用本手机号登录。");
    }

    /** Confirms a web sign-in by QR code for the staff the app names; kept in "weblogins". */
    private Object scanLogin(Request req) throws JSONException {
        JSONObject body = req.json();
        String qrcode = body.optString("qrcode", "").trim();
        JSONObject staff = req.store.get("staffs", body.optString("staffid"));
        if (staff == null || !staff.optString("tenantid").equals(body.optString("tenantid"))) {
            return StubServer.fail(101, "用户未绑定");
        }
        if (qrcode.isEmpty()) {
            return StubServer.fail(1, "二维码已失效，请刷新后重新扫描");
        }
        req.store.insert("weblogins", new JSONObject().put("qrcode", qrcode)
                .put("staffid", staff.optString("id")).put("tenantid", staff.optString("tenantid"))
                .put("time", System.currentTimeMillis()));
        return StubServer.ok();
    }

    /** The tenant's copyright line for the Me tab and About. */
    /**
     * The row settings of the staff's profile: each row shown to all and editable without audit,
     * with the staff's saved value (his "profile" as /mobile/chat/operation keeps it) as content.
     */
    private Object profileRows(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject profile = staff.optJSONObject("profile");
        JSONArray rows = new JSONArray();
        for (String[] r : PROFILE_ROWS) {
            Object content = profile == null ? null : profile.opt(r[0]);
            if (content == null && "email".equals(r[0])) {
                content = staff.optString("email");
            }
            rows.put(new JSONObject().put("code", r[0]).put("name", r[1]).put("isedit", true)
                    .put("isaudit", false).put("maxlength", 50).put("state", 0).put("type", 0)
                    .put("visibility", 2).put("content", content == null ? "" : content.toString()));
        }
        return StubServer.ok().put("result", rows);
    }

    private Object aboutInfo(Request req) throws JSONException {
        JSONObject tenant = req.tenant();
        String name = tenant == null ? "" : tenant.optString("name");
        return StubServer.ok().put("copyright", "Copyright © " + name);
    }

    /** Keeps a feedback and answers its number. */
    private Object feedback(Request req) throws JSONException {
        JSONObject body = req.json();
        String content = body.optString("content", "").trim();
        if (content.isEmpty()) {
            return StubServer.fail(1, "反馈内容不能为空");
        }
        JSONObject row = req.store.insert("feedbacks", new JSONObject()
                .put("staffid", body.optString("staffid"))
                .put("tenantid", body.optString("tenantid"))
                .put("content", content)
                .put("uploadcrash", body.optBoolean("uploadcrash"))
                .put("time", System.currentTimeMillis()));
        return StubServer.ok().put("feedbackid", row.optString("id"));
    }

    /**
     * Registers a company: a new tenant with the contact as its first staff (a manager), the
     * calling device bound to that staff. Answers the tenant as RegisterTask reads it.
     */
    private Object registerCompany(Request req) throws JSONException {
        JSONObject body = req.json();
        String name = body.optString("name", "").trim();
        String contact = body.optString("contactname", "").trim();
        String cellphone = body.optString("cellphone", "").trim();
        if (name.isEmpty() || contact.isEmpty() || cellphone.isEmpty()) {
            return StubServer.fail(1, "注册信息不完整");
        }
        Store store = req.store;
        synchronized (store) {
            if (store.find("staffs", "cellphone", cellphone) != null) {
                return StubServer.fail(2, "该手机号码已注册");
            }
            String tenantid = "t" + store.newId();
            JSONObject registerdata = new JSONObject().put("staffnumber", 20)
                    .put("contactname", contact).put("cellphone", cellphone);
            JSONObject tenant = store.insert("tenants", new JSONObject()
                    .put("tenantid", tenantid).put("name", name)
                    .put("inst", "inst-" + tenantid).put("registerdata", registerdata));
            JSONObject dept = store.insert("depts", new JSONObject().put("name", name)
                    .put("parentid", "").put("tenantid", tenantid));
            JSONObject staff = store.insert("staffs", new JSONObject().put("name", contact)
                    .put("cellphone", cellphone).put("password", "").put("deptid", dept.optString("id"))
                    .put("ismanager", true).put("tenantid", tenantid));
            dept.put("managerid", staff.optString("id"));
            String deviceid = req.param("verifycontent");
            if (deviceid != null && !deviceid.isEmpty()) {
                List<JSONObject> old = store.findAll("devices", "deviceid", deviceid);
                for (JSONObject d : old) {
                    store.remove("devices", d.optString("id"));
                }
                store.insert("devices", new JSONObject().put("deviceid", deviceid)
                        .put("staffid", staff.optString("id")).put("pwdok", true)
                        .put("time", System.currentTimeMillis()));
            }
            JSONObject answer = new JSONObject().put("host", req.host())
                    .put("tenantid", tenantid).put("name", name)
                    .put("inst", tenant.optString("inst")).put("registerdata", registerdata);
            return StubServer.ok().put("tenant", answer);
        }
    }

    /** Saves the registered company's work time into its register data. */
    private Object workTime(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String start = body.optString("startworktime", "");
        String end = body.optString("finishworktime", "");
        if (start.isEmpty() || end.isEmpty() || start.compareTo(end) >= 0) {
            return StubServer.fail(1, "工作时间设置有误");
        }
        JSONObject tenant = req.store.find("tenants", "tenantid", staff.optString("tenantid"));
        if (tenant != null) {
            synchronized (req.store) {
                JSONObject data = tenant.optJSONObject("registerdata");
                if (data == null) {
                    data = new JSONObject();
                    tenant.put("registerdata", data);
                }
                data.put("startworktime", start).put("finishworktime", end);
            }
        }
        return StubServer.ok();
    }

    /**
     * Lists disk entries under a folder (all of them when recursive): type 0 the staff's own; any
     * other type the shared entries of the staff the request names ("staff"), else of the asker's
     * company, each only when its share setting lets the asker see it (see {@link #maySee}).
     */
    private Object diskList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        final String owner = staff.optString("id");
        final String parent = body.isNull("parent") ? "" : body.optString("parent", "");
        final boolean recursive = body.optBoolean("recursive");
        final int type = body.optInt("type");
        final String sharer = body.isNull("staff") ? "" : body.optString("staff", "");
        final Store store = req.store;
        List<JSONObject> rows = req.store.where("diskfiles", f -> {
            if (type == 0 && !owner.equals(f.optString("owner"))) {
                return false;
            }
            if (type != 0 && (!f.optBoolean("isshare") || !sharer.isEmpty() && !sharer.equals(f.optString("owner"))
                    || !maySee(store, staff, f))) {
                return false;
            }
            return recursive || parent.equals(f.optString("parent"));
        });
        JSONArray files = new JSONArray();
        for (JSONObject f : rows) {
            files.put(fileJson(f));
        }
        return StubServer.ok().put("files", files);
    }

    /** Adds a file (by its ossid, its size that of the stored upload when none is sent) or a folder under a parent. */
    private Object diskAdd(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String name = body.optString("name", "").trim();
        if (name.isEmpty()) {
            return StubServer.fail(1, "文件名不能为空");
        }
        String parent = body.isNull("parent") ? "" : body.optString("parent", "");
        JSONObject upload = req.store.find("files", "ossid", body.optString("ossid", ""));
        JSONObject row = req.store.insert("diskfiles", new JSONObject()
                .put("owner", staff.optString("id"))
                .put("ossid", body.optString("ossid", ""))
                .put("name", name)
                .put("parent", parent)
                .put("isfolder", body.optBoolean("isfolder"))
                .put("isshare", false)
                .put("size", body.optLong("size", upload == null ? 0 : upload.optLong("size")))
                .put("createtime", System.currentTimeMillis()));
        return StubServer.ok().put("fileid", row.optString("id")).put("name", name)
                .put("createtime", row.optLong("createtime"));
    }

    /** Deletes, shares or unshares entries (a folder's contents go with it on delete). */
    private Object diskOperate(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONArray ids = body.optJSONArray("ids");
        int type = body.optInt("type");
        if (ids == null || ids.length() == 0) {
            return StubServer.fail(1, "未选择文件");
        }
        synchronized (req.store) {
            for (int i = 0; i < ids.length(); i++) {
                JSONObject f = req.store.get("diskfiles", ids.optString(i));
                if (f == null) {
                    continue;
                }
                if (type == OP_DELETE) {
                    delete(req.store, f);
                } else if (type == OP_SHARE) {
                    f.put("isshare", true);
                    if (body.has("acltype")) {
                        f.put("acltype", body.optInt("acltype"));
                    }
                    if (body.optJSONArray("groups") != null) {
                        f.put("groups", body.optJSONArray("groups"));
                    }
                } else if (type == OP_UNSHARE) {
                    f.put("isshare", false);
                }
            }
        }
        return StubServer.ok();
    }

    /** The share setting of shared entries as GetFileAclTask reads it: per entry its type and groups. */
    private Object diskGetAcl(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray ids = req.json().optJSONArray("ids");
        JSONArray acls = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject f = req.store.get("diskfiles", ids.optString(i));
            if (f != null && f.optBoolean("isshare")) {
                acls.put(new JSONObject().put("fileid", f.optString("id")).put("type", f.optInt("acltype", 0))
                        .put("groups", f.optJSONArray("groups") == null ? new JSONArray() : f.optJSONArray("groups")));
            }
        }
        return StubServer.ok().put("acls", acls);
    }

    /** Changes the share setting of the staff's own entries (ShareDocSettingActivity's 提交): acltype and groups. */
    private Object diskSetAcl(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONArray ids = body.optJSONArray("ids");
        if (ids == null || ids.length() == 0) {
            return StubServer.fail(1, "未选择文件");
        }
        synchronized (req.store) {
            for (int i = 0; i < ids.length(); i++) {
                JSONObject f = req.store.get("diskfiles", ids.optString(i));
                if (f != null && staff.optString("id").equals(f.optString("owner"))) {
                    f.put("acltype", body.optInt("acltype"));
                    f.put("groups", body.optJSONArray("groups"));
                }
            }
        }
        return StubServer.ok();
    }

    /** The share link of disk entries (GetShareLinkTask): an address naming the staff's own entries. */
    private Object diskShareLink(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray ids = req.json().optJSONArray("ids");
        StringBuilder found = new StringBuilder();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (req.store.get("diskfiles", ids.optString(i)) != null) {
                found.append(found.length() == 0 ? "" : ",").append(ids.optString(i));
            }
        }
        if (found.length() == 0) {
            return StubServer.fail(1, "文件不存在");
        }
        return StubServer.ok().put("url", "http://" + req.host() + "/share/disk?ids=" + found);
    }

    /** Moves entries into another folder. */
    private Object diskMove(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONArray ids = body.optJSONArray("ids");
        String parent = body.optString("parent", "");
        if (ids == null) {
            return StubServer.fail(1, "未选择文件");
        }
        synchronized (req.store) {
            for (int i = 0; i < ids.length(); i++) {
                JSONObject f = req.store.get("diskfiles", ids.optString(i));
                if (f != null) {
                    f.put("parent", parent);
                }
            }
        }
        return StubServer.ok();
    }

    /**
     * Whether a shared entry is visible to this staff by its share setting (ShareDocSettingActivity):
     * its owner always; else only within the owner's company, and by "acltype": 0 public, all; 1
     * partly visible, the "groups" chosen (group 0 staff ids, 1 the owner's department, 2 departments,
     * 3 departments with their sub-departments); 2 partly hidden, all but the staff of group 0.
     */
    private static boolean maySee(Store store, JSONObject staff, JSONObject f) {
        String id = staff.optString("id");
        JSONObject owner = store.get("staffs", f.optString("owner"));
        if (id.equals(f.optString("owner"))) {
            return true;
        }
        if (owner == null || !owner.optString("tenantid").equals(staff.optString("tenantid"))) {
            return false;
        }
        int acltype = f.optInt("acltype", 0);
        if (acltype == 0) {
            return true;
        }
        JSONArray groups = f.optJSONArray("groups");
        String dept = staff.optString("deptid");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject g = groups.optJSONObject(i);
            JSONArray ids = g == null ? null : g.optJSONArray("ids");
            int group = g == null ? -1 : g.optInt("group", -1);
            if (acltype == 2) {
                if (group == 0 && contains(ids, id)) {
                    return false;
                }
                continue;
            }
            if (group == 0 && contains(ids, id) || group == 1 && dept.equals(owner.optString("deptid"))
                    || group == 2 && contains(ids, dept)) {
                return true;
            }
            for (String d = dept; group == 3 && !d.isEmpty(); ) {
                if (contains(ids, d)) {
                    return true;
                }
                JSONObject row = store.get("depts", d);
                d = row == null ? "" : row.optString("parentid");
            }
        }
        return acltype == 2;
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (id.equals(ids.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static void delete(Store store, JSONObject f) {
        String id = f.optString("id");
        for (JSONObject child : store.findAll("diskfiles", "parent", id)) {
            delete(store, child);
        }
        store.remove("diskfiles", id);
    }

    private static JSONObject fileJson(JSONObject f) throws JSONException {
        return new JSONObject().put("fileid", f.optString("id"))
                .put("parent", f.optString("parent"))
                .put("ossid", f.optString("ossid"))
                .put("name", f.optString("name"))
                .put("size", f.optLong("size"))
                .put("isfolder", f.optBoolean("isfolder"))
                .put("isshare", f.optBoolean("isshare"))
                .put("createtime", f.optLong("createtime"));
    }
}
