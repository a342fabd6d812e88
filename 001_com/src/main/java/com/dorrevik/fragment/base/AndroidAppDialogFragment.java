/*
 * Hosts an IDialogFragment implementation inside a platform DialogFragment and passes lifecycle,
 * view and dialog creation calls on to it after the platform behaviour runs. The implementation is
 * set through setImpl before showing. After state restore, onCreate rebuilds it from the class
 * name and arguments that onSaveInstanceState stored. onCreate dismisses the dialog when the SDK
 * instance is absent or no implementation can be obtained. Support-library entry points throw, the
 * platform show and dismiss calls swallow exceptions, and below API 26 the inflater setup is
 * rebuilt through reflection on private platform fields and methods.
 */
package com.dorrevik.fragment.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentHostCallback;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.impl.Dorrevik;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AndroidAppDialogFragment extends DialogFragment implements IDialogFragmentContainer {

    /**
     * Saved-state keys, written by onSaveInstanceState and read back by onCreate to rebuild impl.
     */
    private static final String KEY_IMPL_CLASS = "impl_class_name";
    private static final String KEY_IMPL_ARGS = "impl_args";
    /**
     * Null until setImpl runs or onCreate restores it from saved state; onCreate dismisses the
     * dialog if it is still null.
     */
    protected IDialogFragment impl;

    /**
     * Must run before onCreate on a fresh show, because with no saved state onCreate dismisses a
     * container that has no impl; an impl set here also takes precedence over any saved class
     * name.
     */
    @Override
    public void setImpl(IDialogFragment impl) {
        this.impl = impl;
    }

    /**
     * This container only works with platform fragment managers, so both support-library show
     * variants throw IllegalArgumentException.
     */
    @Override
    public void show(FragmentManager appFragmentManager, String tag) {
        throw new IllegalArgumentException("should never call this method via support v4 Fragment");
    }

    @Override
    public int show(FragmentTransaction appFragmentManager, String tag) {
        throw new IllegalArgumentException("should never call this method via support v4 Fragment");
    }

    /**
     * Exceptions from the platform show, which commits a transaction, are printed and dropped, so
     * a failed show leaves the dialog simply not shown.
     */
    @Override
    public void show(android.app.FragmentManager appFragmentManager, String tag) {
        try {
            super.show(appFragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the normal commit throws, the show is retried with a state-loss commit; the result is the
     * platform commit id, or -1 if the retry fails too.
     */
    @Override
    public int show(android.app.FragmentTransaction appFragmentManager, String tag) {
        try {
            return super.show(appFragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return invokeShowAllowingStateLoss(appFragmentManager, tag);
    }

    // Mirrors DialogFragment.show() but commits allowing state loss, setting the private flags via reflection.
    private int invokeShowAllowingStateLoss(android.app.FragmentTransaction appFragmentManager, String tag) {
        try {
            // The transaction is begun from getAppFragmentManager; any exception here or below,
            // including a null manager, ends in the -1 return.
            android.app.FragmentTransaction transaction = getAppFragmentManager().beginTransaction();
            // Sets the same two private flags the platform show sets before adding the fragment;
            // reflectSetValue swallows lookup failures, so the add still proceeds if a field is
            // missing.
            reflectSetValue("mDismissed", false);
            reflectSetValue("mShownByMe", true);
            transaction.add(this, tag);
            return transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Lookup and access errors are printed and swallowed, so the caller goes on with the field
     * unchanged. The field is looked up on DialogFragment, which declares it.
     */
    private void reflectSetValue(String fieldName, Object value) {
        try {
            Field field = DialogFragment.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(this, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        throw new IllegalArgumentException("should never call this method via support v4 Fragment");
    }

    @Override
    public FragmentManager getSupportChildFragmentManager() {
        throw new IllegalArgumentException("should never call this method via support v4 Fragment");
    }

    /**
     * Both platform managers are taken straight from the base Fragment.
     */
    @Override
    public android.app.FragmentManager getAppFragmentManager() {
        return super.getFragmentManager();
    }

    @Override
    public android.app.FragmentManager getAppChildFragmentManager() {
        return super.getChildFragmentManager();
    }

    /**
     * Style 3 adds window flags and then falls through, so it also requests no title; 1 and 2 only
     * request no title; any other style leaves the dialog unchanged. The window feature must be
     * requested before the dialog gets content.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        switch (style) {
            case 3:
                dialog.getWindow().addFlags(24);

            case 1:
            case 2:
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            default:
        }
    }

    /**
     * Any Throwable from the platform dismiss is printed and dropped, so callers never see a
     * dismiss failure.
     */
    @Override
    public void dismiss() {
        try {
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

    /**
     * The lifecycle forwards below call the platform method first, so impl sees each event only
     * after the base class has handled it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.impl != null) {
            this.impl.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // super runs even when impl supplies the inflater, so the base class setup still happens.
        // Without an impl the super inflater is used.
        LayoutInflater superLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        LayoutInflater layoutInflater = null == this.impl ? null : this.impl.getLayoutInflater(savedInstanceState);
        Log.d("sdkplugin", "AppDialog onGetLayoutInflater called " + layoutInflater);
        if (layoutInflater == null) {
            Log.e("sdkplugin", "AppDialog onGetLayoutInflater fallback to super " + superLayoutInflater);
            layoutInflater = superLayoutInflater;
        }
        return layoutInflater;
    }

    /**
     * A fallback inflater is computed first, which below API 26 also creates the dialog as a side
     * effect. The impl's inflater is returned when it is non-null, and the fallback otherwise.
     */
    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = null;
        Log.d("sdkplugin", "AppDialog getLayoutInflater called");
        // From API 26 the platform Fragment exposes getLayoutInflater() publicly, so no reflection
        // is needed.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            layoutInflater = super.getLayoutInflater();
        } else {
            // Reproduces the platform DialogFragment inflater setup through its private fields.
            try {
                Field dialogCreatedField = getClass().getSuperclass().getDeclaredField("mShowsDialog");
                dialogCreatedField.setAccessible(true);
                // A fragment not shown as a dialog gets its inflater from the host, as a plain
                // fragment would.
                if (!(boolean) dialogCreatedField.get(this)) {
                    layoutInflater = getFragmentLayoutInflaterCompat(savedInstanceState);
                } else {
                    // The dialog comes from onCreateDialog, which means from impl or null, and is
                    // stored in the private dialog field as the platform does.
                    Dialog dialog = this.onCreateDialog(savedInstanceState);
                    Field dialogField = getClass().getSuperclass().getDeclaredField("mDialog");
                    dialogField.setAccessible(true);
                    dialogField.set(this, dialog);
                    Field styleField = getClass().getSuperclass().getDeclaredField("mStyle");
                    styleField.setAccessible(true);
                    // Same style handling as setupDialog, including the fallthrough from 3 into
                    // the no-title request.
                    switch ((int) styleField.get(this)) {
                        case 3:
                            dialog.getWindow().addFlags(24);
                        case 1:
                        case 2:
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    }
                    // With a dialog, the inflater is the system inflater of the dialog's context;
                    // with none, it comes from the host context.
                    layoutInflater = dialog != null
                            ? (LayoutInflater)dialog.getContext().getSystemService("layout_inflater")
                            : getLayoutInflaterWhenDialogNullCompat(savedInstanceState);
                }
            } catch (Throwable e) {
                // Any reflection failure is printed and leaves the fallback null, so only the
                // impl's inflater can then be returned.
                e.printStackTrace();
            }
        }

        LayoutInflater implLayoutInflater = null == this.impl ? null : this.impl.getLayoutInflater(savedInstanceState);
        if (implLayoutInflater != null) {
            return implLayoutInflater;
        }
        return layoutInflater;
    }

    /**
     * Chooses by API level: 23 and up query the host callback, 21 and 22 clone the activity
     * inflater, and older levels use the activity inflater as is.
     */
    private LayoutInflater getFragmentLayoutInflaterCompat(Bundle savedInstanceState) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            return getFragmentLayoutInflater23(savedInstanceState);
        } else if (android.os.Build.VERSION.SDK_INT >= 21) {
            return getFragmentLayoutInflater21(savedInstanceState);
        } else {
            return getFragmentLayoutInflater19(savedInstanceState);
        }
    }

    /**
     * Gets the inflater from the private host callback. When the host reports that the fragment
     * manager factory is in use, the child manager's factory is installed as the inflater's
     * private factory. A failure at any step returns whatever inflater was obtained before it,
     * possibly null.
     */
    @TargetApi(23)
    private LayoutInflater getFragmentLayoutInflater23(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = null;
        try {
            Field mHostField = Fragment.class.getDeclaredField("mHost");
            mHostField.setAccessible(true);
            FragmentHostCallback host = (FragmentHostCallback) mHostField.get(this);
            Method onGetLayoutInflaterMethod = host.getClass().getDeclaredMethod("onGetLayoutInflater");
            onGetLayoutInflaterMethod.setAccessible(true);
            layoutInflater = (LayoutInflater) onGetLayoutInflaterMethod.invoke(host);
            Method onGetFactoryMethod = host.getClass().getDeclaredMethod("onUseFragmentManagerInflaterFactory");
            onGetFactoryMethod.setAccessible(true);
            boolean onUseFragmentManagerInflaterFactory = (boolean) onGetFactoryMethod.invoke(host);
            if (onUseFragmentManagerInflaterFactory) {
                android.app.FragmentManager childFragmentManager = this.getChildFragmentManager();
                Method setPrivateFactoryMethod = LayoutInflater.class.getDeclaredMethod("setPrivateFactory", LayoutInflater.Factory2.class);
                setPrivateFactoryMethod.setAccessible(true);
                Method getLayoutInflaterFactoryMethod = childFragmentManager.getClass().getDeclaredMethod("getLayoutInflaterFactory");
                getLayoutInflaterFactoryMethod.setAccessible(true);
                Object factory2 = getLayoutInflaterFactoryMethod.invoke(childFragmentManager);
                setPrivateFactoryMethod.invoke(layoutInflater, factory2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return layoutInflater;
    }

    /**
     * Clones the activity inflater so the private factory goes on a copy and the activity's own
     * inflater is untouched; apps targeting below 21 get the activity inflater itself. Returns
     * null without an activity or on any reflection failure.
     */
    @TargetApi(17)
    private LayoutInflater getFragmentLayoutInflater21(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if(activity != null) {
            if (activity.getApplicationInfo().targetSdkVersion >= 21) {
                try {
                    LayoutInflater layoutInflater = activity.getLayoutInflater().cloneInContext(activity);
                    android.app.FragmentManager childFragmentManager = this.getChildFragmentManager();
                    Method setPrivateFactoryMethod = LayoutInflater.class.getDeclaredMethod("setPrivateFactory", LayoutInflater.Factory2.class);
                    setPrivateFactoryMethod.setAccessible(true);
                    Method getLayoutInflaterFactoryMethod = childFragmentManager.getClass().getDeclaredMethod("getLayoutInflaterFactory");
                    getLayoutInflaterFactoryMethod.setAccessible(true);
                    Object factory2 = getLayoutInflaterFactoryMethod.invoke(childFragmentManager);
                    setPrivateFactoryMethod.invoke(layoutInflater, factory2);
                    return layoutInflater;

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                return getActivity().getLayoutInflater();
            }
            return null;
        } else {
            return null;
        }
    }

    private LayoutInflater getFragmentLayoutInflater19(Bundle savedInstanceState) {
        // Null when the fragment is not attached to an activity.
        return getActivity()!=null?getActivity().getLayoutInflater():null;
    }

    /**
     * API 23 and up read the context from the host callback's private field, while older levels
     * use the activity. Returns null when that context is missing or reflection fails.
     */
    private LayoutInflater getLayoutInflaterWhenDialogNullCompat(Bundle savedInstanceState) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            try {
                Field mHostField = Fragment.class.getDeclaredField("mHost");
                mHostField.setAccessible(true);
                FragmentHostCallback host = (FragmentHostCallback) mHostField.get(this);
                Field mContextField = host.getClass().getDeclaredField("mContext");
                mContextField.setAccessible(true);
                Context context = (Context) mContextField.get(host);
                return (LayoutInflater)context.getSystemService("layout_inflater");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            return getActivity()!=null?(LayoutInflater)getActivity().getSystemService("layout_inflater"):null;
        }
        return null;
    }

    /**
     * Content views come only from impl; without an impl there is no view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.impl != null) {
            return this.impl.onCreateView(inflater, container, savedInstanceState);
        }
        return null;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (this.impl != null) {
            this.impl.onViewCreated(view, savedInstanceState);
        }
    }

    private boolean isSdkInited() {
        // The SDK counts as initialized exactly when Dorrevik.getInstance() is non-null.
        return Dorrevik.getInstance() != null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK instance the dialog dismisses at once, skipping restore and forwarding.
        if (!isSdkInited()) {
            Log.e("AndroidApp", "show Fragment without sdk inited!!!");
            this.dismiss();
            return;
        }

        // Recreate the wrapped fragment from the saved class name after process restore.
        if (null == this.impl && savedInstanceState != null) {
            // A missing class name reads as empty, which skips restore and so ends in dismissal
            // below.
            String className = savedInstanceState.getString(KEY_IMPL_CLASS, "");
            Log.e("AndroidApp", "onCreate restore impl ! " + className);
            Bundle arguments = savedInstanceState.getBundle(KEY_IMPL_ARGS);
            if (!TextUtils.isEmpty(className)) {
                try {
                    // The class is loaded through the activity's class loader and must be a
                    // BaseFragment with a constructor taking the container, which receives this
                    // instance. Each failure caught below is printed and leaves impl null.
                    Class<?> clz = getActivity().getClassLoader().loadClass(className);
                    BaseFragment baseFragment = (BaseFragment) clz.getDeclaredConstructor(IDialogFragmentContainer.class).newInstance(this);
                    // Puts back the arguments that onSaveInstanceState stored; a missing bundle
                    // gives null arguments.
                    baseFragment.setArguments(arguments);
                    this.impl = baseFragment;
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

        // With no impl, whether set or restored, there is no dialog or view to show, so the
        // container dismisses itself.
        if (this.impl != null) {
            this.impl.onCreate(savedInstanceState);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (this.impl != null) {
            this.impl.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.impl != null) {
            this.impl.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.impl != null) {
            this.impl.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.impl != null) {
            this.impl.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.impl != null) {
            this.impl.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.impl != null) {
            this.impl.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.impl != null) {
            this.impl.onDestroyView();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.impl != null) {
            this.impl.onDismiss(dialog);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog comes only from impl; without an impl this returns null.
        if (this.impl != null) {
            return this.impl.onCreateDialog(savedInstanceState);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.impl != null) {
            this.impl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (this.impl != null) {
            this.impl.onAttach(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.impl != null) {
            this.impl.onAttach(context);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.impl != null) {
            this.impl.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.impl != null) {
            this.impl.onDetach();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Class name and arguments are stored before impl writes its own state, and onCreate reads
        // them to rebuild impl after recreation. With no impl nothing is stored, so a recreated
        // container dismisses itself.
        super.onSaveInstanceState(outState);
        if (this.impl != null) {
            outState.putString(KEY_IMPL_CLASS, impl.getClass().getName());
            outState.putBundle(KEY_IMPL_ARGS, impl.getArguments());
            this.impl.onSaveInstanceState(outState);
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
        if (this.impl != null) {
            this.impl.setUserVisibleHint(isVisibleToUser);
        }
    }
}
