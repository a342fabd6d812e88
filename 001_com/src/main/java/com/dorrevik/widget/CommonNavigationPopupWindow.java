/*
 * A focusable popup of fixed width that hosts a CustomSettingMenu built around the given WebView,
 * with a jump listener passed through to that menu. dimBehind dims the window underneath the
 * popup.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dorrevik.data.to.FloatMenuItemTO;
import com.dorrevik.util.Util;

import java.util.List;

public class CommonNavigationPopupWindow extends PopupWindow {

    private CustomSettingMenu mContentView;

    public final static int NAV_WIDTH = 185;

    private OnJumpListener onJumpListener;

    private List<FloatMenuItemTO> mMenus;

    public interface OnJumpListener {
        void onJump(int jumpNum);
    }

    public CommonNavigationPopupWindow(Context context, WebView webView, List<FloatMenuItemTO> menus) {
        super(context);
        mContentView = new CustomSettingMenu(context, webView);
        mMenus = menus;
        setContentView(mContentView);
        setFocusable(true);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // NAV_WIDTH is in dp and is converted to pixels, so 185 dp comes to about 555 px on a 3x
        // screen.
        setWidth(Util.dip2px(context, NAV_WIDTH));
        // Uses a fully transparent colour drawable as the background.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public OnJumpListener getOnJumpListener() {
        return onJumpListener;
    }

    public void setOnJumpListener(OnJumpListener onJumpListener) {
        this.onJumpListener = onJumpListener;
        // Forwards the listener to the content menu, which receives the actual jump events.
        this.mContentView.setOnJumpListener(this.onJumpListener);
    }

    public void dimBehind(float dimAmount) {
        // Needs the popup to be showing, so that the root view is the popup's window with
        // WindowManager.LayoutParams. Setting FLAG_DIM_BEHIND then applies dimAmount (0 to 1) to
        // everything behind it.
        View container = getContentView().getRootView();
        WindowManager wm = (WindowManager) getContentView().getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.dimAmount = dimAmount;
        p.flags = p.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wm.updateViewLayout(container, p);
    }

}
