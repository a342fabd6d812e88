/*
 * Shows a gifts section: the user's coin balance and avatar, an ad banner, a VIP-only second
 * banner and up to three product slots. Each slot shows a price and an icon for how the product is
 * obtained. loadData fetches the current user into mUserTO and fills everything. loadAdImg reads
 * that stored user, so it needs loadData to have run first. setListener gives one click listener
 * to the more button, both banners and the three product slots. refreshCoin rewrites only the
 * balance text.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.WelFareCoinModelTO;
import com.dorrevik.data.to.WelFareCoinTO;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.Util;

public class WelFareCoinView extends LinearLayout {

	private TextView mCoinTitle, mCoinMore, mCoinNum1, mCoinNum2, mCoinNum3,
			mUserCoin; // 标题、更多按钮、各金币数量、我的金币
	private ImageView mCoinFun1, mCoinFun2, mCoinFun3; // 功能图标
	private NetworkImageView mCoinAd1, mCoinAd2; // 广告栏
	private NetworkImageView mProductImg1, mProductImg2, mProductImg3; // 商品图片
	private NetworkImageView mUserCoinUser; // 用户头像
	private LinearLayout mProdcut1, mProduct2, mProduct3,mProductView; // 各商品布局
	/**
	 * Set by each loadData call; loadAdImg reads its VIP level.
	 */
	private UserTO mUserTO;
	private Context mContext;
	
	public WelFareCoinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflate before init so that its findViewById calls can find the children.
		LayoutInflater.from(context).inflate(R.layout.dcn_welfare_coin, this);
		mContext = context;
		init();
	}

	public WelFareCoinView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public WelFareCoinView(Context context) {
		this(context, null);
	}

	/**
	 * 初始化资源ID
	 */
	private void init() {
		mCoinTitle = (TextView) findViewById(R.id.dcn_welfare_coin_title);
		mCoinMore = (TextView) findViewById(R.id.dcn_welfare_coin_more);
		mCoinNum1 = (TextView) findViewById(R.id.dcn_welfare_coin_num1);
		mCoinNum2 = (TextView) findViewById(R.id.dcn_welfare_coin_num2);
		mCoinNum3 = (TextView) findViewById(R.id.dcn_welfare_coin_num3);
		mCoinFun1 = (ImageView) findViewById(R.id.dcn_welfare_coin_fun1);
		mCoinFun2 = (ImageView) findViewById(R.id.dcn_welfare_coin_fun2);
		mCoinFun3 = (ImageView) findViewById(R.id.dcn_welfare_coin_fun3);
		mCoinAd1 = (NetworkImageView) findViewById(R.id.dcn_welfare_coin_adv1);
		mCoinAd2 = (NetworkImageView) findViewById(R.id.dcn_welfare_coin_adv2);
		mProductImg1 = (NetworkImageView) findViewById(R.id.dcn_welfare_coin_img1);
		mProductImg2 = (NetworkImageView) findViewById(R.id.dcn_welfare_coin_img2);
		mProductImg3 = (NetworkImageView) findViewById(R.id.dcn_welfare_coin_img3);
		mUserCoinUser = (NetworkImageView) findViewById(R.id.dcn_welfare_coin_user);
		mUserCoin = (TextView) findViewById(R.id.dcn_welfare_coin_num);
		mProdcut1 = (LinearLayout) findViewById(R.id.dcn_welfare_coin_view1);
		mProduct2 = (LinearLayout) findViewById(R.id.dcn_welfare_coin_view2);
		mProduct3 = (LinearLayout) findViewById(R.id.dcn_welfare_coin_view3);
		mProductView = (LinearLayout) findViewById(R.id.dcn_welfare_coin_product);
	}

	/**
	 * 设置并加载数据
	 * @param data
	 * @param width
	 */
	public void loadData(WelFareCoinModelTO data, int width) {
		// The user is fetched again on every load, so the avatar and the VIP banner follow the
		// current account.
		mUserTO = Util.getUserTO(mContext);
		mCoinTitle.setText(data.getTitle());
		// The string resource serves as a format pattern, with the gift count as its only
		// argument; Html.fromHtml then renders any markup the pattern contains.
		mUserCoin.setText(Html.fromHtml(String.format(getResources().getString(
				R.string.dcn_welfare_coin_user_num), String.valueOf(data.getGift_num()))));
		BitmapBinder.bindNetImage(getContext(), mUserCoinUser,
				mUserTO.getAvatar(), R.drawable.dcn_welfare_coin_user, true);
		Util.loadNetImage(mContext, mCoinAd1, data.getAdv_img(), width);
		// Only a VIP level above 0 shows the second banner; otherwise GONE removes it from the
		// layout.
		if (mUserTO.getVip() > 0) {
			Util.loadNetImage(mContext, mCoinAd2, data.getVip_adv_img(), width);
		} else {
			mCoinAd2.setVisibility(View.GONE);
		}
		// The product count picks which slots are filled. With one product, slot 1 is filled and
		// slots 2 and 3 become INVISIBLE, which keeps their space. Two products leave only slot 3
		// hidden.
		if (data.getProduct_list().size() == 1) {
			WelFareCoinView.this.bindCoinNum(mCoinNum1, data.getProduct_list().get(0));
			BitmapBinder.bindNetImage(getContext(), mProductImg1,
					data.getProduct_list().get(0).getImg(), R.drawable.dcn_image_default_2, false);
			bindCoinFun(mCoinFun1, data.getProduct_list().get(0));
			mProduct2.setVisibility(View.INVISIBLE);
			mProduct3.setVisibility(View.INVISIBLE);
		} else if (data.getProduct_list().size() == 2) {
			WelFareCoinView.this.bindCoinNum(mCoinNum1, data.getProduct_list().get(0));
			WelFareCoinView.this.bindCoinNum(mCoinNum2, data.getProduct_list().get(1));
			BitmapBinder.bindNetImage(getContext(), mProductImg1,
					data.getProduct_list().get(0).getImg(), R.drawable.dcn_image_default_2, false);
			BitmapBinder.bindNetImage(getContext(), mProductImg2,
					data.getProduct_list().get(1).getImg(), R.drawable.dcn_image_default_2, false);
			bindCoinFun(mCoinFun1, data.getProduct_list().get(0));
			bindCoinFun(mCoinFun2, data.getProduct_list().get(1));
			mProduct3.setVisibility(View.INVISIBLE);
		} else if (data.getProduct_list().size() == 3) {
			WelFareCoinView.this.bindCoinNum(mCoinNum1, data.getProduct_list().get(0));
			WelFareCoinView.this.bindCoinNum(mCoinNum2, data.getProduct_list().get(1));
			WelFareCoinView.this.bindCoinNum(mCoinNum3, data.getProduct_list().get(2));
			// The three-product case uses a different placeholder drawable from the one- and
			// two-product cases.
			BitmapBinder.bindNetImage(getContext(), mProductImg1,
					data.getProduct_list().get(0).getImg(), R.drawable.dcn_welfare_coin_default, false);
			BitmapBinder.bindNetImage(getContext(), mProductImg2,
					data.getProduct_list().get(1).getImg(), R.drawable.dcn_welfare_coin_default, false);
			BitmapBinder.bindNetImage(getContext(), mProductImg3,
					data.getProduct_list().get(2).getImg(), R.drawable.dcn_welfare_coin_default, false);
			bindCoinFun(mCoinFun1, data.getProduct_list().get(0));
			bindCoinFun(mCoinFun2, data.getProduct_list().get(1));
			bindCoinFun(mCoinFun3, data.getProduct_list().get(2));
		}else{
			mProductView.setVisibility(View.GONE);
		}
	}

	private void bindCoinFun(ImageView coinFun, WelFareCoinTO item) {
		// Type 1 gets the exchange icon and type 2 the lottery icon; any other type leaves the
		// icon unchanged.
		if (item.getType() == 1) {
			coinFun.setImageDrawable(getResources().getDrawable(
					R.drawable.dcn_welfare_coin_exchange));
		} else if (item.getType() == 2) {
			coinFun.setImageDrawable(getResources().getDrawable(
					R.drawable.dcn_welfare_coin_lottery));
		}
	}

	/**
	 * 设置更多按钮、广告、商品布局等控件的监听器
	 * @param listener
	 */
	public void setListener(OnClickListener listener) {
		// Six views share one listener, so it must tell them apart by the view passed to onClick.
		mCoinMore.setOnClickListener(listener);
		mCoinAd1.setOnClickListener(listener);
		mCoinAd2.setOnClickListener(listener);
		mProdcut1.setOnClickListener(listener);
		mProduct2.setOnClickListener(listener);
		mProduct3.setOnClickListener(listener);
	}

	/**
	 * 加载广告图片
	 * @param data
	 * @param width
	 */
	public void loadAdImg(WelFareCoinModelTO data, int width) {
		Util.loadNetImage(mContext, mCoinAd1, data.getAdv_img(), width);
		// Depends on mUserTO, which only loadData sets.
		if (mUserTO.getVip() > 0) {
			Util.loadNetImage(mContext, mCoinAd2, data.getVip_adv_img(), width);
		} else {
			mCoinAd2.setVisibility(View.GONE);
		}
	}

	/**
	 * 填充礼品数量的控件
	 * @param coinNum
	 * @param coinItem
	 */
	public void bindCoinNum(TextView coinNum, WelFareCoinTO coinItem) {
		// Price type 2 puts the bean drawable at the left of the number; other types leave the
		// compound drawables as they are.
		if (coinItem.getPrice_type() == 2) {
			coinNum.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.dcn_welfare_task_bean), null, null,
					null);
		}
		// The required gift count becomes the text; e.g. 500 shows as "500".
		coinNum.setText(String.valueOf(coinItem.getNeed_gift()));
	}
	
	/**
	 * 刷新我的金币数量
	 */
	public void refreshCoin(String coinNum){
		// Uses the same pattern as loadData, but inserts the given string directly instead of a
		// number.
		mUserCoin.setText(Html.fromHtml(String.format(getResources().getString(
				R.string.dcn_welfare_coin_user_num), coinNum)));
	}
}
