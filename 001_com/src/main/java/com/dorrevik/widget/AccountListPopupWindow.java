/*
 * Reads the saved accounts once from DatabaseUtil into an in-memory list that backs the ListView
 * adapter; after that the list changes only through the cross on a row, which deletes from the
 * database and from the list together. The popup's size is worked out in showAsDropDown from that
 * list at the moment of showing. Choosing an account, or deleting the last one, closes the popup
 * through closeThroughPage before the listener is told.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrevik.data.to.AccountRemarkTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts dropped under the login name field: picking one fills the login form,
 * the cross on a row deletes that account from the device. The list is closed through the login
 * page's own toggle (the common or the switch-account page, as sygSwitch says), which also
 * restores the controls it hid.
 */
public class AccountListPopupWindow extends PopupWindow {

    private final LoginFragment2 fragment;
    private final Context mContext;
    private final boolean sygSwitch;
    private final OnAccountChangeListener listener;
    /**
     * Accounts shown, in the order the database returned them; both the adapter and the height in
     * showAsDropDown read this list.
     */
    private final List<UserTO> users = new ArrayList<UserTO>();
    private final AccountAdapter adapter = new AccountAdapter();

    public AccountListPopupWindow(LoginFragment2 fragment, Context context, boolean sygSwitch,
                                  OnAccountChangeListener listener) {
        super(context);
        this.fragment = fragment;
        this.mContext = context;
        this.sygSwitch = sygSwitch;
        this.listener = listener;
        // A null result from the database leaves the list empty rather than failing.
        List<UserTO> saved = DatabaseUtil.getInstance(context).getAllUserList();
        if (saved != null) {
            users.addAll(saved);
        }
        ListView listView = new ListView(context);
        // A 1 px divider under each row, which the height in showAsDropDown counts in.
        listView.setDividerHeight(1);
        listView.setDivider(new ColorDrawable(0xFFEEEEEE));
        listView.setAdapter(adapter);
        setContentView(listView);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup neither takes focus nor closes on outside touches, so the window below keeps
        // input focus and the list stays open until code closes it.
        setOutsideTouchable(false);
        setFocusable(false);
    }

    /**
     * Converts dp to whole pixels, rounded to nearest: at density 1.33, 44 dp is 58.52, plus 0.5
     * gives 59.02, cut to 59.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // As wide as the row it drops from, plus the shift to the left.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() - xoff : ViewGroup.LayoutParams.WRAP_CONTENT);
        // At most three rows show at once and the rest scroll. Each row is 44 dp plus its 1 px
        // divider, so five accounts at density 2 give 3 × 88 + 3 = 267 px. With no accounts the
        // height falls back to wrap content. The size is fixed at show time, so deleting rows
        // later leaves the popup at this height.
        int rows = Math.min(users.size(), 3);
        setHeight(rows > 0 ? rows * dp2px(mContext, 44) + rows : ViewGroup.LayoutParams.WRAP_CONTENT);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /** Closed through the page's toggle, so its hidden controls come back. */
    private void closeThroughPage() {
        // Uses the helper for the current page type, so that page's toggle both closes the list
        // and brings back what it hid; with no fragment or no matching helper the popup just
        // dismisses itself.
        if (fragment != null) {
            if (sygSwitch && fragment.sygSwitchLoginUiHelper != null) {
                fragment.sygSwitchLoginUiHelper.showOrDismissAccountListPopupWindow();
                return;
            }
            if (!sygSwitch && fragment.commonLoginUiHelper != null) {
                fragment.commonLoginUiHelper.showOrDismissAccountListPopupWindow();
                return;
            }
        }
        dismiss();
    }

    private void choose(UserTO user) {
        // The list is closed before the listener fills the form with the chosen account.
        closeThroughPage();
        if (listener != null) {
            listener.onAccountChange(user);
        }
    }

    private void delete(UserTO user) {
        // The database row goes first, by mid; the shown list then loses the same object, so the
        // adapter redraws without it.
        DatabaseUtil.getInstance(mContext).deleteUser(user.getMid());
        users.remove(user);
        adapter.notifyDataSetChanged();
        // Only deleting the last account closes the list and tells the listener; earlier deletions
        // keep it open.
        if (users.isEmpty()) {
            closeThroughPage();
            if (listener != null) {
                listener.onAccountDeleteAll();
            }
        }
    }

    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public UserTO getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UserTO user = getItem(position);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp2px(mContext, 12);
            row.setPadding(pad, 0, 0, 0);
            row.setMinimumHeight(dp2px(mContext, 44));

            TextView name = new TextView(mContext);
            name.setTextColor(Color.parseColor("#333333"));
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setText(label(user));
            // Zero width with weight 1 gives the name all the space left of the 44 dp cross, and a
            // long name is ellipsized at the end.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView remove = new TextView(mContext);
            remove.setText("\u00D7");
            remove.setTextColor(Color.parseColor("#999999"));
            remove.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            remove.setGravity(Gravity.CENTER);
            row.addView(remove, new LinearLayout.LayoutParams(dp2px(mContext, 44), dp2px(mContext, 44)));

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(user);
                }
            });
            // The cross handles its own clicks, so tapping it deletes the account without also
            // choosing the row.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(user);
                }
            });
            return row;
        }

        /** The account number, with its remark or else the nickname. */
        private String label(UserTO user) {
            String extra = null;
            // Remarks come from LoginFragment2.USER_MARK, keyed by account mid, and a non-empty
            // remark wins over the nickname. For mid 10086 with no remark and the nickname abc the
            // label is 10086（abc）; with neither it is just 10086.
            AccountRemarkTO remark = LoginFragment2.USER_MARK.get(user.getMid());
            if (remark != null && !TextUtils.isEmpty(remark.getRemark())) {
                extra = remark.getRemark();
            } else if (!TextUtils.isEmpty(user.getNickname())) {
                extra = user.getNickname();
            }
            return extra == null ? String.valueOf(user.getMid()) : user.getMid() + "（" + extra + "）";
        }
    }

    public interface OnAccountChangeListener {
        /**
         * Called after the list is closed, with the chosen account.
         */
        void onAccountChange(UserTO userTO);

        /**
         * Called once the last saved account has been deleted and the list closed.
         */
        void onAccountDeleteAll();
    }
}
