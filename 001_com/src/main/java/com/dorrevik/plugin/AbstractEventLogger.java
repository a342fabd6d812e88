/*
 * Base class for analytics back ends: logEvent sends a named event either to a matching standard
 * handler or to the catch-all custom handler. A static table maps known event names to handler
 * method names. The handler is looked up by reflection among the subclass's own declared methods
 * and called with the activity, name and params. Every handler here is an empty no-op, so a
 * subclass acts on a standard event only by declaring that handler itself. getParam lets
 * subclasses read params without null checks.
 */
package com.dorrevik.plugin;

import android.app.Activity;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEventLogger implements IEventLogger, NgAppEventConstants {
  private static final String TAG = "AbstractEventLogger";
  /**
   * Filled once in the static block and only read afterwards; any event name not in it is treated
   * as custom.
   */
  private static Map<String, String> sEventToMethod = new HashMap<String, String>();

  static {
    sEventToMethod.put("ng_register", "logRegisterEvent");
    sEventToMethod.put("ng_login", "logLoginEvent");
    sEventToMethod.put("ng_purchase_start", "logPurchaseStartEvent");
    sEventToMethod.put("ng_purchase_complete", "logPurchaseCompleteEvent");
    sEventToMethod.put("ng_level_achieved", "logLevelAchievedEvent");
    sEventToMethod.put("ng_create_role", "logCreateRoleEvent");
    sEventToMethod.put("ng_ad_click", "logAdClickEvent");
    sEventToMethod.put("ng_ad_show", "logAdShowEvent");
    sEventToMethod.put("ng_tutorial_complete", "logTutorialCompleteEvent");
    sEventToMethod.put("ng_share", "logShareEvent");
    sEventToMethod.put("ng_invite", "logInviteEvent");
    sEventToMethod.put("ng_bonus_received", "logBonusReceivedEvent");
  }

  @Override
  public final void logEvent(Activity activity, String eventName, Map<String, String> params) {
    LogUtil.d(TAG, getClass().getSimpleName() + ", logEvent " + eventName + ",params=" + params);
    // An event without params skips the standard table entirely. Even a name like ng_login with an
    // empty map reaches logCustomEvent, and it gets null rather than the empty map.
    if (params == null || params.isEmpty()) {
      logCustomEvent(activity, eventName, null);
      return;
    }

    boolean logStandard = logStandardEvent(activity, eventName, params);
    if (!logStandard) {
      logCustomEvent(activity, eventName, params);
    }
  }

  // 注意：private 子类无法override
  private boolean logStandardEvent(Activity activity, String eventName, Map<String, String> params) {
    String methodName = sEventToMethod.get(eventName);
    if (TextUtils.isEmpty(methodName)) {
      LogUtil.d(TAG, "non-standard event");
      return false;
    }

    try {
      // getDeclaredMethod searches only the runtime class itself, not its superclasses. A subclass
      // that does not declare the handler, or inherits it from a class in between, makes the
      // lookup throw NoSuchMethodException, and the event falls back to custom.
      final Method declaredMethod =
          this.getClass().getDeclaredMethod(methodName, Activity.class, String.class, Map.class);
      // The handlers are protected, so access is opened before invoking them reflectively.
      declaredMethod.setAccessible(true);
      declaredMethod.invoke(this, activity, eventName, params);
      return true;
    } catch (NoSuchMethodException e) {
      LogUtil.i(TAG, getClass().getName() + ", " + e.toString());
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      // An exception thrown inside the handler is printed, and the same event is then also sent as
      // a custom event.
      e.printStackTrace();
    }

    LogUtil.d(TAG, getClass().getName() + ", " + eventName + " fallback as custom event");
    return false;
  }

  @Keep
  protected void logRegisterEvent(Activity activity, String eventName, Map<String, String> params) {
  }

  @Keep
  protected void logLoginEvent(Activity activity, String eventName, Map<String, String> params) {
  }

  @Keep
  protected void logPurchaseStartEvent(Activity activity, String eventName,
      Map<String, String> params) {
  }

  @Keep
  protected void logPurchaseCompleteEvent(Activity activity, String eventName,
      Map<String, String> params) {
  }

  @Keep
  protected void logLevelAchievedEvent(Activity activity, String eventName,
      Map<String, String> params) {
  }

  @Keep
  protected void logTutorialCompleteEvent(Activity activity, String eventName,
      Map<String, String> params) {
  }

  @Keep
  protected void logCreateRoleEvent(Activity activity, String eventName, Map<String, String> params) {
  }

  @Keep
  protected void logAdClickEvent(Activity activity, String eventName, Map<String, String> params) {
  }

  @Keep
  protected void logAdShowEvent(Activity activity, String eventName, Map<String, String> params) {
  }

  @Keep
  protected void logShareEvent(Activity activity, String eventName, Map<String, String> params) {
  }

  @Keep
  protected void logInviteEvent(Activity activity, String eventName, Map<String, String> params) {
  }

  @Keep
  protected void logBonusReceivedEvent(Activity activity, String eventName,
      Map<String, String> params) {
  }

  @Keep
  protected void logCustomEvent(Activity activity, String eventName, Map<String, String> params) {
  }

  /**
   * Returns "" when the map is null, or when the key is absent or maps to an empty string, and
   * logs an error only in the latter two cases; callers never get null.
   */
  protected String getParam(Map<String, String> params, String eventName, String key) {
    if (params == null) {
      return "";
    }
    String value = params.get(key);
    if (TextUtils.isEmpty(value)) {
      Log.e(TAG, eventName + " without param " + key);
      value = "";
    }
    return value;
  }
}
