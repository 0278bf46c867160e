/*
 * Stand-in for the licence server, which can't be had here. It serves
 * POST /api/v1/license/check on loopback and refuses every device: it never answers valid.
 * Run: java stubs/LicenseServer.java <port>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LicenseServer {

    private LicenseServer() {}

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("License server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on the loopback address; port 0 picks a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/license/check", LicenseServer::check);
        server.start();
        return server;
    }

    private static void check(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "{\"error\":\"POST only\"}");
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String deviceId = field(body, "device_id");
        if (deviceId == null || field(body, "app_id") == null) {
            reply(ex, 400, "{\"error\":\"device_id and app_id are required\"}");
            return;
        }
        reply(ex, 200, "{\"valid\":false,\"reason\":\"device " + escape(deviceId) + " is not licensed\"}");
    }

    /** The string value of a top-level key of a flat JSON object, or null when it is absent. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** The value is still JSON-escaped from the request; only bare control characters are dropped. */
    private static String escape(String s) {
        return s.replaceAll("[\\x00-\\x1f]", "");
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }
}
