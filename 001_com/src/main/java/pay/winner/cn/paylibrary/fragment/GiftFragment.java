/*
 * Shows the account's gift codes as a user-centre list tab. Replies carrying request code 22 fill
 * it, and each row shows the gift name, its code and its end time. Tapping a row puts that code on
 * the clipboard and shows it in a toast.
 */
package pay.winner.cn.paylibrary.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.bean.PaymentItem;
import pay.winner.cn.paylibrary.utils.ToastUtil;

/**
 * Gifts tab (22 game/getGift): each gift with its code; tapping a row copies the code.
 */
public class GiftFragment extends ListTabFragment {

    @Override
    protected int requestCode() {
        return 22;
    }

    @Override
    protected String apiName() {
        return "game/getGift";
    }

    @Override
    protected PaymentItem toItem(JSONObject row) {
        return new PaymentItem().setName(row.optString("giftName")).setLabel(row.optString("giftCode")).setCount(row.optString("endTime"));
    }

    @Override
    protected void onRowClick(JSONObject row) {
        String code = row.optString("giftCode");
        // The clip label "gift" is only a description; the pasted text is the bare code.
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("gift", code));
        ToastUtil.show(getActivity(), code);
    }
}
