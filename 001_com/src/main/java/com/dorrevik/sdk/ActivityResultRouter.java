/*
 * Routes activity results to listeners registered by request code, kept in one static map shared
 * by all callers. register stores a weak reference and replaces any earlier listener for that
 * code, dispatch calls the matching listener if it is still reachable, and unregister removes the
 * code.
 */
package com.dorrevik.sdk;

import android.content.Intent;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * 按requestCode把onActivityResult结果分发给已注册的监听
 */
public class ActivityResultRouter {
    private static SparseArray<WeakReference<ResultListener2>> callbacks = new SparseArray<WeakReference<ResultListener2>>();

    public static void register(int requestCode, ResultListener2 callback) {
        callbacks.put(requestCode, new WeakReference<ResultListener2>(callback));
    }

    public static void unregister(int requestCode) {
        callbacks.remove(requestCode);
    }

    /**
     * Scans keys and returns at the first match. A listener that has already been collected is
     * skipped, and its entry stays until unregister.
     */
    public static void dispatch(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < callbacks.size(); i++) {
            int key = callbacks.keyAt(i);
            if (key == requestCode) {
                WeakReference<ResultListener2> listener = callbacks.get(key);
                ResultListener2 target = listener.get();
                if (target != null) {
                    target.onResult(requestCode, resultCode, data);
                }
                return;
            }
        }
    }

    public interface ResultListener2 {
        void onResult(int requestCode, int resultCode, Intent data);
    }
}
