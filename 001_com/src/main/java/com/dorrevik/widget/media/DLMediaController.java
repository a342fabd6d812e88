/*
 * Provides a playback bar for a MediaPlayerControl that attaches to the bottom of an anchor view
 * group. setAnchorView inflates and binds the bar's views, showFor adds the controller to the
 * anchor, and hide removes it. A handler processes two messages. Message 2 refreshes the seek bar
 * and time label at each whole second while playing and visible, and message 1 hides the bar after
 * a timeout; clicks and seek-bar drags restart that timeout. The seek bar works in thousandths of
 * the duration. setAnchorView must run before setEnabled, setNoWifiMode, showNoWifiWarning and
 * isFullScreen, which dereference the bound views.
 */
package com.dorrevik.widget.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.fragment.MediaFragment;
import com.dorrevik.impl.PluginContextWrapper;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * 播放控制栏
 */
public class DLMediaController extends FrameLayout {
    /**
     * Wrapped in PluginContextWrapper; used to inflate the bar and read its colors.
     */
    private Context context;
    private Handler uiHandler = new ControllerHandler(this);
    private MediaController.MediaPlayerControl player;
    private ImageView playButton;
    private ImageView closeButton;
    private ImageView fullscreenButton;
    private TextView titleView;
    private View noWifiTips;
    private TextView noWifiPlayButton;
    private TextView noWifiDetail;
    private SeekBar progressBar;
    private TextView timeLabel;
    /**
     * True from the start to the end of a seek-bar drag. While set, updateProgress leaves the bar
     * and label alone and the refresh loop stops.
     */
    private boolean userSeeking;
    private FullScreenListener fullScreenListener;
    private ViewGroup anchorView;
    /**
     * Tracks whether this view is currently added to anchorView, so showFor adds it only once.
     */
    private boolean showing;

    private MediaFragment fragment;

    public DLMediaController(Context context) {
        this(context, null);
    }


    public DLMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = new PluginContextWrapper(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // controllerView is only assigned by createControllerView, so binding here happens only if
        // setAnchorView already ran.
        if (controllerView != null) {
            bindViews(controllerView);
        }
    }

    /**
     * 設定播放器
     *
     * @param player
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        // Has no visible effect until the views are bound, since updatePlayButton returns early
        // before that.
        updatePlayButton();
    }

    /**
     * 設定錨點
     *
     * @param view
     */
    public void setAnchorView(ViewGroup view) {
        anchorView = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // Each call replaces the previous bar with a freshly inflated one and rebinds every view
        // field and listener.
        removeAllViews();
        addView(createControllerView(), frameParams);
    }

    protected View createControllerView() {
        // Inflated without a parent, so its size comes from the MATCH_PARENT params set in
        // setAnchorView. bindViews needs the play, progress, close and fullscreen ids in this
        // layout because it attaches listeners to them at once.
        controllerView = LayoutInflater.from(context).inflate(R.layout.dcn_media_controller, null);
        bindViews(controllerView);
        return controllerView;
    }

    private void bindViews(View controllerView) {
        playButton = (ImageView) controllerView.findViewById(R.id.dcn_media_control_play);
        playButton.setOnClickListener(playClickListener);

        progressBar = (SeekBar) controllerView.findViewById(R.id.mediacontroller_progress);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        // A 0-1000 range makes each step one thousandth of the duration. updateProgress, the
        // buffer display and onProgressChanged all rely on this scale.
        progressBar.setMax(1000);

        closeButton = (ImageView) controllerView.findViewById(R.id.dcn_media_control_close);
        closeButton.setOnClickListener(closeClickListener);

        fullscreenButton = (ImageView) controllerView.findViewById(R.id.dcn_media_control_fullscreen);
        fullscreenButton.setOnClickListener(fullscreenClickListener);

        timeLabel = (TextView) controllerView.findViewById(R.id.dcn_media_control_time);

        formatBuilder = new StringBuilder();
        // formatTime reuses this builder through the formatter, clearing it before each format.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        noWifiTips = controllerView.findViewById(R.id.dcn_media_control_no_wifi_tips);
        noWifiPlayButton = (TextView) controllerView.findViewById(R.id.dcn_media_control_no_wifi_play);
        noWifiDetail = (TextView) controllerView.findViewById(R.id.dcn_media_control_no_wifi_detail);

        titleView = (TextView) controllerView.findViewById(R.id.dcn_media_control_title);
    }

