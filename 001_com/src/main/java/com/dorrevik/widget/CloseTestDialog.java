/*
 * Shows a blocking gate after login that asks for an activation code. It shows a description with
 * an optional tappable "领取" link, an ad image, and two buttons; the text each button currently
 * shows decides what a click on it does. If the server open time is still ahead, MyHandler swaps
 * the two ViewSwitcher children every four seconds and a one-second CountDownTimer updates the
 * remaining time; both stop when the timer finishes or the dialog is dismissed. A submitted code
 * goes through activateCode, whose reply either completes login on the owning LoginFragment2,
 * switches to a waiting message, or shows a toast. The back key and the exit button both go
 * through exitGame.
 */
package com.dorrevik.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.CloseTestTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.dialog.BaseDialog;
import com.dorrevik.dialog.ConfirmDialog;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.vollyextend.TopRoundImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 封测码激活页面
 */
public class CloseTestDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Values for the constructor's type argument. TYPE_NEED_CODE and TYPE_SERVER_NOT_OPEN each
     * pick an initial button setup; any other value falls back to the exit-game label.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_NEED_CODE = 1;
    public static final int TYPE_SERVER_NOT_OPEN = 2;
    private LayoutInflater mInflater;
    private View mMainView;
    private UserTO mUser;
    private boolean mSaveUser;
    private TopRoundImageView adImage;
    private ViewSwitcher viewSwitcher;
    private TextView openServiceTime;
    private TextView openServiceCountDown;
    private EditText closeTestInput;
    private TextView cloteTestTitle;
    private TextView closeTestDesc;
    private Button leftBtn;
    private Button rightBtn;
    private LoginFragment2 fragment;
    private CloseTestTO mCloseTest;
    private CountDownTimer timer;
    private String title;
    /**
     * Shared by the constructor, which starts the rotation, and by the timer's onFinish and the
     * dismiss listener, which remove its pending messages.
     */
    private MyHandler handler = new MyHandler(this);
    private static final String TitleServerOpened = "服务器已开放";
    private static final String TitleServerNotOpen = "游戏尚未正式开服";
    /**
     * Message codes for MyHandler. serverNotOpen also reuses TYPE_1 to mean "show the server's own
     * message".
     */
    private static final int TYPE_1 = 1;
    private static final int TYPE_2 = 2;


    /**
     * Holds the dialog through a weak reference, so delayed messages waiting in the queue do not
     * keep it reachable. Each message shows one ViewSwitcher child and schedules the other code
     * 4000 ms later, so once started the children keep alternating until both codes are removed.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CloseTestDialog> reference;

        private MyHandler(CloseTestDialog closeTestDialog) {
            reference = new WeakReference<CloseTestDialog>(closeTestDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            CloseTestDialog closeTestDialog = reference.get();
            super.handleMessage(msg);
            if (msg.what == TYPE_1) {
                closeTestDialog.viewSwitcher.setDisplayedChild(0);
                closeTestDialog.handler.sendEmptyMessageDelayed(TYPE_2, 4000);
            } else if (msg.what == TYPE_2) {
                closeTestDialog.viewSwitcher.setDisplayedChild(1);
                closeTestDialog.handler.sendEmptyMessageDelayed(TYPE_1, 4000);
            }
        }
    }


    /**
     * Expects user.getCloseTest() to be non-null, since its URL and message are read straight
     * away. The type-based button setup runs first. The open-time check runs after it and can
     * overwrite the right button label and the title.
     */
    public CloseTestDialog(LoginFragment2 fragment, int themeId, UserTO user, boolean saveUser, int type) {
        super(fragment.getActivity(), themeId);
        this.fragment = fragment;
        this.mCloseTest = user.getCloseTest();
        this.mUser = user;
        this.mSaveUser = saveUser;
        mInflater = LayoutInflater.from(mContext);
        mMainView = mInflater.inflate(R.layout.dcn_close_test_dialog, null);
        setContentView(mMainView);
        setCanceledOnTouchOutside(false);
        adImage = (TopRoundImageView) mMainView.findViewById(R.id.dcn_ad_image);
        viewSwitcher = (ViewSwitcher) mMainView.findViewById(R.id.dcn_view_switcher);
        closeTestInput = (EditText) mMainView.findViewById(R.id.dcn_close_test_input);
        cloteTestTitle = (TextView) mMainView.findViewById(R.id.dcn_clote_test_title);
        closeTestDesc = (TextView) mMainView.findViewById(R.id.dcn_close_test_desc);
        openServiceTime = (TextView) mMainView.findViewById(R.id.dcn_open_service_time);
        openServiceCountDown = (TextView) mMainView.findViewById(R.id.dcn_open_service_count_down);
        leftBtn = (Button) mMainView.findViewById(R.id.dcn_left_btn);
        rightBtn = (Button) mMainView.findViewById(R.id.dcn_right_btn);
        final String codeUrl = mCloseTest.getUrl();
        String msg = mCloseTest.getMsg();
        if (TextUtils.isEmpty(codeUrl)) {
            closeTestDesc.setText(msg);
        } else {
            // The suffix "领取 i" is appended to msg. For msg "abc" (length 3) the text is "abc领取 i"
            // (length 7). Range 3..6 covers "领取 " and gets the click and colour spans; range 6..7
            // covers "i", which the image span replaces.
            int msgLength = msg.length();
            int enableSize = msgLength + 3;

            String builder = msg + "领取 i";
            SpannableStringBuilder stringSpannableBuilder = new SpannableStringBuilder(builder);
            //"领取"后面的文本需要点击触发spannable;
            ClickableSpan receiveClick = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Util.openWebView(mContext, codeUrl, "");
                }
            };
            // A tap on the "领取 " range opens codeUrl in the in-app web view.
            stringSpannableBuilder.setSpan(receiveClick,
                    msgLength, enableSize,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.dcn_close_test_receive);
            // ImageSpan needs the drawable to have bounds, so they are set to its intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            stringSpannableBuilder.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE),
                    enableSize, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // Overrides the paint for the link range: orange text with no underline, drawn over
            // the same range as the click span.
            stringSpannableBuilder.setSpan(new UnderlineSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.parseColor("#f77a1c"));
                            ds.setUnderlineText(false);
                        }
                    },
                    msgLength, enableSize, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // Paints a white background behind the whole appended part, both the link text and the
            // icon.
            stringSpannableBuilder.setSpan(new BackgroundColorSpan(Color.WHITE),
                    msgLength, builder.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            //需要给文本设置movementMethog才会支持相应

            closeTestDesc.setMovementMethod(LinkMovementMethod.getInstance());
            // The LinkMovementMethod set just above is what routes taps to the ClickableSpan.
            closeTestDesc.setText(stringSpannableBuilder);
        }
        if (!TextUtils.isEmpty(mCloseTest.getAdvPicUrl())) {
            BitmapBinder.bindNetImage(mContext, adImage, mCloseTest.getAdvPicUrl(), R.drawable.dcn_shape_default_url, false);
        }
        // Sets the right button label by type. TYPE_SERVER_NOT_OPEN also shows the switch-account
        // button and the server's message.
        if (type == TYPE_NEED_CODE) {
            rightBtn.setText("输入激活码");
        } else if (type == TYPE_SERVER_NOT_OPEN) {
            serverNotOpen(TYPE_1);
        } else {
            rightBtn.setText("退出游戏");
        }

        // Compared in epoch milliseconds against the device clock. Once the open time has passed,
        // the right button always becomes the code-entry action, whatever type was passed in.
        long openServiceTime = mCloseTest.getOpenServiceTime();
        long now = System.currentTimeMillis();
        if (now >= openServiceTime) {
            this.openServiceTime.setVisibility(View.VISIBLE);
            this.openServiceTime.setText("当前已开服");
            title = TitleServerOpened;
            rightBtn.setText("输入激活码");
            openServiceCountDown.setVisibility(View.GONE);
        } else {
            title = TitleServerNotOpen;
            // The view is usually not laid out yet inside the constructor, so getHeight() returns
            // 0. An unspecified measure(0, 0) supplies a height for the slide distance.
            int childHeight = viewSwitcher.getHeight();
            if (childHeight <= 0) {
                viewSwitcher.measure(0, 0);
                childHeight = viewSwitcher.getMeasuredHeight();
            }
            // 获取平移动画对象

            TranslateAnimation in = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, childHeight,
                    Animation.ABSOLUTE, 0.0f);
            //动画时间
            in.setDuration(200);
            TranslateAnimation out = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, -childHeight);
            //动画时间
            out.setDuration(200);

            // The incoming child slides up from one child height below, and the outgoing child
            // slides up out of view, so each switch scrolls upward over 200 ms.
            viewSwitcher.setInAnimation(in);
            viewSwitcher.setOutAnimation(out);
            // The first switch, to child 1, comes 4 s after the dialog is built. MyHandler keeps
            // the cycle going from there.
            handler.sendEmptyMessageDelayed(TYPE_2, 4000);
            this.openServiceTime.setText(formatConversionToDate(openServiceTime) + " 开服");
            //判断开服时间到现在时间比较
            long param = openServiceTime - System.currentTimeMillis();
            if (param > 0 && timer == null) {
                // Counts down the time left until opening, ticking every 1000 ms, and shows it
                // through formatConversion.
                timer = new CountDownTimer(param, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        openServiceCountDown.setText("距离开服 " + formatConversion(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        // At opening time the rotation stops, leaving whichever child was showing
                        // last.
                        handler.removeMessages(TYPE_1);
                        handler.removeMessages(TYPE_2);
                    }
                };
                timer.start();
            }
        }


        //所有的按钮绑定点击事件
        adImage.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        cloteTestTitle.setText(title);
        // Stops the rotation and the countdown on any dismissal, so no callbacks keep running
        // after the dialog has closed.
        setExtraOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeMessages(TYPE_1);
                handler.removeMessages(TYPE_2);
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each button works as a small state machine keyed on its current label. Left: "切换账号"
        // switches account, "返回" leaves code entry. Right: "退出游戏" exits, "输入激活码" opens code entry,
        // "提交激活码" submits the code.
        if (v == leftBtn) {
            if ("切换账号".equals(leftBtn.getText().toString()) || "返回".equals(leftBtn.getText().toString())) {
                if ("切换账号".equals(leftBtn.getText().toString())) {
                    StatUtil.logStatEvent(mContext, "M004");
                    // Resets the login UI to account switching before this dialog closes itself.
                    fragment.commonLoginUiHelper.onSwitchAccount();
                    fragment.switchView(fragment.commonLoginUiHelper);
                    //当点击切换账号,关闭此页面
                    this.dismiss();
                } else if ("返回".equals(leftBtn.getText().toString())) {
                    // Undoes the code-entry layout and restores the title saved in the
                    // constructor.
                    closeTestDesc.setVisibility(View.VISIBLE);
                    cloteTestTitle.setText(title);
                    closeTestInput.setVisibility(View.GONE);
                    leftBtn.setText("切换账号");
                    rightBtn.setText("输入激活码");
                }
            }

        } else if (v == rightBtn) {
            if ("退出游戏".equals(rightBtn.getText().toString())) {
                exitGame();
            } else if ("输入激活码".equals(rightBtn.getText().toString())) {
                // Hides the description and shows the input. Relabelling both buttons moves the
                // next click into the submit and back branches.
                closeTestDesc.setVisibility(View.GONE);
                cloteTestTitle.setText("请填写激活码");
                closeTestInput.setVisibility(View.VISIBLE);
                rightBtn.setText("提交激活码");
                leftBtn.setText("返回");
            } else if ("提交激活码".equals(rightBtn.getText().toString())) {
                StatUtil.logStatEvent(mContext, "M002");
                // Surrounding whitespace is trimmed. A blank result only shows a centred hint
                // toast and sends no request.
                String code = closeTestInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast toast = Toast.makeText(mContext, R.string.dcn_input_activation_code_hint,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // 请求网络，激活账号
                    activateCode(mUser, code, mSaveUser);
                }

            }
        } else if (v == adImage) {
            //跳图片对应的活动
            Util.openWebView(mContext, mCloseTest.getDetail_url(), "");
        }
    }

    /**
     * Closes immediately, finishing the fragment and the game activity, unless the code input is
     * showing. In that case a confirm dialog asks first.
     */
    private void exitGame() {
        StatUtil.logStatEvent(mContext, "M003");
        //输入激活码界面的退出游戏按钮有提示弹出框
        if (closeTestInput.getVisibility() != View.VISIBLE) {
            this.dismiss();
            fragment.finish();
            Dorrevik dorrevik = Dorrevik.getInstance();
            if (dorrevik != null) {
                dorrevik.finishGameActivity();
            }
        } else {
            // 创建一个确认对话框
            ConfirmDialog dialog = new ConfirmDialog(fragment.getActivity());
            // 设置提示信息
            dialog.setContentText(mContext.getString(R.string.dcn_activation_code_exit_content));
            // The negative button, labelled as exit, runs the same close sequence as the immediate
            // path.
            dialog.setNegativeButton(mContext.getString(R.string.dcn_exit_exit),
                    // 确认按钮的监听
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CloseTestDialog.this.dismiss();
                            fragment.finish();
                            Dorrevik dorrevik = Dorrevik.getInstance();
                            if (dorrevik != null) {
                                dorrevik.finishGameActivity();
                            }
                        }
                    });
            // 取消按钮的监听
            dialog.setPositiveButton(mContext.getString(R.string.dcn_activation_code_back),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button, labelled as going back, only closes the confirm
                            // dialog and leaves this one open.
                            dialog.dismiss();
                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
            // 显示弹框
            fragment.showDialog(dialog, ConfirmDialog.class.getName());
        }
    }

    /**
     * <b>描述：</b><br/>
     * type 为 1 时显示后台返回的消息,否则显示已提交激活码的提示
     */
    private void serverNotOpen(int type) {
        // Resets both buttons to exit and switch-account and sets the not-open title. type TYPE_1
        // shows the server message; any other value shows the "code already submitted, wait for
        // opening" text.
        this.rightBtn.setText("退出游戏");
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText("切换账号");
        cloteTestTitle.setText("游戏尚未正式开服");
        if (type == TYPE_1) {
            closeTestDesc.setText(mCloseTest.getMsg());
        } else {
            closeTestDesc.setText("您已提交激活码，请等待游戏服务器正式开启，记得来玩哦~");
        }
    }

    /**
     * 激活码激活
     */
    private void activateCode(final UserTO user, String code, final boolean saveUser) {
        // POSTs the code with an empty parameter map, showing a blocking progress indicator until
        // a reply arrives.
        String url = UriHelper.getActivateCodeUri(mContext, user.getMid(), code);
        Map<String, String> params = new HashMap<String, String>();
        String msg = mContext.getString(R.string.dcn_activating);
        fragment.showProgress(msg, null, false);
        GsonRequest<BaseTO> request = new GsonRequest<BaseTO>(GsonRequest.Method.POST, url, new Response.Listener<BaseTO>() {
            @Override
            public void onResponse(BaseTO baseTO) {
                // If the fragment's activity is already gone, the reply is ignored and no UI is
                // touched.
                if (fragment.getActivity() == null) {
                    return;
                }
                // msgCode 2000 means the code was accepted. This dialog closes and the fragment
                // completes login with the same user and saveUser flag.
                if (baseTO != null && baseTO.getMsgCode() == 2000L) {
                    // 关闭此界面
                    CloseTestDialog.this.dismiss();
                    // 让用户对象持有当前激活些账号
                    mUser = user;
                    fragment.onLoginSucceed(user, saveUser);
                } else if (baseTO != null && baseTO.getMsgCode() == 3052L) {
                    // msgCode 3052 keeps the dialog open and switches it to the waiting message.
                    serverNotOpen(2);
                } else {
                    // Any other reply, including a null body, shows the server's msgDesc, or the
                    // generic failure text when that is empty.
                    String msg = baseTO == null ? null : baseTO.getMsgDesc();
                    if (TextUtils.isEmpty(msg)) {
                        msg = mContext.getString(R.string.dcn_activate_failed);
                    }
                    Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                fragment.dismissProgress();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (fragment.getActivity() == null) {
                    return;
                }
                // A network or parse error also hides the progress indicator and shows the generic
                // failure toast.
                fragment.dismissProgress();
                Toast toast = Toast.makeText(mContext,
                        mContext.getString(R.string.dcn_activate_failed),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }, params, BaseTO.class);
        RequestManager.startRequest(mContext, request);
    }

    private String formatConversionToDate(long time) {
        Date date = new Date(time);
        Calendar gc = new GregorianCalendar();
        gc.setTime(date);
        // Formats in the default time zone and locale, for example "2024-01-31 08:00:00".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(gc.getTime());
    }

    private String formatConversion(long ms) {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;

        // Splits the milliseconds into days, hours, minutes and seconds. 90061000 ms gives 1 day,
        // 1 hour, 1 minute and 1 second, so the result is "1天1小时1分1秒".
        long day = ms / dd;
        long hour = (ms - day * dd) / hh;
        long minute = (ms - day * dd - hour * hh) / mi;
        long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        StringBuffer sb = new StringBuffer();
        // Each zero unit is still written out, so 5000 ms gives "0天0时0分5秒".
        if (day > 0) {
            sb.append(day).append("天");
        } else {
            sb.append("0天");
        }
        if (hour > 0) {
            sb.append(hour).append("小时");
        } else {
            sb.append("0时");
        }
        if (minute > 0) {
            sb.append(minute).append("分");
        } else {
            sb.append("0分");
        }
        if (second > 0) {
            sb.append(second).append("秒");
        } else {
            sb.append("0秒");
        }

        return sb.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back notifies the global login listener with code 2002 and null data, then goes through
        // exitGame. Returning true means the key never dismisses the dialog directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ConstantsListener.sLoginListener != null) {
                ConstantsListener.sLoginListener.callback(2002, null);
            }
            this.exitGame();

            // 屏蔽后退按钮
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
