/*
 * Shows one offer entry as a row that can look two ways, chosen by the entry's type. Type 1 shows
 * a caption above up to two network images placed side by side, and type 2 shows only a line of
 * text. Each constructor inflates the layout and looks up the child views first, so setItemView
 * and setDividerGone can be called only after that.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.WelFareActionTO;
import com.dorrevik.util.Util;

public class WelFareActionItem extends RelativeLayout {
	private TextView mItemTxt,mActionImgTxt;
	private NetworkImageView mActionImg1,mActionImg2;
	private LinearLayout mItemImg;
	private View mDivider;
	
	public WelFareActionItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	public WelFareActionItem(Context context, AttributeSet attrs){
		super(context, attrs);
		setupView();
	}

	public WelFareActionItem(Context context){
		super(context);
		setupView();
	}

	/**
	 * 初始化布局
	 */
	private void setupView() {
        // Inflating with this as the root attaches the layout's children to this RelativeLayout,
        // so the findViewById lookups below can find them.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dcn_welfare_action_item, this);
        mItemTxt = (TextView)findViewById(R.id.dcn_welfare_action_item_txt);
        mItemImg = (LinearLayout)findViewById(R.id.dcn_welfare_action_item_img);
        mActionImg1 = (NetworkImageView)findViewById(R.id.dcn_welfare_action_item_img1);
        mActionImg2 = (NetworkImageView)findViewById(R.id.dcn_welfare_action_item_img2);
        mActionImgTxt = (TextView)findViewById(R.id.dcn_welfare_action_item_img_txt);
        mDivider = findViewById(R.id.dcn_welfare_action_item_divider);
	}
	
	public void setDividerGone(){
		// INVISIBLE hides the separator but keeps its space in the layout.
		mDivider.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * width is the total row width that both images share; a type other than 1 or 2 leaves every
	 * child view unchanged.
	 */
	public void setItemView(WelFareActionTO data,int width){
		if (data.getType() == 1) {	
			mItemTxt.setVisibility(View.GONE);
	        mItemImg.setVisibility(View.VISIBLE);
	        mActionImgTxt.setVisibility(View.VISIBLE);
	        mActionImgTxt.setText(data.getName());
	        // Each image gets half the row width minus 10dp converted by Util.dip2px; e.g. width
	        // 720 with a 20 px conversion gives 360 - 20 = 340.
	        int imgWidth = width / 2 - Util.dip2px(getContext(), 10.0F);
	        // TextUtils.isEmpty is true for both null and "", so a missing URL falls to the else
	        // branch.
	        if ( !TextUtils.isEmpty(data.getImg_url1())) {
	        	Util.loadNetImage(getContext(), mActionImg1, data.getImg_url1(), imgWidth);
			}else{
				// INVISIBLE rather than GONE keeps the empty slot's space, so the other image
				// stays where it is.
				mActionImg1.setVisibility(View.INVISIBLE);
			}
	        if (!TextUtils.isEmpty(data.getImg_url2())) {
	        	Util.loadNetImage(getContext(), mActionImg2, data.getImg_url2(), imgWidth);
			}else{
				mActionImg2.setVisibility(View.INVISIBLE);
			}
		}else if (data.getType() == 2) {
			mItemTxt.setVisibility(View.VISIBLE);
	        mItemImg.setVisibility(View.GONE);
	        mActionImgTxt.setVisibility(View.GONE);
	        mItemTxt.setText(data.getName());
		}
	}
}
