/*
 * Shows a bottom-anchored login progress dialog with the user's avatar, nickname and last zone,
 * then moves a ring progress from 0 to 100 through handler messages that the dialog posts to
 * itself. The constructor sizes the window and calls init, which binds views, fills in text and
 * sends the first update message. MyHandler then raises progress by 2 per message until it reaches
 * 100 and switches to the success state. A cancel button stops the cycle, records the cancel and
 * dismisses the dialog before it notifies the registered listener.
 */
package com.dorrevik.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.widget.CircleProgressView;
import com.dorrevik.widget.vollyextend.CircleRoundImageView;

import java.lang.ref.WeakReference;

public class LoggingDialog extends BaseDialog {
    /**
     * A single message code, used both to schedule progress steps and to remove pending ones on
     * cancel.
     */
    private static final int UPDATE_MESSAGE = 1;

    private TextView loggingServer;
    private TextView loggingNickname;
    private CircleRoundImageView loggingHead;
    private ImageView loggingWhiteRing;
    private CircleProgressView loggingProgress;

    private View rootView;
    /**
     * Progress percent, changed only by MyHandler in steps of 2; reaching 100 triggers the success
     * state.
     */
    private int progress;

    private ImageView cancelLoginBtn;

    private ScaleAnimation animation;
    private View.OnClickListener onCloseListener;

    private String name;
    private ImageView loginSuccessIcon;
    private MyHandler handler;
    /**
     * Set only on the cancel button path and read by callers through getCancelLogin.
     */
    private boolean isCancelLogin = false;
    private LoginFragment2 fragment;

    public LoggingDialog(@NonNull Context context, UserTO user, LoginFragment2 fragment) {
        super(context, R.style.dcn_dialog_login);
        // The handler must exist before init runs, because init sends the first update message.
        handler = new MyHandler(this);
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dcn_logging, null);
        setContentView(rootView);
        this.fragment = fragment;
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window spans the full width, sits at the bottom with a height taken from a dimension
        // resource, and leaves the content behind it undimmed.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = (int) (mContext.getResources().getDimension(R.dimen.dcn_fragmet_common_height));
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.0f;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.logging_dialog_animation);
        setCanceledOnTouchOutside(false);
        init(user);
    }

    private void init(UserTO user) {
        loggingProgress = (CircleProgressView) rootView.findViewById(R.id.dcn_logging_progress);
        loggingHead = (CircleRoundImageView) rootView.findViewById(R.id.dcn_logging_head);
        cancelLoginBtn = (ImageView) rootView.findViewById(R.id.dcn_cancel_login_btn);

        loggingNickname = (TextView) rootView.findViewById(R.id.dcn_logging_nickname);
        loggingServer = (TextView) rootView.findViewById(R.id.dcn_logging_server);
        loggingWhiteRing = (ImageView) rootView.findViewById(R.id.dcn_logging_white_ring);
        loginSuccessIcon = (ImageView) rootView.findViewById(R.id.dcn_login_success_icon);

        cancelLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, the cancel button does nothing and the progress
                // keeps running.
                if(null!=onCloseListener){
                    animation.cancel();
                    animation = null;
                    // Dropping the queued steps keeps the handler from reaching the success
                    // branch, which would start the animation nulled just above.
                    handler.removeMessages(UPDATE_MESSAGE);
                    // The flag is set before dismiss and before the listener call, so the listener
                    // already sees getCancelLogin return true.
                    isCancelLogin = true;
                    dismiss();
                    onCloseListener.onClick(v);
                }
            }
        });


        // The last-zone lookup uses the name typed into the fragment's login field, not the UserTO
        // passed in.
        String userName=fragment.commonLoginUiHelper.mLoginNameView.getText().toString();
        // Scales the success icon from zero to full size about its center over 500 ms.
        animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        loggingProgress.setCircleRingStyle(true);
        BitmapBinder.bindNetImage(mContext, loggingHead, user.getAvatar(), R.drawable.dcn_user_avatar_defalt, false);
        name = user.getNickname();
        loggingNickname.setText(name + "，正在登录");
        // When no zone name is found, "none" is shown after the recent-login label.
        if(TextUtils.isEmpty(fragment.commonLoginUiHelper.getLastZoneNameByUser(userName))){
            loggingServer.setText("最近登录："+"无");
        }else{
            loggingServer.setText("最近登录："+fragment.commonLoginUiHelper.getLastZoneNameByUser(userName));
        }


        // The first step is sent with no delay and each later step is posted 1 ms after the
        // previous one, so 50 steps take progress from 2 to 100.
        handler.sendEmptyMessage(UPDATE_MESSAGE);
    }
    public  void setOnCancelLoginListener(View.OnClickListener onCloseListener){
          this.onCloseListener=onCloseListener;
    }
    public boolean getCancelLogin(){
        return isCancelLogin;
    }

    /**
     * The handler is static and holds only a weak reference, so queued messages do not keep the
     * dialog reachable; once the dialog is collected, messages are ignored.
     */
    private static class MyHandler extends Handler {

        private WeakReference<LoggingDialog> reference;

        private MyHandler(LoggingDialog dialog) {
            reference = new WeakReference<LoggingDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoggingDialog dialog = reference.get();
            if (dialog != null) {
                if (msg.what == UPDATE_MESSAGE) {
                    dialog.progress += 2;
                    dialog.loggingProgress.setValue(dialog.progress);
                    // Example: after the 49th message progress is 98 and one more step is queued;
                    // the 50th makes it 100 and enters the success branch, so no further message
                    // is sent.
                    if (dialog.progress < 100) {
                        sendEmptyMessageDelayed(UPDATE_MESSAGE, 1);
                    } else {
                        dialog.loggingWhiteRing.setVisibility(View.VISIBLE);
                        dialog.loggingProgress.setVisibility(View.GONE);
                        dialog.loginSuccessIcon.setVisibility(View.VISIBLE);
                        dialog.loginSuccessIcon.startAnimation(dialog.animation);
                        dialog.loggingNickname.setText(dialog.name + "，登录成功");
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Consuming Back means this key never closes the dialog, and touches outside are disabled
        // as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
