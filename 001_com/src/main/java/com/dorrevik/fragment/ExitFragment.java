/*
 * Builds the exit-game dialog. It picks one ad from the database and shows its image above two
 * rotating hint texts. When the floating view is currently hidden, it also offers a draggable
 * bear, with a bouncing arrow and tip dot placed at the right in landscape and at the bottom
 * otherwise. The content view is inflated once and cached, so the ad choice and setupViews run
 * only on the first onCreateView. initBear runs again on every configuration change and shares
 * mArrowAnimator with onDestroy, so only one endless arrow animation is live at a time. Bear drag
 * events arrive through activateListener, and the two buttons close the dialog and report 2000
 * (exit) or 2002 (cancel) to the global exit listener.
 */
package com.dorrevik.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dorrevik.R;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.FloatHintDialog;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.helper.MessageHelper;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.ReportLogger;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.LotteryUtil;
import com.dorrevik.util.NotificationUtils;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StackManager;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.ExitDragBearImageView;
import com.dorrevik.widget.TextSwitcherAnimation;
import com.dorrevik.widget.vollyextend.TopRoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ExitFragment extends BaseFragment implements View.OnClickListener {

    private TopRoundImageView ivAdvPic;
    private TextSwitcher textSwitcher;
    private TextSwitcherAnimation textSwitcherAnimation;

    private View mContentView;
    private AdvTO mAdv;

    private ImageView tipsPoint, tipsPointRight;
    private TextView rightActivateText, bottomActivateText;
    private RelativeLayout rightBearContainer, bottomBearContainer;
    private ImageView rightArrow, bottomArrow;
    private View rightAnchorView, anchorView;
    private ExitDragBearImageView exitBearRight, exitBear;
    /**
     * Whether MessageHelper reports unread messages; it decides if the tip dot shows and whether a
     * bear click opens the message center or the float fragment.
     */
    private boolean mShowMsgTip = false;

    public ExitFragment(IDialogFragmentContainer fragmentContainer) {
        super(fragmentContainer);
    }

    /**
     * 打开退出对话框
     *
     * @param activity
     */
    public static void openExitFragment(Activity activity) {
        if (activity == null) {
            return;
        }
        // Position 7 and a non-cancelable flag go in the fourth argument of show, while the third
        // is null.
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_POSITION", 7);
        bundle.putBoolean("KEY_CANCELABLE", false);
        show(activity, ExitFragment.class, null, bundle);
    }

    /**
     * 是否拦截返回事件
     */
    @Override
    public boolean onBackPressed() {
        // Returns true, reporting the back press as handled, whenever the dialog exists; it
        // returns false only when there is no dialog.
        if (getDialog() != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ad selection and inflation happen only here. Later calls reuse the cached view, so the
        // chosen ad stays fixed for this fragment instance.
        if (mContentView == null) {
            List<AdvTO> advTOs = DatabaseUtil.getInstance(mContext).getAllAdv();
            long currentTime = System.currentTimeMillis();
            for (AdvTO adv : advTOs) {
                // 只处理退出游戏时触发的广告
                if ((adv.getTriggerPoint() & 4) != 0) {
                    // Each ad keeps its own next-trigger time in shared preferences, keyed by its
                    // id.
                    String key = "dj_key_exit_next_trigger_time_" + adv.getId();
                    // With no stored value the default is the current time, so an ad with no saved
                    // time qualifies at once.
                    long nextPlayTime = Util.getFromSharedPreferences(key, mContext, currentTime);
                    // A negative stored time keeps the ad out; otherwise it qualifies once the
                    // time is reached. Example: a stored 1000 with now at 1500 picks the ad, while
                    // a stored -1 skips it.
                    if (nextPlayTime >= 0 && currentTime >= nextPlayTime) {
                        mAdv = adv;
                        // The first qualifying ad, in the order getAllAdv returns them, wins;
                        // later ads are not examined.
                        break;
                    }
                }
            }
            if (mAdv != null)
                LogUtil.d(mAdv.toString());
            mContentView = inflater.inflate(R.layout.dcn_exit_fragment, null);
            setupViews();
        }

        // The cached view is returned again on later calls, so it is first detached from any
        // previous parent; adding a view that still has a parent throws IllegalStateException.
        View parent = (View) mContentView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mContentView);
        }
        return mContentView;
    }

    private void setupViews() {
        // Read before initBear, which uses the flag to show or hide the tip dot.
        mShowMsgTip = MessageHelper.getNewMsgNum() > 0;
        mContentView.findViewById(R.id.dcn_continue_game_btn).setOnClickListener(this);
        mContentView.findViewById(R.id.dcn_exit_game_btn).setOnClickListener(this);
        //文字区域显示推荐文字
        textSwitcher = (TextSwitcher) mContentView.findViewById(R.id.dcn_exit_game_text_switcher);
        rightActivateText = (TextView) mContentView.findViewById(R.id.dcn_exit_right_activate_text);
        bottomActivateText = (TextView) mContentView.findViewById(R.id.dcn_exit_bottom_activate_text);
        rightBearContainer = (RelativeLayout) mContentView.findViewById(R.id.dcn_exit_bear_right_container);
        bottomBearContainer = (RelativeLayout) mContentView.findViewById(R.id.dcn_exit_bear_bottom_container);
        rightArrow = (ImageView) mContentView.findViewById(R.id.dcn_arrow_right);
        bottomArrow = (ImageView) mContentView.findViewById(R.id.dcn_arrow);
        rightAnchorView = mContentView.findViewById(R.id.dcn_anchor_right);
        anchorView = mContentView.findViewById(R.id.dcn_anchor);
        exitBearRight = (ExitDragBearImageView) mContentView.findViewById(R.id.dcn_exit_bear_right);
        exitBear = (ExitDragBearImageView) mContentView.findViewById(R.id.dcn_exit_bear);
        tipsPointRight = (ImageView) mContentView.findViewById(R.id.dcn_exit_tips_point_right);
        tipsPoint = (ImageView) mContentView.findViewById(R.id.dcn_exit_tips_point);
        //设置textSwitcher的属性
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                // Each view the switcher creates is a full-width, 50 dp tall grey label at 12 dp,
                // with 1 px extra line spacing and a 1.2 spacing multiplier.
                TextView textView = new TextView(getActivity());
                textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.dip2px(getActivity(), 50)));
                textView.setTextColor(Color.parseColor("#999999"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setLineSpacing(1, 1.2f);
                return textView;
            }
        });
        // initBear needs all the bear views looked up above, so it must run after those lookups.
        initBear();
        List<CharSequence> list = new ArrayList<CharSequence>();
        // Both modes show the same first line; only the second line differs.
        if (SchemeUtil.isSygMLSchemeMode(mContext)) {
            list.add(mContext.getResources().getString(R.string.dcn_wheel_text_5));
            list.add(mContext.getResources().getString(R.string.dcn_download_syg_text_6));
        } else {
            list.add(mContext.getResources().getString(R.string.dcn_wheel_text_5));
            list.add(mContext.getResources().getString(R.string.dcn_wheel_text_6));
        }
        textSwitcherAnimation = new TextSwitcherAnimation(textSwitcher, list);
        //结合动画与值的显示
        textSwitcherAnimation.create();

        ivAdvPic = (TopRoundImageView) mContentView.findViewById(R.id.dcn_ad_image);
        Log.d("sdkplugin", "exit adv=" + mAdv);
        // Falls back to the bundled exit background when there is no ad or its picture URL is
        // empty.
        if (mAdv != null && !TextUtils.isEmpty(mAdv.getPic())) {
            BitmapBinder.bindNetImage(mContext, ivAdvPic, mAdv.getPic(), R.drawable.dcn_image_default, false);
        } else {
            ivAdvPic.setImageResource(R.drawable.dcn_exit_default_bg);
        }
        ivAdvPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an ad exists, the click is logged first. It then tries, in order, a lottery
                // id above zero, a scheme URL and a web URL, taking the first that applies. With
                // none set, only the stat is logged.
                if (mAdv != null) {
                    StatUtil.logDynStatEvent(mContext, "KA", mAdv.getId() + "");
                    if (mAdv.getLottery_id() > 0) {
                        LotteryUtil.gotoLottery(mContext, floatFragment, mAdv.getLottery_id(), mAdv.getId());
                    } else if (!TextUtils.isEmpty(mAdv.getSchemeUrl())) {
                        SchemeUtil.checkAndOpenGameCenter(mContext, mAdv.getSchemeUrl());
                    } else if (!TextUtils.isEmpty(mAdv.getUrl())) {
                        FloatFragment.openFloatWebView(mContext, mAdv.getUrl(), mAdv.getTitle());
                    }
                }
            }
        });

    }

    /**
     * 小熊逻辑
     */
    private int[] location = new int[2];
    /**
     * Held so that initBear and onDestroy can cancel the endlessly repeating arrow animation.
     */
    private ObjectAnimator mArrowAnimator;

    private void initBear() {
        Log.d("sdkplugin", "floatHint isCanShowFloat " + FloatHintDialog.isCanShowFloat(mContext));
        // initBear runs again after each configuration change, so the previous arrow animation is
        // cancelled before a new one can start.
        if (mArrowAnimator != null) {
            mArrowAnimator.cancel();
            mArrowAnimator = null;
        }
        if (!FloatHintDialog.isCanShowFloat(mContext)) {//已经关闭浮点后就没有小熊了
            ObjectAnimator arraw = null;
            // Bounce distance of 5 dp, converted to pixels for the translationY animation.
            int translateDis = Util.dip2px(mContext, 5);
            // Landscape shows the right-hand set of bear, arrow, text and anchor and hides the
            // bottom set; any other orientation does the reverse.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rightBearContainer.setVisibility(View.VISIBLE);
                bottomBearContainer.setVisibility(View.GONE);
                rightActivateText.setVisibility(View.VISIBLE);
                bottomActivateText.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                bottomArrow.setVisibility(View.GONE);
                exitBearRight.setVisibility(View.VISIBLE);
                exitBear.setVisibility(View.GONE);
                // The anchor view is given to the bear as its destination, and activateListener
                // receives the bear's drag events.
                exitBearRight.setDestination(rightAnchorView);
                exitBearRight.setListener(activateListener);

                rightArrow.getLocationOnScreen(location);
                // Keyframes run from the arrow's resting position, to 5 dp below it, and back.
                arraw = ObjectAnimator.ofFloat(rightArrow, "translationY", 0, translateDis, 0);
                getMsgTip(tipsPointRight);
            } else {
                rightBearContainer.setVisibility(View.GONE);
                bottomBearContainer.setVisibility(View.VISIBLE);
                rightActivateText.setVisibility(View.GONE);
                bottomActivateText.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
                bottomArrow.setVisibility(View.VISIBLE);
                exitBearRight.setVisibility(View.GONE);
                exitBear.setVisibility(View.VISIBLE);
                exitBear.setDestination(anchorView);
                exitBear.setListener(activateListener);

                bottomArrow.getLocationOnScreen(location);
                arraw = ObjectAnimator.ofFloat(bottomArrow, "translationY", 0, translateDis, 0);
                getMsgTip(tipsPoint);
            }
            // Each pass lasts 1500 ms and repeats without end, which is why the animator must be
            // cancelled.
            arraw.setRepeatCount(ValueAnimator.INFINITE);
            arraw.setDuration(1500);
            arraw.setInterpolator(new DecelerateInterpolator());
            arraw.start();
            mArrowAnimator = arraw;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space in the layout, so hiding it does not shift
     * neighbouring views.
     */
    private void getMsgTip(ImageView tipsPoint) {
        if (mShowMsgTip) {
            tipsPoint.setVisibility(View.VISIBLE);
        } else {
            tipsPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dcn_exit_game_btn) {
            // 点击退出游戏
            textSwitcherAnimation.stop();
            // Exit path, in order: log the stat; send pending logs if reporting is on; clear user
            // data, URI settings and notifications; finish every tracked activity and this dialog;
            // stop online logging; then notify the exit listener with code 2000.
            StatUtil.logStatEvent(mContext, "E006");
            if (ReportLogger.isEnabled()) {
                ReportLogger.reportLogs(mContext);
            }
            Util.cleanUserTO(mContext);
            UriHelper.isUseHttps = true;
            UriHelper.setResererve(false);
            NotificationUtils.clearNotify(mContext);
            StackManager.finishAll();
            finish();
            StatUtil.stopOnlineLog();
            if (ConstantsListener.sExitLisener!=null){
                ConstantsListener.sExitLisener.callback(2000,"exit game.");
            }
        } else if (id == R.id.dcn_continue_game_btn) {
            // 点击取消退出
            textSwitcherAnimation.stop();
            // The cancel path only stops the text rotation, logs the stat, closes the dialog and
            // reports code 2002; no state is cleared.
            StatUtil.logStatEvent(mContext, "E007");
            finish();
            if (ConstantsListener.sExitLisener!=null){
                ConstantsListener.sExitLisener.callback(2002,"cancel exit.");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the flag is refreshed here; the dots pick it up the next time initBear or toInit
        // calls getMsgTip.
        mShowMsgTip = MessageHelper.getNewMsgNum() > 0;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the bear for the new orientation, moving it between the right and bottom
        // positions and restarting the arrow animation.
        initBear();
    }

    @Override
    public void onDestroy() {
        // Stops the endlessly repeating arrow animation before the fragment is torn down.
        if (mArrowAnimator != null) {
            mArrowAnimator.cancel();
            mArrowAnimator = null;
        }
        super.onDestroy();
    }

    /**
     * Callbacks from whichever bear is visible. dragOut and dragIn restyle both activate texts, so
     * the hidden set stays in step with the visible one.
     */
    private ExitDragBearImageView.ActivateListener activateListener = new ExitDragBearImageView.ActivateListener() {

        @Override
        public void toInit() {
            // Restores the tip dot of the set that matches the current orientation, using the
            // current mShowMsgTip.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getMsgTip(tipsPointRight);
            } else {
                getMsgTip(tipsPoint);
            }
        }

        @Override
        public void dragOut() {
            // Hides both dots and gives both activate texts white text on the normal background.
            tipsPointRight.setVisibility(View.INVISIBLE);
            tipsPoint.setVisibility(View.INVISIBLE);
            rightActivateText.setTextColor(Color.WHITE);
            rightActivateText.setBackgroundDrawable(getResources().getDrawable(R.drawable.dcn_exit_activate_normal));
            bottomActivateText.setTextColor(Color.WHITE);
            bottomActivateText.setBackgroundDrawable(getResources().getDrawable(R.drawable.dcn_exit_activate_normal));
        }

        @Override
        public void dragIn() {
            tipsPointRight.setVisibility(View.INVISIBLE);
            tipsPoint.setVisibility(View.INVISIBLE);
            // The reverse of dragOut: both activate texts get orange text on the activate
            // background, and both dots stay hidden.
            rightActivateText.setTextColor(Color.parseColor("#ff7800"));
            rightActivateText.setBackgroundDrawable(getResources().getDrawable(R.drawable.dcn_exit_activate));
            bottomActivateText.setTextColor(Color.parseColor("#ff7800"));
            bottomActivateText.setBackgroundDrawable(getResources().getDrawable(R.drawable.dcn_exit_activate));
        }

        @Override
        public void drag() {
            // Shows a long toast, clears the stored hide setting, hides both bear sets and their
            // texts, logs A011 and shows the floating view again.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.dcn_exit_float_tips), Toast.LENGTH_LONG).show();
            FloatHintDialog.clearHideConfig(mContext);
            rightActivateText.setVisibility(View.GONE);
            bottomActivateText.setVisibility(View.GONE);
            rightBearContainer.setVisibility(View.GONE);
            bottomBearContainer.setVisibility(View.GONE);
            StatUtil.logStatEvent(mContext, "A011");
            Dorrevik.getInstance().showFloatView();
        }

        @Override
        public void click() {
            StatUtil.logStatEvent(mContext, "A010");
            // A click opens the message center when unread messages exist and the float fragment
            // otherwise; stat A010 is logged first in either case.
            if (mShowMsgTip){
                FloatFragment.openFloatMessageCenter(getContext());
            }else {
                FloatFragment.openFloatFragment(getActivity());
            }
        }
    };
}
