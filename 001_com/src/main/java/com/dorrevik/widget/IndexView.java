/*
 * A row of small image views that marks which page of a set is current. createIndexView rebuilds
 * one image per child using the unselected drawable, then selects the first. setSelection swaps
 * the drawables of the old and new index. Every setter that changes the count or either drawable
 * triggers a rebuild.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrevik.R;

public class IndexView extends LinearLayout {
	private ImageView[] imgs;
	private int select = 0;
	/**
	 * A count of one or fewer shows no indicators. The XML constructor leaves this at 0 until
	 * setChildNum is called.
	 */
	private int childNum = 0;
	private int imgSelect = R.drawable.dcn_shape_circle_index_select;;
	private int imgUnSelect = R.drawable.dcn_shape_circle_index_unselect;;
	
	public int size = 10;
	private int width;
	private int height;
	private int padding;
	
	public IndexView(Context context, int childNum, int imgSelect, int imgUnSelect) {
		super(context);
		this.childNum = childNum;
		this.imgSelect = imgSelect;
		this.imgUnSelect = imgUnSelect;
		size = dp2px(context, 10);
		// Each indicator is 7dp wide and 1dp tall, with 3dp of margin after it.
		width = dp2px(context, 7);
		height = dp2px(context, 1);
		padding = dp2px(context, 3);
		createIndexView();
	}
	
	public IndexView(Context context, AttributeSet attrs) {
		super(context,attrs);
		size = dp2px(context, 10);
		width = dp2px(context, 7);
		height = dp2px(context, 1);
		padding = dp2px(context, 3);
		createIndexView();
	}


	public void setSelection(int index) {
		if(null == imgs) {
			return;
		}
		// An out-of-range index or a missing indicator array leaves the current selection
		// untouched.
		if(index < 0 || index >= imgs.length) {
			return;
		}
		imgs[select ].setImageResource(imgUnSelect);
		select = index;
		imgs[select].setImageResource(imgSelect);
	}
	
	public int getSelection() {
		return select;
	}
	
	public int getImgSelect() {
		return imgSelect;
	}

	public void setImgSelect(int imgSelect) {
		this.imgSelect = imgSelect;
		createIndexView();
	}

	public int getImgUnSelect() {
		return imgUnSelect;
	}

	public void setImgUnSelect(int imgUnSelect) {
		this.imgUnSelect = imgUnSelect;
		createIndexView();
	}

	public int getChildNum() {
		return childNum;
	}

	public void setChildNum(int childNum) {
		// Reset first because createIndexView calls setSelection, which clears imgs[select] in the
		// new array. An old index past the new count would run off its end.
		this.select = 0;
		this.childNum = childNum;
		createIndexView();
	}

	private void createIndexView() {
		if(childNum <= 1) {
			removeAllViews();
			return;
		}
		removeAllViews();
		imgs = new ImageView[childNum];
		for(int i = 0; i < childNum; i++) {
			ImageView im = new ImageView(getContext());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.width = width;
			param.height = height;
			param.rightMargin = padding;
			im.setLayoutParams(param);
			im.setScaleType(ImageView.ScaleType.CENTER_CROP);
			im.setImageResource(imgUnSelect); 
			this.addView(im);
			imgs[i] = im;
		}
		setSelection(0);
	}
	
	private int dp2px(Context context, float dipValue) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Adds 0.5 before truncating, which rounds to nearest. For example, 7dp at density 3 gives
		// 21 + 0.5, truncated to 21, and 1dp at density 1.5 gives 2.
		return (int) (dipValue * dm.density + 0.5f);
	}
}
