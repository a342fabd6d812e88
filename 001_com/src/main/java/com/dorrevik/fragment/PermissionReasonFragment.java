/*
 * Shows a dialog explaining why permissions are requested, optionally limited to only the storage
 * section or only the phone-state section. Agree and disagree are passed to the caller's listener
 * as BUTTON_POSITIVE and BUTTON_NEGATIVE, after the dialog is dismissed. If no dialog can be
 * shown, the listener gets BUTTON_NEGATIVE at once with a null dialog. The tip text is HTML, and
 * its links are rewritten so that tapping one opens the privacy page in the float web view. The
 * window size is set on start and again whenever the configuration changes.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.graphicsver.util.MyLinkMovementMethod;
import com.dorrevik.util.Util;

public class PermissionReasonFragment extends BaseFragment implements View.OnClickListener {

    /**
     * SHOW_ALL keeps both sections visible. STORAGE hides the phone section, PHONE_STATE hides the
     * storage section, and any other value behaves like SHOW_ALL.
     */
    public static final int PERMISSION_SHOW_ALL = -1;
    public static final int PERMISSION_SHOW_STORAGE = 0;
    public static final int PERMISSION_SHOW_PHONE_STATE = 1;

    private static final String KEY_PERMISSION = "key_permission";

    private View mContentView;
    private DialogInterface.OnClickListener onClickListener;

    public static void open(Activity activity, @NonNull DialogInterface.OnClickListener listener) {
        open(activity, PERMISSION_SHOW_ALL, listener);
    }

    public static void open(Activity activity, int permissionType, @NonNull DialogInterface.OnClickListener listener) {
        if (activity == null) {
            listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            return;
        }

        Bundle args = new Bundle();
        args.putInt(KEY_PERMISSION, permissionType);

        PermissionReasonFragment pFrg = (PermissionReasonFragment) show(activity, PermissionReasonFragment.class, args, null);
        if (pFrg != null) {
            // The listener is attached after show returns, and the button handler relies on it
            // being set.
            pFrg.onClickListener = listener;
        } else {
            listener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    public PermissionReasonFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_permission_reason_layout, container, false);
        }

        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentView.findViewById(R.id.dcn_privacy_disagree).setOnClickListener(this);
        mContentView.findViewById(R.id.dcn_privacy_agree).setOnClickListener(this);
        // Missing arguments or a missing key both fall back to showing every section.
        int permission = PERMISSION_SHOW_ALL;
        Bundle args = getArguments();
        if (args != null) {
            permission = args.getInt(KEY_PERMISSION, PERMISSION_SHOW_ALL);
        }

        if (permission == PERMISSION_SHOW_STORAGE) {
            mContentView.findViewById(R.id.dcn_phone_layout).setVisibility(View.GONE);
        } else if (permission == PERMISSION_SHOW_PHONE_STATE) {
            mContentView.findViewById(R.id.dcn_storage_layout).setVisibility(View.GONE);
        }

        setContentHtml((TextView) mContentView.findViewById(R.id.dcn_permission_tips),
                getString(R.string.dcn_permission_tips), new PrivacyUpdateFragment.OnUrlClickListener() {
                    @Override
                    public void onClick(View view, String urlString) {
                        // The link's own address is not used here: the stored privacy address is
                        // opened, or a built-in one when nothing is stored.
                        String privacyUrl = Util.getFromSharedPreferences("key_privacy_url", mContext, "");
                        if (TextUtils.isEmpty(privacyUrl)) {
                            privacyUrl = "https://sdk.example/faq/user_privacy.html";
                        }

                        FloatFragment.openFloatWebView(mContext, privacyUrl, "");
                    }
                });
    }

    /** 设置html样式的文本内容 */
    private void setContentHtml(TextView textView, String privacyContent, final PrivacyUpdateFragment.OnUrlClickListener urlClickListener) {
        // Empty content clears the text and skips the link handling.
        if (TextUtils.isEmpty(privacyContent)) {
            textView.setText("");
            return;
        }

        textView.setMovementMethod(MyLinkMovementMethod.getInstance());//URLSpan可点击

        // Android N and later take an explicit legacy mode flag; the older overload gives the same
        // legacy parsing.
        Spanned sp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(privacyContent, Html.FROM_HTML_MODE_LEGACY, null, null)
                : Html.fromHtml(privacyContent, null, null);

        // The parsed text is copied into a mutable builder so its spans can be replaced.
        SpannableStringBuilder spannable = new SpannableStringBuilder(sp);
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        if (spans != null) {
            // Each URLSpan is replaced over the same range by a ClickableSpan that passes the URL
            // to the listener. The original span is removed, so only the replacement handles the
            // tap.
            for (final URLSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (urlClickListener != null) {
                            urlClickListener.onClick(widget, span.getURL());
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        int drawableColor = mContext.getResources().getColor(R.color.dcn_select_account_blue);
                        ds.setColor(drawableColor);
                        ds.setUnderlineText(false);// 去掉下划线
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.removeSpan(span);
            }
        }

        // The text is set as SPANNABLE, so it keeps its clickable spans.
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
        textView.requestLayout();
        textView.invalidate();
    }

    @Override
    public void onStart() {
        super.onStart();
        setWindowSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setWindowSize();
    }

    /**
     * Width comes from a fixed dimension. Height is 80% of the screen in landscape and 50%
     * otherwise; a screen 1080 pixels tall gives 864 in landscape.
     */
    private void setWindowSize() {
        if (getDialog() == null) {
            return;
        }

        int width = (int) mPluginContext.getResources().getDimension(R.dimen.dcn_dialog_common_width);
        int height;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = (int) (Util.getScreenHeight(mPluginContext) * 0.8);
        } else {
            height = (int) (Util.getScreenHeight(mPluginContext) * 0.5);
        }

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.dcn_privacy_agree) {
            // The dialog is dismissed before the listener is told which button was chosen.
            dismiss();
            onClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        } else if (viewId == R.id.dcn_privacy_disagree) {
            dismiss();
            onClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only while a dialog exists.
        return getDialog() != null;
    }
}
