/*
 * A progress bar that can also write its value as a percentage into a sibling text view named by
 * the dependency attribute. init reads that attribute and prepares the percent format only when
 * the attribute is set. setValue looks up the text view in the parent on first use and keeps it
 * for later calls.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class GiftProgressBar extends ProgressBar {
	
	private DecimalFormat mFormat;	
	private TextView dependencyView;
	
	private int dependency;
	
	public GiftProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	
	public GiftProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		init(context, attrs);
	}
	
	
	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.dependency});
		// -1 means the attribute is absent. In that case mFormat stays null and the text view is
		// never looked up.
		dependency = a.getResourceId(0, -1);
		if(-1 != dependency) {
			mFormat = (DecimalFormat) NumberFormat.getInstance();
			mFormat.applyPattern("##.##%");
		}
		a.recycle();
	}
	
	
	/**
	 * 设置进度参数
	 * @param value  进度值 
	 */
	public void setValue(int value) {
		setProgress(value);
		if(null == dependencyView && -1 != dependency) {
			// Looked up here rather than in init, once the view sits in a ViewGroup parent.
			View v = ((ViewGroup) getParent()).findViewById(dependency);
			if(null != v) {
				dependencyView = (TextView) v;
			}
		}
		if(null != dependencyView) {
			int max = getMax();
			// With a max of 100, a value of 60 gives 0.6, which the pattern shows as 60%.
			dependencyView.setText(mFormat.format((float)value/max));
		}
	}
	
	
	/**
	 * 设置进度参数
	 * @param totalValue  该品牌最大积分
	 * @param giftValue   兑换一次礼品需要的积分 	 
	 */
	public void setValue(int totalValue, int giftValue) {
		// Percent of totalValue left after one gift: a total of 500 and a gift of 200 leave 300,
		// giving 60. A total of 1000 and a gift of 999 give 0.1, truncated to 0 and then raised to
		// 1 so a nonzero remainder still shows. A zero total gives 0.
		int value = 0;
		if(0 != totalValue) {
			int remaining = totalValue - giftValue;
			value = (int)((100f * remaining) / totalValue );
			//确保能够进度条能显示积分
			if(0 == value && 0 != remaining) {
				value = 1;
			}
		}
		setValue(value);
	}
}
