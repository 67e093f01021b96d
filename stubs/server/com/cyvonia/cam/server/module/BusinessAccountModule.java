package com.cyvonia.cam.server.module;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.StubServer;

/**
 * The company's account (BusinessAccountActivity from the Me tab, BillListActivity): the
 * balance of the tenant ("accountremain", "customerphone", "logofileid" of the tenant row), the day
 * it lasts until at the tenant's daily fee a staff ("dailyfee", 1 when not set) for the staff it
 * has; and its bills kept in "bills" (tenantid, period, way, service, servicestr, staffcnt, coin,
 * remain, paytime or the seed's daysago), newest first, within the months asked (startdate, enddate).
 */
public class BusinessAccountModule implements Module {

    private static final long DAY = 86400000L;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/account/info", this::info);
        server.on("/mobile/account/billlist", this::bills);
        // the seed's bills are paid "daysago" days before the start
        for (JSONObject bill : server.store().where("bills", b -> b.has("daysago"))) {
            try {
                bill.put("paytime", System.currentTimeMillis() - bill.optLong("daysago") * DAY);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Object info(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject tenant = req.tenant();
        String tenantid = tenant == null ? "" : tenant.optString("tenantid");
        double remain = tenant == null ? 0 : tenant.optDouble("accountremain", 0);
        double fee = tenant == null ? 1 : tenant.optDouble("dailyfee", 1);
        int staffs = Math.max(1, req.store.findAll("staffs", "tenantid", tenantid).size());
        long days = (long) Math.floor(remain / (fee * staffs));
        JSONObject account = new JSONObject().put("remain", remain)
                .put("expiredate", System.currentTimeMillis() + days * DAY)
                .put("customerphone", tenant == null ? "" : tenant.optString("customerphone"))
                .put("logofileid", tenant == null ? "" : tenant.optString("logofileid"));
        return StubServer.ok().put("account", account);
    }

    private Object bills(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        JSONObject tenant = req.tenant();
        String tenantid = tenant == null ? "" : tenant.optString("tenantid");
        long from = body.optLong("startdate", 0), to = body.optLong("enddate", 0);
        List<JSONObject> rows = req.store.where("bills", b -> tenantid.equals(b.optString("tenantid"))
                && (from <= 0 || b.optLong("paytime") >= from) && (to <= 0 || b.optLong("paytime") <= to));
        return ApplicationModule.page(rows, body, "list", "paytime");
    }
}
