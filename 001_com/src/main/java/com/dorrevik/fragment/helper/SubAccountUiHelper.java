/*
 * Drives the sub-account management screen inside the login fragment: after setAccount supplies
 * the main account, setupData binds its sub-account list to a swipe-menu list and shows or hides
 * the checkbox, create icon and rotating tips. Tapping a row logs in as that sub-account through a
 * POST token request, or passes the main account straight on when the umids match. Swiping a row
 * reveals a delete item, which turns the row into an inline confirm prompt whose confirm button
 * posts a delete request. The create icon opens a name dialog that posts a create request. The
 * adapter holds the same list object as subAccounts, so every add or remove is made on that list
 * and followed by notifyDataSetChanged.
 */
package com.dorrevik.fragment.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dorrevik.R;
import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.CreateSubAccountTO;
import com.dorrevik.data.to.SubAccountLoginTO;
import com.dorrevik.data.to.SubAccountTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.dialog.BaseDialog;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.PluginContextWrapper;
import com.dorrevik.skin.SkinResUtil;
import com.dorrevik.util.CharUnitLengthFilter;
import com.dorrevik.util.EmojiInputFilter;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.ViewHolder;
import com.dorrevik.widget.TextSwitcherAnimation;
import com.dorrevik.widget.swipemenulistview.SwipeMenu;
import com.dorrevik.widget.swipemenulistview.SwipeMenuCreator;
import com.dorrevik.widget.swipemenulistview.SwipeMenuItem;
import com.dorrevik.widget.swipemenulistview.SwipeMenuLayout;
import com.dorrevik.widget.swipemenulistview.SwipeMenuListView;
import com.dorrevik.widget.swipemenulistview.SwipeMenuView;

import java.util.ArrayList;
import java.util.List;

/**
 * 小号管理界面
 */
public class SubAccountUiHelper extends BaseUiHelper implements View.OnClickListener {

    /**
     * Row views are checked for SwipeMenuLayout whenever open menus are closed or a deleted row is
     * animated.
     */
    private SwipeMenuListView listView;
    private View imgCreate;
    /**
     * Set by setAccount and changed in place: a sub-account login overwrites its umid, token and
     * menus, and a creation updates its remaining-create count.
     */
    private UserTO mainAccount;
    private TextSwitcher tipsSwitcher;
    /**
     * Replaced in setupData by an adapter over subAccounts; the one made in setupViews has null
     * data and so reports zero rows.
     */
    private SubAccountAdapter mAdapter;
    /**
     * The tip rotation currently running; updateSwitcherTips stops and drops it before building a
     * new one, so at most one runs at a time.
     */
    private TextSwitcherAnimation switcherAnimation;
    /**
     * Non-null only while a create dialog exists; the dismiss listener set in
     * showCreateSubAccountDialog clears it.
     */
    private CreateSubAccountDialog mCreateSubAccountDialog;
    private CheckBox chkNoNeedSubAccount;
    private TextView tvTitle;
    private View line;
    /**
     * The same list object the adapter reads, so list-view positions index straight into it.
     */
    private List<SubAccountTO> subAccounts;
    /**
     * Passed unchanged to fragment.onSubAccountLoginSucceed on every login path.
     */
    private boolean isThirdLogin;
    private boolean save;
    private Button btnLogin;

    public SubAccountUiHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    /**
     * setupData relies on the views assigned here, so this must have run before setAccount is
     * called.
     */
    @Override
    protected void setupViews() {
        tvTitle = (TextView) rootView.findViewById(R.id.dcn_sub_account_title);
        line = rootView.findViewById(R.id.dcn_sub_account_line);

        imgCreate = rootView.findViewById(R.id.dcn_sub_account_create);
        imgCreate.setOnClickListener(this);

        tipsSwitcher = (TextSwitcher) rootView.findViewById(R.id.dcn_sub_account_tips_switcher);
        // The switcher alternates between views made by this factory, each one gray, 8sp text,
        // centred and full width.
        tipsSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(mContext);
                textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                textView.setTextColor(SkinResUtil.init(mContext).getColor("dcn_skin_text_gray_color"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                return textView;
            }
        });

