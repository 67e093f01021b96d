package com.cyvonia.cam.server.module;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the app's start (splash, bind and login screens, main screen): the tenant and
 * home-server query with the user check, the SMS code and device binding, sign-in with name and
 * password, the staff's own data, the workbench's function lists and red dots, the server time.
 * The SMS code that the bind screen asks for is printed to the server's log.
 */
public class CoreModule implements Module {

    /** Unknown device or user: the app opens its bind screen. */
    static final int UNKNOWN = 100;
    /** Known device, password not given yet: the app opens its password screen. */
    static final int NEED_PASSWORD = 301;
    /** Password must be changed first. */
    static final int PASSWORD_INIT = 302;
    /** Password refused. */
    static final int WRONG_PASSWORD = 303;
    static final int UNKNOWN_PHONE = 102;
    static final int WRONG_CODE = 104;
    /** The bind screen's BIND_UPPER_LIMIT: the staff's phones are past his binding limit. */
    static final int BIND_UPPER_LIMIT = 210;

    /**
     * Where a workbench function (FunctionUtil type) is switched on in the bit masks that
     * FunctionConfigUtil ("config"), FunctionConfigUtil2 ("config2") and FunctionConfigUtil3
     * ("config3") read: {type, mask, bit}.
     */
    private static final int[][] FUNCTION_BITS = {
            // FunctionConfigUtil ("config"): one bit a function
            {7, 1, 0}, {3, 1, 1}, {8, 1, 2}, {4, 1, 3}, {9, 1, 4}, {5, 1, 5}, {2, 1, 6}, {6, 1, 7},
            {10, 1, 8}, {11, 1, 9}, {13, 1, 10}, {61, 1, 10}, {14, 1, 11}, {78, 1, 11}, {79, 1, 11},
            {15, 1, 12}, {19, 1, 13}, {20, 1, 14}, {21, 1, 15}, {22, 1, 16}, {23, 1, 17}, {24, 1, 18},
            {25, 1, 19}, {26, 1, 20}, {26, 1, 38}, {23, 1, 38}, {24, 1, 38}, {25, 1, 38}, {27, 1, 21},
            {28, 1, 22}, {33, 1, 23}, {35, 1, 24}, {36, 1, 25}, {37, 1, 26}, {38, 1, 27}, {39, 1, 28},
            {40, 1, 29}, {42, 1, 30}, {43, 1, 31}, {44, 1, 32}, {45, 1, 33}, {46, 1, 34}, {47, 1, 35},
            {48, 1, 36}, {49, 1, 37}, {54, 1, 39}, {67, 1, 40}, {76, 1, 41}, {84, 1, 42}, {90, 1, 43},
            {0, 2, 42}, {1, 2, 43},
            // clock in and out, today's clock, location pick, proxy clock: attendance main
            // switch and phone clock-in
            {56, 2, 1}, {56, 2, 6}, {57, 2, 1}, {57, 2, 6}, {65, 2, 1}, {65, 2, 6}, {29, 2, 1},
            {43, 2, 1},
            {60, 2, 3}, {61, 2, 4}, {62, 2, 5}, {64, 2, 9}, {68, 2, 10}, {69, 2, 11},
            {85, 2, 18}, {86, 2, 19}, {75, 2, 20}, {73, 2, 21}, {80, 2, 26}, {82, 2, 30},
            {83, 2, 31}, {71, 2, 36}, {72, 2, 37}, {87, 2, 38}, {50, 2, 44}, {30, 2, 45},
            {81, 2, 46}, {91, 2, 53}, {97, 2, 61}, {52, 2, 63},
            {99, 3, 9}, {100, 3, 10}, {101, 3, 13}, {16, 3, 14}, {16, 3, 26}, {17, 3, 15}, {18, 3, 15},
            {102, 3, 18}, {103, 3, 19}, {104, 3, 21}, {105, 3, 23},
            // a new leave from the leave list (and the resume of an agreed one), re-sign and
            // correction of an abnormal check, today's checks, task tracking
            {7, 1, 45}, {105, 1, 47}, {65, 2, 41}, {78, 2, 25},
    };

