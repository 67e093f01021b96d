package com.cyvonia.cam.server.module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of "my welfare" (the Me tab): the welfare list that the welfare page asks for
 * (the welfares of the staff's department, seed table "welfares": title, deptids, content; an
 * empty deptids means everyone), each with the address of its detail page, and that page, which
 * WelfareActivity opens (/mobile/welfare/page?id=...).
 */
public class WelfareModule implements Module {

    @Override
    public void register(StubServer server) {
        server.on("/mobile/welfared", this::list);
        server.on("/mobile/welfare/page", this::page);
    }

    private Object list(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray list = new JSONArray();
        for (JSONObject w : req.store.all("welfares")) {
            JSONArray depts = w.optJSONArray("deptids");
            boolean mine = depts == null || depts.length() == 0;
            for (int i = 0; depts != null && i < depts.length(); i++) {
                mine |= depts.optString(i).equals(self.optString("deptid"));
            }
            if (mine) {
                list.put(new JSONObject().put("id", w.optString("id")).put("title", w.optString("title"))
                        .put("url", "http://" + req.host() + "/mobile/welfare/page?id=" + w.optString("id"))
                        .put("requesttype", "get").put("contenttype", "text/html").put("fileid", "")
                        .put("body", ""));
            }
        }
        return StubServer.ok().put("list", list);
    }

    private Object page(Request req) {
        req.contentType("text/html; charset=utf-8");
        JSONObject w = req.store.get("welfares", req.param("id", ""));
        if (w == null) {
            req.status(404);
            return "<html><head><title>错误</title></head><body>福利不存在</body></html>";
        }
        return "<html><head><meta charset=\"UTF-8\"><title>" + escape(w.optString("title")) + "</title></head><body>"
                + escape(w.optString("content")) + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
