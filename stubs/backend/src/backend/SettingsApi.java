package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static backend.Backend.fail;
import static backend.Backend.listOrNull;
import static backend.Backend.ok;

/**
 * The settings module's endpoints: feedback, the entrance-guard keys kept for offline opening,
 * face enrolment (which communities have it, the staff's and residents' faces, a face device's
 * one-time password) and the lift-control key of a room (on the HTTPS host apifive, served by
 * {@link TlsFront}). Seed: the "Settings" section of seed.json.
 */
public final class SettingsApi {

    /** A door's key (KeyChain). */
    static final class Key {
        String Id;
        String Name;
        String CommunityId;
        String EntranceGuardId;
        String EntranceGuardPassword;
        Integer DeviceType;
    }

    /** A face device at a community's gate. */
    static final class FaceDevice {
        String Sn;
        String CommunityId;
    }

    /** An enrolled face: a staff member's own for a community, or a room's resident's. */
    public static final class Face {
        public String Id;
        public String CommunityId;
        public String RoomId;
        public String StaffId;
        public String Name;
        public String Tel;
        public String FileId;
        public String CreateDate;
    }

    /** A lift reader serving a room (TiKongInfoBean). */
    static final class Lift {
        List<String> Rooms = new ArrayList<>();
        String LName;
        String devMac;
        String devSN;
        String devEkey;
        Integer devType;
    }

    private static final class Seed {
        List<Key> KeyChains = new ArrayList<>();
        List<String> FaceCommunities = new ArrayList<>();
        List<FaceDevice> FaceDevices = new ArrayList<>();
        List<Face> Faces = new ArrayList<>();
        List<Lift> Lifts = new ArrayList<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Backend b;
    private final Seed seed;
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, String> devicePasswords = new LinkedHashMap<>();
    private int nextFace = 1;

    SettingsApi(Backend b) {
        this.b = b;
        Seed s = b.seedObject("Settings", Seed.class);
        seed = s == null ? new Seed() : s;
        nextFace = seed.Faces.size() + 1;
        TlsFront.start(System.getProperty("backend.host", "127.0.0.1"));

        b.route("API/Common/AppFeedback", this::appFeedback);
        b.route("API/EntranceGuard/GetGateCommunitylst", this::keys);
        b.route("API/CommunityInfo/GetPermissionAndFaceCommunity", this::faceCommunities);
        b.route("API/VerfiyFace/UploadFace", this::uploadFace);
        b.route("API/VerfiyFace/GetDevicePassword", this::devicePassword);
        b.route("LadderControl/APP_YZ_GetKey", this::liftKeys);
    }

    /** The door keys (EntranceGuardApi adds its card doors and changes registered ones). */
    List<Key> keyChains() {
        return seed.KeyChains;
    }

    //region for tests
    /** Feedback received, oldest first: each its parameters. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Faces enrolled, seeded ones first. */
    public synchronized List<Face> faces() {
        return new ArrayList<>(seed.Faces);
    }

    /** Offers another app version from now on (GetAppVersion). */
    public synchronized void offerVersion(int code, String name) {
        Model.Version v = new Model.Version();
        v.VersionCode = code;
        v.VersionName = name;
        v.DownloadUrl = "http://wyapi.backend.example/Download/Property-" + name + ".apk";
        b.common.version = v;
    }
    //endregion

