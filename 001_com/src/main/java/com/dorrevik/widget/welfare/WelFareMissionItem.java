/*
 * Renders one welfare mission row. setItemView writes the mission name and builds a reward line of
 * icon spans, then setMissionFunc shows either an arrow (type 1) or a claim button with a deadline
 * (type 4). The claim button's click handler comes from setMissionGetListener, and setMissionGot
 * later switches the button to the claimed look without rebinding. The static helpers map a reward
 * type to its drawable and wrap it in a SpannableString.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.WelFareMissionTO;
import com.dorrevik.data.to.WelFareRewardTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.VerticalImageSpan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WelFareMissionItem extends RelativeLayout {
    
    private TextView mContent, mFun, mFunDes, mReward;
    
    private ImageView mArrow;
    
    private View mDivider;
    
    public WelFareMissionItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public WelFareMissionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public WelFareMissionItem(Context context) {
        super(context);
        setupView();
    }

    /**
     * Every constructor calls this, so the row layout is inflated and its children are cached
     * before any binding method runs.
     */
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dcn_welfare_mission_item, this);

        mContent = (TextView) findViewById(R.id.dcn_welfare_mission_item_title);
        mReward = (TextView) findViewById(R.id.dcn_welfare_mission_item_award);
        mArrow = (ImageView) findViewById(R.id.dcn_welfare_mission_item_arrow);
        mFun = (TextView) findViewById(R.id.dcn_welfare_mission_item_fun);
        mFunDes = (TextView) findViewById(R.id.dcn_welfare_mission_item_fun_des);
        mDivider = findViewById(R.id.dcn_welfare_mission_item_divider);
    }

    /**
     * Uses INVISIBLE, so the divider keeps its space and the row height stays the same.
     */
    public void setDividerGone() {
        mDivider.setVisibility(View.INVISIBLE);
    }
    
    /**
     * For each reward this appends an icon span, then "+ " unless the type is 3 or 6, then the
     * prop value and two spaces. For example, (type 1, prop 10) and (type 3, prop 2) give [icon]+
     * 10  [icon]2.
     */
    public void setItemView(WelFareMissionTO missionInfo) {
        mContent.setText(missionInfo.getName());
        List<WelFareRewardTO> rewardInfo = missionInfo.getReward_list();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < rewardInfo.size(); i++) {
            spannableStringBuilder.append(getRewardIconSpannableString(getContext(), rewardInfo.get(i).getType(), false));
            if (rewardInfo.get(i).getType() == 3 || rewardInfo.get(i).getType() == 6) {
                
            } else {
                spannableStringBuilder.append("+ ");
            }
            spannableStringBuilder.append(rewardInfo.get(i).getProp() +"  ");
        }
        mReward.setText(spannableStringBuilder);
        setMissionFunc(missionInfo);
    }
    
    /**
     * Only types 1 and 4 change visibility; other types keep whatever the layout or an earlier
     * binding left.
     */
    private void setMissionFunc(WelFareMissionTO missionInfo) {
        if (missionInfo.getType() == 1) {
            mArrow.setVisibility(View.VISIBLE);
            mFunDes.setVisibility(View.GONE);
            mFun.setVisibility(View.GONE);
        } else if (missionInfo.getType() == 4) {
            mArrow.setVisibility(View.GONE);
            mFun.setVisibility(View.VISIBLE);
            mFunDes.setVisibility(View.VISIBLE);
            mFunDes.setText(String.format(getResources().getString(R.string.dcn_welfare_mission_date), getDateString(missionInfo.getEnd_date())));
            
            // mutate keeps these stroke and color changes on this row's drawable instead of the
            // state shared with other views loaded from the same resource. The cast requires
            // mFun's background to be a shape.
            GradientDrawable bgDrawable = (GradientDrawable) mFun.getBackground().mutate();
            // Activity_status 1 means already claimed: the outline, text color and label use
            // #A7A8A9 and the claimed string. Any other status uses #F97D31 and the claim string.
            bgDrawable.setStroke(1, Color.parseColor(missionInfo.getActivity_status() == 1 ? "#A7A8A9" : "#F97D31"));
            bgDrawable.setColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mFun.setBackground(bgDrawable);
            } else {
                mFun.setBackgroundDrawable(bgDrawable);
            }
            mFun.setText(getResources().getString(missionInfo.getActivity_status() == 1 ? R.string.dcn_welfare_got : R.string.dcn_welfare_mission_get));
            mFun.setTextColor(Color.parseColor(missionInfo.getActivity_status() == 1 ? "#A7A8A9" : "#F97D31"));
        }
    }
    
    /**
     * Applies the claimed look to the drawable already on mFun, matching the status-1 branch of
     * setMissionFunc.
     */
    public void setMissionGot() {
        GradientDrawable bgDrawable = (GradientDrawable) mFun.getBackground();
        bgDrawable.setStroke(1, Color.parseColor("#A7A8A9"));
        mFun.setBackgroundDrawable(bgDrawable);
        mFun.setText(getResources().getString(R.string.dcn_welfare_got));
        mFun.setTextColor(Color.parseColor("#A7A8A9"));
    }
    
    public static SpannableString getRewardIconSpannableString(
            Context context, int type, boolean alignCenter) {
        VerticalImageSpan imageSpan = new VerticalImageSpan(context,
                getRewardDrawableResource(type));
        imageSpan.setOffset(alignCenter ? Util.dip2px(context, 2) : 0);

        // The four placeholder characters only carry the span, which covers indices 0 to 4, so the
        // image takes the place of the whole word.
        SpannableString spannableIcon = new SpannableString("type");
        spannableIcon.setSpan(imageSpan, 0, 4,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableIcon;
    }
    
    /**
     * Formats an epoch-millisecond timestamp as month, day, hour and minute in the default time
     * zone, and returns null if formatting throws.
     */
    private String getDateString(long timeStamp)
    {
        String mDateTime=null;
        try
        {
            Date date = new Date(timeStamp);
            mDateTime = new SimpleDateFormat("MM月dd日 HH:mm").format(date);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return mDateTime;
    }
    
    public void setMissionGetListener(OnClickListener onClickListener) {
        mFun.setOnClickListener(onClickListener);
    }
    
    /**
     * Types 1 to 5 each map to their own drawable; type 6 and any unknown type share the same
     * icon.
     */
    public static int getRewardDrawableResource(int type) {
        switch (type) {
        case 1:
            return R.drawable.dcn_welfare_task_score;
        case 2:
            return R.drawable.dcn_welfare_task_bean;
        case 3:
            return R.drawable.dcn_welfare_task_ticket;
        case 4:
            return R.drawable.dcn_welfare_task_coin;
        case 5:
            return R.drawable.dcn_welfare_task_packet;
        case 6:
            return R.drawable.dcn_welfare_task_special;
        default:
            return R.drawable.dcn_welfare_task_special;
        }
    }
}
