package com.cyvonia.cam.server.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the EIP notices (workbench function 49): the notice types (seed table
 * "eipnoticetypes": code, name), the notices of a type, newest first, searched by title (seed table
 * "eipnotices": code, title, time, content), with the staff's read marks (table "eipnoticereads":
 * staffid, noticeid), marking one notice or all read, and the page of a notice that the app shows
 * in its web view (/mobile/notice/page?id=..., the "url" of a listed notice).
 */
public class EipNoticeModule implements Module {

    static final String NOTICES = "eipnotices";
    static final String READS = "eipnoticereads";

    @Override
    public void register(StubServer server) {
        server.on("/mobile/notice/type", this::types);
        server.on("/mobile/notice/list", this::list);
        server.on("/mobile/notice/read", this::read);
        server.on("/mobile/notice/page", this::page);
    }

    private Object types(Request req) throws JSONException {
        JSONArray types = new JSONArray();
        for (JSONObject t : req.store.all("eipnoticetypes")) {
            types.put(new JSONObject().put("code", t.optString("code")).put("name", t.optString("name")));
        }
        return StubServer.ok().put("noticetypes", types).put("issearchread", false);
    }

    /** The notices of a type (code), whose title holds "search", newest first, paged; or one by id. */
    private Object list(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String id = body.optString("id");
        String code = body.optString("code");
        String search = body.optString("search").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : req.store.all(NOTICES)) {
            boolean match = !id.isEmpty() ? n.optString("id").equals(id)
                    : (code.isEmpty() || code.equals(n.optString("code")))
                            && (search.isEmpty() || n.optString("title").contains(search));
            if (match) {
                rows.add(n);
            }
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("time"), a.optLong("time"));
            }
        });
        int offset = body.optInt("offset", 0);
        int limit = body.optInt("limit", 20);
        JSONArray notices = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject n = rows.get(i);
            notices.put(new JSONObject().put("id", n.optString("id")).put("title", n.optString("title"))
                    .put("time", n.optLong("time"))
                    .put("url", "http://" + req.host() + "/mobile/notice/page?id=" + n.optString("id"))
                    .put("isread", isRead(req, self, n.optString("id"))));
        }
        return StubServer.ok().put("notices", notices).put("hasmore", offset + limit < rows.size());
    }

    /** Marks the notice read for the staff; without an id, every notice. */
    private Object read(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String id = req.json().optString("id");
        if (!id.isEmpty() && req.store.get(NOTICES, id) == null) {
            return StubServer.fail(1, "通知不存在");
        }
        synchronized (req.store) {
            for (JSONObject n : req.store.all(NOTICES)) {
                if ((id.isEmpty() || n.optString("id").equals(id)) && !isRead(req, self, n.optString("id"))) {
                    req.store.insert(READS, new JSONObject().put("staffid", self.optString("id"))
                            .put("noticeid", n.optString("id")).put("time", System.currentTimeMillis()));
                }
            }
        }
        return StubServer.ok();
    }

    private Object page(Request req) {
        JSONObject n = req.store.get(NOTICES, req.param("id", ""));
        req.contentType("text/html; charset=utf-8");
        if (n == null) {
            req.status(404);
            return "<html><body>通知不存在</body></html>";
        }
        return "<html><head><meta charset=\"UTF-8\"></head><body><h3>" + escape(n.optString("title"))
                + "</h3><div>" + escape(n.optString("content")) + "</div></body></html>";
    }

    private static boolean isRead(Request req, JSONObject self, String noticeId) {
        for (JSONObject r : req.store.findAll(READS, "noticeid", noticeId)) {
            if (r.optString("staffid").equals(self.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
