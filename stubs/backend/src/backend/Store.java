// Backend stand-in (test support, not app code): in-memory state (accounts, tokens, favourites, catalogue, works, chats, search, analytics).
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State of the backend stand-in (test support, not app code): accounts, JWT-shaped tokens,
 * favourites, the template catalogue and filters (seeded from stubs/backend/templates.json),
 * own works, chat records, uploaded files, search counts and analytics batches. All in memory,
 * guarded by this object's lock; lost on Backend.stop().
 */
final class Store {
    static final String TEST_PHONE = "13800000000";
    static final String TEST_PASSWORD = "pass1234";
    static final String TEST_USER_ID = "751431350";
    static final String TEST_NICKNAME = "测试用户";

    static final class User {
        String username;
        String nickname;
        String tel;
        String salt;
        String passwordHash;
        final List<String> avatars = new ArrayList<>();
        final List<Fav> favs = new ArrayList<>();
        final List<Work> works = new ArrayList<>();
        final List<ChatRecord> chats = new ArrayList<>();
    }

    static final class Fav {
        long templateId;
        long imageId;
        String imagePath;
    }

    static final class Work {
        long imageId;
        String imagePath;
    }

    static final class ChatRecord {
        long recordId;
        String userText;
        String modelText;
        final List<String> imagePaths = new ArrayList<>();
    }

    static final class Template {
        long templateId;
        String name;
        String creator;
        final List<String> tags = new ArrayList<>();
        JSONObject contact;
        final List<Model> models = new ArrayList<>();

        String coverPath() {
            return "/templates/" + templateId + "/cover.webp";
        }
    }

    static final class Model {
        long imageId;
        long templateId;
        final List<String> hints = new ArrayList<>();

        String imagePath() {
            return "/templates/" + templateId + "/" + imageId + ".webp";
        }
    }

    static final class Blob {
        final String contentType;
        final byte[] bytes;

        Blob(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Template> templates = new ArrayList<>();
    final List<JSONObject> filters = new ArrayList<>();
    final Map<String, Blob> uploads = new LinkedHashMap<>();
    private final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    private final List<JSONArray> analytics = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final byte[] secret = new byte[32];
    private final SecureRandom random = new SecureRandom();
    volatile long tokenTtlSeconds = 7 * 24 * 3600;
    private long nextUserId = Long.parseLong(TEST_USER_ID) + 1;
    private long nextWorkId = 10001;
    private long nextRecordId = 1;
    private long nextUploadId = 1;

    Store() throws Exception {
        random.nextBytes(secret);
        loadSeed();
        User u = new User();
        u.username = TEST_USER_ID;
        u.nickname = TEST_NICKNAME;
        u.tel = TEST_PHONE;
        setPassword(u, TEST_PASSWORD);
        users.put(u.username, u);
    }

    /** Reads templates.json: -Dbackend.templates=FILE, else stubs/backend/templates.json above user.dir. */
    private void loadSeed() throws Exception {
        File f = null;
        String prop = System.getProperty("backend.templates");
        if (prop != null) {
            f = new File(prop);
        } else {
            for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
                File c = new File(d, "stubs/backend/templates.json");
                if (c.isFile()) {
                    f = c;
                    break;
                }
            }
        }
        if (f == null || !f.isFile()) {
            throw new IllegalStateException("templates.json not found (set -Dbackend.templates=...)");
        }
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        JSONArray ts = seed.getJSONArray("templates");
        for (int i = 0; i < ts.length(); i++) {
            JSONObject o = ts.getJSONObject(i);
            Template t = new Template();
            t.templateId = o.getLong("templateId");
            t.name = o.getString("templateName");
            t.creator = o.optString("creatorName", null);
            JSONArray tags = o.optJSONArray("tags");
            for (int j = 0; tags != null && j < tags.length(); j++) {
                t.tags.add(tags.getString(j));
            }
            t.contact = o.getJSONObject("contact");
            JSONArray ms = o.getJSONArray("models");
            for (int j = 0; j < ms.length(); j++) {
                JSONObject mo = ms.getJSONObject(j);
                Model m = new Model();
                m.imageId = mo.getLong("imageId");
                m.templateId = t.templateId;
                JSONArray hints = mo.optJSONArray("hints");
                for (int k = 0; hints != null && k < hints.length(); k++) {
                    m.hints.add(hints.getString(k));
                }
                t.models.add(m);
            }
            templates.add(t);
        }
        JSONArray fs = seed.getJSONArray("filters");
        for (int i = 0; i < fs.length(); i++) {
            filters.add(fs.getJSONObject(i));
        }
    }

