/*
 * Shows one of five result panels for a finished lottery draw and lets the caller attach a click
 * handler to each panel's button. loadResult picks the panel from one of the LOTTERY_RESULT_ codes
 * and hides the other four. Only the error code uses the extra text, falling back to a string
 * resource when that text is null or empty. setWinInfo fills the prize image and name on the win
 * panel, independently of which panel is showing.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.util.BitmapBinder;

public class LotteryResult extends FrameLayout {

    /**
     * Result codes accepted by loadResult; each selects exactly one panel to show.
     */
    public static final int LOTTERY_RESULT_EXCHANGE = 10001;
    public static final int LOTTERY_RESULT_NO_REWARDS = 10002;
    public static final int LOTTERY_RESULT_WIN_REWARDS = 10003;
    public static final int LOTTERY_RESULT_ERROR = 10004;
    public static final int LOTTERY_RESULT_BINDINGPHONE = 10005;

    private View mLotteryNoRewards;
    private View mLotteryExchange;
    private View mLotteryWinRewards;
    private View mLotteryError;
    private View mLotteryBindingPhone;

    private TextView mLotteryTryAgain;
    private TextView mLotteryContinue;
    private TextView mLotteryGetRewards;
    private TextView mLotteryErrorTryAgain;
    private TextView mLotteryExchangeHint;

    private NetworkImageView mLotteryRewardsImg;

    private TextView mLotteryGetRewardsName;
    private TextView mLotteryErrorText;

    private TextView mLotteryBindingPhoneTV;

    public LotteryResult(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Children are added by this inflate, so init must run after it for findViewById to find
        // them.
        LayoutInflater.from(context).inflate(R.layout.dcn_lottery_result, this);
        init();
    }

    public LotteryResult(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LotteryResult(Context context) {
        this(context, null);
    }

    private void init() {
        mLotteryNoRewards = findViewById(R.id.dcn_lottery_no_rewards_view);
        mLotteryExchange = findViewById(R.id.dcn_lottery_exchange_view);
        mLotteryExchangeHint = (TextView) findViewById(R.id.dcn_lottery_get_rewards_hint);
        // The hint string is parsed as HTML so markup in the resource text renders as styling
        // instead of showing as tags.
        mLotteryExchangeHint.setText(Html.fromHtml(getResources().getString(R.string.dcn_lottery_get_rewards_hint)));
        mLotteryWinRewards = findViewById(R.id.dcn_lottery_win_rewards_view);
        mLotteryError = findViewById(R.id.dcn_lottery_error_view);
        mLotteryBindingPhone = findViewById(R.id.dcn_lottery_binding_phone_view);

        mLotteryTryAgain = (TextView) findViewById(R.id.dcn_lottery_no_rewards_try_again);
        mLotteryContinue = (TextView) findViewById(R.id.dcn_lottery_exchange_continue);
        mLotteryRewardsImg = (NetworkImageView) findViewById(R.id.dcn_lottery_win_rewards_img);

        mLotteryGetRewards = (TextView) findViewById(R.id.dcn_lottery_get_rewards);
        mLotteryGetRewardsName = (TextView) findViewById(R.id.dcn_lottery_win_rewards_name);
        mLotteryErrorTryAgain = (TextView) findViewById(R.id.dcn_lottery_error_try_again);
        mLotteryErrorText = (TextView) findViewById(R.id.dcn_lottery_error_txt);

        mLotteryBindingPhoneTV = (TextView) findViewById(R.id.dcn_binding_phone);
    }

    /**
     * Each case sets all five panels, so switching results never leaves two panels visible. A code
     * outside the five constants matches no case and leaves every panel as it was. additional is
     * ignored except for LOTTERY_RESULT_ERROR.
     */
    public void loadResult(int result, String additional) {
        switch (result) {
            case LOTTERY_RESULT_EXCHANGE:
                mLotteryExchange.setVisibility(View.VISIBLE);
                mLotteryNoRewards.setVisibility(View.GONE);
                mLotteryWinRewards.setVisibility(View.GONE);
                mLotteryError.setVisibility(View.GONE);
                mLotteryBindingPhone.setVisibility(View.GONE);
                break;
            case LOTTERY_RESULT_NO_REWARDS:
                mLotteryNoRewards.setVisibility(View.VISIBLE);
                mLotteryExchange.setVisibility(View.GONE);
                mLotteryWinRewards.setVisibility(View.GONE);
                mLotteryError.setVisibility(View.GONE);
                mLotteryBindingPhone.setVisibility(View.GONE);
                break;
            case LOTTERY_RESULT_WIN_REWARDS:
                mLotteryWinRewards.setVisibility(View.VISIBLE);
                mLotteryNoRewards.setVisibility(View.GONE);
                mLotteryExchange.setVisibility(View.GONE);
                mLotteryError.setVisibility(View.GONE);
                mLotteryBindingPhone.setVisibility(View.GONE);
                break;
            case LOTTERY_RESULT_ERROR:
                mLotteryError.setVisibility(View.VISIBLE);
                mLotteryNoRewards.setVisibility(View.GONE);
                mLotteryExchange.setVisibility(View.GONE);
                mLotteryWinRewards.setVisibility(View.GONE);
                // Called only for the error panel, so error text from an earlier call stays in
                // place until the next error result replaces it.
                setLotteryErrorText(additional);
                mLotteryBindingPhone.setVisibility(View.GONE);
                break;
            case LOTTERY_RESULT_BINDINGPHONE:
                mLotteryError.setVisibility(View.GONE);
                mLotteryNoRewards.setVisibility(View.GONE);
                mLotteryExchange.setVisibility(View.GONE);
                mLotteryWinRewards.setVisibility(View.GONE);
                mLotteryBindingPhone.setVisibility(View.VISIBLE);
                break;

        }
    }

    private void setLotteryErrorText(String error) {
        // TextUtils.isEmpty treats null and the empty string alike, so a missing message shows the
        // default error resource.
        if (TextUtils.isEmpty(error)) {
            mLotteryErrorText.setText(getResources().getString(R.string.dcn_lottery_error));
        } else {
            mLotteryErrorText.setText(error);
        }
    }

    public void setWinInfo(String url, String rewardsName) {
        // Fills the win panel only and does not make it visible; loadResult with
        // LOTTERY_RESULT_WIN_REWARDS does that.
        BitmapBinder.bindNetImage(getContext(), mLotteryRewardsImg, url,R.drawable.dcn_image_default_2,false);
        mLotteryGetRewardsName.setText(rewardsName);
    }

    /**
     * Each of these setters attaches a listener to one panel's button, which the user can reach
     * only while loadResult has that panel shown, since the other panels are GONE.
     */
    public void setLotteryTryAgain(OnClickListener listener) {
        mLotteryTryAgain.setOnClickListener(listener);
    }

    public void setLotteryGetRewards(OnClickListener listener) {
        mLotteryGetRewards.setOnClickListener(listener);
    }

    public void setLotteryContinue(OnClickListener listener) {
        mLotteryContinue.setOnClickListener(listener);
    }

    public void setLotteryErrorTryAgain(OnClickListener listener) {
        mLotteryErrorTryAgain.setOnClickListener(listener);
    }

    public void setLotteryBindingPhone(OnClickListener listener) {
        mLotteryBindingPhoneTV.setOnClickListener(listener);
    }
}
