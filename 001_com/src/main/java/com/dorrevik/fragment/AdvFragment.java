/*
 * Shows a dialog of advertisement images in a recycling pager with page dots and a detail button.
 * openAdvFragment packs the list and trigger point into arguments; onCreateView reads them once
 * and builds the views. Closing by button or back key records, for each ad, a time two days ahead
 * under a key chosen by the trigger point, then calls the global ad-finish callback.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.LotteryUtil;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.IndexView;
import com.dorrevik.widget.RecycleViewPager;
import com.dorrevik.widget.RecycleViewPagerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 广告
 */
public class AdvFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated once and reused across onCreateView calls; the view fields below are bound to it in
     * setupViews.
     */
    private View mContentView;
    private LayoutInflater mInflater;
    /**
     * Trigger point from openAdvFragment: 1 and 2 pick their own preference keys, any other value
     * the exit key.
     */
    private int mPoint;
    private RecycleViewPager advViewPager;
    private IndexView indexView;
    private Button detailButton;
    private List<AdvTO> advList;
    private RecycleViewPagerUtils recycleViewPagerUtils;
    private boolean isInitView = false;

    public AdvFragment(IDialogFragmentContainer container) {
        super(container);
    }

    /**
     * The same list and TYPE are stored twice: under _data and _point for onCreateView, and under
     * KEY_ names in extras, with KEY_POSITION fixed at 4.
     */
    public static void openAdvFragment(Activity activity, int TYPE, ArrayList<AdvTO> advList) {
        if (activity == null) return;

        Bundle data = new Bundle();
        data.putParcelableArrayList("_data", advList);
        data.putInt("_point", TYPE);
        Bundle extras = new Bundle();
        extras.putInt("KEY_POSITION", 4);
        extras.putParcelableArrayList("KEY_ADV", advList);
        extras.putInt("KEY_POINT", TYPE);
        show(activity, AdvFragment.class, data, extras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        if (mContentView == null) {
            advList = getArguments().getParcelableArrayList("_data");
            mPoint = getArguments().getInt("_point");
            mContentView = inflater.inflate(R.layout.dcn_adv_layout, null);
            setupViews();
        }
        // A reused view can still be attached to its old parent, and a view may have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void setupViews() {

        // Forces the dialog width from a dimension and centers it, creating layout params when the
        // inflated root has none, since it was inflated with a null parent.
        int width = (int) mContext.getResources().getDimension(R.dimen.dcn_dialog_common_width);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.CENTER;
        mContentView.setLayoutParams(params);

        mContentView.findViewById(R.id.dcn_adv_fl_close).setOnClickListener(this);
        advViewPager = (RecycleViewPager) mContentView.findViewById(R.id.dcn_adv_vp);
        recycleViewPagerUtils = new RecycleViewPagerUtils();
        RecycleViewPagerUtils.ViewCreator viewCreator = new RecycleViewPagerUtils.ViewCreator() {
            @Override
            public View getItem(int position) {
                // Pages are built on demand; position indexes advList directly, so the pager's
                // count must equal advList.size().
                NetworkImageView networkImageView = (NetworkImageView) mInflater
                        .inflate(R.layout.dcn_adv_rniv_item, null, false);
                AdvTO advTO = advList.get(position);
                BitmapBinder.bindNetImage(mContext, networkImageView, advTO.getPic(),R.drawable.dcn_image_default_1,false);
                return networkImageView;
            }
        };
        recycleViewPagerUtils.initViewPager(mContext, advViewPager, viewCreator, advList.size(), new RecycleViewPagerUtils.OnViewPagerClickListener() {
                    @Override
                    public void onPositionChange(int position) {
                        if (advList.size() >= 2) indexView.setSelection(position);
                    }

                    @Override
                    public void onClick(int position) {

                    }
                });

        indexView = (IndexView) mContentView.findViewById(R.id.dcn_index);
        if (advList.size() < 2) {
            indexView.setVisibility(View.GONE);
        } else {
            indexView.setChildNum(advList.size());
        }
        detailButton = (Button) mContentView.findViewById(R.id.dcn_detail);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad currently shown decides the action: a positive lottery id opens that
                // lottery, otherwise its URL or scheme URL; either way a KA event with the ad id
                // is logged.
                int index = recycleViewPagerUtils.getCurrentItem();
                AdvTO advTO = advList.get(index);
                if (advTO.getLottery_id() > 0) {
                    LotteryUtil.gotoLottery(mContext, floatFragment, advTO.getLottery_id(), advTO.getId());
                } else {
                    SchemeUtil.openUrl(mContext, advTO.getUrl(), advTO.getSchemeUrl());
                }

                StatUtil.logDynStatEvent(mContext, "KA", String.valueOf(advTO.getId()));
            }
        });

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dcn_adv_fl_close) {
            finishAd();
            finish();
        }
    }

    private void finishAd() {
        // Example: an ad with id 7 closed at point 2 writes dj_key_login_next_trigger_time_7.
        if (mPoint == 1) {
            saveAdvNextTriggerTime("dj_key_init_next_trigger_time_");
        } else if (mPoint == 2) {
            saveAdvNextTriggerTime("dj_key_login_next_trigger_time_");
        } else {
            saveAdvNextTriggerTime("dj_key_exit_next_trigger_time_");
        }
        callAdvFinishCallback();
    }

    private void saveAdvNextTriggerTime(String key) {
        // One timestamp is shared by every ad in the list, so they all come due together.
        long nextTriggerTime = calculateNextTriggerTime(2);
        Iterator iterator = advList.iterator();
        while (iterator.hasNext()) {
            Util.sharedPreferencesSave(key + ((AdvTO) iterator.next()).getId(), nextTriggerTime, mContext);
        }
    }

    private void callAdvFinishCallback() {
        if (ConstantsListener.advCallbackListener != null) {
            // 2000 and an empty message go to whichever listener ConstantsListener holds; nothing
            // happens when none is set.
            ConstantsListener.advCallbackListener.callback(2000, "");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back records the next trigger time just as the close button does, then lets BaseFragment
        // handle the key.
        finishAd();
        return super.onBackPressed();
    }

    /**
     * 计算下次触发时间（当前时间加上指定天数）
     */
    private long calculateNextTriggerTime(int days) {
        // days*24*60*60 is computed as int, then widened by 1000L: 2 days adds 172800*1000 =
        // 172,800,000 ms to now.
        return System.currentTimeMillis() + days * 24 * 60 * 60 * 1000L;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
