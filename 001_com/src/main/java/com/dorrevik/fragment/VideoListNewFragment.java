/*
 * Shows a paged video list with pull-to-refresh and scroll-to-end loading. getVideoList posts one
 * request for a page of ten items, and its callback appends the items to datas. The first
 * non-empty response also builds the adapter, layout manager and click handlers. Several fields
 * shared by the scroll, refresh and response callbacks coordinate the paging: pageNum,
 * isRefreshing, isFirstGetData and isLoadDataComplete. setupViews must run before any request,
 * because every callback touches the views it looks up. A like tap sends its own request and
 * updates that row's views directly.
 */
package com.dorrevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.VideoListItemTo;
import com.dorrevik.data.to.VideoListTo;
import com.dorrevik.fragment.adapter.VideoListNewRecyclerAdapter;
import com.dorrevik.fragment.base.AndroidAppDialogFragment;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.base.SupportV4DialogFragment;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.List;

public class VideoListNewFragment extends BaseFragment {

    private SwipeRefreshLayout videoRefreshLayout;
    /**
     * Set by onScrolled: true only when the last scroll event had dy > 0, that is, the content
     * moved toward the end of the list.
     */
    private boolean isSlidingUpward = false;
    /**
     * Static, so it is shared by every instance. Pull-to-refresh sets it, and the next response
     * clears datas before adding page 1, so a refresh replaces the list instead of appending to
     * it.
     */
    public static boolean isRefreshing;
    private VideoListNewRecyclerAdapter adapter;

    private RecyclerView recycler;
    private List<VideoListItemTo> datas;
    //每页十条数据
    private static final int PageSize = 10;
    /**
     * Page most recently requested. loadMore increments it, refresh resets it to 1, and a failed
     * later page moves it back by one so the next loadMore asks for the same page again.
     */
    private int pageNum = 1;
    private LinearLayout listEmptyView;
    private boolean isShowWaitProgress = true;
    /**
     * Taken from recordCnt of the last non-empty success. loadMore stops requesting once
     * datas.size() equals it.
     */
    private int dataCount = 0; //数据的总条数

    private ViewGroup mContentView;

    private LinearLayout videoListContainer;

    private String accessToken;
    private String mid;
    //当前第pageNum页的数据
    private List<VideoListItemTo> currentPageDatas;
    /**
     * Static. While true, the next non-empty response creates a new adapter and layout manager.
     * loadMore clears it, and onDestroyView sets it again.
     */
    public static boolean isFirstGetData = true;
    /**
     * Passed to the adapter. When it is non-zero, likeClick shifts the data position by one to
     * find the row view.
     */
    private int todayUpdateVideoCount; //今日更新视频数

    /**
     * False while a page request is in flight. Every response and error path sets it back to true.
     * The scroll listener checks it, so two page requests never overlap.
     */
    private boolean isLoadDataComplete = false;

