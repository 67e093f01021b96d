package com.cyvonia.cam.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.Headers;

/**
 * One request as a handler sees it: the query string, the body (urlencoded or multipart form, or
 * JSON), the uploaded files, the cookies, and the signed-in staff. Also carries the reply's status
 * and content type if the handler wants to change them.
 */
public class Request {

    /** A file part of a multipart body. */
    public static class Upload {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Upload(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final StubServer server;
    public final Store store;
    public final String method;
    /** The path that the handler was registered under. */
    public final String path;
    /** What followed the registered path ("" or "/a/b" for paths like /x/{year}/{month}). */
    public final String rest;
    /** Query string parameters. */
    public final Map<String, String> query = new LinkedHashMap<>();
    /** Urlencoded or multipart text fields of the body. */
    public final Map<String, String> form = new LinkedHashMap<>();
    /** Files of a multipart body, by field name. */
    public final Map<String, Upload> files = new LinkedHashMap<>();
    public final Map<String, String> cookies = new LinkedHashMap<>();
    public final Headers headers;
    /** The raw body as text (UTF-8). */
    public final String body;
    /** The raw body as sent (a file's content). */
    public final byte[] bytes;
    private final Object json;

    int status = 200;
    String contentType;

    Request(StubServer server, String method, String path, String rest, String rawQuery,
            Headers headers, byte[] bodyBytes) {
        this.server = server;
        this.store = server.store();
        this.method = method;
        this.path = path;
        this.rest = rest == null ? "" : rest;
        this.headers = headers;
        parseUrlencoded(rawQuery, query);
        String cookieHeader = headers.getFirst("Cookie");
        if (cookieHeader != null) {
            for (String c : cookieHeader.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        this.body = new String(bodyBytes, StandardCharsets.UTF_8);
        this.bytes = bodyBytes;
        String type = headers.getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        Object parsed = null;
        if (lower.startsWith("multipart/")) {
            parseMultipart(type, bodyBytes);
        } else {
            String t = body.trim();
            if (t.startsWith("{")) {
                try {
                    parsed = new JSONObject(t);
                } catch (JSONException e) {
                    parsed = null;
                }
            } else if (t.startsWith("[")) {
                try {
                    parsed = new JSONArray(t);
                } catch (JSONException e) {
                    parsed = null;
                }
            } else if (lower.startsWith("application/x-www-form-urlencoded") || t.contains("=")) {
                parseUrlencoded(t, form);
            }
        }
        this.json = parsed;
    }

    /** A parameter from the query string, else from the form body, else from a JSON body; or null. */
    public String param(String name) {
        String v = query.get(name);
        if (v == null) {
            v = form.get(name);
        }
        if (v == null && json instanceof JSONObject && ((JSONObject) json).has(name)) {
            v = String.valueOf(((JSONObject) json).opt(name));
        }
        return v;
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    public int intParam(String name, int def) {
        String v = param(name);
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The JSON object body, or an empty object if the body is not one (never null). */
    public JSONObject json() {
        return json instanceof JSONObject ? (JSONObject) json : new JSONObject();
    }

    /** The JSON array body, or null. */
    public JSONArray jsonArray() {
        return json instanceof JSONArray ? (JSONArray) json : null;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The Host header as the app sent it ("127.0.0.1:port"). */
    public String host() {
        String h = headers.getFirst("Host");
        return h != null ? h : server.host();
    }

    /** The tenant the app names (tenantid parameter), else the seed's first tenant. */
    public JSONObject tenant() {
        return server.tenantOf(this);
    }

    /** The signed-in staff this request is made for, or null. */
    public JSONObject staff() {
        return server.staffOf(this);
    }

    /** Sets the reply's HTTP status. */
    public void status(int status) {
        this.status = status;
    }

    /** Sets the reply's content type. */
    public void contentType(String type) {
        this.contentType = type;
    }

    static void parseUrlencoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(String type, byte[] data) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = part.substring(9);
                if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(data, delim, 0); i >= 0; i = indexOf(data, delim, i + delim.length)) {
            marks.add(i);
        }
        for (int m = 0; m + 1 < marks.size(); m++) {
            int start = marks.get(m) + delim.length;
            int end = marks.get(m + 1);
            // skip the CRLF after the delimiter and the one before the next
            if (start + 1 < data.length && data[start] == '\r' && data[start + 1] == '\n') {
                start += 2;
            }
            if (end - 2 >= start && data[end - 2] == '\r' && data[end - 1] == '\n') {
                end -= 2;
            }
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) {
                continue;
            }
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[end - headEnd - 4];
            System.arraycopy(data, headEnd + 4, content, 0, content.length);
            String name = null, filename = null, ctype = null;
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (name == null) {
                continue;
            }
            if (filename != null) {
                files.put(name, new Upload(name, filename, ctype, content));
            } else {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
