package com.cyvonia.cam.server.module;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the CMS news and notices (issue 10): the columns ("cmstypes" seed rows: code, name),
 * the articles of a column ("cmsnews" seed rows: type, title, publisher, datetime, istop, body),
 * pinned ones first, with whether the staff has read each, and the article page that the list's
 * url opens in the app's web view (opening it marks it read for that staff).
 */
public class NvwaModule implements Module {

    static final String PAGE = "/nvwa/cms/page";

    @Override
    public void register(StubServer server) {
        server.on("/mobile/nvwa/getcmstypes", this::types);
        server.on("/mobile/nvwa/getcmslist", this::list);
        server.on(PAGE, this::page);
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

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
