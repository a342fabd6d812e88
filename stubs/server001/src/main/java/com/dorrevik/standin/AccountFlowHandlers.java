/*
 * Part of the SDK API stand-in (SdkApiServer): the account calls of the login dialog's other views
 * (001 fragment/helper, paths from data.UriHelper) beyond AccountHandlers' password login: SMS codes,
 * login by phone and SMS code, QQ / Weibo logins, registration by name and by e-mail (with the init reply's reg_limit). Accounts it
 * creates join the data set's "accounts", so the password login, profile and role calls know them,
 * and its logins open AccountHandlers' sessions. SMS codes it issued are kept under "sms_codes"
 * (phone -> code) in the data set, where a test reads them as the player reads the message.
 * The password login asks for the slider captcha after repeated wrong passwords for a name.
 * A login may be held for the real-name step (data "real_name_login" 3060/3061, api/user/saveRealName).
 * Sub-accounts ("sub_account_list" on an account): choose one (a new session), create, delete.
 * Account states that refuse or hold a login: a banned account ("ban" on the account: 7000), a
 * protected account on a new device ("device_protect": 6031, cleared by an SMS code) and
 * the closed beta ("close_test" in the data set, from sdkapi-flows.json: 3049 or 3048 until the
 * account is activated with one of its codes, 3052 before the open time). Install on a server with AccountFlowHandlers.install(server).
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
            JsonObject flows = loadFlowData();
            for (String key : flows.keySet()) {
                if (!server.data().has(key)) {
                    server.data().add(key, flows.get(key));
                }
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
        server.handle("api/user/login", h::guardedLogin);
        server.handle("api/user/saveRealName", h::saveRealName);
        server.handle("api/ml/realName", h::saveRealName); // the real-name dialog's entry, without mid
        server.handle("api/user/checkAccount", h::checkAccount);
        server.handle("api/user/thirdLogin", h::thirdLogin);
        server.handle("api/user/sendEmailCode", h::sendEmailCode);
        server.handle("api/user/registerByEmail", h::registerByEmail);
    }

    /** Wrong passwords per login name (data "login_failures"). */
    private JsonObject failures() {
        if (!server.data().has("login_failures")) {
            server.data().add("login_failures", new JsonObject());
        }
        return server.data().getAsJsonObject("login_failures");
    }

    private static String md5Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The password login, after "captcha_after" wrong passwords for a name (data, 3 by default)
     * only with a solved slider captcha: otherwise 2001 with verify_type 2 and a new challenge
     * (gt_verify); the slider service's answer is geetest_validate = MD5 hex of the challenge.
     * A right password clears the count, a wrong one adds to it.
     */
    Object guardedLogin(SdkApiServer.Call call) {
        String name = call.param("username");
        int after = server.data().has("captcha_after") ? server.data().get("captcha_after").getAsInt() : 3;
        synchronized (server.data()) {
            JsonObject failures = failures();
            int failed = failures.has(name) ? failures.get(name).getAsInt() : 0;
            JsonObject challenges = server.data().has("gt_challenges") ? server.data().getAsJsonObject("gt_challenges") : new JsonObject();
            server.data().add("gt_challenges", challenges);
            String issued = challenges.has(name) ? challenges.get(name).getAsString() : "";
            boolean solved = !issued.isEmpty() && issued.equals(call.param("geetest_challenge"))
                    && md5Hex(issued).equals(call.param("geetest_validate"));
            if (call.signed && failed >= after && !solved) {
                String challenge = md5Hex(name + System.nanoTime() + random.nextInt());
                challenges.addProperty(name, challenge);
                JsonObject o = InitHandlers.result(2001, "请完成安全验证");
                o.addProperty("verify_type", 2);
                JsonObject gt = new JsonObject();
                gt.addProperty("gt", "standin-gt-1001");
                gt.addProperty("challenge", challenge);
                gt.addProperty("success", 1);
                o.add("gt_verify", gt);
                return o;
            }
            challenges.remove(name);
        }
        Object reply = AccountHandlers.passwordLogin(server, call);
        if (reply instanceof JsonObject && ((JsonObject) reply).has("msg_code")) {
            long code = ((JsonObject) reply).get("msg_code").getAsLong();
            synchronized (server.data()) {
                JsonObject failures = failures();
                if (code == AccountHandlers.WRONG_PASSWORD) {
                    failures.addProperty(name, (failures.has(name) ? failures.get(name).getAsInt() : 0) + 1);
                } else if (code != 4001) {
                    failures.remove(name);
                }
            }
        }
        return reply;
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

    /** Playing as one of the session account's sub-accounts: a new session (token); 2099 (no session) / 1206 otherwise. */
    Object subAccountToken(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(server, call.param("token"));
        if (account == null) {
            return InitHandlers.result(AccountHandlers.TOKEN_INVALID, AccountHandlers.TOKEN_INVALID_DESC);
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
            return InitHandlers.result(AccountHandlers.TOKEN_INVALID, AccountHandlers.TOKEN_INVALID_DESC);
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
            return InitHandlers.result(AccountHandlers.TOKEN_INVALID, AccountHandlers.TOKEN_INVALID_DESC);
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
    static JsonObject refusal(SdkApiServer server, SdkApiServer.Call call, JsonObject account) {
        if (!account.has("ban")) {
            return deviceProtection(call, account);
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
     * Device protection ("device_protect" on an account with a phone): a password login from a
     * device (udid) not in the account's "known_devices" gets 6031 with the security phone, where
     * an SMS code (api/user/sendSmsCode type 2, then api/user/loginByPhone) lets the device in.
     */
    static JsonObject deviceProtection(SdkApiServer.Call call, JsonObject account) {
        if (!call.path.equals("/api/user/login") || !account.has("device_protect") || !account.get("device_protect").getAsBoolean()
                || account.get("phone").getAsString().isEmpty()) {
            return null;
        }
        if (account.has("known_devices") && account.getAsJsonArray("known_devices").contains(new com.google.gson.JsonPrimitive(call.param("udid")))) {
            return null;
        }
        JsonObject o = InitHandlers.result(6031, "当前设备需要验证安全手机");
        o.addProperty("security_num", account.get("phone").getAsString());
        return o;
    }

    /** A login reply held for the closed beta or for the real-name step; the reply as it is otherwise. */
    static JsonObject held(SdkApiServer server, JsonObject account, JsonObject reply) {
        return realNameFirst(server, account, closedBeta(server, account, reply));
    }

    /**
     * Real-name registration before play (data "real_name_login": 3060 required, 3061 with a skip,
     * 0 off): an account without a verified real name gets its login reply as that code; its
     * session works for api/user/saveRealName.
     */
    static JsonObject realNameFirst(SdkApiServer server, JsonObject account, JsonObject reply) {
        int code = server.data().has("real_name_login") ? server.data().get("real_name_login").getAsInt() : 0;
        boolean verified = account.has("real_info") && account.getAsJsonObject("real_info").has("real_result_status")
                && account.getAsJsonObject("real_info").get("real_result_status").getAsInt() == 1;
        if (code == 0 || verified || reply.get("msg_code").getAsLong() != 2000) {
            return reply;
        }
        reply.addProperty("msg_code", code);
        reply.addProperty("msg_desc", "根据国家规定，请先完成实名登记");
        return reply;
    }

    /**
     * Keeps the session account's real name: the ID number must be a well-formed 18-digit number
     * (its check digit and birth date); 2000 with age, adult, birthday and the number's MD5, 6070
     * otherwise. The account's real_info becomes verified.
     */
    Object saveRealName(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(server, call.param("token"));
        if (account == null || !call.param("mid").isEmpty() && !account.get("mid").getAsString().equals(call.param("mid"))) {
            return InitHandlers.result(AccountHandlers.TOKEN_INVALID, AccountHandlers.TOKEN_INVALID_DESC);
        }
        String id = call.param("id_card").toUpperCase();
        java.time.LocalDate birth = idBirthDate(id);
        if (call.param("real_name").trim().isEmpty() || birth == null) {
            return InitHandlers.result(6070, "实名认证名称或者身份证号码错误");
        }
        int age = java.time.Period.between(birth, java.time.LocalDate.now()).getYears();
        JsonObject real = new JsonObject();
        real.addProperty("real_setting_status", 1);
        real.addProperty("real_result_status", 1);
        real.addProperty("age", age);
        real.addProperty("adult", age >= 18 ? 1 : 0);
        real.addProperty("birthday", birth.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
        real.addProperty("idCard_md5", md5Hex(id));
        real.addProperty("real_name", call.param("real_name"));
        synchronized (server.data()) {
            account.add("real_info", real);
        }
        JsonObject o = InitHandlers.result(2000, "ok");
        for (String f : new String[] {"age", "adult", "birthday", "idCard_md5"}) {
            o.add(f, real.get(f));
        }
        return o;
    }

    /** The birth date of a valid 18-digit ID number (check digit over the 17 first), or null. */
    static java.time.LocalDate idBirthDate(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            return java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Closed beta (data "close_test" enabled): an account not yet activated gets the login reply
     * as 3049 (activation code needed) or, while the beta takes no codes ("need_code" false), 3048
     * (no access), with the beta's notice; it plays once api/user/activate took one of the beta's
     * unused codes, and not before "open_service_time" (epoch ms): until then an activated account
     * gets 3052 (server not open).
     */
    static JsonObject closedBeta(SdkApiServer server, JsonObject account, JsonObject reply) {
        JsonObject beta = server.data().has("close_test") ? server.data().getAsJsonObject("close_test") : null;
        if (beta == null || !beta.get("enabled").getAsBoolean()) {
            return reply;
        }
        boolean activated = beta.getAsJsonArray("activated").contains(account.get("mid"));
        if (activated && beta.get("open_service_time").getAsLong() <= System.currentTimeMillis()) {
            return reply;
        }
        boolean needCode = beta.get("need_code").getAsBoolean();
        String msg = beta.get(activated ? "not_open_msg" : needCode ? "msg" : "no_access_msg").getAsString();
        reply.addProperty("msg_code", activated ? 3052 : needCode ? 3049 : 3048);
        reply.addProperty("msg_desc", msg);
        JsonObject notice = new JsonObject();
        for (String f : new String[] {"url", "detail_url", "adv_pic_url", "open_service_time"}) {
            notice.add(f, beta.get(f));
        }
        notice.addProperty("msg", msg);
        reply.add("close_test", notice);
        return reply;
    }

    /** Activation of a closed-beta account with an unused code: 2000 (3052 before the open time), else 3050. */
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
            if (beta.get("open_service_time").getAsLong() > System.currentTimeMillis()) {
                return InitHandlers.result(3052, beta.get("not_open_msg").getAsString());
            }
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
            JsonObject a = account(mid, username.isEmpty() ? "m" + mid : username, password, phone);
            server.data().getAsJsonArray("accounts").add(a);
            return a;
        }
    }

    /** An account record of the data set, as registration makes it (tests add accounts of their own with it). */
    public static JsonObject account(long mid, String username, String password, String phone) {
        JsonObject a = new JsonObject();
        a.addProperty("mid", mid);
        a.addProperty("umid", "u" + mid);
        a.addProperty("username", username);
        a.addProperty("password", password);
        a.addProperty("nickname", username);
        a.addProperty("phone", phone);
        a.addProperty("security_num", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : "");
        a.addProperty("gender", "0");
        a.addProperty("vip", 0);
        a.addProperty("avatar", "");
        return a;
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

    /**
     * Login with a third-party account (type "qq" or "sina"; openid and access_token from that
     * party's SDK): the account linked to it ("third" on the account), or a new linked account
     * named after the party's nickname; 1209 without an openid or token.
     */
    Object thirdLogin(SdkApiServer.Call call) {
        if (!call.signed) {
            return InitHandlers.result(4001, "签名错误");
        }
        String type = call.param("type");
        String openid = call.param("openid");
        if (openid.isEmpty() || call.param("access_token").isEmpty() || !(type.equals("qq") || type.equals("sina"))) {
            return InitHandlers.result(1209, "第三方授权无效");
        }
        JsonObject account = null;
        synchronized (server.data()) {
            for (JsonElement e : server.data().getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (a.has("third") && a.getAsJsonObject("third").has(type)
                        && a.getAsJsonObject("third").get(type).getAsString().equals(openid)) {
                    account = a;
                }
            }
            if (account == null) {
                account = newAccount("", "", "");
                if (!call.param("nickname").isEmpty()) {
                    account.addProperty("nickname", call.param("nickname"));
                }
                JsonObject third = new JsonObject();
                third.addProperty(type, openid);
                account.add("third", third);
            }
        }
        return AccountHandlers.openSession(server, call, account);
    }

    /** Whether a name (an e-mail for login_type 3) is free to register: 2000, 3028 when taken. */
    Object checkAccount(SdkApiServer.Call call) {
        if (!call.signed) {
            return InitHandlers.result(4001, "签名错误");
        }
        String name = call.param("username");
        if (accountWith("username", name) != null || accountWith("email", name) != null) {
            return InitHandlers.result(3028, "该账号已注册");
        }
        return InitHandlers.result(2000, "ok");
    }

    /** Sends a 6-digit code to a free e-mail address (kept under "email_codes": address -> code). */
    Object sendEmailCode(SdkApiServer.Call call) {
        if (!call.signed) {
            return InitHandlers.result(4001, "签名错误");
        }
        String email = call.param("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return InitHandlers.result(1208, "邮箱格式错误");
        }
        if (accountWith("username", email) != null) {
            return InitHandlers.result(3028, "该账号已注册");
        }
        synchronized (server.data()) {
            if (!server.data().has("email_codes")) {
                server.data().add("email_codes", new JsonObject());
            }
            server.data().getAsJsonObject("email_codes").addProperty(email, String.format("%06d", random.nextInt(1_000_000)));
        }
        return InitHandlers.result(2000, "验证码已发送到邮箱");
    }

    /**
     * Registration by e-mail with the code sent there (1202 otherwise) and a password within
     * reg_limit (1204); the account's user name is the address.
     */
    Object registerByEmail(SdkApiServer.Call call) {
        if (!call.signed) {
            return InitHandlers.result(4001, "签名错误");
        }
        String email = call.param("email");
        String password = call.param("password");
        JsonObject limits = regLimit();
        int min = limit(limits, "password_min", 6);
        int max = limit(limits, "password_max", 16);
        JsonObject account;
        synchronized (server.data()) {
            JsonObject codes = server.data().has("email_codes") ? server.data().getAsJsonObject("email_codes") : new JsonObject();
            if (call.param("vcode").isEmpty() || !codes.has(email) || !codes.get(email).getAsString().equals(call.param("vcode"))) {
                return InitHandlers.result(WRONG_SMS_CODE, "验证码错误或已失效");
            }
            if (password.length() < min || password.length() > max) {
                return InitHandlers.result(BAD_PASSWORD, "密码长度应为" + min + "-" + max + "位");
            }
            if (accountWith("username", email) != null) {
                return InitHandlers.result(3028, "该账号已注册");
            }
            codes.remove(email);
            account = newAccount(email, password, "");
            account.addProperty("email", email);
        }
        JsonObject o = AccountHandlers.openSession(server, call, account);
        o.addProperty("is_registe", 1);
        o.addProperty("flow_path", "login"); // the address is verified by the code: play at once
        return o;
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
        synchronized (server.data()) { // the phone's owner vouched for this device
            if (!account.has("known_devices")) {
                account.add("known_devices", new com.google.gson.JsonArray());
            }
            if (!call.param("udid").isEmpty() && !account.getAsJsonArray("known_devices").contains(new com.google.gson.JsonPrimitive(call.param("udid")))) {
                account.getAsJsonArray("known_devices").add(call.param("udid"));
            }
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
