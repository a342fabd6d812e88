/*
 * Stand-in for the customer-service (KeFu) server that 003's ChatSession and FileDownloader call (the
 * manifest meta-data "kefu_server_url"):
 *   POST /vipkefu/account/query   form {appId, userId, sdkToken, deviceId, roleId, serverId, sdkVersion, t,
 *                                  deviceType, deviceInfo, verCode, platformId, sign}, each value URL-encoded;
 *                                  sign = Base64 SHA256withRSA over "k1=v1&k2=v2..." (keys sorted, sign left out)
 *                                  -> {code, msg, data{vipService{gsImId, gsGameAvatar, gsGameMood, roleServiceLevel,
 *                                     serviceManagerName, gsGameDefaultMsg}, login{imAppId, imAppKey, imUid, imToken},
 *                                     config{heartInter, heartLimitSendCount, platGameId, cool, roleNickname}}}
 *   GET  /avatar/<gsImId>.png     the agent's avatar (a small solid PNG)
 * It runs on 127.0.0.1 and answers from the request and a small data set: the players whose game accounts
 * it knows (uid, SDK token), which of them have a VIP agent, and the agents. The signature is checked with
 * the public half of the app's key, which the run gives it (setPublicKey); a bad signature or an unknown
 * player or token is refused with 10005, a player without an agent gets no vipService.
 */
package standin.kefu;

import com.sun.net.httpserver.HttpExchange;

import standin.LocalHttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class KefuServer extends LocalHttpServer<KefuServer> {
    /** IM app id and key the players' IM logins are issued for. */
    public static final int IM_APP_ID = 1400;
    public static final String IM_APP_KEY = "kefu-im-key";

    /** A customer-service agent. */
    public static final class Agent {
        public final String gsImId;
        public final String name;
        public final String level;
        public final String mood;
        public final String defaultMsg;
        final int color;

        Agent(String gsImId, String name, String level, String mood, String defaultMsg, int color) {
            this.gsImId = gsImId;
            this.name = name;
            this.level = level;
            this.mood = mood;
            this.defaultMsg = defaultMsg;
            this.color = color;
        }
    }

    /** A game account the server knows; agent null = no VIP service. */
    public static final class Player {
        public final String uid;
        public final String sdkToken;
        public final Agent agent;

        Player(String uid, String sdkToken, Agent agent) {
            this.uid = uid;
            this.sdkToken = sdkToken;
            this.agent = agent;
        }
    }

    private final Map<String, Agent> agents = new ConcurrentHashMap<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final List<Map<String, String>> queries = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private volatile PublicKey publicKey;
    private volatile long heartInterMs = 30000;

    public KefuServer() {
        Agent lin = new Agent("gs_2001", "林客服", "钻石", "随时为您服务", "客服暂时不在线，稍后回复您", 0xFF3366CC);
        agents.put(lin.gsImId, lin);
        players.put("10001", new Player("10001", "tok10001", lin));
        players.put("10002", new Player("10002", "tok10002", null));
    }

    /** The public half of the key the app signs its requests with. */
    public void setPublicKey(PublicKey key) {
        publicKey = key;
    }

    /** The heartbeat interval the service settings give the SDK. */
    public void setHeartInterval(long ms) {
        heartInterMs = ms;
    }

    public Player player(String uid) {
        return players.get(uid);
    }

    /** The decoded parameters of each account query received. */
    public List<Map<String, String>> queries() {
        synchronized (queries) {
            return new ArrayList<>(queries);
        }
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && "/vipkefu/account/query".equals(path)) {
                send(exchange, 200, "application/json; charset=utf-8",
                        query(form(text(exchange.getRequestBody()))).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/avatar/") && path.endsWith(".png")) {
                Agent agent = agents.get(path.substring("/avatar/".length(), path.length() - ".png".length()));
                if (agent != null) {
                    send(exchange, 200, "image/png", avatar(agent));
                    return;
                }
            }
            exchange.sendResponseHeaders(404, -1);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONObject query(Map<String, String> params) throws JSONException {
        queries.add(params);
        if (!signed(params)) {
            return error(10005, "sign check failed");
        }
        Player player = players.get(params.getOrDefault("userId", ""));
        if (player == null || !player.sdkToken.equals(params.get("sdkToken"))) {
            return error(10005, "invalid user or token");
        }
        JSONObject data = new JSONObject();
        if (player.agent != null) {
            Agent a = player.agent;
            data.put("vipService", new JSONObject().put("gsImId", a.gsImId).put("gsGameAvatar", origin() + "/avatar/" + a.gsImId + ".png")
                    .put("gsGameMood", a.mood).put("roleServiceLevel", a.level).put("serviceManagerName", a.name)
                    .put("gsGameDefaultMsg", a.defaultMsg));
            data.put("login", new JSONObject().put("imAppId", IM_APP_ID).put("imAppKey", IM_APP_KEY)
                    .put("imUid", "kf_" + player.uid + "_" + params.getOrDefault("roleId", ""))
                    .put("imToken", UUID.randomUUID().toString().replace("-", "")));
            data.put("config", new JSONObject().put("heartInter", heartInterMs).put("heartLimitSendCount", 2)
                    .put("platGameId", "wlwz").put("cool", 1).put("roleNickname", params.getOrDefault("roleId", "")));
        }
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    /** SHA256withRSA of the sorted "k=v&..." (without sign) under the app's public key. */
    private boolean signed(Map<String, String> params) {
        String sign = params.get("sign");
        if (publicKey == null || sign == null || sign.isEmpty()) return false;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey())) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(publicKey);
            s.update(sb.toString().getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] avatar(Agent agent) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) img.setRGB(x, y, new Color(agent.color, true).getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> out = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            out.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

}
