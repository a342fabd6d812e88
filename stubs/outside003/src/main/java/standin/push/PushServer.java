/*
 * Stand-in for the push server 003's push SDK (com.tortatix.push.PushAgent) registers a device with
 * (the manifest meta-data "push_server_url"):
 *   POST /push/register  form {appId, deviceId, platform, token, debug} -> {code, message, deviceId}
 * It runs on 127.0.0.1 and keeps the devices it has registered (by device id). A registration without
 * a device id or app id is refused (HTTP 400).
 */
package standin.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class PushServer {
    /** Registered devices: device id -> the registration's form fields. */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private HttpServer http;

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public PushServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The registration of this device, or null. */
    public Map<String, String> device(String deviceId) {
        return devices.get(deviceId);
    }

    private void serve(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !"/push/register".equals(ex.getRequestURI().getPath())) {
            send(ex, 404, "{\"code\":404,\"message\":\"not found\"}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : read(ex.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String deviceId = form.get("deviceId");
        if (deviceId == null || deviceId.isEmpty() || form.get("appId") == null || form.get("appId").isEmpty()) {
            send(ex, 400, "{\"code\":400,\"message\":\"appId and deviceId are required\"}");
            return;
        }
        devices.put(deviceId, form);
        send(ex, 200, "{\"code\":0,\"message\":\"ok\",\"deviceId\":\"" + deviceId + "\"}");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) out.write(b, 0, n);
        return out.toString("UTF-8");
    }
}
