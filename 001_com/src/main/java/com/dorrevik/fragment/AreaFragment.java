/*
 * Hosts a two-tab area, a video list and an information list, shown one at a time in a child
 * container. Tapping a tab title moves the underline, remembers the choice in isShowVideo and
 * swaps in a freshly built child; onResume rebuilds the remembered tab. showFragment works with
 * either the support or the platform child fragment manager, wrapping each child BaseFragment in a
 * matching dialog-fragment container.
 */
package com.dorrevik.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.fragment.base.AndroidAppDialogFragment;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.base.SupportV4DialogFragment;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.download.AsyncImageLoader;

public class AreaFragment extends BaseFragment implements View.OnClickListener {

    private ViewGroup mContentView;
    /**
     * Which tab onResume rebuilds; video by default.
     */
    private boolean isShowVideo = true;

    /**
     * Last child added, so the next showFragment can remove its container before adding a new one.
     */
    private BaseFragment currentFragment;

    private View videoLine, informationLine;
    private TextView titleVideo, titleInformation;
    private LinearLayout titleContainer;

    public AreaFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            // Inflated once; later calls return the same view detached from its old parent.
            mContentView = (ViewGroup) inflater.inflate(R.layout.dcn_area_layout, container, false);
            setupViews();
        }

        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void setupViews() {
        videoLine = mContentView.findViewById(R.id.dcn_video_line);
        informationLine = mContentView.findViewById(R.id.dcn_information_line);
        titleVideo = (TextView) mContentView.findViewById(R.id.dcn_title_video);
        titleInformation = (TextView) mContentView.findViewById(R.id.dcn_title_information);
        titleContainer = (LinearLayout) mContentView.findViewById(R.id.dcn_title_container);

        titleVideo.setOnClickListener(this);
        titleInformation.setOnClickListener(this);
        titleContainer.setOnClickListener(this);

        AsyncImageLoader loader = new AsyncImageLoader(mContext);
        // The title background comes from a locally cached image whose URL is stored in
        // preferences under dj_float_title_pic_url; with none cached the layout's own background
        // stays.
        Drawable drawable = loader.getDrawbleFromLocal(Util.getFromSharedPreferences("dj_float_title_pic_url", mContext, null));
        if (drawable != null) {
            titleContainer.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == titleVideo.getId()) {
            // Repeated taps that Util.isFastDoubleClick flags are ignored before any fragment is
            // rebuilt.
            if (Util.isFastDoubleClick()) {
                return;
            }
            isShowVideo = true;
            videoLine.setVisibility(View.VISIBLE);
            informationLine.setVisibility(View.INVISIBLE);
            showFragment(1);
        } else if (v.getId() == titleInformation.getId()) {
            if (Util.isFastDoubleClick()) {
                return;
            }
            isShowVideo = false;
            videoLine.setVisibility(View.INVISIBLE);
            informationLine.setVisibility(View.VISIBLE);
            showFragment(2);
        } else if (v.getId() == titleContainer.getId()) {
            Log.e("", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a new child instance for the remembered tab and removes the previous
        // one.
        if (isShowVideo) {
            showFragment(1);
        } else {
            showFragment(2);
        }
    }

    private void showFragment(int index) {
        BaseFragment fragment;
        // Both branches take the same steps with the matching fragment API: remove the old
        // container, log B016 or B017, add the new child's container tagged with its class name,
        // and commit.
        if (isSupportV4()) {
            FragmentTransaction transaction = getSupportChildFragmentManager().beginTransaction();
            SupportV4DialogFragment supportV4DialogFragment = new SupportV4DialogFragment();
            if (currentFragment != null) {
                // The container is what the manager holds as a Fragment, so it, not the
                // BaseFragment, is what gets removed and added.
                transaction.remove((Fragment) currentFragment.getContainer());
            }
            if (index == 1) { // 视频
                StatUtil.logStatEvent(getContext(), "B016");
                fragment = new VideoListNewFragment(supportV4DialogFragment);

            } else {//资讯
                StatUtil.logStatEvent(getContext(), "B017");
                fragment = new InformationListFragment(supportV4DialogFragment);
            }
            transaction.add(R.id.dcn_fragment_content, (Fragment) fragment.getContainer(), fragment.getClass().getName());
            fragment.setFloatFragment(floatFragment);
            // commitAllowingStateLoss lets the swap happen even after state has been saved, at the
            // cost of losing it on restore.
            transaction.commitAllowingStateLoss();
        } else {
            android.app.FragmentTransaction transaction = getAppChildFragmentManager().beginTransaction();
            AndroidAppDialogFragment androidAppDialogFragment = new AndroidAppDialogFragment();
            if (currentFragment != null) {
                transaction.remove((android.app.Fragment) currentFragment.getContainer());
            }
            if (index == 1) { // 视频
                StatUtil.logStatEvent(getContext(), "B016");
                fragment = new VideoListNewFragment(androidAppDialogFragment);

            } else {//资讯
                StatUtil.logStatEvent(getContext(), "B017");
                fragment = new InformationListFragment(androidAppDialogFragment);
            }
            transaction.add(R.id.dcn_fragment_content, (android.app.Fragment) fragment.getContainer(), fragment.getClass().getName());
            fragment.setFloatFragment(floatFragment);
            transaction.commitAllowingStateLoss();
        }

        // Recorded after either branch so the next call removes this child whichever manager added
        // it.
        currentFragment = fragment;
    }

}
