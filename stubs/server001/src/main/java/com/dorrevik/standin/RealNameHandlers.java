/*
 * Stand-in for the SDK API's real-name entry of the real-name dialog (fragment.RealNameDialog,
 * api/ml/realName: token, real_name, id_card): the account of the token is verified with the name
 * and the ID number as api/user/saveRealName verifies it (age, adult, birthday and the ID number's
 * MD5 from a valid 18-digit number; 6070 otherwise). Install on a server with
 * RealNameHandlers.install(server).
 */
package com.dorrevik.standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

public final class RealNameHandlers {
    private RealNameHandlers() {
    }

    public static void install(SdkApiServer server) {
        server.handle("api/ml/realName", call -> {
            JsonObject account = AccountHandlers.accountOfToken(server, call.param("token"));
            if (account == null) {
                return InitHandlers.result(AccountHandlers.TOKEN_INVALID, AccountHandlers.TOKEN_INVALID_DESC);
            }
            String id = call.param("id_card").toUpperCase();
            LocalDate birth = AccountFlowHandlers.idBirthDate(id);
            if (call.param("real_name").trim().isEmpty() || birth == null) {
                return InitHandlers.result(6070, "实名认证名称或者身份证号码错误");
            }
            int age = Period.between(birth, LocalDate.now()).getYears();
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8))) {
                md5.append(String.format("%02x", b));
            }
            JsonObject real = new JsonObject();
            real.addProperty("real_setting_status", 1);
            real.addProperty("real_result_status", 1);
            real.addProperty("age", age);
            real.addProperty("adult", age >= 18 ? 1 : 0);
            real.addProperty("birthday", birth.format(DateTimeFormatter.BASIC_ISO_DATE));
            real.addProperty("idCard_md5", md5.toString());
            real.addProperty("real_name", call.param("real_name"));
            synchronized (server.data()) {
                account.add("real_info", real);
            }
            JsonObject o = InitHandlers.result(2000, "ok");
            for (String f : new String[] {"age", "adult", "birthday", "idCard_md5"}) {
                o.add(f, real.get(f));
            }
            return o;
        });
    }
}
