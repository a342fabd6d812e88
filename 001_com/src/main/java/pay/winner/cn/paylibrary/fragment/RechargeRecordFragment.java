/*
 * Loads the user's recharge orders page by page, 20 rows per request, into a list with a detail
 * panel. getRecord sends request 23 for the current page. onResult appends each returned row both
 * as a display item in records and as raw JSON in rows, so the two lists keep the same order.
 * onResult, onFailed and the scroll listener share page and hasMore: reaching the bottom at rest
 * asks for the next page, and a failed later page steps page back. Tapping a row fills the detail
 * panel from rows at that position.
 */
package pay.winner.cn.paylibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.f.h;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pay.winner.cn.paylibrary.adapter.RecordAdapter;
import pay.winner.cn.paylibrary.ui.PayLoadingFragment;
import pay.winner.cn.paylibrary.bean.PaymentItem;
import pay.winner.cn.paylibrary.api.RequestSender;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.PrefsStore;
import pay.winner.cn.paylibrary.utils.ToastUtil;

public class RechargeRecordFragment  extends PayLoadingFragment {
    private List<PaymentItem> records;
    private RecordAdapter adapter;
    private ListView listView;
    private TextView emptyView;//没有充值记录时显示
    /**
     * page counts from 1. Page 1 results replace the lists, and later pages append to them.
     */
    private int page = 1;
    /**
     * Turns false once a page returns fewer than 20 rows or none. After that, reaching the bottom
     * only shows a toast.
     */
    private boolean hasMore = true;
    /**
     * Holds only the rows of the latest successful response and is replaced on each load.
     */
    private JSONArray dataArray = null;
    /**
     * Rows of all loaded pages in list order. showDetail reads from it by list position.
     */
    private List<JSONObject> rows = new ArrayList<JSONObject>();
    private View rootView;
    private LinearLayout detailLayout;
    private TextView titleView, orderIdView, dealTimeView, totalAmountView, actualAmountView;

    /**
     * Fragments need a public no-argument constructor to be re-created, so the list is set up here
     * rather than passed in.
     */
    public RechargeRecordFragment() {
        records = new ArrayList<PaymentItem>();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "pay_fragment_record"), container, false);
        listView = (ListView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "PayRListView"));
        emptyView = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "noPayRecord"));
        initLoadingViews(rootView);
        initFailView(rootView);
        initDetailViews();
        // Each new view starts a load at whatever page the field holds at that moment.
        getRecord(true);
        return rootView;
    }

    //获取充值记录 23
    private void getRecord(final boolean isLocalData) {
        try {
            JSONObject data = new JSONObject();
            data.put("gameId", PaySDK.gameId);
            // The user id and token come from PrefsStore. The size of 20 must stay equal to the 20
            // that onResult compares against to decide hasMore.
            data.put("uId", PrefsStore.get(getActivity(), "uId"));
            data.put("token", PrefsStore.get(getActivity(), "uIdToken"));
            data.put("page", page);
            data.put("size",20);
            RequestSender.sendUnionRequest(23, getActivity(), "game/getSDKpayOrder", data, createResponseListener(isLocalData,true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResult(JSONObject object, String url, int requestCode, String returnCode) {
        super.onResult(object, url, requestCode, returnCode);
        switch (requestCode) {
            case 23:
                // "00" is the success code. Any other code hides the list and shows the failure
                // layout without changing page.
                if ("00".equals(returnCode)) {
                    listView.setVisibility(View.VISIBLE);
                    failLoadLayout.setVisibility(View.GONE);
                    // Clearing on page 1 lets a retry or reload of the first page replace the rows
                    // instead of duplicating them.
                    if (page == 1) {
                        records.clear();
                        rows.clear();
                    }
                    dataArray = object.optJSONArray("data");
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject row = dataArray.optJSONObject(i);
                            rows.add(row);
                            // A row with txnAmt "6.00" and propNum "60" becomes an item labelled
                            // "¥6.00" with count "x60", named by its orderDesc.
                            records.add(new PaymentItem().setName(row.optString("orderDesc")).setLabel("\u00a5" + row.optString("txnAmt")).setCount("x" + row.optString("propNum")));
                        }
                        // setupList runs only when the page had rows, so an empty first page never
                        // creates the adapter or its listeners.
                        setupList();
                        // A full page of 20 keeps hasMore true, while a page of 13, for example,
                        // marks the end.
                        if (dataArray.length() < 20)hasMore = false;
                    } else {
                        hasMore = false;
                    }

                    // The empty view appears only when the first page has no rows; later empty
                    // pages keep it hidden.
                    if (page == 1 && records.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    listView.setVisibility(View.INVISIBLE);
                    failLoadLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, h response) {
        super.onFailed(requestCode, response);
        // A first-page failure swaps the list for the failure layout. A later-page failure keeps
        // the loaded rows and steps page back, so the next scroll to the bottom asks for the same
        // page again.
        if (requestCode == 23 && page == 1) {
            listView.setVisibility(View.INVISIBLE);
            failLoadLayout.setVisibility(View.VISIBLE);
        }
        if (requestCode == 23 && page > 1) {
            page -= 1;
        }
    }

    @Override
    public void onRetryClick(View view) {
        super.onRetryClick(view);
        // Repeats the current page, which is 1 after a first-page failure.
        getRecord(true);
    }

    private void initDetailViews() {
        detailLayout = (LinearLayout) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "payRDetails"));
        titleView = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "payRTitle"));
        orderIdView = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "payROrderId"));
        dealTimeView = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "payRDealTime"));
        totalAmountView = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "payRAllPayM"));
        actualAmountView = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "payRRealityPayM"));
        rootView.findViewById(MResource.getIdByName(getActivity(), "id", "payRClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides only the detail panel; the list under it stays as it was.
                detailLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showDetail(int position){
        try {
            // The panel is made visible before the bounds check. A list position maps straight
            // into rows, because rows and records grow in the same order.
            detailLayout.setVisibility(View.VISIBLE);
            if(position < rows.size()){
                JSONObject row=rows.get(position);
                titleView.setText(row.optString("orderDesc"));
                orderIdView.setText(row.optString("thirdorderId"));
                dealTimeView.setText(row.optString("txnTime"));
                totalAmountView.setText("\u00a5"+row.optString("txnAmt"));
                actualAmountView.setText("\u00a5"+row.optString("settleM"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupList() {
        // The adapter and listeners are created only once. records is the list the adapter was
        // given, so later pages only need notifyDataSetChanged.
        if (adapter == null) {
            adapter = new RecordAdapter(getActivity(), records);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // Loading is checked only when scrolling comes to rest. page is raised
                            // before the request so that getRecord sends the next page number.
                            if (isAtBottom(view)) {
                                if (hasMore) {
                                    page += 1;
                                    getRecord(true);
                                } else{
                                    ToastUtil.show(getActivity(), getString(MResource.getIdByName(getActivity(), "string", "load_end")));
                                }

                            }
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showDetail(position);
                }
            });

        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isAtBottom(AbsListView listView) {
        // True when the last item is visible and its bottom edge lies within the list's height.
        // getChildAt counts only visible children: with items 10 to 19 of 20 visible, it checks
        // child 19 - 10 = 9.
        return listView.getLastVisiblePosition() == (listView.getCount() - 1) &&
                listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()).getBottom() <= listView.getHeight();
    }
}
