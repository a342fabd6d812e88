/*
 * Part of the SDK API stand-in (SdkApiServer): the account calls of the login dialog's other views
 * (001 fragment/helper, paths from data.UriHelper) beyond AccountHandlers' password login: SMS codes,
 * login by phone and SMS code, registration by name (with the init reply's reg_limit). Accounts it
 * creates join the data set's "accounts", so the password login, profile and role calls know them,
 * and its logins open AccountHandlers' sessions. SMS codes it issued are kept under "sms_codes"
 * (phone -> code) in the data set, where a test reads them as the player reads the message.
 * Sub-accounts ("sub_account_list" on an account): choose one (a new session), create, delete.
 * Account states that refuse or hold a login: a banned account ("ban" on the account: 7000) and
 * the closed beta ("close_test" in the data set, from sdkapi-flows.json: 3049 until the account is
 * activated with one of its codes). Install on a server with AccountFlowHandlers.install(server).
 */
package com.dorrevik.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

public final class AccountFlowHandlers {
    static final long BAD_PHONE = 1201;
    static final long WRONG_SMS_CODE = 1202;
    static final long BAD_PASSWORD = 1204;
    static final long NO_SUCH_ACCOUNT = 1205;

    private final SdkApiServer server;
    private final SecureRandom random = new SecureRandom();

    private AccountFlowHandlers(SdkApiServer server) {
        this.server = server;
    }

    /** Answers the paths below on server (once per server). */
    public static void install(SdkApiServer server) {
        synchronized (server.data()) {
            if (server.data().has("sms_codes")) {
                return;
            }
            server.data().add("sms_codes", new JsonObject());
            if (!server.data().has("close_test")) {
                server.data().add("close_test", loadFlowData().get("close_test"));
            }
        }
        AccountFlowHandlers h = new AccountFlowHandlers(server);
        server.handle("api/user/sendSmsCode", h::sendSmsCode);
        server.handle("api/user/loginByPhone", h::loginByPhone);
        server.handle("api/user/registerByName", h::registerByName);
        server.handle("api/user/activate", h::activate);
        server.handle("api/user/subAccount/token", h::subAccountToken);
        server.handle("api/user/subAccount/create", h::createSubAccount);
        server.handle("api/user/subAccount/delete", h::deleteSubAccount);
    }

