/*
 * Keeps the activity's first content child sized to the visible window area. assistActivity builds
 * an instance that registers a global-layout listener. On each layout pass,
 * possiblyResizeChildOfContent compares the visible frame height with the last one seen; when it
 * has changed, it sets the child's layout height and requests a layout. The instance stays alive
 * through the listener, so the caller needs to keep no reference to it.
 */
package com.dorrevik.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content when the soft keyboard shows
 * (Android issue 5497). This resizes the activity's content view to the visible area itself.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        new AndroidBug5497Workaround(activity);
    }

    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mLayoutParams;
    private int mUsableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent == null ? null : mChildOfContent.getLayoutParams();
        // An empty content frame leaves nothing to resize, so no listener is added.
        if (mChildOfContent == null) {
            return;
        }
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // More than a quarter of the root height being hidden is taken as the keyboard
            // showing. Example: root 1920 and visible 1100 give a difference of 820, which is more
            // than 480, so the height becomes 1100; visible 1850 gives 70 and MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // keyboard probably just became visible
                mLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            // Remembering this height makes the layout pass caused by requestLayout a no-op,
            // instead of another resize.
            mUsableHeightPrevious = usableHeightNow;
        }
    }
}
