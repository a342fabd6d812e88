/*
 * A draggable floating video player: play() hands a URL to the VideoView, either at once or, on a
 * non-Wi-Fi network, only after the user taps play in the controller's warning mode. The prepared,
 * info and completion listeners start playback, reveal the video over its placeholder and reset
 * the resume position. Touches go through a gesture detector that drags the view by rewriting the
 * left and top margins of its FrameLayout.LayoutParams, so FrameLayout params must be set before
 * the first touch or move. The controller's full-screen toggle saves and restores the size,
 * margins and requested orientation, and moveTo() keeps screen-relative ratios that re-place the
 * window after a configuration change.
 */
package com.dorrevik.widget.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorrevik.R;
import com.dorrevik.impl.PluginContextWrapper;
import com.dorrevik.fragment.HostFragment;
import com.dorrevik.util.NetworkUtil;
import com.dorrevik.util.SdkUtils;

public class FloatVideoLayout extends FrameLayout {

    private Activity activity;
    private Context context;

    private HostFragment fragment;

    private VideoView videoView;
    private DLMediaController controller;
    private View placeholderView;

    private GestureDetectorCompat gestureDetector;
    /**
     * Cached by the setLayoutParams override. moveTo, the gesture listener and the full-screen
     * toggle change its fields in place and apply it again, so it stays null until a parent or
     * caller sets params.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * 保存的播放器的播放位置
     */
    private int savedPosition = 0;

    /**
     * 临时记录x轴方向的比例，用于横竖屏切换时的位置计算
     */
    private float ratioX = -1;
    
    /**
     * 临时记录y轴方向的比例，用于横竖屏切换时的位置计算
     */
    private float ratioY = -1;

    /**
     * 临时保存的播放器的播放状态
     */
    private boolean wasPlaying = false;

    /**
     * 进入全屏之前保存的屏幕方向，-2表示尚未保存
     */
    private int savedOrientation = -2;
    /**
     * Size and margins of the floating window, captured on entering full screen and written back
     * on leaving it; -1 until the first entry.
     */
    private int savedWidth = -1;
    private int savedHeight = -1;
    private int savedTopMargin = -1;
    private int savedLeftMargin = -1;

    public FloatVideoLayout(Activity activity, HostFragment fragment) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;

        // Layout inflation uses this wrapper, while the controller, toasts and gesture detector
        // use getContext(), which is the activity passed to super.
        this.context = new PluginContextWrapper(activity);

        initView();

