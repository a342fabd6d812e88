/*
 * Builds a 48 dp button from a bear image, a red unread dot and an optional Lottie animation, and
 * adds it to the game activity's decor view. It is positioned only by translation from the
 * top-left corner. The static sCurrent holds the live button: show, hide and destroy act on it,
 * and show replaces it when the activity changes. A short press opens the float panel; a drag
 * moves the button and feeds FloatHideUtil. On release it snaps to the nearer side, saves its side
 * and height ratio to preferences, and restarts the timer that docks it half off-screen.
 */
package com.dorrevik.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrevik.R;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.LottieAnimTO;
import com.dorrevik.data.to.MsgTypeTo;
import com.dorrevik.dialog.ConfirmDialog;
import com.dorrevik.dialog.FloatHintDialog;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.Util;
import com.dorrevik.widget.lottie.LottieAnimationView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The float "bear" button over the game. It is placed on the game activity's window, can be
 * dragged, docks to the nearer side edge and half hides there when left alone. A tap opens the
 * float panel; dropping it on the hide target (FloatHideUtil) asks how long it should stay away
 * (FloatHintDialog). One button exists at a time, reached through getCurrent.
 */
public class FloatView extends FrameLayout {

    /**
     * One preferences file holds the side and the height as a 0..1 ratio, so the saved place fits
     * any parent size.
     */
    private static final String PREF_NAME = "dcn_float_view";
    private static final String KEY_SIDE_RIGHT = "side_right";
    private static final String KEY_Y_RATIO = "y_ratio";
    /** Time left alone before the button half hides at its edge. */
    private static final long DOCK_DELAY_MS = 3000;

    private static FloatView sCurrent;

    private final Activity mActivity;
    private final ImageView mBear;
    private final View mMessageDot;
    private LottieAnimationView mMessageAnim;
    private final FloatHideUtil mHideUtil;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mSize;

    private boolean mOnRight = true;
    /**
     * -1 until loadLocation sets it; saving turns a negative value into 0.5.
     */
    private float mYRatio = -1;
    private boolean mDragging = false;
    private boolean mDocked = false;
    private boolean mBearNormal = true;
    /**
     * Raw pointer coordinates and the translation at the press; a drag adds the raw delta to the
     * starting translation.
     */
    private float mDownRawX, mDownRawY, mDownX, mDownY;
    private ValueAnimator mSnapAnimator;

    /**
     * One shared instance, so removeCallbacks can cancel the pending dock.
     */
    private final Runnable mDockRunnable = new Runnable() {
        @Override
        public void run() {
            dock();
        }
    };