        chkNoNeedSubAccount = (CheckBox) rootView.findViewById(R.id.dcn_sub_account_no_need);
        SkinResUtil mRes = SkinResUtil.init(mContext);
        chkNoNeedSubAccount.setButtonDrawable(mRes.getDrawable("dcn_sub_account_checkbox_selector"));
        chkNoNeedSubAccount.setTextColor(mRes.getColor("dcn_skin_text_gray_color"));

        listView = (SwipeMenuListView) rootView.findViewById(R.id.dcn_account_list);
        listView.setAbleClick(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeated taps are dropped so one tap cannot start two login requests.
                if (Util.isFastDoubleClick()) {
                    return;
                }

                SubAccountTO item = (SubAccountTO) parent.getItemAtPosition(position);
                if (item == null) {
                    return;
                }

                // A row in confirm-delete state takes input only through its own confirm and
                // cancel buttons, so a tap on the row itself does nothing.
                if (item.isShowConfirmDelete()) {
                    LogUtil.i("com.dorrevik", "subAccount " + position + " is showConfirmDelete, ignore click");
                    return;
                }

                doSubAccountLogin(item);
            }
        });
        // Starts with no data until setAccount supplies the list.
        mAdapter = new SubAccountAdapter(mContext, null);
        listView.setAdapter(mAdapter);


        // Decides per row whether the swipe menu gets a delete item. When the list holds one
        // account or fewer, no menu item is added, so the last remaining account cannot be swiped
        // away; rows already asking for confirmation get no menu either.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int position) {
                if (mAdapter.getCount() <= 1) {
                    return;
                }

                SubAccountTO item = mAdapter.getItem(position);
                if (item == null) {
                    return;
                }

                if (item.isShowConfirmDelete()) {
                    return;
                }

                createDeleteMenu(menu);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        // Tapping delete does not delete yet: it closes the open swipe menu, then marks this row
        // for confirmation so the next bind shows the confirm and cancel buttons.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(SwipeMenuView view, final int position, SwipeMenu menu, int index) {
                SubAccountTO item = mAdapter.getItem(position);
                if (item == null) {
                    return true;
                }

                if (item.isShowConfirmDelete()) {
                    return true;
                }

                // close
                ViewParent parent = view.getParent();
                // Walks up from the menu view to the enclosing SwipeMenuLayout, the object that
                // can close the revealed menu.
                while (parent != null) {
                    if (parent instanceof SwipeMenuLayout) {
                        final SwipeMenuLayout menuLayout = (SwipeMenuLayout) parent;
                        menuLayout.closeMenu();
                        break;
                    }
                    parent = parent.getParent();
                }

                // This also clears the flag on every other row, so only one row asks for
                // confirmation at a time.
                updateShowConfirmDelete(position, true);
                StatUtil.logStatEvent(mContext, "C055");

                return false;
            }
        });
    }

    /**
     * The checkbox applies only when exactly one sub-account exists; with 0 or 2 or more rows it
     * is hidden.
     */
    private boolean shouldShowNoNeedCheckBox() {
        return subAccounts != null && subAccounts.size() == 1;
    }

    /**
     * Called after the list grows or shrinks, because both the checkbox's visibility and the list
     * height depend on the row count.
     */
    private void updateNoNeedCheckBox() {
        chkNoNeedSubAccount.setVisibility(shouldShowNoNeedCheckBox() ? View.VISIBLE : View.GONE);
        adjustListViewHeight();
    }

    /**
     * The create icon needs both the fragment's permission for this account and a remaining-create
     * count above zero.
     */
    private boolean shouldShowCreateIcon() {
        boolean allowCreateSubAccount = fragment.allowCreateSubAccount(mainAccount);
        if (!allowCreateSubAccount) {
            return false;
        }

        return mainAccount.getRemainCreateSubAccountNum() > 0;
    }

    private boolean shouldShowSwitcherTips() {
        return fragment.allowCreateSubAccount(mainAccount);
    }

    /**
     * Starts from 190dp and subtracts 20dp when the checkbox shows and 24dp when the tips show;
     * with both visible the list gets 190 - 20 - 24 = 146dp. Each amount is converted to pixels
     * separately before subtracting.
     */
    private void adjustListViewHeight() {
        int newHeight = Util.dip2px(mContext, 190);
        if (shouldShowNoNeedCheckBox()) {
            newHeight -= Util.dip2px(mContext, 20);
        }
        if (shouldShowSwitcherTips()) {
            newHeight -= Util.dip2px(mContext, 24);
        }

        // The cast requires the list view's parent to be a LinearLayout; a fresh params object is
        // built only when none is set yet.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, newHeight);
        } else {
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = newHeight;
        }
        // 9dp margin on all four sides, reapplied on every call.
        int margin = Util.dip2px(mContext, 9);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        listView.setLayoutParams(layoutParams);
    }

    /**
     * Builds the single swipe action: a 48dp-wide red item whose white title means delete.
     */
    private void createDeleteMenu(SwipeMenu menu) {
        // create "delete" item
        int mWidth = Util.dip2px(mContext, 48);
        SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
        deleteItem.setBackground(new ColorDrawable(0xFFEC4538));
        deleteItem.setWidth(mWidth);
        deleteItem.setTitle("删除");
        deleteItem.setTitleSize(10);
        deleteItem.setTitleColor(0xFFFFFFFF);
        menu.addMenuItem(deleteItem);
    }

    /**
     * Hides the login protocol, login-type and register-type views that other screens show, and
     * sets the tab title to sub-account management.
     */
    @Override
    public void onViewSwitched() {
        super.onViewSwitched();

        fragment.userProtocolContainer.setVisibility(View.GONE);
        fragment.loginTypeUiHelper.setVisibility(View.GONE);
        fragment.registerTypeUiHelper.setVisibility(View.GONE);
        fragment.userProtocolLine.setVisibility(View.GONE);
        fragment.updateTabStatus("", "小号管理", 1, null);
    }

    @Override
    public boolean onBackView() {
        // Returns to whichever login screen the fragment reports as current, falling back to the
        // common login screen when there is none.
        BaseUiHelper lastLoginTypeUiHelper = fragment.getCurrentLoginHelper();
        if (lastLoginTypeUiHelper == null) {
            lastLoginTypeUiHelper = fragment.commonLoginUiHelper; // 默认是普通登录页面
        }
        fragment.switchView(lastLoginTypeUiHelper);

        return true;
    }

    private void doSubAccountLogin(final SubAccountTO subAccountTO) {
        // The container is hidden for the whole login attempt and is made visible again only by
        // onSubAccountLoginFailed; on success the fragment takes over.
        fragment.setContainerVisibility(View.INVISIBLE);
        // The "no need" choice counts only when the checkbox is both visible and checked, and it
        // is stored against the main account's mid before the login goes ahead.
        if (chkNoNeedSubAccount.getVisibility() == View.VISIBLE && chkNoNeedSubAccount.isChecked()) {
            fragment.setSubAccountNotNeeded(mainAccount.getMid(), true);
            StatUtil.logStatEvent(mContext, "C057");
        }

        // 主账号和要登录的小号一样，就不需要请求了
        if (TextUtils.equals(mainAccount.getUmid(), subAccountTO.getUmid())) {
            fragment.onSubAccountLoginSucceed(mainAccount, isThirdLogin, save);
            return;
        }

        Response.Listener<SubAccountLoginTO> listener = new Response.Listener<SubAccountLoginTO>() {
            @Override
            public void onResponse(SubAccountLoginTO subAccountLoginTO) {
                // A null body and any msgCode other than 2000 both count as failures; the server's
                // msgDesc becomes the toast text when present.
                if (subAccountLoginTO == null) {
                    onSubAccountLoginFailed(null);
                    return;
                }

                if (subAccountLoginTO.getMsgCode() != 2000) {
                    onSubAccountLoginFailed(subAccountLoginTO.getMsgDesc());
                    return;
                }

                // On success the main account object takes the sub-account's umid and the new
                // token, menus and drogue fields, then is handed to the fragment as the logged-in
                // user.
                mainAccount.setUmid(subAccountTO.getUmid());
                mainAccount.setAccessToken(subAccountLoginTO.getAccessToken());
                mainAccount.setMenus(subAccountLoginTO.getMenus());
                mainAccount.setDrogue(subAccountLoginTO.getDrogue());
                mainAccount.setDrogueMenus(subAccountLoginTO.getDrogueMenus());

                fragment.onSubAccountLoginSucceed(mainAccount, isThirdLogin, save);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onSubAccountLoginFailed("小号登录失败:网络错误");
            }
        };
        // The request is authorised with the main account's current token and names the target
        // sub-account by umid.
        String url = UriHelper.getSubAccountTokenUrl(mContext, subAccountTO.getUmid(), mainAccount.getAccessToken());
        GsonRequest<SubAccountLoginTO> request = new GsonRequest<SubAccountLoginTO>(Request.Method.POST, url,
                listener, errorListener, null, SubAccountLoginTO.class);
        RequestManager.startRequest(mContext, request);
    }

    private void onSubAccountLoginFailed(String msg) {
        // A null or empty message falls back to the generic failure text; showing the container
        // again lets the user pick another row.
        toast(TextUtils.isEmpty(msg) ? "小号登录失败" : msg);
        fragment.setContainerVisibility(View.VISIBLE);
    }

    /**
     * 设置当前主账号信息。
     *
     * @param account      最新账号信息
     * @param isThirdLogin 是否是第三方登录
     * @param save         是否保存登录状态
     */
    public void setAccount(UserTO account, boolean isThirdLogin, boolean save) {
        mainAccount = account;
        subAccounts = account.getSubAccountList();
        // A missing list is replaced by an empty one and stored back on the account, so later adds
        // and removes go to a list the account also holds.
        if (subAccounts == null) {
            subAccounts = new ArrayList<SubAccountTO>();
            account.setSubAccountList(subAccounts);
        }
        this.isThirdLogin = isThirdLogin;
        this.save = save;

        // Everything shown on this screen is rebuilt from the new account here.
        setupData();
    }

    private void setupData() {
        if (shouldShowNoNeedCheckBox()) {
            chkNoNeedSubAccount.setVisibility(View.VISIBLE);
        } else {
            chkNoNeedSubAccount.setVisibility(View.GONE);
        }
        // Unchecked on every new account, so a choice made for one account never carries over to
        // the next.
        chkNoNeedSubAccount.setChecked(false);

        updateCreateIcon();
        updateSwitcherTips();

        adjustListViewHeight();

        // A new adapter is built over subAccounts, which drops any confirm state the list view had
        // shown.
        mAdapter = new SubAccountAdapter(mContext, subAccounts);
        listView.setAdapter(mAdapter);
    }

    private void updateCreateIcon() {
        if (shouldShowCreateIcon()) {
            imgCreate.setVisibility(View.VISIBLE);
        } else {
            imgCreate.setVisibility(View.GONE);
        }
    }

    private void updateSwitcherTips() {
        // Stopping first keeps an old rotation from driving the switcher alongside the new one.
        if (switcherAnimation != null) {
            switcherAnimation.stop();
            switcherAnimation = null;
        }

        if (shouldShowSwitcherTips()) {
            line.setVisibility(View.VISIBLE);
            tipsSwitcher.setVisibility(View.VISIBLE);
            // Two tips rotate: the remaining-create count, formatted into an HTML string resource,
            // and a plain deletion hint.
            List<CharSequence> tipsList = new ArrayList<CharSequence>();
            int remainCreateSubAccountNum = mainAccount.getRemainCreateSubAccountNum();
            CharSequence html = Html.fromHtml(mContext.getString(R.string.dcn_sub_account_remain_tips, remainCreateSubAccountNum));
            tipsList.add(html);
            tipsList.add(mContext.getString(R.string.dcn_sub_account_del_tips));
            switcherAnimation = new TextSwitcherAnimation(tipsSwitcher, tipsList);
            switcherAnimation.create();
        } else {
            line.setVisibility(View.GONE);
            tipsSwitcher.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dcn_sub_account_create) {
            showCreateSubAccountDialog();
            StatUtil.logStatEvent(mContext, "C053");
        }
    }

    private void showCreateSubAccountDialog() {
        // Any dialog still showing is dismissed before a new one is built, so only one create
        // dialog is open at a time.
        if (mCreateSubAccountDialog != null && mCreateSubAccountDialog.isShowing()) {
            mCreateSubAccountDialog.dismiss();
        }
        // Guards against a missing account or a used-up quota even though the create icon is
        // normally hidden in that case.
        if (mainAccount == null || mainAccount.getRemainCreateSubAccountNum() <= 0) {
            toast("子账号个数已达上限，不能再创建子账号");
            return;
        }
        mCreateSubAccountDialog = new CreateSubAccountDialog(fragment.getActivity());
        mCreateSubAccountDialog.setExtraOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCreateSubAccountDialog = null;
            }
        });
        fragment.showDialog(mCreateSubAccountDialog, "createSubAccount");
    }

    /**
     * Sets the flag to showConfirmDelete only on the given position and to false on every other
     * row; for example position 2 with true leaves rows 0, 1 and 3 false and row 2 true.
     */
    private void updateShowConfirmDelete(int position, boolean showConfirmDelete) {
        // update model
        int count = mAdapter.getCount();
        for (int idx = 0; idx < count; idx++) {
            SubAccountTO item = mAdapter.getItem(idx);
            if (item == null) {
                continue;
            }

            if (position != idx) {
                item.setShowConfirmDelete(false);
            } else {
                item.setShowConfirmDelete(showConfirmDelete);
            }
        }

        // close item views
        for (int childIndex = 0; childIndex < listView.getChildCount(); childIndex++) {
            View itemView = listView.getChildAt(childIndex);
            if (itemView instanceof SwipeMenuLayout) {
                SwipeMenuLayout menuLayout = (SwipeMenuLayout) itemView;
                menuLayout.closeMenu();
            }
        }

        // Rebinding is what switches rows between the normal and the confirm layout.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The list is changed only after the server confirms the deletion; the progress indicator is
     * dismissed on every response and error path.
     */
    private void deleteSubAccount(final int position) {
        final SubAccountTO item = mAdapter.getItem(position);
        if (item == null) {
            return;
        }

        fragment.showProgress("");

        Response.Listener<CreateSubAccountTO> listener = new Response.Listener<CreateSubAccountTO>() {
            @Override
            public void onResponse(CreateSubAccountTO createSubAccountTO) {
                fragment.dismissProgress();
                if (createSubAccountTO == null) {
                    toast("删除子账号失败");
                    return;
                }

                if (createSubAccountTO.getMsgCode() != 2000) {
                    toast("删除子账号失败。code=" + createSubAccountTO.getMsgCode() + "," + createSubAccountTO.getMsgDesc());
                    return;
                }

                // The same position captured when confirm was tapped is used to find and remove
                // the row.
                animateDeleteItem(position);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                fragment.dismissProgress();
                toast("网络错误!删除子账号失败");
            }
        };

        String deleteSubAccountUrl = UriHelper.getDeleteSubAccountUrl(mContext, mainAccount.getAccessToken(), item.getUmid());
        GsonRequest<CreateSubAccountTO> request = new GsonRequest<CreateSubAccountTO>(Request.Method.POST, deleteSubAccountUrl,
                listener, errorListener, null, CreateSubAccountTO.class);
        RequestManager.startRequest(mContext, request);
    }

    private void animateDeleteItem(final int position) {
        // Child views are indexed from the first visible row, so position 5 with first visible
        // position 3 gives child 2. A row that is scrolled off screen gives no SwipeMenuLayout and
        // is removed at once without animation.
        View childAt = listView.getChildAt(position - listView.getFirstVisiblePosition());
        SwipeMenuLayout menuLayout = null;
        if (childAt instanceof SwipeMenuLayout) {
            menuLayout = (SwipeMenuLayout) childAt;
        }
        if (menuLayout == null) {
            subAccounts.remove(position);
            mAdapter.notifyDataSetChanged();
            updateNoNeedCheckBox();
            return;
        }


        // Removal waits for the slide-out animation to end, so the rows below do not shift under
        // the moving row.
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.dcn_to_left);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                subAccounts.remove(position);
                mAdapter.notifyDataSetChanged();
                updateNoNeedCheckBox();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        menuLayout.startAnimation(anim);
    }

    /**
     * On success the new entry, with the typed name and the umid the server returned, is inserted
     * at index 0 so it shows at the top of the list.
     */
    private void createSubAccount(final String name) {
        fragment.showProgress("");

        Response.Listener<CreateSubAccountTO> listener = new Response.Listener<CreateSubAccountTO>() {
            @Override
            public void onResponse(CreateSubAccountTO createSubAccountTO) {
                fragment.dismissProgress();
                if (createSubAccountTO == null) {
                    toast("创建小号失败");
                    return;
                }

                if (createSubAccountTO.getMsgCode() != 2000) {
                    toast("创建小号失败。code=" + createSubAccountTO.getMsgCode() + "," + createSubAccountTO.getMsgDesc());
                    return;
                }
                SubAccountTO subAccountTO = new SubAccountTO();
                subAccountTO.setDisplayName(name);
                subAccountTO.setUmid(createSubAccountTO.getUmid());
                subAccounts.add(0, subAccountTO);
                mAdapter.notifyDataSetChanged();
                updateNoNeedCheckBox();

                // The remaining count comes from the response; once it reaches zero,
                // updateCreateIcon hides the create icon and the tips show the new count.
                mainAccount.setRemainCreateSubAccountNum(createSubAccountTO.getRemainCreateSubAccountNum());
                updateCreateIcon();
                updateSwitcherTips();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                fragment.dismissProgress();
                toast("网络错误!创建小号失败");
            }
        };

        String url = UriHelper.getCreateSubAccountUrl(mContext, mainAccount.getAccessToken(), name);
        GsonRequest<CreateSubAccountTO> request = new GsonRequest<CreateSubAccountTO>(Request.Method.POST, url,
                listener, errorListener, null, CreateSubAccountTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * Every message on this screen is a short toast on mContext.
     */
    private void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the list it was given directly, so callers change that list and then call
     * notifyDataSetChanged.
     */
    private class SubAccountAdapter extends BaseAdapter {

        private List<SubAccountTO> mData;
        private Context context;
        private LayoutInflater mInflater;

        public SubAccountAdapter(Context context, List<SubAccountTO> mData) {
            this.context = context;
            this.mData = mData;

            mInflater = PluginContextWrapper.getLayoutInflater(context);
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public SubAccountTO getItem(int position) {
            // Out-of-range positions and a null list give null rather than throwing, which the
            // click and menu handlers check for.
            if (mData == null || position < 0 || position >= mData.size()) {
                return null;
            }
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Recycled rows are reused; only a missing view is inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.dcn_sub_account_item, viewGroup, false);
            }

            TextView tvName = (TextView) ViewHolder.get(view, R.id.dcn_sub_account_item_name);
            TextView tvTips = (TextView) ViewHolder.get(view, R.id.dcn_sub_account_item_last_login);
            TextView tvServer = (TextView) ViewHolder.get(view, R.id.dcn_sub_account_item_server);

            ImageView imgLogin = (ImageView) ViewHolder.get(view, R.id.dcn_sub_account_login);
            View layoutDel = ViewHolder.get(view, R.id.dcn_sub_account_delete_layout);

            SubAccountTO item = getItem(position);
            // Confirm mode hides the login icon, shows the delete buttons and puts the confirm
            // prompt, with the account name, in the name and server fields.
            if (item.isShowConfirmDelete()) {
                imgLogin.setVisibility(View.GONE);
                layoutDel.setVisibility(View.VISIBLE);

                tvName.setText(mContext.getString(R.string.dcn_sub_account_delete_confirm, item.getDisplayName()));
                tvServer.setText(R.string.dcn_sub_account_delete_confirm_2);

                tvTips.setVisibility(View.GONE);

                View btnConfirm = ViewHolder.get(view, R.id.dcn_sub_account_delete_confirm);
                View btnCancel = ViewHolder.get(view, R.id.dcn_sub_account_delete_cancel);
                // Listeners are set again on every bind so they capture this row's current
                // position; confirm clears the prompt before the delete request is sent.
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateShowConfirmDelete(position, false);
                        deleteSubAccount(position);
                        StatUtil.logStatEvent(mContext, "C056");
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateShowConfirmDelete(position, false);
                    }
                });
            } else {
                imgLogin.setVisibility(View.VISIBLE);
                layoutDel.setVisibility(View.GONE);

                tvName.setText(item.getDisplayName());
                // The last-login label shows only for the entry flagged as recently logged in;
                // otherwise the label is hidden so a recycled row shows nothing stale.
                if (item.isRecentlytLogin()) {
                    tvTips.setVisibility(View.VISIBLE);
                    tvTips.setText(R.string.dcn_sub_account_last_login);
                } else {
                    tvTips.setVisibility(View.GONE);
                }
                // With both zone and role it shows the combined string, with neither it shows a
                // placeholder, and with one it shows that value alone.
                boolean hasServer = !TextUtils.isEmpty(item.getZoneName());
                boolean hasRole = !TextUtils.isEmpty(item.getRoleName());
                if (hasServer && hasRole) {
                    tvServer.setText(context.getString(R.string.dcn_sub_account_server_and_rolename,
                            item.getZoneName(), item.getRoleName()));
                } else if (!hasServer && !hasRole) {
                    tvServer.setText(context.getString(R.string.dcn_sub_account_no_server_and_role));
                } else if (hasServer) {
                    tvServer.setText(item.getZoneName());
                } else {
                    tvServer.setText(item.getRoleName());
                }
            }

            return view;
        }

    }

    /**
     * Name-entry dialog: the constructor applies the full-screen layout once and registers a
     * display listener that reapplies it on every display change; dismiss unregisters it.
     */
    private class CreateSubAccountDialog extends BaseDialog implements View.OnClickListener {

        private Activity activity;
        private View contentView;
        private EditText editText;
        private DisplayManager displayManager;
        private DisplayManager.DisplayListener displayListener;

        public CreateSubAccountDialog(@NonNull Activity context) {
            super(context, R.style.dcn_dialog_login);
            activity = context;

            LayoutInflater inflater = PluginContextWrapper.getLayoutInflater(mContext);
            contentView = inflater.inflate(R.layout.dcn_create_sub_account_dialog, null);
            setContentView(contentView);
            setCanceledOnTouchOutside(false);
            onConfigurationChanged(mContext.getResources().getConfiguration());

            editText = (EditText) contentView.findViewById(R.id.dcn_create_sub_account_edit);
            Button btnConfirm = (Button) contentView.findViewById(R.id.dcn_create_sub_account_confirm);
            Button btnCancel = (Button) contentView.findViewById(R.id.dcn_create_sub_account_cancel);

            // Input passes the emoji filter first and then a CharUnitLengthFilter built with 20.
            InputFilter[] filters = new InputFilter[]{
                    new EmojiInputFilter(),
                    new CharUnitLengthFilter(20)
            };
            editText.setFilters(filters);

            // 延迟获取焦点并弹出键盘
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }, 300);

            btnConfirm.setOnClickListener(this);
            btnCancel.setOnClickListener(this);

            registerOrientationDisplayListener();
        }

        // 监听Display的变化
        private void registerOrientationDisplayListener() {
            // DisplayManager listeners need API 17; on older versions nothing is registered and
            // the layout is applied only at construction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                displayListener = new DisplayManager.DisplayListener() {
                    @Override
                    public void onDisplayAdded(int displayId) {
                    }

                    @Override
                    public void onDisplayRemoved(int displayId) {
                    }

                    @Override
                    public void onDisplayChanged(int displayId) {
                        onConfigurationChanged(mContext.getResources().getConfiguration());
                    }
                };
                displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
                // A null handler makes callbacks arrive on the calling thread's looper, here the
                // one that built the dialog.
                displayManager.registerDisplayListener(displayListener, null);
            }
        }

        private void unregisterOrientationDisplayListener() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (displayManager != null && displayListener != null) {
                    displayManager.unregisterDisplayListener(displayListener);
                }
            }
        }

        /**
         * Overridden so confirm, cancel and outside dismiss paths all unregister the display
         * listener after the dialog closes.
         */
        @Override
        public void dismiss() {
            super.dismiss();

            unregisterOrientationDisplayListener();
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.dcn_create_sub_account_confirm) {
                String name = editText.getText().toString();
                // An empty name shows the hint as a toast and keeps the dialog open.
                if (TextUtils.isEmpty(name)) {
                    toast(mContext.getString(R.string.dcn_create_sub_account_hint));
                    return;
                }

                // The dialog closes before the request starts; a failed request only toasts and
                // does not reopen it.
                dismiss();

                createSubAccount(name);
                StatUtil.logStatEvent(mContext, "C054");
            } else if (id == R.id.dcn_create_sub_account_cancel) {
                dismiss();
            }
        }

        /**
         * Makes the window full screen with a 0.5 dim behind it; on Android P and later the
         * content may extend into short-edge cutouts, and side margins are added so it stays clear
         * of them.
         */
        void onConfigurationChanged(Configuration newConfig) {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 必须设置FLAG_DIM_BEHIND，dim才会起效
            layoutParams.dimAmount = 0.5f; // dimAmount在0.0f和1.0f之间，0.0f完全不暗，1.0f全暗

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(layoutParams);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                int left = 0;
                int right = 0;
                if (displayCutout != null) {
                    // diff is the real screen width minus the app's width. When diff equals the
                    // larger safe inset, only the side facing the cutout gets a margin: rotation
                    // 90 puts it on the left and 270 on the right. For example real 2340, usable
                    // 2250, inset 90 and rotation 90 give left 90 and right 0.
                    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    int realScreenWidth = Util.getRealScreenSize(mContext).x;
                    int screenWidth = Util.getScreenWidth(mContext);
                    int diff = realScreenWidth - screenWidth;
                    int cutoutSize = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
                    if (diff == cutoutSize) {
                        if (rotation == Surface.ROTATION_270) { //向右横屏
                            right = cutoutSize;
                        } else if (rotation == Surface.ROTATION_90) { //向左横屏
                            left = cutoutSize;
                        }
                    } else if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                        left = cutoutSize;
                        right = cutoutSize;
                    }
                }
                params.leftMargin = left;
                params.rightMargin = right;
            }
            contentView.setLayoutParams(params);
        }

    }
}
