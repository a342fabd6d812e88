/*
 * Checks that an init ad with trigger point 128 and a lottery id appears in the float panel and,
 * when tapped, starts InnerSdkActivity on the lottery wheel page with that lottery id. It also
 * checks that the ad's id was sent to sdkv4/lottery/ad.
 */
package com.dorrevik.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ads the init gives, at their trigger point: the float panel's ad (point 128), which leads to its lottery. */
@RunWith(RobolectricTestRunner.class)
public class PopUpTest extends Panel.Case {
    /**
     * Panel.Case.start calls this after the server starts and before the demo starts and logs in,
     * so the ad is already in the init data.
     */
    @Override
    void prepare() {
        JsonObject ad = new JsonObject();
        ad.addProperty("id", 71);
        ad.addProperty("title", "幸运转盘");
        ad.addProperty("pic", server.origin() + "/media/ad.png");
        ad.addProperty("url", "");
        ad.addProperty("trigger_point", 128);
        ad.addProperty("lottery_id", 3001);
        server.data().getAsJsonObject("init").getAsJsonArray("advs").add(ad);
    }

    @Test
    public void floatAdOpensItsLottery() {
        Panel.openTab(demo, 0);
        assertTrue(Panel.runUntil(() -> Panel.view(R.id.dcn_float_ad_iv1) != null));
        Panel.click(Panel.view(R.id.dcn_float_ad_iv1));
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polls for, because
        // getNextStartedActivity removes each intent it returns.
        assertTrue(Panel.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(InnerSdkActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(InnerSdkActivity.PAGE_LOTTERY_WHEEL_DIALOG, next[0].getIntExtra("KEY_POSITION", 0));
        assertEquals(3001, next[0].getLongExtra("KEY_LOTTERY_ID", 0));
        // The ad's numeric id 71 reaches the server as the string map_id.
        assertEquals("71", server.lastCall("sdkv4/lottery/ad").param("map_id"));
    }
}
