/*
 * Serves as the base for dialog fragments whose logic is kept apart from the framework fragment.
 * The framework fragment is an IDialogFragmentContainer (a support-library SupportV4DialogFragment
 * or a framework AndroidAppDialogFragment), and most calls such as show, dismiss, arguments,
 * resources and fragment managers are forwarded to it, while lifecycle callbacks here are empty
 * hooks for subclasses. The static show picks the container kind from the activity type, builds
 * the requested class by reflection around it, and shows it under its class-name tag. Once the
 * activity exists, onActivityCreated copies the host's system UI flags onto the dialog window, may
 * extend the dialog into the display cutout, and wraps the window callback so those flags are set
 * again whenever the dialog regains focus.
 */
package com.dorrevik.fragment.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorrevik.fragment.BaseFragment;
import android.support.v7.view.WindowCallbackWrapper;

import java.lang.reflect.InvocationTargetException;

@SuppressWarnings("deprecation")
public abstract class AbstractDialogFragment implements IDialogFragment {


    /**
     * Set once by the constructor; every forwarding method dereferences it, so it must not be
     * null.
     */
    protected IDialogFragmentContainer container;

    public AbstractDialogFragment(IDialogFragmentContainer container) {
        this.container = container;
        // Links the container back to this object, so a null container fails here with a
        // NullPointerException.
        this.container.setImpl(this);
    }

    public IDialogFragmentContainer getContainer(){
        return container;
    }

    /**
     * True only for the support-library container; a framework container gives false, which tells
     * callers which FragmentManager family applies.
     */
    public final boolean isSupportV4() {
        return container instanceof SupportV4DialogFragment;
    }

    /**
     * The class must declare a constructor taking exactly one IDialogFragmentContainer; any
     * reflection failure is printed and the method falls through to return null instead of
     * throwing.
     */
    protected static BaseFragment show(Activity activity, Class<? extends BaseFragment> fragmentClazz, Bundle arguments,
                                       Bundle savedInstanceState) {
        // The class name is the tag, so a second show of the same class finds the first instance,
        // e.g. both shows of a class com.example.PayDialog use the tag "com.example.PayDialog".
        String tag = fragmentClazz.getName();
        if (activity instanceof FragmentActivity) {
            Log.d("sdkplugin", "show " + tag + " as SupportDialogFragment");
            FragmentManager fm = ((FragmentActivity) (activity)).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = fm.findFragmentByTag(tag);
            // The old instance is removed in the same transaction that adds the new one, so at
            // most one fragment holds this tag afterwards.
            if (fragment != null) {
                ft.remove(fragment);
            }
            try {
                SupportV4DialogFragment supportV4DialogFragment = new SupportV4DialogFragment();
                // getDeclaredConstructor also finds a non-public constructor, but newInstance
                // still throws IllegalAccessException when the constructor is not accessible from
                // here.
                BaseFragment dialog = fragmentClazz.getDeclaredConstructor(IDialogFragmentContainer.class).newInstance(supportV4DialogFragment);
                if(arguments != null) {
                    dialog.setArguments(arguments);
                }
                dialog.show(ft, tag);
                return dialog;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }else {
            Log.d("sdkplugin", "show " + tag + " as AppDialogFragment");
            // A plain Activity has no support manager, so the framework FragmentManager and the
            // framework container are used on this path.
            android.app.FragmentManager fm = activity.getFragmentManager();
            android.app.FragmentTransaction ft = fm.beginTransaction();
            android.app.Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                ft.remove(fragment);
            }
            try {
                AndroidAppDialogFragment dialogFragment = new AndroidAppDialogFragment();
                BaseFragment dialog = fragmentClazz.getDeclaredConstructor(IDialogFragmentContainer.class).newInstance(dialogFragment);
                if(arguments != null) {
                    dialog.setArguments(arguments);
                }
                dialog.show(ft, tag);
                return dialog;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setStyle(int style, int theme) {
        container.setStyle(style, theme);
    }


    public void show(FragmentManager manager, String tag) {
        container.show(manager, tag);
    }

    public int show(FragmentTransaction transaction, String tag) {
        return container.show(transaction, tag);
    }

    public void show(android.app.FragmentManager manager, String tag) {
        container.show(manager, tag);
    }

    public int show(android.app.FragmentTransaction transaction, String tag) {
        return container.show(transaction, tag);
    }

    public void dismiss() {
        container.dismiss();
    }

    /**
     * allow state loss.
     */
    public void dismissAllowingStateLoss() {
        container.dismissAllowingStateLoss();
    }

    public Dialog getDialog() {
        return container.getDialog();
    }

    public int getTheme() {
        return container.getTheme();
    }

    public void setCancelable(boolean cancelable) {
        container.setCancelable(cancelable);
    }

    public boolean isCancelable() {
        return container.isCancelable();
    }

    public void setShowsDialog(boolean showsDialog) {
        container.setShowsDialog(showsDialog);
    }

    public boolean getShowsDialog() {
        return container.getShowsDialog();
    }

    public void setupDialog(Dialog dialog, int style) {
        container.setupDialog(dialog, style);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog with no title bar, using the theme the container reports;
        // subclasses needing other window settings override this method.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // the dialog window does not take input focus
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return dialog;
    }

    // Wraps the dialog window callback so the host activity's system UI flags are reapplied when the dialog regains focus.
    protected Window.Callback getWindowCallback(Window.Callback oldCallback){
        // The wrapper is cached and built again whenever oldCallback is not the cached wrapper,
        // as with a new dialog window. If onActivityCreated runs again, the window's current
        // callback is this wrapper, and it is returned as is instead of being wrapped a second time.
        if(defaultWindowCallback == null || oldCallback != defaultWindowCallback){
            // getDialog() must be non-null whenever a wrapper is built, because the window is
            // captured here for the lifetime of the wrapper.
            final Window window = getDialog().getWindow();
            defaultWindowCallback = new WindowCallbackWrapper(oldCallback){
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    super.onWindowFocusChanged(hasFocus);
                    if(hasFocus){
                        window.getDecorView().setSystemUiVisibility(activitySystemUiVisibility);
                    }
                }
            };
        }
        return defaultWindowCallback;
    }
    /**
     * Cached wrapper, compared by identity in getWindowCallback so that a callback already wrapped
     * is not wrapped again.
     */
    private Window.Callback defaultWindowCallback;
    /**
     * Snapshot of the host activity's flags, taken in onActivityCreated; the wrapper reads this
     * field on each focus gain, so a subclass changing it affects the next time the dialog gains
     * focus.
     */
    protected int activitySystemUiVisibility;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Needs an attached activity with a window; the snapshot is taken again each time this
        // callback runs.
        activitySystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();

        // With no dialog, no window is touched and the callback is not wrapped.
        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.getDecorView().setSystemUiVisibility(activitySystemUiVisibility);

            // The cutout mode is set only from API 28, when the subclass allows it and the host
            // activity itself uses short-edges mode, so the dialog follows the host's layout
            // instead of always drawing into the cutout.
            if (Build.VERSION.SDK_INT >= 28 && notchSupport() && hostActivityNotchSupport()) {
                WindowManager.LayoutParams dialogAttrubutes = dialogWindow.getAttributes();
                dialogAttrubutes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialogWindow.setAttributes(dialogAttrubutes);
            }

            Window.Callback oldCallback = dialogWindow.getCallback();
            Window.Callback newCallback = getWindowCallback(oldCallback);
            // The null check lets an override of getWindowCallback return null to keep the
            // window's own callback.
            if(newCallback != null){
                dialogWindow.setCallback(newCallback);
            }

        }
    }

