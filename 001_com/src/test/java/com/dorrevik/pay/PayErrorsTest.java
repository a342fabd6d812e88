package com.dorrevik.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks openPaymentDialog / openServerPaymentDialog make before any cashier opens. */
@RunWith(RobolectricTestRunner.class)
public class PayErrorsTest {
    private SdkApiServer server;
    /**
     * Collects each result given to the pay listener in order, as "code message" strings, so
     * results.toString() compares against a bracketed list.
     */
    private final Cashier.Heard heard = new Cashier.Heard();

    @Before
    public void start() throws Exception {
        server = Cashier.startServer();
    }

    @After
    public void stop() {
        server.stop();
        Cashier.reset();
    }

    private void pay(InnerDemoActivity demo, String cpSign) {
        // Every open call in these tests waits this out first, including the second call within a
        // test.
        Cashier.waitOutDoubleClick();
        Dorrevik.getInstance().openPaymentDialog(demo, 6f, "gem60", "60 钻石", "60 钻石", "cp-2001", "ext",
                "2", "测试区服", "222222", "测试角色名", cpSign, heard);
    }

    @Test
    public void emptyCpSignIsRefused() {
        InnerDemoActivity demo = Cashier.startDemoLoggedIn();
        pay(demo, "");
        // Exactly one result is expected: the empty sign is refused with 2001, and no order
        // request or cashier follows.
        assertEquals("[2001 " + demo.getString(R.string.dcn_no_sp_sign) + "]", heard.results.toString());
        assertNull(server.lastCall("pay/v3/index.do"));
        assertNull(Cashier.showingDialogWith(R.id.dcn_webview));
    }

    @Test
    public void notLoggedInIsRefused() {
        InnerDemoActivity demo = Cashier.startDemo(); // the login dialog shows; nobody logs in
        pay(demo, "cpsign-abc");
        assertEquals("[2001 " + demo.getString(R.string.dcn_tip_no_login) + "]", heard.results.toString());

        Cashier.waitOutDoubleClick();
        Dorrevik.getInstance().openServerPaymentDialog(demo, "S20260001", heard);
        // Index 1 is the server order's result; index 0 came from the game-order call above.
        assertEquals("2001 " + demo.getString(R.string.dcn_tip_no_login), heard.results.get(1));
        assertNull(server.lastCall("pay/v3/index.do"));
        assertNull(server.lastCall("pay/v3/serverOrder.do"));
    }

    @Test
    public void noNetworkIsRefused() {
        InnerDemoActivity demo = Cashier.startDemoLoggedIn();
        ConnectivityManager cm = (ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both open calls report the same no-network 2001, giving two
        // identical entries.
        shadowOf(cm).setActiveNetworkInfo(null);
        pay(demo, "cpsign-abc");
        Cashier.waitOutDoubleClick();
        Dorrevik.getInstance().openServerPaymentDialog(demo, "S20260001", heard);
        String noNetwork = "2001 " + demo.getString(R.string.dcn_no_network);
        assertEquals("[" + noNetwork + ", " + noNetwork + "]", heard.results.toString());
        assertNull(server.lastCall("pay/v3/index.do"));
        assertTrue(Cashier.showingDialogWith(R.id.dcn_webview) == null);
    }
}
