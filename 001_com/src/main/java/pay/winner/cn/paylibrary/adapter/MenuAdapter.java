/*
 * Binds the menu's PaymentItem list to rows, setting the selected state on both the row and its
 * label so either can style itself from it. The unread dot is read from PrefsStore on each bind,
 * so it changes only when the list is redrawn after msgcheck changes.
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
import pay.winner.cn.paylibrary.utils.PrefsStore;

/**
 * The user centre's left menu. The selected tab is marked; the messages tab (position 1) shows a
 * dot while the stored msgcheck is "1" (unread messages).
 */
public class MenuAdapter extends BaseAdapter {
	/**
	 * Fixed row index of the messages tab; reordering the menu list would put the dot on another
	 * tab.
	 */
	private static final int MESSAGE_POSITION = 1;
	private final Context context;
	private final List<PaymentItem> items;

	public MenuAdapter(Context context, List<PaymentItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PaymentItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "pay_item_menu"), parent, false);
		}
		PaymentItem item = items.get(position);
		TextView name = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "payMenuName"));
		name.setText(item.getName());
		convertView.setSelected(item.isSelected());
		name.setSelected(item.isSelected());
		// A missing msgcheck counts as "0", so no dot; only exactly "1" shows it and any other
		// value hides it.
		boolean unread = position == MESSAGE_POSITION && "1".equals(PrefsStore.getOrDefault(context, "msgcheck", "0"));
		// GONE rather than INVISIBLE, so rows without the dot give its space back to the name.
		convertView.findViewById(MResource.getIdByName(context, "id", "payMenuDot")).setVisibility(unread ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
