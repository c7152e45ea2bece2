package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the SDK's vendor cloud (ServerApiPre/ServerApi): the licence check, client
 * statistics, crash reports and camera descriptions the SDK posts as JSON.
 * The licence endpoint always refuses ({"error_code":"","valid":false}); the other three answer
 * {"error_code":0,...}, and the statistics and crash reports are kept in memory.
 * Point the SDK at it with config.info in the SDK's res dir:
 * server_api_pre_http and server_api_pre_https = prefix().
 * Alone: java stubs/server/VendorCloud.java [port]   (0 or none = a free port)
 */
public class VendorCloud {
    private final HttpServer server;
    public final List<String> authRequests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> clientInfos = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> crashes = Collections.synchronizedList(new ArrayList<String>());

    public VendorCloud(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for server_api_pre_http and server_api_pre_https. */
    public String prefix() {
        return "http://127.0.0.1:" + port() + "/d";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        int code = 200;
        String reply;
        if (!"POST".equals(ex.getRequestMethod())) {
            code = 405;
            reply = "{\"error_code\":405,\"error_info\":\"POST only\"}";
        } else if (path.endsWith("/sdk/auth")) {
            authRequests.add(body);
            reply = "{\"error_code\":\"\",\"valid\":false,\"moduleValidList\":[],\"wifiName\":[]}";
        } else if (path.endsWith("/sdk/client")) {
            clientInfos.add(body);
            reply = "{\"error_code\":0,\"error_info\":\"ok\"}";
        } else if (path.endsWith("/sdk/crash")) {
            crashes.add(body);
            reply = "{\"error_code\":0,\"error_info\":\"ok\"}";
        } else if (path.endsWith("/sdk/device")) {
            reply = "{\"error_code\":0,\"error_info\":\"ok\"}";
        } else {
            code = 404;
            reply = "{\"error_code\":404,\"error_info\":\"no such api\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        VendorCloud cloud = new VendorCloud(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("vendor cloud on " + cloud.prefix());
    }
}
