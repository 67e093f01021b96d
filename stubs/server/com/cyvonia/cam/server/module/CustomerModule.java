package com.cyvonia.cam.server.module;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvonia.cam.server.Module;
import com.cyvonia.cam.server.Request;
import com.cyvonia.cam.server.Store;
import com.cyvonia.cam.server.StubServer;

/**
 * Paths of the customer part: customer records ("customers" rows, each with its
 * "contacts"), synced to the app by version (the change time of a row); customer applications
 * ("customeraudits": a new customer, or a change of one (audittype 1), sent by a staff who is not
 * a manager waits for a manager's review); visits ("visits" with their comments and likes) and the visit statistics.
 *
 * Application lists (GetListTask): type 1 the staff's own applications, type 0 the ones to
 * review; state 1 pending, 2 decided, 0 all. Audit states: 0 pending, 1 approved, 2 rejected.
 * Operations (DoAuditCustomerTask): 0 approve, 1 reject with a reason, 2 revoke by the applicant.
 */
public class CustomerModule implements Module {

    private static final int PENDING = 0, APPROVED = 1, REJECTED = 2;
    private static final int OP_APPROVE = 0, OP_REJECT = 1, OP_REVOKE = 2;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/customer/customer", this::sync);
        server.on("/mobile/customer/addcustomer", this::addCustomer);
        server.on("/mobile/customer/modifycustomer", this::modifyCustomer);
        server.on("/mobile/customer/modifyinfo", this::modifyInfo);
        server.on("/mobile/customer/delcustomer", this::delCustomer);
        server.on("/mobile/customer/contact", this::contacts);
        server.on("/mobile/customer/allcontact", this::allContacts);
        server.on("/mobile/customer/addcontact", this::addContact);
        server.on("/mobile/customer/modifycontact", this::modifyContact);
        server.on("/mobile/customer/delcontact", this::delContact);
        server.on("/mobile/customer/list", this::auditList);
        server.on("/mobile/customer/operate", req -> operate(req, req.json()));
        server.on("/mobile/customer/auditdetail", this::auditDetail);
        server.on("/mobile/customer/hasreject", this::hasReject);
        server.on("/mobile/customer/addvisit", this::addVisit);
        server.on("/mobile/customer/visitlist", this::visitList);
        server.on("/mobile/customer/visitlistByIds", this::visitsByIds);
        server.on("/mobile/customer/lsvisit", this::visitSync);
        server.on("/mobile/customer/visit", this::visit);
        server.on("/mobile/customer/addcomment", this::addComment);
        server.on("/mobile/customer/praise", this::praise);
        server.on("/mobile/customer/delvisit", this::delVisit);
        server.on("/mobile/customer/delcomment", this::delComment);
        server.on("/mobile/customer/statisticalsum", this::statistics);
        server.on("/mobile/check/cuslist", this::checkCustomers);
        server.on("/mobile/check/custype", this::checkTypes);
    }

    /** Whether the customer is allocated to the staff (its seed "allocations"). */
    private static boolean allocatedTo(JSONObject customer, String staffId) {
        JSONArray allocations = customer.optJSONArray("allocations");
        for (int i = 0; allocations != null && i < allocations.length(); i++) {
            if (staffId.equals(allocations.optJSONObject(i).optString("staffid"))) {
                return true;
            }
        }
        return false;
    }

    /** The customers allocated to the staff whose place ("location") is within 600 m of the check. */
    static List<JSONObject> customersAt(Store store, String staffId, double lat, double lng) {
        return store.where("customers", c -> !c.optBoolean("deleted") && allocatedTo(c, staffId)
                && c.optJSONObject("location") != null && (lat != 0 || lng != 0)
                && AttendModule.distance(lat, lng, c.optJSONObject("location").optDouble("lat"),
                        c.optJSONObject("location").optDouble("lng")) <= 600);
    }

    /** A customer as the customer check reads it (DoCheck's cuslist, GetCusCheckTask): id, code, name. */
    static JSONObject checkCustomer(JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.optString("id")).put("code", c.optString("code"))
                .put("name", c.optString("name"));
    }

    /** The customer check's customers: the staff's allocated ones whose name holds "search", paged by limit and offset. */
    private Object checkCustomers(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        String search = body.optString("search").trim();
        List<JSONObject> rows = req.store.where("customers", c -> !c.optBoolean("deleted")
                && allocatedTo(c, staff.optString("id")) && c.optString("name").contains(search));
        int offset = Math.max(0, body.optInt("offset"));
        int end = Math.min(rows.size(), offset + Math.max(1, body.optInt("limit", 20)));
        JSONArray list = new JSONArray();
        for (int i = offset; i < end; i++) {
            list.put(checkCustomer(rows.get(i)));
        }
        return StubServer.ok().put("list", list).put("hasmore", end < rows.size());
    }

    /** The work types of a customer check (seed "cuschecktypes"), as names. */
    private Object checkTypes(Request req) throws JSONException {
        if (req.staff() == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONArray list = new JSONArray();
        for (JSONObject t : req.store.all("cuschecktypes")) {
            list.put(t.optString("name"));
        }
        return StubServer.ok().put("list", list);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** Customers changed (or deleted) after the app's version. */
    private Object sync(Request req) throws JSONException {
        long version = req.json().optLong("version", 0);
        JSONArray changes = new JSONArray();
        JSONArray deletes = new JSONArray();
        long latest = version;
        for (JSONObject c : req.store.all("customers")) {
            long v = c.optLong("version", 0);
            latest = Math.max(latest, v);
            if (v > version) {
                if (c.optBoolean("deleted")) {
                    deletes.put(c.optString("id"));
                } else {
                    changes.put(customerJson(c));
                }
            }
        }
        return StubServer.ok().put("changelist", changes).put("deletelist", deletes).put("version", latest);
    }

    private static JSONObject customerJson(JSONObject c) throws JSONException {
        JSONObject out = Store.copy(c);
        out.remove("deleted");
        out.remove("version");
        return out;
    }

    /** A new customer: a manager's is saved at once; anyone else's waits for review (501). */
    private Object addCustomer(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        String name = body.optString("name").trim();
        if (name.isEmpty()) {
            return StubServer.fail(1, "请输入客户名称");
        }
        if (!body.optBoolean("again") && req.store.where("customers",
                c -> !c.optBoolean("deleted") && c.optString("name").equals(name)).size() > 0) {
            return StubServer.fail(500, "已有同名客户，是否继续提交？");
        }
        JSONObject customer = Store.copy(body);
        customer.remove("again");
        customer.put("staffid", staff.optString("id")).put("createtime", now());
        saveContacts(req.store, customer, customer.optJSONArray("contacts"));
        if (!staff.optBoolean("ismanager")) {
            JSONObject audit = new JSONObject().put("audittype", 0).put("auditstate", PENDING)
                    .put("staffid", staff.optString("id")).put("customer", customer).put("createtime", now())
                    .put("auditorid", ApplicationModule.managerOf(req.store, staff));
            JSONObject saved = req.store.insert("customeraudits", audit);
            return StubServer.fail(501, "客户信息已提交审核，是否查看申请？").put("auditid", saved.optString("id"));
        }
        customer.put("version", now());
        JSONObject saved = req.store.insert("customers", customer);
        return StubServer.ok().put("id", saved.optString("id")).put("createtime", customer.optLong("createtime"));
    }

    /** Gives each new contact an id; returns the sent id to new id map. */
    private static JSONObject saveContacts(Store store, JSONObject customer, JSONArray contacts) throws JSONException {
        JSONObject ids = new JSONObject();
        if (contacts == null) {
            return ids;
        }
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            String sent = contact.optString("id");
            String id = store.newId();
            contact.put("id", id).put("customerid", customer.optString("id"));
            contact.put("version", now());
            if (!sent.isEmpty()) {
                ids.put(sent, id);
            }
        }
        return ids;
    }

    /** Adds new contacts to the customer's, each with its id; returns the sent id to new id map. */
    private static JSONObject addContacts(Store store, JSONObject customer, JSONArray added) throws JSONException {
        JSONObject ids = saveContacts(store, customer, added);
        JSONArray all = customer.optJSONArray("contacts");
        if (all == null) {
            all = new JSONArray();
            customer.put("contacts", all);
        }
        for (int i = 0; i < added.length(); i++) {
            all.put(added.getJSONObject(i));
        }
        return ids;
    }

    /** Changes the fields sent; "contacts" with action 2 adds contacts. */
    private Object modifyCustomer(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject customer = req.store.get("customers", body.optString("id"));
        if (customer == null || customer.optBoolean("deleted")) {
            return StubServer.fail(1, "客户不存在");
        }
        JSONObject newIds = new JSONObject();
        synchronized (req.store) {
            Iterator<String> keys = body.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.equals("id") || key.equals("action")) {
                    continue;
                }
                if (key.equals("contacts")) {
                    JSONArray added = body.getJSONArray("contacts");
                    newIds = addContacts(req.store, customer, added);
                } else {
                    customer.put(key, body.get(key));
                }
            }
            customer.put("version", now());
        }
        return StubServer.ok().put("contacts", newIds).put("version", customer.optLong("version"));
    }

    /**
     * A change of a customer (ModifyCActivity): a manager's applies at once; anyone else's waits for
     * review (501) as a change application holding the fields sent, unless one waits already (502).
     */
    private Object modifyInfo(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject body = req.json();
        JSONObject customer = req.store.get("customers", body.optString("id"));
        if (staff == null || customer == null || customer.optBoolean("deleted")) {
            return StubServer.fail(1, "客户不存在");
        }
        String name = body.optString("name").trim();
        if (!body.optBoolean("again") && !name.isEmpty() && req.store.where("customers", c -> !c.optBoolean("deleted")
                && c != customer && c.optString("name").equals(name)).size() > 0) {
            return StubServer.fail(500, "已有同名客户，是否继续提交？");
        }
        JSONObject change = Store.copy(body);
        change.remove("again");
        if (staff.optBoolean("ismanager")) {
            applyChange(req.store, customer, change);
            return StubServer.ok().put("id", customer.optString("id"));
        }
        if (!req.store.where("customeraudits", a -> a.optInt("audittype") == 1 && a.optInt("auditstate") == PENDING
                && a.optString("customerid").equals(customer.optString("id"))).isEmpty()) {
            return StubServer.fail(502, "该客户已有待审核的修改申请");
        }
        // what the application shows: the customer with the fields sent, each marked changed
        JSONObject shown = Store.copy(customer);
        shown.remove("phone");
        Iterator<String> keys = change.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("id")) {
                shown.put(key, change.get(key)).put(key + "status", 1);
            }
        }
        JSONObject audit = req.store.insert("customeraudits", new JSONObject().put("audittype", 1)
                .put("auditstate", PENDING).put("staffid", staff.optString("id")).put("customerid", customer.optString("id"))
                .put("customer", shown).put("change", change).put("createtime", now())
                .put("auditorid", ApplicationModule.managerOf(req.store, staff)));
        return StubServer.fail(501, "修改已提交审核，是否查看申请？").put("id", customer.optString("id"))
                .put("auditid", audit.optString("id"));
    }

    /** Puts the changed fields on the customer: the phones sent are its phone and the others, new contacts join its own. */
    private static void applyChange(Store store, JSONObject customer, JSONObject change) throws JSONException {
        synchronized (store) {
            Iterator<String> keys = change.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.equals("id") || key.equals("picids") || key.equals("addpics")) {
                    continue;
                }
                if (key.equals("phonelist")) {
                    JSONArray phones = change.getJSONArray(key), others = new JSONArray();
                    for (int i = 1; i < phones.length(); i++) {
                        others.put(phones.get(i));
                    }
                    customer.put("phone", phones.optString(0)).put("phonelist", others);
                } else if (key.equals("contacts")) {
                    // the form sends the contacts it shows: those the customer has change, others join
                    JSONArray sent = change.getJSONArray(key), added = new JSONArray();
                    List<JSONObject> own = contactsOf(customer);
                    for (int i = 0; i < sent.length(); i++) {
                        JSONObject contact = Store.copy(sent.getJSONObject(i));
                        JSONObject kept = null;
                        for (JSONObject c : own) {
                            kept = c.optString("id").equals(contact.optString("id")) ? c : kept;
                        }
                        if (kept == null) {
                            added.put(contact);
                        } else {
                            for (Iterator<String> k = contact.keys(); k.hasNext(); ) {
                                String f = k.next();
                                kept.put(f, contact.get(f));
                            }
                            kept.put("version", now());
                        }
                    }
                    addContacts(store, customer, added);
                } else {
                    customer.put(key, change.get(key));
                }
            }
            customer.put("version", now());
        }
    }

    private Object delCustomer(Request req) throws JSONException {
        JSONObject customer = req.store.get("customers", req.json().optString("id"));
        if (customer == null || customer.optBoolean("deleted")) {
            return StubServer.fail(1, "客户不存在");
        }
        customer.put("deleted", true).put("version", now());
        return StubServer.ok();
    }

    private static List<JSONObject> contactsOf(JSONObject customer) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray contacts = customer.optJSONArray("contacts");
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            list.add(contacts.getJSONObject(i));
        }
        return list;
    }

    /** Contacts of one customer changed after the version. */
    private Object contacts(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject customer = req.store.get("customers", body.optString("customerid"));
        if (customer == null) {
            return StubServer.fail(1, "客户不存在");
        }
        return contactChanges(contactsOf(customer), body.optLong("version", 0));
    }

    /** Contacts of all customers changed after the version. */
    private Object allContacts(Request req) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : req.store.all("customers")) {
            if (!c.optBoolean("deleted")) {
                all.addAll(contactsOf(c));
            }
        }
        return contactChanges(all, req.json().optLong("version", 0));
    }

    private static JSONObject contactChanges(List<JSONObject> contacts, long version) throws JSONException {
        JSONArray changes = new JSONArray();
        JSONArray deletes = new JSONArray();
        long latest = version;
        for (JSONObject c : contacts) {
            long v = c.optLong("version", 0);
            latest = Math.max(latest, v);
            if (v > version) {
                if (c.optBoolean("deleted")) {
                    deletes.put(c.optString("id"));
                } else {
                    changes.put(c);
                }
            }
        }
        return StubServer.ok().put("changelist", changes).put("deletelist", deletes).put("version", latest);
    }

    private static JSONObject findContact(Store store, String id) throws JSONException {
        for (JSONObject c : store.all("customers")) {
            for (JSONObject contact : contactsOf(c)) {
                if (contact.optString("id").equals(id)) {
                    return contact;
                }
            }
        }
        return null;
    }

    /** A contact added by name from the contact picker of a visit (AddContactTask), kept with the customer's contacts. */
    private Object addContact(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject customer = req.store.get("customers", body.optString("customerid"));
        if (customer == null || customer.optBoolean("deleted")) {
            return StubServer.fail(1, "客户不存在");
        }
        if (body.optString("name").trim().isEmpty()) {
            return StubServer.fail(1, "请填写名称");
        }
        JSONArray added = new JSONArray().put(new JSONObject().put("name", body.optString("name").trim()));
        synchronized (req.store) {
            addContacts(req.store, customer, added);
        }
        return StubServer.ok().put("id", added.getJSONObject(0).optString("id"));
    }

    private Object modifyContact(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject contact = findContact(req.store, body.optString("id"));
        if (contact == null) {
            return StubServer.fail(1, "联系人不存在");
        }
        Iterator<String> keys = body.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            contact.put(key, body.get(key));
        }
        contact.put("version", now());
        return StubServer.ok().put("version", contact.optLong("version"));
    }

    private Object delContact(Request req) throws JSONException {
        JSONObject contact = findContact(req.store, req.json().optString("id"));
        if (contact == null) {
            return StubServer.fail(1, "联系人不存在");
        }
        contact.put("deleted", true).put("version", now());
        return StubServer.ok().put("version", contact.optLong("version"));
    }

    /** Applications of the staff (type 1) or to review (type 0), by state, paged. */
    private Object auditList(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        boolean own = body.optInt("type") == 1;
        int state = body.optInt("state");
        int offset = body.optInt("offset"), limit = body.optInt("limit", 20);
        String me = staff.optString("id");
        List<JSONObject> rows = req.store.where("customeraudits", a -> {
            if (a.optInt("auditstate") == -1) {
                return false;
            }
            if (own ? !a.optString("staffid").equals(me) : !staff.optBoolean("ismanager")) {
                return false;
            }
            boolean pending = a.optInt("auditstate") == PENDING;
            return state == 0 || (state == 1) == pending;
        });
        JSONArray list = new JSONArray();
        for (int i = rows.size() - 1 - offset, n = 0; i >= 0 && n < limit; i--, n++) {
            list.put(auditJson(rows.get(i)));
        }
        return StubServer.ok().put("list", list).put("hasmore", rows.size() > offset + limit);
    }

    static JSONObject auditJson(JSONObject a) throws JSONException {
        JSONObject out = Store.copy(a.getJSONObject("customer"));
        out.put("auditid", a.optString("id")).put("id", a.optString("customerid"))
                .put("staffid", a.optString("staffid")).put("audittype", a.optInt("audittype"))
                .put("auditstate", a.optInt("auditstate")).put("reason", a.optString("reason"));
        return out;
    }

    /** Approve (the customer is created), reject with a reason, or revoke (also from the flow centre). */
    static Object operate(Request req, JSONObject body) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject audit = req.store.get("customeraudits", body.optString("auditid"));
        if (staff == null || audit == null) {
            return StubServer.fail(1, "申请不存在");
        }
        if (audit.optInt("auditstate") != PENDING) {
            return StubServer.fail(1, "该申请已处理");
        }
        int op = body.optInt("operate");
        if (op == OP_REVOKE) {
            if (!audit.optString("staffid").equals(staff.optString("id"))) {
                return StubServer.fail(1, "只能撤销自己的申请");
            }
            audit.put("auditstate", -1);
        } else if (!staff.optBoolean("ismanager")) {
            return StubServer.fail(1, "没有审核权限");
        } else if (op == OP_REJECT) {
            if (body.optString("reason").trim().isEmpty()) {
                return StubServer.fail(1, "请填写驳回理由");
            }
            audit.put("auditstate", REJECTED).put("reason", body.optString("reason"));
        } else if (op == OP_APPROVE && audit.optInt("audittype") == 1) {
            JSONObject customer = req.store.get("customers", audit.optString("customerid"));
            if (customer == null || customer.optBoolean("deleted")) {
                return StubServer.fail(1, "客户不存在");
            }
            applyChange(req.store, customer, audit.getJSONObject("change"));
            audit.put("auditstate", APPROVED);
        } else if (op == OP_APPROVE) {
            JSONObject customer = Store.copy(audit.getJSONObject("customer"));
            customer.put("version", now());
            JSONObject saved = req.store.insert("customers", customer);
            for (JSONObject contact : contactsOf(saved)) {
                contact.put("customerid", saved.optString("id"));
            }
            audit.put("auditstate", APPROVED).put("customerid", saved.optString("id"));
        } else {
            return StubServer.fail(1, "未知操作");
        }
        audit.put("audittime", now());
        return StubServer.ok().put("auditid", audit.optString("id"));
    }

    private Object auditDetail(Request req) throws JSONException {
        JSONObject audit = req.store.get("customeraudits", req.json().optString("auditid"));
        if (audit == null) {
            return StubServer.fail(1, "申请不存在");
        }
        JSONObject out = auditJson(audit);
        out.put("retcode", 0);
        JSONObject fax = out.optJSONObject("fax");
        if (fax == null && !out.optString("fax").isEmpty()) {
            out.put("fax", new JSONObject(out.optString("fax")));
        }
        JSONArray phones = new JSONArray();
        JSONArray sent = out.optJSONArray("phonelist");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            phones.put(new JSONObject().put("phone", sent.optString(i)));
        }
        out.put("phonelist", phones);
        return out;
    }

    /**
     * The staff's last change of the customer sent (its "id"), when it was rejected: its auditid,
     * which the detail's bottom button offers to continue; none after a later change.
     */
    private Object hasReject(Request req) throws JSONException {
        JSONObject staff = req.staff();
        String me = staff == null ? "" : staff.optString("id");
        String customerId = req.json().optString("id");
        List<JSONObject> changes = req.store.where("customeraudits", a -> a.optInt("audittype") == 1
                && a.optString("staffid").equals(me) && a.optString("customerid").equals(customerId));
        JSONObject last = changes.isEmpty() ? null : changes.get(changes.size() - 1);
        boolean has = last != null && last.optInt("auditstate") == REJECTED;
        return StubServer.ok().put("hasreject", has).put("auditid", has ? last.optString("id") : "");
    }

    /** A visit record of the signed-in staff. */
    private Object addVisit(Request req) throws JSONException {
        JSONObject staff = req.staff();
        if (staff == null) {
            return StubServer.fail(1, "请重新登录");
        }
        JSONObject body = req.json();
        JSONObject customer = req.store.get("customers", body.optString("customerid"));
        if (customer == null) {
            return StubServer.fail(1, "客户不存在");
        }
        if (body.optString("content").trim().isEmpty()) {
            return StubServer.fail(1, "请填写拜访内容");
        }
        JSONObject visit = Store.copy(body);
        visit.remove("files");
        visit.put("staff", staff.optString("id")).put("customername", customer.optString("name"))
                .put("createtime", now()).put("praises", new JSONArray()).put("comments", new JSONArray());
        String contactId = body.optString("contacter");
        JSONObject contact = contactId.isEmpty() ? null : findContact(req.store, contactId);
        visit.put("contacter", contact == null ? "" : contact.optString("name"));
        JSONObject saved = req.store.insert("visits", visit);
        return StubServer.ok().put("visitid", saved.optString("id")).put("createtime", visit.optLong("createtime"));
    }

    private static JSONObject visitJson(JSONObject v) throws JSONException {
        JSONObject out = Store.copy(v);
        out.put("commentcount", v.getJSONArray("comments").length());
        return out;
    }

    /** Visits newest first, filtered by staff, customer and time when sent. */
    private Object visitList(Request req) throws JSONException {
        JSONObject body = req.json();
        String staffId = body.optString("staffId"), customerId = body.optString("customerId");
        long from = body.optLong("startTime", 0), to = body.optLong("endTime", Long.MAX_VALUE);
        int offset = body.optInt("offset"), limit = body.optInt("limit", 20);
        List<JSONObject> rows = req.store.where("visits", v -> (staffId.isEmpty() || v.optString("staff").equals(staffId))
                && (customerId.isEmpty() || v.optString("customerid").equals(customerId))
                && v.optLong("createtime") >= from && v.optLong("createtime") <= to);
        JSONArray list = new JSONArray();
        for (int i = rows.size() - 1 - offset, n = 0; i >= 0 && n < limit; i--, n++) {
            list.put(visitJson(rows.get(i)));
        }
        return StubServer.ok().put("list", list).put("hasmore", rows.size() > offset + limit);
    }

    /**
     * The visits made since the version the app holds (GetVisitListTask, the work track's sync):
     * a visit's version is its creation time; the answer's version is the newest of them.
     */
    private Object visitSync(Request req) throws JSONException {
        long since = req.json().optLong("version");
        long version = since;
        JSONArray changes = new JSONArray();
        for (JSONObject v : req.store.where("visits", v -> v.optLong("createtime") > since)) {
            changes.put(visitJson(v));
            version = Math.max(version, v.optLong("createtime"));
        }
        return StubServer.ok().put("changelist", changes).put("deletelist", new JSONArray()).put("version", version);
    }

    private Object visitsByIds(Request req) throws JSONException {
        JSONArray ids = req.json().optJSONArray("ids");
        JSONArray list = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject v = req.store.get("visits", ids.optString(i));
            if (v != null) {
                list.put(visitJson(v));
            }
        }
        return StubServer.ok().put("list", list).put("hasmore", false);
    }

    private Object visit(Request req) throws JSONException {
        JSONObject v = req.store.get("visits", req.json().optString("id"));
        if (v == null) {
            return StubServer.fail(1, "拜访记录不存在");
        }
        return StubServer.ok().put("visit", visitJson(v));
    }

    private Object addComment(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject body = req.json();
        JSONObject v = req.store.get("visits", body.optString("visitid"));
        if (staff == null || v == null) {
            return StubServer.fail(1, "拜访记录不存在");
        }
        if (body.optString("content").trim().isEmpty()) {
            return StubServer.fail(1, "评论内容不能为空");
        }
        JSONObject comment = new JSONObject().put("id", req.store.newId()).put("visitid", v.optString("id"))
                .put("content", body.optString("content")).put("staff", staff.optString("id"))
                .put("to", body.optString("to")).put("createtime", now());
        synchronized (req.store) {
            v.getJSONArray("comments").put(comment);
        }
        return StubServer.ok().put("id", comment.optString("id")).put("createtime", comment.optLong("createtime"));
    }

    /** action 0 likes, 1 takes the like back (PraiseVisitTask: 0 -> liked, 1 -> taken back). */
    private Object praise(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject body = req.json();
        JSONObject v = req.store.get("visits", body.optString("id"));
        if (staff == null || v == null) {
            return StubServer.fail(1, "拜访记录不存在");
        }
        String me = staff.optString("id");
        synchronized (req.store) {
            JSONArray praises = v.getJSONArray("praises");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < praises.length(); i++) {
                if (!praises.optString(i).equals(me)) {
                    kept.put(praises.optString(i));
                }
            }
            if (body.optInt("action") == 0) {
                kept.put(me);
            }
            v.put("praises", kept);
        }
        return StubServer.ok();
    }

    private Object delVisit(Request req) throws JSONException {
        JSONObject staff = req.staff();
        JSONObject v = req.store.get("visits", req.json().optString("id"));
        if (staff == null || v == null) {
            return StubServer.fail(1, "拜访记录不存在");
        }
        if (!v.optString("staff").equals(staff.optString("id"))) {
            return StubServer.fail(1, "只能删除自己的拜访记录");
        }
        req.store.remove("visits", v.optString("id"));
        return StubServer.ok();
    }

    private Object delComment(Request req) throws JSONException {
        String id = req.json().optString("id");
        for (JSONObject v : req.store.all("visits")) {
            synchronized (req.store) {
                JSONArray comments = v.getJSONArray("comments");
                for (int i = 0; i < comments.length(); i++) {
                    if (comments.getJSONObject(i).optString("id").equals(id)) {
                        comments.remove(i);
                        return StubServer.ok();
                    }
                }
            }
        }
        return StubServer.fail(1, "评论不存在");
    }

    /**
     * Visit sums in the time range: per customer for one staff (staffid sent), else per staff;
     * each row and the summary hold the number of customers visited (count) and of visits (times).
     */
    private Object statistics(Request req) throws JSONException {
        JSONObject body = req.json();
        String staffId = body.optString("staffid");
        long from = body.optLong("fromtime", 0), to = body.optLong("totime", Long.MAX_VALUE);
        boolean byCustomer = !staffId.isEmpty();
        JSONObject rows = new JSONObject();
        java.util.Set<String> customers = new java.util.HashSet<>();
        java.util.Map<String, java.util.Set<String>> visited = new java.util.HashMap<>();
        int visits = 0;
        for (JSONObject v : req.store.all("visits")) {
            long t = v.optLong("createtime");
            if (t < from || t > to || (byCustomer && !v.optString("staff").equals(staffId))) {
                continue;
            }
            visits++;
            customers.add(v.optString("customerid"));
            String key = byCustomer ? v.optString("customerid") : v.optString("staff");
            JSONObject row = rows.optJSONObject(key);
            if (row == null) {
                JSONObject named = byCustomer ? req.store.get("customers", key) : req.store.get("staffs", key);
                row = new JSONObject().put("id", key).put("name", named == null ? "" : named.optString("name"))
                        .put("times", 0);
                rows.put(key, row);
            }
            visited.computeIfAbsent(key, k -> new java.util.HashSet<>()).add(v.optString("customerid"));
            row.put("times", row.optInt("times") + 1).put("count", visited.get(key).size());
        }
        JSONArray list = new JSONArray();
        Iterator<String> keys = rows.keys();
        while (keys.hasNext()) {
            list.put(rows.getJSONObject(keys.next()));
        }
        return StubServer.ok().put("list", list)
                .put("summary", new JSONObject().put("count", customers.size()).put("times", visits));
    }
}
