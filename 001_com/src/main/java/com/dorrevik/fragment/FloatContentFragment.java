/*
 * Builds the content panel of a floating menu for the signed-in user: a header with avatar, name,
 * level digits, VIP badge, and balance, gift and lottery counters, a sign-in button, and a
 * three-column grid of menu items taken from the "menu" argument. onCreateView inflates the layout
 * once, and setupViews wires the header and then calls initMenu, which fills the grid through
 * LLMenuAdapter and keeps the message, wallet, task and voucher badge views. onResume registers a
 * message receiver, requests fresh VIP data from the server and starts the badge float animation;
 * the response goes through setVipInfo and setMenuHint into those same views. Most taps are logged
 * with StatUtil and routed to floatFragment, which opens web pages or child fragments.
 */
package com.dorrevik.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.data.to.SignResult;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.VipInfoTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.CommonHintDialog;
import com.dorrevik.fragment.base.AndroidAppDialogFragment;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.base.SupportV4DialogFragment;
import com.dorrevik.fragment.helper.MessageHelper;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.LogoutListener;
import com.dorrevik.impl.PluginContextWrapper;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.LotteryUtil;
import com.dorrevik.util.ResourceUtil;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.dbcache.DbToolHelper;
import com.dorrevik.util.download.AsyncImageLoader;
import com.dorrevik.widget.VipAnimView;
import com.dorrevik.widget.vollyextend.CircleRoundImageView;

import java.util.List;

/**
 * mContext, floatFragment, finish(), the progress helpers, showDialog and the child fragment
 * managers used below are inherited from BaseFragment.
 */
public class FloatContentFragment extends BaseFragment {

    /**
     * Inflated once and kept across onCreateView calls. Because of this, setupViews and initMenu
     * run only for the first inflation, and the views they add, such as level digits and menu
     * rows, are not duplicated.
     */
    private ViewGroup mContentView;
    private RelativeLayout accountInfoRL, searchRL, vipRL;
    private LinearLayout actionBarLL, levelLL, loginOutLL, signLL, restInfoLinearLayout;
    private CircleRoundImageView userAvataCircleRoundImageViewr;
    private UserTO userTO;
    private TextView userNameTextView, vipProgressTextView, lehaoTextView, balanceTextView,
            giftTextView, arawCountTextView, arawCountUnitTextView, lotteryStyleTextView;
    private ImageView vipLevelImageView, myVip;
    private ObjectAnimator animator;
    private int mItemWidth, mHSpacing;
    /**
     * Badge views inside the menu grid. Each stays null unless a menu of the matching type (6, 11,
     * 12 or 13) was built, and checkHasNewMsg and setMenuHint skip a null one.
     */
    private TextView msgHintView = null, walletHintView = null, taskHintView = null, voucherHintView = null;
    private LinearLayout taskHintLinearLayout = null;
    /**
     * Layout mode read from the menu argument. 1 shows the account header and sign button, 2 the
     * search bar, and any other value the action bar with the menu title. It stays 1 when the
     * argument holds no menu.
     */
    private int type = 1;
    private DrogueMenuTo drogueMenuTo;
    private String searchUrl = null;
    private VipInfoTO vipInfoTO = null;
    /**
     * Derived from the VIP sign status and set to true after a successful sign(). It decides
     * whether a tap on the sign button signs in or opens the sign detail page, and which image and
     * label setSignImg shows.
     */
    private boolean isSigned = false;
    /**
     * Child menus of the argument menu. When no menu argument was given this stays null, the
     * adapter reports zero items and initMenu builds no grid rows.
     */
    private List<DrogueMenuTo> menus;

    public FloatContentFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mItemWidth sets the width of each grid item's icon and title in LLMenuAdapter.getView.
        mItemWidth = Util.dip2px(mContext, 60);
        mHSpacing = Util.dip2px(mContext, 12);

        // Without a user the fragment closes itself and returns no view. The code below reads
        // userTO throughout, so this exit must come before inflation.
        userTO = Util.getUserTO(mContext);
        if (userTO == null) {
            Log.e("FloatContent", "show FloatContentFragment but user is null!");
            finish();
            return null;
        }

        // The "menu" parcelable supplies the search URL, the child menus for the grid and the
        // layout type. Without it the defaults apply: type 1 and no menus.
        Bundle arguments = getArguments();
        DrogueMenuTo dynamicMenuTo = arguments.getParcelable("menu");
        if (dynamicMenuTo != null) {
            drogueMenuTo = dynamicMenuTo;
            searchUrl = dynamicMenuTo.getUrl();
            menus = dynamicMenuTo.getChildMenus();
            type = dynamicMenuTo.getType();

        }

