/*
 * Shows a welfare card with up to two coupon slots built from a WelFareCouponModelTO. setData
 * fills slot 1 from the first list entry and slot 2 from the second, choosing an icon and
 * description by coupon type and a button look by whether the coupon is already taken. Clicks go
 * to the CouponGetItemListener in mCouponGetListener: coupon titles report couponClick(position)
 * once setData has run, and the two buttons report couponGet(position) once setListener has run.
 * After a claim, callers can use setCouponBtnState to switch one button to the taken look without
 * rebinding the model.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.WelFareCouponModelTO;
import com.dorrevik.data.to.WelFareCouponTO;
import com.dorrevik.util.Util;

/**
 * 福利模块代金券view
 */
public class WelFareCouponView extends LinearLayout {

    /**
     * Slot-1 and slot-2 widgets share the suffixes 1 and 2; mWelfareCouponMore is the header link
     * whose click handler comes from setListener.
     */
    private TextView mWelfareCouponTitle, mWelfareCouponMore, mWelfareCouponTitle1, mWelfareCouponTitle2,
            mWelfareRewardDes1, mWelfareRewardDes2, mWelfareReward1, mWelfareReward2, mWelfareCouponGet1,
            mWelfareCouponGet2;

    /**
     * Container of the second slot; it is set INVISIBLE when the model has only one coupon, so the
     * row keeps its width.
     */
    private LinearLayout mWelfareCouponView2;

    /**
     * Every click handler reads this field at click time, so it may be set before or after setData
     * and setListener; while it is null, clicks do nothing.
     */
    private CouponGetItemListener mCouponGetListener;
    
    private WelFareCouponModelTO mWelFareCouponModelTO;

    public WelFareCouponView(Context context) {
        this(context, null);
    }

    public WelFareCouponView(Context context, AttributeSet attrs) {
        // Passes defStyle -1, so every constructor ends in the three-argument one that inflates
        // the layout.
        this(context, attrs, -1);
    }

