/*
 * Base class for view helpers on a LoginFragment2 screen. The constructor stores the fragment, a
 * plugin context derived from the fragment's context and the root view, then calls setupViews. The
 * other methods return neutral defaults for subclasses to override.
 */
package com.dorrevik.fragment.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.CallSuper;
import android.view.View;

import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.ContextHelper;

public abstract class BaseUiHelper  {
    protected static final String TAG = "com.dorrevik";
    protected LoginFragment2 fragment;
    protected Context mContext;
    public View rootView;

    public static final int VIEW_TYPE_LOGIN = 0;
    public static final int VIEW_TYPE_REGISTER = 1;
    public static final int VIEW_TYPE_OTHER = 2;

    public BaseUiHelper(LoginFragment2 fragment, View rootView) {
        mContext = ContextHelper.getPluginContext(fragment.getContext());
        this.fragment = fragment;
        this.rootView = rootView;
        // Runs inside this constructor, before subclass field initialisers, so subclass fields
        // assigned in their declarations are still unset inside setupViews.
        setupViews();
    }

    protected abstract void setupViews();


    public void setVisibility(int visibility){
        rootView.setVisibility(visibility);
    }

    public int getLoginType(){
        return -1;
    }

    public int getRegisterType(){
        return -1;
    }

    public int getViewType(){
        return VIEW_TYPE_OTHER;
    }

    public boolean onBackView(){
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    @CallSuper
    public void onViewSwitched(){

    }
}