    /**
     * False below API 28, where the cutout attribute does not exist, and false while no activity
     * is attached, so callers need no extra guard.
     */
    protected final boolean hostActivityNotchSupport(){
        if(Build.VERSION.SDK_INT < 28){
            return false;
        }
        if(getActivity() == null){
            return false;
        }

        return getActivity().getWindow().getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }



    /**
     * Empty hooks: the base does nothing on cancel or activity result; subclasses override them as
     * needed.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void startActivity(Intent intent) {
        // Starting activities goes through the container, which is the object the framework knows
        // as the fragment.
        container.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        container.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }



    @Override
    public void setArguments(Bundle args) {
        container.setArguments(args);
    }

    @Override
    public Bundle getArguments() {
        return container.getArguments();
    }

    public void onAttach(Context context) {

    }

    @Override
    public void onAttach(Activity activity) {

    }

    @Override
    public Activity getActivity() {
        return container.getActivity();
    }

    /**
     * Any exception from the container is turned into null, so callers must null-check; the three
     * manager getters below behave the same way.
     */
    @Override
    public FragmentManager getSupportFragmentManager() {
        try {
            return container.getSupportFragmentManager();
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public FragmentManager getSupportChildFragmentManager() {
        try {
            return container.getSupportChildFragmentManager();
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public android.app.FragmentManager getAppFragmentManager() {
        try {
            return container.getAppFragmentManager();
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public android.app.FragmentManager getAppChildFragmentManager() {
        try {
            return container.getAppChildFragmentManager();
        }catch (Exception e){
            return null;
        }
    }

    public Resources getResources() {
        return container.getResources();
    }

    @Override
    public void setRetainInstance(boolean retain) {
        container.setRetainInstance(retain);
    }

    @Override
    public boolean getRetainInstance() {
        return container.getRetainInstance();
    }

    public String getString(int resId){
        return container.getString(resId);
    }

    public String getString(int resId, Object... formatArgs){
        return container.getString(resId, formatArgs);
    }

    @Override
    public boolean isAdded() {
        return container.isAdded();
    }

    @Override
    public boolean isRemoving() {
        return container.isRemoving();
    }

    @Override
    public void onDetach() {
    }
    /**
     * The lifecycle callbacks from here on are empty defaults that subclasses override as needed.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Both inflater getters in this class return null unless a subclass overrides them.
     */
    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return null;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

    }


    /**
     * Default true; a subclass returning false keeps its dialog out of the cutout even when the
     * host activity uses short-edges mode.
     */
    protected boolean notchSupport(){
        return true;
    }

    /**
     * Inside this method the parameter named container hides the field, so code added here must
     * use this.container to reach the IDialogFragmentContainer.
     */
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }



    /**
     * Empty hook called with the view that onCreateView returned; subclasses override it to set up
     * that view.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){

    }


    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {

        return null;
    }



}