        // Focus in touch mode lets this view receive the back key in onKeyDown and onKeyUp, which
        // leave full screen or close the host fragment.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * 传入视频url地址，开始播放视频
     * 
     * @param url
     *            视频url地址
     */
    public void play(final String url, String title, long totalSize) {
        Log.i("FloatVideoLayout", "play " + url);

        // An empty or null URL is ignored: nothing is shown and no URI is set.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The controller is given the title and size for its warning and kept visible for 3600 *
        // 1000 ms, one hour; onPrepared later replaces this with a three-second display.
        controller.showNoWifiWarning(url, title, totalSize);

        controller.showFor(3600 * 1000);

        // Either way playback starts only in onPrepared, once the URI has been set.
        if (NetworkUtil.isNotWifi(activity)) {
            controller.setNoWifiPlayClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(url);
                    videoView.setVideoURI(uri);
                    controller.setNoWifiMode(false);
                }
            });
            controller.setNoWifiMode(true);
        } else {
            Uri uri = Uri.parse(url);
            videoView.setVideoURI(uri);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // When hidden, the playing state goes into wasPlaying and the position is saved only if it
        // was playing; when shown again, it seeks back and resumes only if it had been playing.
        if (visibility != View.VISIBLE) {
            wasPlaying = videoView.isPlaying();
            if (videoView.isPlaying()) {
                savedPosition = videoView.getCurrentPosition();
                videoView.pause();
            }
        } else {
            if (wasPlaying) {
                videoView.seekTo(savedPosition);
                videoView.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Suspension happens only while the video plays. Full screen is toggled off through the
        // controller before the view leaves its window.
        if (videoView.isPlaying()) {
            videoView.suspend();
        }

        if (controller.isFullScreen()) {
            controller.toggleFullScreen();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Any params other than FrameLayout.LayoutParams throw a ClassCastException here.
        layoutParams = (FrameLayout.LayoutParams) params;
        super.setLayoutParams(params);
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.dcn_float_video, this);
        placeholderView = findViewById(R.id.dcn_video_placeholder);

        videoView = (VideoView) findViewById(R.id.dcn_video);

        // Returning true marks the error as handled, so the completion listener is not called and
        // only the toast appears.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getContext(), "无法播放该视频", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("FloatVideoLayout", "onprepared");
                // A position saved while the window was hidden is resumed; after a completion it
                // is 0, so playback starts from the beginning.
                if (savedPosition > 0) {
                    videoView.seekTo(savedPosition);
                }
                videoView.start();

                // 延迟隐藏占位视图
                videoView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // May repeat what onInfo already did; setting the same visibility again
                        // has no further effect.
                        videoView.setVisibility(VISIBLE);
                        placeholderView.setVisibility(GONE);

                    }
                }, 1000);

                // 显示控制器3秒
                controller.showFor(3 * 1000);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                Log.i("FloatVideoLayout", "onCompletion");
                // 播放完毕，则下次重新开始
                savedPosition = 0;
            }
        });

        // MEDIA_INFO_VIDEO_RENDERING_START needs API 17. On older versions, only the one-second delay
        // after prepare reveals the video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.i("FloatVideoLayout", "onInfo, what = " + what);

                    // The first rendered frame reveals the video without waiting for the
                    // one-second delay; other info codes return false, leaving them unhandled.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // 视频首帧渲染之后再去掉占位视图
                        videoView.setVisibility(VISIBLE);
                        placeholderView.setVisibility(View.GONE);

                        controller.showFor(3 * 1000);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        // Created after the listeners: it drives videoView, anchors to this layout and reports
        // full-screen toggles to fullScreenListener.
        controller = new DLMediaController(getContext());
        controller.setMediaPlayer(videoView);
        controller.setAnchorView(this);
        controller.setFragment(fragment);
        controller.setOnFullScreenRequestListener(fullScreenListener);

        // Every touch on this layout goes to the gesture detector; onDown returns true so that
        // scroll and tap callbacks follow.
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
        setOnTouchListener(touchListener);

        videoView.setZOrderMediaOverlay(true);
    }

    private DLMediaController.FullScreenListener fullScreenListener = new DLMediaController.FullScreenListener() {

        @SuppressLint("WrongConstant")
        @Override
        public void onToggle(boolean fullScreen) {
            if (fullScreen) {
                // The requested orientation is saved before forcing sensor landscape, and the
                // floating size and margins before the layout fills the parent with zero margins.
                savedOrientation = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                savedWidth = layoutParams.width;
                savedHeight = layoutParams.height;
                savedLeftMargin = layoutParams.leftMargin;
                savedTopMargin = layoutParams.topMargin;
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = LayoutParams.MATCH_PARENT;
                layoutParams.topMargin = 0;
                layoutParams.leftMargin = 0;
                setLayoutParams(layoutParams);

                videoView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // After 200 ms, once rotation and layout have had time to settle, the
                        // window is pinned to the top-left, which also sets ratioX and ratioY to
                        // 0.
                        moveTo(0, 0);
                    }
                }, 200);
            } else {
                // -2 means no orientation was saved, so the current one is left unchanged.
                if (savedOrientation != -2) {
                    activity.setRequestedOrientation(savedOrientation);
                }

                layoutParams.width = savedWidth;
                layoutParams.height = savedHeight;
                layoutParams.topMargin = savedTopMargin;
                layoutParams.leftMargin = savedLeftMargin;
                setLayoutParams(layoutParams);

                videoView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // moveTo clamps the restored margins to the frame at the restored size and
                        // recomputes the ratios from them.
                        moveTo(savedLeftMargin, savedTopMargin);
                    }
                }, 200);
            }
        }
    };

    /**
     * Clamps the requested top-left corner, writes it into the margins and stores it as a fraction
     * of the screen size. Example: x = 270 on a 1080-wide screen gives ratioX 0.25, so after a
     * rotation to a 1920-wide screen onConfigurationChanged asks for x = 480.
     */
    private void moveTo(float x, float y) {
        Point point = SdkUtils.getScreenSize(getContext());
        int screenWidth = point.x;
        int screenHeight = point.y;

        PointF pointF = clampPosition(x, y);
        x = pointF.x;
        y = pointF.y;

        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;
        setLayoutParams(layoutParams);

        ratioX = x * 1.0f / screenWidth;
        ratioY = y * 1.0f / screenHeight;
    }

    /**
     * Negative values become 0; the frame is then shrunk by this view's own size so that its right
     * and bottom are the largest allowed left and top. Example: frame width 1080, view width 400,
     * x = 900 gives right = 680, so x becomes 680.
     */
    private PointF clampPosition(float x, float y) {
        if (x < 0) {
            x = 0;
        }

        if (y < 0) {
            y = 0;
        }

        Rect rect = getFrameRect();
        rect.right -= getWidth();
        rect.bottom -= getHeight();

        if (!rect.contains((int) x, (int) y)) {
            x = Math.min(x, rect.right);
            y = Math.min(y, rect.bottom);
        }

        return new PointF(x, y);
    }

    private Rect getFrameRect() {
        Rect rect = new Rect();
        // The window of the activity field is used first, then an activity context, and otherwise
        // the root view's visible display frame.
        if (activity != null) {
            fillWindowFrame(activity.getWindow(), rect);
        } else if (getContext() instanceof Activity) {
            fillWindowFrame(((Activity) getContext()).getWindow(), rect);
        } else {
            getRootView().getWindowVisibleDisplayFrame(rect);
        }
        return rect;
    }

    private void fillWindowFrame(Window window, Rect rect) {
        // With FLAG_LAYOUT_NO_LIMITS the window can extend past the visible display frame, so the
        // decor view's own bounds are used; otherwise the visible display frame, which excludes
        // system bars, is used.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) {
            View decorView = window.getDecorView();
            rect.set(decorView.getLeft(), decorView.getTop(), decorView.getRight(), decorView.getBottom());
        } else {
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
        }
    }

    private void toggleController() {
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Full screen fills the parent in either orientation, so only the floating window moves.
        if (controller.isFullScreen()) {
            return;
        }
        // With saved ratios the window keeps its relative position on the new screen size; before
        // any move the ratios are still -1 and it is centred. Example: screen 1920x1080, view
        // 400x300 gives x = 760, y = 390.
        Point point = SdkUtils.getScreenSize(getContext());
        int screenWidth = point.x;
        int screenHeight = point.y;

        int x, y;
        if (ratioX >= 0 && ratioY >= 0) {
            x = (int) (screenWidth * ratioX);
            y = (int) (screenHeight * ratioY);
        } else {
            x = (screenWidth - getWidth()) / 2;
            y = (screenHeight - getHeight()) / 2;
        }
        moveTo(x, y);
    }

    private View.OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                break;
            }

            return gestureDetector != null ? gestureDetector.onTouchEvent(event) : false;
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        private float downX;
        private float downY;

        @Override
        public boolean onDown(MotionEvent e) {
            // Stores the finger's offset from the window's top-left in screen coordinates, so a
            // drag keeps that grab point under the finger. Example: a touch at raw x 500 with
            // leftMargin 300 gives downX 200; moving to 650 sets leftMargin to 450.
            downX = e.getRawX() - layoutParams.leftMargin;
            downY = e.getRawY() - layoutParams.topMargin;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are consumed without moving the window.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float x = e2.getRawX();
            float y = e2.getRawY();
            moveTo(x - downX, y - downY);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap that the detector confirms as a single tap shows or hides the controller.
            toggleController();
            return true;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 先把返回键事件消费，再在onKeyUp方法里面处理返回键
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first leaves full screen and consumes the event; only when floating does it close
        // the host fragment, after which the event still goes to super.onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controller.isFullScreen()) {
                controller.toggleFullScreen();
                return true;
            }

            fragment.close();
        }

        return super.onKeyUp(keyCode, event);
    }
}
