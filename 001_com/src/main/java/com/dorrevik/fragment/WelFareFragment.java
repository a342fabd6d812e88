/*
 * Shows a set of reward sections inside a floating container and handles every tap on them. On the
 * first onCreateView it inflates the layout, creates one widget per section and sends a request.
 * The WelFareTO reply decides which sections appear and in what order. Each reply stamps a TYPE_
 * constant on every section model it contains, fills the matching widget, sorts the models by
 * their server sort value and appends the widgets to mContainer in that order. For VIP users a
 * second page is requested, and that reply is merged with the first page's sections kept in
 * mTepWelFareTO. Taps come back through onClick and the listener interfaces below and mostly open
 * URLs from mWelFareTO, while the scale checkbox resizes the container and reloads images at a
 * matching width.
 */
package com.dorrevik.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.WelFareModelTO;
import com.dorrevik.data.to.WelFareTO;
import com.dorrevik.dialog.WelfareCommonDialog;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.LotteryUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.download.AsyncImageLoader;
import com.dorrevik.widget.welfare.WelFareActionView;
import com.dorrevik.widget.welfare.WelFareCoinView;
import com.dorrevik.widget.welfare.WelFareCouponView;
import com.dorrevik.widget.welfare.WelFareEverydayView;
import com.dorrevik.widget.welfare.WelFareGameFundView;
import com.dorrevik.widget.welfare.WelFareMissionView;
import com.dorrevik.widget.welfare.WelFareOperationView;
import com.dorrevik.widget.welfare.WelFarePackageView;
import com.dorrevik.widget.welfare.WelFareVIPView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This fragment is the click, mission, activity and coupon listener for all of its section
 * widgets, so every user action ends in onClick or one of the interface callbacks. Those callbacks
 * read from mWelFareTO and expect a successful reply to have set it and to contain the section
 * they touch.
 */
