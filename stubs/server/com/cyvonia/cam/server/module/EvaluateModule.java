package com.cyvonia.cam.server.module;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of "evaluate staff": the evaluation types (seed table "evaluationtypes"), the
 * staff one may evaluate, adding and deleting an evaluation, counts per type (all evaluations in a
 * time range for the manager view, the ones received for the staff view), the list of a type, the
 * ranking of a type, and the evaluations received (read marks, unread count). Evaluations are kept
 * in the table "evaluations" (criticid, staffid evaluated, evaluationid, content, time, read).
 * Time ranges (timetype): 0 this month, 1 the last three months, 2 this year.
 */
public class EvaluateModule implements Module {

    static final String EVALUATIONS = "evaluations";
    static final String TYPES = "evaluationtypes";

    @Override
    public void register(StubServer server) {
        server.on("/mobile/evaluate/type", this::types);
        server.on("/mobile/evaluate/staff", this::staff);
        server.on("/mobile/evaluate/add", this::add);
        server.on("/mobile/evaluate/delete", this::delete);
        server.on("/mobile/evaluate/sum", this::sum);
        server.on("/mobile/evaluate/list", this::list);
        server.on("/mobile/evaluate/ranking", this::ranking);
        server.on("/mobile/evaluate/mylist", this::myList);
        server.on("/mobile/evaluate/unread", this::unread);
        server.on("/mobile/evaluate/read", this::read);
    }

    private Object types(Request req) throws JSONException {
        return StubServer.ok().put("evaluation", Store.array(req.store.all(TYPES)));
    }

    /** Everyone of one's company but oneself. */
    private Object staff(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray ids = new JSONArray();
        for (JSONObject s : req.store.findAll("staffs", "tenantid", self.optString("tenantid"))) {
            if (!s.optString("id").equals(self.optString("id"))) {
                ids.put(s.optString("id"));
            }
        }
        return StubServer.ok().put("staffid", ids);
    }

    private Object add(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String staffId = req.param("staffid", "");
        String evaId = req.param("evaluationid", "");
        String content = req.param("content", "").trim();
        if (staffId.isEmpty() || req.store.get("staffs", staffId) == null) {
            return StubServer.fail(1, "请选择评价对象");
        }
        if (req.store.get(TYPES, evaId) == null) {
            return StubServer.fail(1, "请选择评价类型");
        }
        if (content.isEmpty()) {
            return StubServer.fail(1, "请填写评价内容");
        }
        long time = parseLong(req.param("time"), System.currentTimeMillis());
        JSONObject row = new JSONObject().put("criticid", self.optString("id")).put("staffid", staffId)
                .put("evaluationid", evaId).put("content", content).put("time", time).put("read", false);
        row = req.store.insert(EVALUATIONS, row);
        return StubServer.ok().put("id", row.optString("id"));
    }

    private Object delete(Request req) throws JSONException {
        JSONObject self = req.staff();
        JSONObject row = req.store.get(EVALUATIONS, req.param("id", ""));
        if (row == null) {
            return StubServer.fail(1, "评价不存在");
        }
        if (self == null || !row.optString("criticid").equals(self.optString("id"))) {
            return StubServer.fail(1, "只能删除自己发表的评价");
        }
        req.store.remove(EVALUATIONS, row.optString("id"));
        return StubServer.ok();
    }

    /** sumtype 0: all evaluations of the range per type; 1: the ones received, per type. */
    private Object sum(Request req) throws JSONException {
        JSONObject self = req.staff();
        int sumType = req.intParam("sumtype", 0);
        long from = sumType == 0 ? rangeStart(req.intParam("timetype", 0)) : 0;
        JSONArray sums = new JSONArray();
        for (JSONObject type : req.store.all(TYPES)) {
            int count = 0;
            for (JSONObject e : req.store.findAll(EVALUATIONS, "evaluationid", type.optString("id"))) {
                if (e.optLong("time") < from) {
                    continue;
                }
                if (sumType == 1 && (self == null || !e.optString("staffid").equals(self.optString("id")))) {
                    continue;
                }
                count++;
            }
            sums.put(new JSONObject().put("sum", count)
                    .put("evaluation", new JSONObject().put("id", type.optString("id")).put("name", type.optString("name"))));
        }
        return StubServer.ok().put("sum", sums);
    }

