/*
 * Builds its view once from the arguments, caches it and returns it again on later onCreateView
 * calls. Each button, and the back key, goes to onResult. onResult closes the page, calls
 * SdkState.keys once and then clears it, so later taps produce no callback.
 */
package com.dorrevik.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.SdkState;
import com.dorrevik.util.Util;

/**
 * 通用确认对话框页面（InnerSdkActivity PAGE_COMMON_DIALOG）：标题、内容和两个按钮，
 * 由 Intent 的 KEY_TITLE / KEY_CONTENT / KEY_TEXT_BUTTON1 / KEY_TEXT_BUTTON2 给出。
 * 按钮结果经 SdkState.keys 回调给打开它的一方：按钮1为0，按钮2为1，返回键为0。
 */
public class CommonDialogBaseFragment extends BaseFragment {

    /**
     * These are the codes passed to SdkState.keys.callback.
     */
    public static final int RESULT_BUTTON1 = 0;
    public static final int RESULT_BUTTON2 = 1;

    private View mContentView;

    public CommonDialogBaseFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments are read only on the first build; a cached view keeps the texts it was
        // built with.
        if (mContentView == null) {
            mContentView = buildView();
        }
        // A view can have only one parent, so the cached view is detached before it is returned
        // again.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private View buildView() {
        Bundle args = getArguments();
        // Without arguments every text is null: no title, an empty content line and no buttons.
        String title = args == null ? null : args.getString(InnerSdkActivity.KEY_TITLE);
        String content = args == null ? null : args.getString(InnerSdkActivity.KEY_CONTENT);
        String button1 = args == null ? null : args.getString(InnerSdkActivity.KEY_TEXT_BUTTON1);
        String button2 = args == null ? null : args.getString(InnerSdkActivity.KEY_TEXT_BUTTON2);

        FrameLayout root = new FrameLayout(mContext);
        LinearLayout box = new LinearLayout(mContext);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dip2px(mContext, 8));
        box.setBackgroundDrawable(bg);
        int padding = Util.dip2px(mContext, 16);
        box.setPadding(padding, padding, padding, padding);

        // The title is added only when given; the content view is always added, even if empty.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(mContext);
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setTextColor(0xff202020);
            titleView.setGravity(Gravity.CENTER);
            box.addView(titleView);
        }
        TextView contentView = new TextView(mContext);
        contentView.setText(content);
        contentView.setTextSize(15);
        contentView.setTextColor(0xff666666);
        contentView.setPadding(0, padding, 0, padding);
        box.addView(contentView);

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Each button is added only when its text is given. With width 0 and weight 1, a single
        // button fills the whole row.
        if (!TextUtils.isEmpty(button1)) {
            buttons.addView(createButton(button1, 0xff666666, RESULT_BUTTON1),
                    new LinearLayout.LayoutParams(0, Util.dip2px(mContext, 40), 1f));
        }
        if (!TextUtils.isEmpty(button2)) {
            buttons.addView(createButton(button2, 0xffff7900, RESULT_BUTTON2),
                    new LinearLayout.LayoutParams(0, Util.dip2px(mContext, 40), 1f));
        }
        box.addView(buttons);

        // The box is 300dp wide and centred in the full-size root frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Util.dip2px(mContext, 300), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(box, params);
        return root;
    }

    private TextView createButton(String text, int color, final int result) {
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResult(result);
            }
        });
        return button;
    }

    private void onResult(int result) {
        // The page is closed first. The callback is then delivered and cleared, so it fires at
        // most once per SdkState.keys assignment.
        finish();
        if (SdkState.keys != null) {
            SdkState.keys.callback(result, "");
            SdkState.keys = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back reports the same result as button 1, which is 0, and consumes the key.
        onResult(RESULT_BUTTON1);
        return true;
    }
}
