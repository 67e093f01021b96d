package com.cyvonia.cam.server.module;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * The attendance-rule change request and its approval, which the app shows as the
 * backend's H5 pages in RuleChangeActivity: /mobile/h5/geturl names the page of a type
 * ("ruleChangeApply", "ruleChangeAudit", "ruleChangeDetail"; the app adds "&amp;detailID=" for a
 * detail), with the signed-in staff in the link as the page's session. The pages are plain HTML
 * forms: the request form posts a "rulechanges" row (project, rule, type, explain) waiting for the
 * staff's department manager; the audit page lists the rows waiting for the staff, each with pass
 * and reject; the same rows are what the to-do list's rule-change tab reads
 * (/mobile/attendancerulechange/audit/list in FlowModule) and the flow centre lists (type 16,
 * decided by the same audit). Other page types get a plain page with their name.
 */
public class RuleChangeModule implements Module {

    static final String PAGE = "/h5/page";
    static final String APPLY = "/h5/rulechange/apply";
    static final String AUDIT = "/h5/rulechange/audit";

    @Override
    public void register(StubServer server) {
        server.on("/mobile/h5/geturl", this::url);
        server.on(PAGE, this::page);
        server.on(APPLY, this::apply);
        server.on(AUDIT, req -> audit(req, new JSONObject().put("staffid", req.param("staffid", ""))
                .put("id", req.param("id", "")).put("result", req.intParam("result", 0))));
    }

    private Object url(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        String type = req.json().optString("type", "");
        if (type.isEmpty()) {
            return StubServer.fail(1, "页面类型为空");
        }
        return StubServer.ok().put("url", "http://" + req.host() + PAGE + "?type=" + type + "&staffid="
                + staff.optString("id"));
    }

    private Object page(Request req) {
        String type = req.param("type", "");
        JSONObject staff = req.store.get("staffs", req.param("staffid", ""));
        StringBuilder body = new StringBuilder();
        if (staff == null) {
            body.append("<p>请先登录</p>");
        } else if ("ruleChangeApply".equals(type)) {
            body.append("<h3>常驻签到申请</h3><form method=\"post\" action=\"").append(APPLY).append("\">")
                    .append(hidden("staffid", staff.optString("id")))
                    .append("<p>项目 <input name=\"project\"></p><p>考勤规则 <input name=\"rule\"></p>")
                    .append("<p>变更类型 <input name=\"type\" value=\"常驻签到\"></p>")
                    .append("<p>说明 <textarea name=\"explain\"></textarea></p>")
                    .append("<button type=\"submit\">提交</button></form>");
            for (JSONObject r : req.store.findAll("rulechanges", "staffid", staff.optString("id"))) {
                body.append(row(r));
            }
        } else if ("ruleChangeAudit".equals(type)) {
            body.append("<h3>常驻签到审核</h3>");
            for (JSONObject r : waiting(req, staff.optString("id"))) {
                body.append(row(r)).append("<form method=\"post\" action=\"").append(AUDIT).append("\">")
                        .append(hidden("staffid", staff.optString("id"))).append(hidden("id", r.optString("id")))
                        .append("<button name=\"result\" value=\"1\">通过</button>")
                        .append("<button name=\"result\" value=\"2\">驳回</button></form>");
            }
        } else if ("ruleChangeDetail".equals(type)) {
            JSONObject r = req.store.get("rulechanges", req.param("detailID", ""));
            body.append(r == null ? "<p>该申请不存在</p>" : row(r));
        } else {
            body.append("<h3>").append(escape(type)).append("</h3>");
        }
        req.contentType("text/html; charset=utf-8");
        return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    /** The request form's post: a change waiting for the department manager; project and rule are required. */
    private Object apply(Request req) throws JSONException {
        JSONObject staff = req.store.get("staffs", req.param("staffid", ""));
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        String project = req.param("project", "").trim(), rule = req.param("rule", "").trim();
        if (project.isEmpty() || rule.isEmpty()) {
            return StubServer.fail(2, "请填写项目和考勤规则");
        }
        JSONObject dept = req.store.get("depts", staff.optString("deptid"));
        JSONObject row = req.store.insert("rulechanges", new JSONObject().put("staffid", staff.optString("id"))
                .put("auditorid", dept == null ? "" : dept.optString("managerid")).put("status", "待审批")
                .put("type", req.param("type", "常驻签到")).put("project", project).put("rule", rule)
                .put("explain", req.param("explain", "")).put("createtime", System.currentTimeMillis()));
        return StubServer.ok().put("id", row.optString("id"));
    }

    /** The audit page's post (or the flow centre's, for the signed-in staff): result 1 passes, 2 rejects a change waiting for this auditor. */
    static Object audit(Request req, JSONObject body) throws JSONException {
        String staffId = body.optString("staffid", req.staff() == null ? "" : req.staff().optString("id"));
        JSONObject r = req.store.get("rulechanges", body.optString("id"));
        if (r == null || !staffId.equals(r.optString("auditorid"))) {
            return StubServer.fail(1, "该申请不存在");
        }
        int result = body.optInt("result");
        synchronized (req.store) {
            if (!"待审批".equals(r.optString("status"))) {
                return StubServer.fail(3, "该申请已审核");
            }
            if (result != 1 && result != 2) {
                return StubServer.fail(2, "审核结果无效");
            }
            r.put("status", result == 1 ? "已通过" : "已驳回").put("audittime", System.currentTimeMillis());
        }
        return StubServer.ok();
    }

    private static String row(JSONObject r) {
        return "<p>" + escape(r.optString("type")) + " " + escape(r.optString("project")) + " "
                + escape(r.optString("rule")) + " " + escape(r.optString("explain")) + " "
                + escape(r.optString("status")) + "</p>";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(value) + "\">";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The changes waiting for this auditor. */
    static List<JSONObject> waiting(Request req, String auditorId) {
        return req.store.where("rulechanges",
                r -> auditorId.equals(r.optString("auditorid")) && "待审批".equals(r.optString("status")));
    }
}
