package com.cyvonia.cam.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the company backend that the app talks to (the paths of
 * {@code phone/util/RequestURL.Path}, {@code communication/http/CommuPath}); the real one can't be
 * had here. A JDK {@code com.sun.net.httpserver} server on 127.0.0.1, memory only.
 *
 * <h3>Use</h3>
 * <pre>
 *   StubServer server = new StubServer().start(0);   // 0 = a free port
 *   server.url();    // "http://127.0.0.1:PORT"  -> the app's homeurl setting
 *   server.host();   // "127.0.0.1:PORT"         -> tenant "host" (the app prefixes http://)
 *   server.stop();
 *   java ... com.cyvonia.cam.server.StubServer [port]   (port also from -Dcam.server.port; default free)
 * </pre>
 * Times are read and written (days, "HH:mm" texts) in the default zone, which is the app's
 * (GMT+8): the tests and the start command run the device in it (surefire's argLine), main sets it.
 *
 * <h3>Writing a module (for the part workers)</h3>
 * One class per module of the app: {@code com.cyvonia.cam.server.module.XxxModule implements
 * Module}, public no-arg constructor. It is found by scanning that package on the class path; in
 * {@code register(server)} it calls
 * <pre>
 *   server.on("/mobile/leavelist", req -> { ... return JSONObject | JSONArray | String | byte[]; });
 * </pre>
 * The path is the {@code RequestURL.Path} value (without host and query), matched exactly. For
 * paths that the app extends with segments, register "/x/*": it answers "/x" and "/x/2024/05"
 * (the tail "/2024/05" is {@code req.rest}) when no exact path matches. Paths that the app writes with "&"
 * and no "?" ("/sntp&timestamp=...") are split at the first "&".
 * <ul>
 * <li>{@link Request}: {@code req.param(name)} (query, then form body, then JSON body),
 * {@code req.query}, {@code req.form}, {@code req.json()} (JSON object body, never null),
 * {@code req.jsonArray()}, {@code req.files} (multipart files: filename, contentType, data),
 * {@code req.cookies}, {@code req.header(n)}, {@code req.staff()} (the signed-in staff row or
 * null), {@code req.tenant()} (tenant row), {@code req.store}, {@code req.status(code)}.</li>
 * <li>{@link Store} ({@code server.store()}): tables of JSONObject rows with a string "id":
 * {@code table(name)}, {@code all(name)}, {@code insert(name,row)}, {@code get(name,id)},
 * {@code find(name,key,value)}, {@code findAll(...)}, {@code where(name, row -> ...)},
 * {@code remove(name,id)}, {@code newId()}, {@code setting(name)}. Seed rows come from
 * {@code seed.json} beside this class (top-level arrays = tables, objects = settings). Tables
 * of the seed: tenants, depts, staffs (id, name, cellphone, password, deptid, ismanager...),
 * leavetypes, rules, functions; add your own rows there under {@code flock /tmp/cam/seed.lock}.</li>
 * <li>Answers: {@link #ok()} = {"retcode":0} (what the app's Helper.check accepts), then put your
 * keys; {@link #fail(int, String)} = {"retcode":code,"explanation":text} (the app shows
 * "explanation"). {@link #log(String)} prints a line to the server's log.</li>
 * <li>Who is signed in: the app sends its identity in every query ({@code verifytype},
 * {@code verifycontent} = phone number (type 0) or bound device code (type 1), {@code tenantid})
 * and the tenant's "inst" cookie. {@link #staffOf} finds the staff from the "devices" table
 * (deviceid -&gt; staffid, written at binding: /bind with the SMS code, or /mobile/eipcheck with
 * name and password) or from the phone number of a staff who has a bound device; a phone that is
 * staff in two companies signs in as its staff row in the company the request names.</li>
 * <li>Red dots of the workbench (/mobile/apply/functionred): a module that knows a count
 * registers {@code server.counter(FunctionUtil type, staff -> count)}, e.g. leave approval (3)
 * counts the leave requests waiting for that staff.</li>
 * </ul>
 * Sign-in as the seed sets it up: tenant "pwdlogin" true means that after binding the app is asked
 * for the staff's password once (/mobile answers 301, then /mobile with "pwd"; wrong: 303).
 * The staff's workbench: the "functions" of the staff row (FunctionUtil type numbers), sent in the
 * /mobile answer as "functions" and as the config2/config3 bits that FunctionConfigUtil2/3 read.
 * Every request is logged as "METHOD path?query -> status"; unknown paths answer 404 and are
 * logged as "UNHANDLED". {@link #logLines()} keeps the log for tests.
 */
public class StubServer {

    public static final String SEED = "com/cyvonia/cam/server/seed.json";
    public static final String MODULE_PACKAGE = "com.cyvonia.cam.server.module";

    private final Store store;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;
    private ExecutorService executor;

    /** A server with the seed data and every module found in {@link #MODULE_PACKAGE}. */
    public StubServer() {
        this(Store.fromResource(SEED));
    }

    public StubServer(Store store) {
        this.store = store;
        for (Module m : findModules()) {
            m.register(this);
        }
    }

    /** Registers (or replaces) the handler of a path. */
    public StubServer on(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            log("path registered twice, last one wins: " + path);
        }
        return this;
    }

    public boolean handles(String path) {
        return routes.containsKey(path);
    }

    public Store store() {
        return store;
    }

    /** Starts listening on 127.0.0.1 (port 0 = a free port). */
    public synchronized StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        log("listening on " + url() + " with " + routes.size() + " paths");
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:PORT". */
    public String host() {
        return "127.0.0.1:" + port();
    }

    /** "http://127.0.0.1:PORT". */
    public String url() {
        return "http://" + host();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** Prints a line to the server's log (stdout) and keeps it. */
    public void log(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    /** The log so far. */
    public List<String> logLines() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** {"retcode":0}: success as the app checks it. */
    public static JSONObject ok() {
        try {
            return new JSONObject().put("retcode", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {"retcode":code,"explanation":text}: a refusal with the text the app shows. */
    public static JSONObject fail(int code, String explanation) {
        try {
            return new JSONObject().put("retcode", code).put("explanation", explanation);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tenant the request names by tenantid (or by its inst cookie), else the first one. */
    public JSONObject tenantOf(Request req) {
        String id = req.param("tenantid");
        JSONObject t = id == null ? null : store.find("tenants", "tenantid", id);
        if (t == null && req.cookies.get("inst") != null) {
            t = store.find("tenants", "inst", req.cookies.get("inst"));
        }
        if (t == null && !store.table("tenants").isEmpty()) {
            t = store.all("tenants").get(0);
        }
        return t;
    }

    /** The signed-in staff of the request, or null (see the class comment). */
    public JSONObject staffOf(Request req) {
        String content = req.param("verifycontent");
        if (content != null && !content.isEmpty()) {
            JSONObject device = store.find("devices", "deviceid", content);
            if (device != null) {
                JSONObject s = store.get("staffs", device.optString("staffid"));
                JSONObject t = tenantOf(req);
                // a phone that is staff in two companies: its staff row in the company the request names
                if (s != null && t != null && !s.optString("cellphone").isEmpty()) {
                    for (JSONObject other : store.findAll("staffs", "cellphone", s.optString("cellphone"))) {
                        if (other.optString("tenantid").equals(t.optString("tenantid"))) {
                            return other;
                        }
                    }
                }
                return s;
            }
            JSONObject s = store.find("staffs", "cellphone", content);
            if (s != null && store.find("devices", "staffid", s.optString("id")) != null) {
                return s;
            }
        }
        return null;
    }

    /** Counts one workbench function's red dot for a staff. */
    public interface Counter {
        int count(JSONObject staff);
    }

    private final Map<Integer, Counter> counters = new ConcurrentHashMap<>();

    /** Registers the red-dot count of a workbench function (a FunctionUtil type number). */
    public StubServer counter(int function, Counter counter) {
        counters.put(function, counter);
        return this;
    }

    /** The registered red-dot counters by function. */
    public Map<Integer, Counter> counters() {
        return counters;
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String rawPath = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        int amp = rawPath.indexOf('&');
        if (amp >= 0) {
            String tail = rawPath.substring(amp + 1);
            rawQuery = rawQuery == null ? tail : tail + "&" + rawQuery;
            rawPath = rawPath.substring(0, amp);
        }
        String path = URLDecoder.decode(rawPath, "UTF-8");
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String matched = path;
        Handler handler = routes.get(path);
        if (handler == null) {
            handler = routes.get(path + "/*");
        }
        while (handler == null && matched.lastIndexOf('/') > 0) {
            matched = matched.substring(0, matched.lastIndexOf('/'));
            handler = routes.get(matched + "/*");
        }
        if (handler == null) {
            matched = path;
        }
        String line = method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery);
        int status;
        byte[] out;
        String type;
        try {
            byte[] body = Request.readAll(ex.getRequestBody());
            if (handler == null) {
                log(masked("UNHANDLED " + line));
                status = 404;
                out = fail(404, "no such path: " + path).toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else {
                Request req = new Request(this, method, matched, path.substring(matched.length()),
                        rawQuery, ex.getRequestHeaders(), body);
                Object result = handler.handle(req);
                status = result == null ? 404 : req.status;
                if (result instanceof byte[]) {
                    out = (byte[]) result;
                    type = req.contentType != null ? req.contentType : "application/octet-stream";
                } else if (result instanceof JSONObject || result instanceof JSONArray) {
                    out = result.toString().getBytes(StandardCharsets.UTF_8);
                    type = req.contentType != null ? req.contentType : "application/json; charset=utf-8";
                } else {
                    out = (result == null ? "" : result.toString()).getBytes(StandardCharsets.UTF_8);
                    type = req.contentType != null ? req.contentType : "text/plain; charset=utf-8";
                }
                log(masked(line + " -> " + status + (body.length > 0 && body.length < 400
                        ? " body " + new String(body, StandardCharsets.UTF_8) : "")));
            }
        } catch (Throwable t) {
            log(masked(line + " -> 500 " + t));
            t.printStackTrace();
            status = 500;
            out = fail(500, String.valueOf(t.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cam-Charset", "utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (out.length > 0) {
                os.write(out);
            }
        }
    }

    /** Passwords and codes sent by the app are not written to the log. */
    private static String masked(String line) {
        return line.replaceAll("(\"(?:pwd|password|srcpwd|newpwd)\"\\s*:\\s*\")[^\"]*", "$1***")
                .replaceAll("([?&](?:verifycode|pwd|password)=)[^&\\s]*", "$1***");
    }

    /** Instances of every Module class in {@link #MODULE_PACKAGE}, in name order. */
    static List<Module> findModules() {
        TreeSet<String> names = new TreeSet<>();
        String dir = MODULE_PACKAGE.replace('.', '/');
        ClassLoader cl = StubServer.class.getClassLoader();
        try {
            Enumeration<URL> urls = cl.getResources(dir);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).listFiles();
                    if (files != null) {
                        for (File f : files) {
                            addClassName(names, f.getName());
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String n = entries.nextElement().getName();
                        if (n.startsWith(dir + "/") && n.indexOf('/', dir.length() + 1) < 0) {
                            addClassName(names, n.substring(dir.length() + 1));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot scan " + MODULE_PACKAGE, e);
        }
        List<Module> modules = new ArrayList<>();
        for (String n : names) {
            try {
                Class<?> c = Class.forName(MODULE_PACKAGE + "." + n, true, cl);
                if (Module.class.isAssignableFrom(c) && !c.isInterface()
                        && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
                    modules.add((Module) c.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("module " + n + " cannot be made", e);
            }
        }
        return modules;
    }

    private static void addClassName(TreeSet<String> names, String file) {
        if (file.endsWith(".class") && !file.contains("$")) {
            names.add(file.substring(0, file.length() - 6));
        }
    }

    /** Starts the server: port from the first argument or -Dcam.server.port, else a free one. */
    public static void main(String[] args) throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        int port = Integer.getInteger("cam.server.port", 0);
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        StubServer server = new StubServer().start(port);
        System.out.println("server address: " + server.url());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
