/*
 * Shows a drop zone at the bottom of the activity's window while a floating view is dragged, and
 * reports when the drag ends over it. onStartFloat builds the panel and its hit rectangle through
 * setupViews and adds the panel to the window manager. onMoveFloat tests each pointer position
 * against that rectangle and switches the icon and text between normal and pressed looks.
 * onStopFloat removes the panel and calls the listener if the last state was pressed. The views
 * exist only after the first onStartFloat, so setHideViewVisable and updateHideStatus need it to
 * have run.
 */
package com.dorrevik.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.impl.ContextHelper;
import com.dorrevik.impl.PluginContextWrapper;
import com.dorrevik.util.Util;

public class FloatHideUtil {

	private WindowManager mWindowManager;

	/**
	 * Static, so all instances share it; setupViews replaces it at the start of every drag.
	 */
	private static WindowManager.LayoutParams LAYOUT_PARAMS = null;

	private RectF hideRectF;
	private View hideView;
	private ImageView hideImageView;
	private TextView hideTextView;
	/**
	 * True between onStartFloat and onStopFloat. It stops either call from running twice in a row
	 * and keeps onMoveFloat idle outside a drag.
	 */
	public boolean isMove = false;
	private boolean isHide = false;
	/**
	 * Optional bounds used instead of the screen size to place the hit rectangle. It must be set
	 * before onStartFloat to take effect, and onStopFloat clears it, so each drag needs it set
	 * again.
	 */
	private Rect windowFrame = null;
	private OnHideListener onHideListener;
	private Activity mActivity;
	private Context mContext;
	private Context pluginContext;
	public int moveDistance;




	public FloatHideUtil(Activity activity, OnHideListener onHideListener) {
		super();
		this.mActivity = activity;
		this.mContext = mActivity;
		this.onHideListener = onHideListener;
		moveDistance = Util.dip2px(mContext,2);
		pluginContext = ContextHelper.getPluginContext(activity);
	}



	private void setupViews() {
		LAYOUT_PARAMS = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);

		LAYOUT_PARAMS.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		LAYOUT_PARAMS.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		LAYOUT_PARAMS.format = 1;

		// Sizes in dp: the hit area is 130dp tall with 50dp below it, 180dp in all, which matches
		// the panel height set below.
		int iconMarginBott = 50;
		int rectWith = 200;
		int rectHeight = 130;
		int iconDiameter = 180;

		int config = mContext.getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_LANDSCAPE == config) {

			rectWith = 320;
		}

		rectWith = Util.dip2px(mContext, rectWith);
		rectHeight = Util.dip2px(mContext, rectHeight);
		iconMarginBott = Util.dip2px(mContext, iconMarginBott);

		LAYOUT_PARAMS.width = WindowManager.LayoutParams.MATCH_PARENT;
		LAYOUT_PARAMS.height = Util.dip2px(mContext, iconDiameter);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if(isHostAppNotchSupport(mContext)){
				LAYOUT_PARAMS.layoutInDisplayCutoutMode =
						WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			}
		}
		LAYOUT_PARAMS.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		hideView = PluginContextWrapper.getLayoutInflater(pluginContext).inflate(R.layout.dcn_float_hide, null);
		hideImageView = (ImageView) hideView.findViewById(R.id.dcn_float_hide_iv);
		hideTextView = (TextView) hideView.findViewById(R.id.dcn_float_hide_tv);

		// Centers the hit rectangle horizontally and pins it to the bottom. Example in portrait at
		// density 2 on a 1080x1920 screen: the 400px width gives left 340 and right 740, top 1920
		// - 260 - 100 = 1560, and bottom 1920.
		float rectMarginLeft = 0, rectMarginTop = 0, rectMarginRight = 0, rectMarginBottom = 0;
		if (windowFrame != null) {
			rectMarginRight = windowFrame.width();
			rectMarginBottom = windowFrame.height();
		} else {
			rectMarginRight = Util.getScreenWidth(mContext);
			rectMarginBottom = Util.getScreenHeight(mContext);
		}
		rectMarginLeft = rectMarginRight/2f - (float)rectWith/2f;
		rectMarginRight = rectMarginRight/2f + (float)rectWith/2f;
		rectMarginTop = rectMarginBottom - rectHeight -iconMarginBott;
		hideRectF = new RectF(rectMarginLeft,rectMarginTop,rectMarginRight,rectMarginBottom);

		// Each drag starts in the normal look, so a pressed state left from an earlier drag cannot
		// trigger onHide.
		isHide = false;
		hideImageView.setImageResource(R.drawable.dcn_float_hide_normal);
		hideTextView.setTextColor(pluginContext.getResources().getColor(R.color.dcn_white));
	}

	/**
	 * When an activity is held, this follows that window's cutout mode, so the panel extends into
	 * the cutout exactly when the host window does. Otherwise it reads the boolean meta-data key
	 * from the host app's manifest and returns false on any error.
	 */
	private boolean isHostAppNotchSupport(Context ctx) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return false;
		}
		if (mActivity != null) {
			int flag = mActivity.getWindow().getAttributes().layoutInDisplayCutoutMode;
			return flag == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		Context ctxHost = ContextHelper.getHostContext(ctx);
		try {
			PackageManager pm = ctxHost.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(ctxHost.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				return appInfo.metaData.getBoolean("android.notch_support", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void onStopFloat() {
		if (isMove) {
			isMove = false;
			mWindowManager.removeView(hideView);
			// isHide holds the state from the last onMoveFloat, so releasing the drag over the
			// zone fires onHide.
			if(isHide){
				if(onHideListener != null){
					onHideListener.onHide();
				}
			}
			windowFrame = null;
		}
	}

	public void onStartFloat() {
		if (!isMove) {
			isMove = true;
			setupViews();
			mWindowManager.addView(hideView, LAYOUT_PARAMS);
		}
	}

	public void setWindowFrame(Rect windowFrame) {
		this.windowFrame = windowFrame;
	}

	public void onMoveFloat(float x, float y) {
		if (isMove) {
			// x and y must be in the same coordinates as the screen or window frame the rectangle
			// was built from.
			if(hideRectF.contains(x,y)){
				updateHideStatus(true);
			}else{
				updateHideStatus(false);
			}
		}
	}

	public void setHideViewVisable(boolean isShow){
		if(isShow){
			hideView.setVisibility(View.VISIBLE);
		}else{
			hideView.setVisibility(View.GONE);
		}
	}

	public void updateHideStatus(boolean isHide){
		// Repeated calls with the same state return early, so move events swap drawables and
		// colors only when the pointer crosses the rectangle's edge.
		if(this.isHide == isHide){
			return;
		}
		this.isHide = isHide;
		if(this.isHide){
			hideImageView.setImageResource(R.drawable.dcn_float_hide_press);
			hideTextView.setTextColor(pluginContext.getResources().getColor(R.color.dcn_orange_common));
		}else{
			hideImageView.setImageResource(R.drawable.dcn_float_hide_normal);
			hideTextView.setTextColor(pluginContext.getResources().getColor(R.color.dcn_white));
		}
	}

	public interface OnHideListener{
		void onHide();
	}
}
