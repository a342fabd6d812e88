/*
 * Stand-in for Tencent's legacy cloud storage services that 003 reaches through the COS v4 client
 * (manifest meta-data "cos_v4_base_url") and the image upload client ("tx_upload_base_url"):
 *   POST /files/v2/<appId>/<bucket><path>   multipart op=upload (a file), or JSON {"op":"create"|"delete"}
 *                                            -> {code, message, data{access_url, resource_path, url | ctime}}
 *   GET  /dl/<appId>/<bucket><path>          the stored file (an upload's access_url)
 *   POST /photos/v2/<appId>/<bucket>/0/<fileId>       multipart op=upload -> {code, message, data{url, fileid}}
 *   POST /photos/v2/<appId>/<bucket>/0/<fileId>/del   -> {code, message}
 * It runs on 127.0.0.1 and keeps what it is sent in memory: files and folders by path (a folder path ends
 * in "/"). A request without a signature (Authorization) is refused; a folder that exists is not created
 * again; a folder that holds files is not deleted; deleting what is not there fails.
 */
package standin.cos;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.LocalHttpServer;

public class CosServer extends LocalHttpServer<CosServer> {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Long> folders = new ConcurrentHashMap<>();

    /** The stored file at "<appId>/<bucket><path>" (COS) or "photos/<appId>/<bucket>/<fileId>" (images), or null. */
    public byte[] file(String key) {
        return files.get(key);
    }

    public boolean hasFolder(String key) {
        return folders.containsKey(key);
    }

    @Override
    protected void serve(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            byte[] body = read(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/dl/")) {
                byte[] data = files.get(path.substring(4));
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
                return;
            }
            String sign = ex.getRequestHeaders().getFirst("Authorization");
            if (sign == null || sign.isEmpty()) {
                answer(ex, -96, "sign is empty", null);
            } else if (path.startsWith("/files/v2/")) {
                cos(ex, path.substring("/files/v2/".length()), body);
            } else if (path.startsWith("/photos/v2/")) {
                photo(ex, path.substring("/photos/v2/".length()), body);
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void cos(HttpExchange ex, String key, byte[] body) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            byte[] content = part(body, "filecontent");
            if (!"upload".equals(partText(body, "op")) || content == null) {
                answer(ex, -1, "bad upload", null);
                return;
            }
            files.put(key, content);
            String access = origin() + "/dl/" + key;
            answer(ex, 0, "SUCCESS", new JSONObject().put("access_url", access).put("url", access)
                    .put("resource_path", "/" + key));
            return;
        }
        String op = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("op");
        if ("create".equals(op)) {
            if (folders.containsKey(key)) {
                answer(ex, -178, "path conflict", null);
                return;
            }
            long ctime = System.currentTimeMillis() / 1000;
            folders.put(key, ctime);
            answer(ex, 0, "SUCCESS", new JSONObject().put("ctime", ctime));
        } else if ("delete".equals(op)) {
            if (key.endsWith("/")) {
                if (!folders.containsKey(key)) {
                    answer(ex, -197, "folder does not exist", null);
                    return;
                }
                for (String f : files.keySet()) {
                    if (f.startsWith(key)) {
                        answer(ex, -173, "directory not empty", null);
                        return;
                    }
                }
                folders.remove(key);
            } else if (files.remove(key) == null) {
                answer(ex, -197, "file does not exist", null);
                return;
            }
            answer(ex, 0, "SUCCESS", null);
        } else {
            answer(ex, -1, "unknown op " + op, null);
        }
    }

    private void photo(HttpExchange ex, String rest, byte[] body) throws Exception {
        // <appId>/<bucket>/0/<fileId>[/del]
        boolean del = rest.endsWith("/del");
        if (del) rest = rest.substring(0, rest.length() - 4);
        String[] p = rest.split("/", 4);
        if (p.length < 4) {
            answer(ex, -1, "bad path", null);
            return;
        }
        String key = "photos/" + p[0] + "/" + p[1] + "/" + p[3];
        if (del) {
            if (files.remove(key) == null) answer(ex, -197, "file does not exist", null);
            else answer(ex, 0, "SUCCESS", null);
            return;
        }
        byte[] content = part(body, "filecontent");
        if (content == null) {
            answer(ex, -1, "bad upload", null);
            return;
        }
        files.put(key, content);
        answer(ex, 0, "SUCCESS", new JSONObject().put("url", origin() + "/dl/" + key).put("fileid", p[3]));
    }

    /** The bytes of the multipart part with this name, or null. */
    private static byte[] part(byte[] body, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("name=\"" + name + "\"");
        if (at < 0) return null;
        int start = text.indexOf("\r\n\r\n", at);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 0 || end < 0) return null;
        return text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String partText(byte[] body, String name) {
        byte[] b = part(body, name);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int code, String message, JSONObject data) throws IOException {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("message", message);
            if (data != null) json.put("data", data);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
