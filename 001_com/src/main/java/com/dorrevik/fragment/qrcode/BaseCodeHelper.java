/*
 * Base for the QR code login panels. Each subclass wraps one root view, and the constructor stores
 * the fragment, a context from ContextHelper.getPluginContext and that view before calling
 * setupViews.
 */
package com.dorrevik.fragment.qrcode;

import android.content.Context;
import android.view.View;

import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.ContextHelper;

public abstract class BaseCodeHelper {

    protected LoginFragment2 fragment;
    protected Context mContext;
    public View rootView;

    public static final int VIEW_TYPE_NORMAL = 0; // 显示二维码界面
    public static final int VIEW_TYPE_INVALID = 1; // 显示二维码无效界面
    public static final int VIEW_TYPE_GETING = 2; // 显示正在获取二维码界面
    public static final int VIEW_TYPE_NETWORK_ERROR = 3; // 显示获取二维码失败界面
    public static final int VIEW_TYPE_SUCCESS = 4; // 显示扫描成功蓝条界面

    /**
     * Leaves fragment, context and rootView null and never calls setupViews.
     */
    public BaseCodeHelper(){}

    public BaseCodeHelper(LoginFragment2 fragment, View rootView) {
        this.fragment = fragment;
        mContext = ContextHelper.getPluginContext(fragment.getContext());
        this.rootView = rootView;
        // Runs before the subclass constructor body and its field initializers, so setupViews
        // should only read rootView and the fields set above.
        setupViews();
    }

    protected abstract void setupViews();

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }
}
