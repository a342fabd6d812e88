/*
 * Shows a paged, pull-to-refresh list of messages, optionally filtered by one message type id,
 * inside a fragment container. onActivityCreated reads the type id and type list from the
 * arguments and asks for page 1. The callbacks of getMessageList replace the adapter data for page
 * 1 or append later pages, then switch the wrapper between its empty and content states. The flags
 * isRefreshing and isLoadingMore are set in onRequestStart and cleared in onRequestEnd; while
 * either is set, pull-to-refresh and load-more cannot start a second request. The nested adapter
 * draws each message with its type tag, read colours, HTML body with clickable links and audio,
 * video or image media, plus a footer row once at least a full page is held; read status comes
 * from MessageV2Helper, whose read listener makes matching rows redraw.
 */
package com.dorrevik.fragment.msgv2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.msgv2.MsgContentListTO;
import com.dorrevik.data.to.msgv2.MsgContentTO;
import com.dorrevik.data.to.msgv2.MsgTypeTO;
import com.dorrevik.download.DownloadFile;
import com.dorrevik.download.FileDownloader;
import com.dorrevik.download.IDownloadListener;
import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.fragment.FloatVideoFragment;
import com.dorrevik.graphicsver.util.MyLinkMovementMethod;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.SoundUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.CircleProgressBar;
import com.dorrevik.widget.pulltorefresh.PullToRefreshBase;
import com.dorrevik.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.dorrevik.widget.pulltorefresh.extras.StatesRecyclerViewAdapter;
import com.dorrevik.widget.pulltorefresh.internal.ViewCompat;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新版消息列表页
 */
public class MessageListFragment extends BaseFragment {
    /**
     * Argument key for the message type id; the value -1 means no type filter, since
     * getMessageList then sends an empty type id and the top tag check in bindItemViewHolder also
     * tests for -1.
     */
    public static final String KEY_MSG_TYPE_ID = "key_msg_type_id";
    /**
     * Argument key for the parcelable list of known message types; if it is absent, the fragment
     * finishes in onActivityCreated.
     */
    public static final String KEY_MSG_TYPE_LIST = "key_msg_type_list";
    private static final String TAG = "MsgListFrag";
    /**
     * Page numbers start at 1; a request for this page replaces the list, and any other page
     * appends to it.
     */
    private static final int FIRST_PAGE = 1;
    /**
     * Page size sent to the server; a reply shorter than this marks the end of the list, and the
     * adapter adds its footer row only once it holds at least this many items.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The root view is kept across onCreateView calls, so the list, adapter and loaded rows
     * survive the view being recreated.
     */
    private View mContentView;
    private PullToRefreshRecyclerView recyclerView;
    private MessageListRecyclerAdapter adapter;

    /**
     * Last page that loaded successfully; load-more requests currentPage + 1.
     */
    private int currentPage = FIRST_PAGE;
    /**
     * Set while page 1 is loading, and isLoadingMore is set while a later page is loading; either
     * one blocks new refresh and load-more requests.
     */
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;

    private int msgTypeId;
    /**
     * Types searched first when resolving a message's tag name and colours, before falling back to
     * MessageV2Helper.
     */
    private ArrayList<MsgTypeTO> msgTypeList;

    private StatesRecyclerViewAdapter adapterWrapper;
    private View emptyView;
    private SkeletonScreen skeletonScreen;

    public MessageListFragment(IDialogFragmentContainer fragmentContainer) {
        super(fragmentContainer);
    }

    /**
     * Replaces the known types in place, creating the list on first use; the argument must not be
     * null, because its elements are copied with addAll.
     */
    public void updateMsgTypeList(List<MsgTypeTO> messageTypeTOList) {
        if (msgTypeList == null) {
            msgTypeList = new ArrayList<MsgTypeTO>();
        }
        msgTypeList.clear();
        msgTypeList.addAll(messageTypeTOList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are inflated and wired only the first time; later calls reuse the same tree.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.dcn_message_list_layout, container, false);
            setupViews();
        }

