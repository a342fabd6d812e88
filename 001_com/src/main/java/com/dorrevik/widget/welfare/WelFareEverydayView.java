/*
 * Shows one daily welfare entry. setData copies the title, description and subtitle from a
 * WelFareVipModelTO into the inflated text views and loads its background image through
 * Util.loadNetImage with the caller's placeholder. Callers attach a click handler to the image
 * with setListener, or reach the image view through getNetImage.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.WelFareVipModelTO;
import com.dorrevik.util.Util;

/**
 * 福利模块每日view
 */
public class WelFareEverydayView extends RelativeLayout {
    private TextView mTitle, desc, mSubtitle;

    private NetworkImageView mNetworkImageView;

    private int imgHeight;

    public WelFareEverydayView(Context context) {
        this(context, null);
    }

    public WelFareEverydayView(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with defStyle -1, which inflates the layout and
        // then looks up the children.
        this(context, attrs, -1);
    }

    public WelFareEverydayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into this view first is what lets init find the child views by id.
        inflater.inflate(R.layout.dcn_welfare_related, this);
        init();
    }

    private void init() {
        mTitle = (TextView) findViewById(R.id.dcn_welfare_related_title);
        mSubtitle = (TextView) findViewById(R.id.dcn_welfare_related_subtitle);
        mNetworkImageView = (NetworkImageView) findViewById(R.id.dcn_welfare_related_img);
        desc = (TextView)findViewById(R.id.dcn_welfare_related_des);
    }

    /**
     * placeholder is passed unchanged to Util.loadNetImage, together with the model's image URL.
     */
    public void setData(WelFareVipModelTO welFareVipModel, int placeholder) {

        mTitle.setText(welFareVipModel.getTitle());
        desc.setText(welFareVipModel.getDes());
        mSubtitle.setText(welFareVipModel.getSubTitle());
        Util.loadNetImage(getContext(), mNetworkImageView, welFareVipModel.getBg_img(), placeholder);
    }

    public NetworkImageView getNetImage() {
        return mNetworkImageView;
    }

    public void setListener(OnClickListener onClickListener) {
        mNetworkImageView.setOnClickListener(onClickListener);
    }

}