    /** AppFeedback (Content, AppVersion, AppSystem, AppSystemVersion, AppType, UserId, UserName). */
    private Backend.Reply appFeedback(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        if (req.param("Content").trim().isEmpty()) return fail("反馈内容不能为空");
        if (!u.Id.equals(req.param("UserId"))) return fail("用户不一致");
        Map<String, String> f = new LinkedHashMap<>(req.params);
        f.put("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        feedback.add(f);
        Backend.log("feedback from " + u.Tel + ": " + f);
        return ok(null);
    }

    private boolean mayWorkIn(Model.User u, String communityId) {
        return u.Communities.contains(communityId);
    }

    /** GetGateCommunitylst/{communityId}: the community's door keys. Obj: KeyChain[] or null. */
    private Backend.Reply keys(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        if (!mayWorkIn(u, req.tail)) return fail("无该小区权限");
        List<Key> list = new ArrayList<>();
        for (Key k : seed.KeyChains) {
            if (req.tail.equals(k.CommunityId)) list.add(k);
        }
        return ok(listOrNull(list));
    }

    /**
     * GetPermissionAndFaceCommunity/{staffId}: the staff member's communities where face entry is
     * open, each with the staff member's own face id there (FaceMemberId) once enrolled.
     * Obj: FeeQuery[] or null.
     */
    private Backend.Reply faceCommunities(Backend.Req req) throws Backend.Refused {
        req.user();
        Model.User staff = b.userById(req.tail);
        if (staff == null) return fail("用户不存在");
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : staff.Communities) {
            Model.Place c = b.common.place(b.common.communities, id);
            if (c == null || !seed.FaceCommunities.contains(id)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", c.Id);
            m.put("Name", c.Name);
            m.put("PropertyId", c.Pid);
            m.put("FaceMemberId", null);
            for (Face f : seed.Faces) {
                if (staff.Id.equals(f.StaffId) && id.equals(f.CommunityId)) m.put("FaceMemberId", f.Id);
            }
            list.add(m);
        }
        return ok(listOrNull(list));
    }

    /**
     * UploadFace (multipart "file", CommunityID, RoomID, Name, Tel): enrols a face, replacing the
     * same person's earlier one there. Without RoomID it is the caller's own. Obj: the face's id.
     */
    private Backend.Reply uploadFace(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        Model.Upload photo = req.files.get("file");
        if (photo == null || photo.Bytes.length == 0) return fail("没有收到照片");
        String community = req.param("CommunityID");
        if (!seed.FaceCommunities.contains(community) || !mayWorkIn(u, community)) return fail("该小区未开通人脸识别");
        String room = req.param("RoomID");
        Face face = new Face();
        face.CommunityId = community;
        if (room.isEmpty()) {
            face.StaffId = u.Id;
            face.Name = u.Name;
            face.Tel = u.Tel;
        } else {
            if (req.param("Name").isEmpty()) return fail("住户信息不完整");
            face.RoomId = room;
            face.Name = req.param("Name");
            face.Tel = req.param("Tel");
        }
        seed.Faces.removeIf(f -> f.CommunityId.equals(face.CommunityId)
                && (face.StaffId != null ? face.StaffId.equals(f.StaffId)
                : face.RoomId.equals(f.RoomId) && face.Name.equals(f.Name)));
        photo.Id = "face-photo-" + nextFace;
        b.common.files.put(photo.Id, photo);
        face.Id = "fm" + (nextFace++);
        face.FileId = photo.Id;
        face.CreateDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        seed.Faces.add(face);
        Backend.log("face " + face.Id + " of " + face.Name + " at " + community + (room.isEmpty() ? "" : " room " + room));
        return ok(face.Id);
    }

    /**
     * GetDevicePassword (DeviceSn, Timestamp): a one-time password for a face device of one of the
     * caller's communities. Obj: {Password}.
     */
    private Backend.Reply devicePassword(Backend.Req req) throws Backend.Refused {
        Model.User u = req.user();
        for (FaceDevice d : seed.FaceDevices) {
            if (d.Sn.equals(req.param("DeviceSn"))) {
                if (!mayWorkIn(u, d.CommunityId)) return fail("无该设备权限");
                if (req.param("Timestamp").isEmpty()) return fail("二维码已失效");
                String password = String.format("%06d", RANDOM.nextInt(1_000_000));
                devicePasswords.put(d.Sn, password);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Password", password);
                return ok(m);
            }
        }
        return fail("设备不存在");
    }

    /**
     * LadderControl/APP_YZ_GetKey?RoomID= (on apifive, headers Token = the caller's phone and
     * CardNo = its login token, as TiKongServices sends them): the room's lift readers.
     * Reply: {Status, Data: {Valid, Obj: TiKongInfoBean[] or null}}.
     */
    private Backend.Reply liftKeys(Backend.Req req) {
        Map<String, Object> reply = new LinkedHashMap<>();
        Map<String, Object> data = new LinkedHashMap<>();
        Model.User u = b.userByTel(req.header("Token"));
        String token = req.header("CardNo");
        boolean valid = u != null && !token.isEmpty() && (token.equals(u.Token) || token.equals(b.signTokens.get(u.Tel)));
        reply.put("Status", true);
        data.put("Valid", valid);
        List<Map<String, Object>> list = new ArrayList<>();
        if (valid) {
            for (Lift l : seed.Lifts) {
                if (!l.Rooms.contains(req.param("RoomID"))) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("LName", l.LName);
                m.put("devMac", l.devMac);
                m.put("devSN", l.devSN);
                m.put("devEkey", l.devEkey);
                m.put("devType", l.devType);
                list.add(m);
            }
        }
        data.put("Obj", listOrNull(list));
        reply.put("Data", data);
        reply.put("Message", valid ? "" : "登录已失效");
        return Backend.raw(200, "application/json; charset=utf-8", Backend.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * HTTPS on port 443 of the stand-in's address, for the app's one https host
     * (apifive.backend.example): a key made at start with the JDK's keytool, trusted by this JVM
     * (javax.net.ssl.trustStore: the JDK's CAs and this key's certificate), and each request
     * passed on to the stand-in's port 80. Without keytool or the port, the lift key's request
     * fails as a network failure does.
     */
    static final class TlsFront {
        private static HttpsServer server;
        private static String target;

        static synchronized void start(String host) {
            if (server != null) return;
            try {
                Path dir = Files.createTempDirectory("backend-tls");
                Path keyFile = dir.resolve("apifive.p12");
                char[] password = "changeit".toCharArray();
                String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
                Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "apifive", "-keyalg", "RSA",
                        "-keysize", "2048", "-validity", "30", "-dname", "CN=apifive.backend.example",
                        "-ext", "SAN=dns:apifive.backend.example", "-storetype", "PKCS12",
                        "-keystore", keyFile.toString(), "-storepass", "changeit", "-keypass", "changeit")
                        .redirectErrorStream(true).start();
                p.getInputStream().transferTo(OutputStream.nullOutputStream());
                if (p.waitFor() != 0) throw new IOException("keytool exited with " + p.exitValue());
                KeyStore key = KeyStore.getInstance(keyFile.toFile(), password);
                KeyStore trust = KeyStore.getInstance("PKCS12");
                trust.load(null, null);
                File cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toFile();
                if (cacerts.isFile()) {
                    KeyStore jdk = KeyStore.getInstance(cacerts, password);
                    for (String alias : Collections.list(jdk.aliases())) {
                        if (jdk.isCertificateEntry(alias)) trust.setCertificateEntry(alias, jdk.getCertificate(alias));
                    }
                }
                trust.setCertificateEntry("apifive-backend-stand-in", key.getCertificate("apifive"));
                Path trustFile = dir.resolve("trust.p12");
                try (OutputStream out = Files.newOutputStream(trustFile)) {
                    trust.store(out, password);
                }
                System.setProperty("javax.net.ssl.trustStore", trustFile.toString());
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                // Set before any TLS context of this JVM takes its default trust (as the server's
                // own does below).
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(key, password);
                // The first provider's TLS (under Robolectric, Conscrypt's, as the app's client uses).
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(kmf.getKeyManagers(), null, null);

                HttpsServer s = HttpsServer.create(new InetSocketAddress(host, 443), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(context));
                s.createContext("/", TlsFront::forward);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-tls");
                    t.setDaemon(true);
                    return t;
                }));

                target = "http://" + host + ":80";
                s.start();
                server = s;
                Runtime.getRuntime().addShutdownHook(new Thread(() -> s.stop(0)));
                Backend.log("HTTPS on " + host + ":443 for apifive.backend.example");
            } catch (Exception e) {
                Backend.log("no HTTPS on 443 (the lift key's request will fail): " + e);
            }
        }

        /** Passes the request on to the plain stand-in, with the caller's headers and body. */
        private static void forward(HttpExchange ex) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(target + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                for (String v : h.getValue()) c.addRequestProperty(h.getKey(), v);
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) in.transferTo(reply);
            String type = c.getContentType();
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, reply.size() == 0 ? -1 : reply.size());
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.toByteArray());
            }
        }
    }
}