    /**
     * Switches of the whole company, sent to each of its staff: {mask, bit}. FunctionConfigUtil:
     * chat (46), sharing the app (48), projects in tasks and checks (49), my activities (50), a
     * staff's own evaluations (51), editing one's avatar (52), audit states of checks (53);
     * FunctionConfigUtil2: attendance ranking (0), welfare (24), changing one's phone (28).
     */
    private static final int[][] COMPANY_BITS = {
            {1, 46}, {1, 48}, {1, 49}, {1, 50}, {1, 51}, {1, 52}, {1, 53}, {2, 0}, {2, 24}, {2, 28},
    };

    /** The attendance report page (workbench 12) that the sign-in answer's reporturl names. */
    static final String REPORT = "/mobile/page/attdreport";

    /** The trial tenant's user agreement (the page of the bind answer's userprotocolurl). */
    static final String AGREEMENT = "/mobile/page/agreement";

    /** The company's recommend page (the Me tab's 推荐有奖), when the tenant has its text. */
    static final String RECOMMEND = "/mobile/page/recommend";

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(StubServer server) {
        server.on("/mobilefwd", this::home);
        server.on("/verifycode", this::verifyCode);
        server.on("/bind", this::bind);
        server.on("/mobile", this::mobile);
        server.on("/mobile/eipcheck", this::nameLogin);
        server.on("/mobile/passwordcheck", this::passwordCheck);
        server.on("/mobile/modifypwd", this::modifyPassword);
        server.on("/mobile/querymanagercall", this::adminPhone);
        server.on("/deviceinfo", this::deviceInfo);
        server.on("/sntp", this::time);
        server.on("/mobile/commonfunction/new/list", this::commonFunctions);
        server.on("/mobile/commonfunction/new/update", this::updateCommonFunctions);
        server.on("/mobile/apply/functionred", this::redDots);
        server.on(REPORT, this::attendReport);
        server.on(AGREEMENT, this::agreement);
        server.on(RECOMMEND, this::recommend);
    }

