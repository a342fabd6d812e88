/*
 * Shows a lottery view inside a floating dialog that has a close button. The constructor sets the
 * style and layout, may narrow and shift the root panel for wide mode according to orientation and
 * screen width, then adds the supplied view to the content frame. showDialog builds the dialog,
 * shows it and returns it.
 */
package com.dorrevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrevik.R;
import com.dorrevik.util.SdkUtils;

/**
 * 抽奖对话框，在一个浮动对话框中显示抽奖内容。
 */
public class LotteryDialog extends BaseDialog {

    public LotteryDialog(Context context, View lotteryView, boolean isWideMode) {
        super(context, R.style.dcn_dialog_login);
        setContentView(R.layout.dcn_lottery_dialog);

        // In wide mode the root panel is always 220 dp wide and only its margins change; in an
        // orientation that is neither landscape nor portrait, both margins stay 0.
        if(isWideMode){
            int contentWidth = SdkUtils.dpToPx(this.mContext, 220);
            int screenWidth = SdkUtils.getScreenWidth(this.mContext);
            int leftMarginWidth = 0;
            int rightMarginWidth = 0;
            if (this.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Assuming dpToPx gives one pixel per dp on an 800 px wide screen, this is 800 -
                // (180 - 110 + 40) * 2 - 220 = 360 px of right margin.
                rightMarginWidth = screenWidth
                        - (SdkUtils.dpToPx(this.mContext, 360) / 2 - contentWidth / 2 + SdkUtils.dpToPx(this.mContext, 40)) * 2 - contentWidth;
            } else if (this.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int contentHeight = SdkUtils.getScreenWidth(getContext()) - SdkUtils.dpToPx(getContext(), 40);
                DisplayMetrics dm = this.mContext.getResources().getDisplayMetrics();
                int screenWidthPixels = dm.widthPixels;

                // The 320 dp test takes 40 dp off the screen width first, so a 380 dp wide screen
                // takes this branch and a 360 dp wide screen takes the else branch.
                if (SdkUtils.pxToDp(getContext(), screenWidthPixels) - 40 > 320) {
                    rightMarginWidth = screenWidth
                            - (SdkUtils.dpToPx(this.mContext, 320) / 2 - contentWidth / 2 + SdkUtils.dpToPx(this.mContext, 40)) * 2 - contentWidth;
                } else {
                    rightMarginWidth = 0;
                    // This reduces to screenWidth - contentHeight; with a 360 px screen at one
                    // pixel per dp, contentHeight is 320, so the left margin is 40 px.
                    leftMarginWidth = screenWidth - (contentHeight - contentWidth) - contentWidth;
                }
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(contentWidth, FrameLayout.LayoutParams.MATCH_PARENT);
            params.rightMargin = rightMarginWidth;
            params.leftMargin = leftMarginWidth;
            findViewById(R.id.dcn_float_content_dialog_root).setLayoutParams(params);
        }

        // A null view leaves the content frame empty, and the close button still dismisses the
        // dialog.
        if(lotteryView != null){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ((FrameLayout)findViewById(R.id.dcn_float_content_dialog_content)).addView(lotteryView, params);
        }

        findViewById(R.id.dcn_float_content_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Touching outside the dialog does not close it; the returned dialog lets the caller dismiss
     * it later.
     */
    public static Dialog showDialog(Context context, View view, boolean isWideMode) {
        Dialog dialog = new LotteryDialog(context, view, isWideMode);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
