/*
 * Shows a paged vertical list of videos loaded by POST requests, appending each page of ten items
 * to one accumulated list that is handed to a recycler adapter built on the first non-empty
 * successful page. Scrolling drives the flow: when the list comes to rest on its last item after a
 * swipe towards the end and no request is pending, the next page is requested. An item scrolled
 * more than a fifth out of view has its state and progress reset to 0. Tapping an item switches
 * the activity to landscape and opens a full-screen player, and on exit the saved orientation and
 * played time are restored; like taps post one request per item.
 */
package com.dorrevik.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.dorrevik.fragment.adapter.VideoListRecyclerAdapter;
import com.dorrevik.fragment.base.AndroidAppDialogFragment;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.base.SupportV4DialogFragment;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseFragment {
    private ViewGroup mContentView;
    private LinearLayout listEmptyView;
    private LinearLayout videoListContainer;
    private RecyclerView recycler;
    /**
     * datas holds every item loaded so far, across all pages, and is the list given to the
     * adapter; currentPageDatas holds only the items of the latest response.
     */
    private List<VideoListItemTo> datas,currentPageDatas;
    private VideoListRecyclerAdapter adapter;
    private String mid, accessToken;
    private boolean isSlidingUpward = false;
    /**
     * 1-based page index sent with each request. It is raised before a next-page request and
     * lowered again when that request fails, so a retry asks for the same page.
     */
    private int pageNum = 1;
    private static final int PageSize = 10;
    /**
     * Total record count reported by the first page's response; loadMore stops asking for pages
     * once datas reaches this size.
     */
    private int dataCount = 0;
    private int todayUpdateVideoCount;
    /**
     * Activity orientation saved just before the player forces landscape, and restored when full
     * screen is exited.
     */
    private int currentDirection =-1;
    /**
     * Static, so its value is shared by every instance. It is true until the first page has been
     * handled, and decides whether a response builds the adapter or shows the empty view, or only
     * updates the load state of an existing adapter.
     */
    public static boolean isFirstGetData = true;
    /**
     * False while a list request is in flight, which stops the scroll listener from starting a
     * second page request.
     */
    private boolean isLoadDataComplete = false;

    public VideoListFragment(IDialogFragmentContainer fragmentContainer) {
        super(fragmentContainer);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, so the views are set up and the first page is
        // requested only once per fragment instance.
        if (mContentView == null) {
            mContentView = (ViewGroup)inflater.inflate(R.layout.dcn_video_list,
                    container, false);
            setupViews();
        }

        ViewGroup parent = (ViewGroup)mContentView.getParent();
        // A reused view may still be attached to its previous container, and Android refuses to
        // add a view that already has a parent, so it is detached first.
        if (parent != null) {
            parent.removeView(mContentView);
        }

        return mContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that list data loaded by a later view is treated as a first page again.
        isFirstGetData = true;

        if (adapter != null) {
            adapter.release();
        }
    }

    private void setupViews() {
        videoListContainer = (LinearLayout) mContentView.findViewById(R.id.dcn_video_list_container);
        recycler = (RecyclerView) mContentView.findViewById(R.id.dcn_video_recycler);
        listEmptyView = (LinearLayout) mContentView.findViewById(R.id.dcn_list_empty_container);

        // An empty listener makes the container consume taps, so they do not fall through to views
        // underneath.
        videoListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        datas = new ArrayList<>();
        currentPageDatas = new ArrayList<>();
        // lastPos is static on the adapter; setting it to -1 means no item is tracked until the
        // adapter sets a position.
        VideoListRecyclerAdapter.lastPos = -1;
        // Token, member id and today's video count are read once here. If no user is stored they
        // stay null or 0 and are still passed to the request URL and the adapter.
        UserTO userTO = Util.getUserTO(mContext);
        if (userTO != null) {
            accessToken = userTO.getAccessToken();
            mid = String.valueOf(userTO.getMid());
            todayUpdateVideoCount = userTO.getTodayVideoCount();
        }

        getVideoList(pageNum);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                // More is loaded only when scrolling has stopped, the last item is fully visible,
                // the last scroll moved towards the end of the list, and the previous request has
                // finished.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1
                        && isSlidingUpward && isLoadDataComplete) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content scrolled towards the end of the list.
                isSlidingUpward = dy > 0;

                LinearLayoutManager manager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                // Adapter positions are offset by one from datas indexes, so the tracked item at
                // adapter position lastPos is datas entry lastPos - 1.
                View lastView = manager.findViewByPosition(VideoListRecyclerAdapter.lastPos);
                if (lastView != null) {
                    int[] recyclerLocation = new int[2],lastLocation = new int[2];
                    recycler.getLocationOnScreen(recyclerLocation);
                    int recyclerTopY = recyclerLocation[1];
                    int recyclerBottomY = recyclerTopY + recycler.getHeight();
                    lastView.getLocationOnScreen(lastLocation);
                    int lastViewTopY = lastLocation[1];
                    int lastViewHeight = lastView.getHeight();
                    int lastViewBottomY = lastViewTopY + lastViewHeight;
                    // An item is released once more than a fifth of its height has left the list.
                    // For example, with an item 500 px tall the limit is 100 px, so an item whose
                    // top is at y=80 while the list top is at y=200 (120 px hidden) is reset when
                    // scrolling down.
                    if (dy > 0) {
                        if (recyclerTopY > lastViewTopY
                                && (recyclerTopY - lastViewTopY) > lastViewHeight * 1.0f / 5) {
                            datas.get(VideoListRecyclerAdapter.lastPos - 1).setState(0);
                            datas.get(VideoListRecyclerAdapter.lastPos - 1).setShowProgress(0);
                            // After the reset, lastPos goes back to -1, so later scrolls skip the
                            // check until the adapter tracks a new position.
                            adapter.notifyDataSetChanged();
                            VideoListRecyclerAdapter.lastPos = -1;
                        }
                    } else if (dy < 0) {
                        // Mirror of the downward case: on upward scrolls, the hidden part measured
                        // past the list's bottom edge is compared with the same one-fifth
                        // threshold.
                        if (lastViewBottomY > recyclerBottomY
                                && (lastViewBottomY - recyclerBottomY) > lastViewHeight * 1.0f / 5) {
                            datas.get(VideoListRecyclerAdapter.lastPos - 1).setState(0);
                            datas.get(VideoListRecyclerAdapter.lastPos - 1).setShowProgress(0);
                            adapter.notifyDataSetChanged();
                            VideoListRecyclerAdapter.lastPos = -1;
                        }
                    }

                }
            }
        });

    }

    /**
     * Load state 1 is set before every check. If all records are already in datas it is replaced
     * at once by 3; otherwise the page number is advanced and the next page is requested.
     */
    private void loadMore() {
        adapter.setLoadState(1);
        if (datas.size() == dataCount) {
            adapter.setLoadState(3);
        } else {
            pageNum += 1;
            // Marks that later responses append to the existing adapter instead of creating one.
            isFirstGetData = false;
            getVideoList(pageNum);
        }

    }

    /**
     * The progress overlay check reads the field, not the parameter; both callers pass the field,
     * so they agree.
     */
    private void getVideoList(int pageNum) {
        isLoadDataComplete = false;
        if (this.pageNum == 1) {
            showFloatProgress();
        }
        String videoListUrl = UriHelper.getVideoListUrl(mContext, accessToken, mid, pageNum, PageSize);
        GsonRequest<VideoListTo> videoListRequest = new GsonRequest<VideoListTo>(GsonRequest.Method.POST, videoListUrl, new Response.Listener<VideoListTo>() {
            @Override
            public void onResponse(VideoListTo response) {

                dismissProgress();

                // Only message code 2000 is handled as success. Any other code on the first page
                // hides the list and shows the empty view.
                if (response.getMsgCode() == 2000) {
                    if (response.getVideoListItemToList() != null && response.getVideoListItemToList().size() != 0) {

                        // The page's items are appended to datas, which the adapter was built
                        // with, so existing rows keep their positions.
                        currentPageDatas = response.getVideoListItemToList();
                        datas.addAll(currentPageDatas);

                        if (isFirstGetData) {
                            // The record total is taken only from the first page and then compared
                            // in loadMore.
                            dataCount = response.getRecordCnt();
                            adapter = new VideoListRecyclerAdapter(datas, mContext, todayUpdateVideoCount);
                            adapter.setItemClickListener(new VideoListRecyclerAdapter.ItemClickListener() {

                                @Override
                                public void itemClick(int videoWidth,int videoHeight,int playTime, final VideoListItemTo currentItemTo) {
                                    // Saved before switching to landscape so that exit can restore
                                    // it.
                                    currentDirection = getActivity().getRequestedOrientation();
                                    // When the item's state is 1 the play button is clicked one
                                    // extra time, so it receives two clicks in that case and one
                                    // otherwise.
                                    if (currentItemTo.getState() == 1) {
                                        adapter.viewHolder.playBtn.performClick();
                                    }
                                    adapter.viewHolder.playBtn.performClick();
                                    StatUtil.logStatEvent(mContext, "B019");

                                    // 进入全屏模式
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    FullScreenVideoFragment fullScreenVideoFragment;
                                    if(isSupportV4()) {
                                        fullScreenVideoFragment = new FullScreenVideoFragment(new SupportV4DialogFragment());
                                    }else{
                                        fullScreenVideoFragment = new FullScreenVideoFragment(new AndroidAppDialogFragment());
                                    }
                                    fullScreenVideoFragment.setExitFullScreen(new FullScreenVideoFragment.ExitFullScreenListener() {
                                        @Override
                                        public void exit(int position, int playedTime,final VideoListItemTo currentItemTo) {
                                            // Restores the saved orientation, hands the played
                                            // time to the adapter, then clicks play so playback
                                            // continues in the list.
                                            getActivity().setRequestedOrientation(currentDirection);
                                            adapter.setPlayTime(playedTime);
                                            adapter.viewHolder.playBtn.performClick();
                                        }
                                    });
                                    fullScreenVideoFragment.openVideoFullScreen(getActivity(),videoWidth,videoHeight,playTime,currentItemTo);

                                }

                                @Override
                                public void likeClick(final int position) {
                                    LinearLayoutManager manager = ((LinearLayoutManager) recycler.getLayoutManager());
                                    // The row view is looked up by adapter position, so a like is
                                    // applied to the row currently shown for that item.
                                    View currentView = manager.findViewByPosition(position);
                                    final TextView videoLike = (TextView)currentView.findViewById(R.id.dcn_video_like);
                                    final ImageView videoLikeIcon = (ImageView) currentView.findViewById(R.id.dcn_video_like_icon);
                                    final LinearLayout likeContainer = (LinearLayout) currentView.findViewById(R.id.dcn_like_container);

                                    // The like control is disabled before the request is sent, so
                                    // repeated taps cannot send duplicate like requests. It is
                                    // enabled again when the server returns a non-2000 code or the
                                    // request fails.
                                    likeContainer.setClickable(false);
                                    likeContainer.setEnabled(false);

                                    // position - 1 converts the adapter position to the datas
                                    // index, the same offset used by the scroll listener.
                                    final VideoListItemTo itemTo = adapter.getDatas().get(position - 1);
                                    String likeVideoUrl = UriHelper.getLikeVideoUrl(mContext, accessToken, mid,
                                            String.valueOf(itemTo.getId()), itemTo.getResourceId(), itemTo.getResourceType());
                                    GsonRequest<BaseTO> likeVideoRequest = new GsonRequest<BaseTO>(GsonRequest.Method.POST, likeVideoUrl,
                                            new Response.Listener<BaseTO>() {
                                                @Override
                                                public void onResponse(BaseTO response) {
                                                    if (response.getMsgCode() == 2000) {
                                                        videoLikeIcon.setImageResource(R.drawable.dcn_video_like_pressed);
                                                        // On success the control stays disabled, so an item
                                                        // can be liked only once from this row.
                                                        likeContainer.setClickable(false);
                                                        likeContainer.setEnabled(false);
                                                        // The count is raised locally from the item's stored
                                                        // value, e.g. 41 becomes 42 and is shown and saved
                                                        // on the item, without reloading the list.
                                                        int likeCount = itemTo.getLikeCnt();
                                                        likeCount ++;
                                                        videoLike.setText(String.valueOf(likeCount));
                                                        itemTo.setLikeCnt(likeCount);
                                                        itemTo.setHasLike(true);
                                                    } else {
                                                        videoLikeIcon.setImageResource(R.drawable.dcn_video_like_normal);
                                                        // The server's description is shown when it has one;
                                                        // otherwise a fixed failure message is used.
                                                        if (TextUtils.isEmpty(response.getMsgDesc())) {
                                                            Util.showToast(mContext, "点赞失败");
                                                        } else {
                                                            Util.showToast(mContext,response.getMsgDesc());
                                                        }
                                                        likeContainer.setClickable(true);
                                                        likeContainer.setEnabled(true);
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            videoLikeIcon.setImageResource(R.drawable.dcn_video_like_normal);
                                            Util.showToast(mContext, "点赞失败");
                                            likeContainer.setClickable(true);
                                            likeContainer.setEnabled(true);
                                        }
                                    },null,BaseTO.class);
                                    RequestManager.startRequest(mContext, likeVideoRequest);
                                }
                            });
                            // Load state 2 is set both when the adapter is first built and after
                            // each later page is appended.
                            adapter.setLoadState(2);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                            recycler.setLayoutManager(layoutManager);

                            // The layout manager is set before the adapter, because the scroll
                            // listener casts it to LinearLayoutManager.
                            recycler.setAdapter(adapter);
                        } else {
                            adapter.setLoadState(2);
                        }

                        isLoadDataComplete = true;
                    } else {
                        // A successful response with no items ends loading: on the first page the
                        // list is replaced by the empty view, and on later pages the adapter gets
                        // load state 3.
                        isLoadDataComplete = true;
                        if (isFirstGetData) {
                            recycler.setVisibility(View.GONE);
                            listEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            adapter.setLoadState(3);
                        }
                    }
                } else {
                    isLoadDataComplete = true;
                    if (isFirstGetData) {
                        recycler.setVisibility(View.GONE);
                        listEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        // A later page with a non-success code rolls the page number back, so the
                        // next scroll to the end asks for the same page again.
                        VideoListFragment.this.pageNum -= 1;
                        adapter.setLoadState(2);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse error the flag is cleared so scrolling can retry. The page
                // number is rolled back only past page 1, because the first page has no adapter
                // yet to update.
                isLoadDataComplete = true;
                if (VideoListFragment.this.pageNum > 1) {
                    VideoListFragment.this.pageNum -= 1;
                    adapter.setLoadState(2);
                }
                dismissProgress();
                Util.showToast(mContext, "出错啦");
            }
        }, null, VideoListTo.class);

        // The request runs asynchronously; both listeners run later and clear isLoadDataComplete's
        // block by setting it true.
        RequestManager.startRequest(mContext, videoListRequest);
    }
}
