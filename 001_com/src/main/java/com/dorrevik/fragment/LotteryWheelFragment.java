/*
 * Runs a spinning-wheel lottery inside a dialog fragment, with the shared draw state and requests
 * held in LotteryFragment. setupViews binds the views, starts the disc border blink and routes
 * every clickable view to onClick. The go button or the count label goes through getLottery, which
 * ignores double taps, taps while a request is pending and taps during a spin before it calls
 * loadDoLottery. The getLotteryResult override spends one draw and calls rotation with the won
 * award's list position, which locks both draw triggers. endAnimation unlocks them and swaps the
 * wheel for the LotteryResult panel, and showLotteryWheel brings the wheel back.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.LotteryResult;
import com.dorrevik.widget.LotteryWheelDisc;
import com.dorrevik.widget.LotteryWheelLeaf;

/**
 * 描述:大转盘抽奖
 */
public class LotteryWheelFragment extends LotteryFragment implements
        View.OnClickListener, LotteryWheelLeaf.AnimationEndListener {


    private ImageView mLotteryWheelGo, mLotteryWheelClose;
    private TextView mLotteryCustom, mLotteryRewards, mLotteryRule;

    /**
     * Wheel container, shown or hidden opposite mLotteryResult; it also posts the result runnable
     * in endAnimation.
     */
    private View mLotteryWheel;

    /**
     * Disc under the leaf. Its border blink starts in setupViews, and its delay time is set to 100
     * during a spin and back to 500 when the spin ends.
     */
    private LotteryWheelDisc mLotteryWheelDisc;
    /**
     * Rotating leaf that draws the award images, holds the running flag checked by getLottery and
     * reports its stop through endAnimation.
     */
    private LotteryWheelLeaf mLotteryWheelLeaf;
    private LotteryResult mLotteryResult;


    public LotteryWheelFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    protected void setupViews() {
        // The lookups must come before the wiring below, and setCountsText and setPosition run
        // last because they read the views assigned here.
        mLotteryWheelDisc = (LotteryWheelDisc) mContentView
                .findViewById(R.id.dcn_lottery_wheel_disc);
        mLotteryWheelLeaf = (LotteryWheelLeaf) mContentView
                .findViewById(R.id.dcn_lottery_wheel_leaf);
        mLotteryWheelGo = (ImageView) mContentView
                .findViewById(R.id.dcn_lottery_wheel_go);
        mLotteryWheelClose = (ImageView) mContentView
                .findViewById(R.id.dcn_lottery_close);
        mLotteryCustom = (TextView) mContentView.findViewById(R.id.dcn_lottery_custom);
        mLotteryRewards = (TextView) mContentView
                .findViewById(R.id.dcn_lottery_rewards);
        mLotteryRule = (TextView) mContentView.findViewById(R.id.dcn_lottery_rule);
        mLotteryResult = (LotteryResult) mContentView
                .findViewById(R.id.dcn_lottery_result);
        mLotteryWheel = mContentView.findViewById(R.id.dcn_lottery_wheel_view);
        mOtherView = (RelativeLayout) mContentView.findViewById(R.id.dcn_lottery_other);
        mLotteryContainer = (RelativeLayout) mContentView.findViewById(R.id.dcn_lottery_container);
        mLotteryBanner = (ImageView) mContentView.findViewById(R.id.dcn_lottery_banner);
        mLotteryCounts = (TextView) mContentView.findViewById(R.id.dcn_lottery_counts);
        mLotteryLayout = (ViewGroup) mContentView.findViewById(R.id.dcn_lottery_view);
        mLotteryRecord = (ListView) mContentView.findViewById(R.id.dcn_lottery_record);
        mLotteryRecordEmpty = (TextView) mContentView.findViewById(R.id.dcn_lottery_record_empty);
        infoLayout = (ViewGroup) mContentView.findViewById(R.id.dcn_lottery_layout_info);

        mLotteryWheelDisc.startBorderBlink();
        mLotteryWheelLeaf.setAnimationEndListener(this);
        mLotteryWheelClose.setOnClickListener(this);
        mLotteryWheelGo.setOnClickListener(this);
        mLotteryCounts.setOnClickListener(this);
        mLotteryCustom.setOnClickListener(this);
        mLotteryRewards.setOnClickListener(this);
        mLotteryRule.setOnClickListener(this);
        mLotteryResult.setLotteryTryAgain(this);
        mLotteryResult.setLotteryGetRewards(this);
        mLotteryResult.setLotteryContinue(this);
        mLotteryResult.setLotteryErrorTryAgain(this);
        mLotteryResult.setLotteryBindingPhone(this);
        setCountsText();
        setPosition();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void rotation(int index) {
        // Starts the leaf at the given award index and disables both draw triggers, so neither
        // delivers clicks to onClick until endAnimation re-enables them.
        mLotteryWheelLeaf.startRotate(index);
        mLotteryWheelDisc.setDelayTime(100);
        mLotteryWheelGo.setEnabled(false);
        mLotteryCounts.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dcn_lottery_wheel_go || id == R.id.dcn_lottery_counts) {
            getLottery();

        } else if (id == R.id.dcn_lottery_close) {
            finish();

        } else if (id == R.id.dcn_lottery_no_rewards_try_again || id == R.id.dcn_lottery_exchange_continue
                || id == R.id.dcn_lottery_error_try_again) {//再抽几次，和错误重试
            // Unlike the grid lottery, the error retry here does not run loadLotteryInfo; all
            // three buttons only restore the wheel.
            showLotteryWheel();

        } else if (id == R.id.dcn_lottery_get_rewards) {//领取
            StatUtil.logStatEvent(mContext, "P007");
            dealLotteryResult();
        } else if (id == R.id.dcn_lottery_custom) {
            StatUtil.logStatEvent(mContext, "P002");
            gotoCustom();

        } else if (id == R.id.dcn_lottery_rewards) {
            StatUtil.logStatEvent(mContext, "P004");
            showRewardHistoryDialog();

        } else if (id == R.id.dcn_lottery_rule) {
            StatUtil.logStatEvent(mContext, "P003");
            showRuleDialog();

        } else if (id == R.id.dcn_binding_phone) {
            StatUtil.logStatEvent(mContext, "P006");
            gotoBindingPhone();
        }
    }

    private void getLottery() {
        // The guards run in order: rapid repeats, a pending draw request, then a leaf that still
        // reports running, which gets the failure toast instead of a new draw.
        if (Util.isFastDoubleClick()) {//防止频繁点击

            return;
        }
        if (isStartLottery) {//抽奖请求进行中时忽略点击
            return;
        }
        if (!mLotteryWheelLeaf.getLotteryRunning()) {
            loadDoLottery();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.dcn_lottery_lottery_failed), Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void endAnimation(int stopIndex) {
        // The triggers are unlocked and the disc delay is reset to 500 before the result is
        // posted, so the wheel is ready once the panel is dismissed.
        mLotteryWheelGo.setEnabled(true);
        mLotteryCounts.setEnabled(true);
        mLotteryWheelDisc.setDelayTime(500);
        // Posting with zero delay runs the result handling on a later turn of the UI message
        // queue, after the leaf's callback has returned; the running flag is cleared first.
        mLotteryWheel.postDelayed(new Runnable() {

            @Override
            public void run() {
                mLotteryWheelLeaf.setLotteryRunning(false);
                // A positive thing id counts as a win: result type 10003 is shown along with the
                // merchandise image and name. Otherwise type 10002 is shown. The leaf angle is not
                // reset here but in showLotteryWheel.
                if (mLotteryRewardInfoTO.getAward().getThingId() > 0) {
                    showResult(10003, "");

                    mLotteryResult.setWinInfo(mLotteryRewardInfoTO.getMerchandise().getImage(),
                            "获得 " + mLotteryRewardInfoTO.getMerchandise().getName());
                } else {

                    showResult(10002, "");
                }
            }
        }, 0);
    }

    private void showLotteryWheel() {
        mLotteryResult.setVisibility(View.GONE);
        mLotteryWheel.setVisibility(View.VISIBLE);
        // clearAngle followed by invalidate redraws the leaf at its starting angle, so the
        // previous stop position is no longer shown.
        mLotteryWheelLeaf.clearAngle();
        mLotteryWheelLeaf.invalidate();
        dismissOrShowBannerAndOther(View.VISIBLE);
    }

    @Override
    protected void onUrlBitmapLoadFinish() {
        // loadBitmaps runs before setImages, so the leaf receives mBitmaps only after that call,
        // and rewardCount becomes its item count. postInvalidate then requests a redraw with the
        // new images.
        loadBitmaps();
        mLotteryWheelLeaf.setImages(mBitmaps);
        mLotteryWheelLeaf.setItemCount(rewardCount);
        mLotteryWheelGo.setVisibility(View.VISIBLE);
        mLotteryWheelDisc.setVisibility(View.VISIBLE);
        mLotteryWheelLeaf.setVisibility(View.VISIBLE);
        mLotteryCounts.setVisibility(View.VISIBLE);

        mLotteryWheelLeaf.postInvalidate();
        dismissProgress();
    }

    @Override
    protected void getLotteryResult() {
        // Spends one draw and hands the award's list position to the leaf directly, with no
        // remapping as in the grid lottery. If no award matches, -1 is passed to startRotate.
        mCurrentTimes--;
        setCountsText();
        rotation(getStopIndex());
    }

    /**
     * 显示抽奖结果页面
     */
    @Override
    protected void showResult(int resultType, String handleResult) {
        // Hides the wheel, banner and other views, and shows the result panel with the given type
        // and text.
        mLotteryWheel.setVisibility(View.GONE);
        mLotteryResult.setVisibility(View.VISIBLE);
        mLotteryResult.loadResult(resultType, handleResult);
        dismissOrShowBannerAndOther(View.GONE);
    }

    /**
     * 获得奖品位置
     */
    private int getStopIndex() {
        // Returns the first list position whose thing id equals the drawn award's, or -1 when
        // nothing matches or the award list is empty.
        for (int index = 0; index < mLotteryInfoTO.getAwardTos().size(); index++) {
            if (mLotteryRewardInfoTO.getAward().getThingId() == mLotteryInfoTO
                    .getAwardTos().get(index).getThingId()) {

                return index;
            }
        }
        return -1;
    }

    /**
     * 设置抽奖次数文字
     */
    @Override
    protected void setCountsText() {
        // The null guard allows calls before setupViews has bound mLotteryCounts.
        if (mLotteryCounts == null) {

            return;
        }
        // With mCurrentTimes at 3, the times string is formatted with 3. At 0 or below, including
        // after the decrement in getLotteryResult, the pay string is formatted with mCoin. Both
        // results are parsed as HTML.
        if (mCurrentTimes > 0) {
            mLotteryCounts.setText(Html.fromHtml(String.format(getString(R.string.dcn_lottery_times), mCurrentTimes)));
        } else {
            mLotteryCounts.setText(Html.fromHtml(String.format(getString(R.string.dcn_lottery_pay), mCoin)));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-runs setPosition on every configuration change, so the container layout follows the
        // new orientation.
        super.onConfigurationChanged(newConfig);
        setPosition();
    }

    @Override
    protected void correctPosition() {
        // In portrait the container spans the width below the banner. In landscape it wraps its
        // content below the close button, pinned right and vertically centered, with 20 dp side
        // margins converted to pixels. Other values leave the params unchanged.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.dcn_lottery_banner);
            mLotteryContainer.setLayoutParams(params);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.dcn_lottery_close);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(Util.dip2px(mContext, 20), 0, Util.dip2px(mContext, 20), 0);
            mLotteryContainer.setLayoutParams(params);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.dcn_lottery_wheel_fragment;
    }
}
