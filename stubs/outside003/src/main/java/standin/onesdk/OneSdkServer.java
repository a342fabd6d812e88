/*
 * Stand-in for the OneSDK server (the onesdk_config.json "serverUrl", or the manifest meta-data
 * "onesdk_server_url"), which 003's OneSDK layer calls after a channel login and before a channel pay:
 *   POST /onesdk/login            {appId, channelId, t, channelUid, channelToken, loginSchemeVersion}
 *                                  -> {code, message, result{userId, token, extraOne}}
 *   POST /onesdk/minor/orderTips  {appId, channelId, t, userId, token, appOrder, amount, ...}
 *                                  -> {code, message, result{userId, tips, status}}
 *   POST /onesdk/order            {appId, channelId, t, userId, token, appOrder, amount, serverId, productId, ...}
 *                                  -> {code, message, result{orderId, orderNo}}
 * It runs on 127.0.0.1 and answers from the request and a small data set: the players it has signed in
 * (OneSDK user id "<channelId>_<channelUid>", a new session token per login), each player's real-name
 * state and age (extraOne), the accounts a test closes (their login is refused with the reason), the pay
 * tips a test sets for a player, and the orders it has created. Orders are created unpaid; paying them is
 * the channel's business.
 */
package standin.onesdk;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.LocalHttpServer;

public class OneSdkServer extends LocalHttpServer<OneSdkServer> {
    /** One request as received: its path and JSON body. */
    public static final class Call {
        public final String path;
        public final JSONObject body;

        Call(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }
    }

    /** A signed-in player. */
    public static final class Player {
        public final String userId;
        public final String channelUid;
        public volatile String token;
        /** 1 real-name verified, 0 not; -1 unknown. */
        public volatile int realNameAuth = 1;
        /** Age in years; -1 unknown. */
        public volatile int age = 18;

        Player(String userId, String channelUid) {
            this.userId = userId;
            this.channelUid = channelUid;
        }
    }

    /** An order created by /onesdk/order (unpaid). */
    public static final class Order {
        public final String orderId;
        public final String orderNo;
        public final String userId;
        public final String appOrder;
        public final int amount;
        public final String productId;

        Order(String orderId, String orderNo, String userId, String appOrder, int amount, String productId) {
            this.orderId = orderId;
            this.orderNo = orderNo;
            this.userId = userId;
            this.appOrder = appOrder;
            this.amount = amount;
            this.productId = productId;
        }
    }

    private final Map<String, Player> playersByUserId = new ConcurrentHashMap<>();
    private final Map<String, String[]> tipsByUserId = new ConcurrentHashMap<>();
    private final Map<String, String> closedByUserId = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final AtomicLong nextOrder = new AtomicLong(1);

    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The last request to a path such as "/onesdk/login", or null. */
    public Call lastCall(String path) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).path.equals(path)) {
                    return calls.get(i);
                }
            }
        }
        return null;
    }

    /** The player a channel account signed in as, or null. */
    public Player player(int channelId, String channelUid) {
        return playersByUserId.get(channelId + "_" + channelUid);
    }

    public Player playerById(String userId) {
        return playersByUserId.get(userId);
    }

    /** What /onesdk/minor/orderTips answers this player: tips (may be empty) and status ("0" lets the payment go on). */
    public void setPayTips(String userId, String tips, String status) {
        tipsByUserId.put(userId, new String[] {tips, status});
    }

    /** Closes a channel account: /onesdk/login refuses it (code 1004) with this reason. */
    public void closeAccount(int channelId, String channelUid, String reason) {
        closedByUserId.put(channelId + "_" + channelUid, reason);
    }

    public List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String text = text(exchange.getRequestBody());
            JSONObject body = new JSONObject(text.isEmpty() ? "{}" : text);
            String path = exchange.getRequestURI().getPath();
            calls.add(new Call(path, body));
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer = error(405, "POST only");
            } else if ("/onesdk/login".equals(path)) {
                answer = login(body);
            } else if ("/onesdk/minor/orderTips".equals(path)) {
                answer = orderTips(body);
            } else if ("/onesdk/order".equals(path)) {
                answer = order(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            answer = error(400, "bad request: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject login(JSONObject body) throws JSONException {
        String uid = body.optString("channelUid");
        String channelToken = body.optString("channelToken");
        if (uid.isEmpty() || channelToken.isEmpty()) {
            return error(1001, "channelUid and channelToken are required");
        }
        String userId = body.optInt("channelId") + "_" + uid;
        if (closedByUserId.containsKey(userId)) {
            return error(1004, closedByUserId.get(userId));
        }
        Player player = playersByUserId.get(userId);
        if (player == null) {
            player = new Player(userId, uid);
            Player had = playersByUserId.putIfAbsent(userId, player);
            if (had != null) player = had;
        }
        player.token = UUID.randomUUID().toString().replace("-", "");
        JSONObject extra = new JSONObject().put("realNameAuth", player.realNameAuth).put("age", player.age);
        return ok(new JSONObject().put("userId", userId).put("token", player.token).put("extraOne", extra.toString()));
    }

    private Player session(JSONObject body) {
        Player player = playersByUserId.get(body.optString("userId"));
        return player != null && player.token != null && player.token.equals(body.optString("token")) ? player : null;
    }

    private JSONObject orderTips(JSONObject body) throws JSONException {
        Player player = session(body);
        if (player == null) {
            return error(1002, "not signed in");
        }
        String[] tips = tipsByUserId.get(player.userId);
        return ok(new JSONObject().put("userId", player.userId)
                .put("tips", tips == null ? "" : tips[0]).put("status", tips == null ? "0" : tips[1]));
    }

    private JSONObject order(JSONObject body) throws JSONException {
        Player player = session(body);
        if (player == null) {
            return error(1002, "not signed in");
        }
        if (body.optInt("amount") <= 0) {
            return error(1003, "amount must be positive");
        }
        long n = nextOrder.getAndIncrement();
        Order order = new Order("OS" + n, String.format("%s%06d", "ON", n), player.userId, body.optString("appOrder"),
                body.optInt("amount"), body.optString("productId"));
        orders.put(order.orderId, order);
        return ok(new JSONObject().put("orderId", order.orderId).put("orderNo", order.orderNo));
    }

    private static JSONObject ok(JSONObject result) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "ok").put("result", result);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
