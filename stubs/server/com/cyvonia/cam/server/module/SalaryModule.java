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
 * Salary (MySalaryActivity): the staff's pay slips kept in "salaries" (staffid, year,
 * month, original, actual, cut, details [{name, value}]), shown only after the staff's password
 * (1001 asks for it, and refuses a wrong one); one year a page: the asked year, or without one the
 * latest year that has slips (the screen then asks for the year before the earliest one shown).
 *
 * Performance (AchievementActivity): the contracts kept in "achievements" (staffid, code, name,
 * contract, bill, payment, belong, signdate), behind the same password; those of the asked year
 * (by signdate) that match the customer name and the contract amount range, as one node of the
 * staff's department with the contracts as its "details" and their sums.
 */
public class SalaryModule implements Module {

    /** The app's code for "password needed / refused" (QuerySalaryTask.NEEDVERIFY_CODE). */
    private static final int NEED_VERIFY = 1001;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/salary", this::salary);
        server.on("/mobile/achievement", this::achievement);
    }

    private Object achievement(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String password = body.optString("password");
        if (password.isEmpty() || !password.equals(staff.optString("password"))) {
            return StubServer.fail(NEED_VERIFY, password.isEmpty() ? "请输入密码" : "密码错误");
        }
        int year = body.optInt("year");
        String name = body.optString("name");
        double low = body.optDouble("moneybegin", 0), high = body.optDouble("moneyend", 0);
        JSONArray details = new JSONArray();
        double contract = 0, bill = 0, payment = 0;
        for (JSONObject a : req.store.findAll("achievements", "staffid", staff.optString("id"))) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTimeInMillis(a.optLong("signdate"));
            if ((year > 0 && c.get(java.util.Calendar.YEAR) != year)
                    || (!name.isEmpty() && !a.optString("name").contains(name))
                    || (low > 0 && a.optDouble("contract", 0) < low)
                    || (high > 0 && a.optDouble("contract", 0) > high)) {
                continue;
            }
            details.put(new JSONObject().put("code", a.optString("code")).put("name", a.optString("name"))
                    .put("contract", a.optDouble("contract", 0)).put("bill", a.optDouble("bill", 0))
                    .put("payment", a.optDouble("payment", 0)).put("belong", a.optString("belong"))
                    .put("staff", staff.optString("name")).put("signdate", a.optLong("signdate")));
            contract += a.optDouble("contract", 0);
            bill += a.optDouble("bill", 0);
            payment += a.optDouble("payment", 0);
        }
        JSONArray appraisals = new JSONArray();
        if (details.length() > 0) {
            JSONObject dept = req.store.get("depts", staff.optString("deptid"));
            appraisals.put(new JSONObject().put("code", staff.optString("deptid"))
                    .put("name", dept == null ? "" : dept.optString("name"))
                    .put("dept", dept == null ? "" : dept.optString("name"))
                    .put("contract", contract).put("bill", bill).put("payment", payment)
                    .put("details", details));
        }
        return StubServer.ok().put("appraisals", appraisals);
    }

    private Object salary(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String password = body.optString("password");
        if (password.isEmpty()) {
            return StubServer.fail(NEED_VERIFY, "请输入密码查看工资");
        }
        if (!password.equals(staff.optString("password"))) {
            return StubServer.fail(NEED_VERIFY, "密码错误");
        }
        String me = staff.optString("id");
        List<JSONObject> mine = req.store.findAll("salaries", "staffid", me);
        int year = body.optInt("year", 0);
        if (year <= 0) {
            for (JSONObject s : mine) {
                year = Math.max(year, s.optInt("year"));
            }
        }
        JSONArray list = new JSONArray();
        List<JSONObject> months = new ArrayList<>();
        for (JSONObject s : mine) {
            if (s.optInt("year") == year) {
                months.add(s);
            }
        }
        if (!months.isEmpty()) {
            months.sort((a, b) -> Integer.compare(b.optInt("month"), a.optInt("month")));
            JSONArray slips = new JSONArray();
            for (JSONObject s : months) {
                slips.put(new JSONObject().put("month", s.optInt("month"))
                        .put("original", s.optDouble("original", 0)).put("actual", s.optDouble("actual", 0))
                        .put("cut", s.optDouble("cut", 0))
                        .put("details", s.optJSONArray("details") == null ? new JSONArray() : s.optJSONArray("details")));
            }
            list.put(new JSONObject().put("year", year).put("salarys", slips));
        }
        return StubServer.ok().put("list", list);
    }
}