public class WelFareFragment extends BaseFragment implements
        View.OnClickListener, WelFareMissionView.MissionItemListener, WelFareActionView.ActionItemListener,
        WelFareCouponView.CouponGetItemListener {

    /**
     * These tags are written onto section models by bindWelFareModelType and read back by
     * addWelFareModelView to pick a widget. They only need to differ from each other. A model
     * whose type matches none of them gets no widget.
     */
    private static final int TYPE_ACTIONS = 100001;
    private static final int TYPE_FUND = 100002;
    private static final int TYPE_GIFT = 100003;
    private static final int TYPE_MISSION = 100004;
    private static final int TYPE_PACKAGES = 100005;
    private static final int TYPE_VIPACTIVITIES = 100006;
    private static final int TYPE_VIPWELFARE = 100007;
    private static final int TYPE_VOLUME = 100008;

    /**
     * Holds the section models of the reply being laid out, sorted by sort value. sortWelFareModel
     * appends to it, and it is cleared before the VIP second-page request so that the second reply
     * orders only its own sections.
     */
    private List<WelFareModelTO> welFareModelTOList = new ArrayList<WelFareModelTO>();
    
    /**
     * Receives the operation header first and then the section widgets in sorted order.
     */
    private LinearLayout mContainer;
    /**
     * Inflated once and kept across onCreateView calls. Its being non-null tells onCreateView to
     * skip setup and only refresh images.
     */
    private View mContentView;

    /**
     * Set after a VIP user's first successful reply. It stops the operation header from being
     * added twice and stops the second-page reply from requesting again. For non-VIP users it
     * stays false, because only one reply is expected.
     */
    private boolean isLoaded = false;
    private boolean isVIP;
    /**
     * Its checked state is passed to floatFragment.scaleWebView and selects how
     * refreshWelfareImage computes imgWidth.
     */
    private CheckBox mScale;
    private ImageView mCloseView;
    /**
     * Holds the last reply whose msgCode was 2000. After a VIP second page it is that page, with
     * the first page's non-null sections copied in by completeModel.
     */
    private WelFareTO mWelFareTO;
    /**
     * Keeps a VIP user's first-page reply so that completeModel can copy its sections into the
     * second-page reply.
     */
    private WelFareTO mTepWelFareTO;

    private WelFareMissionView mWelFareMissionView;
    private WelFareActionView mWelFareActionView;
    private WelFareGameFundView mWelFareGameFundView;
    private WelFareCoinView mWelFareCoinView;
    private WelFareCouponView mWelFareCouponView;
    private WelFarePackageView mWelFarePackageView;
    private WelFareOperationView mWelFareOperationView;
    private WelFareVIPView mWelFareVIPView;
    private WelFareEverydayView mWelFareEverydayView;
   
    /**
     * Runs the delayed scale change posted by ScaleCheckListener. It is built in initHandler.
     */
    private Handler mHandler = null;
    
    /**
     * Read once in init. It supplies the access token for every request this fragment sends.
     */
    private UserTO mUserTO;
    private LinearLayout mWelfareActionbar;
    private TextView mBack;

    /**
     * Pixel width given to section widgets for sizing their images: the available width minus 15
     * dp of margin on each side. calculateImageWidth and refreshWelfareImage recompute it.
     */
    private int imgWidth = 0;
    
    /**
     * The container is passed to BaseFragment. No views exist until onCreateView.
     */
    public WelFareFragment(IDialogFragmentContainer container) {
        super(container);
    }

    /**
     * Builds the view only on the first call. Later calls reuse mContentView and refresh images
     * for the current scale state. The view is then detached from any old parent, because a view
     * that still has a parent cannot be attached to a new one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_welfare , container ,false);
            // Progress is shown before the request, and each loadData callback dismisses it.
            showFloatProgress();
            // setupViews must run before init, because the reply to the request that init sends
            // fills the widgets and the mContainer created here.
            setupViews();
            initHandler();
            init();
        } else {
            // mScale exists at this point because the first call ran setupViews.
            // refreshWelfareImage returns early if no reply has arrived yet.
            refreshWelfareImage(mScale.isChecked());
        }
        
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if(parent != null){
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    /**
     * For example, with a content width of 1080 px and dip2px(15) returning 45, the result is 1080
     * - 90 = 990 px.
     */
    private void calculateImageWidth() {
        imgWidth= floatFragment.getContentWidth() - Util.dip2px(mContext, 15) * 2;
    }

    /**
     * Reads the stored user, which must be non-null here, and chooses the first request from its
     * VIP level. A vip value above 0 sets isVIP and requests type 4, page 1, so the reply will
     * also fetch page 2. Any other value requests type 8, page 1, and that is the only request.
     */
    private void init() {
        mUserTO = Util.getUserTO(mContext);
        calculateImageWidth();

        if (mUserTO.getVip() > 0) {
            isVIP = true;
            loadData(mContext, mUserTO, 4, 1, false);
        } else {
            isVIP = false;
            loadData(mContext, mUserTO, 8, 1, false);
        }
    }

    /**
     * When an activity is attached, the handler uses its main looper. Otherwise it falls back to
     * the looper of the calling thread.
     */
    private void initHandler() {
        if (getActivity() != null) {
            mHandler = new Handler(getActivity().getMainLooper());
        } else {
            mHandler = new Handler(Looper.myLooper());
        }
    }

    /**
     * 加载福利中心数据
     * @param context
     * @param to
     * @param type
     * @param page
     * @param isSecondPage
     */
    private void loadData(Context context, UserTO to, int type, final int page,
            final boolean isSecondPage) {

        // The access token, type and page select what the server returns. The reply is parsed into
        // WelFareTO by the request below.
        Uri uri = UriHelper.getWelFareInfo(context, to.getAccessToken(), type, page);
        GsonRequest request = new GsonRequest<WelFareTO>(GsonRequest.Method.POST, uri.toString(),
                new Response.Listener<WelFareTO>() {

                    @Override
                    public void onResponse(WelFareTO mTo) {
                        // Progress is cleared before any check, so a rejected reply also removes
                        // it.
                        dismissProgress();
                        // Any msgCode other than 2000 leaves the stored data and the views
                        // unchanged.
                        if (mTo.getMsgCode() != 2000) {
                            return;
                        }

                        mWelFareTO = mTo;
                        
                        
                        // If the stored user is gone when the reply arrives, the reply is still
                        // stored in mWelFareTO but no views are built.
                        if (null == Util.getUserTO(mContext)) {
                            return;
                        }

                        // The operation header is added before the sorted sections so it stays
                        // first, and it is added only once across both VIP pages.
                        if (!isLoaded) {
                            mContainer.addView(mWelFareOperationView);
                            mWelFareOperationView.setData(mTo);
                            bindOperationListener();
                        }

                        // Types are stamped first, because sortWelFareModel and
                        // addWelFareModelView read them back. Widgets receive their data in
                        // loadWelFareView before they are attached.
                        if (null != mTo && null != mTo.getModel()) {
                            bindWelFareModelType();
                            loadWelFareView();
                            sortWelFareModel();
                            addWelFareModelView();
                            // On the second page this merge runs after the views are added. The
                            // copied first-page sections therefore reach mWelFareTO for later
                            // clicks and image refreshes, but they do not change the layout built
                            // in this pass.
                            if (isSecondPage) {
                                completeModel();
                            }

                            // VIP 用户需要再加载第二页数据
                            if (isVIP && (!isLoaded)) {
                                // The first page's widgets stay in mContainer. Only the list is
                                // emptied, so the second reply's order is not mixed with the
                                // first.
                                welFareModelTOList.clear();
                                loadData(mContext, mUserTO, 4, 2, true);
                                // Saved after the request is queued. completeModel reads it when
                                // the second reply is handled.
                                mTepWelFareTO = mWelFareTO;
                                // This flag stops the second reply from entering this block and
                                // requesting page 2 again.
                                isLoaded = true;
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only clears the progress. There is no message and no
                        // retry.
                        dismissProgress();
                    }
                }, null, WelFareTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * The operation header reports its clicks to onClick.
     */
    private void bindOperationListener() {
        mWelFareOperationView.setListener(this);
    }

    /**
     * Copies every non-null section of the first-page reply into the current reply, replacing what
     * the second page had for that section. A section missing from the first page is left as the
     * second page sent it. For example, if page one has a mission section and page two has none,
     * the mission comes from page one; if both have a fund section, page one's fund wins. Both
     * replies and their models must be non-null.
     */
    private void completeModel() {
        if (mTepWelFareTO.getModel().getMission() != null) {
            mWelFareTO.getModel().setMission(mTepWelFareTO.getModel().getMission());
        }
        
        if (mTepWelFareTO.getModel().getActivities() != null) {
            mWelFareTO.getModel().setActivities(mTepWelFareTO.getModel().getActivities());
        }

        if (mTepWelFareTO.getModel().getFund() != null) {
            mWelFareTO.getModel().setFund(mTepWelFareTO.getModel().getFund());
        }

        if (mTepWelFareTO.getModel().getGift() != null) {
            mWelFareTO.getModel().setGift(mTepWelFareTO.getModel().getGift());
        }
        
        if (mTepWelFareTO.getModel().getPackages() != null) {
            mWelFareTO.getModel().setPackages(mTepWelFareTO.getModel().getPackages());
        }
        
        if (mTepWelFareTO.getModel().getVipActivities() != null) {
            mWelFareTO.getModel().setVipActivities(mTepWelFareTO.getModel().getVipActivities());
        }
        
        if (mTepWelFareTO.getModel().getVipWelfare() != null) {
            mWelFareTO.getModel().setVipWelfare(mTepWelFareTO.getModel().getVipWelfare());
        }

        if (mTepWelFareTO.getModel().getVolume() != null) {
            mWelFareTO.getModel().setVolume(mTepWelFareTO.getModel().getVolume());
        }
    }

    /**
     * Absent sections are skipped. Only the sections present are tagged, so the later type checks
     * can tell the models in the mixed list apart.
     */
    private void bindWelFareModelType() {
        if (mWelFareTO.getModel().getActivities() != null) {
            mWelFareTO.getModel().getActivities().setType(TYPE_ACTIONS);
        }

        if (mWelFareTO.getModel().getFund() != null) {
            mWelFareTO.getModel().getFund().setType(TYPE_FUND);
        }

        if (mWelFareTO.getModel().getGift() != null) {
            mWelFareTO.getModel().getGift().setType(TYPE_GIFT);
        }

        if (mWelFareTO.getModel().getMission() != null) {
            mWelFareTO.getModel().getMission().setType(TYPE_MISSION);
        }

        if (mWelFareTO.getModel().getPackages() != null) {
            mWelFareTO.getModel().getPackages().setType(TYPE_PACKAGES);
        }

        if (mWelFareTO.getModel().getVipActivities() != null) {
            mWelFareTO.getModel().getVipActivities().setType(TYPE_VIPACTIVITIES);
        }

        if (mWelFareTO.getModel().getVipWelfare() != null) {
            mWelFareTO.getModel().getVipWelfare().setType(TYPE_VIPWELFARE);
        }

        if (mWelFareTO.getModel().getVolume() != null) {
            mWelFareTO.getModel().getVolume().setType(TYPE_VOLUME);
        }
    }

    /**
     * Appends the present sections, at most eight, to welFareModelTOList and sorts the whole list
     * by sort value, lowest first. Collections.sort is stable, so sections with equal sort values
     * keep the insertion order used here: activities, fund, gift, mission, packages, VIP
     * activities, VIP welfare, volume.
     */
    private void sortWelFareModel() {

        if (mWelFareTO.getModel().getActivities() != null) {
            welFareModelTOList.add(mWelFareTO.getModel().getActivities());
        }

        if (mWelFareTO.getModel().getFund() != null) {
            welFareModelTOList.add(mWelFareTO.getModel().getFund());
        }

        if (mWelFareTO.getModel().getGift() != null) {
            welFareModelTOList.add(mWelFareTO.getModel().getGift());
        }

        if (mWelFareTO.getModel().getMission() != null) {
            welFareModelTOList.add(mWelFareTO.getModel().getMission());
        }

        if (mWelFareTO.getModel().getPackages() != null) {
            welFareModelTOList.add(mWelFareTO.getModel().getPackages());
        }

        if (mWelFareTO.getModel().getVipActivities() != null) {
            welFareModelTOList.add(mWelFareTO.getModel().getVipActivities());
        }

        if (mWelFareTO.getModel().getVipWelfare() != null) {
            welFareModelTOList.add(mWelFareTO.getModel().getVipWelfare());
        }

        if (mWelFareTO.getModel().getVolume() != null) {
            welFareModelTOList.add(mWelFareTO.getModel().getVolume());
        }
        
        Collections.sort(welFareModelTOList, new Comparator<WelFareModelTO>() {

            @Override
            public int compare(WelFareModelTO lhs, WelFareModelTO rhs) {
                // For example, sort values 3 and 1 give a result of 2, so the model with sort 1
                // comes first.
                return (lhs.getSort() - rhs.getSort());
            }
        });

    }

    /**
     * Gives each present section to its widget and registers this fragment as that widget's
     * listener. Widgets for absent sections get no data, and addWelFareModelView never attaches
     * them. Image sections receive imgWidth, so init must compute it before the first reply
     * arrives.
     */
    private void loadWelFareView() {

        if (mWelFareTO.getModel().getMission() != null) {
            mWelFareMissionView.setData(mWelFareTO.getModel().getMission());
            mWelFareMissionView.setMissionListener(this);
            mWelFareMissionView.setListener(this);
        }

        if (mWelFareTO.getModel().getVipWelfare() != null) {
            mWelFareEverydayView.setData(mWelFareTO.getModel().getVipWelfare(), imgWidth);
            mWelFareEverydayView.setListener(this);
        }

        if (mWelFareTO.getModel().getVipActivities() != null) {
            mWelFareVIPView.setData(mWelFareTO.getModel().getVipActivities(), imgWidth);
            mWelFareVIPView.setListener(this);
        }

        if (mWelFareTO.getModel().getActivities() != null) {
            mWelFareActionView.setData(mWelFareTO.getModel().getActivities(), imgWidth);
            mWelFareActionView.setActionItemClickListener(this);
            mWelFareActionView.setListener(this);
        }

        if (mWelFareTO.getModel().getVolume() != null) {
            mWelFareCouponView.setData(mWelFareTO.getModel().getVolume());
            mWelFareCouponView.setListener(this);
            mWelFareCouponView.setCouponGetListener(this);
        }

        if (mWelFareTO.getModel().getGift() != null) {
            mWelFareCoinView.loadData(mWelFareTO.getModel().getGift(), imgWidth);
            mWelFareCoinView.setListener(this);
        }
        
        if (mWelFareTO.getModel().getFund() != null) {
            mWelFareGameFundView.loadData(mWelFareTO.getModel().getFund(),imgWidth);
            mWelFareGameFundView.setListener(this);
        }

        if (mWelFareTO.getModel().getPackages() != null) {
            mWelFarePackageView.loadData(getActivity(), floatFragment, mWelFareTO.getModel().getPackages());
            mWelFarePackageView.setListener(this);
        }
    }

    /**
     * Finds the fixed controls and wires them to onClick or the scale listener, then creates one
     * widget per section. The widgets are only attached to mContainer when a reply lists their
     * section.
     */
    private void setupViews() {
        mContainer = (LinearLayout)mContentView.findViewById(R.id.dcn_welfare_container);
        mCloseView = (ImageView)mContentView.findViewById(R.id.dcn_actionbar_close_iv);
        mCloseView.setOnClickListener(this);
        mBack = (TextView)mContentView.findViewById(R.id.dcn_welfare_back);
        mScale = (CheckBox)mContentView.findViewById(R.id.dcn_welfare_scale);
        mScale.setOnCheckedChangeListener(new ScaleCheckListener());
        mContentView.findViewById(R.id.dcn_actionbar_menu_group).setOnClickListener(this);
        mWelfareActionbar = (LinearLayout) mContentView.findViewById(R.id.dcn_welfare_action_bar);
        setWelfareActionbar();
        mBack.setOnClickListener(this);

        // An empty listener makes the root view clickable, so taps on blank areas are consumed
        // here and do not reach views underneath.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 初始化每一个Model
        mWelFareOperationView = new WelFareOperationView(mContext);
        // The mission widget is the only one that receives this fragment as well as the context.
        mWelFareMissionView = new WelFareMissionView(this, mContext);
        mWelFareEverydayView = new WelFareEverydayView(mContext);
        mWelFareVIPView = new WelFareVIPView(mContext);
        mWelFareActionView = new WelFareActionView(mContext);
        mWelFareCouponView = new WelFareCouponView(mContext);
        mWelFareCoinView = new WelFareCoinView(mContext);
        mWelFarePackageView = new WelFarePackageView(mContext);
        mWelFareGameFundView = new WelFareGameFundView(mContext);
        
        // Detaches every widget from any parent so that mContainer can add it later. addView fails
        // for a child that already has a parent.
        removeParent();
        // Sets the menu visibility for the current orientation. onConfigurationChanged repeats
        // this whenever the configuration changes.
        updateScaleMenuGroup();
    }

    /**
     * Hides the scale menu only when the screen is portrait, a floating container exists and that
     * container is not at its big scale. Landscape, the big scale or a missing container all show
     * the menu.
     */
    private void updateScaleMenuGroup() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT
                && floatFragment != null && !floatFragment.isScaleBig()) {
            mContentView.findViewById(R.id.dcn_actionbar_menu_group).setVisibility(View.GONE);
        } else {
            mContentView.findViewById(R.id.dcn_actionbar_menu_group).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScaleMenuGroup();
    }
    
    /**
     * The title background comes from a drawable kept locally under the URL saved as
     * dj_float_title_pic_url. When none is found, the layout's own background stays.
     */
    private void setWelfareActionbar() {
        AsyncImageLoader loader = new AsyncImageLoader(mContext);
        Drawable welfareActionBar = loader.getDrawbleFromLocal(Util.getFromSharedPreferences("dj_float_title_pic_url",mContext, null));
        if (welfareActionBar != null) {
            mWelfareActionbar.setBackgroundDrawable(welfareActionBar);
        }
    }

    /**
     * Appends the widget for each model's type in list order, so the order on screen follows the
     * server's sort values. For example, gift with sort 1 and mission with sort 2 put the coin
     * widget above the mission widget.
     */
    private void addWelFareModelView() {
        for (int i = 0; i < welFareModelTOList.size(); i++) {
            if (welFareModelTOList.get(i).getType() == TYPE_ACTIONS) {
                mContainer.addView(mWelFareActionView);
            } else  if (welFareModelTOList.get(i).getType() == TYPE_FUND) {
                mContainer.addView(mWelFareGameFundView);
            } else  if (welFareModelTOList.get(i).getType() == TYPE_GIFT) {
                mContainer.addView(mWelFareCoinView);
            } else  if (welFareModelTOList.get(i).getType() == TYPE_MISSION) {
                mContainer.addView(mWelFareMissionView);
            } else  if (welFareModelTOList.get(i).getType() == TYPE_PACKAGES) {
                mContainer.addView(mWelFarePackageView);
            } else  if (welFareModelTOList.get(i).getType() == TYPE_VIPACTIVITIES) {
                mContainer.addView(mWelFareVIPView);
            } else  if (welFareModelTOList.get(i).getType() == TYPE_VIPWELFARE) {
                mContainer.addView(mWelFareEverydayView);
            } else  if (welFareModelTOList.get(i).getType() == TYPE_VOLUME) {
                mContainer.addView(mWelFareCouponView);
            } 
        }
    }

    /**
     * Covers the operation header and every section widget, removing each one from whichever
     * ViewGroup currently holds it.
     */
    private void removeParent() {
        ViewGroup parent = (ViewGroup) mWelFareMissionView.getParent();
        if (parent != null) {
            parent.removeView(mWelFareMissionView);
        }
        parent = (ViewGroup) mWelFareOperationView.getParent();
        if (parent != null) {
            parent.removeView(mWelFareOperationView);
        }
        parent = (ViewGroup) mWelFareEverydayView.getParent();
        if (parent != null) {
            parent.removeView(mWelFareEverydayView);
        }
        parent = (ViewGroup) mWelFareVIPView.getParent();
        if (parent != null) {
            parent.removeView(mWelFareVIPView);
        }
        parent = (ViewGroup) mWelFareActionView.getParent();
        if (parent != null) {
            parent.removeView(mWelFareActionView);
        }
        parent = (ViewGroup) mWelFareCouponView.getParent();
        if (parent != null) {
            parent.removeView(mWelFareCouponView);
        }
        parent = (ViewGroup) mWelFareCoinView.getParent();
        if (parent != null) {
            parent.removeView(mWelFareCoinView);
        }
        parent = (ViewGroup) mWelFarePackageView.getParent();
        if (parent != null) {
            parent.removeView(mWelFarePackageView);
        }
        parent = (ViewGroup) mWelFareGameFundView.getParent();
        if (parent != null) {
            parent.removeView(mWelFareGameFundView);
        }
    }

    /**
     * Only calls the superclass. mContentView and the widgets are kept, so a later onCreateView
     * reuses them instead of rebuilding.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Claims the reward of mission i. missionItemGet has already set that item's status to 1,
     * which blocks repeat taps. On success the mission's description dialog is shown and the
     * widget marks the item as got. A rejected or failed request resets the status to 0, so the
     * user can tap again.
     */
    private void getMission(final int i, long activity_id) {
        showFloatProgress();
        Uri uri = UriHelper.getMissionSign(mContext, mUserTO.getAccessToken(), activity_id);

        GsonRequest request = new GsonRequest<BaseTO>(GsonRequest.Method.POST, uri.toString(),
                new Response.Listener<BaseTO>() {

                    @Override
                    public void onResponse(BaseTO mTo) {
                        dismissProgress();
                        if (null != mTo && mTo.getMsgCode() == 2000) {

                            // The description is taken from the mission list in mWelFareTO at the
                            // moment the reply arrives.
                            showMissionDialog(mWelFareTO.getModel()
                                    .getMission()
                                    .getMission_list()
                                    .get(i)
                                    .getMission_des());

                            mWelFareMissionView.setMissionGot(i);
                        } else {
                            // Resetting the status to 0 lets missionItemGet accept another tap for
                            // this item.
                            mWelFareTO.getModel().getMission().getMission_list().get(i).setActivity_status(0);
                            Toast.makeText(mContext,
                                    getResources().getString(R.string.dcn_welfare_task_sign_failed),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mWelFareTO.getModel().getMission().getMission_list().get(i).setActivity_status(0);
                        dismissProgress();
                    }
                }, null, BaseTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * Reuses the lottery rule dialog layout with a mission title. The description is parsed as
     * HTML, so any tags in it render as formatting.
     */
    private void showMissionDialog(final String description) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.dcn_dialog_lottery_rule,null);
        ((TextView)v.findViewById(R.id.dcn_title)).setText(getString(R.string.dcn_welfare_mission_get_des_title));
        ((TextView) v.findViewById(R.id.dcn_content)).setText(Html.fromHtml(description));
        WelfareCommonDialog.showDialog(getActivity(), v, true);
    }

    /**
     * Claims coupon i. Unlike missions, no status is set before the request, so couponGet's is_get
     * check is the only thing that decides whether a request is sent. On success the widget
     * receives the index together with the reply's message text.
     */
    private void getCoupon(final int i, long id) {
        showFloatProgress();
        Uri uri = UriHelper.getCoupon(mContext, mUserTO.getAccessToken(), id);

        GsonRequest request = new GsonRequest<BaseTO>(GsonRequest.Method.POST, uri.toString(),
                new Response.Listener<BaseTO>() {

                    @Override
                    public void onResponse(BaseTO mTo) {
                        dismissProgress();
                        if (null != mTo && mTo.getMsgCode() == 2000) {

                            Toast.makeText(mContext,
                                    getResources().getString(R.string.dcn_welfare_coupon_sign),
                                    Toast.LENGTH_LONG).show();
                            mWelFareCouponView.setCouponBtnState(i, mTo.getMsgDesc());
                        } else {
                            Toast.makeText(mContext,
                                    getResources().getString(R.string.dcn_welfare_coupon_sign_failed),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mContext,
                                getResources().getString(R.string.dcn_welfare_coupon_sign_failed),
                                Toast.LENGTH_LONG).show();
                        dismissProgress();
                    }
                }, null, BaseTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * A tap that Util.isFastDoubleClick reports as too soon after the previous one is ignored.
     * Otherwise every lottery field of the reply is passed to LotteryUtil together with the
     * constant 2.
     */
    private void gotoLottery() {
        if (Util.isFastDoubleClick()) {
            return;
        } else {
            LotteryUtil.gotoLottery(getContext(),
                    floatFragment,
                    mWelFareTO.getLottery_id(),
                    mWelFareTO.getLottery_style(),
                    mWelFareTO.getLottery_des(),
                    mWelFareTO.getLottery_url(),
                    2,
                    mWelFareTO.getDraw_id());
        }
    }

    /**
     * Routes every registered click by view id. Close and back share one path. The others open a
     * web page using a URL from the matching section of mWelFareTO, or start the lottery or the
     * customer menu. Each branch expects its section to be present, and the product and package
     * branches expect the list to have at least 3 and 2 entries respectively.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dcn_actionbar_close_iv || id == R.id.dcn_welfare_back) {
            if(mScale.isChecked()){
                //界面缩放到最小或者横屏全屏状态下,关闭界面and还原界面大小
                if(floatFragment!=null){
                    //如果floatFragmentDialog不为空，返回不保留方式
                    floatFragment.finishActivity();
                    // When scaled up, closing resizes directly and then unchecks the box with its
                    // listener removed, so ScaleCheckListener does not queue a second delayed
                    // resize. The listener is restored afterwards. Any exception is printed and
                    // the remaining steps are skipped.
                    try {
                        floatFragment.scaleWebView(false);
                        mScale.setOnCheckedChangeListener(null);
                        mScale.setChecked(false);
                        mCloseView.setImageResource(R.drawable.dcn_actionbar_back);
                        mScale.setOnCheckedChangeListener(new ScaleCheckListener());
                        floatFragment.goBackFragment();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    finish();
                }
                return;  
            }
            
            // When not scaled, the container steps back, and its activity is finished only when
            // there is nothing to go back to. Without a container, the fragment's own back
            // handling is tried before finishing.
            if(floatFragment!=null){
                if(!floatFragment.goBackFragment()){
                    floatFragment.finishActivity();
                }
            }else{
                if(!onBackPressed()){
                    finish();
                }
            }

        } else if (id == R.id.dcn_actionbar_menu_group) {
            // 切换缩放界面
            mScale.setChecked(!mScale.isChecked());

        } else if (id == R.id.dcn_welfare_beans_charge) {
            // Each of these three taps logs a stat event before opening its target.
            StatUtil.logStatEvent(mContext, "N001");
            floatFragment.openWebView("", mWelFareTO.getCharge_url(), "");

        } else if (id == R.id.dcn_welfare_coins_exchange) {
            StatUtil.logStatEvent(mContext, "N002");
            floatFragment.openWebView("", mWelFareTO.getGift_url(), "");

        } else if (id == R.id.dcn_welfare_lottery) {
            StatUtil.logStatEvent(mContext, "N003");
            gotoLottery();

        } else if (id == R.id.dcn_welfare_mission_more) {
            floatFragment.openWebView("", mWelFareTO.getModel().getMission().getRedirct_url(), "");

        } else if (id == R.id.dcn_welfare_action_more) {
            floatFragment.openWebView("", mWelFareTO.getModel().getActivities().getRedirct_url(), "");

        } else if (id == R.id.dcn_welfare_coupon_more) {
            floatFragment.openWebView("", mWelFareTO.getModel().getVolume().getRedirct_url(), "");

        } else if (id == R.id.dcn_welfare_coin_more) {
            floatFragment.openWebView("", mWelFareTO.getModel().getGift().getRedirct_url(), "");

        } else if (id == R.id.dcn_welfare_coin_adv1) {
            floatFragment.openWebView("", mWelFareTO.getModel().getGift().getAdv_url(), "");

        } else if (id == R.id.dcn_welfare_coin_adv2) {
            floatFragment.openWebView("", mWelFareTO.getModel().getGift().getVip_adv_url(), "");

        } else if (id == R.id.dcn_welfare_coin_view1) {
            // Product views 1 to 3 map to entries 0 to 2 of the gift product list.
            floatFragment.openWebView("", mWelFareTO.getModel().getGift().getProduct_list().get(0).getDetail_url(), "");

        } else if (id == R.id.dcn_welfare_coin_view2) {
            floatFragment.openWebView("", mWelFareTO.getModel().getGift().getProduct_list().get(1).getDetail_url(), "");

        } else if (id == R.id.dcn_welfare_coin_view3) {
            floatFragment.openWebView("", mWelFareTO.getModel().getGift().getProduct_list().get(2).getDetail_url(), "");
            
        } else if (id == R.id.dcn_welfare_fund_ad) {
            floatFragment.openWebView("", mWelFareTO.getModel().getFund().getBg_url(), "");
            
        } else if (id == R.id.dcn_welfare_package_customer) {
            gotoCustomer();

        } else if (id == R.id.dcn_welfare_package_more) {
            floatFragment.openWebView("", mWelFareTO.getModel().getPackages().getRedirct_url(), "");

        } else if (id == R.id.dcn_welfare_vip_img) {
            floatFragment.openWebView("", mWelFareTO.getModel().getVipActivities().getBg_url(), "");

        } else if (id == R.id.dcn_welfare_related_img) {
            floatFragment.openWebView("", mWelFareTO.getModel().getVipWelfare().getBg_url(), "");

        } else if (id == R.id.dcn_welfare_package_view1) {
            // Package views 1 and 2 map to entries 0 and 1 of the package list.
            floatFragment.openWebView("", mWelFareTO.getModel().getPackages().getPackage_list().get(0).getRedirct_url(), "");

        } else if (id == R.id.dcn_welfare_package_view2) {
            floatFragment.openWebView("", mWelFareTO.getModel().getPackages().getPackage_list().get(1).getRedirct_url(), "");
        }
    }

    /**
     * Scans the container's menu list and triggers a tab click, with the entry's index, for each
     * entry whose type is 8. If several entries match, each is clicked in turn; if none match,
     * nothing happens.
     */
    private void gotoCustomer() {
        if (floatFragment != null) {
            // 打开客服 Fragment
            List<DrogueMenuTo> listMenuTo = floatFragment.listMenus;
            for (int i = 0; i < listMenuTo.size(); i++) {
                DrogueMenuTo to = listMenuTo.get(i);
                if (to.getType() == 8)
                    floatFragment.onTabItemClick(to, i);
            }
        }
    }

    @Override
    public void missionItemClick(int position) {
        if (mWelFareTO.getModel()
                .getMission()
                .getMission_list()
                .get(position)
                .getRedirct_url()
                .startsWith("weixin://")) {

            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (intent != null) {
                Util.copyToClipboard(mContext, getString(R.string.dcn_welfare_wechat_number));
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.dcn_welfare_wechat_copy),
                        Toast.LENGTH_LONG).show();
                // The action and category are set so that the launch intent opens the app's entry
                // screen.
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
            } else {
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.dcn_welfare_wechat_not_install),
                        Toast.LENGTH_LONG).show();
            }

        } else {
            floatFragment.openWebView("", mWelFareTO.getModel()
                    .getMission()
                    .getMission_list()
                    .get(position)
                    .getRedirct_url(), "");
        }
    }

    /**
     * Only status 0 starts a claim. Setting the status to 1 before the request makes further taps
     * on the same item do nothing until getMission resets it after a failure.
     */
    @Override
    public void missionItemGet(int i) {

        if (mWelFareTO.getModel().getMission().getMission_list().get(i)
                .getActivity_status() == 0) {
            mWelFareTO.getModel().getMission().getMission_list().get(i)
                    .setActivity_status(1);
            getMission(i, mWelFareTO.getModel().getMission().getMission_list().get(i).getActivity_id());
        }
    }

    /**
     * The position indexes the activities list of the current reply.
     */
    @Override
    public void actionItemClick(int position) {
        floatFragment.openWebView("", mWelFareTO.getModel()
                .getActivities()
                .getActivities_list()
                .get(position)
                .getRedirct_url(), "");
    }

    /**
     * Only a coupon whose is_get is 0 starts a request. Any other value ignores the tap.
     */
    @Override
    public void couponGet(int i) {

        if (mWelFareTO.getModel().getVolume().getVolume_list().get(i).getIs_get() == 0) {
            getCoupon(i, mWelFareTO.getModel()
                    .getVolume()
                    .getVolume_list()
                    .get(i)
                    .getId());
        }
    }

    /**
     * Opens the coupon's detail page rather than claiming it.
     */
    @Override
    public void couponClick(int position) {
        floatFragment.openWebView("", mWelFareTO.getModel()
                .getVolume()
                .getVolume_list()
                .get(position)
                .getDetail_url(), "");
    }

    /**
     * Runs on every change of the checkbox, whether it comes from a tap, the menu group or
     * setCheckScale. After 1500 ms with progress shown, it resizes the container's web view,
     * recomputes image widths for the new size and swaps the close icon. Without a floating
     * container the change is ignored.
     */
    private class ScaleCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            if (floatFragment == null) {
                return;
            }
            showFloatProgress();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismissProgress();
                    floatFragment.scaleWebView(isChecked);
                    refreshWelfareImage(isChecked);
                    // A checked box shows the close icon and an unchecked box shows the back icon,
                    // which matches what the close click path restores.
                    if (isChecked) {
                        mCloseView.setImageResource(R.drawable.dcn_video_close);
                    } else {
                        mCloseView.setImageResource(R.drawable.dcn_actionbar_back);
                    }
                }
            }, 1500);
        }
    }

    /**
     * The header counts are refreshed each time the fragment resumes, including the first time.
     * onCreateView runs before onResume, so init has already set mUserTO.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshNumberInWelfare();
    }

    /**
     * Requests base info with type 4, page 1, whatever the user's VIP level. On a 2000 reply it
     * updates the operation header and passes the gift count to the coin widget. Failures and
     * other codes are ignored silently, and no progress is shown.
     */
    private void refreshNumberInWelfare() {
        Uri uri = UriHelper.getWelFareBaseInfo(mContext, mUserTO.getAccessToken(), 4, 1);
        GsonRequest request = new GsonRequest<WelFareTO>(GsonRequest.Method.POST, uri.toString(),
                new Response.Listener<WelFareTO>() {

                    @Override
                    public void onResponse(WelFareTO mTo) {
                        if (null != mTo && mTo.getMsgCode() == 2000) {
                            if (null != mWelFareOperationView) {
                                mWelFareOperationView.setData(mTo);
                            }
                            if(null != mWelFareCoinView){
                                // The gift number is turned into text before it reaches the coin
                                // widget.
                                mWelFareCoinView.refreshCoin(String.valueOf(mTo.getGift()));
                            }
                        } else {
                            return;
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, null, WelFareTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * Recomputes imgWidth for the given scale state and reloads the width-dependent images. When
     * scaled up, landscape uses Util.getScreenHeight and portrait uses Util.getScreenWidth, each
     * minus two 15 dp margins; any other orientation keeps the previous width. When not scaled, it
     * returns to the container's content width. For example, a portrait screen 1080 px wide with
     * 45 px margins gives 990 px.
     */
    private void refreshWelfareImage(boolean isChecked) {
        // Before the first reply there is nothing to reload.
        if (mWelFareTO == null || mWelFareTO.getModel() == null) {
            return;
        }
        if (isChecked) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imgWidth = Util.getScreenHeight(mContext) - Util.dip2px(mContext, 15) * 2;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                imgWidth = Util.getScreenWidth(mContext) - Util.dip2px(mContext, 15) * 2;
            }
        } else {
            imgWidth = floatFragment.getContentWidth() - Util.dip2px(mContext, 15) * 2;
        }
        
        // Only sections in the current reply are reloaded. The mission, coupon and package widgets
        // get no width-based refresh here.
        if (null != mWelFareCoinView && mWelFareTO.getModel().getGift() != null) {
            mWelFareCoinView.loadAdImg(mWelFareTO.getModel().getGift(), imgWidth);
        }

        if (null != mWelFareActionView && mWelFareTO.getModel().getActivities() != null) {
            mWelFareActionView.refreshNetImg(mWelFareTO.getModel().getActivities(), imgWidth);
        }

        if (null != mWelFareEverydayView && mWelFareTO.getModel().getVipWelfare() != null) {
            Util.loadNetImage(mContext,
                    mWelFareEverydayView.getNetImage(),
                    mWelFareTO.getModel().getVipWelfare().getBg_img(),
                    imgWidth);
        }

        if (null != mWelFareVIPView && mWelFareTO.getModel().getVipActivities() != null) {
            Util.loadNetImage(mContext,
                    mWelFareVIPView.getNetImg(),
                    mWelFareTO.getModel().getVipActivities().getBg_img(),
                    imgWidth);
        }

        if (null != mWelFareGameFundView && mWelFareTO.getModel().getFund() != null) {
            Util.loadNetImage(mContext,
                    mWelFareGameFundView.getNetImg(),
                    mWelFareTO.getModel().getFund().getBg_img(),
                    imgWidth);
        }
    }
    
    /**
     * Changes the scale state from outside this fragment. The change goes through
     * ScaleCheckListener, which CompoundButton calls only when the checked value actually changes.
     * onCreateView must have run first so that mScale exists.
     */
    public void setCheckScale(boolean isChecked){
        mScale.setChecked(isChecked);
    }
}
