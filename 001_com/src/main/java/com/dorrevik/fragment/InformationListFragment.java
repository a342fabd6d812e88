/*
 * Shows a paged list of information items in a RecyclerView, filtered by category labels, with an
 * optional row of recommended menu links. setupViews binds the views, reads the access token and
 * type-2 child menus from the stored user, builds the recommend row and then calls
 * informationClassification. A successful classification hides labels whose category IDs are
 * absent and starts getInformationList for the first page. Each list response appends to datas and
 * builds the adapter on the first load. Scrolling to the bottom calls loadMore, while swipe
 * refresh and label clicks reset pageNum to 1 and reload; all paths share datas, pageNum,
 * currentSelectLabel and the loading flags.
 */
package com.dorrevik.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.data.to.InformationClassificationListTo;
import com.dorrevik.data.to.InformationListDetailTo;
import com.dorrevik.data.to.InformationListMsgTo;
import com.dorrevik.data.to.InformationListTo;
import com.dorrevik.data.to.LabelSelectedTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.adapter.InformationListRecyclerAdapter;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.List;

public class InformationListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Sent as the page size in every list request URL; it is not used to detect the last page,
	 * which comes from dataCount instead.
	 */
	private static final int PageSize = 10;
	private ViewGroup mContentView;
	private RelativeLayout informationContainer;

	private SwipeRefreshLayout infoRefreshLayout;
	private RecyclerView informationRecyclerView;
	private InformationListRecyclerAdapter adapter;

    private HorizontalScrollView floatLabelView;

    private HorizontalScrollView floatRecommendScrollView;

    private LinearLayout recommendContainer;  //推荐菜单布局容器

    private TextView labelAll; //全部标签
    private TextView labelNews; //新闻标签
    private TextView labelActive; //活动标签
    private TextView labelStrategy; //攻略标签
    private TextView labelEvaluating; //评测标签

	// 数据集合
	private List<InformationListMsgTo> datas;
	/**
	 * Reassigned to the list inside each successful response, so clearing it later clears that
	 * response list, not datas.
	 */
	private List<InformationListMsgTo> currentPageDatas;
	private String currentSelectLabel = "";


	/**
	 * 1-based page index. loadMore increments it before requesting, and the error handler
	 * decrements it again when that page fails.
	 */
	private int pageNum = 1;

	private String accessToken;

	private boolean isShowWaitProgress = true;
	/**
	 * Total record count reported by the server. loadMore stops requesting once datas.size()
	 * equals it, e.g. 25 records loaded out of 25.
	 */
	private int dataCount = 0;
	private boolean isSlidingUpward = false; //用于判断是否是上滑动
	/**
	 * Only loadMore sets this to false. While it is true, a non-empty successful response builds a
	 * new adapter and layout manager instead of just updating the load state.
	 */
	private boolean isFirstGetData = true;   //刷新数据或者第一次获取网络数据则为true，用于加载数据页时

	/**
	 * Category IDs from the classification request; they decide which labels stay visible and are
	 * passed to the adapter.
	 */
	private List<Integer> informationClassificationListTo;

    /**
     * One flag per label, 1 for the selected label and 0 for the others. The same object is handed
     * to the adapter, and the adapter's labelClick reports one back.
     */
    private LabelSelectedTo labelSelectedData;

    /**
     * True only when the user's menus contain a type-2 menu with non-empty children. It decides
     * whether the recommend row is built and which list item the scroll listener tracks.
     */
    private boolean hasRecommendMenu;
    private List<DrogueMenuTo> secondMenus;
    private LinearLayout listEmptyView;
	/**
	 * Gate for loadMore. It is false while a list request is in flight and true after any response
	 * or error, so reaching the bottom during a load does not start a second request.
	 */
	private boolean isLoadDataComplete = false;
	private boolean isRefreshingInfo = false;  //是否是下拉更新信息

	public InformationListFragment(IDialogFragmentContainer container) {
		super(container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The inflated view is kept across onCreateView calls, so setupViews and the initial
		// network requests run only once per fragment instance.
		if (mContentView == null) {
			mContentView = (ViewGroup)inflater.inflate(R.layout.dcn_information_list, container, false);
			setupViews();

		}
		// A retained view may still be attached to its previous container, and it must be detached
		// before it is returned to be added again.
		ViewGroup mParent = (ViewGroup) mContentView.getParent();
		if (mParent != null) {
			mParent.removeView(mContentView);
		}
		return mContentView;
	}

	private void setupViews() {

		informationContainer = (RelativeLayout)mContentView.findViewById(R.id.dcn_information_container);
		listEmptyView = (LinearLayout)mContentView.findViewById(R.id.dcn_list_empty_container);
		infoRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.dcn_info_refresh_layout);
		informationRecyclerView = (RecyclerView) mContentView.findViewById(R.id.dcn_information_list);
        floatLabelView = (HorizontalScrollView) mContentView.findViewById(R.id.dcn_float_label_view);

        floatRecommendScrollView = (HorizontalScrollView) mContentView.findViewById(R.id.dcn_recommend_scroll_view);

        recommendContainer = (LinearLayout) mContentView.findViewById(R.id.dcn_recommend_container);

		labelAll = (TextView) mContentView.findViewById(R.id.dcn_label_all);
		labelNews = (TextView) mContentView.findViewById(R.id.dcn_label_news);
		labelActive = (TextView) mContentView.findViewById(R.id.dcn_label_active);
		labelStrategy = (TextView) mContentView.findViewById(R.id.dcn_label_strategy);
		labelEvaluating = (TextView) mContentView.findViewById(R.id.dcn_label_evaluating);
		labelAll.setOnClickListener(this);
		labelNews.setOnClickListener(this);
		labelActive.setOnClickListener(this);
		labelStrategy.setOnClickListener(this);
		labelEvaluating.setOnClickListener(this);
		informationContainer.setOnClickListener(this);

		// The All label starts highlighted in white to match labelSelectedData, whose All flag is
		// set to 1 below.
		labelAll.setTextColor(0xffffffff);
		labelAll.setSelected(true);

		datas = new ArrayList<>();
		currentPageDatas = new ArrayList<>();
        labelSelectedData = new LabelSelectedTo();
        labelSelectedData.setSelectAllStatus(1);
        labelSelectedData.setSelectActiveStatus(0);
        labelSelectedData.setSelectEvaluatingStatus(0);
        labelSelectedData.setSelectNewsStatus(0);
        labelSelectedData.setSelectStrategyStatus(0);
		// With no stored user, accessToken stays null, and hasRecommendMenu keeps its default of
		// false.
		UserTO userTO = Util.getUserTO(mContext);
		if (userTO != null) {
			accessToken = userTO.getAccessToken();
            List<DrogueMenuTo> menus = userTO.getDrogueMenus();
            if (menus != null && menus.size() != 0) {
                // The break means only the first type-2 menu's children are used, even if later
                // menus also have type 2.
                for (DrogueMenuTo menu : menus) {
                    if (menu.getType() == 2) {
                        this.secondMenus = menu.getChildMenus();
                        break;
                    }
                }
                if (secondMenus != null && secondMenus.size() != 0) {
                    hasRecommendMenu = true;
                } else {
                    hasRecommendMenu = false;
                }
            } else {
                hasRecommendMenu = false;
            }
		}
        initRecommendMenu();
		// 先判断资讯分类
		isShowWaitProgress = true;
        // A pull to refresh always returns to the All label and page 1, whatever label was
        // selected before.
        infoRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新的时候从第一页开始
				currentSelectLabel = "";
				changeViewStatus(labelAll);
				labelSelectedData.setSelectAllStatus(1);
				labelSelectedData.setSelectActiveStatus(0);
				labelSelectedData.setSelectEvaluatingStatus(0);
				labelSelectedData.setSelectNewsStatus(0);
				labelSelectedData.setSelectStrategyStatus(0);
				// This flag makes the next successful response clear both lists before appending.
				// The spinner is stopped in onResponse or onErrorResponse.
				isRefreshingInfo = true;
                pageNum = 1;
				isShowWaitProgress = false;
				getInformationList(currentSelectLabel, pageNum);
            }
        });

        informationRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load more only when the scroll has stopped, the last completely visible item is
                // the last item, the last scroll moved downward and no request is pending. For
                // example, with 10 items a load starts when index 9 == 10 - 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisibleItemPosition == layoutManager.getItemCount() - 1 && isSlidingUpward && isLoadDataComplete) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
				// A positive dy means the content scrolled toward its end; this value is the last
				// scroll direction that onScrollStateChanged checks.
				isSlidingUpward = dy > 0;
                if (hasRecommendMenu) {
                    LinearLayoutManager mManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // height - top >= height holds exactly when top <= 0. With height 120 and top
                    // -10 the value is 130 >= 120, so the floating labels show; with top 40 it is
                    // 80, so they hide.
                    View item = mManager.findViewByPosition(1);
                    if (item != null) {
                        int drawPixelSpacing = item.getHeight()-item.getTop();
                        int pixelSpacing = item.getHeight();
                        if (drawPixelSpacing>=pixelSpacing) {
                            floatLabelView.setVisibility(View.VISIBLE);
                            // The recommend row is hidden in both branches as soon as any scroll
                            // event with a laid-out tracked item arrives.
                            floatRecommendScrollView.setVisibility(View.GONE);
                        }else{
                            floatLabelView.setVisibility(View.GONE);
                            floatRecommendScrollView.setVisibility(View.GONE);
                        }
                    }
                }else{
                    LinearLayoutManager mManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Without a recommend row, the first item is tracked, and the floating labels
                    // appear once its top is at -3 or above the list top. For example, a top of -5
                    // shows them and a top of 0 hides them.
                    View item = mManager.findViewByPosition(0);
                    if (item != null) {
                        int drawPixelSpacing = item.getTop();
                        int pixelSpacing = -3;
                        if (drawPixelSpacing<=pixelSpacing) {
                            floatLabelView.setVisibility(View.VISIBLE);
                            floatRecommendScrollView.setVisibility(View.GONE);
                        }else{
                            floatLabelView.setVisibility(View.GONE);
                            floatRecommendScrollView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // The first list request is made from the classification success handler, so the list
        // never loads if classification fails or comes back empty.
        informationClassification();
	}

    //初始化推荐网址
    private void initRecommendMenu() {
        // Inflates one clickable item per secondMenus entry into recommendContainer, binding its
        // title and network image with a default icon.
        if (hasRecommendMenu) {
            floatRecommendScrollView.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (int i = 0; i < secondMenus.size(); i++) {
                final DrogueMenuTo menu = secondMenus.get(i);
                View view = inflater.inflate(R.layout.dcn_recommend_menu_item, null);
                TextView title = (TextView) view.findViewById(R.id.dcn_recommend_item_text);
                NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.dcn_recommend_item_image);
                title.setText(menu.getTitle());
                BitmapBinder.bindNetImage(mContext, networkImageView, menu.getPic()
                        , R.drawable.dcn_floating_menu_default_icon, false);
                // Captures the index for the anonymous listener, which reads the entry from
                // secondMenus at click time.
                final int finalI = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = secondMenus.get(finalI).getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            // Pay parameters are appended to the menu URL, and the result is set
                            // on the clone rather than on the entry stored in secondMenus. The
                            // clone is then opened through floatFragment when that is non-null.
                            Uri.Builder builder = Uri.parse(url).buildUpon();
                            UriHelper.appendPayParams(mContext, builder);
                            url = builder.toString();
                            DrogueMenuTo menu = secondMenus.get(finalI).clone();
                            menu.setUrl(url);
                            if (floatFragment != null) {
                                floatFragment.addFragment(0, menu);
                            }
                        } else {
                            Util.showToast(mContext, mContext.getString(R.string.dcn_tip_coming_soon));
                        }
                    }
                });
                recommendContainer.addView(view);
            }
        } else {
            floatRecommendScrollView.setVisibility(View.GONE);
        }
    }

    @Override
	public void onClick(View view) {
		// Each label sets the category string sent to the server, sets its own flag to 1 and the
		// others to 0, then calls filterData. Clicks on informationContainer match no case and do
		// nothing.
		switch (view.getId()) {
			case R.id.dcn_label_all:
				currentSelectLabel = InformationListRecyclerAdapter.Information_All;
                labelSelectedData.setSelectAllStatus(1);
                labelSelectedData.setSelectActiveStatus(0);
                labelSelectedData.setSelectEvaluatingStatus(0);
                labelSelectedData.setSelectNewsStatus(0);
                labelSelectedData.setSelectStrategyStatus(0);
				filterData(labelAll);
				break;
			case R.id.dcn_label_news:
				currentSelectLabel = "1";
                labelSelectedData.setSelectAllStatus(0);
                labelSelectedData.setSelectActiveStatus(0);
                labelSelectedData.setSelectEvaluatingStatus(0);
                labelSelectedData.setSelectNewsStatus(1);
                labelSelectedData.setSelectStrategyStatus(0);
				filterData(labelNews);
				break;
			case R.id.dcn_label_active:
				currentSelectLabel = "3";
                labelSelectedData.setSelectAllStatus(0);
                labelSelectedData.setSelectActiveStatus(1);
                labelSelectedData.setSelectEvaluatingStatus(0);
                labelSelectedData.setSelectNewsStatus(0);
                labelSelectedData.setSelectStrategyStatus(0);
				filterData(labelActive);
				break;
			case R.id.dcn_label_strategy:
				// The strategy label requests category "2", although classification also shows
				// this label when only "6" is present.
				currentSelectLabel = "2";
                labelSelectedData.setSelectAllStatus(0);
                labelSelectedData.setSelectActiveStatus(0);
                labelSelectedData.setSelectEvaluatingStatus(0);
                labelSelectedData.setSelectNewsStatus(0);
                labelSelectedData.setSelectStrategyStatus(1);
				filterData(labelStrategy);
				break;
			case R.id.dcn_label_evaluating:
				currentSelectLabel = "5";
                labelSelectedData.setSelectAllStatus(0);
                labelSelectedData.setSelectActiveStatus(0);
                labelSelectedData.setSelectEvaluatingStatus(1);
                labelSelectedData.setSelectNewsStatus(0);
                labelSelectedData.setSelectStrategyStatus(0);
				filterData(labelEvaluating);
				break;
		}
	}

	// 加载更多
	private void loadMore() {
		// The load state is set before checking for more data. When every reported record is
		// already loaded, the state changes to 3 and no request is made.
		adapter.setLoadState(1);
		if (datas.size() == dataCount ) {
			adapter.setLoadState(3); // 显示没有更多数据
		}else{
			// Example: on page 2 with 20 of 25 records loaded, pageNum becomes 3 and page 3 is
			// requested without the blocking progress view.
			pageNum++;	//滑动到底部获取下一页时pageNum自增
			isFirstGetData = false;   //刷新，或者不是第一次从网络获取数据时则为false
			isShowWaitProgress = false;
			getInformationList(currentSelectLabel,pageNum);
		}
	}

	/**
	 * 根据请求的接口获取列表数据
	 * @param selectLabel 订阅的分类标签
	 * @param pageNum 请求数据的页码，从1开始
	 */
	private void getInformationList(String selectLabel, final int pageNum) {
		// Marks a request in flight; every response and error path sets this back to true.
		isLoadDataComplete = false;
		if(isShowWaitProgress){
			showFloatProgress();
		}
		// The URL carries the token, selected label, page number and PageSize. The request is a
		// POST whose JSON is parsed into InformationListTo.
		String informationListUrl = UriHelper.getInformationListUrl(mContext, accessToken,selectLabel,pageNum,PageSize);
		GsonRequest<InformationListTo> informationListRequest = new GsonRequest<>(GsonRequest.Method.POST, informationListUrl,
				new Response.Listener<InformationListTo>() {

					@Override
					public void onResponse(InformationListTo informationListTo) {
						dismissProgress();
						if (isRefreshingInfo) {  //由于下拉更新和加载更多共用了 currentPageDatas 和 datas变量，避免数据错乱，所以下拉更新完成后变量清零
							currentPageDatas.clear();
							datas.clear();
						}
						isRefreshingInfo = false;
						infoRefreshLayout.setRefreshing(false);
						// A message code of 2000 is treated as success here and in the
						// classification and detail handlers.
						if (informationListTo.getMsgCode() == 2000) {
							currentPageDatas = informationListTo.getInformationListMsg();
							// An empty page replaces the list with the empty view, even when it is
							// a later page of a list that already has items.
							if (currentPageDatas == null || currentPageDatas.size() == 0) {
								isLoadDataComplete = true;
								informationRecyclerView.setVisibility(View.GONE);
								listEmptyView.setVisibility(View.VISIBLE);
							}else{
								informationRecyclerView.setVisibility(View.VISIBLE);
								listEmptyView.setVisibility(View.GONE);
								// The total is refreshed on every successful page, so loadMore
								// always compares against the latest count.
								dataCount = informationListTo.getRecordCnt();
								datas.addAll(currentPageDatas);
								if (isFirstGetData) {
									adapter = new InformationListRecyclerAdapter(datas,mContext, floatFragment, secondMenus, labelSelectedData, informationClassificationListTo);
									adapter.setItemClickListener(new InformationListRecyclerAdapter.ItemClickListener() {
										// 单个资讯的详情查看
										@Override
										public void itemClick(int position) {
											// Positions index into datas, the same list given to
											// the adapter, and the clicked item's id drives the
											// detail request.
											informationDetail(datas.get(position).getId());
										}

										@Override
										public void labelClick(String labelId,int position,LabelSelectedTo selectedDate) {
											currentSelectLabel = labelId;
											switch (position){
												case 0:
													changeViewStatus(labelAll);
													break;
												case 1:
													changeViewStatus(labelNews);
													break;
												case 2:
													changeViewStatus(labelActive);
													break;
												case 3:
													changeViewStatus(labelStrategy);
													break;
												case 4:
													changeViewStatus(labelEvaluating);
													break;
											}
											filterData();
										}
									});
									adapter.setLoadState(2);
									LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
									informationRecyclerView.setLayoutManager(layoutManager);
									informationRecyclerView.setAdapter(adapter);
								}else{
									// Later pages only update the load state; their items have
									// already been appended to datas above.
									adapter.setLoadState(2);
								}

								isLoadDataComplete = true;
							}
						} else {
							isLoadDataComplete = true;
							informationRecyclerView.setVisibility(View.GONE);
							listEmptyView.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgress();
						isLoadDataComplete = true;
						isRefreshingInfo = false;
						infoRefreshLayout.setRefreshing(false);
						// The final pageNum parameter is the requested page. The field is rolled
						// back only if it is still that page and greater than 1, so a failed page
						// 3 reverts to 2 and the next loadMore retries page 3.
						if (pageNum > 1 && InformationListFragment.this.pageNum == pageNum) {
							InformationListFragment.this.pageNum--;
						}
						Util.showToast(mContext, "出错啦");
					}
				},null, InformationListTo.class);

		RequestManager.startRequest(mContext, informationListRequest);
	}

	//获取资讯分类
	private void informationClassification() {
		// Shows the blocking progress view, which the list request inherits because
		// isShowWaitProgress is still true at that point.
		showFloatProgress();
		String informationClassification = UriHelper.getInformationClassification(mContext, accessToken);
		GsonRequest<InformationClassificationListTo> informationListRequest = new GsonRequest<>(GsonRequest.Method.POST, informationClassification,
				new Response.Listener<InformationClassificationListTo>() {
					@Override
					public void onResponse(InformationClassificationListTo informationClassificationListTo) {
						dismissProgress();
						if (informationClassificationListTo != null) {
							// Requires the success code and at least one category ID. Otherwise
							// the empty view is shown and no list request is made.
							if(informationClassificationListTo.getMsgCode() == 2000&&informationClassificationListTo.getCategoryIdList()!=null
									&& informationClassificationListTo.getCategoryIdList().size()!=0){
								InformationListFragment.this.informationClassificationListTo = informationClassificationListTo.getCategoryIdList();
								if(InformationListFragment.this.informationClassificationListTo.contains(Integer.parseInt("1"))){
									labelNews.setVisibility(View.VISIBLE);
								}else{
									labelNews.setVisibility(View.GONE);
								}
								if(InformationListFragment.this.informationClassificationListTo.contains(Integer.parseInt("3"))){
									labelActive.setVisibility(View.VISIBLE);
								}else{
									labelActive.setVisibility(View.GONE);
								}
								// The strategy label stays visible when either ID 6 or ID 2 is
								// present.
								if(InformationListFragment.this.informationClassificationListTo.contains(Integer.parseInt("6"))
										|| InformationListFragment.this.informationClassificationListTo.contains(Integer.parseInt("2"))){
									labelStrategy.setVisibility(View.VISIBLE);
								}else{
									labelStrategy.setVisibility(View.GONE);
								}
								if(InformationListFragment.this.informationClassificationListTo.contains(Integer.parseInt("5"))){
									labelEvaluating.setVisibility(View.VISIBLE);
								}else{
									labelEvaluating.setVisibility(View.GONE);
								}
								// Starts the first list load using the initial label and pageNum
								// of 1, with isFirstGetData still true so an adapter is built.
								getInformationList(currentSelectLabel,pageNum);
							}else{
								listEmptyView.setVisibility(View.VISIBLE);
							}
						}
						else {
							Util.showToast(mContext, "获取资讯分类错误");
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a network error only a toast is shown, and the list is never requested.
				Util.showToast(mContext, "出错啦");
				dismissProgress();
			}
		},null, InformationClassificationListTo.class);

		RequestManager.startRequest(mContext, informationListRequest);
	}

	// 单个资讯详情的查看
	private void informationDetail(int id) {
		// The id comes from the tapped item in datas.
		showFloatProgress();
		String informationDetailUrl = UriHelper.getInformationDetailUrl(mContext, accessToken,String.valueOf(id));
		GsonRequest<InformationListDetailTo> informationDetailRequest = new GsonRequest<>(GsonRequest.Method.POST, informationDetailUrl,
				new Response.Listener<InformationListDetailTo>() {
					@Override
					public void onResponse(InformationListDetailTo informationListDetailTo) {
						dismissProgress();
						if (informationListDetailTo != null) {
							// The detail view opens only with the success code and a non-empty
							// detail URL, and a stat event is logged first. Otherwise the server's
							// message is toasted, or a fallback text when that message is empty.
							if(informationListDetailTo.getMsgCode() == 2000&& !TextUtils.isEmpty(informationListDetailTo.getDetailUrl())){
								StatUtil.logStatEvent(mContext, "B022");
								if (floatFragment != null) {
									floatFragment.addWebViewFragment("资讯详情",informationListDetailTo.getDetailUrl());
								}
							}else{
								Util.showToast(mContext,TextUtils.isEmpty(informationListDetailTo.getMsgDesc())?"获资讯详情失败":informationListDetailTo.getMsgDesc());
							}
						}
						else {
							Util.showToast(mContext, "没有获取到相关资讯详情");
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Util.showToast(mContext, "出错啦");
				dismissProgress();
			}
		},null, InformationListDetailTo.class);

		RequestManager.startRequest(mContext, informationDetailRequest);
	}

	/**
	 * 改变标签的样式
	 */
	private void changeViewStatus(TextView textView){
		// Resets all five labels to unselected with orange text, then highlights the given one in
		// white. It does not update labelSelectedData, so callers must set those flags themselves.
		labelAll.setSelected(false);
		labelAll.setTextColor(Color.parseColor("#ed751a"));
		labelNews.setSelected(false);
		labelNews.setTextColor(Color.parseColor("#ed751a"));
		labelActive.setSelected(false);
		labelActive.setTextColor(Color.parseColor("#ed751a"));
		labelStrategy.setSelected(false);
		labelStrategy.setTextColor(Color.parseColor("#ed751a"));
		labelEvaluating.setSelected(false);
		labelEvaluating.setTextColor(Color.parseColor("#ed751a"));
		textView.setSelected(true);
		textView.setTextColor(0xffffffff);
	}
    /**
     * 过滤数据(对应RecyclerView中的标签点击事件)
     */
    private void filterData() {
        // Used by the adapter's labelClick. Unlike filterData(TextView), it reloads even when the
        // label is already selected.
        pageNum = 1;// 还原页索引
		StatUtil.logStatEvent(mContext, "B023");
        // Both lists are cleared before the request, so the first response appends to an empty
        // datas; isFirstGetData is left unchanged.
        datas.clear();
        currentPageDatas.clear();
        getInformationList(currentSelectLabel,pageNum);
    }
	/**
	 * 过滤数据
	 */
	private void filterData(TextView textView) {

		// Clicking the label that is already selected returns here, so it never reloads, logs a
		// stat event or resets the page.
		if(textView.isSelected()==true){
			return;
		}

		pageNum = 1;// 还原页索引
		StatUtil.logStatEvent(mContext, "B023");
		changeViewStatus(textView);
		datas.clear();
		currentPageDatas.clear();
		getInformationList(currentSelectLabel,pageNum);
	}

}
