package com.cyvonia.cam.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's memory: named tables of JSONObject rows, each row with a string "id". Built from
 * the seed file (seed.json beside this class): every top-level array becomes a table, every
 * top-level object a setting ({@link #setting}). All methods are synchronized on the store; rows
 * are live objects, so change them inside {@code synchronized (store) { ... }} when several
 * fields must change together.
 */
public class Store {
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, JSONObject> settings = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    public Store() {
    }

    /** Reads the seed data from the class path resource (e.g. "com/cyvonia/cam/server/seed.json"). */
    public static Store fromResource(String resource) {
        Store store = new Store();
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed data not found: " + resource);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            store.load(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (java.io.IOException | JSONException e) {
            throw new IllegalStateException("seed data unreadable: " + resource + ": " + e, e);
        }
        return store;
    }

    /** Adds the seed's arrays as tables and its objects as settings. */
    public synchronized void load(JSONObject seed) throws JSONException {
        Iterator<String> keys = seed.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = seed.get(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    insert(key, array.getJSONObject(i));
                }
                table(key);
            } else if (value instanceof JSONObject) {
                settings.put(key, (JSONObject) value);
            }
        }
    }

    /** A setting object of the seed (never null: an empty object if the seed has none). */
    public synchronized JSONObject setting(String name) {
        JSONObject o = settings.get(name);
        if (o == null) {
            o = new JSONObject();
            settings.put(name, o);
        }
        return o;
    }

    /** The live rows of a table (created empty when new). Iterate it inside synchronized (store). */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(name, t);
        }
        return t;
    }

    /** A copy of the table's rows, safe to iterate. */
    public synchronized List<JSONObject> all(String table) {
        return new ArrayList<>(table(table));
    }

    /** A new unique id (numeric string). */
    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Adds the row, giving it an "id" if it has none; returns the row. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        try {
            if (!row.has("id")) {
                row.put("id", newId());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        table(table).add(row);
        return row;
    }

    /** The row with this "id", or null. */
    public synchronized JSONObject get(String table, String id) {
        return find(table, "id", id);
    }

    /** The first row whose key equals value (compared as strings), or null. */
    public synchronized JSONObject find(String table, String key, Object value) {
        for (JSONObject row : table(table)) {
            if (matches(row, key, value)) {
                return row;
            }
        }
        return null;
    }

    /** All rows whose key equals value (compared as strings). */
    public synchronized List<JSONObject> findAll(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (matches(row, key, value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** All rows the test accepts. */
    public synchronized List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** Removes the row with this "id"; true if there was one. */
    public synchronized boolean remove(String table, String id) {
        return table(table).removeIf(row -> matches(row, "id", id));
    }

    /** Rows as a JSONArray (the same objects). */
    public static JSONArray array(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject row : rows) {
            a.put(row);
        }
        return a;
    }

    /** A shallow copy of a row, to answer with a view that the caller may change. */
    public static JSONObject copy(JSONObject row) {
        JSONObject c = new JSONObject();
        Iterator<String> keys = row.keys();
        try {
            while (keys.hasNext()) {
                String k = keys.next();
                c.put(k, row.get(k));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return c;
    }

    private static boolean matches(JSONObject row, String key, Object value) {
        if (!row.has(key)) {
            return value == null;
        }
        return value != null && String.valueOf(row.opt(key)).equals(String.valueOf(value));
    }
}
