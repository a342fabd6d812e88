/*
 * Provides an abstract dialog-style fragment base for SDK screens that runs in both
 * support-library and framework fragment hosts, choosing the matching container in instantiate and
 * branching on isSupportV4 throughout. onCreate picks a theme, swaps mContext to the plugin
 * context and registers request codes with ActivityResultHelper, and onDestroy unregisters them.
 * Layout inflation goes through the plugin inflater with a SkinFactory installed.
 * onActivityCreated sets up the dialog window with dimming, back-key routing and float view
 * hiding, and onDismiss reverses the hiding. Progress dialogs are child fragments guarded by
 * mLock, so at most one is tracked in mProgressDialogFragment.
 */
package com.dorrevik.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.dialog.LoadingProgressDialog;
import com.dorrevik.fragment.base.AbstractDialogFragment;
import com.dorrevik.fragment.base.AndroidAppDialogFragment;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.base.SupportV4DialogFragment;
import com.dorrevik.impl.ActivityResultHelper;
import com.dorrevik.impl.ContextHelper;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.PluginContextWrapper;
import com.dorrevik.skin.SkinFactory;
import com.dorrevik.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Base fragment of the SDK UI layer, shown as a dialog.
 */
public abstract class BaseFragment extends AbstractDialogFragment
    implements ActivityResultHelper.OnActivityResultListener {

  /** Style value for setStyle, as DialogFragment.STYLE_NORMAL. */
  public static final int STYLE_NORMAL = DialogFragment.STYLE_NORMAL;

  /**
   * Starts as the application context in onCreate and is then replaced by the plugin context;
   * getResources, getString and getContext all read it, so they depend on onCreate having run, and
   * before that the field is null.
   */
  protected Context mContext;
  protected Context mPluginContext;
  /**
   * Set in onCreate from Util.getScreenOrientation and overwritten in onConfigurationChanged with
   * Configuration.orientation.
   */
  protected int orientation;
  /**
   * When set, getCurrentActivity answers with this fragment's activity instead of this fragment's
   * own host.
   */
  protected FloatFragment floatFragment;
  /**
   * Guards showing and dismissing the progress fragment; Java monitors are reentrant, so the show
   * methods can call dismissProgress while already holding this lock.
   */
  private final Object mLock = new Object();
  /**
   * The progress wrapper currently shown, or null; each show method removes the old one through
   * dismissProgress before storing a new one.
   */
  private CommonDialogFragment mProgressDialogFragment;

  /**
   * 反射获取mChildFragmentManager
   */
  private static final Field sChildFragmentManagerField;

  /**
   * The same private field, looked up on the framework Fragment class; onDetach uses it when the
   * container is not a support fragment.
   */
  private static final Field sAppChildFragmentManagerField;

  static {
    // Each lookup runs once, when the class loads; a missing field leaves its static null, and
    // onDetach then skips the clear.
    Field f = null;
    Field f2 = null;
    try {
      f = Fragment.class.getDeclaredField("mChildFragmentManager");
      f.setAccessible(true);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
    sChildFragmentManagerField = f;

    try {
      f2 = android.app.Fragment.class.getDeclaredField("mChildFragmentManager");
      f2.setAccessible(true);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
    sAppChildFragmentManagerField = f2;
  }

  public BaseFragment(IDialogFragmentContainer container) {
    super(container);
  }

  public static boolean isSupportV4FragmentActivity(Context context) {
    if (context instanceof FragmentActivity) {
      return true;
    }
    return false;
  }

  /**
   * Creates a fragment by class name through the context's class loader. The named class must
   * declare a constructor that takes IDialogFragmentContainer; a reflective failure is printed and
   * null is returned, so callers must handle null. The bundle, which may be null, becomes the
   * arguments.
   */
  public static BaseFragment instantiate(Context context, String fragmentName,
      @Nullable Bundle bundle) {
    // 根据activity类型生成对应container
    IDialogFragmentContainer container;
    // A FragmentActivity host gets a support-library container and any other context gets a
    // framework one, so the fragment matches the manager that will hold it.
    if (isSupportV4FragmentActivity(context)) {
      container = new SupportV4DialogFragment();
    } else {
      container = new AndroidAppDialogFragment();
    }
    try {
      Class cls = context.getClassLoader().loadClass(fragmentName);
      Constructor constructor = cls
          .getDeclaredConstructor(IDialogFragmentContainer.class);
      BaseFragment baseFragment = (BaseFragment) constructor
          .newInstance(container);
      baseFragment.setArguments(bundle);
      return baseFragment;
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Checks three sources in order and stops at the first positive one: the window's
   * FLAG_FULLSCREEN, the decor view's SYSTEM_UI_FLAG_FULLSCREEN, and then the theme's
   * windowFullscreen attribute. Returns false when no activity is attached.
   */
  protected boolean isHostFullScreen() {
    Activity activity = getActivity();
    if (activity == null) {
      return false;
    }
    Window window = activity.getWindow();
    boolean isFullFlag =
        (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
            == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    if (isFullFlag) {
      return true;
    }

    View decorView = window.getDecorView();
    boolean isDecorSystemUiFlag =
        (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN)
            == View.SYSTEM_UI_FLAG_FULLSCREEN;
    if (isDecorSystemUiFlag) {
      return true;
    }

    TypedValue typedValue = new TypedValue();
    TypedArray typedArray = activity.getTheme().obtainStyledAttributes(
        new int[] { android.R.attr.windowFullscreen });
    // The value is copied into typedValue before the array is recycled, so only typedValue is read
    // afterwards.
    typedArray.getValue(0, typedValue);
    typedArray.recycle();
    if (typedValue.type == 18) { // TypedValue.TYPE_INT_BOOLEAN
      return typedValue.data != 0;
    } else {
      // A theme without a boolean value for the attribute counts as not fullscreen.
      return false;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // 全屏时根据宿主是否全屏选择透明主题，否则使用对话框主题
    if (isFullScreen()) {
      // A fullscreen host gets the fullscreen translucent theme, so the status bar stays hidden
      // while this fragment covers the host.
      if (isHostFullScreen()) {
        setStyle(DialogFragment.STYLE_NO_TITLE,
            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
      } else {
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
      }
    } else {
      setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }
    super.onCreate(savedInstanceState);
    // getActivity must be non-null here; orientation is read from the application context before
    // mContext is switched to the plugin context.
    mContext = getActivity().getApplicationContext();
    orientation = Util.getScreenOrientation(mContext);

    mPluginContext = ContextHelper.getPluginContext(mContext);
    mContext = mPluginContext;

    Log.d("sdkplugin",
        "BaseFrg " + getClass().getName() + " orientation=" + orientation);

    // Negative codes are skipped. onDestroy calls getRequestCodes again and unregisters through
    // the same filter, so an override should return the same codes both times.
    int[] requestCodes = getRequestCodes();
    if (requestCodes != null && requestCodes.length > 0) {
      for (int i = 0; i < requestCodes.length; i++) {
        if (requestCodes[i] >= 0) {
          ActivityResultHelper.register(requestCodes[i], this);
        }
      }
    }
  }

  /**
   * 获取插件对应的LayoutInflater并设置皮肤Factory
   */
  @Override
  public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
    // The plugin inflater from PluginContextWrapper is used when present; otherwise the inflater
    // from super is kept.
    LayoutInflater currentInflater = super.getLayoutInflater(savedInstanceState);
    LayoutInflater newInflater =
        PluginContextWrapper.getLayoutInflater(getActivity());
    LayoutInflater inflater = currentInflater;
    if (newInflater != null) {
      inflater = newInflater;
    }
    // resetFactory must run first, because LayoutInflater refuses a second factory once
    // mFactorySet is true, and setFactory2 would throw on an inflater that already has one.
    resetFactory(inflater);
    inflater.setFactory2(new SkinFactory());
    return inflater;
  }

  /**
   * 解决多次调用setFactory的问题
   */
  private void resetFactory(LayoutInflater inflater) {
    // Clears the private mFactorySet flag by reflection; if the field is absent, the failure is
    // printed and the flag stays as it was.
    try {
      Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
      field.setAccessible(true);
      field.setBoolean(inflater, false);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // This override makes the same inflater choice as getLayoutInflater above.
    LayoutInflater currentInflater = super.onGetLayoutInflater(savedInstanceState);
    LayoutInflater newInflater =
        PluginContextWrapper.getLayoutInflater(getActivity());
    LayoutInflater inflater = currentInflater;
    if (newInflater != null) {
      inflater = newInflater;
    }
    resetFactory(inflater);
    // If setFactory2 throws for any reason, a fresh SkinFactory is installed as a plain Factory
    // instead.
    try {
      inflater.setFactory2(new SkinFactory());
    } catch (Throwable e) {
      e.printStackTrace();
      inflater.setFactory(new SkinFactory());
    }
    return inflater;
  }

  @Override
  public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // DisplayCutout exists from API 28, so the listener is never installed on older devices.
    if (Build.VERSION.SDK_INT >= 28) {
      //判断是否支持刘海屏
      if (notchSupport() && hostActivityNotchSupport()) {
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
          @Override
          public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
            if (insets == null) {
              return null;
            }
            final DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout == null) {
              return insets;
            }
            final List<Rect> rects = cutout.getBoundingRects();
            // Only the first bounding rect is forwarded. adaptCutout runs later through view.post,
            // outside the insets dispatch, with the safe insets read from the same cutout. The
            // insets are returned unchanged in every case, so nothing is consumed here.
            if (rects.size() > 0) {
              final Rect r = rects.get(0);
              view.post(new Runnable() {
                @Override public void run() {
                  adaptCutout(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                      cutout.getSafeInsetRight(), cutout.getSafeInsetBottom(), r);
                }
              });
              return insets;
            }
            return insets;
          }
        });
      }
    }
  }

  /**
   * 适配刘海屏
   */
  protected void adaptCutout(int left, int top, int right, int bottom, Rect rect) {

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    //设置dialog背景变暗及透明背景。
    if (getDialog() != null) {
      // Runs only when the fragment has a dialog; the window is kept final so that the show
      // listener can clear its flag later.
      final Window window = getDialog().getWindow();
      WindowManager.LayoutParams params = window.getAttributes();
      // dimAmount comes from getDimAmount, 0.5 by default, and only takes effect together with
      // FLAG_DIM_BEHIND.
      if (dimBehind()) {
        params.dimAmount = getDimAmount();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      }
      window.setAttributes(params);
      // A fully transparent background removes the default dialog frame, so the fragment's layout
      // draws its own.
      window.setBackgroundDrawable(new ColorDrawable(0x00000000));
      //监听返回键
      getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          // Only the key-up of the back key goes to onBackPressed. When that returns true, the
          // event is consumed and the dialog's own back-key cancel does not run. The key-down and
          // all other keys return false and keep their default handling.
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return onBackPressed();
          }
          return false;
        }
      });

      // 显示时隐藏浮标
      getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
          // The float view is hidden each time the dialog shows, and onDismiss shows it again when
          // showFloatViewOnDismiss allows it.
          Dorrevik dorrevik = Dorrevik.getInstance();
          if (dorrevik != null) {
            dorrevik.hideFloatView();
          }

          // Clearing FLAG_NOT_FOCUSABLE lets the dialog window take focus and key input once it is
          // on screen.
          window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
      });

      // Touches outside the dialog do not cancel it; it closes through the back key or from code.
      getDialog().setCanceledOnTouchOutside(false);
    }
  }

  /**
   * 是否背景变暗，默认变暗
   * @return true变暗，false不变暗
   */
  protected boolean dimBehind(){
    return true;
  }

  /**
   * 变暗系数
   * @return float值
   */
  protected float getDimAmount(){
    return 0.5F;
  }

  /**
   * 处理系统的返回键
   * @return true:处理onKey事件。  false:不处理返回键事件
   */
  public boolean onBackPressed() {
    // The default false leaves the back key to the dialog's normal handling.
    return false;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // Both conditions must hold: the subclass allows it and a Dorrevik instance exists.
    if (showFloatViewOnDismiss() && Dorrevik.getInstance() != null) {
      Dorrevik.getInstance().showFloatView();
    }
  }

  /**
   * 是否应该显示浮标
   */
  protected boolean showFloatViewOnDismiss() {
    return true;
  }

  /**
   * 是否全屏
   */
  protected boolean isFullScreen() {
    return false;
  }

  /**
   * Wraps an existing Dialog in a CommonDialogFragment, added to this fragment's child manager
   * under the given tag. A fragment already holding that tag is removed in the same transaction,
   * so showing twice with one tag replaces the dialog rather than stacking it. The listener is
   * attached only when it is non-null.
   */
  public void showDialog(Dialog dialog, String tag,
      DialogInterface.OnCancelListener listener) {
    if (isSupportV4()) {
      FragmentManager manager = getSupportChildFragmentManager();
      Fragment fragment = manager.findFragmentByTag(tag);
      FragmentTransaction ft = manager.beginTransaction();
      if (fragment != null) {
        ft.remove(fragment);
      }
      // The new container is of the same kind as the manager, because a support manager only takes
      // support fragments and a framework manager only takes framework ones.
      SupportV4DialogFragment container = new SupportV4DialogFragment();
      CommonDialogFragment dialogFragment = new CommonDialogFragment
          (container);
      if (listener != null) {
        dialogFragment.setOnCancelListener(listener);
      }
      dialogFragment.setDialog(dialog);
      dialogFragment.show(ft, tag);
    } else {
      android.app.FragmentManager manager = getAppChildFragmentManager();
      android.app.Fragment fragment = manager.findFragmentByTag(tag);
      android.app.FragmentTransaction ft = manager.beginTransaction();
      if (fragment != null) {
        ft.remove(fragment);
      }
      AndroidAppDialogFragment container = new AndroidAppDialogFragment();
      CommonDialogFragment dialogFragment = new CommonDialogFragment
          (container);
      if (listener != null) {
        dialogFragment.setOnCancelListener(listener);
      }
      dialogFragment.setDialog(dialog);
      dialogFragment.show(ft, tag);
    }
  }

  public void showDialog(Dialog dialog, String tag) {
    showDialog(dialog, tag, null);
  }

  /**
   * The progress dialog is cancelable by default.
   */
  public void showProgress(String msg,
      DialogInterface.OnCancelListener cancelListener) {
    showProgress(msg, cancelListener, true);
  }

  /**
   * Returns silently when detached. The earlier progress fragment is removed first under mLock, so
   * at most one is tracked. Every progress variant uses the fully qualified name of
   * LoadingProgressDialog as its tag.
   */
  public void showProgress(String msg,
      DialogInterface.OnCancelListener cancelListener,
      boolean canceable) {
    if (getActivity() == null) {
      return;
    }
    synchronized (mLock) {
      dismissProgress();

      String simpleClassName = LoadingProgressDialog.class.getName();
      LoadingProgressDialog dialog =
          new LoadingProgressDialog(getActivity());
      dialog.setText(msg);
      dialog.setCancelable(canceable);
      if (isSupportV4()) {
        FragmentTransaction transaction =
            getSupportChildFragmentManager().beginTransaction();
        SupportV4DialogFragment container =
            new SupportV4DialogFragment();
        mProgressDialogFragment = new CommonDialogFragment(container);
        mProgressDialogFragment.setDialog(dialog);
        mProgressDialogFragment.setCancelable(canceable);
        // Here the cancel listener goes on the wrapper, whereas showFloatProgress and
        // showWaitProgress set it on the dialog itself.
        mProgressDialogFragment.setOnCancelListener(cancelListener);
        mProgressDialogFragment.show(transaction, simpleClassName);
      } else {
        android.app.FragmentTransaction transaction =
            getAppChildFragmentManager().beginTransaction();
        AndroidAppDialogFragment container =
            new AndroidAppDialogFragment();
        mProgressDialogFragment = new CommonDialogFragment(container);
        mProgressDialogFragment.setDialog(dialog);
        mProgressDialogFragment.setCancelable(canceable);
        mProgressDialogFragment.setOnCancelListener(cancelListener);
        mProgressDialogFragment.show(transaction, simpleClassName);
      }
    }
  }

  /**
   * Shows the float progress with no text and no cancel listener, and it stays cancelable.
   */
  public void showFloatProgress() {
    showFloatProgress(null, null, true);
  }

  /**
   * Shows the progress dialog shifted horizontally and uses the slide animations in the
   * transaction that adds it.
   */
  @SuppressLint("ResourceType")
  public void showFloatProgress(String msg,
      DialogInterface.OnCancelListener cancelListener,
      boolean canceable) {
    if (getActivity() == null) {
      return;
    }
    synchronized (mLock) {
      dismissProgress();

      String simpleClassName = LoadingProgressDialog.class.getName();
      LoadingProgressDialog dialog =
          new LoadingProgressDialog(getActivity());
      dialog.setText(msg);
      dialog.setOnCancelListener(cancelListener);
      dialog.setCancelable(canceable);

      // With notch support on API 28 or later, the real screen width, cutout areas included,
      // replaces the usable width.
      int screenWidth = Util.getScreenWidth(mContext);
      if (Build.VERSION.SDK_INT >= 28) {
        //判断是否支持刘海屏
        if (notchSupport() && hostActivityNotchSupport()) {
          Point realScreenSize = Util.getRealScreenSize(mContext);
          screenWidth = realScreenSize.x;
        }
      }

      // Landscape, meaning width greater than height, uses a fixed 360dp. Portrait uses the width
      // less 40dp, capped at 320dp once the width in dp exceeds 360. For example, if a 1080px-wide
      // portrait screen gives 120px for 40dp and 360dp for its width, the result is
      // 1080-120=960px, and since 360-40=320 is not above 320, 960 stays.
      int dialogWidth;
      if (screenWidth > Util.getScreenHeight(mContext)) {
        dialogWidth = Util.dip2px(mContext, 360);
      } else {
        // 左右间距各20dp
        dialogWidth = screenWidth - Util.dip2px(mContext, 40);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidthDp = Util.px2dip(mContext, displayMetrics.widthPixels);
        if (screenWidthDp - 40 > 320) {
          dialogWidth = Util.dip2px(mContext, 320);
        }
      }
      // The x offset is dialogWidth/2 + 40dp - screenWidth/2. With the portrait example that is
      // 480+120-540=60px; on a 1920x1080 landscape screen where 360dp is 1080px, it is
      // 540+120-960=-300px.
      dialog.setLocationOffset(dialogWidth / 2 + Util.dip2px(mContext, 40) - screenWidth / 2,
          0);
      if (isSupportV4()) {
        FragmentTransaction transaction =
            getSupportChildFragmentManager().beginTransaction();
        SupportV4DialogFragment container =
            new SupportV4DialogFragment();
        mProgressDialogFragment = new CommonDialogFragment(container);
        mProgressDialogFragment.setDialog(dialog);
        mProgressDialogFragment.setCancelable(canceable);
        // The animations are set on the transaction before show, so the transaction that adds the
        // wrapper uses them.
        transaction.setCustomAnimations(R.anim.dcn_left_in, R.anim.dcn_left_out);
        mProgressDialogFragment.show(transaction, simpleClassName);
      } else {
        android.app.FragmentTransaction transaction =
            getAppChildFragmentManager().beginTransaction();
        AndroidAppDialogFragment container =
            new AndroidAppDialogFragment();
        mProgressDialogFragment = new CommonDialogFragment(container);
        mProgressDialogFragment.setDialog(dialog);
        mProgressDialogFragment.setCancelable(canceable);
        transaction.setCustomAnimations(R.anim.dcn_left_in, R.anim.dcn_left_out);
        mProgressDialogFragment.show(transaction, simpleClassName);
      }
    }
  }

  /**
   * Works like showProgress, but the cancel listener is set on the dialog and the add uses the
   * slide animations; no horizontal offset is applied.
   */
  @SuppressLint("ResourceType")
  public void showWaitProgress(String msg,
      DialogInterface.OnCancelListener cancelListener,
      boolean canceable) {
    if (getActivity() == null) {
      return;
    }
    synchronized (mLock) {
      dismissProgress();

      String simpleClassName = LoadingProgressDialog.class.getName();
      LoadingProgressDialog dialog =
          new LoadingProgressDialog(getActivity());
      dialog.setText(msg);
      dialog.setOnCancelListener(cancelListener);
      dialog.setCancelable(canceable);
      if (isSupportV4()) {
        FragmentTransaction transaction =
            getSupportChildFragmentManager().beginTransaction();
        SupportV4DialogFragment container =
            new SupportV4DialogFragment();
        mProgressDialogFragment = new CommonDialogFragment(container);
        mProgressDialogFragment.setDialog(dialog);
        mProgressDialogFragment.setCancelable(canceable);
        transaction.setCustomAnimations(R.anim.dcn_left_in, R.anim.dcn_left_out);
        mProgressDialogFragment.show(transaction, simpleClassName);
      } else {
        android.app.FragmentTransaction transaction =
            getAppChildFragmentManager().beginTransaction();
        AndroidAppDialogFragment container =
            new AndroidAppDialogFragment();
        mProgressDialogFragment = new CommonDialogFragment(container);
        mProgressDialogFragment.setDialog(dialog);
        mProgressDialogFragment.setCancelable(canceable);
        transaction.setCustomAnimations(R.anim.dcn_left_in, R.anim.dcn_left_out);
        mProgressDialogFragment.show(transaction, simpleClassName);
      }
    }
  }

  /**
   * Removes the tracked progress wrapper from the matching child manager and clears the field.
   * commitAllowingStateLoss lets the removal go through even after the host has saved its state.
   * Does nothing when detached or when nothing is tracked; any error is printed and swallowed.
   */
  public void dismissProgress() {
    if (getActivity() == null) {
      return;
    }
    synchronized (mLock) {
      try {
        if (mProgressDialogFragment != null) {
          if (isSupportV4()) {
            FragmentTransaction transaction =
                getSupportChildFragmentManager().beginTransaction();
            // The object removed is the one returned by getContainer, cast to the manager's
            // fragment type.
            transaction.remove((Fragment) mProgressDialogFragment.getContainer());
            transaction.commitAllowingStateLoss();
          } else {
            android.app.FragmentTransaction transaction =
                getAppChildFragmentManager().beginTransaction();
            transaction.remove(
                (android.app.Fragment) mProgressDialogFragment.getContainer());
            transaction.commitAllowingStateLoss();
          }
          mProgressDialogFragment = null;
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A fragment shown as a dialog dismisses itself. Otherwise only an InnerSdkActivity host is
   * finished, and any other host is left open.
   */
  protected void finish() {
    Activity activity = getActivity();
    Log.d("sdkplugin",
        "BaseFragment finish " + activity + ", dialog="
            + getDialog() + ", frg=" + getClass().getName());
    if (getDialog() != null) {
      Log.d("sdkplugin",
          "dismiss instead of finish " + getClass().getName());
      dismiss();
    } else if (activity != null) {
      if (activity instanceof InnerSdkActivity) {
        activity.finish();
      }
    }
  }

  /**
   * Does nothing when the fragment is detached.
   */
  protected void setResult(int resultCode, Intent data) {
    Activity activity = getActivity();
    if (activity != null) {
      activity.setResult(resultCode, data);
    }
  }

  protected void sendBroadcast(Intent intent) {
    Activity activity = getActivity();
    if (activity != null) {
      activity.sendBroadcast(intent);
    }
  }

  /**
   * Returns the plugin context set in onCreate rather than the host activity.
   */
  public Context getContext() {
    return mContext;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Once the Dorrevik instance is gone, every resumed fragment closes itself.
    if (Dorrevik.getInstance() == null) {
      finish();
    }
  }

  /**
   * 请求码集合，可保存需要回调onActivityResult的请求码
   */
  protected int[] getRequestCodes() {
    return null;
  }

  public void setFloatFragment(FloatFragment floatFragment) {
    this.floatFragment = floatFragment;
  }

  /**
   * Reads floatFragment first, so results reach that fragment's activity whenever one has been
   * set.
   */
  public Activity getCurrentActivity() {
    if (floatFragment != null) {
      return floatFragment.getActivity();
    }
    return getActivity();
  }

  /**
   * Clears the private mChildFragmentManager of the container, choosing the support or framework
   * field by isSupportV4, so a later child-manager lookup on that container does not find the
   * manager from this attachment. Failures are printed and ignored.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    Log.d("sdkplugin",
        "onDetach " + getClass().getName());
    if (isSupportV4()) {
      if (sChildFragmentManagerField != null) {
        try {
          sChildFragmentManagerField.set(container, null);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    } else {
      if (sAppChildFragmentManagerField != null) {
        try {
          sAppChildFragmentManagerField.set(container, null);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Configuration.orientation is stored as it is, replacing the value that
    // Util.getScreenOrientation produced in onCreate.
    orientation = newConfig.orientation;
    Log.d("sdkplugin",
        "BaseFrg " + getClass().getName() + " configChanged" + " orientation = " + orientation);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Uses the same non-negative filter as the registration in onCreate.
    int[] requestCodes = getRequestCodes();
    if (requestCodes != null && requestCodes.length > 0) {
      for (int i = 0; i < requestCodes.length; i++) {
        if (requestCodes[i] >= 0) {
          ActivityResultHelper.unregister(requestCodes[i]);
        }
      }
    }
  }

  /**
   * Listener callback for the codes registered in onCreate; it forwards the result to this
   * fragment's own onActivityResult.
   */
  @Override
  public void onHelperActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("sdkplugin",
        getClass().getName() + " onHelperActivityResult " + requestCode + ", resultCode=" +
            resultCode);
    onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Resources and strings come from mContext, so resource ids resolve against the plugin context
   * rather than the host's.
   */
  @Override
  public Resources getResources() {
    return mContext.getResources();
  }

  @Override
  public String getString(int resId, Object... formatArgs) {
    return mContext.getString(resId, formatArgs);
  }

  @Override
  public String getString(int resId) {
    return mContext.getString(resId);
  }
}
