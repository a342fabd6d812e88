package pay.winner.cn.paylibrary.fragment;

import android.app.AlertDialog;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.bean.PaymentItem;
import pay.winner.cn.paylibrary.utils.PrefsStore;
import pay.winner.cn.paylibrary.utils.RefreshListener;

/**
 * Messages tab (21 game/getMessage). Once the list has loaded the messages count as read: msgcheck
 * is cleared and the refresh listener told, so the menu dot and the ball's message icon go.
 */
public class MessageFragment extends ListTabFragment {
    private RefreshListener refreshListener;

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    protected int requestCode() {
        return 21;
    }

    @Override
    protected String apiName() {
        return "game/getMessage";
    }

    @Override
    protected PaymentItem toItem(JSONObject row) {
        return new PaymentItem().setName(row.optString("title")).setLabel(row.optString("sendTime")).setCount("");
    }

    @Override
    protected void onLoaded() {
        PrefsStore.put(getActivity(), "msgcheck", "0");
        if (refreshListener != null) {
            refreshListener.onDataChanged();
        }
    }

    @Override
    protected void onRowClick(JSONObject row) {
        new AlertDialog.Builder(getActivity()).setTitle(row.optString("title")).setMessage(row.optString("content"))
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
