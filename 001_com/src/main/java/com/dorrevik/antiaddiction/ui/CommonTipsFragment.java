/*
 * Every dialog starts from a static show, which copies the texts, type and listener into fields,
 * sets whether Back may cancel, and adds the fragment. initViews then fills the views from those
 * fields, and each button reports through complete(). The fields are not written to a Bundle, so a
 * fragment that the system rebuilds without them closes itself in onCreate.
 */
package com.dorrevik.antiaddiction.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.antiaddiction.util.MyLinkMovementMethod;
import com.dorrevik.antiaddiction.util.Resource;

/**
 * A tips dialog: title, content, an optional remark line and up to two buttons (an empty text hides
 * a button). Negative reports -1, positive 1. Type 0 (at login) may also be cancelled with Back,
 * which reports -1; type 2 (a limit reached during play) can only be closed by its buttons.
 */
public class CommonTipsFragment extends AbstractTipsFragment {
    /**
     * The type only decides cancelability: setCancelable(false) is called only for TYPE_IN_GAME,
     * so any other value can be cancelled.
     */
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_IN_GAME = 2;

    /**
     * These fields are set only by show and are not saved to the state Bundle; setRetainInstance
     * keeps them over a configuration change.
     */
    private String title;
    private String content;
    private String negative;
    private String positive;
    private CharSequence remark;
    private int type;

    public static void show(Activity activity, String title, String content, String negative, String positive, OnCompleteListener listener) {
        show(activity, title, content, negative, positive, null, TYPE_LOGIN, listener);
    }

    public static void show(Activity activity, String title, String content, String negative, String positive, CharSequence remark, OnCompleteListener listener) {
        show(activity, title, content, negative, positive, remark, TYPE_LOGIN, listener);
    }

    public static void show(Activity activity, String title, String content, String negative, String positive, CharSequence remark, int type, OnCompleteListener listener) {
        CommonTipsFragment fragment = new CommonTipsFragment();
        fragment.title = title;
        fragment.content = content;
        fragment.negative = negative;
        fragment.positive = positive;
        fragment.remark = remark;
        fragment.type = type;
        fragment.setOnCompleteListener(listener);
        fragment.setCancelable(type != TYPE_IN_GAME);
        // Every dialog shares the tag "daa_tips", and showIn adds without removing an earlier one,
        // so two dialogs can be open at once.
        showIn(activity, fragment, "daa_tips");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state with a null content means a new instance was built after the retained one
        // was lost. The texts and listener are gone, so it closes without calling any listener.
        if (savedInstanceState != null && content == null) {
            // Recreated by the system without its arguments: nothing to show.
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return Resource.layout.daa_tips_layout;
    }

    @Override
    protected void initViews(View root) {
        TextView titleView = (TextView) root.findViewById(Resource.id.daa_tips_title);
        // An empty or null title falls back to the string resource, read through the plug-in
        // context when one is set.
        titleView.setText(TextUtils.isEmpty(title) ? getSdkContext().getString(Resource.string.daa_tips_title) : title);
        TextView contentView = (TextView) root.findViewById(Resource.id.daa_tips_content);
        contentView.setText(content);
        // Lets links in the content text respond to taps.
        contentView.setMovementMethod(MyLinkMovementMethod.getInstance());
        TextView remarkView = (TextView) root.findViewById(Resource.id.daa_tips_remark);
        // A null or empty remark hides the remark row. A SpannableStringBuilder keeps its colour
        // spans through setText.
        remarkView.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        remarkView.setText(remark);
        View remark2 = root.findViewById(Resource.id.daa_tips_remark2);
        // The layout may not contain remark2, so it is looked up and hidden only if present.
        if (remark2 != null) {
            remark2.setVisibility(View.GONE);
        }
        // The negative button reports RESULT_CANCEL, the same code as Back, so a listener cannot
        // tell the two apart.
        bindButton((TextView) root.findViewById(Resource.id.daa_tips_negative), negative, RESULT_CANCEL);
        bindButton((TextView) root.findViewById(Resource.id.daa_tips_positive), positive, RESULT_CONFIRM);
    }

    private void bindButton(TextView button, String text, final int resultCode) {
        // A hidden button gets no click listener.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(resultCode);
            }
        });
    }
}
