package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mxcore.ShadowNative;

/**
 * The customer-service SDK's start and the player's VIP account: InitSdk tells the game OnInitState;
 * QueryAccountInfo asks the KeFu server (a signed request) for the player's agent; GetAccountInfo gives it
 * back at once afterwards. Refusals: no agent, a request the server cannot verify, no signing key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNative.class, instrumentedPackages = "com.sdk.mxsdk.im.core")
public class KefuAccountTest {
    @Rule
    public final Kefu kefu = new Kefu();

    @Test
    public void initThenQueryGivesTheVipAgent() throws Exception {
        assertEquals(1, Kefu.notes("OnInitState").size());
        assertEquals(0, Kefu.notes("OnInitState").get(0).length());

        Kefu.call("QueryAccountInfo", Kefu.role("10001", "tok10001"), "cbQuery");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbQuery") != null));
        JSONObject info = Kefu.answer("cbQuery").getJSONObject("accountInfo");
        assertEquals("gs_2001", info.getString("serviceGsImId"));
        assertEquals("林客服", info.getString("serviceName"));
        assertEquals("钻石", info.getString("serviceLevel"));
        assertEquals(kefu.server.origin() + "/avatar/gs_2001.png", info.getString("serviceAvatar"));
        // the request carried the role and was signed (the stand-in verified it)
        java.util.Map<String, String> q = kefu.server.queries().get(0);
        assertEquals("r1001", q.get("roleId"));
        assertEquals("7", q.get("serverId"));
        assertEquals("dev-1", q.get("deviceId"));

        JSONObject now = Kefu.call("GetAccountInfo", new JSONObject(), null).getJSONObject("_RESULT_");
        assertEquals(info.toString(), now.toString());
    }

    @Test
    public void queriesTheServiceRefusesReportCodeAndMessage() throws Exception {
        // a player without a VIP agent
        Kefu.call("QueryAccountInfo", Kefu.role("10002", "tok10002"), "cbNoVip");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbNoVip") != null));
        assertEquals(20003, Kefu.answer("cbNoVip").getInt("code"));
        // a wrong SDK token
        Kefu.call("QueryAccountInfo", Kefu.role("10001", "stale"), "cbToken");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbToken") != null));
        assertEquals(10005, Kefu.answer("cbToken").getInt("code"));
        // signed with another key than the server knows
        kefu.server.setPublicKey(java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic());
        Kefu.call("QueryAccountInfo", Kefu.role("10001", "tok10001"), "cbSign");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbSign") != null));
        assertEquals(10005, Kefu.answer("cbSign").getInt("code"));
        // no signing key set: the request is never sent
        int sent = kefu.server.queries().size();
        Kefu.meta().remove("kefu_rsa_private_key");
        Kefu.call("QueryAccountInfo", Kefu.role("10001", "tok10001"), "cbNoKey");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbNoKey") != null));
        assertEquals(20005, Kefu.answer("cbNoKey").getInt("code"));
        assertEquals(sent, kefu.server.queries().size());
    }
}
