/*
 * Shows a VIP detail panel for the signed-in user: the current level badge, the points progress
 * toward a level, and a paged list of privileges for whichever level is on display. onCreateView
 * loads the cached VIP info and the per-level privilege list, fetching the list over the network
 * when the cache is empty, then builds the views once. The arrow buttons change currentDisplayVip,
 * which drives setVipLevel for the badges and setCurrentDialayPrivilegeVip for the privileges,
 * status, progress and pager. Every branch depends on isChannelUser, which picks the level cap,
 * the cache key, the skins and the statistics event codes.
 */
package com.dorrevik.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.data.to.InitVipPrivilegeTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.VipDetailTO;
import com.dorrevik.data.to.VipInfoTO;
import com.dorrevik.data.to.VipPrivilegeTO;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.AccountUmid;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.ResourceUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.ArrowButton;
import com.dorrevik.widget.IndexView;
import com.dorrevik.widget.LineSelectView;
import com.dorrevik.widget.vollyextend.CircleRoundImageView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog-style fragment whose root view is inflated once and reused each time the container asks
 * for it; buttons close it or hand a URL to floatFragment before closing.
 */
public class VipDetailFragment extends BaseFragment {

    /**
     * Cached VIP state for this account; supplies the user's own level, points and next threshold
     * used in every comparison below.
     */
    private VipInfoTO vipInfoTO;

    private RelativeLayout rl_content;
    private Button btn_close;
    private ImageView iv_preLevel, iv_nextLevel;
    private ImageView iv_preVipLevel, iv_currentVipLevel, iv_nextVipLevel;
    private TextView tv_vipProgress, tv_vipProgress2, tv_vipLevelHint;
    private ProgressBar pb_vipProgress;
    private UserTO userTO;
    private DrogueMenuTo drogueMenuTo;

    private ViewPager privilegeViewPager;

    private IndexView indexView;

    /**
     * Content width in pixels, derived from CONTENT_WIDTH by initSize.
     */
    private int mContentWidth;

    /**
     * Inflated once and kept across onCreateView calls so the same view tree is returned each
     * time.
     */
    private ViewGroup mContentView;

    /**
     * Dimensions of the panel in dp.
     */
    public static final int CONTENT_WIDTH = 260;
    public static final int CONTENT_HEIGHT = 320;

    /**
     * Key prefix for the cached VipInfoTO; the account's umid is appended so each account has its
     * own entry.
     */
    public static final String PREF_VIP_BASE_INFO = "dj_PREF_VIP_BASE_INFO";

    /**
     * Reads the VipInfoTO stored under the prefix plus this user's umid, deserialized through a
     * Gson TypeToken.
     */
    public static VipInfoTO getVipInfo(Context context, UserTO userTO) {
        return (VipInfoTO) Util.getObject(context,  PREF_VIP_BASE_INFO + AccountUmid.getUmid(userTO),
              new TypeToken<VipInfoTO>(){}.getType());
    }

    /**
     * Stores the info under the same per-account key as getVipInfo, except when its message
     * description equals one specific string.
     */
    public static void setVipInfo(Context context, UserTO userTO, VipInfoTO vipInfoTO) {
        // A null object or an empty description also passes this test, so those are saved too;
        // only a non-empty description equal to that exact string skips the save.
        if (vipInfoTO == null || TextUtils.isEmpty(vipInfoTO.getMsgDesc())
                || !vipInfoTO.getMsgDesc().equals("\u767b\u5f55\u5df2\u5931\u6548")) {
            Util.saveObject(context,
                    PREF_VIP_BASE_INFO + AccountUmid.getUmid(userTO), vipInfoTO);
        }
    }

    /**
     * Level whose details are shown; the arrows move it and changeVipPrivilegeLevel keeps it
     * within 0..maxLevel.
     */
    private int currentDisplayVip = 0;

    /**
     * Main-looper handler created in onCreateView and used to delay the resize after a
     * configuration change.
     */
    private Handler mHandler = null;

    /**
     * Per-level privilege entries for this user type, from the local cache or from the network
     * response.
     */
    private List<VipDetailTO> initVipDetailTOList;

    private Button vipdetailWallet;

    private View seeVipdetail, levelStatus, vipdetailProgressBg;

