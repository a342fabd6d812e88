/*
 * Shows a RecyclerView list of video rows, with a header at adapter position 0 and a footer at the
 * last position, so adapter position p maps to datas index p - 1. The adapter keeps one
 * MediaPlayer field, and startPlay releases the old player before creating a new one, so at most
 * one player is held at a time. Each item's state (0 stopped, 1 paused, other values playing)
 * decides whether onBindViewHolder releases, pauses or starts the player. Clicks change that state
 * and call notifyItemChanged to re-bind the row. Once the player is prepared, a background thread
 * pushes the playback position to the seek bars and to a weakly held Handler, and two
 * CountDownTimers hide the controls and count down the remaining time. The timers, thread, handler
 * and several click cases all draw on the viewHolder field and the player, and release() tears
 * them all down.
 */
package com.dorrevik.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.VideoListItemTo;
import com.dorrevik.data.to.VideoSourceTo;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.NetworkUtil;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.AudioBarGraphView;
import com.dorrevik.widget.CircleProgressBar;
import com.dorrevik.widget.ClipBgRelativeLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One adapter instance is the click listener for every clickable view in every video row. onClick
 * tells the views apart by id and finds the row through the adapter position stored in the view's
 * tag.
 */
public class VideoListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;

    /**
     * 标识位:正在播放的视频在数据集中的位置
     */
    public static int lastPos = -1;

    /**
     * 是否正在播放
     */
    public static boolean isPlaying = false;
    /**
     * 视频恢复播放时的时间
     */
    private int needToPlayTime = 0;
    /**
     * 列表数据
     */
    private List<VideoListItemTo> datas;
    /**
     * Footer state read by onBindViewHolder: 1 shows the loading text and spinner, 2 hides both,
     * and 3 shows the end-of-list text without a spinner. Any other value leaves the footer views
     * as they were. The starting value 2 keeps the footer hidden until setLoadState changes it.
     */
    private int loadState = 2;
    /**
     * May stay null. Full-screen and like clicks are then ignored.
     */
    private ItemClickListener itemClickListener;

    /**
     * 播放器
     */
    private MediaPlayer mediaPlayer;
    /**
     * 视频总时间
     */
    private long currentTotalTime;
    /**
     * Created in onPrepared only if it is null, and again in continuePlay. pausePlay and release
     * set it to null, and the progress thread checks it for null before each send.
     */
    private MyHandler handler;

    /**
     * 线程,用于更新播放位置
     */
    private MyThread thread = null;
    /**
     * 线程停止标识位
     */
    private volatile boolean isStopThread = false;

    /**
     * 记录正在拖动进度条
     */
    private volatile boolean isDraging = false;
    /**
     * 局部刷新时显示的点赞数
     */
    private int clickedLikeCount = 0;
    /**
     * 用于标识是否有异常产生
     */
    private boolean isError = false;
    /**
     * 用于倒计时隐藏控制条
     */
    private CountDownTimer countDownTimer;

    /**
     * 用于用于刷新总时间(在列表模式下)
     */
    private CountDownTimer totalProgressOutterCountDownTimer;
    /**
     * 用于标识初始化工作的完成
     */
    private boolean isInit = false;
    /**
     * 今日更新视频数
     */
    private int todayUpdateVideoCount;

    /**
     * 记录各个position的播放位置，已经播放了多少时间
     */
    private Map<Integer, Integer> recordPlayPosition;

    /**
     * Set to the holder of whichever video row was bound most recently, on every such bind.
     * setTimeStyle, both timers, the progress thread, the handler, the seek-bar listener and the
     * surface/container click case all read and write its views.
     */
    public RecyclerViewHolder viewHolder;

    /**
     * Sets a millisecond offset that continuePlay seeks to on the next resume that actually starts
     * the player. continuePlay then resets it to 0, and a value of 0 or less causes no seek.
     */
    public void setPlayTime(int time) {
        this.needToPlayTime = time;
    }

    /**
     * The list is stored as given, and getDatas returns this same list. The per-position playback
     * record starts empty and is filled when the play button moves playback away from another row.
     */
    public VideoListRecyclerAdapter(List<VideoListItemTo> datas, Context context, int todayUpdateVideoCount) {
        this.datas = datas;
        this.context = context;
        this.todayUpdateVideoCount = todayUpdateVideoCount;
        this.recordPlayPosition = new HashMap<>();


    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The view types come from getItemViewType: 2 inflates the header, 0 a video row, and any
     * other value (1 in practice) the footer.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dcn_video_list_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dcn_video_list_item, parent, false);
            return new RecyclerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dcn_video_list_footer, parent, false);
            return new FooterViewHolder(view);
        }
    }

    /**
     * Example with 3 items: getItemCount is 5, so position 0 is the header (2), position 4 is the
     * footer (1), and positions 1 to 3 are video rows (0). With an empty list the count is 0, so
     * no positions are requested at all.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 2;
        } else if (position + 1 == getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Caches every view of a video row so binding and clicks avoid repeated lookups. The casts
     * assume the layout declares these ids with these view types.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        /**
         * 视频封面背景父容器
         */
        private ClipBgRelativeLayout videoBgContainer;

        /**
         * 播放视频时显示跳动的图片
         */
        private AudioBarGraphView videoPlayingImage;

        /**
         * 视频封面
         */
        private NetworkImageView videoBg;

        /**
         * 视频播放控件
         */
        private SurfaceView surfaceView;

        /**
         * 播放控件
         */
        public Button playBtn;

        /**
         * 静音控件
         */
        private Button muteBtn;

        /**
         * 全屏按钮控件
         */
        private Button fullScreenBtn;

        /**
         * 进度条控件父View
         */
        private LinearLayout seekBarContainer;

        /**
         * 播放当前位置
         */
        private TextView currentProgress;

        /**
         * 播放位置滚动条内的总位置
         */
        private TextView totalProgressInner;

        /**
         * 播放位置滚动条外的总位置
         */
        private TextView totalProgressOutter;

        /**
         * 视频标题
         */
        private TextView videoTitle;

        /**
         * 视频标识
         */
        private TextView videoFlag;

        /**
         * 滚动条，用于控制播放
         */
        private SeekBar seekBar;

        /**
         * 底部进度条
         */
        private SeekBar seekBarBottom;

        /**
         * 视频类型
         */
        private TextView videoStrategy;

        /**
         * 视频评论数
         */
        private TextView videoComment;

        /**
         * 视频点赞图标
         */
        private ImageView videoLikeIcon;

        /**
         * 点赞数
         */
        private TextView videoLike;

        /**
         * 评论父view布局
         */
        private LinearLayout commentContainer;

        /**
         * 喜欢的父View布局
         */
        private LinearLayout likeContainer;

        /**
         * 视频列表父View
         */
        private LinearLayout videoListContainer;

        /**
         * 进度条
         */
        private CircleProgressBar progressBar;

        private RecyclerViewHolder(View itemView) {
            super(itemView);
            videoBgContainer = (ClipBgRelativeLayout) itemView.findViewById(R.id.dcn_video_bg_container);
            videoPlayingImage = (AudioBarGraphView) itemView.findViewById(R.id.dcn_video_playing);
            videoBg = (NetworkImageView) itemView.findViewById(R.id.dcn_video_bg);
            surfaceView = (SurfaceView) itemView.findViewById(R.id.dcn_video_surface_view);
            playBtn = (Button) itemView.findViewById(R.id.dcn_video_play);
            muteBtn = (Button) itemView.findViewById(R.id.dcn_video_mute);
            fullScreenBtn = (Button) itemView.findViewById(R.id.dcn_video_full_screen_btn);
            seekBarContainer = (LinearLayout) itemView.findViewById(R.id.dcn_video_seek_bar_container);
            currentProgress = (TextView) itemView.findViewById(R.id.dcn_video_current_progress);
            totalProgressInner = (TextView) itemView.findViewById(R.id.dcn_video_total_progress_inner);
            totalProgressOutter = (TextView) itemView.findViewById(R.id.dcn_video_total_progress_outter);
            videoTitle = (TextView) itemView.findViewById(R.id.dcn_video_title);
            seekBar = (SeekBar) itemView.findViewById(R.id.dcn_video_seek_bar);
            seekBarBottom = (SeekBar) itemView.findViewById(R.id.dcn_video_seek_bar_bottom);
            videoStrategy = (TextView) itemView.findViewById(R.id.dcn_video_strategy);
            videoComment = (TextView) itemView.findViewById(R.id.dcn_video_comment);
            videoLikeIcon = (ImageView) itemView.findViewById(R.id.dcn_video_like_icon);
            videoLike = (TextView) itemView.findViewById(R.id.dcn_video_like);
            commentContainer = (LinearLayout) itemView.findViewById(R.id.dcn_comment_container);
            likeContainer = (LinearLayout) itemView.findViewById(R.id.dcn_like_container);
            videoListContainer = (LinearLayout) itemView.findViewById(R.id.dcn_video_item_container);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.dcn_video_progressBar);
            videoFlag = (TextView) itemView.findViewById(R.id.dcn_video_flag);
        }
    }

    /**
     * Holds the footer's status text and spinner, which onBindViewHolder sets from loadState.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView loadStateText;
        private ProgressBar loadMorePb;

        private FooterViewHolder(View footView) {
            super(footView);
            loadStateText = (TextView) footView.findViewById(R.id.dcn_load_state);
            loadMorePb = (ProgressBar) footView.findViewById(R.id.dcn_load_more_pb);
        }
    }

    /**
     * Holds the header text that reports how many videos were updated today.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView todayUpdateTip;

        private HeaderViewHolder(View headerView) {
            super(headerView);
            todayUpdateTip = (TextView) headerView.findViewById(R.id.dcn_today_update_tip);
        }
    }


    /**
     * A non-empty payload marks a partial refresh after a like. The payload's content is never
     * read: the row shows the pressed like icon and clickedLikeCount, and the like container is
     * disabled so it cannot be tapped again. With no payload, or for header and footer holders,
     * the full bind below runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof RecyclerViewHolder) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                //局部刷新
                RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
                recyclerViewHolder.videoLikeIcon.setImageResource(R.drawable.dcn_video_like_pressed);
                recyclerViewHolder.likeContainer.setClickable(false);
                recyclerViewHolder.likeContainer.setEnabled(false);
                recyclerViewHolder.videoLike.setText(String.valueOf(clickedLikeCount));
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerViewHolder) {
            // Must be assigned before anything else in this branch, because startPlay,
            // setTimeStyle and the seek-bar listener below all work through this field.
            viewHolder = (RecyclerViewHolder) holder;
            // Subtracting 1 skips the header at adapter position 0, so adapter position 1 reads
            // datas[0].
            final VideoListItemTo beanTo = datas.get(position - 1);
            // isShowProgress is an int flag: 0 hides the loading spinner, and any other value
            // shows it.
            if (beanTo.isShowProgress() == 0) {
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }

            // State 0 calls stopPlay for the row last started (or when none is), which releases the
            // single shared player. State 1 pauses it, and any other value starts playback for this row.
            if (beanTo.getState() == 0) {
                viewHolder.playBtn.setVisibility(View.VISIBLE);
                viewHolder.playBtn.setBackgroundResource(R.drawable.dcn_video_play);
                viewHolder.videoBg.setVisibility(View.VISIBLE);
                viewHolder.seekBarBottom.setVisibility(View.GONE);
                viewHolder.seekBarContainer.setVisibility(View.INVISIBLE);
                viewHolder.videoPlayingImage.setVisibility(View.GONE);
                viewHolder.videoPlayingImage.changeStatus(false);
                // Trace for tapping play on row 5 while row 2 plays. The click resets row 2 and
                // re-binds it while lastPos is still 2, so this check passes and the player is
                // released. Row 5 is re-bound 300 ms later with state 2 and gets a new player. A
                // stopped row that merely scrolls into view while another row plays fails the
                // check and leaves that player running.
                if (lastPos == -1 || lastPos == position) {
                    stopPlay(beanTo);
                }
            } else if (beanTo.getState() == 1) {
                viewHolder.playBtn.setVisibility(View.VISIBLE);
                viewHolder.playBtn.setBackgroundResource(R.drawable.dcn_video_play);
                viewHolder.videoBg.setVisibility(View.GONE);
                viewHolder.seekBarBottom.setVisibility(View.GONE);
                // The paused row keeps its player and position, and the cover stays hidden so the
                // paused frame shows through.
                pausePlay();
            } else {
                viewHolder.playBtn.setVisibility(View.GONE);
                viewHolder.playBtn.setBackgroundResource(R.drawable.dcn_video_pause);
                viewHolder.seekBarBottom.setVisibility(View.GONE);
                viewHolder.seekBarContainer.setVisibility(View.INVISIBLE);
                viewHolder.videoBg.setVisibility(View.VISIBLE);
                viewHolder.videoPlayingImage.setVisibility(View.GONE);
                viewHolder.videoPlayingImage.changeStatus(false);
                // The adapter position passed here is captured by the completion and error
                // listeners, for notifyItemChanged. onPrepared also uses it as the key into
                // recordPlayPosition.
                startPlay(beanTo, viewHolder, holder.getAdapterPosition());
            }

            // muteState 0 means muted. onPrepared always sets volume 0 and muteState 0, so every
            // newly started video begins muted.
            if (beanTo.getMuteState() == 0) {
                viewHolder.muteBtn.setBackgroundResource(R.drawable.dcn_video_item_mute);
            } else {
                viewHolder.muteBtn.setBackgroundResource(R.drawable.dcn_video_item_voice);
            }

            // getDuration is in seconds and setTimeStyle expects milliseconds. For example, 95
            // becomes 95000 and is shown as "01:35" in all three time labels.
            setTimeStyle(beanTo.getDuration() * 1000);

            // An already liked item keeps its like container disabled, so the like click case
            // cannot fire twice for it.
            if (beanTo.isHasLike()) {
                viewHolder.videoLikeIcon.setImageResource(R.drawable.dcn_video_like_pressed);
                viewHolder.likeContainer.setClickable(false);
                viewHolder.likeContainer.setEnabled(false);
            } else {
                viewHolder.videoLikeIcon.setImageResource(R.drawable.dcn_video_like_normal);
                viewHolder.likeContainer.setClickable(true);
                viewHolder.likeContainer.setEnabled(true);
            }
            if (beanTo.isOnTop()) {
                // The prefix "[置顶]" is exactly 4 characters, so the span over indices 0 to 4
                // colours only the bracketed tag, not the following space or the title.
                String pinnedTitle = "[置顶] " + beanTo.getTitle();
                SpannableString ss = new SpannableString(pinnedTitle);
                // 置顶2字变色处理
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7800")),
                        0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                viewHolder.videoTitle.setText(ss);
            } else {
                viewHolder.videoTitle.setText(beanTo.getTitle());
            }
            viewHolder.videoLike.setText(String.valueOf(beanTo.getLikeCnt()));
            viewHolder.videoComment.setText(String.valueOf(beanTo.getCommentCnt()));
            // The tag label is hidden when the item has no tag object or the tag's name is empty.
            if (beanTo.getVideoTagTo() == null || TextUtils.isEmpty(beanTo.getVideoTagTo().getName())) {
                viewHolder.videoFlag.setVisibility(View.GONE);
            } else {
                viewHolder.videoFlag.setVisibility(View.VISIBLE);
                viewHolder.videoFlag.setText(beanTo.getVideoTagTo().getName());
            }

            // The category is read without a null check, so every item reaching this bind needs a
            // category object.
            viewHolder.videoStrategy.setText(beanTo.getVideoCategoryTo().getName());
            BitmapBinder.bindNetImage(context, viewHolder.videoBg, beanTo.getSnapshot(), R.color.dcn_black, false);
            // Converts a 7 dp corner radius to pixels for the current screen density, then applies
            // it to the cover container.
            viewHolder.videoBgContainer.setRoundSize(Util.dip2px(context, 7));
            // Each view's tag holds this row's adapter position. onClick reads the tag to find the
            // item without a reference to the holder.
            viewHolder.playBtn.setTag(holder.getAdapterPosition());
            viewHolder.surfaceView.setTag(holder.getAdapterPosition());
            viewHolder.muteBtn.setTag(holder.getAdapterPosition());
            viewHolder.fullScreenBtn.setTag(holder.getAdapterPosition());
            viewHolder.commentContainer.setTag(holder.getAdapterPosition());
            viewHolder.likeContainer.setTag(holder.getAdapterPosition());
            viewHolder.videoTitle.setTag(holder.getAdapterPosition());
            viewHolder.videoListContainer.setTag(holder.getAdapterPosition());
            viewHolder.playBtn.setOnClickListener(this);
            viewHolder.surfaceView.setOnClickListener(this);
            viewHolder.muteBtn.setOnClickListener(this);
            viewHolder.fullScreenBtn.setOnClickListener(this);
            viewHolder.commentContainer.setOnClickListener(this);
            viewHolder.likeContainer.setOnClickListener(this);
            viewHolder.videoTitle.setOnClickListener(this);
            viewHolder.videoListContainer.setOnClickListener(this);

            // When SchemeUtil.isSygMLSchemeMode reports true, the comment entry is made INVISIBLE
            // rather than GONE, so it still takes up its space in the layout.
            if (SchemeUtil.isSygMLSchemeMode(context)) {
                viewHolder.commentContainer.setVisibility(View.INVISIBLE);
            }

            // Each bind installs a new listener, replacing the previous one. The listener works on
            // the mediaPlayer field and the viewHolder field as they are when the user drags.
            viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is in milliseconds because onPrepared sets the bar's max to the
                    // duration in milliseconds. For example, progress 75000 shows "01:15".
                    modifyCurrnetTime(seekBar.getProgress(), viewHolder.currentProgress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Pausing and setting isDraging keeps the progress thread from writing to the
                    // bars mid-drag. Cancelling both timers keeps the controls visible and freezes
                    // the remaining-time label until the drag ends.
                    mediaPlayer.pause();
                    isPlaying = false;
                    isDraging = true;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    if (totalProgressOutterCountDownTimer != null) {
                        totalProgressOutterCountDownTimer.cancel();
                        totalProgressOutterCountDownTimer = null;
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks to the dropped position and resumes playback. Both timers then
                    // restart, and the remaining time is total minus current. For example, a
                    // 120000 ms video dropped at 30000 ms counts down from 90000 ms.
                    int progress = seekBar.getProgress();
                    isDraging = false;
                    mediaPlayer.seekTo(progress);
                    modifyCurrnetTime(mediaPlayer.getCurrentPosition(), viewHolder.currentProgress);
                    mediaPlayer.start();
                    isPlaying = true;
                    startCountDown();
                    startOutterProgressCountDown(currentTotalTime - mediaPlayer.getCurrentPosition());
                }
            });
            // Ends the bind for video rows so the footer and header branches never run for them.
            return;
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footViewHolder = (FooterViewHolder) holder;
            // The loadState values match the cases documented on the field. An unlisted value
            // leaves the footer's previous visibility untouched.
            switch (loadState) {
                case 1: // 加载中
                    footViewHolder.loadStateText.setText("正在加载中...");
                    footViewHolder.loadStateText.setVisibility(View.VISIBLE);
                    footViewHolder.loadMorePb.setVisibility(View.VISIBLE);
                    break;
                case 2: // 隐藏加载
                    footViewHolder.loadStateText.setVisibility(View.INVISIBLE);
                    footViewHolder.loadMorePb.setVisibility(View.INVISIBLE);
                    break;
                case 3: // 没有数据
                    footViewHolder.loadStateText.setText("我是有底线的");
                    footViewHolder.loadStateText.setVisibility(View.VISIBLE);
                    footViewHolder.loadMorePb.setVisibility(View.GONE);
                    break;
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // A count of 0 hides the tip. Otherwise the count is spliced into the text, so 5 gives
            // "今日更新5条视频".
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
        // Tags hold the adapter position stored at bind time; one less is the index into datas,
        // since position 0 is the header.
        Integer pos = (Integer) v.getTag();
        // The tag is an Integer holding the adapter position, and unboxing it for the subtraction
        // requires that the tag was set at bind time.
        final VideoListItemTo beanTo = datas.get(pos - 1);
        switch (v.getId()) {
            // Does nothing until a player exists. The toggle updates both the item's muteState and
            // the player volume, and sets the icon directly on the clicked view without a re-bind.
            case R.id.dcn_video_mute:
                if (mediaPlayer != null) {
                    if (beanTo.getMuteState() == 0) { //播放声音
                        // The statistics event is logged only when sound is turned on, not when
                        // muting.
                        StatUtil.logStatEvent(context, "B018");
                        beanTo.setMuteState(1);
                        mediaPlayer.setVolume(1f, 1f);
                        v.setBackgroundResource(R.drawable.dcn_video_item_voice);
                    } else { //静音
                        beanTo.setMuteState(0);
                        mediaPlayer.setVolume(0f, 0f);
                        v.setBackgroundResource(R.drawable.dcn_video_item_mute);
                    }
                }
                break;
            case R.id.dcn_video_play:
                // Starting a stopped row first saves the playing row's position under its adapter
                // position in recordPlayPosition. It then resets that row to stopped and re-binds
                // it, which releases the player while lastPos still names it. Only after 300 ms is
                // the new row re-bound and lastPos moved, so the old row's release runs before the
                // new row's player is created.
                if (beanTo.getState() == 0) {
                    if (lastPos != -1) {
                        //记录上一个已经播放视频的位置
                        if (mediaPlayer != null) {
                            recordPlayPosition.put(lastPos, mediaPlayer.getCurrentPosition());
                        }
                        datas.get(lastPos - 1).setState(0);
                        datas.get(lastPos - 1).setShowProgress(0);
                        notifyItemChanged(lastPos);
                    }
                    beanTo.setState(2);
                    beanTo.setShowProgress(1);
                    // The click's adapter position is copied to a final local so the delayed
                    // Runnable can both re-bind that row and record it as lastPos.
                    final int position = pos;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(position);
                            lastPos = position;
                        }
                    }, 300);
                } else if (beanTo.getState() == 1) {
                    // Resume from pause: views are found by walking up from the clicked button to
                    // its row, and the spinner flag is cleared so a later re-bind keeps it hidden.
                    beanTo.setState(2);
                    v.setBackgroundResource(R.drawable.dcn_video_pause);
                    rowOf(v).findViewById(R.id.dcn_video_bg).setVisibility(View.GONE);
                    rowOf(v).findViewById(R.id.dcn_video_progressBar).setVisibility(View.GONE);
                    beanTo.setShowProgress(0);
                    continuePlay();
                } else if (beanTo.getState() == 2) {
                    // Pause: the state moves to 1 so a re-bind pauses instead of restarting. The
                    // player itself is kept, so continuePlay can resume from the same position.
                    beanTo.setState(1);
                    v.setBackgroundResource(R.drawable.dcn_video_play);
                    rowOf(v).findViewById(R.id.dcn_video_bg).setVisibility(View.GONE);
                    rowOf(v).findViewById(R.id.dcn_video_progressBar).setVisibility(View.GONE);
                    beanTo.setShowProgress(0);
                    pausePlay();
                }
                break;
            case R.id.dcn_comment_container:
                // The comment area and the title both open the same detail screen, but log
                // different statistics events.
                StatUtil.logStatEvent(context, "B021");
                turnToAppVideoDetail(beanTo.getId());
                break;
            case R.id.dcn_video_title:
                StatUtil.logStatEvent(context, "B020");
                turnToAppVideoDetail(beanTo.getId());
                break;
            case R.id.dcn_video_item_container: //当点击的是布局时
            case R.id.dcn_video_surface_view: //当点击的是控件
                // Clicks on the row body or the video surface do nothing until onPrepared sets
                // isInit. They toggle the control bar of the viewHolder field between shown (with
                // the 5-second hide timer) and hidden (with the bottom bar and playing animation).
                if (isInit) {
                    if (viewHolder.seekBarContainer.getVisibility() == View.VISIBLE) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        //隐藏控制条，显示底部进度条
                        viewHolder.playBtn.setVisibility(View.GONE);
                        viewHolder.seekBarContainer.setVisibility(View.INVISIBLE);
                        viewHolder.fullScreenBtn.setVisibility(View.GONE);
                        viewHolder.seekBarBottom.setVisibility(View.VISIBLE);
                        viewHolder.videoPlayingImage.setVisibility(View.VISIBLE);
                        viewHolder.videoPlayingImage.changeStatus(true);
                        viewHolder.totalProgressOutter.setVisibility(View.VISIBLE);
                    } else { //这时显示列表Layout，隐藏Layout底部线条
                        // When Util.isFastDoubleClick returns true, the controls still appear, but
                        // no hide timer is started for them.
                        if (!Util.isFastDoubleClick()) {
                            startCountDown();
                        }
                        //直接反映在上面的显示图标和同步底线的隐藏图标
                        viewHolder.playBtn.setVisibility(View.VISIBLE);
                        viewHolder.seekBarContainer.setVisibility(View.VISIBLE);
                        viewHolder.fullScreenBtn.setVisibility(View.VISIBLE);
                        viewHolder.seekBarBottom.setVisibility(View.GONE);
                        viewHolder.videoPlayingImage.setVisibility(View.GONE);
                        viewHolder.videoPlayingImage.changeStatus(false);
                        viewHolder.totalProgressOutter.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.dcn_video_full_screen_btn:
                if (itemClickListener != null) {
                    int duration = beanTo.getDuration();
                    // Hands the host the adapter position, the playback time in milliseconds (0
                    // when no player exists) and the duration converted to milliseconds. For
                    // example, 95 seconds becomes 95000.
                    itemClickListener.itemClick(pos, mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0, duration * 1000, beanTo);
                }
                break;
            case R.id.dcn_like_container:
                if (itemClickListener != null) {
                    // Only forwards the adapter position. Updating the like count and icon is left
                    // to the listener, for example through a payload refresh handled by the
                    // three-argument onBindViewHolder.
                    itemClickListener.likeClick(pos);
                }
                break;
        }
    }

    /**
     * 开始播放视频.
     */
    private void startPlay(final VideoListItemTo beanTo, final RecyclerViewHolder viewHolder, final int position) {
        // Any previous player is released and a new one is created on every bind that starts
        // playback. The surface callback attaches it for display when the surface appears.
        release();
        mediaPlayer = new MediaPlayer();
        viewHolder.surfaceView.getHolder().addCallback(callback);
        // Routes audio through the music stream, so the media volume keys control it.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            VideoSourceTo videoSourceTo = beanTo.getVideoSourceTo();
            if (videoSourceTo != null) {
                // Source order on Wi-Fi is 1080, 720, 480, then the item URL. Otherwise it is
                // 720, 480, 1080, then the item URL. Empty strings count as missing.
                if (NetworkUtil.isWifiNetwork(context)) {
                    if (!TextUtils.isEmpty(videoSourceTo.getUrl1080())) {
                        mediaPlayer.setDataSource(videoSourceTo.getUrl1080());
                    } else if (!TextUtils.isEmpty(videoSourceTo.getUrl720())) {
                        mediaPlayer.setDataSource(videoSourceTo.getUrl720());
                    } else if (!TextUtils.isEmpty(videoSourceTo.getUrl480())) {
                        mediaPlayer.setDataSource(videoSourceTo.getUrl480());
                    } else {
                        mediaPlayer.setDataSource(beanTo.getUrl());
                    }
                } else {
                    if (!TextUtils.isEmpty(videoSourceTo.getUrl720())) {
                        mediaPlayer.setDataSource(videoSourceTo.getUrl720());
                    } else if (!TextUtils.isEmpty(videoSourceTo.getUrl480())) {
                        mediaPlayer.setDataSource(videoSourceTo.getUrl480());
                    } else if (!TextUtils.isEmpty(videoSourceTo.getUrl1080())) {
                        mediaPlayer.setDataSource(videoSourceTo.getUrl1080());
                    } else {
                        mediaPlayer.setDataSource(beanTo.getUrl());
                    }
                }
            } else {
                // With no source object at all, the item's own URL is the only candidate.
                mediaPlayer.setDataSource(beanTo.getUrl());
            }

            // Preparation runs asynchronously. Playback, the thread and the timers start only in
            // onPrepared, so nothing below depends on the video being ready yet.
            mediaPlayer.prepareAsync();
            Log.e("XXX", "开始加载视频");
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e("XXX", "视频加载完成");
                    // getDuration is in milliseconds. It is kept in currentTotalTime for the
                    // remaining-time sums used after a drag and on resume.
                    int currentTime = mediaPlayer.getDuration();
                    currentTotalTime = currentTime;
                    isPlaying = true;
                    isInit = true;
                    if (handler == null) {
                        handler = new MyHandler(VideoListRecyclerAdapter.this);
                    }
                    mediaPlayer.start();
                    // Every start is muted, regardless of the item's previous muteState, and the
                    // item is set back to 0 to match.
                    mediaPlayer.setVolume(0f, 0f);
                    beanTo.setMuteState(0);
                    beanTo.setShowProgress(0);
                    viewHolder.playBtn.setVisibility(View.VISIBLE);
                    viewHolder.playBtn.setBackgroundResource(R.drawable.dcn_video_pause);
                    viewHolder.seekBarBottom.setVisibility(View.GONE);
                    viewHolder.videoBg.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.seekBarContainer.setVisibility(View.VISIBLE);
                    viewHolder.totalProgressOutter.setVisibility(View.GONE);
                    viewHolder.fullScreenBtn.setVisibility(View.VISIBLE);
                    //设置滑动条滑动界限
                    viewHolder.seekBar.setMax(currentTime);
                    viewHolder.seekBarBottom.setMax(currentTime);

                    // All three labels show the full duration at first. For example, 125000 ms
                    // shows "02:05".
                    modifyCurrnetTime(currentTime, viewHolder.currentProgress);
                    modifyCurrnetTime(currentTime, viewHolder.totalProgressOutter);
                    modifyCurrnetTime(currentTime, viewHolder.totalProgressInner);
                    // A saved non-zero position resumes the row where it was left when another row
                    // was started. With no entry, or 0, playback starts from the beginning.
                    if (recordPlayPosition.get(position) != null && recordPlayPosition.get(position) != 0) {
                        int time = recordPlayPosition.get(position);
                        mediaPlayer.seekTo(time);
                        viewHolder.seekBar.setProgress(time);
                        viewHolder.seekBarBottom.setProgress(time);
                    }
                    startCountDown();
                    // The stop flag is cleared before a thread is started, otherwise the new loop
                    // would exit at once. A thread is created only when none is held.
                    isStopThread = false;
                    if (thread == null) {
                        thread = new MyThread();
                        thread.start();
                    }


                    startOutterProgressCountDown(currentTime);

                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released on every completion. Because onError returns false,
                    // the player also calls onCompletion after an error. isError then tells this
                    // listener the row was already reset and re-bound, and it is cleared so the
                    // next completion resets normally.
                    release();
                    if (!isError) {
                        isError = false;
                        beanTo.setState(0);
                        notifyItemChanged(position);
                    }
                    isError = false;

                    Log.e("XXX", "视频播放完成");
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Util.showToast(context, "视频播放出错");
                    // The item returns to stopped with no spinner, and the row is re-bound to show
                    // its cover and play button again.
                    beanTo.setState(0);
                    beanTo.setShowProgress(0);
                    notifyItemChanged(position);
                    Log.e("XXX", "视频播放出错");
                    isError = true;
                    return false;
                }
            });
        } catch (IOException e) {
            // A data-source failure drops the new player, and the row's item and button are
            // returned to the stopped look without a re-bind.
            e.printStackTrace();
            release();
            beanTo.setState(0);
            beanTo.setShowProgress(0);
            viewHolder.playBtn.setVisibility(View.VISIBLE);
            viewHolder.playBtn.setBackgroundResource(R.drawable.dcn_video_play);
            viewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A single callback shared by all rows. On surface creation it attaches whatever player the
     * mediaPlayer field holds at that moment, so a surface that appears with no player stays
     * blank.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e("XXX", "surfaceCreated");
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.e("XXX", "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e("XXX", "surfaceDestroyed");

        }
    };

    /**
     * 暂停播放.
     */
    private void pausePlay() {
        // Stops the progress thread, drops the handler and cancels both timers, so nothing updates
        // the labels while paused. The player is paused only after preparation and only when it is
        // actually playing.
        if (mediaPlayer != null) {
            isStopThread = true;
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
            if (handler != null) {
                handler = null;
            }


            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (totalProgressOutterCountDownTimer != null) {
                totalProgressOutterCountDownTimer.cancel();
                totalProgressOutterCountDownTimer = null;
            }

            if (isInit && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPlaying = false;
            }
        }
    }

    /**
     * 继续播放.
     */
    private void continuePlay() {
        // A new thread and handler are always created here, because pausePlay set both to null.
        // The remaining-time countdown is total minus the bar position: 60000 ms total with the
        // bar at 20000 ms counts down from 40000 ms.
        if (mediaPlayer != null) {
            isStopThread = false;
            thread = new MyThread();
            thread.start();
            handler = new MyHandler(this);
            startCountDown();
            startOutterProgressCountDown(currentTotalTime - viewHolder.seekBar.getProgress());
            // Start is skipped while the player is still preparing or already playing, which also
            // skips any pending setPlayTime seek.
            if (!mediaPlayer.isPlaying() && !isPlaying && isInit) {
                if (needToPlayTime > 0) {
                    mediaPlayer.seekTo(needToPlayTime);
                    viewHolder.seekBar.setProgress(needToPlayTime);
                    viewHolder.seekBarBottom.setProgress(needToPlayTime);
                }
                needToPlayTime = 0;
                mediaPlayer.start();
            }
        }
    }

    /**
     * 停止播放.
     */
    private void stopPlay(VideoListItemTo beanTo) {
        // The mute state is reset so the stopped row shows the muted icon on its next bind,
        // matching how onPrepared will start it again.
        beanTo.setMuteState(0);
        release();
    }

    /**
     * The stop flag is set before the thread is interrupted so its loop can exit. isInit is
     * cleared so surface and container clicks are ignored until the next prepare. The player is
     * stopped, released and nulled last, so the null checks elsewhere see that it is gone.
     */
    public void release() {
        currentTotalTime = 0;
        //重置线程
        isStopThread = true;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        isPlaying = false;
        isInit = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (totalProgressOutterCountDownTimer != null) {
            totalProgressOutterCountDownTimer.cancel();
            totalProgressOutterCountDownTimer = null;
        }

        if (handler != null) {
            handler = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 设置播放时进度条的格式 格式化的时间
     */
    private void setTimeStyle(int totalTime) {
        // Despite its name, minuteTime holds whole seconds. 7000 gives "00:07", 45000 gives
        // "00:45", 125000 gives 2 min 5 s, "02:05", and 3725000 gives "62:05", because minutes are
        // never folded into hours.
        int minuteTime = totalTime / 1000;
        String last = "";
        if (minuteTime <= 59) {
            last = (minuteTime <= 9 ? "00:0" : "00:") + minuteTime;
        } else {
            long minutes = minuteTime / 60;
            long seconds = minuteTime % 60;
            if (minutes <= 9) {
                if (seconds <= 9) {
                    last = "0" + minutes + ":0" + seconds;
                } else {
                    last = "0" + minutes + ":" + seconds;
                }
            } else {
                if (seconds <= 9) {
                    last = minutes + ":0" + seconds;
                } else {
                    last = minutes + ":" + seconds;
                }
            }
        }
        // The result is written to the three labels of the viewHolder field, which
        // onBindViewHolder sets before calling this method.
        viewHolder.currentProgress.setText(last);
        viewHolder.totalProgressOutter.setText(last);
        viewHolder.totalProgressInner.setText(last);

    }

    /**
     * 更新播放进度的线程
     */
    private class MyThread extends Thread {
        /**
         * Loops until pausePlay or release sets isStopThread. While a drag is in progress it does
         * no writes. Otherwise it copies the playback position into both seek bars and posts
         * message 1 so the handler refreshes the time label. Exceptions are caught inside the
         * loop, so a failing call does not end the thread.
         */
        @Override
        public void run() {
            super.run();
            while (!isStopThread) {//还没有被外部停止
                while (isDraging) {//正在拖动则不执行下列操作

                }
                if (mediaPlayer != null) {
                    try {
                        viewHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        viewHolder.seekBarBottom.setProgress(mediaPlayer.getCurrentPosition());
                        if (handler != null) {
                            // Message.obtain takes a message from the shared pool instead of
                            // allocating one. The handler reacts only to what == 1 and reads the
                            // position from the player again.
                            final Message message = Message.obtain();
                            message.what = 1;
                            message.arg1 = mediaPlayer.getCurrentPosition();
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Static, and holding the adapter only through a WeakReference, so messages waiting in the
     * queue do not keep the adapter reachable by themselves. The no-argument Handler constructor
     * binds it to the looper of the thread that creates it.
     */
    private static class MyHandler extends Handler {

        private WeakReference<VideoListRecyclerAdapter> reference;

        private MyHandler(VideoListRecyclerAdapter adapter) {
            reference = new WeakReference<VideoListRecyclerAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoListRecyclerAdapter adapter = reference.get();
            switch (msg.what) {
                case 1:
                    if (adapter.mediaPlayer != null) {
                        adapter.modifyCurrnetTime(adapter.mediaPlayer.getCurrentPosition(), adapter.viewHolder.currentProgress);
                    }
                    break;
            }
        }
    }

    /**
     * 改变播放进度的时间.
     */
    private void modifyCurrnetTime(long currentTime, TextView textView) {
        // Same mm:ss layout as setTimeStyle, but for one label and any long value. 61000 gives
        // "01:01". It is called from the handler, the seek-bar listener, onPrepared and the
        // remaining-time timer.
        long minuteTime = currentTime / 1000;
        String last = "";
        if (minuteTime <= 59) {
            if (minuteTime <= 9) {
                last = "00" + ":" + "0" + minuteTime;
            } else {
                last = "00" + ":" + minuteTime;
            }
        } else {
            long minutes = minuteTime / 60;
            long seconds = minuteTime % 60;
            if (minutes <= 9) {
                if (seconds <= 9) {
                    last = "0" + minutes + ":0" + seconds;
                } else {
                    last = "0" + minutes + ":" + seconds;
                }
            } else {
                if (seconds <= 9) {
                    last = minutes + ":0" + seconds;
                } else {
                    last = minutes + ":" + seconds;
                }
            }
        }
        textView.setText(last);
    }

    /**
     * 开始倒计时.
     */
    private void startCountDown() {
        // Only one hide timer exists at a time. A call while one is running neither restarts nor
        // extends it. After 5000 ms, onFinish hides the controls and shows the bottom bar and
        // playing animation. It then clears the field so the next call can start a new timer.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    viewHolder.seekBarBottom.setVisibility(View.VISIBLE);
                    viewHolder.seekBarContainer.setVisibility(View.INVISIBLE);
                    viewHolder.fullScreenBtn.setVisibility(View.GONE);
                    viewHolder.totalProgressOutter.setVisibility(View.VISIBLE);
                    viewHolder.playBtn.setVisibility(View.GONE);
                    viewHolder.videoPlayingImage.setVisibility(View.VISIBLE);
                    viewHolder.videoPlayingImage.changeStatus(true);
                    countDownTimer = null;
                }
            };

            countDownTimer.start();
        }

    }

    /**
     * 开启总时间的倒计时
     */
    private void startOutterProgressCountDown(long totalTime) {
        // Counts down totalTime milliseconds and formats each tick's remaining time, so 90000 ms
        // left shows "01:30". It ends on "00:00". As with the hide timer, a running countdown is
        // kept, so callers that need a fresh total cancel and null the field first.
        if (totalProgressOutterCountDownTimer == null) {
            totalProgressOutterCountDownTimer = new CountDownTimer(totalTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    modifyCurrnetTime(millisUntilFinished, viewHolder.totalProgressOutter);
                }

                @Override
                public void onFinish() {
                    totalProgressOutterCountDownTimer = null;
                    viewHolder.totalProgressOutter.setText("00:00");
                }
            };
            totalProgressOutterCountDownTimer.start();
        }
    }

    /**
     * Returns the list row view that contains the given view.
     */
    private View rowOf(View v) {
        // Climbs the parent chain until the parent is the RecyclerView, so the view returned is
        // the row's root. The view must be attached inside this list.
        View row = v;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Returns the adapter's own list, so changes made through it need a notify call before the
     * list shows them.
     */
    public List<VideoListItemTo> getDatas() {
        return datas;
    }

    /**
     * pos is the adapter position (header included), and playTime and totalTime are in
     * milliseconds.
     */
    public interface ItemClickListener {
        void itemClick(int pos, int playTime, int totalTime, VideoListItemTo beanTo);

        void likeClick(int pos);
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, not even the header and footer. Otherwise the
        // header and footer add 2, so 10 items give 12 positions.
        return datas.size() == 0 ? 0 : datas.size() + 2;
    }

    public void setLoadState(int loadState) {
        // notifyDataSetChanged re-binds every visible row, so the state-driven start, pause and
        // stop logic in onBindViewHolder runs again for each of them.
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    /**
     * 视频攻略跳转到app视频详情页.
     */
    private void turnToAppVideoDetail(long id) {
        // Only passes the item id on to SchemeUtil. The click cases log their own statistics
        // events before calling it.
        SchemeUtil.openGameCenterVideoDetail(context, id);
    }
}
