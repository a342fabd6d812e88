package pay.winner.cn.paylibrary.bean;

/**
 * One row of the pay library's lists: a menu tab (name, selected), a bound card (cardId, label,
 * checked) or a record (name, label, count). Setters chain.
 */
public class PaymentItem {
	private String name;
	private String label;
	private String count;
	private String cardId;
	private boolean selected;
	private boolean checked;

	public String getName() {
		return name;
	}

	public PaymentItem setName(String name) {
		this.name = name;
		return this;
	}

	public String getLabel() {
		return label;
	}

	public PaymentItem setLabel(String label) {
		this.label = label;
		return this;
	}

	public String getCount() {
		return count;
	}

	public PaymentItem setCount(String count) {
		this.count = count;
		return this;
	}

	public String getCardId() {
		return cardId;
	}

	public PaymentItem setCardId(String cardId) {
		this.cardId = cardId;
		return this;
	}

	public boolean isSelected() {
		return selected;
	}

	public PaymentItem setSelected(boolean selected) {
		this.selected = selected;
		return this;
	}

	public boolean isChecked() {
		return checked;
	}

	public PaymentItem setChecked(boolean checked) {
		this.checked = checked;
		return this;
	}
}
