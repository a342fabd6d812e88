/*
 * Stand-in for the push server 003's push SDK (com.tortatix.push.PushAgent) registers a device with
 * (the manifest meta-data "push_server_url"):
 *   POST /push/register  form {appId, deviceId, platform, token, debug} -> {code, message, deviceId}
 * It runs on 127.0.0.1 and keeps the devices it has registered (by device id). A registration without
 * a device id or app id is refused (HTTP 400).
 */
package standin.push;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.LocalHttpServer;

public class PushServer extends LocalHttpServer<PushServer> {
    /** Registered devices: device id -> the registration's form fields. */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    /** The registration of this device, or null. */
    public Map<String, String> device(String deviceId) {
        return devices.get(deviceId);
    }

    @Override
    protected void serve(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !"/push/register".equals(ex.getRequestURI().getPath())) {
            send(ex, 404, "{\"code\":404,\"message\":\"not found\"}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : text(ex.getRequestBody()).split("&")) {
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
}
