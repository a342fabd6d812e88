/*
 * Feeds a RecyclerView with video cards built from a list of VideoListItemTo. A header showing
 * today's update count is added when that count is non-zero, and a load-state footer always ends a
 * non-empty list. getItemCount and getItemViewType map adapter positions to header, card or
 * footer. onBindViewHolder shifts positions past the header so each card reads its own data index,
 * and stores that index as the tag of its clickable views. onClick reads the tag back, then either
 * forwards the item to ViewClickListener or logs a stat event and opens the detail page;
 * setLoadState changes the footer and forces a full rebind.
 */
package com.dorrevik.fragment.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.VideoListItemTo;
import com.dorrevik.fragment.VideoListNewFragment;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.CircleProgressBar;

import java.util.List;

public class VideoListNewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Activity context;
    /**
     * Fixed at construction; zero means no header row exists, which shifts every card's adapter
     * position by one compared with the non-zero case.
     */
    private int todayUpdateVideoCount;
    // 1 loading 2 none 3 the end
    private int loadState = 2;
    /**
     * The caller's list is kept as given, so changes the caller makes to it show up after the next
     * notify call.
     */
    private List<VideoListItemTo> datas;
    /**
     * May stay null; onClick checks for null before each use, so play and like taps are then
     * ignored.
     */
    private ViewClickListener viewClickListener;
    private VideoListNewFragment fragment;

    public VideoListNewRecyclerAdapter(List<VideoListItemTo> datas, Activity context, int todayUpdateVideoCount, VideoListNewFragment fragment) {
        this.datas = datas;
        this.context = context;
        this.fragment = fragment;
        this.todayUpdateVideoCount = todayUpdateVideoCount;
    }

    public void setItemClickListener2(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 is the header and 0 a card; every other type, in practice only 1, falls
        // through to the footer layout.
        if (viewType == 2) {//header
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dcn_video_list_header, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dcn_video_list_item2, parent, false);
            return new RecyclerViewHolder(view);
        } else {
            // footer
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dcn_video_list_footer, parent, false);
            return new FooterViewHolder(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header, the last position is the footer and all others are cards; with a
        // header, position 0 comes first, so with 3 items the types run 2, 0, 0, 0, 1.
        if (todayUpdateVideoCount == 0) {
            if (position + 1 == getItemCount()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            if (position == 0) {
                return 2;
            } else if (position + 1 == getItemCount()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing at all, not even the footer, so loadState has no visible
        // effect until data arrives.
        if (datas.size() == 0) {
            return 0;
        } else {
            if (todayUpdateVideoCount == 0) {
                return datas.size() + 1;
            }
            return datas.size() + 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerViewHolder) {
            // Turns the adapter position into a data index by skipping the header row; the footer
            // never reaches this branch, so the index stays within datas.
            if (todayUpdateVideoCount != 0) {
                position--;
            }
            RecyclerViewHolder recyclerHolder = (RecyclerViewHolder) holder;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerHolder.cardView.getLayoutParams();
            //横屏和竖屏使用不同的卡片宽度
            int itemWidth = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Util.dip2px(context, 328) : Util.dip2px(context, 288);
            layoutParams.width = itemWidth;
            // Keeps a 16:9 frame, e.g. a 576 px wide card gets 576 * 9 / 16 = 324 px of height;
            // integer division drops any fraction.
            layoutParams.height = itemWidth * 9 / 16;
            recyclerHolder.cardView.setLayoutParams(layoutParams);

            VideoListItemTo videoListItemTo = datas.get(position);
            // A mute state of 0 selects the mute drawable, and any other value selects the voice
            // drawable.
            if (videoListItemTo.getMuteState() == 0) {
                recyclerHolder.muteBtn.setBackgroundResource(R.drawable.dcn_video_item_mute);
            } else {
                recyclerHolder.muteBtn.setBackgroundResource(R.drawable.dcn_video_item_voice);
            }
            // Duration is in seconds and is scaled to milliseconds for the formatter, e.g. 95
            // becomes 95000.
            int allTime = videoListItemTo.getDuration() * 1000;
            recyclerHolder.totalProgressOutter.setText(Util.millisecondFormatConversion(allTime));
            // A liked item disables its like container, so the like callback can't fire twice for
            // it; both branches set the state because holders are reused across items.
            if (videoListItemTo.isHasLike()) {
                recyclerHolder.videoLikeIcon.setImageResource(R.drawable.dcn_video_like_pressed);
                recyclerHolder.likeContainer.setClickable(false);
                recyclerHolder.likeContainer.setEnabled(false);
            }else {
                recyclerHolder.videoLikeIcon.setImageResource(R.drawable.dcn_video_like_normal);
                recyclerHolder.likeContainer.setClickable(true);
                recyclerHolder.likeContainer.setEnabled(true);
            }
            if (videoListItemTo.isOnTop()) {
                // The prefix "[置顶]" is exactly four characters, which is the 0 to 4 range the
                // orange span covers below.
                String text = "[置顶] " + videoListItemTo.getTitle();
                SpannableString builder = new SpannableString(text);
                ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.parseColor("#ff7800"));
                builder.setSpan(graySpan, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                recyclerHolder.videoTitle.setText(builder);
            }else {
                recyclerHolder.videoTitle.setText(videoListItemTo.getTitle());
            }
            recyclerHolder.videoLike.setText(String.valueOf(videoListItemTo.getLikeCnt()));
            recyclerHolder.videoComment.setText(String.valueOf(videoListItemTo.getCommentCnt()));
            // The tag label is shown only when a tag object exists and has a non-empty name;
            // otherwise the view is removed from layout with GONE.
            if (videoListItemTo.getVideoTagTo() != null && !TextUtils.isEmpty(videoListItemTo.getVideoTagTo().getName())) {
                recyclerHolder.videoFlag.setVisibility(View.VISIBLE);
                recyclerHolder.videoFlag.setText(videoListItemTo.getVideoTagTo().getName());
            } else {
                recyclerHolder.videoFlag.setVisibility(View.GONE);
            }
            if (videoListItemTo.getVideoCategoryTo() != null && !TextUtils.isEmpty(videoListItemTo.getVideoCategoryTo().getName())) {
                recyclerHolder.videoStrategy.setVisibility(View.VISIBLE);
                recyclerHolder.videoStrategy.setText(videoListItemTo.getVideoCategoryTo().getName());
            } else {
                recyclerHolder.videoStrategy.setVisibility(View.GONE);
            }
            // Loads the snapshot image, with the black color resource passed as the placeholder
            // argument.
            BitmapBinder.bindNetImage(context, recyclerHolder.videoBg, videoListItemTo.getSnapshot(), R.color.dcn_black, false);
            // Each clickable view carries the data index, not the adapter position, so onClick can
            // use it directly on datas.
            recyclerHolder.videoBg.setTag(position);
            recyclerHolder.playBtn.setTag(position);
            recyclerHolder.muteBtn.setTag(position);
            recyclerHolder.commentContainer.setTag(position);
            recyclerHolder.likeContainer.setTag(position);
            recyclerHolder.videoTitle.setTag(position);
            recyclerHolder.videoWatchToApp.setTag(position);
            // The adapter itself handles all taps and tells them apart by view id in onClick.
            recyclerHolder.videoBg.setOnClickListener(this);
            recyclerHolder.playBtn.setOnClickListener(this);
            recyclerHolder.muteBtn.setOnClickListener(this);
            recyclerHolder.commentContainer.setOnClickListener(this);
            recyclerHolder.likeContainer.setOnClickListener(this);
            recyclerHolder.videoTitle.setOnClickListener(this);
            recyclerHolder.videoWatchToApp.setOnClickListener(this);

            // In this scheme mode the watch-in-app link and the comment entry are made INVISIBLE,
            // so they still keep their space in the layout.
            if (SchemeUtil.isSygMLSchemeMode(context)) {
                recyclerHolder.videoWatchToApp.setVisibility(View.INVISIBLE);
                recyclerHolder.commentContainer.setVisibility(View.INVISIBLE);
            }

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // 1 shows the loading text and spinner, 2 hides both, 3 shows the end-of-list text
            // with the spinner GONE; any other value leaves the footer as it was last bound.
            switch (loadState) {
                case 1:
                    footerHolder.loadStateText.setText("正在加载中...");
                    footerHolder.loadStateText.setVisibility(View.VISIBLE);
                    footerHolder.loadMorePb.setVisibility(View.VISIBLE);
                    break;
                case 2:

                    footerHolder.loadStateText.setVisibility(View.INVISIBLE);
                    footerHolder.loadMorePb.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    footerHolder.loadStateText.setText("我是有底线的");
                    footerHolder.loadStateText.setVisibility(View.VISIBLE);
                    footerHolder.loadMorePb.setVisibility(View.GONE);
                    break;
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The header is only created when the count is non-zero, so the GONE branch is a guard
            // for that case.
            if (todayUpdateVideoCount == 0) {
                headerViewHolder.todayUpdateTip.setVisibility(View.GONE);
            } else {
                headerViewHolder.todayUpdateTip.setVisibility(View.VISIBLE);
                headerViewHolder.todayUpdateTip.setText("今日更新" + todayUpdateVideoCount + "条视频");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while the fragment's static refreshing flag is set, so no index is used
        // against a list that may be changing.
        if (VideoListNewFragment.isRefreshing) {
            return;
        }
        // The tag set in onBindViewHolder is already the data index, e.g. the first card below a
        // header has tag 0.
        int index = (Integer) v.getTag();
        VideoListItemTo videoListItemTo = datas.get(index);
        switch (v.getId()) {
            // Tapping the background and tapping the play button both go to the same play
            // callback.
            case R.id.dcn_video_bg:
            case R.id.dcn_video_play:
                if (viewClickListener != null) {
                    viewClickListener.playBtnClick(videoListItemTo);
                }
                break;
            case R.id.dcn_comment_container:
                // Comment, title and watch-in-app taps each log their own stat code and then open
                // the same detail page by video id.
                StatUtil.logStatEvent(context, "B021");
                turnToAppVideoDetail(videoListItemTo.getId());
                break;
            case R.id.dcn_like_container:
                if (viewClickListener != null) {
                    // The like callback receives the data index, not the item, so the listener has
                    // to index datas itself.
                    viewClickListener.likeClick(index);
                }
                break;
            case R.id.dcn_video_title:
                StatUtil.logStatEvent(context, "B020");
                turnToAppVideoDetail(videoListItemTo.getId());
                break;
            case R.id.dcn_watch_to_app:
                StatUtil.logStatEvent(context, "B025");
                turnToAppVideoDetail(videoListItemTo.getId());
                break;
        }

    }

    public List<VideoListItemTo> getDatas() {
        // Returns the same list object the adapter binds from, not a copy.
        return datas;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // A full rebind is used even though only the footer row depends on loadState.
        notifyDataSetChanged();
    }

    /**
     * Implemented by the owner of the adapter to handle play and like actions that this adapter
     * does not perform itself.
     */
    public interface ViewClickListener {
        void playBtnClick(VideoListItemTo videoListItemTo);

        void likeClick(int position);
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private NetworkImageView videoBg;
        private Button playBtn;
        private Button muteBtn;
        private TextView totalProgressOutter;
        private TextView videoTitle;
        private TextView videoFlag;
        private TextView videoStrategy;
        private TextView videoWatchToApp;
        private TextView videoComment;
        private LinearLayout likeContainer;
        private LinearLayout commentContainer;
        private ImageView videoLikeIcon;
        private TextView videoLike;
        private CardView cardView;

        /**
         * Looks up each child view once, so that binding a reused holder does not have to search
         * the view tree again.
         */
        private RecyclerViewHolder(View view) {
            super(view);
            videoBg = (NetworkImageView) view.findViewById(R.id.dcn_video_bg);
            playBtn = (Button) view.findViewById(R.id.dcn_video_play);
            muteBtn = (Button) view.findViewById(R.id.dcn_video_mute);
            totalProgressOutter = (TextView) view.findViewById(R.id.dcn_video_total_progress_outter);
            videoTitle = (TextView) view.findViewById(R.id.dcn_video_title);
            videoFlag = (TextView) view.findViewById(R.id.dcn_video_flag);
            videoStrategy = (TextView) view.findViewById(R.id.dcn_video_strategy);
            videoWatchToApp = (TextView) view.findViewById(R.id.dcn_watch_to_app);
            videoComment = (TextView) view.findViewById(R.id.dcn_video_comment);
            videoLikeIcon = (ImageView) view.findViewById(R.id.dcn_video_like_icon);
            videoLike = (TextView) view.findViewById(R.id.dcn_video_like);
            commentContainer = (LinearLayout) view.findViewById(R.id.dcn_comment_container);
            likeContainer = (LinearLayout) view.findViewById(R.id.dcn_like_container);
            cardView = (CardView) view.findViewById(R.id.dcn_card_view);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView loadStateText;
        private CircleProgressBar loadMorePb;

        private FooterViewHolder(View view) {
            super(view);
            loadStateText = (TextView) view.findViewById(R.id.dcn_load_state);
            loadMorePb = (CircleProgressBar) view.findViewById(R.id.dcn_load_more_pb);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView todayUpdateTip;

        private HeaderViewHolder(View view) {
            super(view);
            todayUpdateTip = (TextView) view.findViewById(R.id.dcn_today_update_tip);
        }
    }

    private void turnToAppVideoDetail(long id) {
        // Opens the detail page for the given video id through SchemeUtil, using the adapter's
        // Activity as context.
        SchemeUtil.openGameCenterVideoDetail(context, id);
    }

}
