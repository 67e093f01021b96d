package com.cyvonia.cam.server.module;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the web functions that EipWebActivity opens: the addresses of the document
 * management (function 97), web address book (52) and trip booking (104) pages, and of the data
 * display page (91, LianChuangDataDisplayActivity), and those pages themselves, served here as
 * small HTML pages built from the store: the staff's documents (table "eipfiles": staffid or
 * shared, name, size), the company's staff with department and phone, the staff's trip orders
 * (table "triporders": staffid, route, date), and the head counts of the departments.
 */
public class EipWebModule implements Module {

    @Override
    public void register(StubServer server) {
        server.on("/mobile/customform/getfilemanageurl", req -> address(req, "filemanage"));
        server.on("/mobile/customform/getaddressbookurl", req -> address(req, "addressbook"));
        server.on("/mobile/ctrip/geturl", req -> address(req, "triporder"));
        server.on("/mobile/customform/getchartsurl", req -> address(req, "charts"));
        server.on("/mobile/eipweb/page", this::page);
    }

    /** The page's address for the signed-in staff, with a one-time ticket that names him. */
    private Object address(Request req, String kind) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String ticket = req.store.newId();
        req.store.insert("eipwebtickets", new JSONObject().put("ticket", ticket).put("staffid", self.optString("id")));
        return StubServer.ok().put("url", "http://" + req.host() + "/mobile/eipweb/page?kind=" + kind + "&ticket=" + ticket);
    }

    private Object page(Request req) {
        req.contentType("text/html; charset=utf-8");
        JSONObject ticket = req.store.find("eipwebtickets", "ticket", req.param("ticket", ""));
        JSONObject self = ticket == null ? null : req.store.get("staffs", ticket.optString("staffid"));
        if (self == null) {
            req.status(403);
            return html("登录已失效", "<p>请从应用重新打开</p>");
        }
        String kind = req.param("kind", "");
        StringBuilder rows = new StringBuilder();
        if ("addressbook".equals(kind)) {
            for (JSONObject s : req.store.findAll("staffs", "tenantid", self.optString("tenantid"))) {
                JSONObject dept = req.store.get("depts", s.optString("deptid"));
                rows.append("<li>").append(escape(s.optString("name"))).append(" ")
                        .append(escape(dept == null ? "" : dept.optString("name"))).append(" ")
                        .append(escape(s.optString("cellphone"))).append("</li>");
            }
            return html("通讯录", "<ul>" + rows + "</ul>");
        }
        if ("charts".equals(kind)) {
            for (JSONObject d : req.store.findAll("depts", "tenantid", self.optString("tenantid"))) {
                rows.append("<tr><td>").append(escape(d.optString("name"))).append("</td><td>")
                        .append(req.store.findAll("staffs", "deptid", d.optString("id")).size()).append("</td></tr>");
            }
            return html("数据展示", "<table><tr><th>部门</th><th>人数</th></tr>" + rows + "</table>");
        }
        String table = "triporder".equals(kind) ? "triporders" : "eipfiles";
        for (JSONObject r : req.store.where(table, r -> !r.has("staffid")
                || r.optString("staffid").equals(self.optString("id")))) {
            rows.append("<li>").append(escape("triporders".equals(table)
                    ? r.optString("route") + " " + r.optString("date") : r.optString("name") + " " + r.optString("size")))
                    .append("</li>");
        }
        String title = "triporders".equals(table) ? "携程订票" : "文档管理";
        return html(title, rows.length() == 0 ? "<p>暂无记录</p>" : "<ul>" + rows + "</ul>");
    }

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
