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
 * Paths of the face part and the file store it and other parts upload to: a staff's faces and their
 * state, a face posted after its photo was uploaded (pending for the manager of the staff's
 * department), the approver's list, pass or reject, taking a pending face back, the members of
 * the projects a staff runs with their faces ("projects" rows: manager, staffids), and the file
 * store (an upload address for a file's md5 and size, the file PUT there, a download address).
 *
 * Face states as the app numbers them (FaceHttpCon): 0 passed, 1 rejected, 2 pending, 3 none.
 * Faces are kept in "faces" (staffid, fileid, state, reason, auditorid, projectids), files in
 * "files" (ossid, md5, size, data as bytes outside the JSON).
 */
public class FaceModule implements Module {

    static final int PASS = 0, REJECT = 1, WAIT = 2, NONE = 3;
    /** The function number a face upload names (FaceHttpCon.FUNCTION_FACE). */
    private static final int FUNCTION_FACE = 14;
    /** The function number a chat picture's upload names. */
    private static final int FUNCTION_CHAT_PIC = 3;

    /** The consent text shown before the first collection. */
    private static final String CONSENT = "人脸照片仅用于考勤打卡时的身份核验，是否同意采集？";

    private final java.util.Map<String, byte[]> data = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        server.on("/mobile/face/state", this::state);
        server.on("/mobile/face/auditlist", this::auditList);
        server.on("/mobile/face/audit", req -> audit(req, req.json()));
        server.on("/mobile/face/repeal", this::repeal);
        server.on("/mobile/face/stafffaces", this::staffFaces);
        server.on("/mobile/face/authorization/gettip", this::authTip);
        server.on("/mobile/face/authorization/set", this::authSet);
        server.on("/mobile/file/upload", this::addFace);
        server.on("/mobile/file/puturl", this::putUrl);
        server.on("/mobile/file/geturl", this::getUrl);
        server.on("/files/*", this::file);
        server.counter(11, staff -> server.store().where("faces", f -> f.optInt("state") == WAIT
                && f.optString("auditorid").equals(staff.optString("id"))).size());
    }

    /** The faces of a staff (the signed-in one when no staffid is named), newest first. */
    private Object state(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String staffId = req.json().optString("staffid", me.optString("id"));
        JSONArray infos = new JSONArray();
        List<JSONObject> faces = req.store.findAll("faces", "staffid", staffId.isEmpty() ? me.optString("id") : staffId);
        for (int i = faces.size() - 1; i >= 0; i--) {
            infos.put(row(req.store, faces.get(i)));
        }
        return StubServer.ok().put("faceinfo", infos);
    }

    /**
     * The consent a staff gives before faces are collected: the text to agree to ("tip"), or ""
     * once this staff has agreed (kept in "faceauths").
     */
    private Object authTip(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        boolean agreed = req.store.find("faceauths", "staffid", me.optString("id")) != null;
        return StubServer.ok().put("tip", agreed ? "" : CONSENT);
    }

    /** Records the staff's consent with the device it was given on. */
    private Object authSet(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        req.store.insert("faceauths", new JSONObject().put("staffid", me.optString("id"))
                .put("tip", body.optString("tip")).put("device", body.optString("device"))
                .put("time", System.currentTimeMillis()));
        return StubServer.ok();
    }

    /**
     * A file in the file store (ossid) attached to what it was uploaded for: function 14 a face,
     * pending for the department's manager; any other function a record of that module
     * ("attachments": function, recordid, fileid, staffid, picname, uploadtime), e.g. 2 a leave's proof.
     */
    private Object addFace(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject file = req.store.find("files", "ossid", body.optString("ossid"));
        if (file == null) {
            return StubServer.fail(2, "照片未上传");
        }
        if (body.optInt("function", FUNCTION_FACE) != FUNCTION_FACE) {
            req.store.insert("attachments", new JSONObject().put("function", body.optInt("function"))
                    .put("recordid", body.optString("recordid")).put("fileid", file.optString("id")).put("staffid", me.optString("id"))
                    .put("picname", body.optString("picname")).put("uploadtime", System.currentTimeMillis()));
            if (body.optInt("function") == WorkLogModule.FUNCTION_PIC) {
                return WorkLogModule.pictureAdded(req.store, body.optString("recordid")).put("fileid", file.optString("id"));
            }
            if (body.optInt("function") == FUNCTION_CHAT_PIC) {
                // a chat picture: the picture info the app then sends in its message
                return StubServer.ok().put("fileid", file.optString("id")).put("path", new JSONArray().put(new JSONObject()
                        .put("picname", body.optString("picname")).put("uploadtime", System.currentTimeMillis())));
            }
            return StubServer.ok().put("fileid", file.optString("id"));
        }
        String staffId = body.optString("staffid", me.optString("id"));
        JSONObject staff = req.store.get("staffs", staffId);
        if (staff == null) {
            return StubServer.fail(3, "员工不存在");
        }
        JSONObject dept = req.store.get("depts", staff.optString("deptid"));
        JSONObject face = req.store.insert("faces", new JSONObject()
                .put("staffid", staffId)
                .put("fileid", file.optString("id"))
                .put("picname", body.optString("picname"))
                .put("projectids", body.optJSONArray("projectid") != null ? body.optJSONArray("projectid") : new JSONArray())
                .put("auditorid", dept == null ? "" : dept.optString("managerid"))
                .put("state", WAIT)
                .put("createtime", System.currentTimeMillis()));
        return StubServer.ok().put("fileid", face.optString("fileid")).put("faceid", face.optString("id"));
    }

    /** The approver's faces in one state (2 waiting, 0 passed, 1 rejected), newest first. */
    private Object auditList(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        int which = req.json().optInt("state", WAIT);
        JSONArray infos = new JSONArray();
        List<JSONObject> faces = req.store.findAll("faces", "auditorid", me.optString("id"));
        for (int i = faces.size() - 1; i >= 0; i--) {
            if (faces.get(i).optInt("state") == which) {
                infos.put(row(req.store, faces.get(i)));
            }
        }
        return StubServer.ok().put("faceinfo", infos);
    }

    /** Pass (action 0) or reject (1, a reason needed) pending faces; a passed face replaces the old. */
    static Object audit(Request req, JSONObject body) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray ids = body.optJSONArray("faceids");
        int action = body.optInt("action");
        String reason = body.optString("reason");
        if (ids == null || ids.length() == 0) {
            return StubServer.fail(2, "请选择人脸");
        }
        if (action == REJECT && reason.trim().isEmpty()) {
            return StubServer.fail(2, "驳回理由不能为空");
        }
        for (int i = 0; i < ids.length(); i++) {
            JSONObject f = req.store.get("faces", faceId(ids, i));
            if (f == null || f.optInt("state") != WAIT || !f.optString("auditorid").equals(me.optString("id"))) {
                return StubServer.fail(3, "人脸申请不存在或已审批");
            }
        }
        for (int i = 0; i < ids.length(); i++) {
            JSONObject f = req.store.get("faces", faceId(ids, i));
            if (action == PASS) {
                for (JSONObject old : req.store.findAll("faces", "staffid", f.optString("staffid"))) {
                    if (old != f && old.optInt("state") == PASS) {
                        req.store.remove("faces", old.optString("id"));
                    }
                }
            }
            f.put("state", action == PASS ? PASS : REJECT).put("reason", reason);
        }
        return StubServer.ok();
    }

    /** Takes back a pending face of one's own. */
    private Object repeal(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject f = req.store.get("faces", req.json().optString("faceid"));
        if (f == null || f.optInt("state") != WAIT) {
            return StubServer.fail(3, "人脸申请不存在或已审批");
        }
        req.store.remove("faces", f.optString("id"));
        return StubServer.ok();
    }

    /**
     * One face by its faceid (faceinfo), or else the projects the staff runs with each member's
     * newest face (facelist, state 3 for a member without one).
     */
    private Object staffFaces(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String faceId = req.json().optString("faceid");
        if (!faceId.isEmpty()) {
            JSONObject f = req.store.get("faces", faceId);
            return StubServer.ok().put("faceinfo", f == null ? new JSONArray() : new JSONArray().put(row(req.store, f)));
        }
        JSONArray projects = new JSONArray();
        for (JSONObject p : req.store.findAll("projects", "manager", me.optString("id"))) {
            JSONArray members = new JSONArray();
            JSONArray ids = p.optJSONArray("staffids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                List<JSONObject> faces = req.store.findAll("faces", "staffid", ids.optString(i));
                JSONObject staff = req.store.get("staffs", ids.optString(i));
                if (staff == null) {
                    continue;
                }
                JSONObject m = faces.isEmpty() ? new JSONObject().put("state", NONE) : row(req.store, faces.get(faces.size() - 1));
                members.put(m.put("staffid", staff.optString("id")).put("staffname", staff.optString("name"))
                        .put("deptname", deptName(req.store, staff)));
            }
            projects.put(new JSONObject().put("projectid", p.optString("id")).put("projectname", p.optString("name"))
                    .put("projectmembers", members));
        }
        return StubServer.ok().put("facelist", projects).put("hasmore", false);
    }

    /** An upload address for a file: a new ossid, a PUT target under /files/ on this server. */
    private Object putUrl(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject file = req.store.insert("files", new JSONObject()
                .put("md5", body.optString("md5")).put("size", body.optLong("size")));
        file.put("ossid", "oss" + file.optString("id"));
        return StubServer.ok().put("ossid", file.optString("ossid"))
                .put("url", "http://" + req.host() + "/files/" + file.optString("ossid"))
                .put("heads", new JSONArray());
    }

    /** The download address of a stored file, or of a disk entry's file (MeModule's "diskfiles", by its ossid) or a chat file's. */
    private Object getUrl(Request req) throws JSONException {
        String id = req.json().optString("fileid");
        JSONObject entry = req.store.get("diskfiles", id);
        // a chat file's id is its message's id + "_file" (CommModule); the message names the stored file
        JSONObject msg = req.store.get("chatmsgs", id.replaceAll("_file$", ""));
        if (entry == null && msg != null) {
            entry = msg.getJSONObject("body");
        }
        JSONObject file = entry == null ? req.store.get("files", id) : req.store.find("files", "ossid", entry.optString("ossid"));
        if (file == null || !data.containsKey(file.optString("ossid"))) {
            return StubServer.fail(3, "文件不存在");
        }
        return StubServer.ok().put("url", "http://" + req.host() + "/files/" + file.optString("ossid"))
                .put("heads", new JSONArray());
    }

    /** PUT keeps the body as the file's content; GET gives it back. */
    private Object file(Request req) throws JSONException {
        String ossid = req.rest.replaceAll("^/", "");
        JSONObject file = req.store.find("files", "ossid", ossid);
        if (file == null) {
            return null;
        }
        if ("PUT".equals(req.method) || "POST".equals(req.method)) {
            data.put(ossid, req.bytes);
            return StubServer.ok();
        }
        req.contentType("image/jpeg");
        return data.get(ossid);
    }

    /** An entry of "faceids": {"faceid": id} as the app sends it. */
    private static String faceId(JSONArray ids, int i) {
        JSONObject o = ids.optJSONObject(i);
        return o != null ? o.optString("faceid") : ids.optString(i);
    }

    static JSONObject row(Store store, JSONObject f) throws JSONException {
        JSONObject staff = store.get("staffs", f.optString("staffid"));
        return new JSONObject()
                .put("faceid", f.optString("id"))
                .put("fileid", f.optString("fileid"))
                .put("staffid", f.optString("staffid"))
                .put("staffname", staff == null ? "" : staff.optString("name"))
                .put("deptname", staff == null ? "" : deptName(store, staff))
                .put("state", f.optInt("state"))
                .put("reason", f.optString("reason"));
    }

    private static String deptName(Store store, JSONObject staff) {
        JSONObject dept = store.get("depts", staff.optString("deptid"));
        return dept == null ? "" : dept.optString("name");
    }
}
