/*
 * Abstract base fragment for a lottery screen. It reads the lottery id, style, rule text, source
 * and draw id from its arguments, then POSTs for the lottery configuration and checks the award
 * count against the style. On success it stores prices, times and awards, loads one picture per
 * award, fills in the counts and starts an auto-scrolling record list. A draw request stores the
 * reward and hands it to the subclass through getLotteryResult, and dealLotteryResult then routes
 * the claim to a web page or a direct claim request. Subclasses supply the layout, the view setup,
 * the result display and the position tweaks.
 */
package com.dorrevik.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.ImageLoader;
import com.dorrevik.android.volley.toolbox.StringRequest;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.LotteryGetTO;
import com.dorrevik.data.to.LotteryHistoryItemTO;
import com.dorrevik.data.to.LotteryHistoryTO;
import com.dorrevik.data.to.LotteryInfoTO;
import com.dorrevik.data.to.LotteryProductInfo;
import com.dorrevik.data.to.LotteryRecordTO;
import com.dorrevik.data.to.LotteryRewardInfoTO;
import com.dorrevik.data.to.LotteryRewardTO;
import com.dorrevik.data.to.LotteryTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.dialog.WelfareCommonDialog;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public abstract class LotteryFragment extends BaseFragment {

    /**
     * Prefix for the placeholder keys that fillEmptyProductInfo gives to awards without a picture
     * URL. setBitmaps checks it with startsWith.
     */
    protected static final String TEMP_PIC = "TEMP_PIC";

    /**
     * Support chat address opened by gotoCustom.
     */
    protected final String REWARD_CUSTOMER = "http://support.example/chat?_type=wpa&qidian=true";

    /**
     * Request code passed to startActivityForResult by dealLotteryResult. onActivityResult
     * compares the returned result code against this same value.
     */
    public static final int REQUEST_CODE_GET_REWARD = 2000;

    /**
     * Boolean extra read from the returned Intent in onActivityResult; a missing extra counts as
     * false.
     */
    public static final String GET_REWARD_KEY = "GET_REWARD_KEY";

    /**
     * Inflated once and kept across onCreateView calls, so views wired in setupViews survive when
     * the fragment's view is recreated.
     */
    protected View mContentView;

    protected ImageView mLotteryBanner;

    protected TextView mLotteryCounts;

    protected RelativeLayout mOtherView;

    protected ListView mLotteryRecord;

    protected TextView mLotteryRecordEmpty;

    protected ViewGroup infoLayout;

    /**
     * Set only by a successful, validated configuration response. fillEmptyProductInfo,
     * setBitmaps, loadBitmaps and putProductBitmapAndNotifyOnFinish all dereference it, so none of
     * them may run before that.
     */
    protected LotteryInfoTO mLotteryInfoTO;

    protected long mLotteryId;

    /**
     * Result of the last successful draw. getLotteryProduct and dealLotteryResult read its
     * merchandise, award and winner result id.
     */
    protected LotteryRewardInfoTO mLotteryRewardInfoTO;

    protected long mLotteryDrawId;

    /**
     * Style number from the arguments. Values 1 to 3 pass isWheelStyle and 4 to 6 pass
     * isNineStyle; setBackground pairs n with n + 3.
     */
    protected int mLotteryStyle;

    protected UserTO userTO;

    /**
     * Remaining draw count taken from the configuration response's times value.
     */
    protected int mCurrentTimes = 0;

    /**
     * Price per draw, taken from the lottery info in the configuration response.
     */
    protected int mCoin = 0;

    /**
     * Number of awards in the last configuration.
     */
    protected int rewardCount;

    /**
     * Fallback image, used for placeholder keys and for failed or empty picture loads.
     */
    protected Bitmap mDefaultProductBitmap;

    /**
     * Pictures keyed by picUrl. Awards that share a URL share one entry, and the number of entries
     * drives the completion check.
     */
    protected Map<String, Bitmap> products = new HashMap<>();

    /**
     * Award-ordered list rebuilt by loadBitmaps from products. An index holds null when its key
     * has no entry yet.
     */
    protected List<Bitmap> mBitmaps = new ArrayList<>();

    protected ViewGroup mLotteryLayout;

    protected RelativeLayout mLotteryContainer;

    /**
     * True from the moment a draw request is queued until either of its callbacks runs.
     */
    protected boolean isStartLottery = false;

    private int mFrom;

    private String mRule;

    /**
     * Drives the record auto-scroll. Replaced on each loadRecord and cancelled in onDestroy.
     */
    private Timer autoScrollTimer;

    public LotteryFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every call, so the arguments are re-read and the default bitmap is decoded again
        // each time the view is created.
        initData();
        if (mContentView == null) {
            // Inflated without attaching. setupViews runs only here, so view wiring happens once
            // per fragment instance.
            mContentView = inflater.inflate(getLayout(), container, false);
            setupViews();
        }

        // The reused view can still belong to the previous container. Returning it while it has a
        // parent would make Android throw IllegalStateException when it is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        // The configuration is fetched again each time the view is created, even when the view
        // itself is reused.
        loadLotteryInfo();
        // Logs a "PA" stat event tagged with the lottery id.
        StatUtil.logDynStatEvent(mContext, "PA", "" + mLotteryId);
        return mContentView;
    }

    private void loadRecord(List<LotteryRecordTO> record) {
        // A null list becomes empty, so the adapter reports zero rows and the empty view is shown.
        if (record == null) {
            record = new ArrayList<>();
        }
        RecordAdapter adapter = new RecordAdapter(mContext, record);
        mLotteryRecord.setAdapter(adapter);
        mLotteryRecordEmpty.setText(Html.fromHtml(mContext.getString(R.string.dcn_lottery_history_empty)));
        mLotteryRecord.setEmptyView(mLotteryRecordEmpty);
        mContentView.findViewById(R.id.dcn_lottery_record_title).setVisibility(View.VISIBLE);
        // Returning true for ACTION_MOVE consumes drags, so users cannot scroll the list by hand
        // and only the timer moves it. Other touch actions pass through.
        mLotteryRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        // Cancels any earlier timer so that repeated configuration loads do not stack scrollers.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        // Auto-scrolling starts only with two or more records. A single record simply stays in
        // view.
        if (record.size() > 1) {
            autoScrollTimer = new Timer();
            final List<LotteryRecordTO> tmpRecords = record;
            // Fires at once and then every 1500 ms on the timer's background thread. The post
            // moves the list work onto the UI thread, where views may be touched.
            autoScrollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mLotteryRecord.post(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter repeats the records three times. When the first visible
                            // row reaches the start of the third copy, the list jumps back to row
                            // 0, which shows the same record. Example: 4 records give 12 rows; at
                            // row 8 (8 % 4 = 0) it jumps to row 0, which holds record 0, so the
                            // jump is not visible.
                            if (mLotteryRecord.getFirstVisiblePosition() >= tmpRecords.size() * 2) {
                                mLotteryRecord.setSelection(0);
                            }
                            // Each tick scrolls one row up over 1000 ms, which finishes before the
                            // next 1500 ms tick.
                            mLotteryRecord.smoothScrollToPositionFromTop(mLotteryRecord.getFirstVisiblePosition() + 1, 0, 1000);
                        }
                    });
                }
            }, 0, 1500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks, so no further runnables are posted to the list after the fragment is
        // destroyed.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
    }

    /**
     * 请注意，子类一定要在setupViews中初始化mLotteryRecord
     */
    protected abstract void setupViews();

    /**
     * Called from loadDoLottery's success path once mLotteryRewardInfoTO has been set.
     */
    protected abstract void getLotteryResult();

    /**
     * Called from putProductBitmapAndNotifyOnFinish whenever products holds as many keys as there
     * are distinct award picUrls. A put that arrives after that point, such as the second award
     * sharing a URL, calls it again.
     */
    protected abstract void onUrlBitmapLoadFinish();

    /**
     * Layout resource inflated once in onCreateView.
     */
    protected abstract int getLayout();

    /**
     * 根据抽奖方式，设置相关抽奖状态
     * 
     * @param message 提示语
     */
    protected abstract void showResult(int type, String message);

    /**
     * 不同样式，显示抽奖信息
     */
    protected abstract void setCountsText();

    /**
     * 矫正各个控件显示位置
     */
    protected abstract void correctPosition();

    private void initData() {
        // Assumes arguments were set. Missing numeric keys read as 0 and a missing rule reads as
        // null, which makes showRuleDialog show its failure toast.
        Bundle mBundle = getArguments();
        mLotteryId = mBundle.getLong("KEY_LOTTERY_ID");
        mLotteryStyle = mBundle.getInt("KEY_LOTTERY_STYLE");
        mRule = mBundle.getString("KEY_LOTTERY_RULE");
        mFrom = mBundle.getInt("KEY_LOTTERY_FROM");
        mLotteryDrawId = mBundle.getLong("KEY_LOTTERY_DRAW_ID");
        // The user is read on each creation. Its mid and access token go into every request URL
        // built here.
        userTO = Util.getUserTO(mContext);
        mDefaultProductBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.dcn_lottery_product_default);
    }

    /**
     * Awards without a picture get the key TEMP_PIC_<id>, for example TEMP_PIC_17. All empty URLs
     * would otherwise share one map key in products. setBitmaps recognises the TEMP_PIC prefix and uses the default bitmap without any
     * network request.
     */
    protected void fillEmptyProductInfo() {
        List<LotteryProductInfo> awardTos = mLotteryInfoTO.getAwardTos();
        for (int i = 0; i < awardTos.size(); i++) {
            // Changes the award objects in place, so the placeholder key stays in mLotteryInfoTO
            // for loadBitmaps and for the distinct-URL count. It must run before setBitmaps, which
            // calls startsWith on every picUrl.
            if (TextUtils.isEmpty(awardTos.get(i).getPicUrl())) {
                awardTos.get(i).setPicUrl(TEMP_PIC + "_" + awardTos.get(i).getId());
            }
        }
    }

    protected void loadBitmaps() {
        // Looks up each award's picture by its picUrl. Call it only after onUrlBitmapLoadFinish,
        // because earlier calls fill mBitmaps with nulls for keys that have not arrived.
        List<LotteryProductInfo> awardTos = mLotteryInfoTO.getAwardTos();
        // Cleared first, so mBitmaps always has exactly one slot per award, in award order.
        mBitmaps.clear();
        for (int i = 0; i < awardTos.size(); i++) {
            Bitmap bitmap = products.get(awardTos.get(i).getPicUrl());
            mBitmaps.add(bitmap);
        }
    }

    protected void setBitmaps() {
        // Uses the shared ImageLoader, so a picture already in its cache can come back immediately
        // with a bitmap and be stored in the same call.
        ImageLoader imageLoader = BitmapBinder.getImageLoader(mContext);
        for (int i = 0; i < mLotteryInfoTO.getAwardTos().size(); i++) {
            final String picUrl = mLotteryInfoTO.getAwardTos().get(i).getPicUrl();
            // Placeholder keys get the default bitmap at once, with no network request.
            if (picUrl.startsWith(TEMP_PIC)) {
                putProductBitmapAndNotifyOnFinish(picUrl, mDefaultProductBitmap);
            } else {
                // Volley scales the decoded image to fit at most 90 by 90 pixels.
                imageLoader.get(picUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // The immediate call without a bitmap only means the load has started,
                        // so it is skipped.
                        if (isImmediate && (response == null || response.getBitmap() == null)) {
                            return;
                        }
                        // A later response with no bitmap is treated like an error. The award still
                        // gets the default image, so the completion count can advance.
                        if (response == null || response.getBitmap() == null) {
                            putProductBitmapAndNotifyOnFinish(picUrl, mDefaultProductBitmap);
                            return;
                        }
                        putProductBitmapAndNotifyOnFinish(picUrl, response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or decode failures also store the default bitmap, so one bad URL
                        // cannot keep onUrlBitmapLoadFinish from firing.
                        putProductBitmapAndNotifyOnFinish(picUrl, mDefaultProductBitmap);
                    }
                }, 90, 90);
            }
        }
    }

    /**
     * Completion is counted by distinct keys in products. onUrlBitmapLoadFinish fires only when
     * the map holds one entry per distinct award picUrl. Success, failure and the placeholder all
     * call this method, so every award must land here once. fillEmptyProductInfo gives empty URLs
     * unique keys, so each such award is counted on its own.
     */
    private void putProductBitmapAndNotifyOnFinish(String url, Bitmap bitmap) {
        products.put(url, bitmap);
        // Rebuilt on every call, so duplicate URLs collapse. Example: awards with keys a, b, a
        // give two distinct keys, and completion fires once a and b are both stored.
        Set<String> urls = new HashSet<>();
        for (LotteryProductInfo info : mLotteryInfoTO.getAwardTos()) {
            urls.add(info.getPicUrl());
        }
        // Comparing sizes relies on products holding only keys of the current awards.
        if (products.size() == urls.size()) {
            onUrlBitmapLoadFinish();
        }
    }

    /**
     * 获取抽奖配置信息，校验样式规则后显示奖品、次数和中奖记录
     */
    protected void loadLotteryInfo() {
        // The info area stays hidden until a valid configuration arrives, so a failed load never
        // shows stale or empty values.
        infoLayout.setVisibility(View.GONE);
        showWaitProgress(null, null, false);
        Uri lotteryInfo = UriHelper.getLotteryInfo(mContext, userTO.getMid(), mLotteryId);
        // POST request whose parameters are carried in the built URL. The response is parsed into
        // LotteryTO.
        GsonRequest<LotteryTO> request = new GsonRequest<LotteryTO>(GsonRequest.Method.POST,
                lotteryInfo.toString(), new Response.Listener<LotteryTO>() {
                    @Override
                    public void onResponse(LotteryTO response) {
                        dismissProgress();
                        // The style checks run before the generic code check. Because isNineRule
                        // and isWheelRule return false on a null response, a null response for
                        // styles 1 to 6 shows the rule-config failure message instead of an empty
                        // one.
                        if (isNineStyle() && !isNineRule(response)) {
                            showResult(10004,
                                    getResources().getString(R.string.dcn_lottery_lottery_rule_config_failed));
                            return;
                        }
                        if (isWheelStyle() && !isWheelRule(response)) {
                            showResult(10004,
                                    getResources().getString(R.string.dcn_lottery_lottery_rule_config_failed));
                            return;
                        }
                        // Styles outside 1 to 6 skip the award-count checks and reach only this
                        // test. A code other than 1 shows the server's message.
                        if (response == null || response.getCode() != 1 || response.getData().getInfo() == null) {
                            showResult(10004, response == null ? "" : response.getMsg());
                            return;
                        }
                        infoLayout.setVisibility(View.VISIBLE);
                        mLotteryInfoTO = response.getData().getInfo();
                        rewardCount = response.getData().getInfo().getAwardTos().size();
                        mCurrentTimes = response.getData().getTimes();
                        mCoin = response.getData().getInfo().getPrice();
                        // Order matters here: placeholder keys must exist before setBitmaps calls
                        // startsWith on them, and setCountsText reads mCurrentTimes and mCoin,
                        // which were set just above.
                        fillEmptyProductInfo();
                        setBitmaps();
                        setCountsText();
                        loadRecord(response.getData().getRecord());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure shows result type 10004 with no message plus an error
                        // toast, and leaves infoLayout hidden.
                        showResult(10004, "");
                        Toast.makeText(mContext, getResources().getString(R.string.dcn_lottery_error), Toast.LENGTH_LONG).show();
                        dismissProgress();
                    }
                }, null, LotteryTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * 获取抽奖内容信息，并获得抽奖表现
     */
    protected void loadDoLottery() {
        // Set before the request is queued and cleared in both the success and error callbacks.
        isStartLottery = true;
        // The draw request carries the access token, unlike the configuration request.
        Uri doLottery = UriHelper.getDoLottery(mContext, userTO.getMid(), mLotteryId,
                userTO.getAccessToken());
        GsonRequest<LotteryRewardTO> request = new GsonRequest<LotteryRewardTO>(GsonRequest.Method.POST,
                doLottery.toString(), new Response.Listener<LotteryRewardTO>() {
                    @Override
                    public void onResponse(LotteryRewardTO response) {
                        isStartLottery = false;
                        if (response == null) {
                            showResult(10004, "服务端异常！");
                            return;
                        }
                        // The server message is compared as literal text. This one selects result
                        // type 10005, which gotoBindingPhone pairs with, and any change in the
                        // server's wording moves the response to a later branch.
                        if (response.getMsg().equalsIgnoreCase("请先绑定手机再参与活动")) {
                            showResult(10005,
                                    response.getMsg());
                            return;
                        } else if (response.getMsg().equals(
                                getResources().getString(R.string.dcn_lottery_coin_tips))) {
                            showResult(10004,
                                    response.getMsg());
                            if (response.getData() != null) {
                                final String chargeUrl = response.getData().getChargeUrl();
                                final String missionUrl = response.getData().getMissionUrl();
                                showNoCoinDialog(chargeUrl, missionUrl);
                            }
                            return;
                        } else if (response == null || response.getCode() != 1) {
                            showResult(10004, response.getMsg());
                            return;
                        }
                        // Only a code-1 response reaches this point. The stored reward is what
                        // getLotteryResult and dealLotteryResult read.
                        mLotteryRewardInfoTO = response.getData();
                        getLotteryResult();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isStartLottery = false;
                        showResult(10004, "");
                        Toast.makeText(mContext, getResources().getString(R.string.dcn_lottery_error), Toast.LENGTH_LONG).show();
                    }
                }, null, LotteryRewardTO.class);
        RequestManager.startRequest(mContext, request);
        // Logged when the request is queued, whatever its outcome turns out to be.
        StatUtil.logDynStatEvent(mContext, "PB", "" + mLotteryId);
    }

    /**
     * 获取抽奖奖品
     */
    protected void getLotteryProduct() {
        showWaitProgress(null, null, false);
        // Needs a prior successful draw: the merchandise id and winner result id come from
        // mLotteryRewardInfoTO.
        Uri lotteryProduct = UriHelper.getLotteryProduct(mContext, userTO.getAccessToken(), userTO.getMid(), mLotteryId, mLotteryRewardInfoTO.getMerchandise().getId(),
                mLotteryRewardInfoTO.getWinnerResultId());
        GsonRequest<LotteryGetTO> request = new GsonRequest<LotteryGetTO>(GsonRequest.Method.POST,
                lotteryProduct.toString(), new Response.Listener<LotteryGetTO>() {
                    @Override
                    public void onResponse(LotteryGetTO response) {
                        dismissProgress();
                        // Code 1 means the prize was claimed and shows type 10001. Anything else,
                        // including a null response, shows type 10004 with an error toast.
                        if (response == null || response.getCode() != 1) {
                            Toast.makeText(mContext, getResources().getString(R.string.dcn_lottery_get_lottery_error), Toast.LENGTH_LONG).show();
                            showResult(10004, "");
                            return;
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.dcn_lottery_get_lottery), Toast.LENGTH_LONG).show();
                            showResult(10001, "");
                            return;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showResult(10004, "");
                        Toast.makeText(mContext, getResources().getString(R.string.dcn_lottery_get_lottery_error), Toast.LENGTH_LONG).show();
                        dismissProgress();
                    }
                }, null, LotteryGetTO.class);
        RequestManager.startRequest(mContext, request);
    }

    protected void gotoUrl(String url) {
        // Null or empty URLs do nothing. gotoMission and gotoCharging follow the same rule and
        // send the same extras.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Opens the in-app web activity full screen with position value 5.
        Intent intent = new Intent(getActivity(), InnerSdkActivity.class);
        intent.putExtra("KEY_LINK", url);
        intent.putExtra("KEY_POSITION", 5);
        intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
        startActivity(intent);
    }

    protected void gotoMission(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getActivity(), InnerSdkActivity.class);
        intent.putExtra("KEY_LINK", url);
        intent.putExtra("KEY_POSITION", 5);
        intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
        startActivity(intent);
    }

    protected void gotoCharging(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getActivity(), InnerSdkActivity.class);
        intent.putExtra("KEY_LINK", url);
        intent.putExtra("KEY_POSITION", 5);
        intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
        startActivity(intent);
    }

    protected void gotoCustom() {
        // Opens the support chat with position value 22, the same value used for the binding and
        // claim pages.
        Intent intent = new Intent(getActivity(), InnerSdkActivity.class);
        intent.putExtra("KEY_LINK", REWARD_CUSTOMER);
        intent.putExtra("KEY_POSITION", 22);
        intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
        startActivity(intent);
    }

    protected void gotoBindingPhone() {
        Intent intent = new Intent(getActivity(), InnerSdkActivity.class);
        // The bind-phone address comes from UriHelper without any user parameters.
        intent.putExtra("KEY_LINK", UriHelper.getBindPhoneUrl());
        intent.putExtra("KEY_POSITION", 22);
        intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
        startActivity(intent);
    }

    /**
     * 处理中奖结果
     */
    protected void dealLotteryResult() {
        // Physical goods and mobile data prizes open a claim web page built from the lottery,
        // user, style, source, award thing id, draw id, category, winner result id and token.
        if (mLotteryRewardInfoTO.getMerchandise().getCategory().equals("REAL")
                || mLotteryRewardInfoTO.getMerchandise().getCategory().equals("Mobile_Data_Traffic")) {
            Intent intent = new Intent(getActivity(), InnerSdkActivity.class);
            intent.putExtra("KEY_LINK", UriHelper.getLotteryRealtUrl(mContext, mLotteryId,
                    userTO.getMid(), mLotteryStyle, mFrom, mLotteryRewardInfoTO.getAward().getThingId(), mLotteryDrawId,
                    mLotteryRewardInfoTO.getMerchandise().getCategory(), mLotteryRewardInfoTO.getWinnerResultId(),
                    userTO.getAccessToken()));
            intent.putExtra("KEY_POSITION", 22);
            intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
            // The page is opened for a result so that onActivityResult can report success or
            // failure.
            startActivityForResult(intent, REQUEST_CODE_GET_REWARD);
        } else if (mLotteryRewardInfoTO.getMerchandise().getCategory()
                .equals("RED_PACKET")) {
            Intent intent = new Intent(getActivity(), InnerSdkActivity.class);
            intent.putExtra("KEY_LINK", UriHelper.getLotteryGetWexinUrl(mContext, mLotteryId,userTO.getMid(),
                    mLotteryStyle, mFrom, mLotteryRewardInfoTO.getAward().getThingId(), mLotteryDrawId, 
                    mLotteryRewardInfoTO.getMerchandise().getCategory(), mLotteryRewardInfoTO.getWinnerResultId(),
                    userTO.getAccessToken()));
            intent.putExtra("KEY_POSITION", 22);
            intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
            startActivityForResult(intent, REQUEST_CODE_GET_REWARD);
        } else {
            // All other categories are claimed directly through getLotteryProduct, with no web
            // page.
            getLotteryProduct();
        }
    }

    protected void showRuleDialog() {
        // The rule text comes from the arguments and is rendered as HTML.
        if (!TextUtils.isEmpty(mRule)) {
            View content = LayoutInflater.from(mContext).inflate(R.layout.dcn_dialog_lottery_rule, null);
            TextView title = (TextView) content.findViewById(R.id.dcn_title);
            title.setText("抽奖规则");
            TextView tv = (TextView) content.findViewById(R.id.dcn_content);
            tv.setText(Html.fromHtml(mRule));
            WelfareCommonDialog.showDialog(getActivity(), content, false);
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.dcn_lottery_lottery_rule_failed), Toast.LENGTH_LONG)
                    .show();
        }
    }

    protected void showNoCoinDialog(final String chargeUrl, final String missionUrl) {
        // The mission link and the shopping link each open their URL through the empty-check
        // helpers, so a missing URL makes that link do nothing.
        View content = LayoutInflater.from(mContext).inflate(R.layout.dcn_lottery_no_coin, null);
        TextView mission = (TextView) content.findViewById(R.id.dcn_lottery_content_mission);
        TextView shopping = (TextView) content.findViewById(R.id.dcn_lottery_content_shopping);
        mission.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMission(missionUrl);
            }
        });
        shopping.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCharging(chargeUrl);
            }
        });
        WelfareCommonDialog.showDialog(getActivity(), content, false);
    }

    protected void showRewardHistoryDialog() {
        // The progress spinner is dismissed in both callbacks of requestHis.
        showWaitProgress(null, null, false);
        Uri lotteryRewardHistory = UriHelper.getLotteryRewardHistory(mContext, userTO.getMid(), mLotteryId);
        new StringRequest(lotteryRewardHistory.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("LotteryHistory", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // POST request parsed into LotteryHistoryTO. A code other than 1 shows a toast carrying
        // the server message, and no dialog opens.
        GsonRequest<LotteryHistoryTO> requestHis = new GsonRequest<LotteryHistoryTO>(GsonRequest.Method.POST,
                lotteryRewardHistory.toString(), new Response.Listener<LotteryHistoryTO>() {
                    @Override
                    public void onResponse(LotteryHistoryTO response) {
                        dismissProgress();
                        if (response == null || response.getCode() != 1) {
                            Toast.makeText(mContext, "获取中奖记录失败：" + (response == null ? "" : response.getMsg()), Toast.LENGTH_LONG).show();
                            return;
                        }
                        View content = LayoutInflater.from(mContext).inflate(R.layout.dcn_lottery_reward_history, null);
                        ((TextView) content.findViewById(R.id.dcn_title)).setText("我的中奖记录");
                        ((TextView) content.findViewById(R.id.dcn_lottery_hint)).setText(
                                Html.fromHtml(getString(R.string.dcn_lottery_reward_history_hint)));
                        ((Button) content.findViewById(R.id.dcn_lottery_look_reward))
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        gotoUrl("https://rewards.example/my/index.html?record=3");
                                    }
                                });
                        // The records come from the response data. The empty check below picks
                        // which of the two areas to hide.
                        final List<LotteryHistoryItemTO> historyItemTOList = response.getData().getmRecord();
                        ListView listView = (ListView) content.findViewById(R.id.dcn_lottery_history_list);
                        // With no records the data area is made invisible and the no-history view
                        // stays shown; otherwise the no-history view is removed.
                        if (historyItemTOList.size() == 0) {
                            content.findViewById(R.id.dcn_lottery_history_data).setVisibility(View.INVISIBLE);
                        } else {
                            content.findViewById(R.id.dcn_lottery_no_history).setVisibility(View.GONE);
                        }
                        // Anonymous adapter over the fetched list. getItem and getItemId both
                        // return the position itself.
                        listView.setAdapter(new BaseAdapter() {

                            @Override
                            public int getCount() {
                                return historyItemTOList.size();
                            }

                            @Override
                            public Object getItem(int position) {
                                return position;
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Rows are inflated once and reused; the text fields are looked up
                                // again on every bind.
                                if (convertView == null) {
                                    convertView = LayoutInflater.from(mContext).inflate(R.layout.dcn_lottery_reward_history_item,
                                            null);
                                }
                                TextView time = (TextView) convertView.findViewById(R.id.dcn_lottery_win_time);
                                TextView thing = (TextView) convertView.findViewById(R.id.dcn_lottery_win_thing);
                                TextView status = (TextView) convertView.findViewById(R.id.dcn_lottery_win_status);

                                final LotteryHistoryItemTO itemData = historyItemTOList.get(position);
                                // The win time is formatted as year/month/day by getDateString.
                                time.setText(getDateString(itemData.getWinTime()));
                                thing.setText(itemData.getThingName());
                                // Maps the four known status codes to display text. Any other
                                // value keeps the default unknown-status text.
                                String tempStatus = itemData.getThingStatus();
                                String statusCopy = "未知状态";
                                if (tempStatus.equals("NOT_SEND")) {
                                    statusCopy = "待发放";
                                } else if (tempStatus.equals("NEED_ADDRESS")) {
                                    statusCopy = "立即兑奖";
                                } else if (tempStatus.equals("HAS_SEND")) {
                                    statusCopy = "已发货";
                                } else if (tempStatus.equals("SEND_FAILURE")) {
                                    statusCopy = "发货失败";
                                }
                                status.setText(statusCopy);
                                // Tapping a row's status opens a win-details page for that
                                // record's id.
                                status.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        String url = "https://rewards.example/cj/goldLottery/winDetails.html?winnerResultId="
                                                + itemData.getId();
                                        gotoUrl(url);
                                    }
                                });
                                return convertView;
                            }
                        });
                        WelfareCommonDialog.showDialog(getActivity(), content, false);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showResult(10004, "");
                        Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_LONG).show();
                        dismissProgress();
                    }
                }, null, LotteryHistoryTO.class);
        RequestManager.startRequest(mContext, requestHis);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when the returned result code equals REQUEST_CODE_GET_REWARD and data is
        // present. The boolean extra then picks result type 10001 or 10004.
        if (resultCode == REQUEST_CODE_GET_REWARD && data != null) {
            boolean isSuccess = data.getBooleanExtra(GET_REWARD_KEY, false);
            if (isSuccess) {
                showResult(10001, "");
            } else {
                showResult(10004,
                        getResources().getString(R.string.dcn_lottery_get_lottery_error));
            }
        }
    }

    private boolean isWheelStyle() {
        // True for styles 1, 2 and 3.
        if (mLotteryStyle == 1 || mLotteryStyle == 2
                || mLotteryStyle == 3) {
            return true;
        }
        return false;
    }

    private boolean isNineStyle() {
        // True for styles 4, 5 and 6.
        if (mLotteryStyle == 4 || mLotteryStyle == 5
                || mLotteryStyle == 6) {
            return true;
        }
        return false;
    }

    private boolean isWheelRule(LotteryTO response) {
        // A missing response, data, info or award list fails the check.
        if (response == null || response.getData() == null || response.getData().getInfo() == null) {
            return false;
        }
        if (response.getData().getInfo().getAwardTos() == null) {
            return false;
        }
        // A wheel style needs an even award count from 4 to 10. Example: 6 awards pass, while 5
        // (odd) and 12 (above 10) fail.
        if ((mLotteryStyle == 1 || mLotteryStyle == 2
                || mLotteryStyle == 3)
                && (response.getData().getInfo().getAwardTos().size() % 2) == 0
                && response.getData().getInfo().getAwardTos().size() >= 4
                && response.getData().getInfo().getAwardTos().size() <= 10) {
            return true;
        }
        return false;
    }

    private boolean isNineRule(LotteryTO response) {
        if (response == null || response.getData() == null || response.getData().getInfo() == null
                || response.getData().getInfo().getAwardTos() == null) {
            return false;
        }
        // A nine style needs exactly 8 awards; for example, 9 awards fail.
        if ((mLotteryStyle == 4 || mLotteryStyle == 5
                || mLotteryStyle == 6)
                && response.getData().getInfo().getAwardTos().size() == 8) {
            return true;
        }
        return false;
    }

    private void setRecordPosition() {
        // The cast requires the record list's parent to be a LinearLayout. The existing parameters
        // are changed in place.
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams)
                mLotteryRecord.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait gets a 10 dp bottom margin, converted to pixels; landscape gets none.
            mLayoutParams.bottomMargin = Util.dip2px(mContext, 10);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutParams.bottomMargin = 0;
        }
    }

    private void setOtherPosition() {
        // The new parameters go on mOtherView's parent, which therefore has to sit inside a
        // RelativeLayout.
        ViewGroup parent = (ViewGroup) mOtherView.getParent();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams mLayoutParams =
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
            // In portrait the block sits under the lottery container.
            mLayoutParams.addRule(RelativeLayout.BELOW, R.id.dcn_lottery_container);
            parent.setLayoutParams(mLayoutParams);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams mLayoutParams =
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // In landscape it sits under the banner and to the left of the container.
            mLayoutParams.addRule(RelativeLayout.BELOW, R.id.dcn_lottery_banner);
            mLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.dcn_lottery_container);
            parent.setLayoutParams(mLayoutParams);
        }
    }

    private void setBannerPositionAndBackground() {
        // Despite the method name, only the banner's size and placement change here; setBackground
        // sets the images.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the banner is 100 dp tall and centred horizontally.
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    Util.dip2px(mContext, 100));
            mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mLotteryBanner.setLayoutParams(mLayoutParams);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the banner is 130 dp tall, with a 50 dp left margin and an 18 dp top
            // margin and no centring rule.
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    Util.dip2px(mContext, 130));
            mLayoutParams.setMargins(Util.dip2px(mContext, 50), Util.dip2px(mContext, 18), 0, 0);
            mLotteryBanner.setLayoutParams(mLayoutParams);
        }
    }

    protected void dismissOrShowBannerAndOther(int type) {
        // type is a View visibility constant. The same value goes to the banner, the counts text,
        // the other view and that view's parent.
        mLotteryBanner.setVisibility(type);
        mLotteryCounts.setVisibility(type);
        mOtherView.setVisibility(type);
        ((View) mOtherView.getParent()).setVisibility(type);
    }

    private void setBackground() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Styles are paired so that n and n + 3 share artwork (1 and 4, 2 and 5, 3 and 6). Any
            // other value leaves the background and banner unchanged.
            switch (mLotteryStyle) {
            case 1:
            case 4:
                mLotteryLayout.setBackgroundResource(R.drawable.dcn_lottery_bg_style_ver_1);
                mLotteryBanner.setImageResource(R.drawable.dcn_lottery_banner_style_ver_1);
                break;
            case 2:
            case 5:
                mLotteryLayout.setBackgroundResource(R.drawable.dcn_lottery_bg_style_ver_2);
                mLotteryBanner.setImageResource(R.drawable.dcn_lottery_banner_style_ver_2);
                break;
            case 3:
            case 6:
                mLotteryLayout.setBackgroundResource(R.drawable.dcn_lottery_bg_style_ver_3);
                mLotteryBanner.setImageResource(R.drawable.dcn_lottery_banner_style_ver_3);
                break;
            default:
                break;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses the horizontal variants of the same pairs.
            switch (mLotteryStyle) {
            case 1:
            case 4:
                mLotteryLayout.setBackgroundResource(R.drawable.dcn_lottery_bg_style_hor_1);
                mLotteryBanner.setImageResource(R.drawable.dcn_lottery_banner_style_hor_1);
                break;
            case 2:
            case 5:
                mLotteryLayout.setBackgroundResource(R.drawable.dcn_lottery_bg_style_hor_2);
                mLotteryBanner.setImageResource(R.drawable.dcn_lottery_banner_style_hor_2);
                break;
            case 3:
            case 6:
                mLotteryLayout.setBackgroundResource(R.drawable.dcn_lottery_bg_style_hor_3);
                mLotteryBanner.setImageResource(R.drawable.dcn_lottery_banner_style_hor_3);
                break;
            default:
                break;
            }
        }
    }

    protected void setPosition() {
        // correctPosition runs last, so a subclass's adjustments override the base layout
        // parameters set just before it.
        setRecordPosition();
        setBannerPositionAndBackground();
        setOtherPosition();
        setBackground();
        correctPosition();
    }

    private String getDateString(long time) {
        // A new formatter is built per call, using the default locale and time zone. time is epoch
        // milliseconds, and on an exception null is returned.
        try {
            Date date = new Date(time);
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            return format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Repeats the record list so that loadRecord's timer can scroll through it continuously and
     * wrap around.
     */
    private static class RecordAdapter extends BaseAdapter {

        /**
         * Three copies: loadRecord jumps back at the start of the third copy, which leaves that
         * copy as a buffer for the smooth scroll in progress.
         */
        private static final int MULTIPLIER = 3;

        private Context context;

        private List<LotteryRecordTO> data;

        public RecordAdapter(Context context, List<LotteryRecordTO> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            // An empty or null list yields zero rows, so the list shows its empty view.
            if (data == null || data.isEmpty()) {
                return 0;
            }
            return data.size() * MULTIPLIER;
        }

        @Override
        public LotteryRecordTO getItem(int position) {
            // getCount() / MULTIPLIER is the original size, so positions wrap. Example: with 4
            // records, position 9 maps to 9 % 4 = 1.
            return data.get(position % (getCount() / MULTIPLIER));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView nickname;
            TextView thingName;
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.dcn_lottery_record_item, null, false);
                nickname = (TextView) view.findViewById(R.id.dcn_lottery_record_nickname);
                thingName = (TextView) view.findViewById(R.id.dcn_lottery_record_thingname);
            } else {
                nickname = (TextView) view.findViewById(R.id.dcn_lottery_record_nickname);
                thingName = (TextView) view.findViewById(R.id.dcn_lottery_record_thingname);
            }
            LotteryRecordTO record = getItem(position);
            String nicknameStr = record.getNickName();
            // Records without a nickname show a fixed anonymous label.
            if (TextUtils.isEmpty(nicknameStr)) {
                nicknameStr = "匿名用户";
            }
            if (!TextUtils.isEmpty(nicknameStr)) {
                // The nickname is cut to fit 100 dp, measured with the nickname view's own paint,
                // and ends in an ellipsis.
                nicknameStr = (String) TextUtils.ellipsize(nicknameStr, nickname.getPaint(), Util.dip2px(context, 100), TextUtils.TruncateAt.END);
            }
            String thingNameStr = record.getThingName();
            nickname.setText(nicknameStr);
            thingName.setText(thingNameStr);
            return view;
        }

        private String getDateString(long time) {
            try {
                Date date = new Date(time);
                DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                return format.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
