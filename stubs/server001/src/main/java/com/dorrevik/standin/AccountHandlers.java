/*
 * Part of the SDK API stand-in (SdkApiServer): the account calls the SDK makes after init (data.UriHelper
 * paths): password login, the user's profile, role data, logout and the token check. Accounts come from
 * sdkapi-accounts.json (put under "accounts" in the server's data set, editable by tests); a login opens a
 * session with its own token, which the other calls must carry. Register on a server with
 * AccountHandlers.register(server).
 */
package com.dorrevik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountHandlers {
    /** Not logged in, or the session is over: the SDK's token-error code (PollingUtils.CODE_TOKEN_ERROR). */
    static final long TOKEN_INVALID = 2099;
    /** What the SDK shows for a token error (its string dcn_token_error). */
    static final String TOKEN_INVALID_DESC = "登录已失效，请重新登录";
    static final long WRONG_PASSWORD = 1003;

    /** Open sessions: token -> account mid. */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** Auto-login parameter (emi) -> mid, given out with each login. */
    private final Map<String, Long> autoLogins = new ConcurrentHashMap<>();
    private final SdkApiServer server;
    /** The handlers answering each server, so the other account calls (AccountFlowHandlers) open the same sessions. */
    private static final Map<SdkApiServer, AccountHandlers> INSTANCES = Collections.synchronizedMap(new WeakHashMap<SdkApiServer, AccountHandlers>());

    private AccountHandlers(SdkApiServer server) {
        this.server = server;
    }

    /** Adds the accounts to the server's data set and answers the account paths; once a server. */
    public static void register(SdkApiServer server) {
        if (INSTANCES.containsKey(server)) {
            return;
        }
        if (!server.data().has("accounts")) {
            server.data().add("accounts", loadAccounts());
        }
        if (!server.data().has("roles")) {
            server.data().add("roles", new JsonArray());
        }
        AccountHandlers h = new AccountHandlers(server);
        INSTANCES.put(server, h);
        server.handle("api/user/login", h::login);
        server.handle("api/user/info", h::info);
        server.handle("api/role/submit", h::submitRole);
        server.handle("api/user/logout", h::logout);
        server.handle("api/user/checkToken", h::checkToken);
    }

    private static JsonArray loadAccounts() {
        InputStream in = AccountHandlers.class.getResourceAsStream("sdkapi-accounts.json");
        if (in == null) {
            throw new IllegalStateException("sdkapi-accounts.json missing");
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("accounts");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject account(String field, String value) {
        for (JsonElement e : server.data().getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has(field) && a.get(field).getAsString().equals(value)) {
                return a;
            }
        }
        return null;
    }

    /** The account of the call's token, or null. */
    private JsonObject sessionAccount(SdkApiServer.Call call) {
        Long mid = sessions.get(call.param("token"));
        return mid == null ? null : account("mid", String.valueOf(mid));
    }

    /** The SDK sends the password as the upper-case hex SHA-256 of what the player typed. */
    static String passwordDigest(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject profile(JsonObject account) {
        JsonObject o = InitHandlers.result(2000, "ok");
        for (String f : new String[] {"mid", "umid", "username", "nickname", "phone", "security_num", "gender", "vip", "avatar"}) {
            o.add(f, account.get(f));
        }
        // what only some accounts carry: real-name state, sub-accounts, closed-beta mark, float menus
        for (String f : new String[] {"real_info", "sub_account_list", "is_permit_create_subAccount",
                "permit_create_subAccount_num", "close_test", "drogue_menus"}) {
            if (account.has(f)) {
                o.add(f, account.get(f));
            }
        }
        if (!account.has("drogue_menus")) { // the data sets' float menus
            o.add("drogue_menus", FloatHandlers.menus(server));
        }
        return o;
    }

    /**
     * Password login (or the auto-login parameter "rg" a former login gave): 4001 unsigned, 1003 for an
     * unknown name or a wrong password, else 2000 with the account, a new token, its check URL and a
     * new auto-login parameter; first_login_game is 1 on the account's first login to this server.
     */
    Object login(SdkApiServer.Call call) {
        if (!call.signed) {
            return InitHandlers.result(4001, "签名错误");
        }
        JsonObject account = account("username", call.param("username"));
        if (account == null) { // the dialog shows (and sends) a saved account by its mid
            account = account("mid", call.param("username"));
        }
        if (account == null && !call.param("username").isEmpty()) { // the name field takes a phone number too
            account = account("phone", call.param("username"));
        }
        boolean ok = account != null && (passwordDigest(account.get("password").getAsString()).equals(call.param("password"))
                || (!call.param("rg").isEmpty() && account.get("mid").getAsLong() == autoLogins.getOrDefault(call.param("rg"), -1L)));
        if (!ok) {
            return InitHandlers.result(WRONG_PASSWORD, "用户名或密码错误");
        }
        return session(call, account);
    }

    /** The password login of this server's account handlers (for a handler that checks more first). */
    static Object passwordLogin(SdkApiServer server, SdkApiServer.Call call) {
        return INSTANCES.get(server).login(call);
    }

    /** The account whose session the token is, or null. */
    static JsonObject accountOfToken(SdkApiServer server, String token) {
        AccountHandlers h = INSTANCES.get(server);
        Long mid = token == null ? null : h.sessions.get(token);
        return mid == null ? null : h.account("mid", String.valueOf(mid));
    }

    /** A login of account by another way (phone, registration ...): the same reply and session as login. */
    static JsonObject openSession(SdkApiServer server, SdkApiServer.Call call, JsonObject account) {
        return INSTANCES.get(server).session(call, account);
    }

    private JsonObject session(SdkApiServer.Call call, JsonObject account) {
        JsonObject refused = AccountFlowHandlers.refusal(server, call, account); // banned, protected device
        if (refused != null) {
            return refused;
        }
        long mid = account.get("mid").getAsLong();
        String token = UUID.randomUUID().toString().replace("-", "");
        String emi = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, mid);
        autoLogins.put(emi, mid);
        int logins = account.has("logins") ? account.get("logins").getAsInt() : 0;
        account.addProperty("logins", logins + 1);

        JsonObject o = profile(account);
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("check_token_url", InitHandlers.origin(call) + "/api/user/checkToken?token=" + token + "&mid=" + mid);
        o.addProperty("emi", emi);
        o.addProperty("first_login_game", logins == 0 ? 1 : 0);
        return AccountFlowHandlers.held(server, account, o);
    }

    /** The logged-in account's profile; 2099 for a token with no session. */
    Object info(SdkApiServer.Call call) {
        JsonObject account = sessionAccount(call);
        return account == null ? InitHandlers.result(TOKEN_INVALID, TOKEN_INVALID_DESC) : profile(account);
    }

    /** Keeps the role data the game reports (under "roles" in the data set); 2099 without a session of that mid. */
    Object submitRole(SdkApiServer.Call call) {
        JsonObject account = sessionAccount(call);
        if (account == null || !account.get("mid").getAsString().equals(call.param("mid"))) {
            return InitHandlers.result(TOKEN_INVALID, TOKEN_INVALID_DESC);
        }
        JsonObject role = new JsonObject();
        role.addProperty("mid", account.get("mid").getAsLong());
        for (String f : new String[] {"zone_id", "zone_name", "role_id", "role_name", "role_ctime", "role_level_mtime",
                "role_level", "vip_level", "party_name", "custom_data"}) {
            role.addProperty(f, call.param(f));
        }
        synchronized (server.data()) {
            server.data().getAsJsonArray("roles").add(role);
        }
        return InitHandlers.result(2000, "ok");
    }

    /** Ends the token's session. */
    Object logout(SdkApiServer.Call call) {
        sessions.remove(call.param("token"));
        return InitHandlers.result(2000, "ok");
    }

    /** 2000 while the token's session (of that mid) is open, else 2099. */
    Object checkToken(SdkApiServer.Call call) {
        Long mid = sessions.get(call.param("token"));
        boolean valid = mid != null && String.valueOf(mid).equals(call.param("mid"));
        return valid ? InitHandlers.result(2000, "ok") : InitHandlers.result(TOKEN_INVALID, TOKEN_INVALID_DESC);
    }
}