    /**
     * Highest level the arrows can reach; onCreateView sets it to 6 for channel users and 8
     * otherwise.
     */
    private int maxLevel = 8;

    /**
     * Privileges of the level on display; set by setCurrentDialayPrivilegeVip and read by every
     * page-building helper by index.
     */
    private List<VipPrivilegeTO> vipPrivilegeTOList;

    public VipDetailFragment(IDialogFragmentContainer container) {
        super(container);
    }

    /**
     * Loads state, builds the views on the first call, and returns the same root each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mHandler = new Handler(getContext().getMainLooper() );
        this.userTO = Util.getUserTO(getContext());
        if (isChannelUser()) {
            maxLevel = 6;
        } else {
            maxLevel = 8;
        }
        // Requires fragment arguments with a "menu" parcelable; getArguments() must not be null
        // here.
        drogueMenuTo = (DrogueMenuTo) getArguments().getParcelable("menu");

        vipInfoTO = getVipInfo(mContext, this.userTO);

        Type type = new TypeToken<List<VipDetailTO>>(){}.getType();
        // Non-channel users read the SVIP list, channel users the VIP list; the network callback
        // makes the same choice.
        if (!isChannelUser()) {

            initVipDetailTOList = (List<VipDetailTO>) Util.getObject(getContext(),
                    "dj_key_svip_privilege_info", type);
        } else {

            initVipDetailTOList = (List<VipDetailTO>) Util.getObject(getContext(),
                    "dj_key_vip_privilege_info", type);
        }

        // The request is asynchronous, so the views built below use whatever list is present now;
        // the response only fills the field and the cache.
        if (initVipDetailTOList == null) {
            getInitVipDetailTO();
        }

        currentDisplayVip = vipInfoTO.getVipLevel();

        // setupViews runs only with the first inflation, so later calls keep the existing views
        // and their state.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(
                    R.layout.dcn_fragment_vip_detail, null);
            setupViews();
        }

        // A view that still has a parent cannot be added to another one, so it is detached before
        // being returned to the new container.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    /**
     * POSTs for both privilege lists; on success it caches both plus a save timestamp, then keeps
     * the list that matches this user type.
     */
    private void getInitVipDetailTO() {
        String url = UriHelper.getVipPrivilegeInfoUrl(mContext);
        GsonRequest<InitVipPrivilegeTO> request = new GsonRequest<InitVipPrivilegeTO>(GsonRequest.Method.POST, url,
                new Response.Listener<InitVipPrivilegeTO>() {

                    @Override
                    public void onResponse(InitVipPrivilegeTO result) {

                        // Only message code 2000 counts as success; anything else, including a
                        // null result, leaves the cache and field untouched.
                        if (result == null || result.getMsgCode() != 2000) {
                            return;
                        }

                        Util.saveObject(mContext,
                                "dj_key_vip_privilege_info",
                                result.getVipDetailInfoTOList());
                        Util.saveObject(mContext,
                                "dj_key_svip_privilege_info",
                                result.getSvipDetailInfoTOList());
                        Util.sharedPreferencesSave(
                                "dj_key_vip_privilege_last_update_time",
                                System.currentTimeMillis(),
                                mContext);

                        if (!isChannelUser()) {
                            initVipDetailTOList = result.getSvipDetailInfoTOList();
                        } else {

                            initVipDetailTOList = result.getVipDetailInfoTOList();
                        }

                    }
                }, new Response.ErrorListener() {

                    // Errors are ignored, so initVipDetailTOList stays null after a failed fetch.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                }, null, InitVipPrivilegeTO.class);
        RequestManager.startRequest(mContext, request);
    }

    private void setupViews() {

        // Keeps the layout params the view already has, or fills the parent when it has none.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentView
                .getLayoutParams();
        params = params == null ? new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT) : params;
        mContentView.setLayoutParams(params);
        rl_content = (RelativeLayout) mContentView
                .findViewById(R.id.dcn_rl_content);
        btn_close = (Button) mContentView.findViewById(R.id.dcn_btn_close);

        initSize();

        // Saturation 0 turns the neighbouring level badges grey so only the middle badge keeps its
        // colour.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(cm);

        iv_preVipLevel = (ImageView) mContentView
                .findViewById(R.id.dcn_iv_preVipLevel);
        iv_currentVipLevel = (ImageView) mContentView
                .findViewById(R.id.dcn_iv_currentVipLevel);
        iv_nextVipLevel = (ImageView) mContentView
                .findViewById(R.id.dcn_iv_nextVipLevel);

        levelStatus = mContentView
                .findViewById(R.id.dcn_vipdetail_level_status);

        vipdetailProgressBg = mContentView
                .findViewById(R.id.dcn_vipdetail_progress_svip_bg);

        iv_preVipLevel.setColorFilter(grayFilter);
        iv_nextVipLevel.setColorFilter(grayFilter);

        iv_preLevel = (ImageView) mContentView.findViewById(R.id.dcn_iv_preLevel);
        iv_nextLevel = (ImageView) mContentView
                .findViewById(R.id.dcn_iv_nextLevel);

        // The arrows pass one level below or above the displayed one; out-of-range values are
        // ignored by changeVipPrivilegeLevel.
        iv_preLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeVipPrivilegeLevel(currentDisplayVip - 1);
            }
        });

        iv_nextLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                changeVipPrivilegeLevel(currentDisplayVip + 1);
            }
        });

        // Must follow the lookups of the arrow and badge views, which setVipLevel writes to.
        setVipLevel(vipInfoTO.getVipLevel());

        tv_vipProgress = (TextView) mContentView
                .findViewById(R.id.dcn_tv_vipProgress);
        tv_vipProgress2 = (TextView) mContentView
                .findViewById(R.id.dcn_tv_vipProgress2);
        pb_vipProgress = (ProgressBar) mContentView
                .findViewById(R.id.dcn_pb_vipProgress);
        tv_vipLevelHint = (TextView) mContentView
                .findViewById(R.id.dcn_tv_vipLevelHint);
        vipdetailWallet = (Button) mContentView
                .findViewById(R.id.dcn_vipdetail_wallet);
        // Opens the charge page for the amount still needed, read from the tag that setProgress
        // writes on the hint.
        vipdetailWallet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int coinNum = 0;
                // A missing or non-numeric tag throws inside the try, so the amount falls back to
                // 0.
                try {
                    coinNum = Integer.parseInt((String) tv_vipLevelHint
                            .getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String chargeUrl = UriHelper.getChargeUrl(mContext, userTO.getMid(),
                       userTO.getAccessToken(), coinNum, userTO.getNickname() );
                DrogueMenuTo drogueMenuTo = new DrogueMenuTo();
                drogueMenuTo.setUrl(chargeUrl);
                // The panel closes with no transition animation and the charge URL is handed to
                // floatFragment; with no floatFragment nothing opens, but the statistic is still
                // logged.
                if (floatFragment != null) {
                    finish();
                    getActivity().overridePendingTransition(0, 0);
                    floatFragment.addFragment(0,
                            drogueMenuTo);

                }
                StatUtil.logStatEvent(mContext, "VIP003");
            }
        });

        seeVipdetail = mContentView.findViewById(R.id.dcn_see_vipdetail);
        seeVipdetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Here the panel closes even when floatFragment is null; only the opening of the
                // instruction page depends on it.
                finish();
                getActivity().overridePendingTransition(0, 0);
                DrogueMenuTo drogueMenuTo = new DrogueMenuTo();
                drogueMenuTo.setUrl("https://vip.example/vipLevelInstruction.html?_f=sdk");
                if (floatFragment != null) {

                    floatFragment.addFragment(0,
                            drogueMenuTo);

                }
            }
        });

        // Calls setProgress, so it has to come after the progress bar, hint and wallet views are
        // found above.
        setCurrentDialayPrivilegeVip(vipInfoTO.getVipLevel());

        // Setting a listener makes the root clickable, so taps on the panel are consumed instead
        // of reaching views behind it.
        mContentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                getActivity().overridePendingTransition(0, 0);
            }
        });

        // Runs last so the type-specific skins replace the layout's defaults on the views found
        // above.
        initSvipOrVip();
    }

    /**
     * Applies the SVIP or VIP backgrounds and progress drawable, depending on the user type.
     */
    private void initSvipOrVip() {
        if (!isChannelUser()) {
            vipdetailProgressBg
                    .setBackgroundResource(R.drawable.dcn_vipdetail_progress_svip_bg);
            vipdetailWallet
                    .setBackgroundResource(R.drawable.dcn_vipdetail_svip_btn);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.dcn_progress_detail_svip);
            pb_vipProgress.setProgressDrawable(drawable);

        } else {
            vipdetailProgressBg
                    .setBackgroundResource(R.drawable.dcn_vipdetail_progress_vip_bg);
            vipdetailWallet
                    .setBackgroundResource(R.drawable.dcn_vipdetail_vip_btn);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.dcn_progress_detail_vip);
            pb_vipProgress.setProgressDrawable(drawable);
        }
    }

    /**
     * Moves the display to dest and refreshes badges and privileges; with maxLevel 6, pressing
     * next at level 6 asks for 7 and nothing changes.
     */
    public void changeVipPrivilegeLevel(int dest) {
        if (dest < 0 || dest > maxLevel) {
            return;
        }
        currentDisplayVip = dest;

        setVipLevel(currentDisplayVip);
        setCurrentDialayPrivilegeVip(currentDisplayVip);
    }

    /**
     * Refreshes everything tied to one displayed level: pager or placeholder, status badge,
     * privilege pages, progress, and a statistics event.
     */
    public void setCurrentDialayPrivilegeVip(int level) {
        ViewPager privilegeViewPager = (ViewPager) mContentView
                .findViewById(R.id.dcn_vp_privilege);
        View noPrivilege = mContentView.findViewById(R.id.dcn_v_no_privilege);

        List<VipDetailTO> list = initVipDetailTOList;
        int leastPoint = 0;
        // Level 0 shows the placeholder but continues when a list exists; with no list the method
        // returns here, before status, pages, progress or statistics are touched.
        if (level == 0 || list == null) {
            vipPrivilegeTOList = new ArrayList<VipPrivilegeTO>();
            privilegeViewPager.setVisibility(View.GONE);
            noPrivilege.setVisibility(View.VISIBLE);
            if (list == null) {
                return;
            }
        } else {
            privilegeViewPager.setVisibility(View.VISIBLE);
            noPrivilege.setVisibility(View.GONE);
        }

        // If several entries share a grade, the last match wins. If none match, vipPrivilegeTOList
        // keeps its previous value and leastPoint stays 0.
        for (VipDetailTO vipDetailTO : list) {
            if (vipDetailTO.getSvipGrade() == level) {
                vipPrivilegeTOList = vipDetailTO.getVipInfoList();
                leastPoint = vipDetailTO.getLeastPoint();
            }
        }

        // The badge shows whether the displayed level is above, equal to or below the user's own,
        // with type-specific art for reached levels.
        if (!isChannelUser()) {
            if (vipInfoTO.getVipLevel() < level) {
                levelStatus.setBackgroundResource(R.drawable.dcn_vipdetail_unget_level);
            } else if (vipInfoTO.getVipLevel() == level) {
                levelStatus.setBackgroundResource(R.drawable.dcn_vipdetail_current_level_svip);
            } else if (vipInfoTO.getVipLevel() > level) {
                levelStatus.setBackgroundResource(R.drawable.dcn_vipdetail_geted_level_svip);
            }
        } else {
            if (vipInfoTO.getVipLevel() < level) {
                levelStatus.setBackgroundResource(R.drawable.dcn_vipdetail_unget_level);
            } else if (vipInfoTO.getVipLevel() == level) {
                levelStatus.setBackgroundResource(R.drawable.dcn_vipdetail_current_level_vip);
            } else if (vipInfoTO.getVipLevel() > level) {
                levelStatus.setBackgroundResource(R.drawable.dcn_vipdetail_geted_level_vip);
            }
        }

        // The pages read vipPrivilegeTOList chosen in the loop above, and setProgress takes that
        // level's leastPoint.
        initViewPager(level);
        setProgress(level, leastPoint);

        // Logs the displayed level under an event code that differs for SVIP and VIP users.
        if (!isChannelUser()) {
            StatUtil.logDynStatEvent(mContext, "VAL", "" + level);
        } else {
            StatUtil.logDynStatEvent(mContext, "VBL", "" + level);
        }

    }


    /**
     * Fills the progress bar and hint for the level on display. The percentage is capped at 100,
     * and is 100 when nextLevelPoint is 0. For a level above the user's own with a nonzero
     * leastPoint, the divisor is that level's leastPoint: 3000 points against 5000 gives 60,
     * and otherwise it is the user's next threshold. For a level at or below the user's
     * own, the divisor is the user's next threshold.
     */
    public void setProgress(int level, int leastPoint) {
        // Integer division truncates, so 2999 points against 5000 yields 59, not 60.
        int vipPercent;
        if (vipInfoTO.getNextLevelPoint() == 0) {
            vipPercent = 100;
        } else if (level > vipInfoTO.getVipLevel() && leastPoint != 0) {
            vipPercent = (vipInfoTO.getVipPoint() * 100) / leastPoint;
            if (vipPercent > 100) {
                vipPercent = 100;
            }
        } else {
            vipPercent = (vipInfoTO.getVipPoint() * 100)
                    / vipInfoTO.getNextLevelPoint();
            if (vipPercent > 100) {
                vipPercent = 100;
            }
        }

        // The user's own points are shown whatever level is on display.
        int currentPoint = vipInfoTO.getVipPoint();
        int remainingCoins = 0;
        int nextLevel = level;
        
        // At or below the user's level, or for a level without a leastPoint, the hint targets the
        // user's own next level instead of the displayed one. For example, own level 2 with a
        // threshold of 5000 gives a target of level 3 at 5000.
        if(vipInfoTO.getVipLevel() >= level || leastPoint == 0) {
        
            nextLevel = vipInfoTO.getVipLevel() + 1;
            leastPoint = vipInfoTO.getNextLevelPoint();

        } 
        pb_vipProgress.setProgress(vipPercent);
        // At or beyond the cap the hint shows fixed text and the charge button is hidden, so the
        // tag is not updated.
        if (vipInfoTO.getVipLevel() >= maxLevel) {

            tv_vipLevelHint.setText("   \u606d\u559c\u8fbe\u6210\u6ee1\u7ea7   ");
            vipdetailWallet.setVisibility(View.GONE);
        } else {
            String vipName;

            if (!isChannelUser()) {
                vipName = "SVIP";
            } else {
                vipName = "VIP";
            }

            // Amount still needed for the target; 5000 threshold with 3000 points gives 2000, kept
            // as a string tag for the charge button.
            remainingCoins =  leastPoint - currentPoint;
            tv_vipLevelHint.setTag(remainingCoins + "");
            tv_vipLevelHint.setText(Html
                    .fromHtml("\u518d\u6d88\u8d39<font color='#FA9734'>" + remainingCoins + "</font>"
                            + "\u5143\u5347\u7ea7" + vipName + nextLevel));
        }

        // Both labels go through getCountString, so 123456 shows as 12.3W.
        tv_vipProgress.setText(getCountString(currentPoint + ""));
        tv_vipProgress2.setText(getCountString(leastPoint + ""));

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_vipProgress
                .getLayoutParams();
        // Moves the current-points label along a 120 dp track in step with the bar; at 60 percent
        // it sits 72 dp in, converted to pixels.
        lp.leftMargin = (vipPercent * Util.dip2px(mContext, 120)) / 100;

    }

    /**
     * Rebuilds the privilege pages for a level from vipPrivilegeTOList, three privileges per page,
     * and installs a new adapter.
     */
    private void initViewPager(int displayVip) {

        privilegeViewPager = (ViewPager) mContentView
                .findViewById(R.id.dcn_vp_privilege);

        indexView = (IndexView) mContentView.findViewById(R.id.dcn_index);

        TextView tv_privilege_title = (TextView) mContentView
                .findViewById(R.id.dcn_tv_privilege_title);
        String title = null;

        // Showing the user's own level gets one title; any other level gets the type name plus the
        // level number.
        if (vipInfoTO.getVipLevel() == displayVip) {
            title = "\u6211\u7684\u7279\u6743";
        } else {
            String vipName;
            if (!isChannelUser()) {
                vipName = "SVIP";
            } else {
                vipName = "VIP";
            }
            title = vipName + displayVip + "\u7279\u6743";
        }
        tv_privilege_title.setText(title);

        LayoutInflater inflater = LayoutInflater.from(mContext);

        ArrayList<View> listViews = new ArrayList<View>();

        // Ceiling of size / 3: seven privileges give 2 pages plus 1 for the remainder, so 3 pages;
        // an empty list gives 0 pages.
        int pageNum = vipPrivilegeTOList.size() / 3;

        if ((vipPrivilegeTOList.size() % 3) > 0) {
            ++pageNum;
        }


        // The page indicator only appears when there are at least two pages.
        if (pageNum < 2) {
            indexView.setVisibility(View.GONE);
        } else {
            indexView.setVisibility(View.VISIBLE);
            indexView.setChildNum(pageNum);
        }

        indexView.size = Util.dip2px(mContext, 6);
        indexView.setImgSelect(R.drawable.dcn_vipdetail_indexview_select);
        indexView.setImgUnSelect(R.drawable.dcn_vipdetail_indexview_unselect);

        // Keeps the indicator's selected dot in step with the page being viewed.
        privilegeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                indexView.setSelection(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        for (int i = 0; i < pageNum; i++) {

            final View itemRoot = inflater.inflate(
                    R.layout.dcn_fragment_vip_detail_viewpager_item,
                    privilegeViewPager, false);

            listViews.add(itemRoot);

            final LineSelectView dcn_line_select_view = (LineSelectView) itemRoot
                    .findViewById(R.id.dcn_line_select_view);

            final CircleRoundImageView dcn_item_niv1 = (CircleRoundImageView) itemRoot
                    .findViewById(R.id.dcn_item_niv1);
            final CircleRoundImageView dcn_item_niv2 = (CircleRoundImageView) itemRoot
                    .findViewById(R.id.dcn_item_niv2);
            final CircleRoundImageView dcn_item_niv3 = (CircleRoundImageView) itemRoot
                    .findViewById(R.id.dcn_item_niv3);

            final TextView dcn_privilege_name1 = (TextView) itemRoot
                    .findViewById(R.id.dcn_privilege_name1);
            final TextView dcn_privilege_name2 = (TextView) itemRoot
                    .findViewById(R.id.dcn_privilege_name2);
            final TextView dcn_privilege_name3 = (TextView) itemRoot
                    .findViewById(R.id.dcn_privilege_name3);

            // First privilege index on this page; the three slots map to startIndex, +1 and +2.
            final int startIndex = i * 3;
            // Tapping a slot highlights its name, shows its description, moves the underline to
            // that slot's offset (25, 100 or 175 dp) and rebinds the detail button.
            dcn_item_niv1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelectPrivilegeName(itemRoot, 0);
                    setPrivilegeContent(itemRoot, startIndex);
                    dcn_line_select_view.setSelectPosition(Util.dip2px(
                            mContext, 25));
                    setPrivilegeDetailClickListener(itemRoot, startIndex);
                }

            });

            dcn_item_niv2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelectPrivilegeName(itemRoot, 1);
                    setPrivilegeContent(itemRoot, startIndex + 1);
                    dcn_line_select_view.setSelectPosition(Util.dip2px(
                            mContext, 100));
                    setPrivilegeDetailClickListener(itemRoot, startIndex + 1);
                }
            });

            dcn_item_niv3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelectPrivilegeName(itemRoot, 2);
                    setPrivilegeContent(itemRoot, startIndex + 2);
                    dcn_line_select_view.setSelectPosition(Util.dip2px(
                            mContext, 175));
                    setPrivilegeDetailClickListener(itemRoot, startIndex + 2);

                }
            });

            // Slots past the end of the list are hidden by setPrivilegeImage, so a last page with
            // one privilege shows one slot.
            setPrivilegeImage(startIndex, dcn_item_niv1, dcn_privilege_name1);
            setPrivilegeImage(startIndex + 1, dcn_item_niv2,
                    dcn_privilege_name2);
            setPrivilegeImage(startIndex + 2, dcn_item_niv3,
                    dcn_privilege_name3);

            // Each new page starts with its first slot selected, matching the first slot's click
            // handler.
            setSelectPrivilegeName(itemRoot, 0);
            setPrivilegeContent(itemRoot, startIndex);
            dcn_line_select_view.setSelectPosition(Util.dip2px(mContext, 25));
            setPrivilegeDetailClickListener(itemRoot, startIndex);

        }



        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(listViews,
                mContext);
        privilegeViewPager.setAdapter(viewPagerAdapter);

    }

    /**
     * Binds the detail button on a page to the privilege at that index; an index past the end
     * returns without touching the button.
     */
    private void setPrivilegeDetailClickListener(View itemRoot, int CurrentPage) {

        if (CurrentPage >= vipPrivilegeTOList.size()) {
            return;
        }

        final VipPrivilegeTO vipPrivilegeTO = vipPrivilegeTOList
                .get(CurrentPage);

        ArrowButton seePrivilegeDetail = (ArrowButton) itemRoot
                .findViewById(R.id.dcn_see_privilege_detail);
        seePrivilegeDetail.setData(Color.parseColor("#CC9638"),
                Util.dip2px(mContext, 5), Util.dip2px(mContext, 10));

        // Privileges without a URL hide the button, since there is nothing to open.
        if (TextUtils.isEmpty(vipPrivilegeTO.getUrl())) {

            seePrivilegeDetail.setVisibility(View.GONE);

        } else {

            seePrivilegeDetail.setVisibility(View.VISIBLE);
            seePrivilegeDetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DrogueMenuTo drogueMenuTo = new DrogueMenuTo();
                    drogueMenuTo.setUrl(vipPrivilegeTO.getUrl());
                    // Closing and opening the page both depend on floatFragment; the click is
                    // logged with the privilege id either way.
                    if (floatFragment != null) {
                        finish();
                        getActivity().overridePendingTransition(0, 0);
                        floatFragment.addFragment(
                                0, drogueMenuTo);

                    }
                    StatUtil.logDynStatEvent(mContext, "VPL",
                            vipPrivilegeTO.getId());
                }
            });
        }
    }

    /**
     * Fills one slot with the privilege's icon and name, or hides the slot's parent view when the
     * index is past the list's end.
     */
    private void setPrivilegeImage(int startIndex, NetworkImageView networkImageView,
            TextView name) {

        if (startIndex >= vipPrivilegeTOList.size()) {
            ((View) networkImageView.getParent()).setVisibility(View.GONE);
            return;
        }

        VipPrivilegeTO vo = vipPrivilegeTOList.get(startIndex);
        String icon = vo.getIcon();

        // Shows the default image until the network icon is loaded.
        BitmapBinder.bindNetImage(mContext, networkImageView, icon,
                R.drawable.dcn_image_default_1, false);

        name.setText(vo.getName());
    }

    /**
     * Shows a privilege's HTML description in the page's scrollable text and logs a view event
     * with its id; out-of-range indexes do nothing.
     */
    private void setPrivilegeContent(View itemRoot, int CurrentPage) {

        if (CurrentPage >= vipPrivilegeTOList.size()) {
            return;
        }

        VipPrivilegeTO vo = vipPrivilegeTOList.get(CurrentPage);

        TextView detail = (TextView) itemRoot
                .findViewById(R.id.dcn_vipdetail_item_detail);

        // Lets long descriptions scroll inside the fixed-size text view.
        detail.setMovementMethod(ScrollingMovementMethod.getInstance());

        detail.setText(Html.fromHtml(vo.getDescribe()));

        StatUtil.logDynStatEvent(mContext, "VPI", vo.getId());
    }

    /**
     * Resets all three names to dark grey, then colours the chosen one gold; a position outside
     * 0..2 leaves all three grey.
     */
    private void setSelectPrivilegeName(View itemRoot, int pos) {
        TextView dcn_privilege_name1 = (TextView) itemRoot
                .findViewById(R.id.dcn_privilege_name1);
        TextView dcn_privilege_name2 = (TextView) itemRoot
                .findViewById(R.id.dcn_privilege_name2);
        TextView dcn_privilege_name3 = (TextView) itemRoot
                .findViewById(R.id.dcn_privilege_name3);

        int blackColor = Color.parseColor("#333333");
        int goldColor = Color.parseColor("#CC9638");
        dcn_privilege_name1.setTextColor(blackColor);
        dcn_privilege_name2.setTextColor(blackColor);
        dcn_privilege_name3.setTextColor(blackColor);

        switch (pos) {
        case 0:
            dcn_privilege_name1.setTextColor(goldColor);
            break;
        case 1:
            dcn_privilege_name2.setTextColor(goldColor);
            break;
        case 2:
            dcn_privilege_name3.setTextColor(goldColor);
            break;
        default:
            break;
        }
    }

    /**
     * Converts CONTENT_WIDTH to pixels, but only once the content view exists.
     */
    public void initSize() {

        if (mContentView == null) {

            return;
        }

        mContentWidth = Util.dip2px(mContext, CONTENT_WIDTH);

    }

    /**
     * Recomputes the size 200 ms after a configuration change, and skips it when the fragment has
     * no activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() == null)
            return;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                initSize();
            }
        }, 200);

    }

    /**
     * Sets the arrow images for the level passed in, with the off image at either end, then the
     * three badges for that level and its neighbours.
     */
    public void setVipLevel(int nextVipLevel) {
        if(!isChannelUser()) {
            if(nextVipLevel > 0) {
                iv_preLevel.setImageResource(R.drawable.dcn_vipdetail_pre_svip);
            }
            else {
                iv_preLevel.setImageResource(R.drawable.dcn_vipdetail_pre_no);
            }
            
            if(nextVipLevel < maxLevel) {
                iv_nextLevel.setImageResource(R.drawable.dcn_vipdetail_next_svip);
            }
            else {
                iv_nextLevel.setImageResource(R.drawable.dcn_vipdetail_next_no);
            }
        }
        else {
            if (nextVipLevel > 0) {
                iv_preLevel.setImageResource(R.drawable.dcn_vipdetail_pre_vip);
            } else {
                iv_preLevel.setImageResource(R.drawable.dcn_vipdetail_pre_no);
            }

            if (nextVipLevel < maxLevel) {
                iv_nextLevel.setImageResource(R.drawable.dcn_vipdetail_next_vip);
            } else {
                iv_nextLevel.setImageResource(R.drawable.dcn_vipdetail_next_no);
            }
        }
        
        // At level 0 the left badge gets -1 and is hidden; at maxLevel the right badge is hidden.
        setVipRes(iv_preVipLevel, nextVipLevel - 1);
        setVipRes(iv_currentVipLevel, nextVipLevel);
        setVipRes(iv_nextVipLevel, nextVipLevel + 1);
    }

    /**
     * Shows the badge drawable named by type prefix plus level, e.g. a channel user at level 3
     * gets "dcn_vip3"; out-of-range levels are made invisible.
     */
    public void setVipRes(ImageView iv, int level) {
        if (level < 0 || level > maxLevel) {
            iv.setVisibility(View.INVISIBLE);
            return;
        }
        iv.setVisibility(View.VISIBLE);

        String vipName;
        if (!isChannelUser()) {
            vipName = "dcn_svip";
        } else {
            vipName = "dcn_vip";
        }

        String fileName = vipName +  level;
        int drawId = ResourceUtil.getDrawableId(mContext, fileName);
        // With no drawable by that name, the id is 0 and the view keeps its previous image.
        if (drawId != 0) {
            iv.setImageResource(drawId);
        }
    }


    /**
     * Shortens numbers over four digits to tens of thousands with one decimal: "123456" becomes
     * "12.3W" and "120000" becomes "12W", while "9999" is unchanged.
     */
    public String getCountString(String number) {
        String ret = "0";
        if (!TextUtils.isEmpty(number)) {
            ret = number;
            if (number.length() > 4) {
                ret = number.substring(0, number.length() - 4);
                char d = number.charAt(number.length() - 4);
                if (d != '0') {
                    ret += "." + d;
                }
                ret += "W";
            }
        }

        return ret;
    }

    /**
     * A missing user counts as not a channel user.
     */
    private boolean isChannelUser() {
        return userTO != null && userTO.getIsChannelUser() == 1;
    }

    /**
     * Pager adapter over a fixed list of prebuilt page views.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private List<View> views = new ArrayList<View>();
        private Context context;

        /**
         * Size taken once in the constructor; getCount reads the list directly instead.
         */
        private int count;

        public ViewPagerAdapter(List<View> v, Context context) {
            views = v;
            count = views.size();
            this.context = context;
        }

        @Override
        public int getCount() {
            return views.size();

        }

        /**
         * Removes the page view when the pager no longer needs it.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        /**
         * Adds the prebuilt view for the position and returns the view itself as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);

        }

        /**
         * The key is the view, so identity comparison matches a page to its key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * Returns null, so the pager has no adapter state to restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}
