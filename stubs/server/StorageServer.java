package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the object storage the app uploads to (Aliyun OSS, through the served OSS Android
 * SDK; the app's "osshost" setting). Plain JDK, one bucket, objects kept in memory:
 * - PUT /KEY or /BUCKET/KEY (the SDK addresses an IP host path-style, a bound domain without the
 *   bucket): needs an "OSS id:signature" Authorization; checks Content-MD5 when sent; stores the body.
 * - GET or HEAD /KEY or /BUCKET/KEY: the object as stored (404 NoSuchKey otherwise).
 * Errors are OSS's XML <Error><Code>..</Code><Message>..</Message></Error>.
 * Run alone: java stubs/server/StorageServer.java [port] [bucket]   (0 or none = a free port)
 */
public class StorageServer {
    private final String bucket;
    private final Map<String, Stored> objects = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StorageServer(int port, String bucket) throws IOException {
        this.bucket = bucket;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        StorageServer s = new StorageServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "video-bucket");
        s.start();
        System.out.println("storage at " + s.url() + " (bucket " + s.bucket + ")");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** An object as put, with its ETag (the MD5 of its bytes, taken once when it was put). */
    private static final class Stored {
        final byte[] data;
        final String etag;

        Stored(byte[] data, String etag) {
            this.data = data;
            this.etag = etag;
        }
    }

    /** The object stored under key, or null. */
    public byte[] object(String key) {
        Stored stored = objects.get(key);
        return stored == null ? null : stored.data;
    }

    public Set<String> keys() {
        return new TreeSet<>(objects.keySet());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String key = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").replaceAll("^/+", "");
            if (key.startsWith(bucket + "/")) {
                key = key.substring(bucket.length() + 1);
            }
            String method = ex.getRequestMethod();
            if ("PUT".equals(method)) {
                put(ex, key);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                Stored stored = objects.get(key);
                if (stored == null) {
                    error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                byte[] data = stored.data;
                ex.getResponseHeaders().set("ETag", stored.etag);
                ex.getResponseHeaders().set("Content-Type", contentType(key));
                if ("HEAD".equals(method)) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                    ex.sendResponseHeaders(200, -1);
                    ex.close();
                } else {
                    send(ex, 200, data);
                }
            } else {
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(ex, 500, "InternalError", String.valueOf(e));
        }
    }

    private void put(HttpExchange ex, String key) throws Exception {
        byte[] body = readAll(ex.getRequestBody());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.matches("OSS [^:]+:.+")) {
            error(ex, 403, "AccessDenied", "Authorization required.");
            return;
        }
        if (key.isEmpty()) {
            error(ex, 400, "InvalidObjectName", "The object name is empty.");
            return;
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(body);
        String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(digest))) {
            error(ex, 400, "InvalidDigest", "The Content-MD5 you specified is not valid.");
            return;
        }
        String etag = etag(digest);
        objects.put(key, new Stored(body, etag));
        ex.getResponseHeaders().set("ETag", etag);
        send(ex, 200, new byte[0]);
    }

    private static String contentType(String key) {
        return key.endsWith(".jpg") ? "image/jpeg" : key.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    /** The ETag of an object: the hex of its MD5 digest, quoted. */
    private static String etag(byte[] digest) {
        StringBuilder b = new StringBuilder("\"");
        for (byte x : digest) {
            b.append(String.format("%02X", x));
        }
        return b.append('"').toString();
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId() + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        send(ex, status, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String requestId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", requestId());
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
