/*
 * Binds a list of PaymentItem records to three text cells per row, reusing a recycled row when the
 * list view passes one. It serves several screens because it only reads name, label and count; a
 * field a screen leaves unset shows as empty text.
 */
package pay.winner.cn.paylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pay.winner.cn.paylibrary.bean.PaymentItem;
import pay.winner.cn.paylibrary.utils.MResource;

/**
 * Rows of name, label and count (recharge records, messages, gifts).
 */
public class RecordAdapter extends BaseAdapter {
	private final Context context;
	private final List<PaymentItem> records;

	public RecordAdapter(Context context, List<PaymentItem> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public PaymentItem getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout must define payRecordName, payRecordLabel and payRecordCount, since the
			// ids are found by name at runtime.
			convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "pay_item_record"), parent, false);
		}
		PaymentItem item = records.get(position);
		((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "payRecordName"))).setText(item.getName());
		((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "payRecordLabel"))).setText(item.getLabel());
		((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "payRecordCount"))).setText(item.getCount());
		return convertView;
	}
}
