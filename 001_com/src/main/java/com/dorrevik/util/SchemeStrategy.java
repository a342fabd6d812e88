/*
 * Operations for opening, downloading or logging in through an external app addressed by scheme
 * URLs.
 */
package com.dorrevik.util;

import android.content.Context;

public interface SchemeStrategy {

  boolean checkAndOpenApp(Context context, String dlScheme);

  void downloadApp(Context context, String url, boolean autoInstall, boolean showDialog);

  void loginByApp(Context context, String appId, String method, SchemeUtil.AppAuthListener listener);
}
