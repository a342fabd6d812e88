/*
 * Runs a verification-code countdown on its own thread and updates a TextView once a second
 * through the activity's UI thread. While it runs, the view shows the optional prefix and the
 * remaining seconds and stays disabled. When 90 seconds have passed or close is called, the view
 * gets the resend text in white and is enabled again. Strings and colours come from the host
 * context.
 */
package com.dorrevik.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.impl.ContextHelper;

public class GetCodeCountdown extends Thread {
    private Activity activity;
    private TextView textView;

    private long startTime;
    private volatile boolean running;
    private Context context;
    public final int countdownSeconds = 90;// 倒计时，单位s
    private String prefix;

    /**
     * 
     * @param textView 显示倒计时的View
     */
    public GetCodeCountdown(Activity activity, TextView textView,
	    String prefix) {
	this.activity = activity;
	this.textView = textView;
	startTime = System.currentTimeMillis();
	running = true;
	this.prefix = prefix;
	context = ContextHelper.getHostContext(activity);
    }

    /**
     * Stops the countdown; the view gets its resend text back when the thread leaves its loop.
     */
    public void close() {
	running = false;
    }

    @Override
    public void run() {
	try {
	    while (this.running && activity != null) {
		long duration = System.currentTimeMillis() - startTime;
		// Seconds are counted from construction, not from start(); for example, 2,500 ms elapsed
		// gives 90 - 2 = 88.
		final long remaining = countdownSeconds - duration / 1000;
		if (remaining <= 0) {
		    break;
		}
		activity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			String text = context.getString(
				R.string.dcn_verify_code_time_left, remaining);
			if (!TextUtils.isEmpty(prefix)) {
			    text = prefix.concat(text);
			}
			textView.setText(text);
			textView.setTextColor(context.getResources().getColor(
				R.color.dcn_get_sms_code_text));
			textView.setEnabled(false);
		    }
		});
		
		try {
		    // Sleeps one second after each update, so close takes effect at the next loop check,
		    // up to a second later.
		    Thread.sleep(1000);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	    // Runs once after the loop ends, whether time ran out or close was called.
	    activity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    String text = context.getString(R.string.dcn_register_verify_resend);
		    if (!TextUtils.isEmpty(prefix)) {
			text = prefix.concat(text);
		    }
		    textView.setText(text);
		    textView.setTextColor(Color.WHITE);
		    textView.setEnabled(true);
		}
	    });
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
