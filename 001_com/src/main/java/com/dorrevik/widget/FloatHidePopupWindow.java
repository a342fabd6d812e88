/*
 * Shows a fixed-width popup listing four choices, each row built from the two public string arrays
 * at the same index, with a marker on the chosen row. The constructor inflates the popup layout,
 * sizes it and attaches the inner adapter to its list. Tapping a row stores its index in the
 * shared select field and redraws the list so only that row shows its marker. It then reports the
 * index to the listener.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.dialog.FloatHintDialog;
import com.dorrevik.util.Util;

public class FloatHidePopupWindow extends PopupWindow {
	private int width;

	private FloatHintDialog floatHintDialog;
	private Context mContext;
	/**
	 * Index of the row that shows the marker. It starts as the value passed to the constructor and
	 * changes when a row is tapped; a value outside 0 to 3 marks no row.
	 */
	private int select = 0;
	
	/**
	 * Parallel to the content array below: row i shows title i over content i. The row count comes
	 * from this array alone, so both arrays must keep the same length.
	 */
	public final static String FLOAT_HINT_TITLE_STRINGS[] = {"暂时消失一小会儿","关一天禁闭","关一周禁闭","永久雪藏"};
	public final static String FLOAT_HINT_CONTENT_STRINGS[] = {"下次进入游戏后重新显示","24小时浮标不会主动显示","7天内浮标不会主动显示","您将错过平台所有活动，请谨慎选择"};

	private LayoutInflater mInflater;
	private BaseAdapter mAdapter;
	
	private ListView listView;
	private OnChangeListener onChangeListener;
	
	private View mContentView;
	
	public FloatHidePopupWindow(FloatHintDialog dialog,Context context,OnChangeListener onChangeListener,int select) {
		super();
		this.floatHintDialog = dialog;
		mContext = context;
		this.onChangeListener = onChangeListener;
		this.select = select;
		mInflater = LayoutInflater.from(dialog.getContext());
		mContentView= mInflater.inflate(R.layout.dcn_float_hint_popwindow, null,
				false);
		setContentView(mContentView);

		// 215dp converted to pixels. getView also forces this width onto each row so rows fill the
		// popup.
		width = Util.dip2px(mContext, 215);
		this.setWidth(width);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setupViews();
	}


	private void setupViews() {
		listView = (ListView) mContentView.findViewById(R.id.dcn_float_hint_list);
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
	}
	
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return FLOAT_HINT_TITLE_STRINGS.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			String title = FLOAT_HINT_TITLE_STRINGS[position];
			String content = FLOAT_HINT_CONTENT_STRINGS[position];
			// A fresh row is inflated on every call and convertView is not reused, so no state
			// carries over from an earlier row view.
			convertView = mInflater.inflate(R.layout.dcn_float_hint_popwindow_item, parent, false);
			convertView.getLayoutParams().width = width;
			TextView tvTitle = (TextView) convertView.findViewById(R.id.dcn_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.dcn_content);
			View tvSelect = convertView.findViewById(R.id.dcn_select);
			tvTitle.setText(title);
			tvContent.setText(content);
			// Only the last row's description is drawn in orange.
			if(position == getCount()-1){
				tvContent.setTextColor(Color.parseColor("#FF7800"));
			}
			if(select == position){
				tvSelect.setVisibility(View.VISIBLE);
			}else{
				tvSelect.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Storing the new select value and refreshing the adapter rebinds every
					// visible row, which moves the marker to the tapped row before the listener is
					// told.
					select = position;
					MyAdapter.this.notifyDataSetChanged();
					if(onChangeListener != null)
						onChangeListener.onItemClick(position);
				}
			});
			return convertView;
		}
		
	}
	
	public interface OnChangeListener{
		/**
		 * 点击某个item
		 */
		void onItemClick(int position);
	}
}
