/*
 * Loads one account list from the server and shows it in a ListView, with loading and failure
 * views from PayLoadingFragment. onCreateView builds the views and calls load, which sends gameId,
 * uId and token under the subclass's request code. onResult keeps only replies carrying that code,
 * copies the data array into rows and turns each row into an adapter item through toItem. rows and
 * items stay index-aligned, so a tapped position finds its raw row for onRowClick, and onLoaded
 * runs after each successful fill.
 */
package pay.winner.cn.paylibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pay.winner.cn.paylibrary.adapter.RecordAdapter;
import pay.winner.cn.paylibrary.api.RequestSender;
import pay.winner.cn.paylibrary.bean.PaymentItem;
import pay.winner.cn.paylibrary.ui.PayLoadingFragment;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.PrefsStore;

/**
 * A user-centre tab that lists what one account-service call returns (respCode "00", data array),
 * as the recharge record tab does. Subclasses name the call and turn each row into an item.
 */
abstract class ListTabFragment extends PayLoadingFragment {
    /**
     * Handed to the adapter in onCreateView, then cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    protected final List<PaymentItem> items = new ArrayList<PaymentItem>();
    /**
     * Raw rows of the last successful reply; it starts empty, so a tap before any reply finds
     * nothing.
     */
    protected JSONArray rows = new JSONArray();
    private RecordAdapter adapter;
    private ListView listView;
    private TextView emptyView;

    protected abstract int requestCode();

    protected abstract String apiName();

    protected abstract PaymentItem toItem(JSONObject row);

    protected void onLoaded() {
    }

    protected void onRowClick(JSONObject row) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "pay_fragment_list"), container, false);
        listView = (ListView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "payListView"));
        emptyView = (TextView) rootView.findViewById(MResource.getIdByName(getActivity(), "id", "payListEmpty"));
        initLoadingViews(rootView);
        initFailView(rootView);
        adapter = new RecordAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optJSONObject returns null for a position outside rows, and the tap is then
                // ignored.
                JSONObject row = rows.optJSONObject(position);
                if (row != null) {
                    onRowClick(row);
                }
            }
        });
        // Called last, once every view that onResult touches exists.
        load();
        return rootView;
    }

    private void load() {
        try {
            JSONObject data = new JSONObject();
            data.put("gameId", PaySDK.gameId);
            // A uId that was never stored gives null, and JSONObject.put with a null value drops
            // the key rather than sending it.
            data.put("uId", PrefsStore.get(getActivity(), "uId"));
            data.put("token", PrefsStore.get(getActivity(), "uIdToken"));
            RequestSender.sendUnionRequest(requestCode(), getActivity(), apiName(), data, createResponseListener(true, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetryClick(View view) {
        super.onRetryClick(view);
        load();
    }

    @Override
    public void onResult(JSONObject json, String result, int what, String respCode) {
        super.onResult(json, result, what, respCode);
        // A reply for another request code, or one that arrives after the fragment has lost its
        // activity, changes nothing here.
        if (what != requestCode() || getActivity() == null) {
            return;
        }
        if ("00".equals(respCode)) {
            failLoadLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A reply without a data array counts as an empty list, which shows emptyView.
            rows = json.optJSONArray("data") != null ? json.optJSONArray("data") : new JSONArray();
            items.clear();
            for (int i = 0; i < rows.length(); i++) {
                items.add(toItem(rows.optJSONObject(i)));
            }
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            onLoaded();
        } else {
            // INVISIBLE, unlike GONE, keeps the list's space in the layout.
            listView.setVisibility(View.INVISIBLE);
            failLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailed(int what, com.a.a.f.h response) {
        super.onFailed(what, response);
        // listView is null until onCreateView has run, so a failure reported before that only
        // reaches the superclass.
        if (what == requestCode() && listView != null) {
            listView.setVisibility(View.INVISIBLE);
            failLoadLayout.setVisibility(View.VISIBLE);
        }
    }
}