        // A reused root may still be attached to its old parent, and adding a view that already
        // has a parent throws, so the root is detached before it is returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void setupViews() {
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 屏蔽事件传递
            }
        });
        recyclerView = (PullToRefreshRecyclerView) mContentView.findViewById(R.id.dcn_message_list);
        // The empty hint is made visible and taken out of the layout, and is then handed to the
        // states wrapper as its empty view.
        emptyView = mContentView.findViewById(R.id.dcn_message_no_data_hint);
        emptyView.setVisibility(View.VISIBLE);
        ((ViewGroup) mContentView).removeView(emptyView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.getRefreshableView().setLayoutManager(layoutManager);
        adapter = new MessageListRecyclerAdapter(mContext, null);
        adapterWrapper = new StatesRecyclerViewAdapter(adapter, null, emptyView, null);
        // While data loads, the skeleton shows 10 rows of the skeleton item layout over the list;
        // onRequestEnd hides it again for page 1.
        skeletonScreen = Skeleton.bind(recyclerView.getRefreshableView())
                .adapter(adapterWrapper)
                .count(10)
                .color(R.color.dcn_message_skeleton)
                .load(R.layout.dcn_message_list_item2_skeleton)
                .show();
        // State 0 is the state onDataChanged uses when the adapter has rows; 2 is used when it has
        // none.
        adapterWrapper.setState(0);
        // The divider is 1 dp tall, uses a light grey with alpha 0x80 (about half opacity) and is
        // inset 16 dp on each side.
        int height = Util.dip2px(mContext, 1);
        MyDividerItemDecoration itemDecoration = new MyDividerItemDecoration(mContext, height, 0x80ececec);
        itemDecoration.setHorizontalMargin(Util.dip2px(mContext, 16));
        recyclerView.getRefreshableView().addItemDecoration(itemDecoration);
        recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                if (isRefreshing || isLoadingMore) {
                    // 正在刷新或者正在加载更多，屏蔽拉动刷新事件
                    return;
                }
                // A pull always reloads from the first page, which replaces the current rows.
                getMessageList(FIRST_PAGE);
            }
        });
        recyclerView.setOnLoadMoreListener(new PullToRefreshRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isRefreshing || isLoadingMore) {
                    // 正在刷新或者正在加载更多，屏蔽加载更多事件
                    return;
                }
                // Asks for the page after currentPage; for example, after pages 1 and 2 have
                // loaded, this requests page 3.
                getMessageList(currentPage + 1);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be set before the fragment is attached, because they are read without a
        // null check; getInt gives 0 when the key is absent.
        msgTypeId = args.getInt(KEY_MSG_TYPE_ID);
        msgTypeList = args.getParcelableArrayList(KEY_MSG_TYPE_LIST);
        // A missing type list closes the fragment before any request is sent or any listener is
        // registered.
        if (msgTypeList == null) {
            finish();
            return;
        }
        getMessageList(FIRST_PAGE);
        // The listener is registered here and removed in onDestroy, so read events raised
        // elsewhere redraw the matching rows while this fragment lives.
        MessageV2Helper.addOnMsgReadListener(onMsgReadListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageV2Helper.removeOnMsgReadListener(onMsgReadListener);
    }

    /**
     * Looks in msgTypeList first and then in MessageV2Helper; the result may be null, which
     * bindItemViewHolder replaces with a default tag.
     */
    private MsgTypeTO getMsgTypeTO(int msgTypeId) {
        for (MsgTypeTO msgTypeTO : msgTypeList) {
            if (msgTypeId == msgTypeTO.getId()) {
                return msgTypeTO;
            }
        }
        return MessageV2Helper.getMsgType(msgTypeId);
    }

    /**
     * Puts the UI into loading state before a request. Page 1 shows the refresh header, resets the
     * footer to state 2 and shows the skeleton only if no rows exist yet. Later pages set state 1,
     * which the footer draws as a spinner with loading text.
     */
    private void onRequestStart(int requestPage) {
        if (requestPage == FIRST_PAGE) {
            isRefreshing = true;
            isLoadingMore = false;
            recyclerView.setRefreshing();
            recyclerView.setLoadMoreState(2);
            adapter.setLoadMoreState(2);
            if (adapter.getItemCount() == 0) {
                skeletonScreen.show();
            }
        } else {
            isRefreshing = false;
            isLoadingMore = true;
            recyclerView.setLoadMoreState(1);
            adapter.setLoadMoreState(1);
        }
    }

    /**
     * Ends whichever load is running; for page 1 it also closes the refresh header and hides the
     * skeleton. Both flags are cleared and the footer returns to state 2, so any state 3 set by
     * the response must come after this call.
     */
    private void onRequestEnd(int requestPage) {
        if (requestPage == FIRST_PAGE) {
            recyclerView.onRefreshComplete();
            skeletonScreen.hide();
        }
        isRefreshing = false;
        isLoadingMore = false;
        recyclerView.setLoadMoreState(2);
        adapter.setLoadMoreState(2);
    }

    /**
     * Starts one page request. The listener and the error listener both call onRequestEnd first,
     * so the busy flags are cleared even when the reply is unusable.
     */
    private void getMessageList(final int pageNumber) {
        onRequestStart(pageNumber);
        UserTO userTO = Util.getUserTO(mContext);
        // With no logged-in user, the token is sent as an empty string.
        String access_token = "";
        if (userTO != null) {
            access_token = userTO.getAccessToken();
        }
        String msgTypeIdString = "";
        // A type id of -1 is sent as an empty string, which asks for messages of all types.
        if (msgTypeId != -1) {
            msgTypeIdString = String.valueOf(msgTypeId);
        }
        String url = UriHelper.getMsgListV2(mContext, access_token, PAGE_SIZE, pageNumber, msgTypeIdString);
        Response.Listener<MsgContentListTO> listener = new Response.Listener<MsgContentListTO>() {
            @Override
            public void onResponse(MsgContentListTO response) {
                onRequestEnd(pageNumber);
                // A null body, or any code other than 2000, returns before onDataChanged and
                // leaves the rows and currentPage unchanged; for a non-2000 code, only the code
                // and description are logged.
                if (response == null) {
                    return;
                }
                if (response.getMsgCode() != 2000L) {
                    LogUtil.d(TAG, " getMsgList: error "
                            + response.getMsgCode() + ", " + response.getMsgDesc());
                    return;
                }
                // currentPage records the last page received, so load-more asks for the page after
                // it, and a failed page is asked for again.
                currentPage = pageNumber;
                if (response.getList() != null) {
                    // 填充消息状态
                    MessageV2Helper.updateMsgReadStatusList(response.getList());
                    // Page 1 replaces all rows and other pages append; for example, page 2 adds
                    // rows 20 to 39 after the first 20.
                    if (pageNumber == FIRST_PAGE) {
                        adapter.setData(response.getList());
                    } else {
                        adapter.append(response.getList());
                    }
                    // Fewer than 20 items means there is no further page, so the footer switches
                    // to state 3, the end-of-list text. This must run after onRequestEnd, which
                    // resets the footer to 2.
                    if (response.getList().size() < PAGE_SIZE) {
                        recyclerView.setLoadMoreState(3);
                        adapter.setLoadMoreState(3);
                    }
                }
                // The empty or content state is recomputed after every successful reply.
                onDataChanged();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only ends the loading state; the rows already shown stay, and the
                // empty state appears only if there were none.
                onRequestEnd(pageNumber);
                onDataChanged();
            }
        };
        // Sent as POST with all parameters carried in the url built above; GsonRequest parses the
        // reply into MsgContentListTO.
        GsonRequest<MsgContentListTO> request =
                new GsonRequest<MsgContentListTO>(GsonRequest.Method.POST, url, listener,
                        errorListener, null, MsgContentListTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * 数据源更新回调
     */
    private void onDataChanged() {
        // getItemCount includes the footer, but it is 0 only when there are no messages.
        if (adapter.getItemCount() == 0) {
            adapterWrapper.setState(2);
        } else {
            adapterWrapper.setState(0);
        }
    }

    /**
     * Redraws the rows whose object id matches msgId; the adapter null check covers events that
     * arrive before setupViews has run.
     */
    private MessageV2Helper.OnMsgReadListener onMsgReadListener = new MessageV2Helper.OnMsgReadListener() {
        @Override
        public void onMsgRead(int position, String msgId) {
            if (adapter != null) {
                adapter.notifyMsgRead(position, msgId);
            }
        }
    };

    /**
     * Holds the message rows and renders them plus an optional trailing footer; loadMoreState
     * chooses how the footer looks.
     */
    private class MessageListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_FOOTER = 0x01;
        private static final int TYPE_ITEM = 0x00;
        private Context context;
        private LayoutInflater inflater;
        private List<MsgContentTO> data;
        /**
         * Both formatters use the default locale and time zone; times from today use the short
         * form and all others use the full date.
         */
        private DateFormat todayFormat = new SimpleDateFormat("今天 HH:mm");
        private DateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        private int defaultTypeTagTextColor;
        private int defaultTypeTagBgColor;
        private int unReadTitleColor;
        private int unreadContentColor;
        private int readTitleColor;
        private int readContentColor;
        /**
         * Footer state: 2 hides both views, 3 shows the end-of-list text, and any other value,
         * such as 1, shows the loading text and spinner.
         */
        private int loadMoreState = 2;

        public MessageListRecyclerAdapter(Context context, List<MsgContentTO> data) {
            this.context = context;
            // The adapter keeps its own list, so setData and append never modify the caller's
            // list.
            this.data = new ArrayList<MsgContentTO>();
            if (data != null) {
                this.data.addAll(data);
            }
            this.inflater = LayoutInflater.from(context);
            this.defaultTypeTagTextColor = 0xffffffff;
            this.defaultTypeTagBgColor = 0xffff7900;
            this.unReadTitleColor = 0xff202020;
            this.unreadContentColor = 0xff666666;
            this.readTitleColor = 0xffa1a1a1;
            this.readContentColor = 0xffa1a1a1;
        }

        public void setData(List<MsgContentTO> data) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Announces only the new range, starting at the old size, so existing rows are not
         * rebound.
         */
        public void append(List<MsgContentTO> data) {
            int oldSize = this.data.size();
            this.data.addAll(data);
            notifyItemRangeInserted(oldSize, data.size());
        }

        /**
         * Every row whose object id equals msgId is notified; the position argument is not used.
         */
        public void notifyMsgRead(int position, String msgId) {
            for (int i = 0; i < data.size(); i++) {
                if (TextUtils.equals(msgId, data.get(i).getObjId())) {
                    notifyItemChanged(i);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The footer uses the shared footer layout; all other view types get a message row.
            if (viewType == TYPE_FOOTER) {
                View itemView = inflater.inflate(R.layout.dcn_video_list_footer, parent, false);
                return new MessageFooterViewHolder(itemView);
            }
            View itemView = inflater.inflate(R.layout.dcn_message_list_item2, parent, false);
            return new MessageItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding is dispatched by holder class, so footer binding never reads the data list.
            if (holder instanceof MessageFooterViewHolder) {
                bindFooterViewHolder((MessageFooterViewHolder) holder);
            } else if (holder instanceof MessageItemViewHolder) {
                bindItemViewHolder((MessageItemViewHolder) holder, position);
            }
        }

        private void bindFooterViewHolder(MessageFooterViewHolder holder) {
            switch (loadMoreState) {
                case 2:
                    holder.loadMorePb.setVisibility(View.INVISIBLE);
                    holder.loadStateText.setVisibility(View.INVISIBLE);
                    break;
                // State 3 removes the spinner from the layout (GONE), whereas state 2 keeps both
                // views invisible but still taking space.
                case 3:
                    holder.loadStateText.setText("我是有底线的");
                    holder.loadStateText.setVisibility(View.VISIBLE);
                    holder.loadMorePb.setVisibility(View.GONE);
                    break;
                default:
                    holder.loadStateText.setText("正在加载中...");
                    holder.loadStateText.setVisibility(View.VISIBLE);
                    holder.loadMorePb.setVisibility(View.VISIBLE);
                    break;
            }
        }

        private MsgContentTO getItem(int position) {
            return this.data.get(position);
        }

        /**
         * Media type 1 is handled as audio and 2 as video; any other value falls through to the
         * image layout in bindItemViewHolder.
         */
        private boolean isAudio(MsgContentTO msgContentTO) {
            return msgContentTO.getMediaType() == 1;
        }

        private boolean isVideo(MsgContentTO msgContentTO) {
            return msgContentTO.getMediaType() == 2;
        }

        /**
         * 获取消息的阅读状态
         */
        private boolean isMsgRead(MsgContentTO msg) {
            return MessageV2Helper.getMsgReadStatus(msg);
        }

        /**
         * Parses the body as HTML and replaces every URLSpan with a ClickableSpan that passes the
         * URL to urlClickListener instead of opening it. MyLinkMovementMethod is installed so the
         * spans receive taps. Empty text is set as it is.
         */
        private void setContentHtml(TextView tv, String html, final OnUrlClickListener urlClickListener) {
            if (TextUtils.isEmpty(html)) {
                tv.setText(html);
                return;
            }

            Spanned source;
            // The fromHtml overload that takes flags exists only from API 24; older devices use
            // the older overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                source = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, null);
            } else {
                source = Html.fromHtml(html, null, null);
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(source);
            URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
            if (urlSpans != null) {
                for (final URLSpan span : urlSpans) {
                    int start = spannableStringBuilder.getSpanStart(span);
                    int end = spannableStringBuilder.getSpanEnd(span);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            if (urlClickListener != null) {
                                urlClickListener.onClick(widget, span.getURL());
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // The link colour is set before the super call because super copies
                            // ds.linkColor into the paint colour; the underline is turned off
                            // afterwards because super turns it on.
                            ds.linkColor = 0xffff7900;
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };
                    // The new span covers the same range, and the original URLSpan is removed, so
                    // only one handler reacts to a tap.
                    spannableStringBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.removeSpan(span);
                }
            }
            tv.setMovementMethod(MyLinkMovementMethod.getInstance());
            // setMovementMethod makes a TextView focusable and clickable; these calls undo that,
            // so the row keeps its own click and long-click behaviour.
            tv.setFocusableInTouchMode(false);
            tv.setFocusable(false);
            tv.setClickable(false);
            tv.setLongClickable(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tv.setContextClickable(false);
            }
            tv.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }

        /**
         * Binds the audio part of a row. The file is cached under a path derived from the message
         * object id, and the icon animates while that file is playing. A tap either stops playback
         * or downloads the file and then plays it.
         */
        private void bindAudioLayout(final MessageItemViewHolder holder, final int position) {
            final MsgContentTO item = getItem(position);
            holder.imgLayout.setVisibility(View.GONE);
            holder.audioLayout.setVisibility(View.VISIBLE);
            holder.audioDuration.setText(Util.getDurationString(item.getMediaDuration()));
            final FileDownloader downloader = FileDownloader.getInstance();
            final String cacheFilePath = downloader.getDownloadFilePathWithName(item.getObjId());

            // When a row whose sound is playing is rebound, the animated icon is restored and
            // started again.
            if (SoundUtil.isPlaying(cacheFilePath)) {
                holder.audioImg.setImageResource(R.drawable.dcn_message_list_audio_anim);
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.audioImg.getDrawable();
                animationDrawable.start();
            } else {
                holder.audioImg.setImageResource(R.drawable.dcn_message_audio_icon);
            }
            holder.audioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtil.logStatEvent(mContext, "I006");
                    // 播放声音
                    if (SoundUtil.isPlaying(cacheFilePath)) {
                        SoundUtil.stopSound();
                        // If the drawable cannot be cast or stopped, the exception is printed and
                        // the static icon is still set.
                        try {
                            AnimationDrawable animationDrawable = (AnimationDrawable) holder.audioImg.getDrawable();
                            animationDrawable.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.audioImg.setImageResource(R.drawable.dcn_message_audio_icon);
                    } else {
                        DownloadFile downloadFile = new DownloadFile();
                        downloadFile.downloadUrl = item.getMediaUrl();
                        downloadFile.fileSize = item.getMediaFileSize();
                        downloadFile.savePath = cacheFilePath;
                        downloader.startDownload(downloadFile, new IDownloadListener() {
                            @Override
                            public void onProgressUpdate(long fileSize, long downloadSize) {
                                // 不需要显示进度
                            }

                            @Override
                            public void onDownloadSuccess(final String filePath) {
                                // Download callbacks may arrive after the activity is gone or
                                // finishing, in which case they stop here.
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                holder.audioImg.setImageResource(R.drawable.dcn_message_list_audio_anim);
                                final AnimationDrawable animationDrawable = (AnimationDrawable) holder.audioImg.getDrawable();
                                // Playback and the animation start on the UI thread; on
                                // completion, the sound is stopped, the static icon is restored
                                // and the row is rebound.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SoundUtil.playSoundFromFile(mContext, filePath, new SoundUtil.OnCompletionListener() {
                                            @Override
                                            public void onCompletion() {
                                                SoundUtil.stopSound();
                                                animationDrawable.stop();
                                                holder.audioImg.setImageResource(R.drawable.dcn_message_audio_icon);
                                                notifyItemChanged(position);
                                            }
                                        });
                                        animationDrawable.start();
                                    }
                                });

                            }

                            @Override
                            public void onDownloadError(int errorType) {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                // A failed download shows a short toast on the UI thread and
                                // leaves the icon static.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                }
            });

        }

        /**
         * Marks the message read in MessageV2Helper and rebinds the row, so the row switches to
         * the grey read colours.
         */
        private void setItemRead(MsgContentTO item, int position) {
            MessageV2Helper.setMsgRead(mContext, item);
            notifyItemChanged(position);
        }

        /**
         * Binds one message row: title, HTML body, read colours and click handling first, then
         * media, type tag, link and top markers, and the time.
         */
        private void bindItemViewHolder(final MessageItemViewHolder holder, final int position) {
            final MsgContentTO item = getItem(position);

            holder.title.setText(item.getMsgTitle());
            // Tapping a link inside the body opens that URL in a web view with an empty title and
            // also marks the message read.
            setContentHtml(holder.content, item.getMsgContent(), new OnUrlClickListener() {
                @Override
                public void onClick(View view, String url) {
                    floatFragment.addWebViewFragment("", url);
                    setItemRead(item, position);
                }
            });
            // Read and unread rows differ only in their colours and in whether a tap marks the
            // message read; both log the same stat event and open msgUrl when it is present.
            if (isMsgRead(item)) {
                holder.title.setTextColor(readTitleColor);
                holder.content.setTextColor(readContentColor);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatUtil.logStatEvent(mContext, "I005");
                        if (!TextUtils.isEmpty(item.getMsgUrl())) {
                            floatFragment.addWebViewFragment(item.getMsgTitle(), item.getMsgUrl());
                        }
                    }
                });
            } else {
                holder.title.setTextColor(unReadTitleColor);
                holder.content.setTextColor(unreadContentColor);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatUtil.logStatEvent(mContext, "I005");
                        if (!TextUtils.isEmpty(item.getMsgUrl())) {
                            floatFragment.addWebViewFragment(item.getMsgTitle(), item.getMsgUrl());
                        }
                        setItemRead(item, position);
                    }
                });
            }

            if (isAudio(item)) {
                bindAudioLayout(holder, position);
            } else if (isVideo(item)) {
                bindVideoLayout(holder, position);
            } else {
                holder.audioLayout.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
                holder.videoDuration.setVisibility(View.GONE);
                holder.imgLayout.setOnClickListener(null);
                // Plain messages show the media URL as an image when one is set, with the video
                // background as placeholder. The image click listener is cleared above because a
                // recycled row may still carry the video handler.
                if (TextUtils.isEmpty(item.getMediaUrl())) {
                    holder.imgLayout.setVisibility(View.GONE);
                } else {
                    holder.imgLayout.setVisibility(View.VISIBLE);
                    BitmapBinder.bindNetImage(context, holder.img, item.getMediaUrl(), R.drawable.dcn_message_list_video_bg, false);
                    holder.img.setVisibility(View.VISIBLE);
                }
            }

            MsgTypeTO msgType = getMsgTypeTO(item.getMsgTypeId());
            // An unknown type gets a default name with fixed background and font colours, so the
            // tag is never blank.
            if (msgType == null) {
                msgType = new MsgTypeTO();
                msgType.setName("消息");
                msgType.setBackgroundColor("#ffff7900");
                msgType.setFontColor("#ffffff");
            }
            holder.typeTag.setText(msgType.getName());
            int typeTagTextColor = this.defaultTypeTagTextColor;
            // Color.parseColor throws on a malformed string, in which case the default colour is
            // kept; for example, "#ffffff" gives 0xffffffff.
            if (!TextUtils.isEmpty(msgType.getFontColor())) {
                try {
                    typeTagTextColor = Color.parseColor(msgType.getFontColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            holder.typeTag.setTextColor(typeTagTextColor);
            int typeTagBgColor = this.defaultTypeTagBgColor;
            if (!TextUtils.isEmpty(msgType.getBackgroundColor())) {
                try {
                    typeTagBgColor = Color.parseColor(msgType.getBackgroundColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // mutate gives this row its own drawable state, so tinting it does not recolour the
            // tag backgrounds of other rows that share the resource.
            Drawable tagDrawable = context.getResources().getDrawable(R.drawable.dcn_message_list_tag_bg).mutate();
            // SRC_ATOP keeps the drawable's shape and alpha while filling it with the type colour.
            tagDrawable.setColorFilter(typeTagBgColor, PorterDuff.Mode.SRC_ATOP);
            ViewCompat.setBackground(holder.typeTag, tagDrawable);

            if (TextUtils.isEmpty(item.getMsgUrl())) {
                holder.linkTag.setVisibility(View.GONE);
            } else {
                holder.linkTag.setVisibility(View.VISIBLE);
            }

            // The top marker appears only in the all-types list (-1), and only for messages of
            // type 113.
            if (msgTypeId == -1 && item.getMsgTypeId() == 113) {
                holder.topTag.setVisibility(View.VISIBLE);
            } else {
                holder.topTag.setVisibility(View.GONE);
            }

            String time = getTimeStr(item.getMsgCreatedDate());
            holder.time.setText(time);
        }

        /**
         * Shows the video background, play icon and duration; a tap logs a stat event and opens
         * the media URL with FloatVideoFragment.
         */
        private void bindVideoLayout(MessageItemViewHolder holder, int position) {
            holder.audioLayout.setVisibility(View.GONE);
            holder.imgLayout.setVisibility(View.VISIBLE);
            BitmapBinder.bindNetImage(context, holder.img, "#", R.drawable.dcn_message_list_video_bg, false);
            holder.img.setVisibility(View.VISIBLE);
            final MsgContentTO item = getItem(position);
            holder.videoIcon.setVisibility(View.VISIBLE);
            holder.videoDuration.setVisibility(View.VISIBLE);
            holder.videoDuration.setText(Util.getDurationString(item.getMediaDuration()));

            holder.imgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtil.logStatEvent(mContext, "I007");
                    FloatVideoFragment.open(getActivity(), item.getMediaUrl(), item.getMsgTitle(), item.getMediaFileSize());
                }
            });
        }

        /**
         * When Util.daysDiff returns 0, the short form is used, so a message from this morning
         * shows only the time after the prefix; any other day shows yyyy-MM-dd HH:mm.
         */
        private String getTimeStr(long time) {
            if (Util.daysDiff(time) == 0) {
                // 今天
                return todayFormat.format(new Date(time));
            }
            return fullFormat.format(new Date(time));
        }

        @Override
        public int getItemViewType(int position) {
            int count = getItemCount();
            if (position + 1 == count) {
                if (count <= MessageListFragment.PAGE_SIZE) {
                    // 第一页小于一页就不需要显示加载更多的footer
                    return TYPE_ITEM;
                }
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            int size = this.data.size();
            if (size == 0) {
                return 0;
            }
            if (size < MessageListFragment.PAGE_SIZE) {
                return size;
            }
            return size + 1;
        }

        /**
         * Stores the footer state and rebinds the last item, which is the footer when one exists;
         * with no items, nothing is notified.
         */
        public void setLoadMoreState(int loadMoreState) {
            this.loadMoreState = loadMoreState;
            int itemCount = getItemCount();
            if (itemCount == 0) {
                return;
            }
            notifyItemChanged(itemCount - 1);
        }
    }

    /**
     * Callback for taps on links inside a message body; it receives the tapped view and the link
     * URL.
     */
    interface OnUrlClickListener {
        void onClick(View view, String url);
    }

    /**
     * Looks up a row's subviews once per inflated row, so binding does not repeat findViewById.
     */
    private static class MessageItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView content;
        private ViewGroup imgLayout;
        private NetworkImageView img;
        private ImageView videoIcon;
        private TextView videoDuration;
        private TextView typeTag;
        private ImageView linkTag;
        private ImageView topTag;
        private TextView time;
        private ViewGroup audioLayout;
        private TextView audioDuration;
        private ImageView audioImg;

        public MessageItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.dcn_message_list_title);
            content = (TextView) itemView.findViewById(R.id.dcn_message_list_content);
            imgLayout = (ViewGroup) itemView.findViewById(R.id.dcn_message_list_img);
            img = (NetworkImageView) itemView.findViewById(R.id.dcn_detail_message_icon);
            videoIcon = (ImageView) itemView.findViewById(R.id.dcn_message_media_iv);
            videoDuration = (TextView) itemView.findViewById(R.id.dcn_message_media_duration);
            typeTag = (TextView) itemView.findViewById(R.id.dcn_message_type_tag);
            linkTag = (ImageView) itemView.findViewById(R.id.dcn_message_link_tag);
            topTag = (ImageView) itemView.findViewById(R.id.dcn_message_top_tag);
            time = (TextView) itemView.findViewById(R.id.dcn_message_time);
            audioLayout = (ViewGroup) itemView.findViewById(R.id.dcn_message_audio_ll);
            audioDuration = (TextView) itemView.findViewById(R.id.dcn_message_audio_duration);
            audioImg = (ImageView) itemView.findViewById(R.id.dcn_message_audio_icon);
        }
    }

    private static class MessageFooterViewHolder extends RecyclerView.ViewHolder {

        private TextView loadStateText;
        private CircleProgressBar loadMorePb;

        public MessageFooterViewHolder(View itemView) {
            super(itemView);
            loadStateText = (TextView) itemView.findViewById(R.id.dcn_load_state);
            loadMorePb = (CircleProgressBar) itemView.findViewById(R.id.dcn_load_more_pb);
        }
    }

    /**
     * Skipped while any load is running, matching the guards in the pull and load-more listeners;
     * otherwise it puts the pull view into its refreshing state.
     */
    public void refresh() {
        if (isRefreshing || isLoadingMore) {
            return;
        }
        this.recyclerView.setRefreshing();
    }

    /**
     * Draws a coloured bar below each visible child and reserves matching space above every row
     * except the first.
     */
    private static class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

        private final Context context;
        private final int height;
        private final int color;
        private Paint mPaint;
        private int margin;

        public MyDividerItemDecoration(Context context, int height, int color) {
            this.context = context;
            this.height = height;
            this.color = color;
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(color);
        }

        public void setHorizontalMargin(int margin) {
            this.margin = margin;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {//children只计算当前展示的
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                // The bar runs from the child's bottom to that bottom plus height, between the
                // parent's padded edges, each inset by margin.
                float left = child.getBottom();
                float left1 = parent.getPaddingLeft() + margin;
                float top = child.getBottom() + height;
                float right = parent.getWidth() - parent.getPaddingRight() - margin;
                c.drawRect(left1, left, right, top, mPaint);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Adapter position 0 gets no top offset, so there is no gap above the first row;
            // NO_POSITION (-1) is excluded as well.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.top = height;
            }
        }
    }
}
