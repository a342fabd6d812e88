/*
 * Runs a nine-cell grid lottery inside a dialog fragment, with the shared draw state and requests
 * held in LotteryFragment. setupViews binds the views and routes every clickable one to onClick.
 * The start button or the count label goes through getLottery, which ignores double taps, taps
 * while a draw request is pending and taps during a spin before it calls loadDoLottery. The
 * getLotteryResult override spends one draw, starts the grid and, three seconds later, asks it to
 * stop on the cell of the won award. When the grid reports its end, OnLotteryEndListener swaps the
 * grid for the LotteryResult panel, and that panel's buttons lead back through showLotteryView.
 */
package com.dorrevik.fragment;

import android.content.res.Configuration;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.LotteryNineSquared;
import com.dorrevik.widget.LotteryResult;

/**
 * 描述:九宫格抽奖
 */
public class LotteryNineSquaredFragment extends LotteryFragment implements
        View.OnClickListener, LotteryNineSquared.LotteryEndListener {

    /**
     * Grid widget: its isGameRunning result gates new draws, and its end callback arrives in
     * OnLotteryEndListener.
     */
    private LotteryNineSquared mLotteryNineSquared;
    private Button mLotteryStart;
    private ImageView mLotteryClose;
    private TextView mLotteryCustom, mLotteryRewards, mLotteryRule;
    /**
     * Result panel shown in place of mLotteryView after a draw; its buttons are wired to this
     * fragment, so their ids are also handled in onClick.
     */
    private LotteryResult mLotteryResult;
    /**
     * Container of the grid and start button; it also supplies the queue for the delayed runnables
     * in this class.
     */
    private View mLotteryView;

    public LotteryNineSquaredFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    protected void setupViews() {
        // The lookups must come before the listener wiring below, and setCountsText and
        // setPosition run last because they read the views assigned here.
        mLotteryView = mContentView.findViewById(R.id.dcn_lottery_9_view);
        mLotteryResult = (LotteryResult) mContentView.findViewById(R.id.dcn_lottery_result);
        mLotteryStart = (Button) mContentView.findViewById(R.id.dcn_lottery_9_btn_go);
        mLotteryNineSquared = (LotteryNineSquared) mContentView.findViewById(R.id.dcn_lottery_9);
        mLotteryCounts = (TextView) mContentView.findViewById(R.id.dcn_lottery_counts);
        mLotteryClose = (ImageView) mContentView.findViewById(R.id.dcn_lottery_close);
        mLotteryCustom = (TextView) mContentView.findViewById(R.id.dcn_lottery_custom);
        mLotteryRewards = (TextView) mContentView.findViewById(R.id.dcn_lottery_rewards);
        mLotteryRule = (TextView) mContentView.findViewById(R.id.dcn_lottery_rule);
        mOtherView = (RelativeLayout) mContentView.findViewById(R.id.dcn_lottery_other);
        mLotteryBanner = (ImageView) mContentView.findViewById(R.id.dcn_lottery_banner);
        mLotteryCounts = (TextView) mContentView.findViewById(R.id.dcn_lottery_counts);
        mLotteryLayout = (ViewGroup) mContentView.findViewById(R.id.dcn_lottery_view);
        mLotteryRecord = (ListView) mContentView.findViewById(R.id.dcn_lottery_record);
        mLotteryRecordEmpty = (TextView) mContentView.findViewById(R.id.dcn_lottery_record_empty);
        mLotteryContainer = (RelativeLayout) mContentView.findViewById(R.id.dcn_lottery_container);
        infoLayout = (ViewGroup) mContentView.findViewById(R.id.dcn_lottery_layout_info);

        mLotteryStart.setOnClickListener(this);
        mLotteryClose.setOnClickListener(this);
        mLotteryNineSquared.setLotteryEndListener(this);

        mLotteryRule.setOnClickListener(this);
        mLotteryRewards.setOnClickListener(this);
        mLotteryCustom.setOnClickListener(this);

        mLotteryResult.setLotteryTryAgain(this);
        mLotteryResult.setLotteryGetRewards(this);
        mLotteryResult.setLotteryContinue(this);
        mLotteryResult.setLotteryErrorTryAgain(this);
        mLotteryResult.setLotteryBindingPhone(this);

        mLotteryCounts.setOnClickListener(this);
        setCountsText();
        setPosition();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dcn_lottery_9_btn_go || id == R.id.dcn_lottery_counts) {
            getLottery();

        } else if (id == R.id.dcn_lottery_close) {
            finish();

        } else if (id == R.id.dcn_lottery_no_rewards_try_again || id == R.id.dcn_lottery_exchange_continue) {
            // The no-prize retry and continue buttons both hide the result panel and
            // bring the grid and banner back.
            showLotteryView();

        } else if (id == R.id.dcn_lottery_get_rewards) {
            StatUtil.logStatEvent(mContext, "P007");
            dealLotteryResult();

        } else if (id == R.id.dcn_lottery_error_try_again) {
            // Unlike the no-prize retry, the error retry also runs loadLotteryInfo again before
            // the next draw can start.
            showLotteryView();
            loadLotteryInfo();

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
        // Three guards run in order: Util.isFastDoubleClick drops rapid repeats, isStartLottery
        // drops taps while a draw request is pending, and a grid that is still running gets the
        // failure toast instead of a new draw.
        if (Util.isFastDoubleClick()) {

            return;
        }
        if (isStartLottery) {//抽奖请求进行中时忽略点击
            return;
        }
        if (!mLotteryNineSquared.isGameRunning()) {
            loadDoLottery();
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.dcn_lottery_lottery_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void showLotteryView() {
        mLotteryResult.setVisibility(View.GONE);
        mLotteryView.setVisibility(View.VISIBLE);
        dismissOrShowBannerAndOther(View.VISIBLE);
    }

    @Override
    public void OnLotteryEndListener(int index) {
        // Posting with zero delay runs the result handling on a later turn of the UI message
        // queue, after the grid's end callback has returned; the running flag is cleared there
        // first.
        mLotteryView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mLotteryNineSquared.setGameRunning(false);
                // A positive thing id counts as a win: result type 10003 is shown, the grid's view
                // state is cleared and the merchandise image and name fill the panel. Otherwise
                // type 10002 is shown and the grid state is left as is.
                if (mLotteryRewardInfoTO.getAward().getThingId() > 0) {
                    showResult(10003, "");
                    mLotteryNineSquared.clearViewState();

                    mLotteryResult.setWinInfo(mLotteryRewardInfoTO.getMerchandise().getImage(),
                            "获得 " + mLotteryRewardInfoTO.getMerchandise().getName());
                } else {

                    showResult(10002, "");
                }
            }
        }, 0);
    }

    private int getStopIndex() {
        // Linear search of the award list for the entry whose thing id equals the drawn award's.
        // It returns the first matching list position, or -1 when nothing matches or the list is
        // empty.
        for (int index = 0; index < mLotteryInfoTO.getAwardTos().size(); index++) {
            if (mLotteryRewardInfoTO.getAward().getThingId() == mLotteryInfoTO
                    .getAwardTos().get(index).getThingId()) {

                return index;
            }
        }
        return -1;
    }


    public void tryToStop() {
        // The 3000 ms delay lets the grid spin for at least three seconds before the stop target
        // is passed to it.
        mLotteryView.postDelayed(new Runnable() {

            @Override
            public void run() {
                int index = getStopIndex();
                // List positions 3 to 7 are remapped to grid positions: 3 to 7, 4 to 3, 5 to 6, 6
                // to 5 and 7 to 4. Every other value, including -1, passes unchanged. For example,
                // an award at list position 5 stops the grid at 6.
                if (index == 3) {
                    mLotteryNineSquared.tryToStop(7);
                } else if (index == 4) {
                    mLotteryNineSquared.tryToStop(3);
                } else if (index == 5) {
                    mLotteryNineSquared.tryToStop(6);
                } else if (index == 6) {
                    mLotteryNineSquared.tryToStop(5);
                } else if (index == 7) {
                    mLotteryNineSquared.tryToStop(4);
                } else {
                    mLotteryNineSquared.tryToStop(index);
                }
            }
        }, 3000);
    }

    @Override
    protected void onUrlBitmapLoadFinish() {
        // loadBitmaps runs before setBitmaps, so the grid receives mBitmaps only after that call.
        // The progress indicator is then dismissed, and the grid and the count label are shown.
        loadBitmaps();
        dismissProgress();
        mLotteryView.setVisibility(View.VISIBLE);
        mLotteryNineSquared.setBitmaps(mBitmaps);
        mLotteryCounts.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showResult(int result, String strError) {
        // Hides the grid, banner and other views, and shows the result panel with the given type
        // and error text.
        mLotteryView.setVisibility(View.GONE);
        mLotteryResult.setVisibility(View.VISIBLE);
        mLotteryResult.loadResult(result, strError);
        dismissOrShowBannerAndOther(View.GONE);
    }

    @Override
    protected void getLotteryResult() {
        // Spends one draw locally and refreshes the label before the grid starts. tryToStop then
        // schedules the stop for later.
        mCurrentTimes--;
        setCountsText();
        mLotteryNineSquared.startGame();
        tryToStop();
    }

    @Override
    protected void setCountsText() {
        // The null guard allows calls before setupViews has bound mLotteryCounts. With
        // mCurrentTimes at 2, the times string is formatted with 2. At 0 or below, the pay string
        // is formatted with mCoin instead. Both results are parsed as HTML.
        if (mLotteryCounts == null) {

            return;
        }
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
        // margins converted to pixels. Any other orientation value leaves the layout params
        // unchanged.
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
        return R.layout.dcn_lottery_nine_squared_fragment;
    }

}