    /** The account's sub-account with this umid, or null. */
    private static JsonObject subAccount(JsonObject account, String umid) {
        if (!account.has("sub_account_list")) {
            return null;
        }
        for (JsonElement e : account.getAsJsonArray("sub_account_list")) {
            if (e.getAsJsonObject().get("umid").getAsString().equals(umid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Playing as one of the session account's sub-accounts: a new session (token); 1010 / 1206 otherwise. */
    Object subAccountToken(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(server, call.param("token"));
        if (account == null) {
            return InitHandlers.result(AccountHandlers.TOKEN_INVALID, "登录状态无效");
        }
        synchronized (server.data()) {
            JsonObject sub = subAccount(account, call.param("umid"));
            if (sub == null) {
                return InitHandlers.result(1206, "小号不存在");
            }
            for (JsonElement e : account.getAsJsonArray("sub_account_list")) {
                e.getAsJsonObject().addProperty("isRecentlytLogin", e.getAsJsonObject() == sub);
            }
            sub.addProperty("lastTime", String.valueOf(System.currentTimeMillis() / 1000));
        }
        return AccountHandlers.openSession(server, call, account);
    }

    /** A new sub-account while the account may create more (permit_create_subAccount_num); 1207 otherwise. */
    Object createSubAccount(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(server, call.param("token"));
        if (account == null) {
            return InitHandlers.result(AccountHandlers.TOKEN_INVALID, "登录状态无效");
        }
        synchronized (server.data()) {
            int left = account.has("permit_create_subAccount_num") ? account.get("permit_create_subAccount_num").getAsInt() : 0;
            boolean permitted = account.has("is_permit_create_subAccount") && account.get("is_permit_create_subAccount").getAsInt() == 1;
            if (!permitted || left <= 0 || call.param("name").trim().isEmpty()) {
                return InitHandlers.result(1207, "不能再创建小号");
            }
            if (!account.has("sub_account_list")) {
                account.add("sub_account_list", new com.google.gson.JsonArray());
            }
            String umid = account.get("umid").getAsString() + "-" + (account.getAsJsonArray("sub_account_list").size() + 1);
            JsonObject sub = new JsonObject();
            sub.addProperty("umid", umid);
            sub.addProperty("displayName", call.param("name"));
            sub.addProperty("isDefault", false);
            account.getAsJsonArray("sub_account_list").add(sub);
            account.addProperty("permit_create_subAccount_num", left - 1);
            JsonObject o = InitHandlers.result(2000, "ok");
            o.addProperty("umid", umid);
            o.addProperty("permit_create_subAccount_num", left - 1);
            return o;
        }
    }

    /** Removes one of the session account's sub-accounts (never the default one); 1206 otherwise. */
    Object deleteSubAccount(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(server, call.param("token"));
        if (account == null) {
            return InitHandlers.result(AccountHandlers.TOKEN_INVALID, "登录状态无效");
        }
        synchronized (server.data()) {
            JsonObject sub = subAccount(account, call.param("umid"));
            if (sub == null || (sub.has("isDefault") && sub.get("isDefault").getAsBoolean())) {
                return InitHandlers.result(1206, "小号不存在或不能删除");
            }
            account.getAsJsonArray("sub_account_list").remove(sub);
            return InitHandlers.result(2000, "ok");
        }
    }

    /**
     * A banned account's login: 7000 with the ban (type, code, until, reason, buttons) while the
     * account's "ban" lasts (allow_date 0 = for good, else epoch ms); null otherwise.
     */
    static JsonObject refusal(SdkApiServer server, JsonObject account) {
        if (!account.has("ban")) {
            return null;
        }
        JsonObject ban = account.getAsJsonObject("ban");
        long until = ban.has("allow_date") ? ban.get("allow_date").getAsLong() : 0;
        if (until > 0 && until <= System.currentTimeMillis()) {
            return null;
        }
        JsonObject o = ban.deepCopy();
        o.addProperty("msg_code", 7000);
        if (!o.has("msg_desc")) {
            o.addProperty("msg_desc", "账号已被封停");
        }
        return o;
    }

    /**
     * Closed beta (data "close_test" enabled): an account not yet activated gets the login reply
     * as 3049 (activation code needed) with the beta's notice, and plays once api/user/activate
     * took one of the beta's unused codes.
     */
    static JsonObject closedBeta(SdkApiServer server, JsonObject account, JsonObject reply) {
        JsonObject beta = server.data().has("close_test") ? server.data().getAsJsonObject("close_test") : null;
        if (beta == null || !beta.get("enabled").getAsBoolean() || beta.getAsJsonArray("activated").contains(account.get("mid"))) {
            return reply;
        }
        reply.addProperty("msg_code", 3049);
        reply.addProperty("msg_desc", beta.get("msg").getAsString());
        JsonObject notice = new JsonObject();
        for (String f : new String[] {"msg", "url", "detail_url", "adv_pic_url", "open_service_time"}) {
            notice.add(f, beta.get(f));
        }
        reply.add("close_test", notice);
        return reply;
    }

    /** Activation of a closed-beta account with an unused code: 2000, else 3050. */
    Object activate(SdkApiServer.Call call) {
        if (!call.signed) {
            return InitHandlers.result(4001, "签名错误");
        }
        synchronized (server.data()) {
            JsonObject beta = server.data().getAsJsonObject("close_test");
            JsonObject account = accountWith("mid", call.param("mid"));
            com.google.gson.JsonPrimitive code = new com.google.gson.JsonPrimitive(call.param("code"));
            if (beta == null || account == null || !beta.getAsJsonArray("codes").contains(code)) {
                return InitHandlers.result(3050, "激活码无效或已被使用");
            }
            beta.getAsJsonArray("codes").remove(code);
            beta.getAsJsonArray("activated").add(account.get("mid"));
            return InitHandlers.result(2000, "激活成功");
        }
    }

    private static JsonObject loadFlowData() {
        java.io.InputStream in = AccountFlowHandlers.class.getResourceAsStream("sdkapi-flows.json");
        if (in == null) {
            throw new IllegalStateException("sdkapi-flows.json missing");
        }
        try (java.io.InputStreamReader r = new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)) {
            return com.google.gson.JsonParser.parseReader(r).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject accountWith(String field, String value) {
        for (JsonElement e : server.data().getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has(field) && !value.isEmpty() && a.get(field).getAsString().equals(value)) {
                return a;
            }
        }
        return null;
    }

    /** A new account with the next free mid, added to the data set. */
    private JsonObject newAccount(String username, String password, String phone) {
        synchronized (server.data()) {
            long mid = 10000;
            for (JsonElement e : server.data().getAsJsonArray("accounts")) {
                mid = Math.max(mid, e.getAsJsonObject().get("mid").getAsLong());
            }
            mid++;
            JsonObject a = new JsonObject();
            a.addProperty("mid", mid);
            a.addProperty("umid", "u" + mid);
            a.addProperty("username", username.isEmpty() ? "m" + mid : username);
            a.addProperty("password", password);
            a.addProperty("nickname", username.isEmpty() ? "m" + mid : username);
            a.addProperty("phone", phone);
            a.addProperty("security_num", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : "");
            a.addProperty("gender", "0");
            a.addProperty("vip", 0);
            a.addProperty("avatar", "");
            server.data().getAsJsonArray("accounts").add(a);
            return a;
        }
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    private JsonObject regLimit() {
        JsonObject init = server.data().getAsJsonObject("init");
        return init.has("reg_limit") ? init.getAsJsonObject("reg_limit") : new JsonObject();
    }

    private static int limit(JsonObject limits, String key, int def) {
        return limits.has(key) ? limits.get(key).getAsInt() : def;
    }

    /**
     * Issues a 6-digit code to a phone: type 1 login or register, type 2 device protection (the
     * phone must be an account's security phone). 1201 for a malformed phone, 1205 for type 2
     * with no such account.
     */
    Object sendSmsCode(SdkApiServer.Call call) {
        if (!call.signed) {
            return InitHandlers.result(4001, "签名错误");
        }
        String phone = call.param("phone");
        if (!isPhone(phone)) {
            return InitHandlers.result(BAD_PHONE, "手机号格式错误");
        }
        if ("2".equals(call.param("type")) && accountWith("phone", phone) == null) {
            return InitHandlers.result(NO_SUCH_ACCOUNT, "该手机号未绑定账号");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        synchronized (server.data()) {
            server.data().getAsJsonObject("sms_codes").addProperty(phone, code);
        }
        return InitHandlers.result(2000, "验证码已发送");
    }

    /** True (and the code used up) when code is the one last issued to phone. */
    private boolean useSmsCode(String phone, String code) {
        synchronized (server.data()) {
            JsonObject codes = server.data().getAsJsonObject("sms_codes");
            if (!code.isEmpty() && codes.has(phone) && codes.get(phone).getAsString().equals(code)) {
                codes.remove(phone);
                return true;
            }
            return false;
        }
    }

    /**
     * Login by phone and the SMS code issued to it: the phone's account, or a new account for a
     * phone that has none (is_registe 1); 1202 for a wrong or used code.
     */
    Object loginByPhone(SdkApiServer.Call call) {
        if (!call.signed) {
            return InitHandlers.result(4001, "签名错误");
        }
        String phone = call.param("phone");
        if (!isPhone(phone)) {
            return InitHandlers.result(BAD_PHONE, "手机号格式错误");
        }
        if (!useSmsCode(phone, call.param("sms_code"))) {
            return InitHandlers.result(WRONG_SMS_CODE, "验证码错误或已失效");
        }
        JsonObject account = accountWith("phone", phone);
        boolean registered = account == null;
        if (registered) {
            account = newAccount("", "", phone);
        }
        JsonObject o = AccountHandlers.openSession(server, call, account);
        o.addProperty("is_registe", registered ? 1 : 0);
        return o;
    }

    /**
     * Registration by name: the server picks the user name (within reg_limit's username length)
     * and keeps the typed password, which must keep reg_limit's password length (1204 otherwise).
     */
    Object registerByName(SdkApiServer.Call call) {
        if (!call.signed) {
            return InitHandlers.result(4001, "签名错误");
        }
        JsonObject limits = regLimit();
        String password = call.param("password");
        int min = limit(limits, "password_min", 6);
        int max = limit(limits, "password_max", 16);
        if (password.length() < min || password.length() > max) {
            return InitHandlers.result(BAD_PASSWORD, "密码长度应为" + min + "-" + max + "位");
        }
        int nameLength = Math.max(limit(limits, "username_min", 6), Math.min(8, limit(limits, "username_max", 16)));
        String name;
        do {
            StringBuilder sb = new StringBuilder("dj");
            while (sb.length() < nameLength) {
                sb.append(random.nextInt(10));
            }
            name = sb.toString();
        } while (accountWith("username", name) != null);
        JsonObject o = AccountHandlers.openSession(server, call, newAccount(name, password, ""));
        o.addProperty("is_registe", 1);
        return o;
    }
}
