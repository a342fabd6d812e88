// Stand-in for the permission helper (com.tortatix.permission.newapi.PermissionUtil), written from 003's
// callers: it sorts the asked permissions into granted, denied and denied-forever with the platform
// checks; for missing ones it asks the system (activity.requestPermissions) and answers from a fresh
// check once the activity's window regains focus (the system dialog closed).
package com.tortatix.permission.newapi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class PermissionUtil {
    public interface PermissionCallback {
        void onPermissionResult(List<String> granted, List<String> denied, List<String> never);
    }

    private PermissionUtil() {
    }

    /**
     * @param tips      texts (why, what without, denied) the real helper shows; kept for the log
     * @param permissions permission -> its readable name
     */
    public static void requestPermission(final Activity activity, boolean showTips, String[] tips,
                                         final LinkedHashMap<String, String> permissions, final PermissionCallback callback) {
        final List<String> missing = new ArrayList<>();
        for (String p : permissions.keySet()) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            answer(activity, permissions, callback);
            return;
        }
        activity.requestPermissions(missing.toArray(new String[0]), 0x5E1);
        final ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        observer.addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    activity.getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                    answer(activity, permissions, callback);
                }
            }
        });
    }

    private static void answer(final Activity activity, LinkedHashMap<String, String> permissions, final PermissionCallback callback) {
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        final List<String> never = new ArrayList<>();
        for (String p : permissions.keySet()) {
            if (activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else if (Build.VERSION.SDK_INT >= 23 && !activity.shouldShowRequestPermissionRationale(p)) {
                never.add(p);
                denied.add(p);
            } else {
                denied.add(p);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPermissionResult(granted, denied, never);
            }
        });
    }
}