    private FloatView(Activity activity) {
        super(activity);
        mActivity = activity;
        mSize = Util.dip2px(activity, 48);
        mBear = new ImageView(activity);
        mBear.setImageResource(R.drawable.dcn_bear_normal);
        mBear.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The bear is child 0; the message animation is later inserted at index 1, which keeps the
        // red dot on top.
        addView(mBear, new LayoutParams(mSize, mSize));
        mMessageDot = new View(activity);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFFF3B30);
        mMessageDot.setBackgroundDrawable(dot);
        int dotSize = Util.dip2px(activity, 10);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        dotParams.gravity = Gravity.TOP | Gravity.RIGHT;
        mMessageDot.setVisibility(GONE);
        addView(mMessageDot, dotParams);
        mHideUtil = new FloatHideUtil(activity, new FloatHideUtil.OnHideListener() {
            @Override
            public void onHide() {
                askHide();
            }
        });
        // The place is read now but applied only after layout, in placeAtSavedLocation.
        loadLocation();
    }

    /**
     * Shows the button on the activity's window, creating it for a new activity.
     */
    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A button tied to another activity is taken off that window and dropped, and the new
        // activity gets its own.
        if (sCurrent != null && sCurrent.mActivity != activity) {
            sCurrent.detach();
            sCurrent = null;
        }
        if (sCurrent == null) {
            sCurrent = new FloatView(activity);
        }
        // Called on every show, so a button hidden by hide comes back visible at its saved place.
        sCurrent.attach();
    }

    public static void hide() {
        if (sCurrent != null) {
            // The view stays attached and current; only its docking timer stops, so show can
            // reveal it again.
            sCurrent.mHandler.removeCallbacks(sCurrent.mDockRunnable);
            sCurrent.setVisibility(GONE);
        }
    }

    public static void destroy() {
        if (sCurrent != null) {
            sCurrent.detach();
            sCurrent = null;
        }
    }

    public static FloatView getCurrent() {
        return sCurrent;
    }

    private void attach() {
        if (getParent() == null) {
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top-left gravity makes translationX and translationY the offsets from the decor's
            // corner, which all the position maths assumes.
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            decor.addView(this, lp);
        }
        setVisibility(VISIBLE);
        // Undocked first, so the saved place is applied at full size rather than half-hidden.
        undock();
        // Posted because the parent has no size before layout; until it does, parentWidth and
        // parentHeight fall back to the screen size.
        post(new Runnable() {
            @Override
            public void run() {
                placeAtSavedLocation();
            }
        });
        scheduleDock();
    }

    private void detach() {
        mHandler.removeCallbacks(mDockRunnable);
        if (mSnapAnimator != null) {
            mSnapAnimator.cancel();
        }
        // Ends a drag still running in FloatHideUtil before the view leaves its window.
        if (mHideUtil.isMove) {
            mHideUtil.onStopFloat();
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private int parentWidth() {
        View parent = (View) getParent();
        // The screen width stands in while the view is detached or its parent is not yet measured.
        return parent != null && parent.getWidth() > 0 ? parent.getWidth() : Util.getScreenWidth(mActivity);
    }

    private int parentHeight() {
        View parent = (View) getParent();
        return parent != null && parent.getHeight() > 0 ? parent.getHeight() : Util.getScreenHeight(mActivity);
    }

    private void loadLocation() {
        SharedPreferences sp = mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A saved height ratio counts as a saved place; the side defaults to right if only the
        // ratio is present.
        if (sp.contains(KEY_Y_RATIO)) {
            mOnRight = sp.getBoolean(KEY_SIDE_RIGHT, true);
            mYRatio = sp.getFloat(KEY_Y_RATIO, 0.5f);
            return;
        }
        // No saved place: the game's initial location (Dorrevik.LOCATION_*).
        int location = Dorrevik.getInstance() != null ? Dorrevik.getInstance().getInitLocation()
                : Dorrevik.LOCATION_RIGHT_BOTTOM;
        // Location codes at or above LOCATION_RIGHT_TOP put the button on the right. The remainder
        // by 3 then picks the height: remainder 0 puts it near the top at 0.1, 1 at half height
        // and 2 near the bottom at 0.85.
        mOnRight = location >= Dorrevik.LOCATION_RIGHT_TOP;
        switch (location % 3) {
            case 0:
                mYRatio = 0.1f;
                break;
            case 1:
                mYRatio = 0.5f;
                break;
            default:
                mYRatio = 0.85f;
                break;
        }
    }

    private void placeAtSavedLocation() {
        // maxY is the lowest top the button can take without leaving the parent: a 1080 px parent
        // and a 144 px button give 936, so ratio 0.5 puts the top at 468.
        int maxY = Math.max(0, parentHeight() - mSize);
        setTranslationX(mOnRight ? parentWidth() - mSize : 0);
        setTranslationY(Math.max(0, Math.min(maxY, mYRatio * maxY)));
        // A docked button is pushed half behind its edge again.
        applyDockOffset();
    }

    /**
     * Keeps the current side and height in the preferences, for the next showing.
     */
    public void saveFloatButtonLocation() {
        // Kept at least 1, so the division below is never by zero when the parent is no taller
        // than the button. A top of 234 with a maxY of 936 is stored as 0.25.
        int maxY = Math.max(1, parentHeight() - mSize);
        // While detached, the ratio in memory is kept, since there is no parent to measure
        // against.
        if (getParent() != null) {
            mYRatio = Math.max(0f, Math.min(1f, getTranslationY() / maxY));
        }
        mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_SIDE_RIGHT, mOnRight)
                .putFloat(KEY_Y_RATIO, mYRatio < 0 ? 0.5f : mYRatio)
                .apply();
    }

    /**
     * The screen turned: the button keeps its side and relative height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The ratio is saved first, and the button is placed again after the next layout, which
        // uses the new parent size.
        saveFloatButtonLocation();
        post(new Runnable() {
            @Override
            public void run() {
                placeAtSavedLocation();
            }
        });
    }

    /**
     * Normal look while the main server answers; greyed while the SDK runs on the reserve line.
     */
    public void setBearNormal(boolean normal) {
        mBearNormal = normal;
        if (normal) {
            mBear.clearColorFilter();
        } else {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns the bear to greyscale; clearing the filter restores its colours.
            matrix.setSaturation(0);
            mBear.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }

    /**
     * Tells the player that the main server is back, with the server's message.
     */
    public void showServerResumeDialog(String message) {
        // No dialog is shown for an activity that is closing.
        if (mActivity.isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(mActivity);
        dialog.setContentText(message);
        dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The red dot for unread messages.
     */
    public void setMessageTipVisible(boolean visible) {
        mMessageDot.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Plays, in place of the bear, the remind animation of the newest message type that has one
     * (messages sorted oldest first); null or nothing playable stops it. An animation not yet on
     * the device is fetched for next time.
     */
    public void setMessageAnim(List<CenterMessageTO> messages) {
        String json = null;
        if (messages != null && !messages.isEmpty()) {
            Map<String, MsgTypeTo> animTypes = LottieAnimUtil.getLottieAnimMap(mActivity);
            // Walks from the last message backwards and stops at the first animation read, so the
            // latest message with a local animation wins.
            for (int i = messages.size() - 1; i >= 0 && json == null; i--) {
                CenterMessageTO message = messages.get(i);
                // Message types are looked up by the message's id as a string; messages with no
                // type are skipped.
                MsgTypeTo type = animTypes.get(String.valueOf(message.getId()));
                if (type == null) {
                    continue;
                }
                LottieAnimTO anim = LottieAnimUtil.getLottieAnimFromUrl(mActivity, type.getId(),
                        type.getRemindAnimationUrl());
                if (anim != null) {
                    json = readFile(anim.animJson);
                } else {
                    // The animation is not on the device yet, so a download starts and older
                    // messages are tried instead.
                    LottieAnimUtil.downloadLottieAnim(mActivity, type, null);
                }
            }
        }
        // When no animation was found or a read failed, the bear comes back.
        if (json == null) {
            if (mMessageAnim != null) {
                mMessageAnim.cancelAnimation();
                mMessageAnim.setVisibility(GONE);
            }
            mBear.setVisibility(VISIBLE);
            return;
        }
        if (mMessageAnim == null) {
            mMessageAnim = new LottieAnimationView(mActivity);
            // Index 1 places the animation over the bear and under the red dot.
            addView(mMessageAnim, 1, new LayoutParams(mSize, mSize));
        }
        mMessageAnim.setAnimationFromJson(json);
        mMessageAnim.setRepeatCount(ValueAnimator.INFINITE);
        mMessageAnim.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the bear's 48 dp in the layout.
        mBear.setVisibility(INVISIBLE);
        mMessageAnim.playAnimation();
    }

    /**
     * Lines are joined without their breaks, which JSON tolerates; any read error returns null, so
     * the caller moves on to older messages.
     */
    private static String readFile(String path) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press cancels docking and any snap in flight and shows the whole button, so it
                // can be grabbed at full size.
                mHandler.removeCallbacks(mDockRunnable);
                if (mSnapAnimator != null) {
                    mSnapAnimator.cancel();
                }
                undock();
                mDragging = false;
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = getTranslationX();
                mDownY = getTranslationY();
                // Returning true claims the gesture, so the move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Below FloatHideUtil's moveDistance on both axes the touch still counts as a tap:
                // with a 10 px threshold, a move of 6 by 8 px starts no drag.
                if (!mDragging && (Math.abs(dx) > mHideUtil.moveDistance || Math.abs(dy) > mHideUtil.moveDistance)) {
                    mDragging = true;
                    Rect frame = new Rect();
                    getRootView().getWindowVisibleDisplayFrame(frame);
                    // The visible window frame is passed on, or null when it has no width yet.
                    mHideUtil.setWindowFrame(frame.width() > 0 ? frame : null);
                    mHideUtil.onStartFloat();
                }
                if (mDragging) {
                    // Clamped so the button stays inside the parent: with a 1080 px parent and a
                    // 144 px button, x runs from 0 to 936.
                    setTranslationX(clamp(mDownX + dx, 0, parentWidth() - mSize));
                    setTranslationY(clamp(mDownY + dy, 0, parentHeight() - mSize));
                    mHideUtil.onMoveFloat(event.getRawX(), event.getRawY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // onStopFloat calls askHide when the button was let go over the target.
                    mHideUtil.onStopFloat();
                    // There is no snap if askHide already hid the button or another button became
                    // current.
                    if (sCurrent == this && getVisibility() == VISIBLE) {
                        snapToEdge();
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Only an up without a drag counts as a tap; a cancel without a drag neither
                    // clicks nor schedules docking.
                    performClick();
                    scheduleDock();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        FloatFragment.openFloatFragment(mActivity);
        return true;
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private void snapToEdge() {
        final float startX = getTranslationX();
        // The side is chosen by the button's centre against the parent's middle: x 400 with a 144
        // px button in a 1080 px parent gives a centre of 472, under 540, so it goes left.
        mOnRight = startX + mSize / 2f > parentWidth() / 2f;
        final float endX = mOnRight ? parentWidth() - mSize : 0;
        mSnapAnimator = ValueAnimator.ofFloat(startX, endX);
        mSnapAnimator.setDuration(200);
        mSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        mSnapAnimator.start();
        // The end position is set at once and saved; the animator's frames then carry the view
        // from startX to endX over 200 ms.
        setTranslationX(endX);
        saveFloatButtonLocation();
        scheduleDock();
    }

    private void scheduleDock() {
        // Any pending dock is removed first, so only one timer runs and each call restarts the
        // three seconds.
        mHandler.removeCallbacks(mDockRunnable);
        mHandler.postDelayed(mDockRunnable, DOCK_DELAY_MS);
    }

    /** Half of the button slides behind its edge and it fades. */
    private void dock() {
        // No docking mid-drag or while the view is off any window.
        if (mDragging || getParent() == null) {
            return;
        }
        mDocked = true;
        setAlpha(0.5f);
        applyDockOffset();
    }

    private void undock() {
        if (mDocked) {
            mDocked = false;
            setAlpha(1f);
            if (getParent() != null) {
                setTranslationX(mOnRight ? parentWidth() - mSize : 0);
            }
        }
    }

    private void applyDockOffset() {
        if (mDocked) {
            // Half of the button lies past the edge: on the right of a 1080 px parent, a 144 px
            // button starts at 1008, leaving 72 px visible.
            setTranslationX(mOnRight ? parentWidth() - mSize / 2f : -mSize / 2f);
        }
    }

    /**
     * Dropped on the hide target: the button steps aside while the player chooses; a confirmed
     * choice keeps it hidden, otherwise it comes back.
     */
    private void askHide() {
        setVisibility(GONE);
        final FloatHintDialog dialog = new FloatHintDialog(mActivity);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Ignored if this button is no longer current, because it was destroyed or
                // replaced while the dialog was open.
                if (sCurrent != FloatView.this) {
                    return;
                }
                // FloatHintDialog.isCanShowFloat decides: if the button may show, it returns at
                // its nearer edge; otherwise hide keeps it gone with no dock timer.
                if (FloatHintDialog.isCanShowFloat(mActivity)) {
                    setVisibility(VISIBLE);
                    snapToEdge();
                } else {
                    FloatView.hide();
                }
            }
        });
        dialog.show();
    }
}
