/*
 * Hosts a delegate IDialogFragment inside a support-library DialogFragment. Each lifecycle
 * callback runs the superclass version first and then forwards to impl if one is set. The view,
 * the dialog and any inflater override come from impl. impl is attached through setImpl before the
 * fragment is created. After recreation, onCreate rebuilds it by reflection from the class name
 * and arguments that onSaveInstanceState stored under the two keys. Show and dismiss calls swallow
 * exceptions, a failed transaction show falls back to a state-loss commit, and calls taking the
 * platform android.app fragment types throw.
 */
package com.dorrevik.fragment.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.impl.Dorrevik;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * 兼容支持包版本DialogFragment
 */
public class SupportV4DialogFragment extends DialogFragment implements IDialogFragmentContainer {
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; changing either string
     * stops state saved under the old one from being restored.
     */
    private static final String KEY_IMPL_ARGS = "impl_args";
    private static final String KEY_IMPL_CLASS = "impl_class_name";

    /**
     * 代理类实现
     */
    protected IDialogFragment impl;

    /**
     * 建立与代理的连接
     * 
     * @param impl 代理
     */
    @Override
    public void setImpl(IDialogFragment impl) {
        // Must happen before onCreate, or onCreate dismisses the dialog unless an impl can be
        // rebuilt from saved state.
        this.impl = impl;
    }

    /*
     * 不可丢失状态的show() 仅应使用支持包版本Fragment调用
     */
    @Override
    public void show(android.support.v4.app.FragmentManager manager, String tag) {
        // Any exception from the superclass show is printed and dropped, so the dialog may simply
        // not appear.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Holds the superclass commit id on success, or whatever the fallback returns after an
        // exception.
        int ret = 0;
        try {
            ret = super.show(transaction, tag);
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback retries with a fresh transaction committed allowing state loss and returns
            // that commit id, or -1 if it also fails.
            ret = invokeShowAllowingStateLoss(transaction, tag);
        }
        return ret;
    }

    private int invokeShowAllowingStateLoss(FragmentTransaction transaction, String tag) {
        try {
            // Uses a new transaction from this fragment's own manager; the transaction argument is
            // not used on this path.
            android.support.v4.app.FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Sets the private flags that DialogFragment.show() sets before adding, because a
            // plain add() does not touch them.
            reflectSetValue("mDismissed", false);
            reflectSetValue("mShownByMe", true);
            ft.add(this, tag);
            return ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private void reflectSetValue(String name, Object value) {
        try {
            // Searches DialogFragment itself because getDeclaredField does not look at
            // superclasses. A missing or inaccessible field is only printed, and the flag keeps
            // its old value.
            Field field = DialogFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(this, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /*
     * 默认DialogFragment调用不允许
     */
    @Override
    public void show(android.app.FragmentManager manager, String tag) {
        // Only support-library managers are accepted; any call with platform fragment types fails
        // at once.
        throw new IllegalArgumentException("should never call this method via android app Fragment");
    }

    @Override
    public int show(android.app.FragmentTransaction transaction, String tag) {
        throw new IllegalArgumentException("should never call this method via android app Fragment");
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Returns the manager this fragment is attached to; the state-loss fallback above depends
        // on it.
        return super.getFragmentManager();
    }

    @Override
    public FragmentManager getSupportChildFragmentManager() {
        return super.getChildFragmentManager();
    }

    @Override
    public android.app.FragmentManager getAppFragmentManager() {
        throw new IllegalArgumentException("should never call this method via android app Fragment");
    }

    @Override
    public android.app.FragmentManager getAppChildFragmentManager() {
        throw new IllegalArgumentException("should never call this method via android app Fragment");
    }

    @Override
    public void dismiss() {
        try {
            // Catches Throwable, so even errors raised during dismissal are only printed.
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != impl) {
            impl.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.getLayoutInflater(savedInstanceState);
        // The superclass inflater is always computed. impl's inflater replaces it only when impl
        // returns non-null.
        LayoutInflater implInflater = null == impl ? null : impl.getLayoutInflater(savedInstanceState);

        return implInflater == null ? inflater : implInflater;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        LayoutInflater implInflater = null == impl ? null : impl.onGetLayoutInflater(savedInstanceState);

        return implInflater == null ? inflater : implInflater;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null != impl) {
            // With no impl there is no content view.
            return impl.onCreateView(inflater, container, savedInstanceState);
        }

        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (null != impl) {
            impl.onViewCreated(view, savedInstanceState);
        }
    }
    
    /**
     * 已经初始化sdk
     */
    private boolean isSdkInited(){
        // The SDK counts as initialised once Dorrevik.getInstance() returns non-null.
        return null != Dorrevik.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the SDK the fragment dismisses itself and impl.onCreate is never called. Later
        // callbacks still forward if setImpl already supplied an impl.
        if (!isSdkInited()) {
            Log.e("SupportV4", "show Fragment without sdk inited!!!");
            dismiss();
            return;
        }

        // 如果当前impl不存在, 尝试从状态恢复
        if (null == impl && null != savedInstanceState) {
            // An empty default makes a missing key behave like no saved impl.
            String implClazz = savedInstanceState.getString(KEY_IMPL_CLASS, "");
            Log.e("SupportV4", "onCreate restore impl ! " + implClazz);
            Bundle implArgs = savedInstanceState.getBundle(KEY_IMPL_ARGS);
            if (!TextUtils.isEmpty(implClazz)) {
                try {
                    // Restoring needs three things. The saved class must load through the
                    // activity's class loader, declare a constructor taking
                    // IDialogFragmentContainer, and be a BaseFragment.
                    Class<?> clazz = getActivity().getClassLoader().loadClass(implClazz);
                    Constructor<?> constructor = clazz.getDeclaredConstructor(IDialogFragmentContainer.class);
					// The rebuilt impl receives this container and the previously saved arguments,
					// so setImpl need not be called again after recreation.
					BaseFragment newImpl = (BaseFragment) constructor.newInstance(SupportV4DialogFragment.this);
                    newImpl.setArguments(implArgs);
                    this.impl = newImpl;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        // An impl from setImpl and one rebuilt above are both handled here; with neither, the
        // dialog dismisses itself.
        if (null != impl) {
            impl.onCreate(savedInstanceState);
        } else {
            dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (null != impl) {
            impl.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != impl) {
            impl.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != impl) {
            impl.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != impl) {
            impl.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != impl) {
            impl.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != impl) {
            impl.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != impl) {
            impl.onDestroyView();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != impl) {
            impl.onDismiss(dialog);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (null != impl) {
            // The dialog is built by impl.
            return impl.onCreateDialog(savedInstanceState);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != impl) {
            impl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreate, so only an impl supplied through setImpl sees it. An impl
        // rebuilt from saved state is created later and misses both attach callbacks.
        super.onAttach(activity);
        if (null != impl) {
            impl.onAttach(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (null != impl) {
            impl.onAttach(context);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != impl) {
            impl.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != impl) {
            impl.onDetach();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != impl) {
            // save dorrevik fragment impl
            outState.putString(KEY_IMPL_CLASS, impl.getClass().getName());
            outState.putBundle(KEY_IMPL_ARGS, impl.getArguments());
            impl.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        impl.onCancel(dialog);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (null != impl) {
            impl.setUserVisibleHint(isVisibleToUser);
        }
    }
}
