/*
 * Builds a fixed-width popup menu for a WebView. The constructor builds a local fallback action
 * list from the WebView's current URL, inflates the layout, and then initLayout loads active menu
 * entries from the database. When the database returns entries, the list shows them, and tapping
 * one loads that entry's URL in the WebView. When it returns none, the list shows the fallback
 * actions: reload, open in the system browser, and open in the app. The adapter and the click
 * listener both branch on whether menusList is empty, so the two branches must stay in step.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.FloatMenuItemTO;
import com.dorrevik.data.to.PopupWindowMenuTo;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义菜单
 */
public class CustomSettingMenu extends FrameLayout {

    private ListView mListView;
    private WebView mWebview;
    private Context mContext;
    private int[] iconOfGride;
    /**
     * Width in dp, passed to Util.dip2px to size the inflated menu.
     */
    public static final int MENU_SIZE = 180;
    /**
     * Built once in dataOfNoLogin, so it reflects the URL the WebView had when this menu was
     * constructed, not the URL at tap time.
     */
    private List<PopupWindowMenuTo> noLoginList = new ArrayList<PopupWindowMenuTo>();
    /**
     * Static, so the most recent database load is shared across instances; each instance copies it
     * into its own menusList.
     */
    private static List<FloatMenuItemTO> sFloatMenus;
    private List<FloatMenuItemTO> menusList = new ArrayList<FloatMenuItemTO>();
    private CommonNavigationPopupWindow.OnJumpListener onJumpListener;
    private View view;
    /**
     * A URL containing either host substring leaves out the browser action, and MyGridViewAdapter
     * hides its fifth icon for it.
     */
    private final String URL_NOT_OPEN_IN_SYSTEM_BROWER1 = "ngsdk.d.cn";
    private final String URL_NOT_OPEN_IN_SYSTEM_BROWER2 = "paysrv.d.cn";
    /**
     * Plain substring match, so URLs containing either of the two hosts above also match and still
     * get the app action.
     */
    private final String URL_OPEN_IN_GAME_APP = "d.cn";

    /**
     * Type codes stored in each PopupWindowMenuTo and switched on in the click handler; they are
     * not list positions.
     */
    private final int TYPE_UPDATE = 0;
    private final int TYPE_BROWER = 1;
    private final int TYPE_APP = 2;

    public CustomSettingMenu(Context cotext,WebView webview) {
        super(cotext,null);

        this.mWebview = webview;
        this.mContext = cotext;
        // Must run after mWebview is assigned, because dataOfNoLogin reads its URL.
        dataOfGridView();
        dataOfNoLogin();
        view = View.inflate(mContext, R.layout.dcn_popupwindow_setting, null);
        int width = Util.dip2px(mContext, MENU_SIZE);
        addView(view, new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Runs after inflation because it looks up the list view inside the inflated layout.
        initLayout();

    }

    /*
     * 初始化布局
     */
    private void initLayout() {

        // Result may be null, in which case menusList stays empty and the fallback list is used.
        sFloatMenus = DatabaseUtil.getInstance(mContext).getAllActiveMenu(1);
        if (sFloatMenus != null) {
            menusList.addAll(sFloatMenus);
        }

        mListView = (ListView) view.findViewById(R.id.dcn_popupwindow_up_listView);

        MyListViewAdapter mMyListViewAdapter = new MyListViewAdapter();

        mListView.setAdapter(mMyListViewAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {

                // Same emptiness test as MyListViewAdapter, so position indexes the same list that
                // was drawn.
                if (menusList.size() == 0) {
                    if (onJumpListener != null) {
                        // The listener gets the raw row position, which shifts when fallback items
                        // are omitted.
                        onJumpListener.onJump(position);
                    }
                    // Switches on the stored type rather than the position. For a URL containing
                    // URL_NOT_OPEN_IN_SYSTEM_BROWER2, the list is [refresh, app], so position 1
                    // carries TYPE_APP.
                    switch (noLoginList.get(position).getType()) {
                        case TYPE_UPDATE://刷新页面
                            mWebview.reload();
                            StatUtil.logStatEvent(
                                    mContext,
                                    "B005-1"
                            );
                            break;
                        case TYPE_BROWER://在浏览器中打开
                            // Takes the URL at tap time, which may differ from the URL used to
                            // build the list.
                            String url = mWebview.getUrl();
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // 非Activity上下文启动需要新任务
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            mContext.startActivity(intent);
                            StatUtil.logStatEvent(
                                    mContext,
                                    "B005-2"
                            );
                            break;
                        case TYPE_APP://在游戏APP中打开
                            SchemeUtil.openGameCenterUrl(getContext(), mWebview.getUrl());
                            StatUtil.logStatEvent(
                                    mContext,
                                    "B005-3"
                            );
                            break;

                        default:
                            break;
                    }
                } else {
                    // Database entries open inside the same WebView, and no stat event is logged
                    // for them.
                    mWebview.loadUrl(menusList.get(position).getUrl());

                }
            }

        });

    }

