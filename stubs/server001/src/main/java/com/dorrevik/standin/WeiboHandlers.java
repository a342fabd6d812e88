/*
 * Stand-in for Weibo's web sign-in page, the one the init reply's third_logins type 4 names (001
 * LoginTypeUiHelper opens it in WeiboLoginFragment's WebView with app_id and udid added), served by
 * the SDK API stand-in at weibo/authorize (the init reply names it at this server). Without user and
 * password it answers the sign-in form; with a Weibo user's name and password (data "weibo_users")
 * it signs the user in for the app and navigates to the SDK's callback
 * (weiboconnect://<host>/login/intercept?login=weibo#msg_code=2000&openid=&access_token=&nick=&gender=&avatar=),
 * which the WebView hands to the SDK; a wrong password gets the form again with the error. The
 * access tokens it gave are kept under "weibo_tokens" (token -> uid). Install with WeiboHandlers.install(server).
 */
package com.dorrevik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class WeiboHandlers {
    private static final String USERS = "[{\"uid\":\"5500001\",\"user\":\"wb_player\",\"password\":\"wbpass01\",\"nick\":\"微博玩家\",\"gender\":\"m\"},"
            + "{\"uid\":\"5500002\",\"user\":\"wb_player2\",\"password\":\"wbpass02\",\"nick\":\"微博玩家二\",\"gender\":\"f\"}]";

    private WeiboHandlers() {
    }

    public static void install(SdkApiServer server) {
        synchronized (server.data()) {
            if (!server.data().has("weibo_users")) {
                server.data().add("weibo_users", JsonParser.parseString(USERS).getAsJsonArray());
                server.data().add("weibo_tokens", new JsonObject());
            }
        }
        server.handle("weibo/authorize", WeiboHandlers::authorize);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static Object authorize(SdkApiServer.Call call) {
        if (call.param("app_id").isEmpty()) {
            return "<html><body><p>缺少应用信息</p></body></html>";
        }
        JsonObject user = null;
        synchronized (call.server.data()) {
            JsonArray users = call.server.data().getAsJsonArray("weibo_users");
            for (JsonElement e : users) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("user").getAsString().equals(call.param("user")) && u.get("password").getAsString().equals(call.param("password"))) {
                    user = u;
                }
            }
            if (user != null) {
                String token = UUID.randomUUID().toString().replace("-", "");
                call.server.data().getAsJsonObject("weibo_tokens").addProperty(token, user.get("uid").getAsString());
                String host = call.headers.getOrDefault("Host", "127.0.0.1");
                String uid = user.get("uid").getAsString();
                String back = "weiboconnect://" + host + "/login/intercept?login=weibo#msg_code=2000&openid=" + uid
                        + "&access_token=" + token + "&nick=" + enc(user.get("nick").getAsString()) + "&gender=" + user.get("gender").getAsString()
                        + "&avatar=" + enc("http://" + host + "/weibo/avatar/" + uid + ".png");
                return "<html><body><script>location.replace(\"" + back + "\");</script></body></html>";
            }
        }
        String error = call.param("user").isEmpty() ? "" : "<p>用户名或密码错误</p>";
        return "<html><body><h3>微博登录</h3>" + error + "<form method=\"post\"><input name=\"user\"/><input name=\"password\" type=\"password\"/>"
                + "<button type=\"submit\">授权并登录</button></form></body></html>";
    }
}
