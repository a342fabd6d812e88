/*
 * Builds a message-center page in code: a horizontally scrolling row of type tabs above a
 * container that holds one MessageListFragment at a time. The tabs are a fixed "all" tab with id
 * -1 plus the types MessageV2Helper returns from storage. Selecting a tab stores its type id,
 * recolors the tabs and replaces the child list fragment under TAG_LIST. The replacement goes
 * through either the support or the framework child fragment manager. The first list is shown in
 * onActivityCreated, once the view exists.
 */
package com.dorrevik.fragment.msgv2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.data.to.msgv2.MsgTypeTO;
import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.fragment.base.AndroidAppDialogFragment;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.base.SupportV4DialogFragment;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版消息中心（悬浮窗消息tab）：顶部是消息类型标签（全部 + 各类型），下方是所选类型的
 * MessageListFragment。类型列表来自初始化接口保存的消息类型。
 */
public class MessageCenterFragment2 extends BaseFragment {
    private static final String TAG_LIST = "msg_center_list";
    private static final int COLOR_SELECTED = 0xffff7900;
    private static final int COLOR_NORMAL = 0xff666666;

    /**
     * Cached root view. setupViews runs only while it is null, so the tabs and the type list are
     * built once per fragment instance.
     */
    private LinearLayout mContentView;
    private LinearLayout mTabLayout;
    private FrameLayout mListContainer;
    private ArrayList<MsgTypeTO> mMsgTypes;
    /**
     * -1 selects the "all" tab and is the initial value. Because onActivityCreated calls showList
     * with the current value, a re-created view keeps the last selection.
     */
    private int mSelectedTypeId = -1;

    public MessageCenterFragment2(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            setupViews();
        }
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void setupViews() {
        mContentView = new LinearLayout(mContext);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setBackgroundColor(Color.WHITE);
        // Being clickable makes the page consume touches on its empty areas instead of letting
        // them reach views beneath it.
        mContentView.setClickable(true);

        HorizontalScrollView scrollView = new HorizontalScrollView(mContext);
        scrollView.setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(mContext);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(mTabLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(mContext, 40)));
        mContentView.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 40)));

        mListContainer = new FrameLayout(mContext);
        // FragmentTransaction.replace needs a container id, and generateViewId supplies one that
        // does not clash with other generated ids.
        mListContainer.setId(View.generateViewId());
        mContentView.addView(mListContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The stored types are copied into a fresh list. When nothing is stored, the result is
        // null and only the "all" tab appears.
        mMsgTypes = new ArrayList<MsgTypeTO>();
        List<MsgTypeTO> stored = MessageV2Helper.getMsgTypeList(mContext);
        if (stored != null) {
            mMsgTypes.addAll(stored);
        }
        addTab(-1, "全部");
        for (MsgTypeTO type : mMsgTypes) {
            addTab(type.getId(), type.getName());
        }
    }

    private void addTab(final int typeId, String name) {
        TextView tab = new TextView(mContext);
        tab.setText(name);
        // The type id is kept as the tag so updateTabs can compare each tab against
        // mSelectedTypeId.
        tab.setTag(typeId);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(14);
        int padding = Util.dip2px(mContext, 12);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing: no stat event is logged
                // and the list is not replaced.
                if (typeId != mSelectedTypeId) {
                    StatUtil.logStatEvent(mContext, "I004");
                    showList(typeId);
                }
            }
        });
        mTabLayout.addView(tab, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showList(mSelectedTypeId);
    }

    private void updateTabs() {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            // Every child of mTabLayout is a tab from addTab carrying an Integer tag, so the cast
            // and unboxing hold.
            boolean selected = ((Integer) tab.getTag()) == mSelectedTypeId;
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * 显示某个消息类型的列表，-1为全部
     */
    private void showList(int typeId) {
        // The selection is stored before the tabs are recolored, because updateTabs reads
        // mSelectedTypeId.
        mSelectedTypeId = typeId;
        updateTabs();
        Bundle args = new Bundle();
        args.putInt(MessageListFragment.KEY_MSG_TYPE_ID, typeId);
        // Every list receives the full type list along with the chosen id.
        args.putParcelableArrayList(MessageListFragment.KEY_MSG_TYPE_LIST, mMsgTypes);
        // The list is wrapped in a host matching this fragment's flavor: a SupportV4DialogFragment
        // with the support child manager, or an AndroidAppDialogFragment with the framework one.
        // getContainer returns the host, which is what replace puts into mListContainer. Replacing
        // under TAG_LIST drops the previous list. commitAllowingStateLoss lets the switch happen
        // even after state was saved.
        if (isSupportV4()) {
            MessageListFragment list = new MessageListFragment(new SupportV4DialogFragment());
            list.setArguments(args);
            list.setFloatFragment(floatFragment);
            getSupportChildFragmentManager().beginTransaction()
                    .replace(mListContainer.getId(),
                            (android.support.v4.app.Fragment) list.getContainer(), TAG_LIST)
                    .commitAllowingStateLoss();
        } else {
            MessageListFragment list = new MessageListFragment(new AndroidAppDialogFragment());
            list.setArguments(args);
            list.setFloatFragment(floatFragment);
            getAppChildFragmentManager().beginTransaction()
                    .replace(mListContainer.getId(),
                            (android.app.Fragment) list.getContainer(), TAG_LIST)
                    .commitAllowingStateLoss();
        }
    }
}
