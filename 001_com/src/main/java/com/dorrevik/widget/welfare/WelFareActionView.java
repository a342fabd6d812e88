/*
 * Builds a titled list of offer rows, one WelFareActionItem per activity entry, stacked in a
 * container. A tap on a row is passed to an ActionItemListener as the row's position, and the
 * separate "more" button gets its own click listener. setData creates the rows and records them in
 * items. refreshNetImg later rebinds those same rows by index, so it needs a data list whose order
 * matches the one passed to setData.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.WelFareActionModelTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠活动模块View
 */
public class WelFareActionView extends RelativeLayout {

	private TextView mWelFareActionTitle,mWelFareActionMore;
	private LinearLayout mWelFareActionContainer;
	/**
	 * Rows in creation order; position i here matches entry i of the activity list.
	 */
	private List<WelFareActionItem> items = new ArrayList<WelFareActionItem>();
	/**
	 * May be null; row taps do nothing until a listener is set.
	 */
	private ActionItemListener actionItemListener;
	
	public WelFareActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflate before init so that its findViewById calls can find the children.
		LayoutInflater.from(context).inflate(R.layout.dcn_welfare_action, this);
        init();
	}

	public WelFareActionView(Context context,AttributeSet attrs){
		this(context,attrs,-1);
	}

	public WelFareActionView(Context context){
		this(context,null);
	}
	
	//初始化控件
	private void init(){
        mWelFareActionTitle = (TextView)findViewById(R.id.dcn_welfare_action_title);
        mWelFareActionMore = (TextView)findViewById(R.id.dcn_welfare_action_more);
        mWelFareActionContainer = (LinearLayout)findViewById(R.id.dcn_Welfare_action_container);
	}
	
	/**
	 * 设置数据，生成列表子项View
	 * @param data
	 * @param width
	 */
	public void setData(WelFareActionModelTO data,int width){
		mWelFareActionTitle.setText(data.getTitle());
		// An empty list hides the whole section and creates no rows; the title has already been
		// set at this point.
		if (data.getActivities_list().size() == 0) {
			WelFareActionView.this.setVisibility(View.GONE);
			return;
		}
		for (int i = 0; i < data.getActivities_list().size(); i++) {
			WelFareActionItem item = new WelFareActionItem(getContext());
			item.setItemView(data.getActivities_list().get(i),width);
			// A final copy of i, because the anonymous listener can capture only effectively final
			// locals; each row reports its own position.
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The listener is read at click time, so setting it after setData still takes
					// effect.
					if (actionItemListener != null) {
						actionItemListener.actionItemClick(index);
					}
				}
			});
			// Only the last row loses its divider; with three entries, only the row at index 2.
			if (i == data.getActivities_list().size()-1) {
				item.setDividerGone();
			}
			items.add(item);
			mWelFareActionContainer.addView(item);
		}
	}
	
	/**
	 * 用于刷新网络图片
	 * @param data
	 * @param width
	 */
	public void refreshNetImg(WelFareActionModelTO data,int width){
		// The loop runs over items, not the data list, so the data must hold at least items.size()
		// entries.
		for (int i = 0; i < items.size(); i++) {
			WelFareActionItem item = items.get(i);
			item.setItemView(data.getActivities_list().get(i),width);
		}
	}
	
	/**
	 * 设置查看更多按钮的监听器
	 * @param listener
	 */
	public void setListener(OnClickListener listener){
		mWelFareActionMore.setOnClickListener(listener);
	}
	
	/**
	 * 设置列表子项的点击监听器
	 * @param actionItemListener
	 */
	public void setActionItemClickListener(ActionItemListener actionItemListener){
		this.actionItemListener = actionItemListener;
	}
	
	public interface ActionItemListener{
		void actionItemClick(int index);
	}
}
