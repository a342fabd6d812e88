/*
 * Part of the SDK API stand-in (SdkApiServer): the message centre's unread list that the SDK's
 * background polling (service.PollingService) asks for after a login. Messages are kept under
 * "messages" in the data set, each for one account mid (or for all: mid 0), in the SDK's msgv2 form
 * (msgTypeId, msgTitle, msgContent, msgUrl, msgCreatedDate, objId, isRead). Install on a server with
 * MessageHandlers.install(server).
 */
package com.dorrevik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class MessageHandlers {
    private MessageHandlers() {
    }

    public static void install(SdkApiServer server) {
        synchronized (server.data()) {
            if (!server.data().has("messages")) {
                server.data().add("messages", new JsonArray());
            }
        }
        server.handle("sdkv4/msgv2/unread", MessageHandlers::unread);
    }

    /** The unread messages of the token's account, newest first; 2099 without a session. */
    static Object unread(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(call.server, call.param("token"));
        if (account == null) {
            return InitHandlers.result(AccountHandlers.TOKEN_INVALID, AccountHandlers.TOKEN_INVALID_DESC);
        }
        long mid = account.get("mid").getAsLong();
        JsonArray list = new JsonArray();
        synchronized (call.server.data()) {
            for (JsonElement e : call.server.data().getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                long to = m.has("mid") ? m.get("mid").getAsLong() : 0;
                boolean read = m.has("isRead") && m.get("isRead").getAsInt() == 1;
                if ((to == 0 || to == mid) && !read) {
                    JsonObject copy = m.deepCopy();
                    copy.remove("mid");
                    list.add(copy);
                }
            }
        }
        JsonObject o = InitHandlers.result(2000, "ok");
        o.add("list", list);
        return o;
    }
}
