/*
 * Builds a fixed-size hint dialog with a title, an optional image, two text areas, a close button
 * and an action button. All of these are bound in the constructor, so setters work before show.
 * The back key and outside touches do not cancel it. Closing goes through the close button, or
 * through back when a close listener is set; either path calls that listener first and then
 * dismisses. The action button only reports clicks and leaves dismissing to its listener.
 */
package com.dorrevik.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.Util;

/**
 * 通用提示框，<br>
 * 标题+可选图片+文本说明+按钮
 */
public class CommonHintDialog extends BaseDialog{
    /**
     * Field initializers run after BaseDialog's constructor has set mContext, so the inflater gets
     * the wrapped context.
     */
    private LayoutInflater mInflater = LayoutInflater.from(mContext);
    private View mMainView = mInflater.inflate(R.layout.dcn_dialog_common_hint, null);
    private TextView dcn_title;
    private Button dcn_close;
    private TextView dcn_content;
    private TextView dcn_content_down;
    private NetworkImageView dcn_imageView;
    private Button dcn_btn_set;

    public CommonHintDialog(Context mContext) {
        super(mContext, R.style.dcn_dialog_login);
        // The view is set here rather than in onCreate so the getters and setters can reach the
        // children right after construction.
        setContentView(mMainView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        dcn_title = (TextView) mMainView.findViewById(R.id.dcn_title);
        dcn_close = (Button) mMainView.findViewById(R.id.dcn_close);
        dcn_content = (TextView) mMainView.findViewById(R.id.dcn_content);
        dcn_content_down = (TextView) mMainView.findViewById(R.id.dcn_content_down);
        dcn_imageView = (NetworkImageView) mMainView.findViewById(R.id.dcn_imageView);
        dcn_btn_set = (Button) mMainView.findViewById(R.id.dcn_btn_set);
        dcn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseClickListener != null)
                    onCloseClickListener.onClick(v);
                // The close listener runs first, then the dialog dismisses whether or not a
                // listener is set.
                dismiss();
            }
        });
        dcn_btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing dismisses here; a caller that wants the dialog closed must do it in its
                // listener.
                if (onClickListener != null)
                    onClickListener.onClick(v);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getWindow() != null){
            int heitht = mContext.getResources().getDimensionPixelSize(R.dimen.dcn_dialog_common_height);
            // Width is 260 dp converted by Util.dip2px; height comes from a dimension resource in
            // pixels.
            int width = Util.dip2px(mContext, 260.0f);
            getWindow().setLayout(width,heitht);
        }
    }
    public void setTitle(String title){
        dcn_title.setText(title);
    }

    public TextView getContentTextView() {
        return dcn_content;
    }

    public void setImageResource(int imageid) {
        dcn_imageView.setImageResource(imageid);
    }

    public void setImageDrawable(Drawable drawable) {
        dcn_imageView.setImageDrawable(drawable);
    }

    public void setImageUrl(String url, int defaultResource) {
        BitmapBinder.bindNetImage(mContext, dcn_imageView, url, defaultResource, false);
    }

    private View.OnClickListener onCloseClickListener;

    public void setOnCloseClickListener(View.OnClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }

    private View.OnClickListener onClickListener;

    /**
     * The text changes at once, but the listener is read at click time, so it can be swapped
     * later.
     */
    public void setButton(String text, View.OnClickListener onClickListener) {
        dcn_btn_set.setText(text);
        this.onClickListener = onClickListener;
    }

    public Button getDcn_close() {
        return dcn_close;
    }

    public Button getDcn_btn_set() {
        return dcn_btn_set;
    }

    public TextView getDcn_content_down() {
        return dcn_content_down;
    }

    public TextView getDcn_content() {
        return dcn_content;
    }

    public TextView getDcn_title() {
        return dcn_title;
    }

    public NetworkImageView getDcn_imageView() {
        return dcn_imageView;
    }

    @Override
    public void onBackPressed() {
        // With setCancelable(false), Dialog.onBackPressed does not cancel. Back therefore closes
        // the dialog only through this branch, and without a close listener it does nothing.
        if (onCloseClickListener != null) {
            onCloseClickListener.onClick(dcn_close);
            dismiss();
        }
        super.onBackPressed();
    }


}
