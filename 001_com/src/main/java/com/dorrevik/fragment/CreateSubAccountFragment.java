/*
 * A full-screen dialog fragment that asks for a nickname for a new sub-account and passes it to a
 * caller-supplied listener. open() shows the fragment through the base class's show() and only
 * then attaches the listener, so nothing is attached when show() returns null. onCreateView
 * inflates the layout once and reuses it, and onActivityCreated sets the bottom padding and, after
 * a short delay, focuses the input and raises the keyboard. When confirm is pressed with empty
 * text a hint toast is shown; otherwise the dialog is dismissed before the listener receives the
 * name.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.Util;

public class CreateSubAccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receives the entered text, which onClick guarantees is non-empty.
     */
    public interface OnConfirmListener {
        void onConfirm(String nickName);
    }

    /**
     * Cached so later onCreateView calls return the same view with its buttons already wired.
     */
    private View mContentView;
    private EditText editText;
    private Button btnConfirm;
    private Button btnCancel;
    /**
     * Set by open() after show(); while it is null, a valid confirm only dismisses the dialog.
     */
    private OnConfirmListener onConfirmListener;

    public static void open(Activity activity, OnConfirmListener listener) {
        CreateSubAccountFragment fragment = (CreateSubAccountFragment) show(activity, CreateSubAccountFragment.class, null, null);
        if (fragment != null) {
            fragment.onConfirmListener = listener;
        }
    }

    public CreateSubAccountFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setupViews runs only on first inflation, because the cached view keeps its listeners.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_create_sub_account_dialog, null);
            setupViews();
        }
        // A reused view may still sit in the parent of an earlier creation, and Android rejects
        // adding a view that already has a parent, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) mContentView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            Rect rect = new Rect();
            // The visible frame bottom is compared with the real screen height, e.g. a 1920 real
            // height and a visible bottom of 1800 give 120, so the 40 pixel padding is used.
            getDialog().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int visibleBottom = rect.bottom;
            Point realHeight = Util.getRealScreenSize(getActivity());
            int title_height = Math.abs(realHeight.y - visibleBottom);
            if (title_height == 0) {//可见区域底部与屏幕底部一致时不留边距, 否则底部留出40像素
                mContentView.setPadding(0, 0, 0, 0);
            } else {
                mContentView.setPadding(0, 0, 0, 40);
            }
        }
        // Runs 200 ms later, after the view is attached, so the focus request and showSoftInput
        // act on a view in the dialog window.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the dialog window to the new screen width and height so it stays full screen
        // after rotation; this assumes getDialog() is not null.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        Context ctx = mContext;
        params.width = Util.getScreenWidth(ctx);
        params.height = Util.getScreenHeight(ctx);
        getDialog().getWindow().setAttributes(params);
    }

    private void setupViews() {
        editText = (EditText) mContentView.findViewById(R.id.dcn_create_sub_account_edit);
        btnConfirm = (Button) mContentView.findViewById(R.id.dcn_create_sub_account_confirm);
        btnCancel = (Button) mContentView.findViewById(R.id.dcn_create_sub_account_cancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dcn_create_sub_account_confirm) {
            final String name = editText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                toast(mContext.getString(R.string.dcn_create_sub_account_hint));
            } else {
                // Dismisses first, so the listener runs after the dialog has started closing.
                dismiss();
                if (onConfirmListener != null) onConfirmListener.onConfirm(name);
            }
        } else if (id == R.id.dcn_create_sub_account_cancel) {
            dismiss();
        }
    }

    @Override
    protected boolean showFloatViewOnDismiss() {
        // Returns false to turn off the base class's float-view behaviour on dismiss.
        return false;
    }

    private void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

}
