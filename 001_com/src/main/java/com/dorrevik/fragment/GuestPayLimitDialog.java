/*
 * A two-button prompt launched through the static show with no arguments. onCreateView inflates
 * the layout once and detaches it from any old parent; initView caps the width and routes both
 * buttons to onClick. Cancel just closes the dialog, while confirm opens the member-center dialog
 * through Dorrevik and then closes this one.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrevik.R;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.Util;

/**
 * 未绑定账号充值提示界面
 */

public class GuestPayLimitDialog extends BaseFragment implements View.OnClickListener {

    /**
     * Passes no arguments bundle, so the dialog has no per-call content.
     */
    public static void show(Activity fragmentActivity) {
        show(fragmentActivity, GuestPayLimitDialog.class, null, null);
    }

    public GuestPayLimitDialog(IDialogFragmentContainer container) {
        super(container);
    }

    private View mContentView;
    private Button bindBtn, cancelBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_guest_pay_limit_layout, container, false);
        }
        // Detaches a reused root from its previous container so it can be returned again.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        initView();
        return mContentView;
    }


    private void initView() {
        // Width is the smaller of 340dp and the screen width, e.g. 1020px at density 3 on a 1080px
        // screen.
        int dialogWidth = Math.min(Util.dip2px(mContext, 340), Util.getScreenWidth(mContext));
        LinearLayout mDialog = (LinearLayout) mContentView.findViewById(R.id.dcn_container);
        ViewGroup.LayoutParams layoutParams = mDialog.getLayoutParams();
        layoutParams.width = dialogWidth;
        mDialog.setLayoutParams(layoutParams);
        cancelBtn = (Button) mContentView.findViewById(R.id.dcn_common_dialog_cancel);
        bindBtn = (Button) mContentView.findViewById(R.id.dcn_common_dialog_confirm);
        bindBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dcn_common_dialog_cancel) {    //关闭
            finish();
        } else if (v.getId() == R.id.dcn_common_dialog_confirm) { //去绑定
            // The member center is requested from this fragment's activity before finish removes
            // this dialog.
            Dorrevik.getInstance().openMemberCenterDialog(getActivity());
            finish();
        }

    }
}