    /*
     * 获取gridview中的数据
     */
    private void dataOfGridView() {
        // Five icons for MyGridViewAdapter; index 4 is the search icon that may be hidden there.
        iconOfGride = new int[]{R.drawable.dcn_popupwindow_recharge,
                R.drawable.dcn_popupwindow_order,
                R.drawable.dcn_popupwindow_announcement,
                R.drawable.dcn_popupwindow_refresh,
                R.drawable.dcn_popupwindow_search};
    }

    /*
     * 未登录下的listview的显示
     */
    private void dataOfNoLogin() {
        // Refresh is always added; the browser and app entries are added conditionally below.
        PopupWindowMenuTo refreshTitleTo = new PopupWindowMenuTo();
        refreshTitleTo.setType(TYPE_UPDATE);
        refreshTitleTo.setTitle("刷新");
        refreshTitleTo.setPic(R.drawable.dcn_popupwindow_refresh);

        PopupWindowMenuTo browerTitleTo = new PopupWindowMenuTo();
        browerTitleTo.setType(TYPE_BROWER);
        browerTitleTo.setTitle("在浏览器中打开");
        browerTitleTo.setPic(R.drawable.dcn_popupwindow_brower);

        PopupWindowMenuTo appTitleTo = new PopupWindowMenuTo();
        appTitleTo.setType(TYPE_APP);
        // Only the title depends on the scheme mode; the type and icon stay the same.
        if (SchemeUtil.isSygMLSchemeMode(mContext)) {
            appTitleTo.setTitle("手游谷APP中查看");
        } else {
            appTitleTo.setTitle("当乐APP中查看");
        }
        appTitleTo.setPic(R.drawable.dcn_popupwindow_open_in_app);

        noLoginList.add(refreshTitleTo);
        // With no URL loaded, only the refresh entry remains.
        String urlStr = mWebview.getUrl();
        if (urlStr == null) {
            return;
        }
        // Both substrings must be absent for the browser entry to be added.
        if (!urlStr.contains(URL_NOT_OPEN_IN_SYSTEM_BROWER1) && !urlStr.contains(URL_NOT_OPEN_IN_SYSTEM_BROWER2)) {
            noLoginList.add(browerTitleTo);
        }
        if (urlStr.contains(URL_OPEN_IN_GAME_APP)) {
            noLoginList.add(appTitleTo);
        }


    }

    /**
     * The listener is only invoked in fallback mode, before the chosen action runs.
     */
    public void setOnJumpListener(CommonNavigationPopupWindow.OnJumpListener onJumpListener) {
        this.onJumpListener = onJumpListener;
    }

    class MyListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Zero database entries means the fallback list supplies the count.
            if (menusList.size() == 0) {
                return noLoginList.size();
            }
            return menusList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View view = View
                    .inflate(mContext,
                            R.layout.dcn_popupwindow_setting_up_item, null);
            NetworkImageView imageView = (NetworkImageView) view
                    .findViewById(R.id.dcn_pop_up_listview_icon);
            TextView text = (TextView) view
                    .findViewById(R.id.dcn_pop_up_listview_text);

            if (menusList.size() == 0) {
                PopupWindowMenuTo title = noLoginList.get(position);
                imageView.setImageResource(title.getPic());
                text.setText(title.getTitle());
            } else {
                // Guards against a position beyond the database list.
                if (position < menusList.size()) {
                    // Loads the entry's image from the network, with a gray logo as the
                    // placeholder.
                    BitmapBinder.bindNetImage(mContext, imageView, menusList.get(position).getPicNormal(), R.drawable.dcn_logo_gray, true);
                    text.setText(menusList.get(position).getLongTitle());
                }
            }
            return view;
        }

    }

    /**
     * Shows the iconOfGride array as a grid, one icon per position.
     */
    class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return iconOfGride.length;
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
            ImageView imageView;
            //最后一个元素为搜索，如果当前是ngsdk.d.cn或者paysrv.d.cn域名下的页面，则不显示搜索图标
            if (convertView == null) {
                convertView = View
                        .inflate(mContext,
                                R.layout.dcn_popupwindow_setting_gridview_item, null);
                imageView = (ImageView) convertView
                        .findViewById(R.id.dcn_pop_up_gridview_imag);

            } else {
                imageView = (ImageView) convertView
                        .findViewById(R.id.dcn_pop_up_gridview_imag);
            }
            imageView.setImageResource(iconOfGride[position]);

            String urlStr = mWebview.getUrl();
            // When the current URL contains either host, the fifth icon (position 4, search) is
            // hidden by setting the cell to GONE.
            if (urlStr.contains(URL_NOT_OPEN_IN_SYSTEM_BROWER1) || urlStr.contains(URL_NOT_OPEN_IN_SYSTEM_BROWER2)) {
                if (position == 4) {
                    convertView.setVisibility(GONE);
                }
            }

            return convertView;
        }
    }
}
