package com.cyvonia.cam.server.module;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the CMS news and notices: the columns ("cmstypes" seed rows: code, name),
 * the articles of a column ("cmsnews" seed rows: type, title, publisher, datetime, istop, body),
 * pinned ones first, with whether the staff has read each, and the article page that the list's
 * url opens in the app's web view (opening it marks it read for that staff). For a company whose
 * custom forms are Nvwa's (tenant "nvwa", CoreModule sets CAMApp.isNvwa): its forms as workbench
 * functions ("nvwaforms" seed rows: tenantid, functionid, entryid, title, type = workbench section,
 * fields {id, name}), each naming the form page that NvwaWebActivity opens with a token of the
 * staff (/mobile/nvwa/token) and the form's entry as code; the page is a plain HTML form whose
 * post keeps a "nvwaformdatas" row (formid, staffid, values) waiting for the staff's department
 * manager (submitted, where the department has none), and lists the staff's own; the workbench red dots count the rows waiting for the staff.
 */
public class NvwaModule implements Module {

    static final String PAGE = "/nvwa/cms/page";
    static final String FORM_PAGE = "/nvwa/form/page";
    static final String FORM_SUBMIT = "/nvwa/form/submit";

    @Override
    public void register(StubServer server) {
        server.on("/mobile/nvwa/getcmstypes", this::types);
        server.on("/mobile/nvwa/getcmslist", this::list);
        server.on(PAGE, this::page);
        server.on("/mobile/nvwa/functions", this::functions);
        server.on("/mobile/nvwa/functionred", this::functionRed);
        server.on("/mobile/nvwa/token", this::token);
        server.on(FORM_PAGE, this::formPage);
        server.on(FORM_SUBMIT, this::formSubmit);
    }

    /** The Nvwa forms of the staff's company as workbench functions; url is the form page. */
    private Object functions(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONArray functions = new JSONArray();
        for (JSONObject f : req.store.findAll("nvwaforms", "tenantid", staff.optString("tenantid"))) {
            functions.put(new JSONObject().put("functionid", f.optString("functionid"))
                    .put("entryid", f.optString("entryid")).put("title", f.optString("title"))
                    .put("type", f.optInt("type")).put("url", "http://" + req.host() + FORM_PAGE));
        }
        return StubServer.ok().put("functions", functions);
    }

    /** Per Nvwa form of the staff's company, the filled forms waiting for the staff. */
    private Object functionRed(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONArray counts = new JSONArray();
        for (JSONObject f : req.store.findAll("nvwaforms", "tenantid", staff.optString("tenantid"))) {
            int number = req.store.where("nvwaformdatas", r -> f.optString("id").equals(r.optString("formid"))
                    && staff.optString("id").equals(r.optString("auditorid"))).size();
            counts.put(new JSONObject().put("functionid", f.optString("functionid")).put("number", number));
        }
        return StubServer.ok().put("redcount", counts);
    }

    /** A token that names the staff to the form pages. */
    private Object token(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONObject token = req.store.insert("nvwatokens", new JSONObject().put("staffid", staff.optString("id")));
        token.put("token", "nv" + token.optString("id"));
        return StubServer.ok().put("token", token.optString("token"));
    }

    /** The staff the page's token names, or null. */
    private static JSONObject tokenStaff(Request req) {
        JSONObject token = req.store.find("nvwatokens", "token", req.param("token", ""));
        return token == null ? null : req.store.get("staffs", token.optString("staffid"));
    }

    /** The form of the staff's company whose entry the page names (code). */
    private static JSONObject form(Request req, JSONObject staff) {
        for (JSONObject f : req.store.findAll("nvwaforms", "entryid", req.param("code", ""))) {
            if (f.optString("tenantid").equals(staff.optString("tenantid"))) {
                return f;
            }
        }
        return null;
    }

