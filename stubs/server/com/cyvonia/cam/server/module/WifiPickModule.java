package com.cyvonia.cam.server.module;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * WiFi punch points (WifiPickActivity, workbench 38): the company's points kept in
 * "wifipoints" (alias, state 0 waiting to be picked, 1 picked and waiting for review, 2 reviewed;
 * the picked name and mac); a point picked on the spot takes the name and mac of the WiFi the
 * phone is on and waits for review.
 */
public class WifiPickModule implements Module {

    private static final int WAIT_PICK = 0, WAIT_REVIEW = 1;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/wifilist", this::list);
        server.on("/mobile/wifipick", this::pick);
    }

    private Object list(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        List<JSONObject> rows = req.store.all("wifipoints");
        return ApplicationModule.page(rows, req.json(), "list", "createtime");
    }

    private Object pick(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject point = req.store.get("wifipoints", body.optString("id"));
        if (point == null) {
            return StubServer.fail(2, "该打卡点不存在");
        }
        if (point.optInt("state") != WAIT_PICK) {
            return StubServer.fail(2, "该打卡点已采集");
        }
        if (body.optString("mac").isEmpty()) {
            return StubServer.fail(2, "获取wifi信息失败,请稍后再试");
        }
        synchronized (req.store) {
            point.put("name", body.optString("name")).put("mac", body.optString("mac"))
                    .put("picker", staff.optString("id")).put("picktime", System.currentTimeMillis())
                    .put("state", WAIT_REVIEW);
        }
        return StubServer.ok();
    }
}
