/*
 * One cell of the nine-cell lottery grid: a network image under an overlay view. Focus hides the
 * overlay and leaves the image uncovered; losing focus shows the overlay again.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;

/**
 * 九宫格View
 * 
 */
public class LotteryNineItemView extends FrameLayout implements
		LotteryNineItemListener {

	private View overlay;
	private NetworkImageView networkImageView;

	public LotteryNineItemView(Context context) {
		this(context, null);
	}

	public LotteryNineItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LotteryNineItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Attaches the cell layout as children of this frame, so both lookups below search it.
		inflate(context, R.layout.dcn_lottery_nine_item, this);
		overlay = findViewById(R.id.dcn_lottery_item_9_over);
		networkImageView = (NetworkImageView) findViewById(R.id.dcn_lottery_9_img);
	}

	/**
	 * Sets the bitmap directly instead of loading the image by URL.
	 */
	public void bindNetImage(Bitmap drawable) {
		networkImageView.setImageBitmap(drawable);
	}

	@Override
	public void setFocus(boolean isFocus) {
		if (overlay != null) {
			overlay.setVisibility(isFocus ? View.INVISIBLE : View.VISIBLE);
		}
	}

}
