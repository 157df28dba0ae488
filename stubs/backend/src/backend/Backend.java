package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's server stand-in: a plain HTTP server on 127.0.0.1:80 (the WYAPI hosts, mapped to this
 * machine by a hosts file) that answers the app's calls from state held in memory, seeded from
 * stubs/backend/seed.json (system property backend.seed).
 *
 * Replies are JSON {"Status": true|false, "Obj": ..., "Message": "..."}. A module's endpoints live
 * in a class of their own (AccountApi, CommonApi, ...) that registers them in the constructor
 * below; a route is the path up to the method name ("API/Account/GetToken"), matched without
 * regard to case, and whatever follows it ("/c1" in "API/CommunityInfo/GetBuildByCID/c1") is the
 * request's tail. Requests carry the caller's phone and token in the Tel and Token headers;
 * endpoints behind login read the caller through {@link Req#user()}.
 */
public class Backend {

    /** One endpoint: answers a request, usually with {@link #ok} or {@link #fail}. */
    public interface Endpoint {
        Reply handle(Req req) throws Exception;
    }

    /** What an endpoint answers: a status, a content type and the body. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Thrown by {@link Req#user()} when the Tel and Token headers name no logged-in user. */
    static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final JsonObject seed;
    private HttpServer server, hub; // hub: the chats' SignalR port (9780)
    private ExecutorService executor;

    // Shared state: the users, and the tokens and codes issued to phones.
    final List<Model.User> users;
    /** Sign tokens issued by GetToken, by phone (registered or not). */
    final Map<String, String> signTokens = new HashMap<>();
    /** Codes sent and not yet used, by phone. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** The last code sent to each phone, used or not. */
    private final Map<String, String> lastSms = new HashMap<>();

    final AccountApi account;
    final CommonApi common;
    public final FeeApi fee;
    public final OrdersApi orders;
    public final SettingsApi settings;
    public final MeterApi meter;
    public final VehicleApi vehicle;
    public ServicesApi services;
    public final EntranceGuardApi entranceGuard;
    public final CleanApi clean;
    public final NewPollingApi newPolling;
    final PollingApi polling;
    final PatrolApi patrol;

    public Backend() throws IOException {
        Path path = Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        users = seedList("Users", Model.User[].class);
        for (Model.User u : users) {
            if (u.SignToken != null) signTokens.put(u.Tel, u.SignToken);
        }
        account = new AccountApi(this);
        common = new CommonApi(this);
        new NoticesApi(this);
        fee = new FeeApi(this);
        orders = new OrdersApi(this);
        services = new ServicesApi(this);
        patrol = new PatrolApi(this);
        settings = new SettingsApi(this);
        meter = new MeterApi(this);
        vehicle = new VehicleApi(this);
        new ReportApi(this);
        entranceGuard = new EntranceGuardApi(this);
        new EntryApi(this);
        clean = new CleanApi(this);
        newPolling = new NewPollingApi(this);
        polling = new PollingApi(this);
        new InventoryApi(this);
    }

    /** Starts a stand-in on 127.0.0.1:80 with the seed's state. */
    public static Backend start() throws IOException {
        Backend b = new Backend();
        b.listen(9780);
        b.hub = b.server;
        b.listen(80);
        return b;
    }

    void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), port), 0);
        server.createContext("/", this::exchange);
        if (executor == null) executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        log("listening on " + System.getProperty("backend.host", "127.0.0.1") + ":" + port);
    }

    /**
     * A stand-in with the seed's state again, answering on the same server from now on (tests
     * start each case from the seed).
     */
    public synchronized Backend reset() throws IOException {
        Backend fresh = new Backend();
        fresh.server = server;
        fresh.executor = executor;
        fresh.hub = hub;
        for (HttpServer s : new HttpServer[]{server, hub}) {
            s.removeContext("/");
            s.createContext("/", fresh::exchange);
        }
        return fresh;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (hub != null) hub.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    public static void main(String[] args) throws IOException {
        Backend b = start();
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        for (Model.User u : b.users) {
            log("user " + u.Tel + " / " + u.Password + " (" + u.Name + ")");
        }
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String tel) {
        return lastSms.get(tel);
    }

    /** Trial applications received (申请试用), oldest first. */
    public synchronized List<Model.TrialApplication> trialApplications() {
        return new ArrayList<>(account.applications);
    }

    //region helpers for the endpoints
    /**
     * Registers an endpoint. Where modules share a path, each for its own rows, the later one
     * answers first and hands on, by answering null, a request for a row that is not its own.
     */
    void route(String path, Endpoint endpoint) {
        Endpoint earlier = routes.get(path.toLowerCase());
        routes.put(path.toLowerCase(), earlier == null ? endpoint : req -> {
            Reply reply = endpoint.handle(req);
            return reply != null ? reply : earlier.handle(req);
        });
    }

    /** A seed section as a mutable list (empty when the section is absent). */
    <T> List<T> seedList(String section, Class<T[]> type) {
        JsonElement e = seed.get(section);
        List<T> list = new ArrayList<>();
        if (e != null && !e.isJsonNull()) {
            for (T t : GSON.fromJson(e, type)) list.add(t);
        }
        return list;
    }

    /** A seed section as one object (null when absent). */
    <T> T seedObject(String section, Type type) {
        JsonElement e = seed.get(section);
        return e == null || e.isJsonNull() ? null : GSON.fromJson(e, type);
    }

    Model.User userByTel(String tel) {
        for (Model.User u : users) if (u.Tel.equals(tel)) return u;
        return null;
    }

    Model.User userById(String id) {
        for (Model.User u : users) if (u.Id.equals(id)) return u;
        return null;
    }

    /** Sends a code to the phone: kept for the check, and written to the log for a tester. */
    String sendSms(String tel) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        smsCodes.put(tel, code);
        lastSms.put(tel, code);
        log("SMS to " + tel + ": 验证码 " + code);
        return code;
    }

    /** Uses up the phone's code if it matches. */
    boolean useSms(String tel, String code) {
        String sent = smsCodes.get(tel);
        if (sent == null || !sent.equals(code)) return false;
        smsCodes.remove(tel);
        return true;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static Reply ok(Object obj) {
        return json(true, obj, "");
    }

    static Reply fail(String message) {
        return json(false, null, message);
    }

    /** A list as Obj, or null for an empty list (the app reads a null Obj as "nothing"). */
    static Object listOrNull(List<?> list) {
        return list.isEmpty() ? null : list;
    }

    static Reply json(boolean status, Object obj, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Status", status);
        m.put("Obj", obj);
        m.put("Message", message);
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    static Reply raw(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }
    //endregion

    //region the exchange
    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            log(ex.getRequestMethod() + " " + ex.getRequestURI());
            Endpoint endpoint = null;
            String key = req.path.toLowerCase();
            // The longest registered route that the path starts with, at a '/' boundary.
            while (true) {
                endpoint = routes.get(key);
                if (endpoint != null || key.indexOf('/') < 0) break;
                key = key.substring(0, key.lastIndexOf('/'));
            }
            if (endpoint == null) {
                reply = raw(404, "text/plain; charset=utf-8", ("no such endpoint: " + req.path).getBytes(StandardCharsets.UTF_8));
            } else {
                req.tail = req.path.length() > key.length() ? req.path.substring(key.length() + 1) : "";
                synchronized (this) {
                    try {
                        reply = endpoint.handle(req);
                    } catch (Refused r) {
                        reply = fail(r.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A request: path (without the leading '/'), tail, parameters (query and form), files. */
    final class Req {
        final String method;
        final String path;
        String tail = "";
        final String tel;
        final String token;
        final String host;
        private final com.sun.net.httpserver.Headers headers;
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, Model.Upload> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            while (p.startsWith("/")) p = p.substring(1);
            while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
            path = URLDecoder.decode(p, StandardCharsets.UTF_8);
            tel = nz(ex.getRequestHeaders().getFirst("Tel"));
            token = nz(ex.getRequestHeaders().getFirst("Token"));
            host = nz(ex.getRequestHeaders().getFirst("Host"));
            headers = ex.getRequestHeaders();
            parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = nz(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            }
        }

        /** A request header, "" when absent. */
        String header(String name) {
            return nz(headers.getFirst(name));
        }

        /** A parameter, "" when absent. */
        String param(String name) {
            return nz(params.get(name));
        }

        /** The logged-in caller named by the Tel and Token headers. */
        Model.User user() throws Refused {
            Model.User u = userByTel(tel);
            if (u == null || token.isEmpty()
                    || !(token.equals(u.Token) || token.equals(signTokens.get(u.Tel)))) {
                throw new Refused("登录已失效，请重新登录");
            }
            return u;
        }

        private void parseQuery(String q) {
            if (q == null || q.isEmpty()) return;
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // CRLF before the next delimiter
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                String name = attribute(headers, "name");
                String filename = attribute(headers, "filename");
                if (filename != null) {
                    Model.Upload up = new Model.Upload();
                    up.Name = filename;
                    up.ContentType = "application/octet-stream";
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) up.ContentType = line.substring(13).trim();
                    }
                    up.Bytes = data;
                    files.put(name, up);
                } else if (name != null) {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) key = ";" + name + "=\"";
        i = headers.indexOf(key);
        if (i < 0) return null;
        int from = i + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
    //endregion
}
