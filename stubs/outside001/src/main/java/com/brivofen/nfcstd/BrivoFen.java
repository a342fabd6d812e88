/*
 * Stand-in for the NFC card-pay SDK (billing and a device, not rebuilt). genWepayPayRequestJar opens the
 * stand-in NFC cashier for a result (request code reqCod); the cashier answers through the "result" extra:
 * "cancel" (unpaid), "fail" for a request that is not JSON, "success" only after a test's own call to
 * setPaidForTest.
 */
package com.brivofen.nfcstd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class BrivoFen {
    public static final int reqCod = 0x4e46;
    private static final BrivoFen INSTANCE = new BrivoFen();
    private static boolean paid;

    public static BrivoFen getInstance() {
        return INSTANCE;
    }

    /** Only a test calls this: the next order is reported paid. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public void genWepayPayRequestJar(Activity activity, String request, boolean showResult) {
        activity.startActivityForResult(new Intent(activity, CashierActivity.class).putExtra("request", request), reqCod);
    }

    /** The stand-in NFC cashier: it answers at once. */
    public static class CashierActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String result;
            try {
                new JSONObject(getIntent().getStringExtra("request"));
                result = paid ? "success" : "cancel";
            } catch (JSONException | NullPointerException e) {
                result = "fail";
            }
            paid = false;
            setResult(RESULT_OK, new Intent().putExtra("result", result));
            finish();
        }
    }
}