    public WelFareCouponView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with this view as root; init has to run afterwards, because the child ids can
        // only be found once the layout is attached.
        inflater.inflate(R.layout.dcn_welfare_coupon, this);
        init();
    }

    private void init() {
        mWelfareCouponTitle = (TextView) findViewById(R.id.dcn_welfare_coupon_title);
        mWelfareCouponMore = (TextView) findViewById(R.id.dcn_welfare_coupon_more);
        mWelfareCouponTitle1 = (TextView) findViewById(R.id.dcn_welfare_coupon_title_1);
        mWelfareCouponTitle2 = (TextView) findViewById(R.id.dcn_welfare_coupon_title_2);
        mWelfareRewardDes1 = (TextView) findViewById(R.id.dcn_welfare_coupon_reward_des1);
        mWelfareRewardDes2 = (TextView) findViewById(R.id.dcn_welfare_coupon_reward_des2);
        mWelfareReward1 = (TextView) findViewById(R.id.dcn_welfare_coupon_reward_money1);
        mWelfareReward2 = (TextView) findViewById(R.id.dcn_welfare_coupon_reward_money2);
        mWelfareCouponGet1 = (TextView) findViewById(R.id.dcn_welfare_coupon_get1);
        mWelfareCouponGet2 = (TextView) findViewById(R.id.dcn_welfare_coupon_get2);
        mWelfareCouponView2 = (LinearLayout) findViewById(R.id.dcn_welfare_coupon_view2);
    }

    /**
     * Needs a non-null model; a null or empty coupon list hides the whole card with GONE instead
     * of binding. Entries after index 1 are ignored.
     */
    public void setData(WelFareCouponModelTO welFareCouponModelTO) {
        this.mWelFareCouponModelTO = welFareCouponModelTO;
        if (welFareCouponModelTO.getVolume_list() != null && welFareCouponModelTO.getVolume_list().size() != 0) {
            mWelfareCouponTitle.setText(welFareCouponModelTO.getTitle());
            mWelfareCouponTitle1.setText(welFareCouponModelTO.getVolume_list().get(0).getName());
            // The amount is shown between the currency sign and a trailing separator, so amount 5
            // gives "￥5 · ".
            mWelfareReward1.setText("￥" + welFareCouponModelTO.getVolume_list().get(0).getAmount() + " · ");
            // Is_get 0 means not yet taken: white text on the layout's own button background. Any
            // other value uses the taken look with the coupon's time string.
            if (welFareCouponModelTO.getVolume_list().get(0).getIs_get() == 0) {
                mWelfareCouponGet1.setTextColor(Color.WHITE);
                mWelfareCouponGet1.setText(getResources().getString(R.string.dcn_welfare_get));
            } else {
                // Taken look: #F97D31 text, 7dp by 4dp padding and the button shape resource,
                // which setStroke below then replaces with a white rounded outline.
                mWelfareCouponGet1.setTextColor(Color.parseColor("#F97D31"));
                mWelfareCouponGet1.setPadding(Util.dip2px(getContext(), 7), 
                        Util.dip2px(getContext(), 4), Util.dip2px(getContext(), 7), Util.dip2px(getContext(), 4));
                mWelfareCouponGet1.setBackground(getResources()
                        .getDrawable(R.drawable.dcn_shape_welfare_button_bg));
                mWelfareCouponGet1.setText(welFareCouponModelTO.getVolume_list().get(0).getTime_str());
                setStroke(mWelfareCouponGet1);
            }
            // Type picks the top icon and the description. Type 1 formats the limit amount into
            // its description string, types 2 and 3 use fixed strings, and any other type leaves
            // both as they were.
            if (welFareCouponModelTO.getVolume_list().get(0).getType() == 1) {  // 满减卷
                mWelfareCouponTitle1
                .setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.dcn_welfare_coupon_jian), null, null);
                mWelfareCouponTitle1.setCompoundDrawablePadding(Util.dip2px(getContext(), 7));
                mWelfareRewardDes1.setText(String.format(getResources().getString(R.string.dcn_welfare_coupon_des_jian), welFareCouponModelTO
                        .getVolume_list().get(0).getLimit_amount()));
            } else if (welFareCouponModelTO.getVolume_list().get(0).getType() == 2) { // 抵用卷
                mWelfareCouponTitle1
                .setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.dcn_welfare_coupon_di), null, null);
                mWelfareCouponTitle1.setCompoundDrawablePadding(Util.dip2px(getContext(), 7));
                mWelfareRewardDes1.setText(getResources().getString(R.string.dcn_welfare_coupon_des_once));
            } else if (welFareCouponModelTO.getVolume_list().get(0).getType() == 3) {
                mWelfareCouponTitle1
                .setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.dcn_welfare_coupon_yue), null, null);
                mWelfareCouponTitle1.setCompoundDrawablePadding(Util.dip2px(getContext(), 7));
                mWelfareRewardDes1.setText(getResources().getString(R.string.dcn_welfare_coupon_des_multi));
            }
            // A title tap reports position 0 through couponClick, which is separate from the
            // button tap that setListener maps to couponGet.
            mWelfareCouponTitle1.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (mCouponGetListener != null) {
                        mCouponGetListener.couponClick(0);
                    }
                }
            });

            // With a single entry the second slot is only hidden; its earlier texts and handlers
            // stay as they were.
            if (welFareCouponModelTO.getVolume_list().size() == 1) {
                mWelfareCouponView2.setVisibility(View.INVISIBLE);
            } else {
                // Repeats the slot-1 binding for index 1, except that the type is handled before
                // the taken state here.
                mWelfareCouponTitle2.setText(welFareCouponModelTO.getVolume_list().get(1).getName());
                mWelfareReward2.setText("￥" + welFareCouponModelTO.getVolume_list().get(1).getAmount() + " · ");
                
                if (welFareCouponModelTO.getVolume_list().get(1).getType() == 1) {  // 满减卷
                    mWelfareCouponTitle2
                    .setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.dcn_welfare_coupon_jian), null, null);
                    mWelfareCouponTitle2.setCompoundDrawablePadding(Util.dip2px(getContext(), 7));
                    mWelfareRewardDes2.setText(String.format(getResources().getString(R.string.dcn_welfare_coupon_des_jian), welFareCouponModelTO
                            .getVolume_list().get(1).getLimit_amount()));
                } else if (welFareCouponModelTO.getVolume_list().get(1).getType() == 2) { // 抵用卷
                    mWelfareCouponTitle2
                    .setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.dcn_welfare_coupon_di), null, null);
                    mWelfareCouponTitle2.setCompoundDrawablePadding(Util.dip2px(getContext(), 7));
                    mWelfareRewardDes2.setText(getResources().getString(R.string.dcn_welfare_coupon_des_once));
                } else if (welFareCouponModelTO.getVolume_list().get(1).getType() == 3) {
                    mWelfareCouponTitle2
                    .setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.dcn_welfare_coupon_yue), null, null);
                    mWelfareCouponTitle2.setCompoundDrawablePadding(Util.dip2px(getContext(), 7));
                    mWelfareRewardDes2.setText(getResources().getString(R.string.dcn_welfare_coupon_des_multi));
                }
               
                if (welFareCouponModelTO.getVolume_list().get(1).getIs_get() == 0) {
                    mWelfareCouponGet2.setTextColor(Color.WHITE);
                    mWelfareCouponGet2.setText(getResources().getString(R.string.dcn_welfare_get));
                } else {
                    mWelfareCouponGet2.setTextColor(Color.parseColor("#F97D31"));
                    mWelfareCouponGet2.setPadding(Util.dip2px(getContext(), 7), 
                            Util.dip2px(getContext(), 4), Util.dip2px(getContext(), 7), Util.dip2px(getContext(), 4));
                    mWelfareCouponGet2.setBackground(getResources().getDrawable(
                            R.drawable.dcn_shape_welfare_button_bg));
                    mWelfareCouponGet2.setText(welFareCouponModelTO.getVolume_list().get(1).getTime_str());
                    setStroke(mWelfareCouponGet2);
                }
                mWelfareCouponTitle2.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (mCouponGetListener != null) {
                            mCouponGetListener.couponClick(1);
                        }
                    }
                });
            }
        } else {
            // GONE removes the card from the layout space, unlike the INVISIBLE used for the
            // second slot alone.
            setVisibility(View.GONE);
        }
    }
    
    /**
     * Switches one button to the taken look after a claim. Position 0 or 1 selects the slot, and
     * any other value changes nothing.
     */
    public void setCouponBtnState(int position, String time) {
        if (position == 0) {
            mWelfareCouponGet1.setTextColor(Color.parseColor("#F97D31"));
            mWelfareCouponGet1.setPadding(Util.dip2px(getContext(), 7), 
                    Util.dip2px(getContext(), 4), Util.dip2px(getContext(), 7), Util.dip2px(getContext(), 4));
            mWelfareCouponGet1.setBackground(getResources()
                    .getDrawable(R.drawable.dcn_shape_welfare_button_bg));
            mWelfareCouponGet1.setText(time);
        }
        if (position == 1) {
            mWelfareCouponGet2.setTextColor(Color.parseColor("#F97D31"));
            mWelfareCouponGet2.setPadding(Util.dip2px(getContext(), 7), 
                    Util.dip2px(getContext(), 4), Util.dip2px(getContext(), 7), Util.dip2px(getContext(), 4));
            mWelfareCouponGet2.setBackground(getResources()
                    .getDrawable(R.drawable.dcn_shape_welfare_button_bg));
            mWelfareCouponGet2.setText(time);
        }
    }

    /**
     * The given listener serves only the header link. Each of the two buttons gets an internal
     * handler that forwards its slot index to couponGet.
     */
    public void setListener(OnClickListener onClickListener) {
        mWelfareCouponMore.setOnClickListener(onClickListener);
        mWelfareCouponGet1.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mCouponGetListener != null) {
                    mCouponGetListener.couponGet(0);
                }
            }
        });
        mWelfareCouponGet2.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mCouponGetListener != null) {
                    mCouponGetListener.couponGet(1);
                }
            }
        });
    }
    
    public void setCouponGetListener(CouponGetItemListener couponGetListener) {
        mCouponGetListener = couponGetListener;
    }
    
    /**
     * Callback for the card: couponGet fires on a button tap and couponClick on a title tap, each
     * with slot index 0 or 1.
     */
    public interface CouponGetItemListener {
        public void couponGet(int position);
        public void couponClick(int position);
    }
    
    /**
     * Gives the TextView a white fill, a 2px #F97D31 outline and a 60px corner radius. A new
     * drawable is built on each call, so the two buttons never share one.
     */
    @SuppressWarnings("deprecation")
    public void setStroke(TextView textView) {
        int circleColor = Color.parseColor("#F97D31");
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.WHITE);
        bgDrawable.setCornerRadius(60);
        bgDrawable.setStroke(2, circleColor);
        // setBackground is available from API 16; older versions fall back to the deprecated
        // setBackgroundDrawable, which is why the warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(bgDrawable);
        } else {
            textView.setBackgroundDrawable(bgDrawable);  
        }
    }
}
