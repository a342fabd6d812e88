/*
 * Stand-in for the SDK API server of 001_com (the hosts data.UriHelper names: ngsdk.example for the
 * API, paysrv.example for the cashier pages). A plain HTTP server on 127.0.0.1 that runs and tests
 * start; the SDK reaches it through the application meta-data DCN_API_HOST / DCN_PAY_HOST (set to
 * origin()). It answers from the request and the small data set in sdkapi-data.json. Bodies sent as
 * one encrypted field "data" (GsonRequest for the listed hosts, SygGsonRequest) are decrypted, and
 * then the reply is encrypted, with the library replacement com.dorrevik.nativelib.DcnDynamic; the
 * request signature "sig" is checked with it too. Handlers are registered per path (handle()).
 */
package com.dorrevik.standin;

import com.dorrevik.nativelib.DcnDynamic;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class SdkApiServer {

    /** One received call, as the handlers see it. */
    public static final class Call {
        public final String method;
        public final String path;
        /** Query and form parameters, after decrypting the "data" field when there was one. */
        public final Map<String, String> params;
        public final Map<String, String> headers;
        /** The parameters came encrypted; the reply is encrypted too. */
        public final boolean encrypted;
        /** The request carried a "sig" and it matches; false when absent or wrong. */
        public final boolean signed;
        public final SdkApiServer server;
        /** The request body as text (a JSON body is not read into params). */
        public String body = "";

        Call(String method, String path, Map<String, String> params, Map<String, String> headers,
             boolean encrypted, boolean signed, SdkApiServer server) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.encrypted = encrypted;
            this.signed = signed;
            this.server = server;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** Answers one path: a JsonObject / bean (sent as JSON), a String (sent as it is, text/html), bytes (a PNG or a file) or a URI (a redirect there). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Keys the SDK's signature covers after the path, in order (UriHelper.SIGN_KEYS). */
    private static final String[] SIGN_KEYS = {"app_id", "merchant_id", "server_seq_num", "sdk_ver", "channel", "udid", "ts"};

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final JsonObject data;
    private HttpServer http;

    public SdkApiServer() {
        data = loadData();
        InitHandlers.register(this);
        AccountHandlers.register(this);
        PayHandlers.register(this);
        FloatHandlers.register(this);
        PayChannelHandlers.register(this);
        CardPayHandlers.register(this);
        PanelHandlers.register(this);
        AccountFlowHandlers.install(this);
        ImageCaptchaHandlers.install(this); // after AccountFlowHandlers: it checks before their login
        MessageHandlers.install(this);
        WeiboHandlers.install(this);
        CompanionAppHandlers.install(this);
    }

    private static JsonObject loadData() {
        InputStream in = SdkApiServer.class.getResourceAsStream("sdkapi-data.json");
        if (in == null) {
            throw new IllegalStateException("sdkapi-data.json missing");
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data set (apps, init settings, privacy versions ...); handlers and tests may change it. */
    public JsonObject data() {
        return data;
    }

    public Gson gson() {
        return gson;
    }

    /** Registers (or replaces) the handler of a path such as "api/user/login". */
    public SdkApiServer handle(String path, Handler handler) {
        handlers.put(path.startsWith("/") ? path : "/" + path, handler);
        return this;
    }

    /** The handler of a path, or null (for a handler that checks more before it). */
    public Handler handler(String path) {
        return handlers.get(path.startsWith("/") ? path : "/" + path);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public SdkApiServer start(int port) throws IOException {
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

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT": the value for DCN_API_HOST / DCN_PAY_HOST. */
    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    /** The calls received so far, oldest first. */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The last call to path (without the leading "/"), or null. */
    public Call lastCall(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).path.equals(p)) {
                    return calls.get(i);
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (contentType == null || contentType.contains("x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            boolean encrypted = false;
            String plain = params.containsKey("data") ? DcnDynamic.decryptBodyOrNull(params.get("data")) : null;
            if (plain != null) {
                params.remove("data");
                parseForm(plain, params);
                encrypted = true;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
            }
            String path = ex.getRequestURI().getPath();
            Call call = new Call(ex.getRequestMethod(), path, params, headers, encrypted, checkSig(path, params), this);
            call.body = new String(body, StandardCharsets.UTF_8);
            calls.add(call);

            Handler handler = handlers.get(path);
            if (handler == null) { // a handler of all files of a folder: "folder/*"
                handler = handlers.get(path.substring(0, path.lastIndexOf('/') + 1) + "*");
            }
            if (handler == null) {
                send(ex, 404, "text/plain", "no stand-in for " + path);
                return;
            }
            Object reply = handler.handle(call);
            if (reply instanceof byte[]) {
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, ((byte[]) reply).length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write((byte[]) reply);
                }
                return;
            }
            if (reply instanceof java.net.URI) { // a redirect
                ex.getResponseHeaders().set("Location", reply.toString());
                send(ex, 302, "text/plain", "");
                return;
            }
            if (reply instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", (String) reply);
                return;
            }
            String json = gson.toJson(reply);
            send(ex, 200, "application/json; charset=utf-8", encrypted ? DcnDynamic.encryptBody(json) : json);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static boolean checkSig(String path, Map<String, String> params) {
        String sig = params.get("sig");
        if (sig == null) {
            return false;
        }
        String[] values = new String[SIGN_KEYS.length + 1];
        values[0] = path;
        for (int i = 0; i < SIGN_KEYS.length; i++) {
            String v = params.get(SIGN_KEYS[i]);
            values[i + 1] = v == null ? "" : v;
        }
        return DcnDynamic.verify(sig, values);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
