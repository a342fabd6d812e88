/*
 * Builds a white rounded dialog where the user picks how long the float icon stays hidden, and
 * stores that pick for the static checks. The row of two text views under the title opens a
 * FloatHidePopupWindow. Its item click writes mSelect and refreshes the row through
 * updateSelection, which uses mSelect to index the popup's string arrays. Confirm passes mSelect
 * to saveHideConfig. The "until restart" pick is kept in a static flag; the others go to
 * SharedPreferences as a type plus a timestamp, which isCanShowFloat compares with the current
 * time.
 */
package com.dorrevik.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.util.Util;
import com.dorrevik.widget.FloatHidePopupWindow;

/**
 * Asked when the float icon is dropped on the hide target: how long the icon stays away (the
 * options of FloatHidePopupWindow). The choice is kept, and isCanShowFloat answers from it.
 */
public class FloatHintDialog extends BaseDialog {

    /** Gone until the game is entered again. */
    public static final int HIDE_UNTIL_RESTART = 0;
    /**
     * These values also serve as popup positions and array indexes, because mSelect takes the
     * clicked position directly and updateSelection indexes the title and content arrays with it.
     */
    public static final int HIDE_ONE_DAY = 1;
    public static final int HIDE_ONE_WEEK = 2;
    public static final int HIDE_FOREVER = 3;

    private static final String PREF_NAME = "dcn_float_hint";
    private static final String KEY_TYPE = "hide_type";
    private static final String KEY_TIME = "hide_time";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The long literal keeps the week product, 604,800,000,
     * in long arithmetic.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** The "until restart" choice lives only as long as the process. */
    private static boolean sHiddenThisRun = false;

    /**
     * Must stay within the bounds of the popup's string arrays, since updateSelection indexes them
     * without a check.
     */
    private int mSelect = HIDE_UNTIL_RESTART;
    private TextView mSelectTitle;
    private TextView mSelectContent;
    private FloatHidePopupWindow mPopupWindow;

    public FloatHintDialog(Context context) {
        super(context, R.style.dcn_dialog_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16dp is used for the card padding and the gaps; the selector row uses half of it.
        int pad = Util.dip2px(mContext, 16);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dip2px(mContext, 8));
        root.setBackgroundDrawable(bg);

        TextView title = new TextView(mContext);
        title.setText("隐藏浮标");
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final LinearLayout selector = new LinearLayout(mContext);
        selector.setOrientation(LinearLayout.VERTICAL);
        selector.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        GradientDrawable selectorBg = new GradientDrawable();
        selectorBg.setStroke(1, Color.parseColor("#DDDDDD"));
        selectorBg.setCornerRadius(Util.dip2px(mContext, 4));
        selector.setBackgroundDrawable(selectorBg);
        mSelectTitle = new TextView(mContext);
        mSelectTitle.setTextColor(Color.parseColor("#333333"));
        mSelectTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mSelectContent = new TextView(mContext);
        mSelectContent.setTextColor(Color.parseColor("#999999"));
        mSelectContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        selector.addView(mSelectTitle);
        selector.addView(mSelectContent);
        LinearLayout.LayoutParams selectorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        selectorParams.topMargin = pad;
        root.addView(selector, selectorParams);
        selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(selector);
            }
        });
        // Must run after mSelectTitle and mSelectContent exist, so the row shows the default pick
        // before the first popup.
        updateSelection();

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = pad;
        root.addView(buttons, buttonsParams);
        TextView cancel = makeButton("取消", Color.parseColor("#999999"));
        TextView confirm = makeButton("确定", Color.parseColor("#FF7800"));
        // Width 0 with weight 1 splits the button row equally between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, Util.dip2px(mContext, 40), 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, Util.dip2px(mContext, 40), 1));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving, so any earlier stored pick stays in force.
                cancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever mSelect holds, which is HIDE_UNTIL_RESTART if the popup was never
                // opened.
                saveHideConfig(mContext, mSelect);
                dismiss();
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets the rounded corners of the card show; the
            // width is then fixed at 280dp.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = Util.dip2px(mContext, 280);
            window.setAttributes(params);
        }
    }

    private TextView makeButton(String text, int color) {
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    private void showOptions(View anchor) {
        // The popup is created on first open and reused. The initial selection passed to it is
        // mSelect at that moment.
        if (mPopupWindow == null) {
            mPopupWindow = new FloatHidePopupWindow(this, mContext, new FloatHidePopupWindow.OnChangeListener() {
                @Override
                public void onItemClick(int position) {
                    mSelect = position;
                    updateSelection();
                    mPopupWindow.dismiss();
                }
            }, mSelect);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        mPopupWindow.showAsDropDown(anchor);
    }

    private void updateSelection() {
        mSelectTitle.setText(FloatHidePopupWindow.FLOAT_HINT_TITLE_STRINGS[mSelect]);
        mSelectContent.setText(FloatHidePopupWindow.FLOAT_HINT_CONTENT_STRINGS[mSelect]);
    }

    /**
     * Closes a showing popup before the dialog, so the popup does not stay on screen after the
     * dialog is gone.
     */
    @Override
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.dismiss();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveHideConfig(Context context, int type) {
        // Removes any stored day, week or forever pick so it no longer applies once the process
        // restarts; until then the static flag hides the icon.
        if (type == HIDE_UNTIL_RESTART) {
            sHiddenThisRun = true;
            prefs(context).edit().remove(KEY_TYPE).remove(KEY_TIME).apply();
            return;
        }
        // Stores the time of the choice; isCanShowFloat measures the hide period from it. apply
        // writes asynchronously.
        prefs(context).edit().putInt(KEY_TYPE, type)
                .putLong(KEY_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Whether the float icon may be shown now, given the last hide choice.
     */
    public static boolean isCanShowFloat(Context context) {
        // The in-process flag wins over anything stored.
        if (sHiddenThisRun) {
            return false;
        }
        SharedPreferences sp = prefs(context);
        // -1 when nothing is stored, which falls to default and allows showing.
        int type = sp.getInt(KEY_TYPE, -1);
        // A missing time reads as 0. Both timed types always store a time together with the type.
        long elapsed = System.currentTimeMillis() - sp.getLong(KEY_TIME, 0);
        switch (type) {
            case HIDE_ONE_DAY:
                // Example: saved at T. At T+23h, elapsed is 82,800,000, which is below 86,400,000,
                // so the icon stays hidden. At T+24h it shows. A clock set back before T gives a
                // negative elapsed, so the icon stays hidden.
                return elapsed >= DAY_MS;
            case HIDE_ONE_WEEK:
                // The icon returns once 604,800,000 ms have passed.
                return elapsed >= 7 * DAY_MS;
            case HIDE_FOREVER:
                return false;
            default:
                return true;
        }
    }

    /**
     * Forgets every hide choice, so the icon shows again.
     */
    public static void clearHideConfig(Context context) {
        sHiddenThisRun = false;
        prefs(context).edit().remove(KEY_TYPE).remove(KEY_TIME).apply();
    }
}