    /** Tenant and home-server query: the tenants of the signed-in staff, or unknown. */
    private Object home(Request req) throws JSONException {
        saveDeviceInfo(req);
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(UNKNOWN, "设备未绑定，请先绑定手机号");
        }
        return tenantList(req, staff);
    }

    /** Sends the SMS code (printed to the log) to a known staff's phone. */
    private Object verifyCode(Request req) throws JSONException {
        String cellphone = req.param("cellphone", "").trim();
        JSONObject staff = req.store.find("staffs", "cellphone", cellphone);
        if (staff == null && !"true".equals(req.param("ty"))) {
            // no staff has this phone: the bind screen offers a trial (the code asked again with ty)
            return StubServer.ok().put("unregister_telephone", true).put("available_time", 60);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (req.store) {
            for (JSONObject old : req.store.findAll("smscodes", "cellphone", cellphone)) {
                req.store.remove("smscodes", old.optString("id"));
            }
            req.store.insert("smscodes", new JSONObject().put("cellphone", cellphone)
                    .put("code", code).put("time", System.currentTimeMillis()));
        }
        req.server.log("SMS to " + cellphone + ": 验证码 " + code);
        return StubServer.ok().put("unregister_telephone", false).put("available_time", 60);
    }

    /** Binds the device to the staff whose phone got the code; a wrong code is refused. */
    private Object bind(Request req) throws JSONException {
        String cellphone = req.param("cellphone", "").trim();
        JSONObject staff = req.store.find("staffs", "cellphone", cellphone);
        JSONObject trial = req.store.find("tenants", "experience", true);
        if (staff == null && (trial == null || !req.param("deviceid", "").startsWith("TY"))) {
            return StubServer.fail(UNKNOWN_PHONE, "该手机号码未登记，请联系管理员");
        }
        JSONObject sent = req.store.find("smscodes", "cellphone", cellphone);
        if (sent == null || !sent.optString("code").equals(req.param("verifycode"))) {
            return StubServer.fail(WRONG_CODE, "验证码错误，请重新输入");
        }
        req.store.remove("smscodes", sent.optString("id"));
        if (staff == null) {
            // the trial: the tenant with its user agreement, from which the app opens registering
            return StubServer.ok().put("tenantlist", new JSONArray().put(new JSONObject()
                    .put("tenantid", trial.optString("tenantid")).put("name", trial.optString("name"))
                    .put("host", req.host()).put("inst", trial.optString("inst"))
                    .put("userprotocolurl", "http://" + req.host() + AGREEMENT)));
        }
        if (!UnbindPhoneModule.bindsPhone(staff, req.param("brand", "") + " " + req.param("model", ""))) {
            // past his binding limit: the staff is told whom to ask to lift it (his manager)
            JSONObject manager = req.store.get("staffs", ApplicationModule.managerOf(req.store, staff));
            return StubServer.fail(BIND_UPPER_LIMIT, "已达到绑定上限")
                    .put("name", manager == null ? "" : manager.optString("name"))
                    .put("cellphone", manager == null ? "" : manager.optString("cellphone"));
        }
        String deviceid = deviceCode(req.param("deviceid", ""));
        bindDevice(req.store, deviceid, staff, req.param("brand"), req.param("model"));
        return tenantList(req, staff);
    }

    /**
     * Sign-in with name (or phone or work number) and password: binds the device it names and
     * answers that device code as "deviceinfo".
     */
    private Object nameLogin(Request req) throws JSONException {
        String username = req.param("username", "").trim();
        JSONObject staff = null;
        for (String key : new String[] {"name", "cellphone", "workno"}) {
            if (staff == null && !username.isEmpty()) {
                staff = req.store.find("staffs", key, username);
            }
        }
        String tenantid = req.param("tenantid");
        if (staff == null || (tenantid != null && !tenantid.isEmpty()
                && !tenantid.equals(staff.optString("tenantid")))) {
            return StubServer.fail(101, "用户不存在");
        }
        if (!staff.optString("password").equals(req.param("password"))) {
            return StubServer.fail(WRONG_PASSWORD, "密码错误");
        }
        String deviceid = deviceCode(req.param("deviceid", ""));
        JSONObject device = bindDevice(req.store, deviceid, staff, null, null);
        device.put("pwdok", true);
        return StubServer.ok().put("deviceinfo", deviceid);
    }

    /** The staff's own data: who is signed in, the workbench switches and the server time. */
    private Object mobile(Request req) throws JSONException {
        long received = System.currentTimeMillis();
        JSONObject staff = req.staff();
        JSONObject tenant = req.tenant();
        if (staff == null || tenant == null
                || !tenant.optString("tenantid").equals(staff.optString("tenantid"))) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject device = req.store.find("devices", "deviceid", req.param("verifycontent"));
        if (device == null) {
            device = req.store.find("devices", "staffid", staff.optString("id"));
        }
        JSONObject body = req.json();
        if (tenant.optBoolean("pwdlogin") && (!device.optBoolean("pwdok") || body.has("pwd"))) {
            if (!body.has("pwd")) {
                return StubServer.fail(NEED_PASSWORD, "请输入登录密码");
            }
            if (!staff.optString("password").equals(body.optString("pwd"))) {
                return StubServer.fail(WRONG_PASSWORD, "密码错误");
            }
            device.put("pwdok", true);
        }
        if (staff.optBoolean("pwdinit")) {
            return StubServer.fail(PASSWORD_INIT, "请先修改初始密码");
        }
        JSONObject dept = req.store.get("depts", staff.optString("deptid"));
        JSONObject r = StubServer.ok();
        r.put("staffid", staff.optString("id"));
        r.put("staff", staff.optString("name"));
        r.put("staffname", staff.optString("name"));
        r.put("cellphone", staff.optString("cellphone"));
        r.put("workno", staff.optString("workno"));
        r.put("email", staff.optString("email"));
        r.put("sex", staff.optInt("sex"));
        r.put("position", staff.optString("position"));
        r.put("ismanager", staff.optBoolean("ismanager"));
        r.put("deptid", staff.optString("deptid"));
        r.put("deptname", dept == null ? "" : dept.optString("name"));
        r.put("tenantid", tenant.optString("tenantid"));
        r.put("tenantname", tenant.optString("name"));
        JSONObject eab = tenant.optJSONObject("eab");
        r.put("eab", eab != null ? eab : new JSONObject().put("enable", false).put("type", 1));
        // the customers' settings (DoQueryUser: CAMApp.ci_*): the words of a search that finds none, searched
        // on the phone's synced customers (no /mobile/customer/search here), no old customer data to clear
        JSONObject ci = tenant.optJSONObject("ci");
        r.put("ci", ci != null ? ci : new JSONObject().put("msg", "没有搜索到客户").put("serviceSearch", false).put("clearOldData", false));
        JSONArray functions = staff.optJSONArray("functions");
        if (functions == null) {
            functions = new JSONArray();
        }
        r.put("functions", functions);
        // the manager's staff (his departments' other staff), the HR role (proxy clock, 43) and
        // unbinding others' phones (51) as the staff's function list grants them
        List<JSONObject> team = AttendModule.teamOf(req.store, staff);
        team.remove(staff);
        r.put("staffcount", staff.optBoolean("ismanager") ? team.size() : 0);
        r.put("ishr", granted(functions, 43));
        r.put("reporturl", "http://" + req.host() + REPORT + "?staffid=" + staff.optString("id"));
        r.put("screenlockinterval", tenant.optInt("screenlockinterval"));
        r.put("tipamount", staff.optInt("tipamount"));// 打卡备注条数 the staff set (MeModule's /mobile/tipamount)
        if (tenant.has("recommend")) {
            r.put("recommendurl", "http://" + req.host() + RECOMMEND + "?tenantid=" + tenant.optString("tenantid"));
        }
        r.put("experience", tenant.optBoolean("experience"));
        r.put("unbindpermission", granted(functions, 51));
        long[] masks = masks(functions);
        for (int[] cb : COMPANY_BITS) {
            masks[cb[0]] |= 1L << cb[1];
        }
        if (AttendScheduleModule.scheduleOf(req.store, staff) != null) {
            masks[1] |= 1L << 44;// my schedule (CAMApp.isMyScheduleOpen) for the staff of a scheduled department
        }
        r.put("projectcheckmodel", tenant.optInt("projectcheckmodel"));// 1: headquarters project checks
        if (staff.optBoolean("neweip")) {
            masks[2] |= 1L << 29;// the new custom forms switch (FunctionConfigUtil2: CAMApp.isNewEip)
        }
        if (tenant.optBoolean("businessaccount")) {
            masks[2] |= 1L << 40;// the company's account on Me (FunctionConfigUtil2: CAMApp.isBusinessAccount)
        }
        if (tenant.optBoolean("nvwa")) {
            masks[3] |= 1L << 12;// the company's custom forms are Nvwa's (FunctionConfigUtil3: CAMApp.isNvwa)
        }
        r.put("config", masks[1]);
        r.put("config2", masks[2]);
        r.put("config3", masks[3]);
        r.put("cltsend", body.optLong("cltsend", received));
        r.put("srvrecv", received);
        r.put("srvsend", System.currentTimeMillis());
        return r;
    }

    /**
     * The month's attendance report: the checks and abnormal checks of the staff, and for a
     * manager those of his departments' staff.
     */
    private Object attendReport(Request req) throws JSONException {
        JSONObject staff = req.store.get("staffs", req.param("staffid", ""));
        StringBuilder body = new StringBuilder("<h3>本月考勤报告</h3>");
        if (staff == null) {
            body.append("<p>用户不存在</p>");
        } else {
            List<JSONObject> staffs = AttendModule.teamOf(req.store, staff);
            staffs.remove(staff);
            staffs.add(0, staff);
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
            c.set(java.util.Calendar.HOUR_OF_DAY, 0);
            c.set(java.util.Calendar.MINUTE, 0);
            long from = c.getTimeInMillis();
            body.append("<table><tr><th>姓名</th><th>打卡</th><th>异常</th></tr>");
            for (JSONObject s : staffs) {
                int checks = 0, abnormal = 0;
                for (JSONObject k : req.store.findAll("checks", "staffid", s.optString("id"))) {
                    if (k.optLong("checktime") >= from) {
                        checks++;
                        abnormal += "正常".equals(k.optString("result")) ? 0 : 1;
                    }
                }
                body.append("<tr><td>").append(s.optString("name")).append("</td><td>").append(checks)
                        .append("</td><td>").append(abnormal).append("</td></tr>");
            }
            body.append("</table>");
        }
        req.contentType("text/html; charset=utf-8");
        return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    private Object agreement(Request req) throws JSONException {
        JSONObject trial = req.store.find("tenants", "experience", true);
        req.contentType("text/html; charset=utf-8");
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>用户协议</h3><p>"
                + (trial == null ? "" : trial.optString("agreement")) + "</p></body></html>";
    }

    private Object recommend(Request req) throws JSONException {
        JSONObject tenant = req.store.find("tenants", "tenantid", req.param("tenantid", ""));
        req.contentType("text/html; charset=utf-8");
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>推荐有奖</h3><p>"
                + (tenant == null ? "" : tenant.optString("recommend")) + "</p></body></html>";
    }

    /** Whether the signed-in staff still has to change the first password. */
    private Object passwordCheck(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        return StubServer.ok().put("passwordinit", staff.optBoolean("pwdinit"));
    }

    /**
     * Whom the password screen's 忘记密码 offers to call: the company's administrator, the manager
     * of its top department (none: no number).
     */
    private Object adminPhone(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String tenant = staff.optString("tenantid");
        List<JSONObject> tops = req.store.where("depts", d -> d.optString("tenantid").equals(tenant)
                && d.optString("parentid").isEmpty() && !d.optString("managerid").isEmpty());
        JSONObject admin = tops.isEmpty() ? null : req.store.get("staffs", tops.get(0).optString("managerid"));
        return StubServer.ok().put("phonenumber", admin == null ? "" : admin.optString("cellphone"));
    }

    /** Changes the signed-in staff's password (old one checked when given). */
    private Object modifyPassword(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String newpwd = body.optString("newpwd", "");
        if (newpwd.isEmpty()) {
            return StubServer.fail(305, "新密码不能为空");
        }
        synchronized (req.store) {
            if (body.has("srcpwd") && !staff.optString("password").equals(body.optString("srcpwd"))) {
                return StubServer.fail(WRONG_PASSWORD, "原密码错误");
            }
            staff.put("password", newpwd);
            staff.put("pwdinit", false);
        }
        return StubServer.ok();
    }

    private Object deviceInfo(Request req) throws JSONException {
        saveDeviceInfo(req);
        return StubServer.ok();
    }

    /** The server time (the app's clock offset uses srvrecv and srvsend). */
    private Object time(Request req) throws JSONException {
        long now = System.currentTimeMillis();
        return StubServer.ok().put("srvrecv", now).put("srvsend", now).put("time", now);
    }

    /** The signed-in staff's frequently used workbench functions. */
    private Object commonFunctions(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray list = new JSONArray();
        JSONArray common = staff.optJSONArray("common");
        for (int i = 0; common != null && i < common.length(); i++) {
            Object item = common.get(i);
            if (item instanceof JSONObject) {
                list.put(item);
            } else {
                list.put(new JSONObject().put("id", String.valueOf(item)).put("type", 0)
                        .put("order", i + 1));
            }
        }
        return StubServer.ok().put("functionlist", list);
    }

    /** Saves the frequently used list as the app sends it (id, type, order). */
    private Object updateCommonFunctions(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray functions = req.json().optJSONArray("functions");
        staff.put("common", functions == null ? new JSONArray() : functions);
        return StubServer.ok();
    }

    /** Red-dot counts of the workbench functions, from the modules' counters. */
    private Object redDots(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray asked = req.json().optJSONArray("type");
        JSONArray counts = new JSONArray();
        if (asked != null && asked.length() > 0) {
            for (int i = 0; i < asked.length(); i++) {
                StubServer.Counter c = req.server.counters().get(asked.optInt(i));
                if (c != null) {
                    counts.put(new JSONObject().put("function", asked.optInt(i))
                            .put("count", c.count(staff)));
                }
            }
        } else {
            for (java.util.Map.Entry<Integer, StubServer.Counter> e : req.server.counters().entrySet()) {
                counts.put(new JSONObject().put("function", e.getKey())
                        .put("count", e.getValue().count(staff)));
            }
        }
        return StubServer.ok().put("redcount", counts);
    }

    /**
     * ok + the tenants in which the staff's phone is staff, as the app reads them (host = this
     * server as the app reached it).
     */
    private JSONObject tenantList(Request req, JSONObject staff) throws JSONException {
        JSONArray list = new JSONArray();
        List<JSONObject> tenants = new ArrayList<>();
        for (JSONObject s : staff.optString("cellphone").isEmpty() ? Collections.singletonList(staff)
                : req.store.findAll("staffs", "cellphone", staff.optString("cellphone"))) {
            tenants.addAll(req.store.findAll("tenants", "tenantid", s.optString("tenantid")));
        }
        for (JSONObject t : tenants) {
            list.put(new JSONObject().put("tenantid", t.optString("tenantid"))
                    .put("name", t.optString("name")).put("host", req.host())
                    .put("inst", t.optString("inst")).put("userprotocolurl", ""));
        }
        return StubServer.ok().put("tenantlist", list);
    }

    /**
     * The device code the app later names itself by (verifycontent): the bind screen sends it as
     * "BD:code" (or "TY0:phone", "TY1:code"), sign-in by name sends it bare; none: a new one.
     */
    static String deviceCode(String deviceid) {
        String code = deviceid.matches("(BD|TY0|TY1):.*") ? deviceid.substring(deviceid.indexOf(':') + 1)
                : deviceid;
        return code.isEmpty() || code.equals("null") ? UUID.randomUUID().toString() : code;
    }

    /** One device per staff: binding a new one replaces the old. */
    private static JSONObject bindDevice(Store store, String deviceid, JSONObject staff,
            String brand, String model) throws JSONException {
        synchronized (store) {
            List<JSONObject> old = store.findAll("devices", "staffid", staff.optString("id"));
            old.addAll(store.findAll("devices", "deviceid", deviceid));
            for (JSONObject d : old) {
                store.remove("devices", d.optString("id"));
            }
            JSONObject device = new JSONObject().put("deviceid", deviceid)
                    .put("staffid", staff.optString("id")).put("pwdok", false)
                    .put("time", System.currentTimeMillis());
            if (brand != null) {
                device.put("brand", brand);
            }
            if (model != null) {
                device.put("model", model);
            }
            return store.insert("devices", device);
        }
    }

    private static void saveDeviceInfo(Request req) throws JSONException {
        JSONObject info = req.json().optJSONObject("deviceinfo");
        if (info != null) {
            req.store.insert("deviceinfos", new JSONObject().put("imsi", req.param("imsi", ""))
                    .put("deviceinfo", info).put("time", System.currentTimeMillis()));
        }
    }

    private static boolean granted(JSONArray functions, int type) {
        for (int i = 0; i < functions.length(); i++) {
            if (functions.optInt(i, -1) == type) {
                return true;
            }
        }
        return false;
    }

    /** config/config2/config3 masks (index 1, 2 and 3) of a staff's function list. */
    static long[] masks(JSONArray functions) {
        long[] masks = new long[4];
        for (int i = 0; i < functions.length(); i++) {
            int type = functions.optInt(i, -1);
            for (int[] fb : FUNCTION_BITS) {
                if (fb[0] == type) {
                    masks[fb[1]] |= 1L << fb[2];
                }
            }
        }
        return masks;
    }
}
