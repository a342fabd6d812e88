/*
 * Adapter for a RecyclerView that shows one list of information items, with extra rows around it.
 * With a non-empty secondMenus the rows are: position 0 is a scrollable recommend menu, position 1
 * is a label row of category filters, then one row per listBean entry, and a load-state footer
 * last. Without menus the label row sits at 0 and items start at 1. hasRecommendMenu is set once
 * in the constructor and drives getItemCount, getItemViewType and the item index offset together.
 * Label taps change the shared labelSelectedTo and report through ItemClickListener, and
 * setLoadState changes the footer through a full rebind.
 */
package com.dorrevik.fragment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.data.to.InformationListMsgTo;
import com.dorrevik.data.to.LabelSelectedTo;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.Util;
import com.dorrevik.widget.CircleProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InformationListRecyclerAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
	/**
	 * Header view type ids. getItemViewType returns 0 for items and 1 for the footer, so these
	 * must stay different from 0 and 1 for onCreateViewHolder to tell the rows apart.
	 */
	private static final int TYPE_HEADER_RECOMMEND_VIEW = 10;
	private static final int TYPE_HEADER_LABEL_VIEW = 11;
	/**
	 * Category codes passed to labelClick. The label row parses all of them except Information_All
	 * with Integer.parseInt, so they must stay numeric strings. Information_All is null, so the
	 * listener receives null when the all label is tapped.
	 */
	public static final String Information_All = null;
	public static final String Information_News = "1";
	public static final String Information_Active = "3";
	public static final String Information_Strategy = "2";
	public static final String Information_Evaluating = "5";
	public static final String Information_Novice_Guide = "6";
	/**
	 * Flags passed as labelFlag. Information_Novice_Guide has no flag and no label of its own; its
	 * code only helps decide whether the strategy label is shown.
	 */
	public static final int Information_All_Flag = 0;
	public static final int Information_News_Flag = 1;
	public static final int Information_Active_Flag = 2;
	public static final int Information_Strategy_Flag = 3;
	public static final int Information_Evaluating_Flag = 4;
	
	/**
	 * Footer state read when the footer is bound: 1 shows a spinner and loading text, 3 shows only
	 * text with no spinner, 2 hides both. Any other value leaves the footer views as they were
	 * last bound. It starts at 2, so the footer begins hidden.
	 */
	private int loadState = 2;
	private List<InformationListMsgTo> listBean;
	private Context context;
	private List<DrogueMenuTo> secondMenus;
	/**
	 * True when secondMenus was non-empty at construction. It is never recomputed, so the row
	 * count, view types and item offsets stay consistent with each other even if secondMenus
	 * changes later.
	 */
	private boolean hasRecommendMenu;
	private LayoutInflater inflater;
	private ItemClickListener itemClickListener;
	private FloatFragment floatFragment;
	/**
	 * Category codes the label row may show; it is checked with contains against integers parsed
	 * from the code constants.
	 */
	private List<Integer> informationClassificationListTo;
	/**
	 * Selection state shared with the caller. onClick mutates this same object and hands it to
	 * labelClick, and binding the label row reads its five status fields, where 1 means selected.
	 */
	private LabelSelectedTo labelSelectedTo;
	public interface ItemClickListener{
		void itemClick(int position);
		void labelClick(String labelCode,int labelFlag,LabelSelectedTo labelSelectedTo);
	}
	
	/**
	 * Stores the given references as they are. A null or empty secondMenus means there is no
	 * recommend header row.
	 */
	public InformationListRecyclerAdapter(List<InformationListMsgTo> listBean,Context context,FloatFragment floatFragment,List<DrogueMenuTo>secondMenus,LabelSelectedTo labelSelectedTo,List<Integer> informationClassificationListTo){
		this.listBean = listBean;
		this.labelSelectedTo = labelSelectedTo;
		this.secondMenus = secondMenus;
		this.context = context;
		this.floatFragment = floatFragment;
		this.informationClassificationListTo = informationClassificationListTo;
		if (this.secondMenus == null || this.secondMenus.size() == 0) {
			
			hasRecommendMenu = false;
		} else {
			hasRecommendMenu = true;
		}
		inflater = LayoutInflater.from(context);
	}
	public void setItemClickListener(ItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * notifyDataSetChanged rebinds every row, not only the footer, so each call also re-inflates
	 * the recommend menu items.
	 */
	public void setLoadState(int state) {
		loadState = state;
		notifyDataSetChanged();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER_RECOMMEND_VIEW) {

			View view = inflater.inflate(R.layout.dcn_information_recommend_menu, parent, false);
			return new RecommendMenuHolder(view);

		} else if (viewType == TYPE_HEADER_LABEL_VIEW) {

			View view = inflater.inflate(R.layout.dcn_information_label, parent, false);
			return new LabelHolder(view);

		} else if (viewType == 0) {
			// normal list item

			View view = inflater.inflate(R.layout.dcn_label_item, parent, false);
			return new InformationListHolder(view);

		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dcn_video_list_footer, parent, false);
			return new InformationFooterViewHolder(view);
		}
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		
		if (viewHolder instanceof RecommendMenuHolder) {

			RecommendMenuHolder holder = (RecommendMenuHolder) viewHolder;
			// Visibility is reset first because a recycled holder may have been hidden on an
			// earlier bind.
			holder.recommendScrollView.setVisibility(View.VISIBLE);
			if (secondMenus == null || secondMenus.size() == 0) {

				holder.recommendScrollView.setVisibility(View.GONE);
			} else {
				LayoutInflater inflater = LayoutInflater.from(context);
				// The container is emptied before adding, so repeated binds do not pile up
				// duplicate menu items.
				if (holder.recommendContainer.getChildCount() != 0) {

					holder.recommendContainer.removeAllViews();
				}

				for (int i = 0; i < secondMenus.size(); i++) {

					final DrogueMenuTo menuBean = secondMenus.get(i);
					// The click handler re-reads secondMenus at this index when tapped, rather
					// than using the menuBean captured now.
					final int finalI = i;
					View menuItemView = inflater.inflate(R.layout.dcn_recommend_menu_item, null);
					TextView menuTitle = (TextView) menuItemView.findViewById(R.id.dcn_recommend_item_text);
					NetworkImageView menuIcon = (NetworkImageView) menuItemView.findViewById(R.id.dcn_recommend_item_image);
					menuTitle.setText(menuBean.getTitle());
					BitmapBinder.bindNetImage(context, menuIcon, menuBean.getPic(),
							R.drawable.dcn_floating_menu_default_icon, false);
					menuItemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String menuUrl = secondMenus.get(finalI).getUrl();
							// url stays null when the menu has no URL, which routes the tap to the
							// coming-soon toast. Otherwise UriHelper adds its parameters to a
							// builder over the parsed URL.
							String url = null;
							if (!TextUtils.isEmpty(menuUrl)) {
								Uri.Builder builder = Uri.parse(menuUrl).buildUpon();
								UriHelper.appendPayParams(context, builder);
								url = builder.toString();
							}
							if (!TextUtils.isEmpty(url)) {
								// The built URL is set on the result of clone() rather than on the
								// list entry, and that object is opened through floatFragment at
								// index 0. With no floatFragment the tap does nothing.
								DrogueMenuTo newSecondMenuBean = secondMenus.get(finalI).clone();
								newSecondMenuBean.setUrl(url);
								if (floatFragment != null) {
									floatFragment.addFragment(0, newSecondMenuBean);
								}
							} else {

								Util.showToast(context, context.getString(R.string.dcn_tip_coming_soon));
							}

						}
					});
					holder.recommendContainer.addView(menuItemView);
				}

			}
		} else if (viewHolder instanceof LabelHolder) {

			LabelHolder holder = (LabelHolder) viewHolder;
			// Each label is shown only if its code is in the list; the all label is never hidden.
			// Strategy appears for code 2 or code 6. Example: [1, 6] shows news and strategy and
			// hides active and evaluating.
			if (informationClassificationListTo.contains(
					Integer.parseInt(Information_News))) {

				holder.labelNews.setVisibility(View.VISIBLE);
			} else {

				holder.labelNews.setVisibility(View.GONE);
			}
			if (informationClassificationListTo.contains(
					Integer.parseInt(Information_Active))) {

				holder.labelActive.setVisibility(View.VISIBLE);
			} else {

				holder.labelActive.setVisibility(View.GONE);
			}
			if (informationClassificationListTo.contains(
					Integer.parseInt(Information_Novice_Guide)) ||
					informationClassificationListTo.contains(
							Integer.parseInt(Information_Strategy))) {

				holder.labelStrategy.setVisibility(View.VISIBLE);
			} else {

				holder.labelStrategy.setVisibility(View.GONE);
			}
			if (informationClassificationListTo.contains(
					Integer.parseInt(Information_Evaluating))) {

				holder.labelEvaluating.setVisibility(View.VISIBLE);
			} else {

				holder.labelEvaluating.setVisibility(View.GONE);
			}
			// Each label is drawn selected with white text when its status is 1, and unselected
			// with the parsed colour otherwise.
			if (labelSelectedTo.getSelectAllStatus() == 1) {

				holder.labelAll.setSelected(true);
				holder.labelAll.setTextColor(Color.WHITE);
			} else {

				holder.labelAll.setSelected(false);
				holder.labelAll.setTextColor(Color.parseColor("#ed751a"));
			}
			if (labelSelectedTo.getSelectActiveStatus() == 1) {

				holder.labelActive.setSelected(true);
				holder.labelActive.setTextColor(Color.WHITE);
			} else {

				holder.labelActive.setSelected(false);
				holder.labelActive.setTextColor(Color.parseColor("#ed751a"));
			}
			if (labelSelectedTo.getSelectEvaluatingStatus() == 1) {

				holder.labelEvaluating.setSelected(true);
				holder.labelEvaluating.setTextColor(Color.WHITE);
			} else {

				holder.labelEvaluating.setSelected(false);
				holder.labelEvaluating.setTextColor(Color.parseColor("#ed751a"));
			}
			if (labelSelectedTo.getSelectNewsStatus() == 1) {

				holder.labelNews.setSelected(true);
				holder.labelNews.setTextColor(Color.WHITE);
			} else {

				holder.labelNews.setSelected(false);
				holder.labelNews.setTextColor(Color.parseColor("#ed751a"));
			}
			if (labelSelectedTo.getSelectStrategyStatus() == 1) {

				holder.labelStrategy.setSelected(true);
				holder.labelStrategy.setTextColor(Color.WHITE);
			} else {

				holder.labelStrategy.setSelected(false);
				holder.labelStrategy.setTextColor(Color.parseColor("#ed751a"));
			}
			// The adapter itself handles all five labels and tells them apart by view id in
			// onClick.
			holder.labelAll.setOnClickListener(this);
			holder.labelActive.setOnClickListener(this);
			holder.labelEvaluating.setOnClickListener(this);
			holder.labelNews.setOnClickListener(this);
			holder.labelStrategy.setOnClickListener(this);
		} else if (viewHolder instanceof InformationListHolder) {

			InformationListHolder holder = (InformationListHolder) viewHolder;
			// Converts the adapter position to a listBean index by skipping the header rows. With
			// a menu, position 2 gives index 0; without one, position 1 gives index 0.
			int chooseIndex;
			if (hasRecommendMenu) {

				chooseIndex = position - 2;
			} else {

				chooseIndex = position - 1;
			}
			// pos is the listBean index, not the adapter position, and that index is what
			// itemClick receives.
			final int pos = chooseIndex;
			InformationListMsgTo messageTo = listBean.get(chooseIndex);
			Date date = new Date(messageTo.getStartDate());
			// A new formatter is built on every bind and prints the start date as year-month-day.
			@SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			holder.count.setText(String.valueOf(messageTo.getViews()));
			holder.content.setText(messageTo.getWapTitle());
			holder.time.setText(formatter.format(date));
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {

						itemClickListener.itemClick(pos);
					}
				}
			});
		} else if (viewHolder instanceof InformationFooterViewHolder){

			// Shows the footer according to loadState; see the field for what each value does.
			InformationFooterViewHolder holder = (InformationFooterViewHolder) viewHolder;

			switch (loadState) {
				case 1:
					// loading more

					holder.loadStateText.setVisibility(View.VISIBLE);
					holder.loadMorePb.setVisibility(View.VISIBLE);
					holder.loadStateText.setText("正在加载中...");
					break;

				case 3:
					// no more data

					holder.loadStateText.setVisibility(View.VISIBLE);
					holder.loadMorePb.setVisibility(View.GONE);
					holder.loadStateText.setText("我是有底线的");
					break;

				case 2:
					// loading finished

					holder.loadStateText.setVisibility(View.INVISIBLE);
					holder.loadMorePb.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Adds the header rows and the footer to the item count. Example: 10 items with a menu gives
	 * 13 rows; without a menu it gives 12. An empty list still yields the header rows and the
	 * footer.
	 */
	@Override
	public int getItemCount() {

		if (hasRecommendMenu) {

			return listBean.size() + 3;   //添加了脚布局和头部推荐布局和Lable布局
		} else {

			return listBean.size() + 2;
		}
	}
	/**
	 * Example with a menu and 10 items: 13 rows, where 0 is the menu, 1 the labels, 2 to 11 the
	 * items and 12 the footer. Both branches mark the last position as the footer.
	 */
	@Override
	public int getItemViewType(int position) {
		// 0 is a normal list item, 1 is the footer
		if (hasRecommendMenu) {

			if (position == 0) {return TYPE_HEADER_RECOMMEND_VIEW;}
			if (position == 1) {return TYPE_HEADER_LABEL_VIEW;}
			if (position + 1 == getItemCount()) {return 1;}
			return 0;
		} else {

			if (position == 0) {return TYPE_HEADER_LABEL_VIEW;}
			if (position == getItemCount() - 1) {return 1;}
			return 0;
		}
	}

	/**
	 * Holds the footer's state text and progress spinner, which are changed only through
	 * loadState.
	 */
	private class InformationFooterViewHolder extends RecyclerView.ViewHolder {
		private TextView loadStateText;
		private CircleProgressBar loadMorePb;
		private InformationFooterViewHolder(View itemView) {
			super(itemView);
			loadStateText = (TextView) itemView.findViewById(R.id.dcn_load_state);
			loadMorePb = (CircleProgressBar) itemView.findViewById(R.id.dcn_load_more_pb);
		}
	}

	/**
	 * Holds the five filter labels; the all label has no category code behind it.
	 */
	private class LabelHolder extends RecyclerView.ViewHolder {

		private TextView labelAll;
		private TextView labelNews;
		private TextView labelActive;
		private TextView labelStrategy;
		private TextView labelEvaluating;

		private LabelHolder(View itemView) {
			super(itemView);
			labelAll = (TextView) itemView.findViewById(R.id.dcn_label_all);
			labelNews = (TextView) itemView.findViewById(R.id.dcn_label_news);
			labelActive = (TextView) itemView.findViewById(R.id.dcn_label_active);
			labelStrategy = (TextView) itemView.findViewById(R.id.dcn_label_strategy);
			labelEvaluating = (TextView) itemView.findViewById(R.id.dcn_label_evaluating);
		}
	}

	/**
	 * Holds the horizontal scroller and the container that the menu item views are rebuilt into on
	 * each bind.
	 */
	private class RecommendMenuHolder extends RecyclerView.ViewHolder {

		private HorizontalScrollView recommendScrollView;
		private LinearLayout recommendContainer;

		private RecommendMenuHolder(View itemView) {
			super(itemView);
			recommendScrollView = (HorizontalScrollView) itemView.findViewById(R.id.dcn_recommend_scroll_view);
			recommendContainer = (LinearLayout) itemView.findViewById(R.id.dcn_recommend_container);
		}
	}

	/**
	 * Each label sets its own status to 1 and the other four to 0, then reports the code, flag and
	 * shared state. With no listener set, nothing changes at all. No rebind happens here, so the
	 * new selection only appears once something else rebinds the label row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dcn_label_all:

			if (itemClickListener != null) {

				labelSelectedTo.setSelectAllStatus(1);
				labelSelectedTo.setSelectActiveStatus(0);
				labelSelectedTo.setSelectEvaluatingStatus(0);
				labelSelectedTo.setSelectNewsStatus(0);
				labelSelectedTo.setSelectStrategyStatus(0);
				itemClickListener.labelClick(Information_All, Information_All_Flag, labelSelectedTo);
			}
			break;
		case R.id.dcn_label_active:

			if (itemClickListener != null) {

				labelSelectedTo.setSelectAllStatus(0);
				labelSelectedTo.setSelectActiveStatus(1);
				labelSelectedTo.setSelectEvaluatingStatus(0);
				labelSelectedTo.setSelectNewsStatus(0);
				labelSelectedTo.setSelectStrategyStatus(0);
				itemClickListener.labelClick(Information_Active, Information_Active_Flag, labelSelectedTo);
			}
			break;
		case R.id.dcn_label_evaluating:

			if (itemClickListener != null) {

				labelSelectedTo.setSelectAllStatus(0);
				labelSelectedTo.setSelectActiveStatus(0);
				labelSelectedTo.setSelectEvaluatingStatus(1);
				labelSelectedTo.setSelectNewsStatus(0);
				labelSelectedTo.setSelectStrategyStatus(0);
				itemClickListener.labelClick(Information_Evaluating, Information_Evaluating_Flag, labelSelectedTo);
			}
			break;
		case R.id.dcn_label_news:

			if (itemClickListener != null) {

				labelSelectedTo.setSelectAllStatus(0);
				labelSelectedTo.setSelectActiveStatus(0);
				labelSelectedTo.setSelectEvaluatingStatus(0);
				labelSelectedTo.setSelectNewsStatus(1);
				labelSelectedTo.setSelectStrategyStatus(0);
				itemClickListener.labelClick(Information_News, Information_News_Flag, labelSelectedTo);
			}
			break;
		case R.id.dcn_label_strategy:

			if (itemClickListener != null) {

				labelSelectedTo.setSelectAllStatus(0);
				labelSelectedTo.setSelectActiveStatus(0);
				labelSelectedTo.setSelectEvaluatingStatus(0);
				labelSelectedTo.setSelectNewsStatus(0);
				labelSelectedTo.setSelectStrategyStatus(1);
				itemClickListener.labelClick(Information_Strategy, Information_Strategy_Flag, labelSelectedTo);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Public type with a private constructor, so only this adapter creates these holders.
	 */
	public class InformationListHolder extends RecyclerView.ViewHolder {
		public TextView content;
		public TextView time;
		public TextView count;

		private InformationListHolder(View view) {
			super(view);
			content = (TextView) view.findViewById(R.id.dcn_information_content);
			time = (TextView) view.findViewById(R.id.dcn_information_time);
			count = (TextView) view.findViewById(R.id.dcn_information_click_count);
		}
	}
}