    // ---------------------------------------------------------------- accounts

    synchronized User userByTel(String tel) {
        for (User u : users.values()) {
            if (u.tel != null && u.tel.equals(tel)) {
                return u;
            }
        }
        return null;
    }

    synchronized User register(String tel) {
        User u = new User();
        u.username = String.valueOf(nextUserId++);
        u.tel = tel;
        u.nickname = "用户" + tel.substring(Math.max(0, tel.length() - 4));
        users.put(u.username, u);
        return u;
    }

    void setPassword(User u, String password) {
        byte[] s = new byte[8];
        random.nextBytes(s);
        u.salt = hex(s);
        u.passwordHash = hash(u.salt, password);
    }

    boolean checkPassword(User u, String password) {
        return u.passwordHash != null && MessageDigest.isEqual(
                u.passwordHash.getBytes(StandardCharsets.UTF_8), hash(u.salt, password).getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    JSONObject detail(User u) throws Exception {
        return new JSONObject().put("username", u.username).put("nickname", u.nickname).put("tel", u.tel);
    }

    // ---------------------------------------------------------------- tokens

    /**
     * JWT: base64url(header).base64url(payload).base64url(HMAC-SHA256). The payload JSON holds
     * username, tel, iat and exp (seconds). ProfileFragment decodes the payload with Android's
     * Base64.DEFAULT, which skips '-' and '_' and dislikes missing padding, so blanks are inserted
     * between JSON tokens until the base64url text uses only characters both alphabets share and
     * needs no padding (the JSON means the same).
     */
    synchronized String issueToken(String username, long ttlSeconds) {
        try {
            User u = users.get(username);
            long now = System.currentTimeMillis() / 1000;
            String[] keys = {"username", "tel", "iat", "exp"};
            Object[] vals = {username, u == null ? "" : u.tel, now, now + ttlSeconds};
            String payload = null;
            for (int attempt = 0; attempt < 100000; attempt++) {
                StringBuilder sb = new StringBuilder("{");
                for (int i = 0; i < keys.length; i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    sb.append(blanks(attempt)).append(JSONObject.quote(keys[i])).append(blanks(attempt)).append(':')
                            .append(blanks(attempt)).append(vals[i] instanceof String ? JSONObject.quote((String) vals[i]) : vals[i]);
                }
                sb.append(blanks(attempt)).append('}');
                String enc = b64(sb.toString().getBytes(StandardCharsets.UTF_8));
                if (sb.toString().getBytes(StandardCharsets.UTF_8).length % 3 == 0
                        && enc.indexOf('-') < 0 && enc.indexOf('_') < 0) {
                    payload = enc;
                    break;
                }
            }
            if (payload == null) {
                throw new IllegalStateException("no clean payload");
            }
            String head = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
            String signing = head + "." + payload;
            return signing + "." + b64(hmac(signing));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String blanks(int attempt) {
        return attempt == 0 ? "" : " ".repeat(random.nextInt(3));
    }

    private byte[] hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** The user a token names if its signature holds, it has not expired and the user exists. */
    synchronized User verify(String token) {
        if (token == null) {
            return null;
        }
        String[] p = token.trim().split("\\.");
        if (p.length != 3) {
            return null;
        }
        try {
            byte[] sig = Base64.getUrlDecoder().decode(p[2]);
            if (!MessageDigest.isEqual(sig, hmac(p[0] + "." + p[1]))) {
                return null;
            }
            JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8));
            if (System.currentTimeMillis() / 1000 > payload.getLong("exp")) {
                return null;
            }
            return users.get(payload.getString("username"));
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- catalogue

    synchronized Template template(long id) {
        for (Template t : templates) {
            if (t.templateId == id) {
                return t;
            }
        }
        return null;
    }

    synchronized Model model(long imageId) {
        for (Template t : templates) {
            for (Model m : t.models) {
                if (m.imageId == imageId) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Number of users who favourited an image of the template. */
    synchronized int favoriteCount(Template t) {
        int n = 0;
        for (User u : users.values()) {
            for (Fav f : u.favs) {
                if (f.templateId == t.templateId) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** E12 entry. */
    synchronized JSONObject templateJson(Template t) throws Exception {
        JSONArray models = new JSONArray();
        for (Model m : t.models) {
            models.put(new JSONObject().put("imageId", m.imageId).put("imagePath", m.imagePath()));
        }
        JSONObject o = new JSONObject()
                .put("templateId", t.templateId)
                .put("templateName", t.name)
                .put("coverPath", t.coverPath())
                .put("favoriteCount", favoriteCount(t))
                .put("models", models)
                .put("contact", new JSONObject(t.contact.toString()));
        if (t.creator != null) {
            o.put("creatorName", t.creator);
        }
        return o;
    }

    /** Every path the catalogue hands out (covers and model images). */
    synchronized boolean isCataloguePath(String path) {
        for (Template t : templates) {
            if (t.coverPath().equals(path)) {
                return true;
            }
            for (Model m : t.models) {
                if (m.imagePath().equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- uploads / ids

    synchronized String storeUpload(String dir, String ext, String contentType, byte[] bytes) {
        String path = dir + "/" + (nextUploadId++) + ext;
        uploads.put(path, new Blob(contentType, bytes));
        return path;
    }

    synchronized long nextWorkId() {
        return nextWorkId++;
    }

    synchronized long nextRecordId() {
        return nextRecordId++;
    }

    synchronized void countSearch(String keyword) {
        searchCounts.merge(keyword, 1, Integer::sum);
    }

    synchronized Map<String, Integer> searchCounts() {
        return new LinkedHashMap<>(searchCounts);
    }

    synchronized void addAnalytics(JSONArray batch) {
        analytics.add(batch);
    }

    synchronized List<JSONArray> analyticsBatches() {
        return Collections.unmodifiableList(new ArrayList<>(analytics));
    }

    synchronized void addFeedback(JSONObject entry) {
        feedback.add(entry);
    }

    synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    synchronized void logRequest(String line) {
        requests.add(line);
    }

    synchronized List<String> requestLog() {
        return new ArrayList<>(requests);
    }

    // ---------------------------------------------------------------- JSON views (also for tests)

    synchronized JSONObject userJson(String username) {
        User u = users.get(username);
        if (u == null) {
            return null;
        }
        try {
            return detail(u).put("hasPassword", u.passwordHash != null).put("avatars", new JSONArray(u.avatars));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized JSONArray favoritesJson(String username) {
        JSONArray a = new JSONArray();
        User u = users.get(username);
        if (u == null) {
            return a;
        }
        try {
            for (Fav f : u.favs) {
                a.put(new JSONObject().put("templateId", f.templateId).put("imageId", f.imageId).put("imagePath", f.imagePath));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return a;
    }

    synchronized JSONArray worksJson(String username) {
        JSONArray a = new JSONArray();
        User u = users.get(username);
        if (u == null) {
            return a;
        }
        try {
            for (int i = u.works.size() - 1; i >= 0; i--) {
                Work w = u.works.get(i);
                a.put(new JSONObject().put("imageId", w.imageId).put("imagePath", w.imagePath));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return a;
    }

    synchronized JSONArray chatJson(String username) {
        JSONArray a = new JSONArray();
        User u = users.get(username);
        if (u == null) {
            return a;
        }
        try {
            for (ChatRecord r : u.chats) {
                JSONArray imgs = new JSONArray();
                for (String p : r.imagePaths) {
                    imgs.put(new JSONObject().put("imagePath", p));
                }
                a.put(new JSONObject().put("recordId", r.recordId).put("userText", r.userText)
                        .put("modelText", r.modelText).put("userImages", imgs));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return a;
    }
}
