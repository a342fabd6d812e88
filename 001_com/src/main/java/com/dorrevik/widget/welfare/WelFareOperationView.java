/*
 * Shows a user's welfare balances with their action buttons: two counts shortened by
 * getCountString, a lottery area showing either the draws left or the coin price of a draw, and a
 * charge-discount label. setData fills all of these from one WelFareTO. setListener gives the
 * charge, exchange and lottery buttons one shared click listener, which tells them apart by the
 * view it receives.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.WelFareTO;

public class WelFareOperationView extends RelativeLayout{
    private TextView        mWelFareBeans;
    private TextView        mWelFareCoins;
    private TextView        mWelFareLottery;
    private TextView        mLotteryTitle;
    private TextView        mCharge;
    private TextView        mExchange;
    private TextView        mLottery;
    private TextView        mBeansDiscount;
    
    public WelFareOperationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.dcn_welfare_operation, this);
        init(context);
    }

    public WelFareOperationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WelFareOperationView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        mWelFareBeans = (TextView) findViewById(R.id.dcn_welfare_beans_left);
        mWelFareCoins = (TextView) findViewById(R.id.dcn_welfare_coins_left);
        mWelFareLottery = (TextView) findViewById(R.id.dcn_welfare_lottery_left);
        mCharge = (TextView) findViewById(R.id.dcn_welfare_beans_charge);
        mExchange = (TextView) findViewById(R.id.dcn_welfare_coins_exchange);
        mLottery = (TextView) findViewById(R.id.dcn_welfare_lottery);
        mBeansDiscount = (TextView) findViewById(R.id.dcn_welfare_beans_discount);
        mLotteryTitle = (TextView) findViewById(R.id.dcn_welfare_lottery_title);
    }
    
    public void setData(WelFareTO data){

        // The numbers become strings first so getCountString can shorten them by digit count; a
        // balance of 250000 gives prefix 25 and digit 0, so it shows as 25W.
        mWelFareBeans.setText(getCountString(String.valueOf(data.getBalance())));
        mWelFareCoins.setText(getCountString(String.valueOf(data.getGift())));
        // With draws left, the count is shown in red under the draws-left title; with none, the
        // formatted price is shown and the title switches to match.
        if (data.getLottery_count() > 0) {
            mWelFareLottery.setText(String.valueOf(data.getLottery_count()));
            mWelFareLottery.setTextColor(Color.parseColor("#F3163A"));
            mLotteryTitle.setText(getResources().getString(R.string.dcn_welfare_lottery_left));
        } else {
            String priceText = String.format(getResources().getString(R.string.dcn_welfare_lottery_coin), String.valueOf(data.getLottery_price()));
            SpannableString ss = new SpannableString(priceText);
            // The last four characters of the price text are set to 30 px and grey, so the
            // formatted string must be at least four characters long or the span start goes
            // negative.
            ss.setSpan(new AbsoluteSizeSpan(30), priceText.length() - 4, priceText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#7b7b7b")), priceText.length() - 4, priceText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            mWelFareLottery.setText(ss);
            mLotteryTitle.setText(getResources().getString(R.string.dcn_welfare_lottery_coin_left));
        }
        
        // A value of exactly 1 means full price, so the discount label is hidden.
        if (data.getCharge_discount() == 1) {
            mBeansDiscount.setVisibility(View.GONE);
        } else {
            mBeansDiscount.setVisibility(View.VISIBLE);
            // The fraction is scaled to percent and rounded. For example, 0.85 gives 85, and 0.8
            // gives 80, which is then shown as 8.
            int discount = Math.round(data.getCharge_discount() * 100);
            // Values that are not whole tenths keep both digits, so 0.95 stays 95.
            if(discount % 10 == 0){// 整折时只显示一位数字，如 80 显示为 8
                discount = discount/10;
            }
            mBeansDiscount.setText(String.format(getResources().getString(R.string.dcn_welfare_charge_discount), discount));
        }
        
    }
    
    /**
     * One listener serves all three buttons, so it has to branch on which view was clicked.
     */
    public void setListener(OnClickListener listener){
        mCharge.setOnClickListener(listener);
        mExchange.setOnClickListener(listener);
        mLottery.setOnClickListener(listener);
    }

    /**
     * 超过四位数时以万为单位显示,保留一位小数(为0时省略),如 12345 显示为 1.2W
     */
    public String getCountString(String count) {
        // Strings of four characters or fewer, such as 9999, come back unchanged.
        if(count.length() > 4){
            String prefix = count.substring(0, count.length() - 4);
            // The digit just below the ten-thousands place is kept without rounding: 19999 gives
            // prefix 1 and digit 9, so it shows as 1.9W.
            char surfix = count.charAt(count.length() - 4);
            if (surfix != '0') {
                count = prefix + "." + surfix;
            } else {
                count = prefix;
            }
            count += "W";
        }
        return count;
    }
}
