/*
 * Sends activity results to listeners keyed by request code. Listeners are held weakly, so one
 * that has been garbage-collected is skipped without notice. Registering the same code again
 * replaces the earlier listener. Each result reaches at most the one listener whose key equals
 * requestCode.
 */
package com.dorrevik.impl;

import android.content.Intent;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class ActivityResultHelper {

    private static SparseArray<WeakReference<OnActivityResultListener> > sListeners =
            new SparseArray<WeakReference<OnActivityResultListener> >();

    public static void register(int requestCode, OnActivityResultListener l) {
        sListeners.put(requestCode, new WeakReference<OnActivityResultListener>(l));
    }

    public static void unregister(int requestCode) {
        sListeners.remove(requestCode);
    }


    public interface OnActivityResultListener {
        void onHelperActivityResult(int requestCode, int resultCode, Intent data);
    }


    public static void onActivityResult(int requestCode, int resultCode,
                                               Intent data){
        int size = sListeners.size();
        // Entries stay in place after delivery; only unregister removes a code.
        for (int i = 0; i < size; i++) {
            int keyAt = sListeners.keyAt(i);
            if(keyAt == requestCode){
                WeakReference<OnActivityResultListener> listener = sListeners.get(keyAt);
                OnActivityResultListener target = listener.get();
                if(target != null ){
                    target.onHelperActivityResult(requestCode,resultCode,data);
                }
                break;
            }
        }
    }
}
