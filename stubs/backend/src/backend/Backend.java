// Backend stand-in (test support, not app code): server, forward proxy and TLS for all of the app's servers; start/stop and test accessors.
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for every server the app talks to (test support, not app code). One small HTTP/1.1
 * server on 127.0.0.1 that is also a forward proxy: start() points the JVM's standard proxy
 * properties (http.proxyHost/Port, https.proxyHost/Port) at it, so the app's URL literals stay as
 * written and every OkHttp client and HttpURLConnection (Glide) sends its requests here.
 * Plain http arrives in absolute form ("GET http://api.example:9090/x HTTP/1.1"); https arrives
 * as CONNECT host:port, answered with 200 and then TLS with a certificate for that host signed by
 * a CA generated at start (okhttp-tls HeldCertificate) that the JVM is told to trust through
 * javax.net.ssl.trustStore (a PKCS12 file in a temp directory). Requests for any host that is not
 * one of the app's placeholder hosts get 502; nothing is ever forwarded to the network.
 * Routing is by path (no two hosts share an API path); see {@link Routes} for the backend,
 * {@link AiServices} for the AI stand-ins and {@link Media} for images and filter packs.
 */
public final class Backend {
    /** Placeholder hosts this stand-in answers for; anything else gets 502. */
    static final String[] HOSTS = {
            "api.example", "server.example", "chat.example", "search.service.example",
            "api.posecam.example", "app.photohelper.example", "media.example", "cdn.example",
            "assets.example", "images.example", "photos.example", "api.photo-service.example",
            "docs.example", "203.0.113.10"};
    static final String[] PROXY_PROPS = {
            "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
            "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
    static final String TRUST_PASSWORD = "backend";

    private static Backend instance;

    public final Store store;
    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final SSLSocketFactory serverTls;
    private final Map<String, String> savedProps = new HashMap<>();
    private final Map<String, String> ownProps = new HashMap<>();
    private final SSLSocketFactory clientTls;
    private final SSLSocketFactory savedHttpsFactory;
    private volatile boolean running = true;

    private Backend() throws Exception {
        store = new Store();
        HeldCertificate root = new HeldCertificate.Builder()
                .certificateAuthority(0)
                .commonName("Backend stand-in CA")
                .build();
        HeldCertificate.Builder server = new HeldCertificate.Builder()
                .commonName("api.example")
                .signedBy(root);
        for (String h : HOSTS) {
            server.addSubjectAlternativeName(h);
        }
        HeldCertificate serverCert = server.build();
        serverTls = new HandshakeCertificates.Builder()
                .heldCertificate(serverCert, root.certificate())
                .build().sslSocketFactory();

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend-stand-in-ca", root.certificate());
        File trustFile = File.createTempFile("backend-truststore", ".p12");
        trustFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, TRUST_PASSWORD.toCharArray());
        }
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));

        for (String p : PROXY_PROPS) {
            savedProps.put(p, System.getProperty(p));
        }
        String port = String.valueOf(serverSocket.getLocalPort());
        ownProps.put("http.proxyHost", "127.0.0.1");
        ownProps.put("http.proxyPort", port);
        ownProps.put("https.proxyHost", "127.0.0.1");
        ownProps.put("https.proxyPort", port);
        ownProps.put("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        ownProps.put("javax.net.ssl.trustStorePassword", TRUST_PASSWORD);
        ownProps.put("javax.net.ssl.trustStoreType", "PKCS12");
        // HttpsURLConnection keeps the factory of the first TLS use; give it one that trusts the CA
        // in case something used TLS before start().
        savedHttpsFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        clientTls = ctx.getSocketFactory();
        pointJvmHere();

        pool.execute(this::acceptLoop);
        log("listening on 127.0.0.1:" + port + " (proxy for http and https), trust store " + trustFile);
    }

    /**
     * Starts the stand-in once (later calls return the running instance). Each Robolectric sandbox
     * loads its own copy of this class, and so its own stand-in, while the properties are the JVM's:
     * every call points them at this copy's stand-in again.
     */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                instance = new Backend();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
        }
        instance.pointJvmHere();
        return instance;
    }

    private void pointJvmHere() {
        for (Map.Entry<String, String> e : ownProps.entrySet()) {
            System.setProperty(e.getKey(), e.getValue());
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls);
    }

    /** Stops the stand-in, restores the proxy/trust-store properties and forgets all state. */
    public static synchronized void stop() {
        Backend b = instance;
        if (b == null) {
            return;
        }
        instance = null;
        b.running = false;
        try {
            b.serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : b.open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        b.pool.shutdownNow();
        for (Map.Entry<String, String> e : b.savedProps.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(b.savedHttpsFactory);
        SmsGateway.clear();
        log("stopped");
    }

    public static synchronized Backend get() {
        return instance;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    // ---------------------------------------------------------------- test accessors

    static Store s() {
        Backend b = instance;
        if (b == null) {
            throw new IllegalStateException("Backend.start() first");
        }
        return b.store;
    }

    /** Seeded account: phone, password, user id (username) and nickname. */
    public static final String TEST_PHONE = Store.TEST_PHONE;
    public static final String TEST_PASSWORD = Store.TEST_PASSWORD;
    public static final String TEST_USER_ID = Store.TEST_USER_ID;
    public static final String TEST_NICKNAME = Store.TEST_NICKNAME;

    /** Last SMS code sent to the phone (null if none); also in the log. */
    public static String lastSmsCode(String phone) {
        return SmsGateway.lastCode(phone);
    }

    /** A valid token for the user (as login would return), expiring in ttlSeconds (may be negative). */
    public static String tokenFor(String username, long ttlSeconds) {
        return s().issueToken(username, ttlSeconds);
    }

    /** Lifetime of tokens issued from now on, in seconds (default 7 days). */
    public static void setTokenTtlSeconds(long seconds) {
        s().tokenTtlSeconds = seconds;
    }

    /** The user record {username, nickname, tel, hasPassword, avatars} or null. */
    public static JSONObject user(String username) {
        return s().userJson(username);
    }

    /** The user's favourites as E9 returns them: [{templateId, imageId, imagePath}]. */
    public static JSONArray favorites(String username) {
        return s().favoritesJson(username);
    }

    /** The user's own works: [{imageId, imagePath}], newest first. */
    public static JSONArray works(String username) {
        return s().worksJson(username);
    }

    /** The user's chat records: [{recordId, userText, modelText, userImages}], oldest first. */
    public static JSONArray chatRecords(String username) {
        return s().chatJson(username);
    }

    /** Every analytics batch received, in order, each as the JSON array that was posted. */
    public static List<JSONArray> analyticsBatches() {
        return s().analyticsBatches();
    }

    /** Feedback received on /feedback, oldest first: {username (absent when logged out), content}. */
    public static List<JSONObject> feedback() {
        return s().feedback();
    }

    /** Search keyword counts from /api/search/upload. */
    public static Map<String, Integer> searchCounts() {
        return s().searchCounts();
    }

    /** Request lines served so far ("METHOD scheme://host:port/path?query"), for assertions. */
    public static List<String> requestLog() {
        return s().requestLog();
    }

    static void log(String msg) {
        System.out.println("[backend] " + msg);
    }

    // ---------------------------------------------------------------- HTTP / proxy plumbing

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                open.add(socket);
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Socket current = socket;
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String tunnelHost = null;
            int tunnelPort = -1;
            while (running) {
                Request req = Request.read(in);
                if (req == null) {
                    return;
                }
                if (tunnelHost == null && "CONNECT".equals(req.method)) {
                    String target = req.target;
                    int colon = target.lastIndexOf(':');
                    String host = colon < 0 ? target : target.substring(0, colon);
                    int port = colon < 0 ? 443 : Integer.parseInt(target.substring(colon + 1));
                    // An unknown CONNECT target gets 502 and the connection ends here, where a
                    // forward proxy would open a tunnel to it; this code never connects out to any
                    // host.
                    if (!knownHost(host)) {
                        Response.text(502, "backend stand-in: no route to " + target).write(out, req);
                        return;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    // A CONNECT proxy relays the tunnel's bytes unread. This code instead ends TLS
                    // itself, using its own certificate for the host, and then reads and serves
                    // the inner requests on the same connection.
                    SSLSocket tls = (SSLSocket) serverTls.createSocket(socket, host, port, true);
                    tls.setUseClientMode(false);
                    tls.startHandshake();
                    open.add(tls);
                    current = tls;
                    in = new BufferedInputStream(tls.getInputStream());
                    out = tls.getOutputStream();
                    tunnelHost = host;
                    tunnelPort = port;
                    continue;
                }
                if (tunnelHost != null) {
                    req.scheme = "https";
                    req.host = tunnelHost;
                    req.port = tunnelPort;
                } else {
                    req.resolveTarget();
                }
                Response resp;
                // Plain http to a host outside HOSTS and the loopback names also gets 502, rather
                // than being forwarded to its origin as a forward proxy would do.
                if (!knownHost(req.host)) {
                    resp = Response.text(502, "backend stand-in: no route to " + req.host);
                } else {
                    try {
                        resp = dispatch(req);
                    } catch (Exception e) {
                        log("error in " + req + ": " + e);
                        e.printStackTrace(System.out);
                        resp = Response.json(500, new JSONObject().put("msg", "服务器内部错误: " + e));
                    }
                }
                log(req + " -> " + resp.code);
                resp.write(out, req);
                if (req.closeAfter()) {
                    return;
                }
            }
        } catch (IOException e) {
            // client went away
        } catch (Exception e) {
            log("connection failed: " + e);
        } finally {
            try {
                current.close();
            } catch (IOException ignored) {
            }
            open.remove(current);
            open.remove(socket);
        }
    }

    static boolean knownHost(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        for (String k : HOSTS) {
            if (k.equals(h)) {
                return true;
            }
        }
        // direct calls to the stand-in itself (tests may skip the proxy)
        return h.equals("127.0.0.1") || h.equals("localhost");
    }

    private Response dispatch(Request req) throws Exception {
        store.logRequest(req.toString());
        String path = req.path;
        if (req.port == 5002 || req.port == 5006 || path.equals("/recommend") || path.equals("/recommend_scene")
                || path.equals("/search") || path.equals("/chat_v5")
                || path.startsWith("/imagetemplate/get-picture-columns/")) {
            Response r = AiServices.handle(store, req);
            if (r != null) {
                return r;
            }
        }
        if (req.port == 5000 || path.startsWith("/api/filters") || path.startsWith("/api/preview/")
                || path.startsWith("/api/download/android/")) {
            Response r = Media.handleFilters(store, req);
            if (r != null) {
                return r;
            }
        }
        Response r = Routes.handle(store, req);
        if (r != null) {
            return r;
        }
        if (req.method.equals("GET") || req.method.equals("HEAD")) {
            r = Media.handleStatic(store, req);
            if (r != null) {
                return r;
            }
        }
        return Response.json(404, new JSONObject().put("msg", "no route: " + req.method + " " + path));
    }

    // ---------------------------------------------------------------- request / response

    /** One parsed HTTP/1.1 request. */
    public static final class Request {
        public String method;
        public String target;
        public String version;
        public String scheme = "http";
        public String host;
        public int port = 80;
        public String path;
        public String query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        static Request read(InputStream in) throws IOException {
            String line = readLine(in);
            while (line != null && line.isEmpty()) {
                line = readLine(in);
            }
            if (line == null) {
                return null;
            }
            String[] parts = line.split(" ");
            if (parts.length < 2) {
                throw new IOException("bad request line: " + line);
            }
            Request r = new Request();
            r.method = parts[0].toUpperCase(Locale.ROOT);
            r.target = parts[1];
            r.version = parts.length > 2 ? parts[2] : "HTTP/1.0";
            String h;
            while ((h = readLine(in)) != null && !h.isEmpty()) {
                int c = h.indexOf(':');
                if (c > 0) {
                    r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
            }
            String te = r.header("transfer-encoding");
            if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                while (true) {
                    String size = readLine(in);
                    if (size == null) {
                        throw new IOException("truncated chunk");
                    }
                    int semi = size.indexOf(';');
                    int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                    if (n == 0) {
                        // Chunk extensions after ';' and trailer fields are read and dropped, not
                        // kept as HTTP allows.
                        while ((h = readLine(in)) != null && !h.isEmpty()) {
                            // trailers ignored
                        }
                        break;
                    }
                    buf.write(readFully(in, n));
                    readLine(in);
                }
                r.body = buf.toByteArray();
            } else if (r.header("content-length") != null) {
                r.body = readFully(in, Integer.parseInt(r.header("content-length").trim()));
            }
            if (!r.method.equals("CONNECT")) {
                r.splitPath(r.target);
            }
            return r;
        }

        void splitPath(String t) {
            String p = t;
            if (!p.startsWith("/")) {
                URI u = URI.create(t);
                p = u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath();
                if (u.getRawQuery() != null) {
                    p = p + "?" + u.getRawQuery();
                }
            }
            int q = p.indexOf('?');
            path = q < 0 ? p : p.substring(0, q);
            query = q < 0 ? null : p.substring(q + 1);
        }

        /** Host and port from the absolute-form target, else from the Host header. */
        void resolveTarget() {
            if (!target.startsWith("/")) {
                URI u = URI.create(target);
                scheme = u.getScheme();
                host = u.getHost();
                port = u.getPort() >= 0 ? u.getPort() : ("https".equals(scheme) ? 443 : 80);
                return;
            }
            String hostHeader = header("host");
            if (hostHeader == null) {
                // An HTTP/1.1 request with neither an absolute target nor a Host header is served
                // as if addressed to 127.0.0.1. HTTP requires a server to answer such a request
                // with 400.
                host = "127.0.0.1";
                return;
            }
            int c = hostHeader.lastIndexOf(':');
            if (c > 0 && hostHeader.indexOf(']') < c) {
                host = hostHeader.substring(0, c);
                port = Integer.parseInt(hostHeader.substring(c + 1));
            } else {
                host = hostHeader;
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Query parameters, percent-decoded (UTF-8). */
        public Map<String, String> params() {
            Map<String, String> m = new LinkedHashMap<>();
            if (query == null || query.isEmpty()) {
                return m;
            }
            for (String kv : query.split("&")) {
                int e = kv.indexOf('=');
                String k = e < 0 ? kv : kv.substring(0, e);
                String v = e < 0 ? "" : kv.substring(e + 1);
                m.put(decode(k), decode(v));
            }
            return m;
        }

        static String decode(String s) {
            try {
                return java.net.URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        boolean closeAfter() {
            String c = header("connection");
            return (c != null && c.equalsIgnoreCase("close")) || "HTTP/1.0".equals(version);
        }

        @Override
        public String toString() {
            return method + " " + scheme + "://" + host + ":" + port + path + (query == null ? "" : "?" + query);
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n') {
                    break;
                }
                if (b != '\r') {
                    buf.write(b);
                }
            }
            if (b == -1 && buf.size() == 0) {
                return null;
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }

        private static byte[] readFully(InputStream in, int n) throws IOException {
            byte[] data = new byte[n];
            int off = 0;
            while (off < n) {
                int k = in.read(data, off, n - off);
                if (k < 0) {
                    throw new IOException("truncated body");
                }
                off += k;
            }
            return data;
        }
    }

    /** One response; always sent with Content-Length. */
    public static final class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int code, Object json) {
            return new Response(code, "application/json;charset=UTF-8",
                    json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(Object json) {
            return json(200, json);
        }

        public static Response text(int code, String text) {
            return new Response(code, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        void write(OutputStream out, Request req) throws IOException {
            StringBuilder sb = new StringBuilder();
            sb.append("HTTP/1.1 ").append(code).append(' ').append(reason(code)).append("\r\n");
            sb.append("Content-Type: ").append(contentType).append("\r\n");
            sb.append("Content-Length: ").append(body.length).append("\r\n");
            for (Map.Entry<String, String> e : headers.entrySet()) {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            if (req != null && req.closeAfter()) {
                sb.append("Connection: close\r\n");
            }
            sb.append("\r\n");
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            if (req == null || !"HEAD".equals(req.method)) {
                out.write(body);
            }
            out.flush();
        }

        static String reason(int code) {
            switch (code) {
                case 200: return "OK";
                case 400: return "Bad Request";
                case 401: return "Unauthorized";
                case 403: return "Forbidden";
                case 404: return "Not Found";
                case 405: return "Method Not Allowed";
                case 500: return "Internal Server Error";
                case 502: return "Bad Gateway";
                // Codes not listed here, such as 201 or 204, get the phrase "Status" instead of
                // their standard reason phrase; clients act on the number, not the phrase.
                default: return "Status";
            }
        }
    }
}
