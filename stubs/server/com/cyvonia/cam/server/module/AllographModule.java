package com.cyvonia.cam.server.module;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * Signing on behalf: a record posted by AllographActivity (staffidlist, checkintime,
 * checkouttime, -1 when not given, memo) kept in "allographs" with the signer, and the signer's
 * records listed newest first (AllographListActivity: limit, offset).
 */
public class AllographModule implements Module {

    @Override
    public void register(StubServer server) {
        server.on("/mobile/allograph/add", this::add);
        server.on("/mobile/allographlist", this::list);
    }

    private Object add(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONArray staffs = body.optJSONArray("staffidlist");
        if (staffs == null || staffs.length() == 0) {
            return StubServer.fail(2, "请选择人员");
        }
        long in = body.optLong("checkintime", -1), out = body.optLong("checkouttime", -1);
        if (in == -1 && out == -1) {
            return StubServer.fail(2, "请选择签到或签退时间");
        }
        req.store.insert("allographs", new JSONObject().put("signer", me.optString("id"))
                .put("staffidlist", staffs).put("checkintime", in).put("checkouttime", out)
                .put("memo", body.optString("memo")).put("createtime", System.currentTimeMillis()));
        return StubServer.ok();
    }

    private Object list(Request req) throws JSONException {
        JSONObject me = req.staff();
        if (me == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        List<JSONObject> rows = new ArrayList<>(req.store.findAll("allographs", "signer", me.optString("id")));
        rows.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
        int offset = body.optInt("offset", 0), limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            list.put(rows.get(i));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < rows.size());
    }
}
