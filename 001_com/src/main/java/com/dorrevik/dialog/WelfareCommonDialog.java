package com.dorrevik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorrevik.R;
import com.dorrevik.util.Util;

/**
 * The welfare and lottery panels' pop-up (rules, gift codes, history, "no coins"): the caller's
 * view on a white rounded card.
 */
public class WelfareCommonDialog extends BaseDialog {

    public WelfareCommonDialog(Context context) {
        super(context, R.style.dcn_dialog_login);
    }

    /**
     * Shows content in a new dialog and returns it, or null when the activity is gone.
     *
     * @param cancelOnTouchOutside whether a touch outside the card closes the dialog
     */
    public static Dialog showDialog(Activity activity, View content, boolean cancelOnTouchOutside) {
        if (activity == null || activity.isFinishing() || content == null) {
            return null;
        }
        WelfareCommonDialog dialog = new WelfareCommonDialog(activity);
        dialog.setContent(content);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    private void setContent(View content) {
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        FrameLayout card = new FrameLayout(mContext);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dip2px(mContext, 8));
        card.setBackgroundDrawable(bg);
        card.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(card);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // 85% of the shorter screen side, so it fits in both orientations.
            int shortSide = Math.min(Util.getScreenWidth(mContext), Util.getScreenHeight(mContext));
            params.width = (int) (shortSide * 0.85f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }
}
