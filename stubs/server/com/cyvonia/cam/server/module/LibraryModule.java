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
 * Paths of the library (workbench function 59): searching the books (seed table "books":
 * isbn, stdname, author, publisher, pubdate, category, address, inventory), their categories,
 * lending and returning a book by its number (the inventory moves; one copy of a book per staff at
 * a time), adding a book (managers only: a new number becomes a book, a known one one copy more),
 * and the staff's lending records (table "booklends": staffid, isbn, borrowdate, returndate, state
 * 1 not returned / 0 returned). A lending is expired after {@link #LEND_DAYS} days.
 */
public class LibraryModule implements Module {

    static final String BOOKS = "books";
    static final String LENDS = "booklends";
    static final long LEND_DAYS = 30;

    @Override
    public void register(StubServer server) {
        server.on("/mobile/booksearch", this::search);
        server.on("/mobile/getbookcategory", this::categories);
        server.on("/mobile/bookaddauth", this::addAuth);
        server.on("/mobile/booklend", this::lend);
        server.on("/mobile/bookback", this::giveBack);
        server.on("/mobile/bookadd", this::add);
        server.on("/mobile/booklendrecord", this::record);
    }

    /** Books whose name, author or number holds "content", of "category" when given. */
    private Object search(Request req) throws JSONException {
        JSONObject body = req.json();
        String content = body.optString("content").trim();
        String category = body.optString("category");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : req.store.all(BOOKS)) {
            boolean text = content.isEmpty() || b.optString("stdname").contains(content)
                    || b.optString("author").contains(content) || b.optString("isbn").equals(content);
            if (text && (category.isEmpty() || category.equals(b.optString("category")))) {
                rows.add(b);
            }
        }
        int offset = body.optInt("offset", 0);
        int limit = body.optInt("limit", 20);
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            list.put(book(rows.get(i)));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < rows.size());
    }

    private Object categories(Request req) throws JSONException {
        List<String> names = new ArrayList<>();
        for (JSONObject b : req.store.all(BOOKS)) {
            String c = b.optString("category");
            if (!c.isEmpty() && !names.contains(c)) {
                names.add(c);
            }
        }
        return StubServer.ok().put("list", new JSONArray(names));
    }

    private Object addAuth(Request req) throws JSONException {
        JSONObject self = req.staff();
        return StubServer.ok().put("canadd", self != null && self.optBoolean("ismanager"))
                .put("list", new JSONArray());
    }

    private Object lend(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String isbn = req.json().optString("isbn").trim();
        synchronized (req.store) {
            JSONObject book = req.store.find(BOOKS, "isbn", isbn);
            if (book == null) {
                return StubServer.fail(1, "图书馆没有这本书");
            }
            if (openLend(req, self, isbn) != null) {
                return StubServer.fail(1, "您已借阅这本书，尚未归还");
            }
            if (book.optInt("inventory") <= 0) {
                return StubServer.fail(1, "这本书已全部借出");
            }
            book.put("inventory", book.optInt("inventory") - 1);
            req.store.insert(LENDS, new JSONObject().put("staffid", self.optString("id")).put("isbn", isbn)
                    .put("borrowdate", System.currentTimeMillis()).put("returndate", 0).put("state", 1));
        }
        return StubServer.ok().put("list", new JSONArray());
    }

    private Object giveBack(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        String isbn = req.json().optString("isbn").trim();
        synchronized (req.store) {
            JSONObject lend = openLend(req, self, isbn);
            if (lend == null) {
                return StubServer.fail(1, "您没有借阅这本书");
            }
            lend.put("state", 0).put("returndate", System.currentTimeMillis());
            JSONObject book = req.store.find(BOOKS, "isbn", isbn);
            if (book != null) {
                book.put("inventory", book.optInt("inventory") + 1);
            }
        }
        return StubServer.ok().put("list", new JSONArray());
    }

    /** A known number: one copy more (and the category when given); a new one: a new book. */
    private Object add(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null || !self.optBoolean("ismanager")) {
            return StubServer.fail(1, "没有录入图书的权限");
        }
        JSONObject body = req.json();
        String isbn = body.optString("isbn").trim();
        if (isbn.isEmpty()) {
            return StubServer.fail(1, "请输入书号");
        }
        synchronized (req.store) {
            JSONObject book = req.store.find(BOOKS, "isbn", isbn);
            if (book == null) {
                book = req.store.insert(BOOKS, new JSONObject().put("isbn", isbn).put("stdname", isbn)
                        .put("inventory", 0).put("address", ""));
            }
            book.put("inventory", book.optInt("inventory") + 1);
            if (!body.optString("category").isEmpty()) {
                book.put("category", body.optString("category"));
            }
        }
        return StubServer.ok().put("list", new JSONArray());
    }

    /** The staff's lendings, newest first; state 1 only the ones not returned. */
    private Object record(Request req) throws JSONException {
        JSONObject self = req.staff();
        if (self == null) {
            return StubServer.fail(101, "用户未绑定");
        }
        JSONObject body = req.json();
        int state = body.optInt("state", 0);
        List<JSONObject> rows = req.store.where(LENDS, l -> l.optString("staffid").equals(self.optString("id"))
                && (state == 0 || l.optInt("state") == 1));
        rows = new ArrayList<>(rows);
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("borrowdate"), a.optLong("borrowdate"));
            }
        });
        int offset = body.optInt("offset", 0);
        int limit = body.optInt("limit", 20);
        long due = LEND_DAYS * 24 * 3600 * 1000;
        JSONArray list = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            JSONObject l = rows.get(i);
            JSONObject b = req.store.find(BOOKS, "isbn", l.optString("isbn"));
            long end = l.optInt("state") == 1 ? System.currentTimeMillis() : l.optLong("returndate");
            JSONObject row = b == null ? new JSONObject().put("isbn", l.optString("isbn")) : book(b);
            list.put(row.put("borrowdate", l.optLong("borrowdate")).put("returndate", l.optLong("returndate"))
                    .put("state", l.optInt("state")).put("expired", end - l.optLong("borrowdate") > due ? 1 : 0));
        }
        return StubServer.ok().put("list", list).put("hasmore", offset + limit < rows.size());
    }

    private static JSONObject openLend(Request req, JSONObject self, String isbn) {
        for (JSONObject l : req.store.findAll(LENDS, "isbn", isbn)) {
            if (l.optString("staffid").equals(self.optString("id")) && l.optInt("state") == 1) {
                return l;
            }
        }
        return null;
    }

    private static JSONObject book(JSONObject b) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[] { "isbn", "stdname", "author", "translator", "publisher", "pubdate", "category",
                "tags", "image", "address" }) {
            o.put(k, b.optString(k));
        }
        return o.put("inventory", b.optInt("inventory")).put("state", b.optInt("inventory") > 0 ? 0 : 1);
    }
}