        // When the fragment's view is created again, the previously inflated panel is reused
        // instead of inflating and wiring a new one.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.dcn_fragment_float_content, null);
            // The empty listener makes the panel clickable, so taps on its blank areas are
            // consumed here and do not reach views behind it.
            mContentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            setupViews();
        }

        // A reused view may still be attached to its old container. Android refuses to add a view
        // that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }

        return mContentView;
    }

    /**
     * Looks up and binds every header view, then applies the layout mode and builds the menu grid.
     * Runs once per inflation, and its order matters: setVipInfo needs the counter views found
     * above it, and initMenu needs vipInfoTO and mContentView.
     */
    private void setupViews() {
        // vip
        vipInfoTO = VipDetailFragment.getVipInfo(mContext, userTO);

        // Reuses existing FrameLayout params when present, otherwise creates full-size ones.
        // Either way the panel is forced to full width and centered in both directions.
        FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        if (rlp == null) {
            rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        rlp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        rlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mContentView.setLayoutParams(rlp);

        userAvataCircleRoundImageViewr = (CircleRoundImageView) mContentView
                .findViewById(R.id.dcn_user_avatar);
        userNameTextView = (TextView) mContentView.findViewById(R.id.dcn_float_user_name);

        // Shared by the avatar and the name. It builds the user info URL from the user's mid and
        // access token and opens it as a web view fragment, but only while floatFragment is set.
        OnClickListener openUserInfoListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                StatUtil.logStatEvent(mContext, "B013");

                String userHomeUrl = UriHelper.getUserInfo(userTO.getMid(),
                        userTO.getAccessToken());
                if (floatFragment != null) {
                    floatFragment.addWebViewFragment(null, userHomeUrl);
                }
            }
        };

        userAvataCircleRoundImageViewr.setOnClickListener(openUserInfoListener);

        userNameTextView.setOnClickListener(openUserInfoListener);

        // Loads the avatar from the network, with the default avatar drawable as placeholder and
        // fallback.
        BitmapBinder.bindNetImage(mContext, userAvataCircleRoundImageViewr, userTO.getAvatar(),
                R.drawable.dcn_user_avatar_defalt, false);

        String nickName = userTO.getNickname();
        userNameTextView.setText(nickName);

        levelLL = (LinearLayout) mContentView.findViewById(R.id.dcn_level_ll);

        vipRL = (RelativeLayout) mContentView.findViewById(R.id.dcn_rl_vip);

        lehaoTextView = (TextView) mContentView.findViewById(R.id.dcn_lehao);
        vipLevelImageView = (ImageView) mContentView.findViewById(R.id.dcn_iv_vipLevel);
        myVip = (ImageView) mContentView.findViewById(R.id.dcn_my_vip);

        vipProgressTextView = (TextView) mContentView.findViewById(R.id.dcn_tv_vipProgress);

        restInfoLinearLayout = (LinearLayout) mContentView.findViewById(R.id.dcn_ll_restInfo);

        //余额
        balanceTextView = (TextView) restInfoLinearLayout.findViewById(R.id.dcn_tv_balance);
        //金豆
        giftTextView = (TextView) restInfoLinearLayout.findViewById(R.id.dcn_tv_gift);
        //剩余抽奖次数
        arawCountTextView = (TextView) restInfoLinearLayout.findViewById(R.id.dcn_tv_araw_count);
        //金币
        arawCountUnitTextView = (TextView) restInfoLinearLayout.findViewById(R.id.dcn_tv_araw_count_unit);
        //抽奖样式
        lotteryStyleTextView = (TextView) restInfoLinearLayout.findViewById(R.id.dcn_tv_lottery_style);

        // This runs before signLL is looked up further down. That is why setVipInfo posts its
        // setSignImg call instead of calling it directly.
        setVipInfo(vipInfoTO);

        // The animation moves the badge from its current offset plus 1.5dp to 10dp and back,
        // linearly over 4 seconds, repeating forever. It is only created here; onResume starts it
        // and onPause cancels it.
        float y = myVip.getTranslationY();

        animator = ObjectAnimator.ofFloat(myVip, "translationY", y + Util.dip2px(mContext, 1.5f)
                , Util.dip2px(mContext, 10), y + Util.dip2px(mContext, 1.5f));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(4000);
        animator.setRepeatCount(ValueAnimator.INFINITE);


        // The badge opens the VIP index page only when a non-empty URL is known. Pay parameters
        // are appended to that URL, and it is opened as a menu titled "VIP" through addFragment
        // with type 0.
        myVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipInfoTO != null && !TextUtils.isEmpty(vipInfoTO.getVip_index_url())) {
                    StatUtil.logStatEvent(mContext, "VIP005");
                    Uri.Builder builder = Uri.parse(vipInfoTO.getVip_index_url()).buildUpon();
                    UriHelper.appendPayParams(mContext, builder);
                    String url = builder.toString();

                    DrogueMenuTo dMenu = new DrogueMenuTo();
                    dMenu.setUrl(url);
                    dMenu.setTitle("VIP");
                    if (floatFragment != null) {
                        floatFragment.addFragment(0, dMenu);
                    }
                }
            }
        });
        // Shows the account number (mid) after a fixed label.
        lehaoTextView.setText("乐号：" + userTO.getMid());

        // Opens VipDetailFragment as its own dialog-styled fragment. Fast double taps are ignored,
        // and so is every tap while UriHelper.getEdk() returns "1". The VIP info is read again so
        // the detail page is not opened without data.
        OnClickListener openVipDetailClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isFastDoubleClick()) {
                    return;
                }

                if ("1".equals(UriHelper.getEdk())) {
                    return;
                }
                vipInfoTO = VipDetailFragment.getVipInfo(getContext(), userTO);
                if (vipInfoTO == null) {
                    return;
                }

                // The argument menu is passed both as extras and as arguments. The arguments also
                // carry a fixed position of 19 and the float activity theme.
                Bundle extras = new Bundle();
                extras.putParcelable("menu", drogueMenuTo);

                Bundle args = new Bundle();
                args.putInt("KEY_POSITION", 19);
                args.putParcelable("menu", drogueMenuTo);
                args.putInt("KEY_THEME", R.style.dcn_float_activity);
                BaseFragment fragment = BaseFragment.show(getActivity(), VipDetailFragment.class,
                        extras, args);
                if (fragment != null) {
                    fragment.setFloatFragment(floatFragment);
                }

                // Channel users (flag 1) are logged under a separate event code from all others.
                if (1 != userTO.getIsChannelUser()) {
                    StatUtil.logStatEvent(mContext, "VIP001");
                } else {// 渠道版专用，细分统计
                    StatUtil.logStatEvent(mContext, "VIP002");
                }
            }
        };

        vipRL.setOnClickListener(openVipDetailClickListener);

        searchRL = (RelativeLayout) mContentView.findViewById(R.id.dcn_search_rl);
        accountInfoRL = (RelativeLayout) mContentView.findViewById(R.id.dcn_account_info_rl);
        actionBarLL = (LinearLayout) mContentView.findViewById(R.id.dcn_actionbar);

        loginOutLL = (LinearLayout) mContentView.findViewById(R.id.dcn_float_login_out_ll);
        // Logs out through the Dorrevik singleton. On success the whole floating dialog is
        // dismissed if it has one, otherwise only this fragment finishes; on failure the server
        // message is shown as a toast.
        loginOutLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtil.logStatEvent(mContext, "B015");
                Dorrevik.getInstance().logout(mContext, new LogoutListener() {

                    @Override
                    public void onLogoutSuccess() {

                        if (floatFragment.getDialog() != null) {
                            floatFragment.dismiss();
                        } else {
                            finish();
                        }
                    }


                    @Override
                    public void onLogoutError(String message) {
                        Toast.makeText(mContext, message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        signLL = (LinearLayout) mContentView.findViewById(R.id.dcn_welfare_sign_ll);
        // Before signing in, a tap calls sign(). Once isSigned is true, the same tap opens the
        // sign detail page in a web view.
        signLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSigned) {
                    sign();
                } else {
                    StatUtil.logStatEvent(mContext, "B001");
                    String signUrl = UriHelper.getNewSignDetailUri();
                    floatFragment.openWebView("", signUrl, "");
                }
            }
        });
        // Draws the sign state known so far: the value setVipInfo derived above, or false when no
        // VIP data was available. In type 2 and other modes the button is hidden.
        setSignImg();

        ImageView bgView = (ImageView) mContentView.findViewById(R.id.dcn_account_content_bg);

        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(mContext);

        // The background picture URL is read from shared preferences, and only a copy already
        // stored locally is used. When there is none, the layout's own background stays.
        String url = Util.getFromSharedPreferences("dj_account_content_pic_url", mContext, null);
        Drawable img = asyncImageLoader.getDrawbleFromLocal(url);
        if (img != null) {
            DisplayMetrics displayMetrics = mContext.getResources()
                    .getDisplayMetrics();
            if (floatFragment != null) {
                int w = floatFragment.getContentWidth();

                // Scales the height to keep the image's aspect ratio at the container width,
                // multiplying before dividing so integer math loses little. Example: width 1080
                // and a 720x240 image give 1080 * 240 / 720 = 360.
                int showImgHeight = w * img.getIntrinsicHeight() / img
                        .getIntrinsicWidth();
                ViewGroup.LayoutParams vl = bgView.getLayoutParams();
                vl.width = w;
                vl.height = showImgHeight;

                bgView.setBackgroundDrawable(img);
            }
        }

        // Only one of the three header areas stays visible. The hidden ones are also disabled, so
        // they take no taps.
        if (type == 1) {
            accountInfoRL.setVisibility(View.VISIBLE);
            // 底部灰色分隔条
            View intervalLine = mContentView.findViewById(R.id.dcn_interval_line);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) intervalLine.getLayoutParams();
            // In account mode the grey bar under the header is 5dp tall; the search mode below
            // uses 1dp.
            params.height = Util.dip2px(mContext, 5f);

            String titlePicUrl = Util.getFromSharedPreferences("dj_acount_title_pic_url", mContext, null);
            Drawable titlePic = asyncImageLoader.getDrawbleFromLocal(titlePicUrl);
            if (titlePic != null) {
                accountInfoRL.setBackgroundDrawable(titlePic);
            }

            // In account mode the search bar and the action bar are hidden and disabled, while the
            // balance, gift and lottery row is shown.
            searchRL.setVisibility(View.GONE);
            searchRL.setEnabled(false);
            actionBarLL.setVisibility(View.GONE);
            actionBarLL.setEnabled(false);
            restInfoLinearLayout.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            // 底部灰色分隔条
            View intervalLine = mContentView.findViewById(R.id.dcn_interval_line);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) intervalLine.getLayoutParams();
            params.height = Util.dip2px(mContext, 1f);

            // In search mode the account header and the counters row are hidden, and only the
            // search bar shows.
            accountInfoRL.setVisibility(View.GONE);
            accountInfoRL.setEnabled(false);

            searchRL.setVisibility(View.VISIBLE);

            actionBarLL.setVisibility(View.GONE);
            actionBarLL.setEnabled(false);
            restInfoLinearLayout.setVisibility(View.GONE);
        } else {
            // Any type other than 1 or 2 shows the action bar, with the title background from
            // preferences when it is stored locally.
            accountInfoRL.setVisibility(View.GONE);
            searchRL.setVisibility(View.GONE);
            actionBarLL.setVisibility(View.VISIBLE);

            String titlePicUrl = Util.getFromSharedPreferences("dj_acount_title_pic_url", mContext, null);
            Drawable titlePic = asyncImageLoader.getDrawbleFromLocal(titlePicUrl);
            if (titlePic != null) {
                actionBarLL.setBackgroundDrawable(titlePic);
            }

            TextView titleTv = (TextView) actionBarLL.findViewById(R.id.dcn_actionbar_tv_title);
            // type can only differ from its default of 1 when a menu argument was read, so
            // drogueMenuTo is set whenever this branch runs.
            titleTv.setText(drogueMenuTo.getTitle());
            restInfoLinearLayout.setVisibility(View.GONE);
        }

        // The search URL comes from the argument menu. The listener is attached in every mode,
        // even when the search bar is hidden.
        searchRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtil.logStatEvent(mContext, "B008");
                if (floatFragment != null) {
                    floatFragment.addWebViewFragment(mContext.getString(R.string.dcn_float_search),
                            searchUrl);
                }
            }
        });

        // A grade of -1 or lower hides the level area but keeps its space (INVISIBLE); 0 and up
        // shows it.
        if (userTO.getGrade() > -1) {
            levelLL.setVisibility(View.VISIBLE);
        } else {
            levelLL.setVisibility(View.INVISIBLE);
        }


        if (levelLL.getVisibility() == View.VISIBLE) {
            // Each decimal digit of the grade becomes a 6x8dp view with drawable
            // "dcn_level_<digit>". Example: grade 23 adds views for "dcn_level_2" and then
            // "dcn_level_3".
            String strLevel = userTO.getGrade() + "";

            for (int i = 0; i < strLevel.length(); i++) {
                String strltemp = strLevel.substring(i, i + 1);
                int currentLevelNumDrawbleId = ResourceUtil.getDrawableId(mContext, "dcn_level_"
                        + strltemp);

                View levelLLItemView = new View(mContext);
                levelLLItemView.setBackgroundResource(currentLevelNumDrawbleId);

                LinearLayout.LayoutParams levelLLItemViewlp = new LinearLayout.LayoutParams(
                        Util.dip2px(mContext, 6),
                        Util.dip2px(mContext, 8));
                levelLL.addView(levelLLItemView, levelLLItemViewlp);

            }
        }

        // Built last, because the task, wallet and voucher badges read vipInfoTO, which was set at
        // the top of this method.
        initMenu();
    }

    /**
     * Only account mode (type 1) shows the sign button, with the signed or unsigned image and
     * label. Any other mode hides it.
     */
    private void setSignImg() {
        if (type == 1) {
            signLL.setVisibility(View.VISIBLE);
            ImageView signImg = (ImageView) signLL.findViewById(R.id.dcn_welfare_sign);
            signImg.setImageResource(isSigned ? R.drawable.dcn_welfare_sign
                    : R.drawable.dcn_welfare_unsign);

            TextView signTv = (TextView) signLL.findViewById(R.id.dcn_welfare_sign_tv);
            signTv.setText(isSigned ? "已签到" : "签到");
        } else {
            signLL.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a zero-width, 1px-high view with weight 1. These spacers share a row's leftover width
     * equally, so items spread evenly.
     */
    private void addSpaceView(LinearLayout parent) {
        View spaceView = new View(mContext);
        LinearLayout.LayoutParams spaceParam = new LinearLayout.LayoutParams(0, 1);
        spaceParam.weight = 1;
        parent.addView(spaceView, spaceParam);
    }

    /**
     * Pads a short last row with empty item-width views, each followed by a spacer, so its items
     * line up with full rows above. A count of zero or less adds nothing.
     */
    private void addStubItemView(LinearLayout parent, int len) {
        if (len <= 0) {
            return;
        }

        int itemW = Util.dip2px(mContext, 60);
        for (int i = 0; i < len; i++) {
            View stubView = new View(mContext);
            parent.addView(stubView, new LinearLayout.LayoutParams(itemW, 1));
            addSpaceView(parent);
        }
    }

    /**
     * Lays menus out in rows of three. Each row starts with a spacer and puts a spacer after each
     * item, and the last row is padded with stubs. Each item gets a click handler, and a
     * type-specific badge for types 6, 11, 12 and 13.
     */
    private void initMenu() {
        LinearLayout contentParent = (LinearLayout) mContentView
                .findViewById(R.id.dcn_ll_float_menu);

        // Gap used for the task hint bar margins. Example: content width 1080 and a 60dp item of
        // 180 px give (1080 - 540) / 4 = 135. Without floatFragment it stays 0.
        int space = 0;
        if (floatFragment != null) {
            int w = floatFragment.getContentWidth();
            space = (w - 3 * Util.dip2px(getContext(), 60)) / (3 + 1);
        }

        int itemW = Util.dip2px(getContext(), 60);

        final LLMenuAdapter adapter = new LLMenuAdapter(mContext);
        LinearLayout childParent = null;
        for (int i = 0; i < adapter.getCount(); i++) {

            final DrogueMenuTo menuTo = menus.get(i);

            // Every third item (indices 0, 3, 6, ...) starts a new row. Later items reuse
            // childParent from the previous iteration, so the row variable must stay outside the
            // loop.
            if (i % 3 == 0) {
                LayoutInflater inflater = PluginContextWrapper.getLayoutInflater(mContext);
                childParent = (LinearLayout) inflater.inflate(R.layout.dcn_float_menu_ll_item,
                        null, false);

                // Rows get ids 1000, 1001, ... by row index. Example: items 3 to 5 share row id
                // 1001.
                childParent.setId(1000 + i / 3);
                contentParent.addView(childParent, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            LinearLayout menuItemParent = (LinearLayout) childParent.findViewById(R.id.dcn_ll_parent);
            if (i % 3 == 0) {
                addSpaceView(menuItemParent);
            }

            // A null convertView makes the adapter inflate a new item. It is inflated against this
            // LinearLayout, so its layout params are LinearLayout params and the cast below holds.
            View view = adapter.getView(i, null, menuItemParent);
            android.widget.LinearLayout.LayoutParams itemParam = (android.widget.LinearLayout.LayoutParams) view
                    .getLayoutParams();
            itemParam.width = itemW;
            menuItemParent.addView(view, itemParam);

            addSpaceView(menuItemParent);

            // add stub item view
            if (i == adapter.getCount() - 1) {
                int c = adapter.getCount() % 3;
                if (c != 0) {
                    addStubItemView(menuItemParent, 3 - c);
                }
            }

            // The index is copied into a final local so the click handler can reach the same menu
            // later.
            final int position = i;
            View menuLL = view.findViewById(R.id.dcn_ll_menu_item);
            menuLL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Util.isFastDoubleClick()) {
                        return;
                    }

                    // The menu is read from the list at tap time, not from the loop variable.
                    DrogueMenuTo menuTo = menus.get(position);
                    StatUtil.logDynStatEvent(mContext, "BDN", menuTo.getId());

                    // Type 6 menus open their own fragment type. Menus whose URL starts with the
                    // fixed cache prefix go through DbToolHelper when the user has a net game id.
                    // Everything else opens as a web fragment with pay parameters appended.
                    if (6 == menuTo.getType()) {
                        if (floatFragment != null) {
                            floatFragment.addFragment(menuTo.getType(), menuTo);
                        }
                    } else if (menuTo.getUrl().startsWith("http://cache.example/")) {
                        String cdurl = menuTo.getUrl();

                        // An id of -1 means none. In that case the cache URL is opened like an
                        // ordinary page through addFragment with type 0.
                        long netGameId = userTO.getNetgame_id();
                        if (netGameId != -1) {
                            DbToolHelper dbTool = new DbToolHelper(mContext, netGameId, cdurl);
                            // Passes a clone so DbToolHelper works on a copy instead of the shared
                            // menu in the list.
                            DrogueMenuTo tMenuTo = menuTo.clone();
                            dbTool.openDBUrl(floatFragment, tMenuTo);
                        } else {
                            if (floatFragment != null) {
                                floatFragment.addFragment(0, menuTo);
                            }
                        }
                    } else {
                        Uri.Builder builder = Uri.parse(menuTo.getUrl()).buildUpon();
                        UriHelper.appendPayParams(mContext, builder);
                        String url = builder.toString();
                        if (!TextUtils.isEmpty(url)) {
                            // The clone carries the URL with pay parameters, so the stored menu
                            // keeps its original URL for later taps.
                            DrogueMenuTo tMenuTo = menuTo.clone();
                            tMenuTo.setUrl(url);
                            if (floatFragment != null) {
                                floatFragment.addFragment(0, tMenuTo);
                            }
                        } else {
                            // An empty resulting URL shows a "coming soon" toast instead of
                            // opening anything.
                            Util.showToast(mContext,
                                    mContext.getString(R.string.dcn_tip_coming_soon));
                        }
                    }
                }
            });

            // Each special type keeps its badge view in a field, so refreshes can update it after
            // the grid is built. Other types show no badge.
            switch (menuTo.getType()) {
                //消息类型
                case 6: {
                    // The message badge shows the raw count with its unit. It is visible with an
                    // orange background when the count is above zero and INVISIBLE otherwise, and
                    // checkHasNewMsg updates it later.
                    boolean isShowing = MessageHelper.getNewMsgNum() > 0;
                    msgHintView = (TextView) view.findViewById(R.id.dcn_float_menu_new_msg_iv);
                    msgHintView.setText(MessageHelper.getNewMsgNum() + "条");
                    if (isShowing) {
                        msgHintView.setVisibility(View.VISIBLE);
                        msgHintView.setBackgroundResource(R.drawable.dcn_message_hint_orange);
                    } else {
                        msgHintView.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                //星辰钱包
                case 11: {
                    walletHintView = (TextView) view.findViewById(R.id.dcn_float_menu_new_msg_iv);
                    if (vipInfoTO == null) {
                        break;
                    }
                    // Only a discount strictly between 0 and 1 shows. The discount times 100 is
                    // truncated, and a whole multiple of ten is reduced to tenths. Example: 0.85
                    // gives 85, shown as 85; 0.8 gives 80, shown as 8.
                    if (vipInfoTO.getWalletDiscount() > 0 && vipInfoTO.getWalletDiscount() < 1) {
                        int count = (int) (vipInfoTO.getWalletDiscount() * 100);
                        if (count % 10 == 0) {
                            count = count / 10;
                        }
                        walletHintView.setText(count + "折");
                        walletHintView.setVisibility(View.VISIBLE);
                        walletHintView.setBackgroundResource(R.drawable.dcn_message_hint_blue);
                    } else {
                        walletHintView.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                //星辰任务
                case 12: {
                    taskHintView = (TextView) view.findViewById(R.id.dcn_float_menu_new_msg_iv);

                    // The task hint bar lives in the row that holds the task item. Its left and
                    // right margins equal the column gap.
                    taskHintLinearLayout = (LinearLayout) childParent.findViewById(R.id.dcn_ll_float_menu_content_hint);
                    //用于计算偏移的宽度的ImageView
                    ImageView imageNull = (ImageView) childParent.findViewById(R.id.dcn_img_float_menu_content_hint);

                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) taskHintLinearLayout.getLayoutParams();
                    p.leftMargin = space;
                    p.rightMargin = space;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageNull.getLayoutParams();
                    // Places the offset image under the task item's column. Example: the second
                    // column (i % 3 == 1), with itemW 180, space 135 and 25dp = 75 px, gives 315 +
                    // 75 = 390.
                    params.leftMargin = (itemW + space) * (i % 3) + Util.dip2px(getContext(), 25);

                    // Margins are set even without VIP data. The badge and hint are then left as
                    // inflated until setMenuHint runs with server data.
                    if (vipInfoTO == null) {
                        break;
                    }

                    if (vipInfoTO.getTotalUnComplateMiss() > 0) {
                        taskHintView.setText(vipInfoTO.getTotalUnComplateMiss() + "个");
                        taskHintView.setVisibility(View.VISIBLE);
                        taskHintView.setBackgroundResource(R.drawable.dcn_message_hint_blue);
                    } else {
                        taskHintView.setVisibility(View.INVISIBLE);
                    }
                    // Without a random mission title the hint bar is made INVISIBLE. Otherwise it
                    // shows the title and opens the mission URL when tapped.
                    if (TextUtils.isEmpty(vipInfoTO.getRandomMissionTitle())) {
                        taskHintLinearLayout.setVisibility(View.INVISIBLE);
                    } else {
                        TextView contentHintTv = (TextView) taskHintLinearLayout.findViewById(R.id.dcn_tv_float_menu_content_hint);
                        taskHintLinearLayout.setVisibility(View.VISIBLE);
                        contentHintTv.setText(vipInfoTO.getRandomMissionTitle());
                        taskHintLinearLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (floatFragment != null && !TextUtils.isEmpty(vipInfoTO.getRandomMissionUrl())) {
                                    floatFragment.openWebView("", vipInfoTO.getRandomMissionUrl(), vipInfoTO.getRandomMissionUrl());
                                    StatUtil.logStatEvent(mContext, "B014");
                                }
                            }
                        });
                    }
                    break;
                }
                //星辰兑换券
                case 13: {
                    voucherHintView = (TextView) view.findViewById(R.id.dcn_float_menu_new_msg_iv);
                    if (vipInfoTO == null) {
                        break;
                    }
                    // The voucher badge shows only for a positive count. Unlike setMenuHint, this
                    // first build does not cap the number at 99.
                    if (vipInfoTO.getVoucher() > 0) {
                        voucherHintView.setText(vipInfoTO.getVoucher() + "张");
                        voucherHintView.setVisibility(View.VISIBLE);
                        voucherHintView.setBackgroundResource(R.drawable.dcn_message_hint_blue);
                    } else {
                        voucherHintView.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Refreshes the message badge from MessageHelper. Without a type-6 menu there is no badge and
     * nothing happens.
     */
    public void checkHasNewMsg() {
        if (msgHintView == null) {
            return;
        }

        // The badge shows only when the Dorrevik singleton exists and the count is above zero.
        boolean isShowing = Dorrevik.getInstance() != null;
        if (isShowing && MessageHelper.getNewMsgNum() > 0) {
            isShowing = true;
        } else {
            isShowing = false;
        }

        if (isShowing) {
            String msgNum = MessageHelper.getNewMsgNum() + "条";
            // Counts above 99 are capped. Example: 150 shows "99+" with the unit.
            if (MessageHelper.getNewMsgNum() > 99) {
                msgNum = "99+条";
            }

            msgHintView.setText(msgNum);
            msgHintView.setVisibility(View.VISIBLE);
            msgHintView.setBackgroundResource(R.drawable.dcn_message_hint_orange);
        } else {
            // Here the badge is removed from layout (GONE), while initMenu hides it with
            // INVISIBLE.
            msgHintView.setVisibility(View.GONE);
        }
    }


    /**
     * Created with the fragment and reused each time onResume registers and onStop unregisters.
     */
    private MessageHelper.MessageBroadcastReceiverUtil messageBroadcastReceiverUtil = new MessageHelper.MessageBroadcastReceiverUtil();


    @Override
    public void onResume() {
        super.onResume();

        // Every message change broadcast refreshes the badge while the receiver is registered.
        messageBroadcastReceiverUtil.registerReceiver(mContext, new MessageHelper.onMessageChangeListener() {
            @Override
            public void onMessageChange() {
                checkHasNewMsg();
            }
        });

        // Checks once right away, since messages may have changed while the fragment was not
        // visible.
        checkHasNewMsg();

        // Each resume re-requests VIP data, so the header and badges refresh from the server.
        updateVipInfo();

        // The animator exists once setupViews has run. It is started on resume and cancelled on
        // pause, so the infinite animation runs only while the fragment is resumed.
        if (animator != null) {
            animator.start();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the receiver that onResume registered, using the same context.
        messageBroadcastReceiverUtil.unRegisterReceiver(mContext);
    }

    /**
     * 设置vip信息
     *
     * @param vipInfo
     */
    public void setVipInfo(VipInfoTO vipInfo) {
        // A null value hides the whole VIP block. Sign state, counters and click targets are then
        // left as they were.
        if (vipInfo == null) {
            vipRL.setVisibility(View.GONE);
            return;
        }
        vipRL.setVisibility(View.VISIBLE);
        // Any nonzero sign status counts as already signed.
        isSigned = vipInfo.getSignStatus() != 0;
        // Redrawn on the UI thread after 200 ms, by which time setupViews has found signLL even
        // when this call comes from inside it.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSignImg();
            }
        }, 200);
        setVipPic(vipInfo.getVipLevel(), vipLevelImageView);

        //设置vip积分进度
        vipProgressTextView.setText(getCountString(vipInfo.getVipPoint() + "") + "/" + getCountString(vipInfo.getNextLevelPoint() + ""));


        //设置进度条长度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the text's natural width even before layout. The
        // progress animation view is then set 10dp narrower than that text.
        vipProgressTextView.measure(w, h);
        int measuredWidth = vipProgressTextView.getMeasuredWidth();

        VipAnimView vipanimview = (VipAnimView) mContentView.findViewById(R.id.dcn_vipanimview);
        ViewGroup.LayoutParams layoutParams = vipanimview.getLayoutParams();
        layoutParams.width = measuredWidth - Util.dip2px(mContext, 10);


        //设置余额
        balanceTextView.setText(getCountString(vipInfo.getBalance()));
        ((ViewGroup) balanceTextView.getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance row opens the wallet page built from the user's mid and token. It
                // needs floatFragment, and the URL must not be empty.
                if (floatFragment != null) {
                    StatUtil.logStatEvent(mContext, "B010");
                    String walletHomeUrl = UriHelper.getWalletInfo(mContext, userTO.getMid(), userTO.getAccessToken());
                    if (!TextUtils.isEmpty(walletHomeUrl)) {
                        floatFragment.openWebView(null, walletHomeUrl, walletHomeUrl);
                    }
                }
            }
        });
        //设置金豆
        giftTextView.setText(getCountString(vipInfo.getGift()));
        ((ViewGroup) giftTextView.getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gift row opens the gift URL from this VIP data, captured when the listener
                // was set.
                if (floatFragment != null) {
                    StatUtil.logStatEvent(mContext, "B011");
                    floatFragment.openWebView(null, vipInfo.getGift_url(), vipInfo.getGift_url());
                }
            }
        });
        //设置剩余抽奖次数
        if (!TextUtils.isEmpty(vipInfo.getLottery_count()) && !vipInfo.getLottery_count().equals("0")) {
            // A non-empty count other than "0" shows the free-draw count with the unit hidden. An
            // empty, null or "0" count shows the draw price with its unit visible instead.
            arawCountTextView.setText(getCountString(vipInfo.getLottery_count()));
            arawCountUnitTextView.setVisibility(View.GONE);
            lotteryStyleTextView.setText("免费抽奖");
        } else {
            arawCountTextView.setText(getCountString(vipInfo.getLottery_price()));
            arawCountUnitTextView.setVisibility(View.VISIBLE);
            lotteryStyleTextView.setText("金币抽奖");
        }

        ((ViewGroup) arawCountTextView.getParent().getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole block two levels above the count text takes the tap. Fast double taps
                // are dropped, then the lottery opens with this response's id, style, description,
                // URL and draw id.
                if (Util.isFastDoubleClick()) {
                    return;
                }
                StatUtil.logStatEvent(mContext, "B012");
                LotteryUtil.gotoLottery(mContext, floatFragment, vipInfo.getLottery_id(), vipInfo.getLottery_style(), vipInfo.getLottery_des(),
                        vipInfo.getLottery_url(), 2, vipInfo.getDrawId());
            }
        });
    }

    /**
     * Shortens numbers of five or more digits to ten-thousands with one truncated decimal and a
     * "W" suffix. Example: "123456" gives "12.3W", "120000" gives "12W", "1234" stays as is, and
     * null or empty gives "0".
     */
    public String getCountString(String count) {
        String numString = TextUtils.isEmpty(count) ? "0" : count;
        if (numString.length() > 4) {
            String numIntString = numString.substring(0, numString.length() - 4);
            String numDotString = numString.substring(numString.length() - 4);

            char dotOne = numDotString.charAt(0);
            // A zero first decimal is dropped instead of shown as ".0".
            if (dotOne != '0') {
                numIntString += "." + dotOne;
            }

            return numIntString + "W";
        }
        return numString;
    }

    /**
     * Holds an item's icon and title. It is stored as the item view's tag, so a reused view can be
     * rebound without looking the views up again.
     */
    static class ViewHolder {
        NetworkImageView mMenuImg;
        TextView mTxt;
    }

    /**
     * Supplies one grid item view per menu from the menus field. initMenu calls getView directly
     * instead of attaching the adapter to a list view.
     */
    private class LLMenuAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        private Resources mResources;
        Context mContext;

        public LLMenuAdapter(Context context) {
            mContext = context;
            mInflater = PluginContextWrapper.getLayoutInflater(mContext);
            mResources = context.getResources();
        }

        @Override
        public int getCount() {
            // A null menu list counts as empty, which keeps initMenu's loop from running.
            return menus != null ? menus.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            // No item object is returned; callers read menus by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view gets its icon sized to the item width and 32dp high, and its title set to
            // the item width. A reused view only gets its icon and title rebound. Both paths store
            // the holder as the tag.
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                View rooView = mInflater.inflate(R.layout.dcn_float_menu_ll_item_rl_item, parent, false);

                vh.mMenuImg = (NetworkImageView) rooView.findViewById(R.id.dcn_float_menu_item_iv);
                ViewGroup.LayoutParams nvParams = vh.mMenuImg.getLayoutParams();
                nvParams.height = Util.dip2px(mContext, 32);
                nvParams.width = mItemWidth;
                vh.mMenuImg.setLayoutParams(nvParams);

                // The icon loads from the menu picture URL, with the default menu icon as
                // placeholder.
                BitmapBinder.bindNetImage(mContext, vh.mMenuImg, menus.get(position).getPic(),
                        R.drawable.dcn_floating_menu_default_icon, false);

                vh.mTxt = (TextView) rooView.findViewById(R.id.dcn_float_menu_item_tx);

                ViewGroup.LayoutParams lp = vh.mTxt.getLayoutParams();
                lp.width = mItemWidth;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                vh.mTxt.setLayoutParams(lp);

                String title = menus.get(position).getTitle();
                // Titles are cut to five characters. Example: "ABCDEFG" shows "ABCDE". A null
                // title is passed through unchanged.
                if (title != null && title.length() > 5) {
                    title = title.substring(0, 5);
                }
                vh.mTxt.setText(title);

                convertView = rooView;
            } else {
                // The holder comes from the tag set by an earlier call on the same view.
                vh = (ViewHolder) convertView.getTag();

                BitmapBinder.bindNetImage(mContext, vh.mMenuImg, menus.get(position).getPic(),
                        R.drawable.dcn_floating_menu_default_icon, false);

                String title = menus.get(position).getTitle();
                if (title != null && title.length() > 5) {
                    title = title.substring(0, 5);
                }
                vh.mTxt.setText(title);
            }

            convertView.setTag(vh);

            return convertView;
        }
    }

    private boolean isChannelUser() {
        // True only for a known user whose channel flag is exactly 1.
        return userTO != null && userTO.getIsChannelUser() == 1;
    }

    /**
     * Posts the sign request with the user's access token while a progress indicator shows. Both
     * the success and error callbacks dismiss it.
     */
    private void sign() {

        StatUtil.logStatEvent(mContext, "B001");

        String userSignUri = UriHelper.getUserSignUri(mContext, userTO.getAccessToken());

        showFloatProgress();

        GsonRequest<SignResult> request = new GsonRequest<SignResult>(GsonRequest.Method.POST, userSignUri, new Response.Listener<SignResult>() {

            @Override
            public void onResponse(SignResult response) {

                dismissProgress();
                // Message code 2000 counts as success: the button switches to the signed state and
                // the new sign dialog opens. Any other code shows the server's description.
                if (response.getMsgCode() == 2000) {
                    isSigned = true;
                    setSignImg();
                    showNewSignDialog(response);
                } else {
                    Toast.makeText(getContext(), response.getMsgDesc(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or parse failures show a generic sign-failed message and leave isSigned
                // unchanged.
                Toast.makeText(getContext(), mContext.getString(R.string.dcn_float_sign_failed), Toast.LENGTH_LONG).show();
                dismissProgress();
            }
        }, null, SignResult.class);

        RequestManager.startRequest(mContext, request);
    }

    /**
     * Wraps SignDialog in a support-library or a framework dialog fragment, depending on
     * isSupportV4(), and shows it through the matching child fragment manager. Both paths pass the
     * same user, result and floatFragment.
     */
    public void showNewSignDialog(SignResult signResult) {
        if (isSupportV4()) {
            SupportV4DialogFragment supportV4DialogFragment = new SupportV4DialogFragment();
            SignDialog dialog = new SignDialog(supportV4DialogFragment, userTO, signResult);
            dialog.setFloatFragment(floatFragment);
            dialog.show(getSupportChildFragmentManager(), "new_sign");
        } else {
            AndroidAppDialogFragment androidAppDialogFragment = new AndroidAppDialogFragment();
            SignDialog dialog = new SignDialog(androidAppDialogFragment, userTO, signResult);
            dialog.setFloatFragment(floatFragment);
            dialog.show(getAppChildFragmentManager(), "new_sign");
        }

    }

    /**
     * Builds a hint dialog about the streak of consecutive sign-ins. An ad stored for point 64
     * decides the image and button. Without that ad, the sign picture and the sign or scheme URL
     * from the result are used.
     */
    public void showSignDialog(final SignResult signResult) {
        final CommonHintDialog dialogHint = new CommonHintDialog(getActivity());
        dialogHint.setTitle(mContext.getString(R.string.dcn_float_sign_success));
        TextView contentTextView = dialogHint.getContentTextView();

        String signDays = "" + signResult.getSign_num();
        SpannableStringBuilder builder = new SpannableStringBuilder("您已连续签到" + signDays + "天,继续加油吧");
        // The span starts after the six-character prefix and covers the day count plus the
        // following character. Example: sign_num 12 gives end = 1 + 6 + 2 = 9, coloring "12" and
        // the unit after it.
        int start = 6;
        int end = 1 + start + signDays.length();
        builder.setSpan(new ForegroundColorSpan(mContext.getResources()
                .getColor(R.color.dcn_orange_common)), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        contentTextView.setText(builder);

        final AdvTO advTO = DatabaseUtil.getInstance(mContext).getAdvFromPoint(64);
        if (advTO != null) {
            dialogHint.setImageUrl(advTO.getPic(), R.drawable.dcn_shape_default_url);

            long lotteryId = advTO.getLottery_id();

            // An ad with a positive lottery id sends both the button and the image to the lottery.
            // Any other ad opens its URL or scheme instead.
            if (lotteryId > 0) {
                dialogHint.setButton(mContext.getResources().getString(R.string.dcn_welfare_do_lottery),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LotteryUtil.gotoLottery(mContext, floatFragment, advTO.getLottery_id(), advTO.getId());
                            }
                        });
                dialogHint.getDcn_imageView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LotteryUtil.gotoLottery(mContext, floatFragment, advTO.getLottery_id(), advTO.getId());
                    }
                });
            } else {
                dialogHint.setButton(mContext.getResources().getString(R.string.dcn_detail),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatUtil.logDynStatEvent(mContext, "KA", advTO.getId() + "");
                                // The button logs the ad id, closes the dialog and then opens the
                                // ad. The image below opens it without closing the dialog.
                                dialogHint.dismiss();
                                SchemeUtil.openUrl(mContext, advTO.getUrl(), advTO.getSchemeUrl());
                            }
                        });
                dialogHint.getDcn_imageView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchemeUtil.openUrl(mContext, advTO.getUrl(), advTO.getSchemeUrl());
                    }
                });
            }
        } else {
            // With no stored ad, the image comes from the result's sign picture, or the default
            // sign drawable when none is given.
            String signPic = signResult.getSign_pic();
            if (signPic == null) {
                dialogHint.setImageResource(R.drawable.dcn_dialog_sign);
            } else {
                dialogHint.setImageUrl(signPic, R.drawable.dcn_dialog_sign);
            }

            // When the result gives neither a sign URL nor a scheme URL, the button opens the
            // standard sign detail page. Otherwise it opens those result URLs.
            if (signResult.getScheme_url() == null && signResult.getSign_url() == null) {
                dialogHint.setButton(mContext.getResources().getString(R.string.dcn_float_sign_detail),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogHint.dismiss();
                                String signDetailUri = UriHelper.getNewSignDetailUri();
                                Util.openWebView(mContext, signDetailUri, "");
                            }
                        });
            } else {
                dialogHint.setButton(mContext.getResources().getString(R.string.dcn_detail),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogHint.dismiss();
                                SchemeUtil.openUrl(mContext, signResult.getSign_url(), signResult.getScheme_url());
                            }
                        });
            }

        }

        // The close control only dismisses the dialog.
        dialogHint.setOnCloseClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogHint.dismiss();
            }
        });
        // Shown through the inherited helper under the tag "SignHint".
        showDialog(dialogHint, "SignHint");
    }

    /**
     * Posts a request for the user's VIP base info. The response updates the header, the menu
     * badges and VipDetailFragment's copy, in that order.
     */
    public void updateVipInfo() {

        if (userTO == null) {
            return;
        }

        String vipInfoUrl = UriHelper.getVipBaseInfoUrl(mContext,
                userTO.getMid() + "", userTO.getAccessToken());

        GsonRequest<VipInfoTO> SignRequest = new GsonRequest<VipInfoTO>(GsonRequest.Method.POST,
                vipInfoUrl, new Response.Listener<VipInfoTO>() {

            @Override
            public void onResponse(VipInfoTO response) {

                // The stored field is replaced first, so later taps such as the VIP detail
                // listener see the new data.
                vipInfoTO = response;
                //set vip data
                setVipInfo(vipInfoTO);
                //set float menu msg
                setMenuHint(vipInfoTO);
                //set vipdetailview data
                VipDetailFragment.setVipInfo(mContext, userTO, vipInfoTO);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only printed, and the header keeps its previous values.
                error.printStackTrace();
            }
        }, null, VipInfoTO.class);

        RequestManager.startRequest(mContext, SignRequest);
    }

    /**
     * Channel users get "dcn_vip" icons and all other users "dcn_svip" icons.
     */
    private void setVipPic(int level, ImageView view) {
        String key;
        // 签约渠道显示不一样的等级图标
        if (isChannelUser()) {
            key = "dcn_vip";
        } else {// 非签约渠道
            key = "dcn_svip";
        }
        // The level number is appended. Example: a non-channel user at level 3 looks up
        // "dcn_svip3".
        key += level;

        int drawableId = ResourceUtil.getDrawableId(mContext, key);
        // When the lookup yields 0, the image keeps whatever it showed before.
        if (drawableId != 0) {
            view.setImageResource(drawableId);
        }
    }

    /**
     * Refreshes the wallet, task and voucher badges built by initMenu from new VIP data. Badges
     * whose menu type was absent are null and skipped, and null data changes nothing.
     */
    public void setMenuHint(final VipInfoTO vipInfo) {
        if (vipInfo == null) {
            return;
        }

        if (walletHintView != null) {
            // As in the initial build in initMenu, only a discount strictly between 0 and 1 shows
            // the badge here. The same tenths rule applies.
            if (vipInfo.getWalletDiscount() > 0 && vipInfo.getWalletDiscount() < 1) {
                int count = (int) (vipInfo.getWalletDiscount() * 100);
                if (count % 10 == 0) {
                    count = count / 10;
                }
                walletHintView.setText(count + "折");
                walletHintView.setVisibility(View.VISIBLE);
                walletHintView.setBackgroundResource(R.drawable.dcn_message_hint_blue);
            } else {
                walletHintView.setVisibility(View.INVISIBLE);
            }
        }

        if (taskHintView != null) {
            if (vipInfo.getTotalUnComplateMiss() > 0) {
                // Unlike the first build in initMenu, task counts above 99 are capped here.
                // Example: 120 shows "99+" with the unit.
                String count = vipInfo.getTotalUnComplateMiss() + "个";
                if (vipInfo.getTotalUnComplateMiss() > 99) {
                    count = "99+个";
                }
                taskHintView.setText(count);
                taskHintView.setVisibility(View.VISIBLE);
                taskHintView.setBackgroundResource(R.drawable.dcn_message_hint_blue);
            } else {
                taskHintView.setVisibility(View.INVISIBLE);
            }
            if (taskHintLinearLayout == null || !TextUtils.isEmpty(vipInfo.getRandomMissionTitle())) {
                TextView contentHintTv = (TextView) taskHintLinearLayout.findViewById(R.id.dcn_tv_float_menu_content_hint);
                taskHintLinearLayout.setVisibility(View.VISIBLE);
                contentHintTv.setText(vipInfo.getRandomMissionTitle());
                // The mission URL is copied into a final local, so later taps open the URL from
                // this response and not from a later one.
                final String url = vipInfo.getRandomMissionUrl();
                taskHintLinearLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (floatFragment != null && !TextUtils.isEmpty(url)) {
                            floatFragment.openWebView("", url, url);
                            StatUtil.logStatEvent(mContext, "B014");
                        }
                    }
                });
            } else {
                taskHintLinearLayout.setVisibility(View.INVISIBLE);
            }
        }

        if (voucherHintView != null) {
            if (vipInfo.getVoucher() > 0) {
                // Voucher counts above 99 are capped the same way, as "99+" with the unit.
                String count = vipInfo.getVoucher() + "张";
                if (vipInfo.getVoucher() > 99) {
                    count = "99+张";
                }
                voucherHintView.setText(count);
                voucherHintView.setVisibility(View.VISIBLE);
                voucherHintView.setBackgroundResource(R.drawable.dcn_message_hint_blue);
            } else {
                voucherHintView.setVisibility(View.INVISIBLE);
            }
        }

    }

}
