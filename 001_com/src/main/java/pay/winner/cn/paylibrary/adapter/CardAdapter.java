/*
 * Adapts a caller-owned list of PaymentItem cards to list rows, reusing recycled row views and
 * looking up the layout and view ids by name through MResource on every bind. The constructor
 * keeps the list reference itself, so changes the caller makes to it show once the list view is
 * refreshed. Tapping a row's remove control passes that row's position to the CardListDialog
 * action listener, which decides what follows.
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
import pay.winner.cn.paylibrary.dialog.CardListDialog;
import pay.winner.cn.paylibrary.utils.MResource;

/**
 * Bound cards: the label, a check mark on the chosen card and a remove action.
 */
public class CardAdapter extends BaseAdapter {
	private final Context context;
	private final List<PaymentItem> cards;
	private final CardListDialog.CardActionListener actionListener;

	public CardAdapter(Context context, List<PaymentItem> cards, CardListDialog.CardActionListener actionListener) {
		this.context = context;
		this.cards = cards;
		this.actionListener = actionListener;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public PaymentItem getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false because the list view attaches the row itself;
			// recycled rows skip this step.
			convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "pay_item_card"), parent, false);
		}
		PaymentItem item = cards.get(position);
		((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "payCardName"))).setText(item.getLabel());
		// INVISIBLE rather than GONE keeps the mark's space, so labels line up whether or not a
		// card is checked.
		convertView.findViewById(MResource.getIdByName(context, "id", "payCardCheck")).setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
		// A new listener is set on every bind, so a recycled row reports its current position and
		// not the one it was first built for; a null action listener makes the control do nothing.
		convertView.findViewById(MResource.getIdByName(context, "id", "payCardRemove")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onActionAt(position);
				}
			}
		});
		return convertView;
	}
}
