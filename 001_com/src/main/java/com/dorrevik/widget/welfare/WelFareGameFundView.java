/*
 * Shows the game-fund welfare banner. loadData loads the model's background image into a
 * NetworkImageView through Util.loadNetImage, and setListener makes that image the click target;
 * no text is taken from the model.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.WelFareFundModelTO;
import com.dorrevik.util.Util;

/**
 * 福利模块游戏基金view
 */
public class WelFareGameFundView extends LinearLayout {
    private TextView  gameFundtitle;

    private NetworkImageView gameFundImg;

    public WelFareGameFundView(Context context) {
        this(context, null);
    }

    public WelFareGameFundView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WelFareGameFundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.dcn_welfare_fund, this);
        // Runs after inflation into this view, so the ids looked up in init already exist.
        init();
    }

    private void init() {
        gameFundtitle = (TextView) findViewById(R.id.dcn_welfare_fund_title);
        gameFundImg = (NetworkImageView) findViewById(R.id.dcn_welfare_fund_ad);
    }

    public void loadData(WelFareFundModelTO welFareFundModel, int placeholder) {
        Util.loadNetImage(getContext(), gameFundImg, welFareFundModel.getBg_img(), placeholder);
    }

    /**
     * Exposes the banner image view so callers can work with it directly.
     */
    public NetworkImageView getNetImg() {
        return gameFundImg;
    }

    public void setListener(OnClickListener onClickListener) {
        gameFundImg.setOnClickListener(onClickListener);
    }
}
