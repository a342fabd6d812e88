/*
 * A layout holding the inflated login success layout, whose text shows the user name followed by
 * the welcome string, each in its own color.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;

public class LoginSuccessView extends LinearLayout {

	public LoginSuccessView(Context context, String userName) {
		super(context);
		View v = LayoutInflater.from(context).inflate(
				R.layout.dcn_login_success, null);
		TextView nameTv = (TextView) v.findViewById(R.id.dcn_name);
		ForegroundColorSpan nameColor = new ForegroundColorSpan(context
				.getResources().getColor(R.color.dcn_login_name_color));
		ForegroundColorSpan welcomeTextColor = new ForegroundColorSpan(context
				.getResources().getColor(R.color.dcn_white));
		String welcomeStr = context.getString(R.string.dcn_login_welcom);
		// The name comes first, so its span starts at 0 and the welcome span begins right after
		// it. For the name "Ann" and a 6-character welcome, the spans cover 0 to 3 and 3 to 9.
		String nickWelcom = userName + welcomeStr;
		int[] color_span = new int[2];
		color_span[0] = nickWelcom.indexOf(userName);
		color_span[1] = nickWelcom.indexOf(welcomeStr);
		SpannableStringBuilder ssb = new SpannableStringBuilder(nickWelcom);
		ssb.setSpan(nameColor, color_span[0], color_span[0]
				+ userName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(welcomeTextColor, color_span[1], color_span[1]
				+ welcomeStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// Empty only when both the name and the welcome string are empty.
		if (!TextUtils.isEmpty(nickWelcom)) {
			nameTv.setText(ssb);
			nameTv.setVisibility(View.VISIBLE);
		} else {//文本为空则隐藏
			nameTv.setVisibility(View.GONE);
		}
		// Inflated without a parent, so the child gets default LinearLayout params when added
		// here.
		addView(v);
	}
}
