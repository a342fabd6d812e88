/*
 * Shows a dialog that announces a privacy-policy change and reports the user's agree or disagree
 * choice through a DialogInterface.OnClickListener. open puts the change object and a showDefault
 * flag into the arguments, shows the fragment and attaches the listener. When show returns null,
 * the listener gets BUTTON_NEGATIVE at once. onViewCreated chooses the default or the changed
 * title and tip, renders the tip as HTML whose links open a floating web view, and wires both
 * buttons to onClick. The dialog window is resized on start and on every configuration change.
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
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.PrivacyUpdateTO;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.graphicsver.util.MyLinkMovementMethod;
import com.dorrevik.util.Util;

public class PrivacyUpdateFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleTxt;
    private TextView contentTxt;
    private Button disagreeBtn;
    private Button agreeBtn;
    /**
     * Assigned by open right after show returns; onClick forwards the button choice to it.
     */
    private DialogInterface.OnClickListener onClickListener;
    /**
     * Inflated once and reused by later onCreateView calls on the same instance.
     */
    private View mContentView;

    public PrivacyUpdateFragment(final IDialogFragmentContainer container) {
        super(container);
    }

    /**
     * When show returns no fragment, the listener is called immediately with a null dialog and
     * BUTTON_NEGATIVE, so the caller still gets an answer.
     */
    public static void open(@NonNull Activity activity, @NonNull PrivacyUpdateTO.PrivacyChangedTO changedTO, @NonNull boolean showDefault, @NonNull DialogInterface.OnClickListener onClickListener) {
        Bundle data = new Bundle();
        data.putParcelable("privacy", changedTO);
        data.putBoolean("showDefault", showDefault);
        PrivacyUpdateFragment fragment = (PrivacyUpdateFragment) show(
                activity,
                PrivacyUpdateFragment.class,
                data,
                null);
        if (fragment != null) {
            fragment.onClickListener = onClickListener;
        } else {
            onClickListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_privacy_update_dialog, container, false);
        }
        // A reused view may still be attached to its previous parent. Android throws
        // IllegalStateException when a child that already has a parent is added again, so it is
        // detached first.
        final ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTxt = view.findViewById(R.id.dcn_privacy_title);
        contentTxt = view.findViewById(R.id.dcn_privacy_content);
        disagreeBtn = view.findViewById(R.id.dcn_privacy_disagree);
        agreeBtn = view.findViewById(R.id.dcn_privacy_agree);

        Bundle data = getArguments();
        final PrivacyUpdateTO.PrivacyChangedTO changedTO = data.getParcelable("privacy");
        final boolean showDefault = data.getBoolean("showDefault");
        final String title;
        // showDefault selects either the default pair or the change pair of title and tip. The
        // chosen title is also used as the web view title for links.
        if (showDefault) {
            title = changedTO.getDefaultTitle();
        } else {
            title = changedTO.getChangeTitle();
        }
        titleTxt.setText(title);
        setContentHtml(contentTxt, showDefault ? changedTO.getDefaultTip() : changedTO.getChangeTip(), new OnUrlClickListener() {
            @Override
            public void onClick(final View view, final String url) {
                FloatFragment.openFloatWebView(mContext, url, title);
            }
        });
        disagreeBtn.setOnClickListener(this);
        agreeBtn.setOnClickListener(this);
    }

    private void setContentHtml(TextView textView, String text, final OnUrlClickListener urlClickListener) {
        // Null or empty text clears the view and skips the HTML and link setup.
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
        } else {
            // A movement method must be set for taps to reach the ClickableSpan handlers added
            // below.
            textView.setMovementMethod(MyLinkMovementMethod.getInstance());
            final SpannableStringBuilder spannable;
            Spanned spanned;
            // The overload that takes a mode exists only from API 24 (N). Older releases use the
            // three-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, null, null);
            } else {
                spanned = Html.fromHtml(text, null, null);
            }
            // The HTML is copied into a builder so that its spans can be swapped.
            spannable = new SpannableStringBuilder(spanned);
            URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            if (urlSpans != null) {
                // Each URLSpan is replaced by a ClickableSpan over the same range that passes the
                // URL to the listener. Removing the URLSpan stops its default click behaviour from
                // also running.
                for (final URLSpan span : urlSpans) {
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
                            ds.setColor(mContext.getResources().getColor(R.color.dcn_select_account_blue));
                            ds.setUnderlineText(false);
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.removeSpan(span);
                }
            }
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
            textView.requestLayout();
            textView.invalidate();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true exactly when the fragment currently has a dialog.
        return getDialog() != null;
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
     * The width comes from a dimension resource. The height is 80% of the screen height in
     * landscape and 50% otherwise, truncated: a 1080 px screen gives 864 px or 540 px. Nothing
     * happens without a dialog.
     */
    private void setWindowSize() {
        if (getDialog() != null) {
            int width = (int) mPluginContext.getResources().getDimension(R.dimen.dcn_dialog_common_width);
            int height;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = (int) (Util.getScreenHeight(mPluginContext) * 0.8);
            } else {
                height = (int) (Util.getScreenHeight(mPluginContext) * 0.5);
            }
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // Both buttons dismiss the dialog first and then report the dialog and the button constant
        // to the listener.
        if (id == R.id.dcn_privacy_agree) {
            dismiss();
            onClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        } else if (id == R.id.dcn_privacy_disagree) {
            dismiss();
            onClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /**
     * Receives the target URL of a tapped link in the tip text.
     */
    public interface OnUrlClickListener {
        void onClick(View view, String url);
    }
}