    /** Evaluations of a type in the range (of one evaluated staff when staffid is given), newest first. */
    private Object list(Request req) throws JSONException {
        String staffId = req.param("staffid", "");
        List<JSONObject> rows = ofType(req, req.param("evaluationid", ""), rangeStart(req.intParam("timetype", 0)));
        List<JSONObject> picked = new ArrayList<>();
        for (JSONObject e : rows) {
            if (staffId.isEmpty() || e.optString("staffid").equals(staffId)) {
                picked.add(e);
            }
        }
        JSONArray list = new JSONArray();
        int offset = req.intParam("offset", 0);
        int limit = req.intParam("limit", 20);
        for (int i = offset; i < picked.size() && i < offset + limit; i++) {
            JSONObject e = picked.get(i);
            list.put(new JSONObject().put("id", e.optString("id"))
                    .put("staffname", FlowModule.name(req.store, e.optString("staffid")))
                    .put("content", e.optString("content")).put("time", e.optLong("time")));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < picked.size());
    }

    /** Staff of a type in the range by number of evaluations received, most first. */
    private Object ranking(Request req) throws JSONException {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject e : ofType(req, req.param("evaluationid", ""), rangeStart(req.intParam("timetype", 0)))) {
            String id = e.optString("staffid");
            counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        JSONArray ranking = new JSONArray();
        int offset = req.intParam("offset", 0);
        int limit = req.intParam("limit", 20);
        int rank = 0;
        int last = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getValue() != last) {
                rank = i + 1;
                last = entries.get(i).getValue();
            }
            if (i >= offset && i < offset + limit) {
                ranking.put(new JSONObject().put("staffid", entries.get(i).getKey())
                        .put("sum", entries.get(i).getValue()).put("ranking", rank));
            }
        }
        return StubServer.ok().put("ranking", ranking).put("hasmore", offset + limit < entries.size());
    }

    /** Evaluations received (one by id, else of a type or all), newest first; they become read. */
    private Object myList(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String id = req.param("id", "");
        String evaId = req.param("evaluationid", "");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject e : newestFirst(req.store.findAll(EVALUATIONS, "staffid", self.optString("id")))) {
            if (!id.isEmpty() ? e.optString("id").equals(id) : (evaId.isEmpty() || e.optString("evaluationid").equals(evaId))) {
                mine.add(e);
            }
        }
        int offset = id.isEmpty() ? req.intParam("offset", 0) : 0;
        int limit = id.isEmpty() ? req.intParam("limit", 20) : mine.size();
        JSONArray list = new JSONArray();
        for (int i = offset; i < mine.size() && i < offset + limit; i++) {
            JSONObject e = mine.get(i);
            JSONObject type = req.store.get(TYPES, e.optString("evaluationid"));
            list.put(new JSONObject().put("criticname", FlowModule.name(req.store, e.optString("criticid")))
                    .put("content", e.optString("content")).put("time", e.optLong("time"))
                    .put("evaluationname", type == null ? "" : type.optString("name")));
            e.put("read", true);
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < mine.size());
    }

    private Object unread(Request req) throws JSONException {
        JSONObject self = req.staff();
        int count = 0;
        if (self != null) {
            for (JSONObject e : req.store.findAll(EVALUATIONS, "staffid", self.optString("id"))) {
                if (!e.optBoolean("read")) {
                    count++;
                }
            }
        }
        return StubServer.ok().put("unread", count);
    }

    private Object read(Request req) throws JSONException {
        JSONObject row = req.store.get(EVALUATIONS, req.param("id", ""));
        if (row != null) {
            row.put("read", true);
        }
        return StubServer.ok();
    }

    private List<JSONObject> ofType(Request req, String evaId, long from) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : req.store.findAll(EVALUATIONS, "evaluationid", evaId)) {
            if (e.optLong("time") >= from) {
                rows.add(e);
            }
        }
        return newestFirst(rows);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("time"), a.optLong("time"));
            }
        });
        return sorted;
    }

    /** Start of the range: 0 this month, 1 the month two months back, 2 this year. */
    static long rangeStart(int timeType) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (timeType == 1) {
            c.add(Calendar.MONTH, -2);
        } else if (timeType == 2) {
            c.set(Calendar.MONTH, Calendar.JANUARY);
        }
        return c.getTimeInMillis();
    }

    private static long parseLong(String value, long def) {
        try {
            return value == null || value.isEmpty() ? def : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