    /** The form page: its fields to fill and post, then the staff's filled forms. */
    private Object formPage(Request req) {
        req.contentType("text/html; charset=utf-8");
        JSONObject staff = tokenStaff(req);
        JSONObject f = staff == null ? null : form(req, staff);
        if (f == null) {
            return "<html><head><meta charset=\"utf-8\"></head><body><p>请从应用重新打开</p></body></html>";
        }
        StringBuilder body = new StringBuilder("<h3>").append(escape(f.optString("title")))
                .append("</h3><form method=\"post\" action=\"").append(FORM_SUBMIT).append("\">")
                .append("<input type=\"hidden\" name=\"token\" value=\"").append(escape(req.param("token", "")))
                .append("\"><input type=\"hidden\" name=\"code\" value=\"").append(escape(f.optString("entryid"))).append("\">");
        JSONArray fields = f.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            body.append("<p>").append(escape(field.optString("name"))).append(" <input name=\"")
                    .append(escape(field.optString("id"))).append("\"></p>");
        }
        body.append("<button type=\"submit\">提交</button></form>");
        for (JSONObject r : req.store.where("nvwaformdatas", r -> f.optString("id").equals(r.optString("formid"))
                && staff.optString("id").equals(r.optString("staffid")))) {
            body.append("<p>");
            JSONObject values = r.optJSONObject("values");
            for (int i = 0; fields != null && values != null && i < fields.length(); i++) {
                body.append(escape(values.optString(fields.optJSONObject(i).optString("id")))).append(" ");
            }
            body.append(escape(r.optString("state"))).append("</p>");
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + escape(f.optString("title")) + "</title></head><body>"
                + body + "</body></html>";
    }

    /** The form page's post: the filled form, waiting for the staff's department manager. */
    private Object formSubmit(Request req) throws JSONException {
        JSONObject staff = tokenStaff(req);
        JSONObject f = staff == null ? null : form(req, staff);
        if (f == null) {
            return StubServer.fail(1, "表单不存在");
        }
        JSONObject values = new JSONObject();
        JSONArray fields = f.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            String id = fields.optJSONObject(i).optString("id");
            values.put(id, req.param(id, "").trim());
        }
        String auditor = ApplicationModule.managerOf(req.store, staff);
        JSONObject row = req.store.insert("nvwaformdatas", new JSONObject().put("formid", f.optString("id"))
                .put("staffid", staff.optString("id")).put("auditorid", auditor)
                .put("state", auditor.isEmpty() ? "已提交" : "审批中").put("values", values)
                .put("createtime", System.currentTimeMillis()));
        return StubServer.ok().put("id", row.optString("id"));
    }

    private Object types(Request req) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject t : req.store.all("cmstypes")) {
            list.put(new JSONObject().put("code", t.optString("code")).put("name", t.optString("name")));
        }
        return StubServer.ok().put("list", list);
    }

    private static boolean read(JSONObject news, String staffId) {
        JSONArray readers = news.optJSONArray("readers");
        for (int i = 0; readers != null && i < readers.length(); i++) {
            if (staffId.equals(readers.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The articles of the column (type), pinned first then newest, 20 from offset. */
    private Object list(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请先登录");
        }
        JSONObject body = req.json();
        String type = body.optString("type");
        List<JSONObject> rows = req.store.findAll("cmsnews", "type", type);
        rows.sort((a, b) -> a.optBoolean("istop") != b.optBoolean("istop") ? (a.optBoolean("istop") ? -1 : 1)
                : b.optString("datetime").compareTo(a.optString("datetime")));
        int offset = Math.max(0, body.optInt("offset")), limit = body.optInt("limit", 20);
        if (limit <= 0) {
            limit = 20;
        }
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject n = rows.get(i);
            list.put(new JSONObject().put("title", n.optString("title")).put("datetime", n.optString("datetime"))
                    .put("publisher", n.optString("publisher")).put("istop", n.optBoolean("istop"))
                    .put("hasread", read(n, staff.optString("id")))
                    .put("url", "http://" + req.host() + PAGE + "?id=" + n.optString("id") + "&staffid="
                            + staff.optString("id")));
        }
        return StubServer.ok().put("list", list);
    }

    /** The article as a plain page; marks it read for the staff named in the link. */
    private Object page(Request req) throws JSONException {
        JSONObject n = req.store.get("cmsnews", req.param("id", ""));
        if (n == null) {
            return null;
        }
        String staffId = req.param("staffid", "");
        if (!staffId.isEmpty() && !read(n, staffId)) {
            synchronized (req.store) {
                JSONArray readers = n.optJSONArray("readers");
                if (readers == null) {
                    readers = new JSONArray();
                    n.put("readers", readers);
                }
                readers.put(staffId);
            }
        }
        req.contentType("text/html; charset=utf-8");
        return "<html><head><meta charset=\"utf-8\"><title>" + escape(n.optString("title")) + "</title></head><body>"
                + "<h3>" + escape(n.optString("title")) + "</h3><p>" + escape(n.optString("publisher")) + " "
                + escape(n.optString("datetime")) + "</p><p>" + escape(n.optString("body")) + "</p></body></html>";
    }

    /** The text for an HTML page (also MissionModule's). */
    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