    /**
     * 显示控制栏
     */
    public void show() {
        showFor(3000);
    }

    /**
     * 更新播放按钮状态
     */
    private void updatePlayEnabled() {
        if (player == null) {
            return;
        }
        // canPause is an interface method; an implementation lacking it raises an
        // IncompatibleClassChangeError subclass. The error is only printed, and the button keeps
        // its previous enabled state.
        try {
            if (!player.canPause()) {
                playButton.setEnabled(false);
            } else {
                playButton.setEnabled(true);
            }
        } catch (IncompatibleClassChangeError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示控制栏
     *
     * @param timeout 显示時間
     */
    public void showFor(int timeout) {
        // The view is added to the anchor only on the first show. Later calls just refresh the
        // play icon, restart the refresh loop and push back the hide.
        if (!showing && anchorView != null) {
            updateProgress();
            // A disabled controller keeps its play button disabled.
            if (isEnabled()) {
                updatePlayEnabled();
            }

            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
            );

            anchorView.addView(this, tlp);
            showing = true;
        }
        updatePlayButton();
        uiHandler.sendEmptyMessage(2);
        Message msg = uiHandler.obtainMessage(1);
        // A zero timeout schedules no new hide.
        if (timeout != 0) {
            uiHandler.removeMessages(1);
            uiHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * 隐藏控制栏
     */
    public void hide() {
        if (anchorView == null)
            return;

        // showing is cleared even when removal throws, so a later showFor attaches again.
        try {
            anchorView.removeView(this);
            uiHandler.removeMessages(2);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        showing = false;
    }

    StringBuilder formatBuilder;
    Formatter formatter;

    private String formatTime(int timeMs) {
        // Whole seconds only: 3,725,000 ms becomes 1:02:05, and 65,000 ms becomes 01:05 with no
        // hour field.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private int updateProgress() {
        if (player == null || userSeeking) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null) {
            // Durations under one second skip the primary progress, which also keeps duration /
            // 1000 from being zero. Example: position 45,678 of 120,000 ms gives 45 * 1000 / 120 =
            // 375 of 1000.
            if (duration >= 1000) {
                long pos = position / 1000 * 1000L / (duration / 1000);
                progressBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // Buffer percentage 0-100 times 10 maps onto the 0-1000 scale.
            progressBar.setSecondaryProgress(percent * 10);
        }

        updateTime(position, duration);
        // The returned position lets the handler align its next tick to a whole second.
        return position;
    }

    public boolean isFullScreen() {
        // The button's selected state is the only record of full-screen mode.
        return fullscreenButton.isSelected();
    }

    public void toggleFullScreen() {
        // Acts only in full screen, so it can only leave it. It goes through the click listener so
        // the icon and listener are updated too.
        if (isFullScreen()) {
            fullscreenButton.performClick();
        }
    }


    private View controllerView = null;

    public void updatePlayButton() {
        if (controllerView == null || playButton == null || player == null) {
            return;
        }
        if (player.isPlaying()) {
            playButton.setImageResource(R.drawable.dcn_video_pause);
        } else {
            playButton.setImageResource(R.drawable.dcn_video_play);
        }
    }

    private void togglePlayPause() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayButton();
    }

    private void updateTime(int current, int duration) {
        if (timeLabel != null) {
            timeLabel.setText(formatTime(current) + "/" + formatTime(duration));
        }
    }

    private View.OnClickListener fullscreenClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // isFull is the state before the click, and the listener receives the new state.
            // Leaving full screen shows the scale_big icon, and entering it shows scale_small.
            boolean isFull = v.isSelected();
            v.setSelected(!isFull);
            if (isFull) {
                fullscreenButton.setImageResource(R.drawable.dcn_video_scale_big);
            } else {
                fullscreenButton.setImageResource(R.drawable.dcn_video_scale_small);
            }
            if (fullScreenListener != null) {
                fullScreenListener.onToggle(!isFull);
            }
        }
    };
    private View.OnClickListener closeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // setFragment must have been called before this button is clicked.
            fragment.closeMedia();
        }
    };


    private View.OnClickListener playClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            togglePlayPause();
            // Restarts the three-second hide so the bar stays up after the tap.
            showFor(3000);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Reverses onStartTrackingTouch: updates resume, and the normal three-second hide and
            // the refresh loop restart.
            userSeeking = false;
            updateProgress();
            updatePlayButton();
            showFor(3000);
            uiHandler.sendEmptyMessage(2);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A one-hour timeout (3,600,000 ms) keeps the bar up while dragging. The refresh loop
            // is stopped so it cannot move the thumb under the finger.
            showFor(3600000);
            userSeeking = true;
            uiHandler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            // setProgress calls from updateProgress arrive with fromuser false and are ignored, so
            // refreshing never triggers a seek.
            if (player == null || !fromuser) {
                return;
            }
            int duration = player.getDuration();
            // The long cast keeps progress * duration from overflowing int for media longer than
            // 2,147,483 ms (about 35 minutes). Progress 500 of a 120,000 ms duration seeks to
            // 60,000 ms.
            long newPosition = (long) progress * duration / 1000;
            player.seekTo((int) newPosition);
            updateTime((int) newPosition, duration);
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        // playButton and progressBar must already be bound by setAnchorView.
        playButton.setEnabled(enabled);
        progressBar.setEnabled(enabled);
        // When enabling, runs afterwards so the play button still reflects canPause.
        if (enabled) {
            updatePlayEnabled();
        }
        super.setEnabled(enabled);
    }

    public void setOnFullScreenRequestListener(FullScreenListener l) {
        this.fullScreenListener = l;
    }

    interface FullScreenListener {
        void onToggle(boolean isFullScreen);
    }

    private static class ControllerHandler extends Handler {
        /**
         * A weak reference lets the controller be collected while delayed messages are still
         * queued.
         */
        private final WeakReference<DLMediaController> controllerRef;

        ControllerHandler(DLMediaController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            DLMediaController controller = controllerRef.get();
            // Once the controller is gone or has no player, messages are dropped, pending hide
            // requests included.
            if (controller == null || controller.player == null) {
                return;
            }
            int pos;
            switch (msg.what) {
                case 2:
                    pos = controller.updateProgress();
                    if (!controller.userSeeking && controller.showing && controller.player.isPlaying()) {
                        msg = obtainMessage(2);
                        // The delay aligns ticks to whole seconds: at 45,678 ms the next refresh
                        // is 322 ms later. The loop ends when seeking, hidden or paused, and
                        // restarts through showFor or onStopTrackingTouch.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case 1:
                    controller.hide();
                    break;
            }
        }
    }

    public void showNoWifiWarning(String media, String title, long mediaSize) {
        titleView.setText(title);
        String sizeString = android.text.format.Formatter.formatFileSize(getContext(), mediaSize);
        SpannableStringBuilder sb = new SpannableStringBuilder(sizeString + "流量");
        // Only the size part of the button text is colored orange; the fixed suffix keeps the
        // default color.
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dcn_orange)), 0, sizeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noWifiPlayButton.setText(sb);
        String tips = "您正在使用流量播放，大约需要" + sizeString;
        noWifiDetail.setText(tips);
    }

    public void setNoWifiPlayClickListener(OnClickListener l) {
        noWifiPlayButton.setOnClickListener(l);
    }

    public void setNoWifiMode(boolean noWifiMode) {
        // The tips block and the play button are never visible at the same time.
        if (noWifiMode) {
            noWifiTips.setVisibility(VISIBLE);
            playButton.setVisibility(GONE);
        } else {
            noWifiTips.setVisibility(GONE);
            playButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of the back key hides the bar and consumes the event. Repeats
        // and the matching up event go through normal dispatch.
        boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && uniqueDown) {
            hide();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    public void setFragment(MediaFragment fragment) {
        this.fragment = fragment;
    }
}