    public VideoListNewFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // 如果视图没有被初始化，则对视图进行初始化操作
        if (mContentView == null) {
            // The inflated view is cached in a field, so later onCreateView calls reuse it with
            // its list intact. setupViews and the first request therefore run only once per
            // fragment instance.
            mContentView = (ViewGroup) inflater.inflate(
                    R.layout.dcn_video_list2, container, false);
            setupViews();
        }
        // 将视图从父容器中移除（该操作如果在视图被添加到某个父控件时重复调用，会造成视图无法显示）
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        // The cached view may still be attached to the parent from an earlier creation. It is
        // detached so it can be returned and added again.
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is destroyed, the next non-empty response, for example from a
        // pull-to-refresh, builds a fresh adapter and layout manager instead of only updating the
        // load state.
        isFirstGetData = true;
    }

    private void setupViews() {
        videoListContainer = (LinearLayout) mContentView.findViewById(R.id.dcn_video_list_container);
        videoRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.dcn_video_refresh_layout);
        recycler = (RecyclerView) mContentView.findViewById(R.id.dcn_video_recycler);
        listEmptyView = (LinearLayout) mContentView.findViewById(R.id.dcn_list_empty_container);
        // Setting a listener makes the container clickable, so taps on empty parts of it are
        // consumed here and do nothing.
        videoListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        datas = new ArrayList<>();
        currentPageDatas = new ArrayList<>();

        // The token and mid are read before the first request because the list URL is built from
        // them. If there is no user, both stay null.
        UserTO userInfo = Util.getUserTO(mContext);
        if (userInfo != null) {
            accessToken = userInfo.getAccessToken();
            mid = String.valueOf(userInfo.getMid());
            todayUpdateVideoCount = userInfo.getTodayVideoCount();//需要中置顶区域占用一个位置
        }

        // Page 1 is requested right away. isShowWaitProgress starts as true, so this first request
        // shows the floating progress.
        getVideoList(pageNum);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManger = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastItemPositon = layoutManger.findLastCompletelyVisibleItemPosition();

                // Loading more needs four things at once: scrolling has stopped, the last item is
                // fully visible, the last movement was toward the end, and no request is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemPositon == (layoutManger.getItemCount() - 1) && isSlidingUpward && isLoadDataComplete) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    isSlidingUpward = true;
                } else {
                    isSlidingUpward = false;
                }
            }
        });


        //进入后首次显示进度条
        isShowWaitProgress = true;

        videoRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator already shows activity, so the floating progress is
                // suppressed. datas is only cleared when the response arrives, so the old items
                // stay visible until then.
                isRefreshing = true;
                isShowWaitProgress = false;
                pageNum = 1;
                getVideoList(pageNum);

            }


        });

    }


    /**
     * 加载更多
     */
    private void loadMore() {
        // State 1 is set first. If every record is already loaded, it is replaced by state 3 and
        // no request is sent.
        adapter.setLoadState(1);
        int totalDataCount = datas.size();
        //如果当前数据列表的长度等于了服务端传来的总数据量，则不再加载
        if (totalDataCount == dataCount) {
            adapter.setLoadState(3);
        } else {
            pageNum++;
            isFirstGetData = false;
            isShowWaitProgress = false;
            getVideoList(pageNum);
        }
    }

    //获取视频列表数据
    private void getVideoList(final int pageNum) {
        // Marked as in flight before anything else, so scroll events arriving during the request
        // cannot start another loadMore.
        isLoadDataComplete = false;
        if (isShowWaitProgress) {
            showFloatProgress();
        }
        // The page parameter shadows the field. Callbacks compare the two to tell whether a
        // refresh reset the field while this request was pending.
        final String getVideoListUrl = UriHelper.getVideoListUrl(mContext, accessToken, mid, pageNum, PageSize);
        GsonRequest<VideoListTo> commendVideosRequest = new GsonRequest<>(GsonRequest.Method.POST,
                getVideoListUrl, new Response.Listener<VideoListTo>() {
            @Override
            public void onResponse(VideoListTo response) {
                // Both the floating progress and the swipe indicator are stopped on every
                // successful response, whatever its msgCode.
                dismissProgress();
                videoRefreshLayout.setRefreshing(false);
                // Clearing only on refresh lets ordinary page responses append to the existing
                // list.
                if (isRefreshing) {
                    currentPageDatas.clear();
                    datas.clear();
                }
                isRefreshing = false;
                long msgCode = response.getMsgCode();
                // Only msgCode 2000 counts as success. Any other code on the first page hides the
                // list and shows the empty view.
                if (msgCode == 2000L) {
                    if (response.getVideoListItemToList() == null || response.getVideoListItemToList().size() == 0) {
                        // An empty later page only changes the footer state to 3. An empty first
                        // page hides the list and shows the empty view.
                        if (pageNum > 1) {
                            adapter.setLoadState(3);
                        } else {
                            recycler.setVisibility(View.GONE);
                            listEmptyView.setVisibility(View.VISIBLE);
                        }
                        isLoadDataComplete = true;
                    } else {
                        // The new page is appended to datas, and the empty view is hidden in case
                        // an earlier first page had shown it.
                        currentPageDatas = response.getVideoListItemToList();
                        datas.addAll(currentPageDatas);
                        recycler.setVisibility(View.VISIBLE);
                        listEmptyView.setVisibility(View.GONE);
                        dataCount = response.getRecordCnt();
                        if (isFirstGetData) {
                            adapter = new VideoListNewRecyclerAdapter(datas, getActivity(), todayUpdateVideoCount, VideoListNewFragment.this);
                            adapter.setItemClickListener2(new VideoListNewRecyclerAdapter.ViewClickListener() {
                                @Override
                                public void playBtnClick(VideoListItemTo videoListItemTo) {
                                    PopVideoViewFragment fragment = null;
                                    if (isSupportV4()) {
                                        fragment = new PopVideoViewFragment(new SupportV4DialogFragment());
                                    } else {
                                        fragment = new PopVideoViewFragment(new AndroidAppDialogFragment());
                                    }
                                    fragment.openPopVideoView(getActivity(), videoListItemTo);
                                    StatUtil.logStatEvent(mContext, "B024");
                                }

                                /**
                                 * 点赞---点赞按钮点击后先禁用点赞按钮,然后调用点赞接口，根据点赞结果改变图标状态
                                 */
                                @Override
                                public void likeClick(int position) {
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
                                    // position indexes the adapter data, while findViewByPosition
                                    // needs the row index. Example: todayUpdateVideoCount 5 and
                                    // position 2 give row 3. With a count of 0, row 2 is used.
                                    int visiPostion = todayUpdateVideoCount == 0 ? position : position + 1;
                                    View itemView = layoutManager.findViewByPosition(visiPostion);
                                    final TextView videoLike = (TextView) itemView.findViewById(R.id.dcn_video_like);
                                    final ImageView videoLikeIcon = (ImageView) itemView.findViewById(R.id.dcn_video_like_icon);
                                    final LinearLayout likeContainer = (LinearLayout) itemView.findViewById(R.id.dcn_like_container);
                                    // The like button is disabled before the request so repeated
                                    // taps cannot send duplicate likes. It is re-enabled when the
                                    // like does not succeed.
                                    likeContainer.setClickable(false);
                                    likeContainer.setEnabled(false);
                                    // The data item uses the unshifted position, unlike the row
                                    // view above.
                                    final VideoListItemTo videoItem = adapter.getDatas().get(position);

                                    final String likeVideoUrl = UriHelper.getLikeVideoUrl(mContext, accessToken, mid, String.valueOf(videoItem.getId()), videoItem.getResourceId(), videoItem.getResourceType());
                                    GsonRequest<BaseTO> likeRequest = new GsonRequest<>(GsonRequest.Method.POST,
                                            likeVideoUrl, new Response.Listener<BaseTO>() {
                                        @Override
                                        public void onResponse(BaseTO response) {
                                            // On success the icon changes and the button stays
                                            // disabled. The count goes up by one, for example 7 to
                                            // 8, and is stored on the item with hasLike so a
                                            // rebound row keeps the liked state.
                                            if (response.getMsgCode() == 2000L) {
                                                //点赞成功
                                                videoLikeIcon.setImageResource(R.drawable.dcn_video_like_pressed);

                                                //点赞成功后
                                                likeContainer.setClickable(false);
                                                likeContainer.setEnabled(false);
                                                int like = videoItem.getLikeCnt();
                                                like++;
                                                videoLike.setText(String.valueOf(like));
                                                videoItem.setLikeCnt(like);
                                                videoItem.setHasLike(true);
                                            } else {
                                                // On a non-success code, the server's msgDesc is
                                                // shown if present, otherwise a default message, and
                                                // the button is enabled again so the user can retry.
                                                videoLikeIcon.setImageResource(R.drawable.dcn_video_like_normal);
                                                if (TextUtils.isEmpty(response.getMsgDesc())) {
                                                    Util.showToast(mContext, "点赞失败");
                                                } else {
                                                    Util.showToast(mContext, response.getMsgDesc());
                                                }


                                                //点赞失败，可继续点赞
                                                likeContainer.setClickable(true);
                                                likeContainer.setEnabled(true);
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // A network failure restores the icon and re-enables
                                            // the button without showing a message.
                                            videoLikeIcon.setImageResource(R.drawable.dcn_video_like_normal);
                                            likeContainer.setClickable(true);
                                            likeContainer.setEnabled(true);
                                        }
                                    }, null, BaseTO.class);
                                    RequestManager.startRequest(mContext, likeRequest);
                                }
                            });
                            // State 2 is applied right after the new adapter is created, before it
                            // is attached to the RecyclerView.
                            adapter.setLoadState(2);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                            recycler.setLayoutManager(layoutManager);
                            recycler.setAdapter(adapter);
                        } else {
                            // With an adapter already in place, later pages only reset the load
                            // state to 2.
                            adapter.setLoadState(2);
                        }
                        isLoadDataComplete = true;
                    }
                } else if (pageNum > 1) {
                    if (VideoListNewFragment.this.pageNum == pageNum) {
                        VideoListNewFragment.this.pageNum--;
                    }
                    adapter.setLoadState(2);
                    isLoadDataComplete = true;
                } else {
                    // Non-success on the first page hides the list, whatever data was shown
                    // before.
                    recycler.setVisibility(View.GONE);
                    listEmptyView.setVisibility(View.VISIBLE);
                    isLoadDataComplete = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also ends the in-flight state and any refresh, so paging and
                // pull-to-refresh work again afterward.
                isLoadDataComplete = true;
                isRefreshing = false;
                dismissProgress();
                videoRefreshLayout.setRefreshing(false);
                // Same rollback as a failed later page. A first-page failure only shows the error
                // message and leaves the current views as they are.
                if (pageNum > 1 && VideoListNewFragment.this.pageNum == pageNum) {
                    VideoListNewFragment.this.pageNum--;
                    adapter.setLoadState(2);
                }
                Util.showToast(mContext, "出错啦");
            }
        }, null, VideoListTo.class

        );

        RequestManager.startRequest(mContext, commendVideosRequest);
    }


}
