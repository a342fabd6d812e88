package com.dorrevik.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.standin.SdkApiServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The float panel's welfare tab: its sections (a VIP's two pages), a gift package's code (or the phone it needs), a coupon, the mission sign-in. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest extends Panel.Case {
    @Test
    public void sectionsAndClaims() {
        Panel.openTab(demo, 1);
        Panel.await("每次10金币"); // the header: a draw's price, the top-up discount
        Panel.await("充值8折");
        Panel.await("每日签到");
        Panel.await("新手礼包");
        Panel.await("剩余100%"); // no code of it claimed yet
        Panel.await("满减券"); // on the VIP's second page
        Panel.await("更多"); // the coupons' link to their page
        assertEquals("4", server.lastCall("sdkv4/welfare/list").param("type"));

        Panel.click(Panel.view(R.id.dcn_welfare_package_fun1));
        Panel.await("NEW-0001");
        Panel.await("抢号成功");

        Panel.click(Panel.view(R.id.dcn_welfare_coupon_get1));
        assertTrue(Panel.runUntil(() -> "有效期至12-31".equals(((TextView) Panel.view(R.id.dcn_welfare_coupon_get1)).getText().toString())));

        Panel.click(Panel.view(R.id.dcn_welfare_mission_item_fun));
        Panel.await("签到成功，获得10金币");
        assertEquals("9001", server.lastCall("sdkv4/welfare/missionSign").param("activity_id"));
        assertNotNull(Panel.text(demo.getString(R.string.dcn_welfare_got)));

        // the phone package wants a bound phone: the player has none, and is sent to the account site's page
        server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("phone", "");
        Panel.click(Panel.view(R.id.dcn_welfare_package_fun2));
        Panel.await("绑定手机");
        Panel.click(Panel.view(R.id.dcn_welfare_package_dialog_binding));
        assertTrue(Panel.runUntil(() -> Panel.showing(server.origin() + "/security/phone/goBind.html")));
    }

    @Test
    public void aFailedMissionSignInCanBeTriedAgain() {
        SdkApiServer.Handler sign = server.handler("sdkv4/welfare/missionSign");
        boolean[] busy = {true};
        server.handle("sdkv4/welfare/missionSign", call -> {
            if (!busy[0]) {
                return sign.handle(call);
            }
            busy[0] = false; // the server is busy once
            JsonObject answer = new JsonObject();
            answer.addProperty("msg_code", 5000);
            answer.addProperty("msg_desc", "服务繁忙");
            return answer;
        });
        Panel.openTab(demo, 1);
        Panel.await("每日签到");
        Panel.click(Panel.view(R.id.dcn_welfare_mission_item_fun));
        assertTrue(Panel.runUntil(() -> ShadowToast.showedToast(demo.getString(R.string.dcn_welfare_task_sign_failed))));
        Panel.click(Panel.view(R.id.dcn_welfare_mission_item_fun));
        Panel.await("签到成功，获得10金币");
    }

    @Test
    public void topUpDiscountShowsItsOwnPercent() {
        server.data().getAsJsonObject("panel").getAsJsonObject("welfare").addProperty("charge_discount", 0.59);
        Panel.openTab(demo, 1);
        Panel.await("充值59折");
    }

    @Test
    public void packageShareLeftIsRoundedToTheNearestPercent() {
        // five codes of the package's seven claimed by other players: two left, 0.29
        for (int mid = 1; mid <= 5; mid++) {
            JsonObject claim = new JsonObject();
            claim.addProperty("mid", mid);
            claim.addProperty("kind", "package");
            claim.addProperty("id", 601);
            server.data().getAsJsonObject("panel").getAsJsonArray("welfare_claims").add(claim);
        }
        Panel.openTab(demo, 1);
        Panel.await("剩余29%");
    }
}
