/*
 * Shows a feedback panel with a title, a web help link, a phone entry and a qq entry, plus one
 * button whose action the caller supplies. The layout is inflated and bound in the constructor, so
 * setters can run at once. phoneNumber and qq are read when their icons are tapped, so later
 * setters still take effect. Tapping the phone icon opens the dialer and tapping the qq icon
 * copies qq to the clipboard, each only when the stored value is non-empty.
 */
package com.dorrevik.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.util.Util;

/**
 * 问题反馈界面
 * 
 */
public class FeedBackDialog extends BaseDialog {

    /**
     * Initialized after BaseDialog's constructor sets mContext, so inflation uses the wrapped
     * context.
     */
    private LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
    private View mMainView = mLayoutInflater.inflate(R.layout.dcn_dialog_problem_feedback, null);
    private TextView mTvTitle, mTvPhone, mTvqq, mTextViewService;
    private Button mBut;
    private ImageView mImagePhone;
    private ImageView mImageqq;
    private String phoneNumber;
    private String qq;

    public FeedBackDialog(Context context) {
        super(context, R.style.dcn_dialog_switch_line);
        setContentView(mMainView);
        initLayout();
    }

    private void initLayout() {
        mTvTitle = (TextView) this.findViewById(R.id.dcn_feedback_title);
        mTextViewService = (TextView) this.findViewById(R.id.dcn_service_web);
        mImagePhone = (ImageView) this.findViewById(R.id.dcn_feedback_imagePhone);
        mTvPhone = (TextView) this.findViewById(R.id.dcn_feedback_textPhone);
        mImageqq = (ImageView) this.findViewById(R.id.dcn_feedback_imageqq);
        mTvqq = (TextView) this.findViewById(R.id.dcn_feedback_textqq);
        mBut = (Button) this.findViewById(R.id.dcn_feedback_but_back);
        mTextViewService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed help address through Util.openWebView, passing an empty second
                // argument.
                Util.openWebView(mContext, "https://helpdesk.example/", "");
            }
        });
        mImagePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when no number has been set or the number is empty.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // 通过Intent打开拨号界面
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    mContext.startActivity(intent);
                }
            }
        });
        mImageqq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(qq)) {
                    // 将数据复制到剪贴板上
                    ClipboardManager cmb = (ClipboardManager) (mContext.getSystemService(Context.CLIPBOARD_SERVICE));
                    // ClipboardManager.setText stores plain text, and the toast confirms the copy.
                    cmb.setText(qq);
                    Util.showToast(mContext, "客服QQ号已复制到粘贴板");
                }
            }
        });
    }

    public void setTitle (String title) {
        mTvTitle.setText(title);
    }

    public void setqq(String qqNumber) {
        qq = qqNumber;
        mTvqq.setText(qq);
    }

    public void setPhone(String phone) {
        phoneNumber = phone;
        mTvPhone.setText(phoneNumber);
    }

    /**
     * The wrapper reads the field at click time, so the listener must be non-null when the button
     * is tapped. A later call replaces both the text and the listener.
     */
    public void setmButClick(String text, View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        mBut.setText(text);
        mBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FeedBackDialog.this.onClickListener.onClick(v);
            }
        });
    }

    /**
     * This pair sets the phone icon; setImageDrawableqq and setImageResourceqq set the qq icon
     * instead.
     */
    public void setImageDrawable(Drawable drawable) {
        mImagePhone.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        mImagePhone.setImageResource(resId);
    }

    public void setImageDrawableqq(Drawable drawable) {
        mImageqq.setImageDrawable(drawable);
    }

    public void setImageResourceqq(int resId) {
        mImageqq.setImageResource(resId);
    }

    private View.OnClickListener onClickListener;
}
