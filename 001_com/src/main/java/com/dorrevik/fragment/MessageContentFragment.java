/*
 * Shows a paged list of messages for one message category, or a list of announcements when the
 * category id is 113, inside a container that handles navigation between screens. onCreate reads
 * the category from the activity intent, and onCreateView builds the views once and loads page 1.
 * Pull-to-refresh reloads page 1, and scrolling to the bottom asks for the next page.
 * getMessageFormNet sends the request, and mHandler merges successful pages into nativeMsgs or
 * nativeAnnouncements and refreshes the matching adapter; a failed first page with nothing shown
 * falls back to locally stored data. requestPageNo tags every request so that only the latest
 * requested page is applied, and leaving the screen saves a read-time marker per category.
 */
package com.dorrevik.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AnnouncementDetailTO;
import com.dorrevik.data.to.AnnouncementListTO;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.MessageTO;
import com.dorrevik.data.to.SystemMessageListTO;
import com.dorrevik.data.to.SystemMessageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.download.DownloadFile;
import com.dorrevik.download.FileDownloader;
import com.dorrevik.download.IDownloadListener;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.helper.MessageHelper;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.SoundUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.download.AsyncImageLoader;
import com.dorrevik.widget.MyLinkMovementMethod;
import com.dorrevik.widget.pulltorefresh.PullToRefreshBase;
import com.dorrevik.widget.pulltorefresh.PullToRefreshListView;
import com.dorrevik.widget.vollyextend.CircleRoundImageView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageContentFragment extends BaseFragment {

    /**
     * Values for Message.what that tell mHandler which freshly received list to merge: msgs for
     * SYS_REQUEST, announcements for ANN_REQUEST.
     */
    private static final int SYS_REQUEST = 0;
    private static final int ANN_REQUEST = 1;

    private ViewGroup mContentView;
    private View mBackView;
    private ImageView mImageView;
    private PullToRefreshListView mListView;
    public MyDetailMessageAdapter myDetailMessageAdapter;
    private MyAnnouncementAdapter myAnnouncementAdapter;
    /**
     * msgs and announcements hold only the page just received from the network, waiting for
     * mHandler to merge it. The native lists below hold every row the adapters show.
     */
    private List<SystemMessageTO> msgs;
    private List<MessageTO> announcements;
    private TextView mTextView;
    private UserTO user;
    /**
     * Taken from centerMessageTO in onCreate. The value 113 switches the whole fragment to
     * announcement mode (see isSystemMsg). It stays 0 when onCreate finds no user or no category,
     * and 0 runs the message branch.
     */
    private long typeId;
    /**
     * Reused for each message request and refilled with just the current category id before the
     * URI is built.
     */
    private List<Integer> bussinesses;
    private Uri uri;
    private Intent intent;
    private final String WEB_SYTLE = "<style>"
            + "body{font-size:14px;color:#666;line-height:1.5em;padding:0px;margin:0px;background-color:#f4f4f4;}"
            + "</style>";
    private final String WEB_SYTLE_READ = "<style>"
            + "body{font-size:14px;color:#999;line-height:1.5em;padding:0px;margin:0px;background-color:#f4f4f4;}"
            + "</style>";

    public CenterMessageTO centerMessageTO;
    /**
     * Intent extra key under which onCreate expects the CenterMessageTO that picks the category.
     */
    public static final String KEY_MESSAGE_TYPE = "KEY_MESSAGE_TYPE";
    /**
     * Used as a prefix joined with typeId to form a per-category preference key; for example,
     * typeId 7 gives "HAVE_READ_TIME_TAG7". The adapter reads this key and endHandle writes it.
     */
    public static final String HAVE_READ_TIME_TAG = "HAVE_READ_TIME_TAG";
    /**
     * Keeps its previous value when endHandle finds no stored rows, so the first save with an
     * empty table writes 0.
     */
    private long haveReadTimeTag = 0;

    /**
     * currentPageNo is the last page merged into the list. requestPageNo is the page most recently
     * asked for, and every response and handler message is compared against it so that stale pages
     * are dropped. For example, after page 2 is merged, a scroll to the bottom requests page 3.
     */
    private int currentPageNo = 1;
    private int requestPageNo = 1;
    private final int PAGE_SIZE = 20;
    /**
     * Set while a request is in flight so that repeated onScroll callbacks at the bottom do not
     * start overlapping page loads. It is cleared by the handler, by an empty response, or by an
     * error.
     */
    private boolean loadingPage = false;

    /**
     * Backing data of the two adapters. The code changes them only inside mHandler or
     * runOnUiThread blocks, which keeps them in step with notifyDataSetChanged.
     */
    private List<SystemMessageTO> nativeMsgs = new ArrayList<SystemMessageTO>();
    private List<MessageTO> nativeAnnouncements = new ArrayList<MessageTO>();

    public MessageContentFragment(IDialogFragmentContainer container) {
        super(container);
    }

    private void scrollMyListViewToTop() {
        mListView.getRefreshableView().setSelection(0);
    }

    /**
     * Inflates and loads only on the first call; later calls return the same view and keep its
     * list and paging state. The view is removed from its old parent first because a view can have
     * only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Read again on every view creation. If it is null, message mode stops at the user check
        // in getMessageFormNet and only ends the refresh indicator.
        user = Util.getUserTO(mContext);

        boolean inited = true;
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(
                    R.layout.dcn_message_system_info_list, container, false);
            // An empty click listener makes the root view clickable, so taps on empty areas are
            // consumed here instead of reaching views underneath.
            mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            inited = false;
        }

        if (!inited) {
            // setupViews must run before the first request, because the request callbacks use
            // mListView and the adapters it creates.
            setupViews();
            getMessageFormNet(1);
        }

        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    /**
     * Looks up the child views, picks the adapter for the mode, and wires the back button, the
     * settings button, pull-to-refresh and bottom-of-list paging.
     */
    private void setupViews() {

        ViewGroup actionBar = (ViewGroup) mContentView.findViewById(R.id.dcn_actionbar);
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(mContext);
        // Uses an image kept locally for a URL stored in shared preferences. If there is none, bg
        // is null and the layout's own background stays.
        Drawable bg = asyncImageLoader.getDrawbleFromLocal(Util
                .getFromSharedPreferences("dj_float_title_pic_url", mContext, null));
        if (bg != null) {
            actionBar.setBackgroundDrawable(bg);
        }
        mBackView = mContentView.findViewById(R.id.dcn_actionbar_close_iv);
        mImageView = (ImageView) mContentView.findViewById(R.id.dcn_message_setting_img);
        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.dcn_message_system_info_list);
        mTextView = (TextView) mContentView.findViewById(R.id.dcn_message_tv_title);

        // Only one of the two adapters is created; the other stays null. The audio completion
        // callback relies on this when it chooses which adapter to refresh.
        if (typeId == 113L) {
            mTextView.setText("当乐公告");
            myAnnouncementAdapter = new MyAnnouncementAdapter();
            mListView.setAdapter(myAnnouncementAdapter);
        } else {

            if (centerMessageTO != null) {
                mTextView.setText(centerMessageTO.getName());
            }
            myDetailMessageAdapter = new MyDetailMessageAdapter();
            mListView.setAdapter(myDetailMessageAdapter);
        }

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // endHandle runs before leaving so that the read-time marker is saved when the
                // screen closes through this button.
                endHandle();
                if (null != floatFragment) {
                    floatFragment.goBackFragment();
                }
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != floatFragment) {
                    floatFragment.addFragment(1002, null);
                }
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh always asks for page 1. When page 1 arrives, mHandler clears the list
                // and refills it.
                getMessageFormNet(1);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // 判断是否滚动到底部
                if (firstVisibleItem != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (loadingPage) {
                        return;
                    }
                    // Compares the total number of loaded rows with PAGE_SIZE. With fewer than 20
                    // rows, the first page came back short and no further page is requested.
                    if ((isSystemMsg() ? nativeMsgs.size() : nativeAnnouncements.size()) < PAGE_SIZE) {
                        return;
                    }
                    requestPageNo = currentPageNo + 1;
                    getMessageFormNet(requestPageNo);

                }
            }
        });
    }

    /**
     * Announcement mode exists only for typeId 113. Every other value, including the default 0, is
     * treated as a message category.
     */
    private boolean isSystemMsg() {
        return typeId != 113L;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category comes from the hosting activity's intent, not from fragment arguments. If
        // the extra is missing, any centerMessageTO set on the public field beforehand is kept.
        Intent intent = getActivity().getIntent();
        CenterMessageTO msgTypeTO = (CenterMessageTO) intent
                .getParcelableExtra(KEY_MESSAGE_TYPE);
        if (msgTypeTO != null) {
            centerMessageTO = msgTypeTO;
        }
        // Created before the early return so that getMessageFormNet can always clear and fill it,
        // even when typeId was never set.
        bussinesses = new ArrayList<Integer>();
        if (Util.getUserTO(mContext) == null || centerMessageTO == null) {
            return;
        }

        typeId = centerMessageTO.getId();
    }

    /**
     * Records pageIndex as requestPageNo first, so that any in-flight response for another page is
     * ignored when it arrives. For example, if page 3 is pending and the user pulls to refresh,
     * page 1 becomes requestPageNo and the late page 3 response fails the pageIndex check.
     * Successful data is handed to mHandler, and errors may load stored data.
     */
    private void getMessageFormNet(final int pageIndex) {
        requestPageNo = pageIndex;
        if (!isSystemMsg()) {
            Uri uri = UriHelper.getListAnnUri(mContext, PAGE_SIZE, pageIndex);
            this.uri = uri;
            // Without a URI nothing is sent and loadingPage is left as it was.
            if (this.uri == null) {
                return;
            }
            loadingPage = true;
            GsonRequest<AnnouncementListTO> request = new GsonRequest<AnnouncementListTO>(
                    1, this.uri.toString(), new Response.Listener<AnnouncementListTO>() {
                        @Override
                        public void onResponse(AnnouncementListTO response) {
                            if (pageIndex != requestPageNo) {
                                return;
                            }
                            // A null or empty response posts nothing, so the list and the page
                            // counter are left as they are; only the refresh indicator stops.
                            if (response != null && response.hasAnnouncements()) {
                                // The page is stored in a field and the message carries pageIndex
                                // in arg1, because mHandler checks the page again before merging.
                                announcements = response.getAnnouncementList();
                                Message message = Message.obtain();
                                message.what = ANN_REQUEST;
                                message.arg1 = pageIndex;
                                mHandler.sendMessage(message);
                            } else {
                                loadingPage = false;
                                mListView.onRefreshComplete();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (pageIndex != requestPageNo) {
                                return;
                            }
                            // loadingPage is cleared before the activity check, so a later scroll
                            // can retry paging even when the screen is going away.
                            loadingPage = false;
                            if (getActivity() == null) {
                                return;
                            }
                            // When rows are already shown, for example because a later page
                            // failed, they are kept and only the refresh indicator stops.
                            if (nativeAnnouncements.size() != 0) {
                                mListView.onRefreshComplete();
                                return;
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The fallback applies only while page 1 is still the
                                    // requested page and the list is empty. It fills the list with
                                    // the announcement list that Util.getAnnouncement returns from
                                    // local storage.
                                    if (requestPageNo == 1 && nativeAnnouncements.size() == 0) {
                                        currentPageNo = requestPageNo;
                                        AnnouncementListTO info = Util.getAnnouncement(mContext);
                                        if (info != null && info.getAnnouncementList() != null) {
                                            nativeAnnouncements.addAll(info.getAnnouncementList());
                                        }
                                        myAnnouncementAdapter.notifyDataSetChanged();
                                    }
                                    mListView.onRefreshComplete();
                                }
                            });
                        }
                    }, null, AnnouncementListTO.class);
            RequestManager.startRequest(mContext, request);

        } else {

            // Cleared and refilled so that the request names exactly one category, the current
            // typeId.
            bussinesses.clear();
            bussinesses.add((int) typeId);
            // Message requests need the user's mid and access token. Without a user, the refresh
            // indicator is stopped and nothing is requested.
            if (user == null) {
                mListView.onRefreshComplete();
                return;
            }
            Uri uri = UriHelper.getNewListMsgUri(mContext, user.getMid(), user.getAccessToken(),
                    PAGE_SIZE, pageIndex, 2, bussinesses);
            this.uri = uri;
            if (this.uri == null) {
                return;
            }
            loadingPage = true;
            GsonRequest<SystemMessageListTO> request = new GsonRequest<SystemMessageListTO>(
                    1, this.uri.toString(), new Response.Listener<SystemMessageListTO>() {
                        @Override
                        public void onResponse(SystemMessageListTO response) {
                            if (pageIndex != requestPageNo) {
                                return;
                            }

                            if (response != null && response.hasMessages()) {
                                msgs = response.getMessageList();
                                Message message = Message.obtain();
                                message.what = SYS_REQUEST;
                                message.arg1 = pageIndex;
                                mHandler.sendMessage(message);
                            } else {
                                loadingPage = false;
                                mListView.onRefreshComplete();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (pageIndex != requestPageNo) {
                                return;
                            }
                            loadingPage = false;

                            if (nativeMsgs.size() != 0) {
                                mListView.onRefreshComplete();
                                return;
                            }

                            if (getActivity() == null) {
                                return;
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rebuilds the SystemMessageTO wrappers from the MessageTO
                                    // rows stored for this category, which mHandler wrote there
                                    // after earlier successful loads. Adding msgTemp before
                                    // setMessage is harmless because the list holds the same
                                    // object.
                                    if (requestPageNo == 1 && nativeMsgs.size() == 0) {
                                        currentPageNo = requestPageNo;
                                        DatabaseUtil databaseUtil = DatabaseUtil
                                                .getInstance(mContext);
                                        List<MessageTO> msgList = databaseUtil
                                                .getSystemMsgById(String.valueOf(typeId));
                                        for (int i = 0; i < msgList.size(); i++) {
                                            SystemMessageTO msgTemp = new SystemMessageTO();
                                            nativeMsgs.add(msgTemp);
                                            msgTemp.setMessage(msgList.get(i));
                                        }
                                        myDetailMessageAdapter.notifyDataSetChanged();
                                    }
                                    mListView.onRefreshComplete();
                                }
                            });
                        }
                    }, null, SystemMessageListTO.class);
            RequestManager.startRequest(mContext, request);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that constructs the fragment. The arg1 check drops a page that was superseded after its
     * message was posted. For example, page 2 posted and then a refresh requested page 1: arg1 2
     * != 1, so the message is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != requestPageNo) {
                return;
            }
            loadingPage = false;
            switch (msg.what) {
                case SYS_REQUEST:
                    SystemMessageTO tempMsg = null;
                    currentPageNo = requestPageNo;
                    // Page 1 replaces the whole list. The first entry of the new page is also
                    // passed to setReadMessage to record the category's read state.
                    if (requestPageNo == 1) {
                        if (msgs != null || msgs.size() != 0) {
                            tempMsg = msgs.get(0);
                        }
                        setReadMessage(tempMsg);
                        nativeMsgs.clear();
                    }
                    nativeMsgs.addAll(msgs);
                    myDetailMessageAdapter.notifyDataSetChanged();
                    // 保存到数据库
                    DatabaseUtil databaseUtil = DatabaseUtil.getInstance(mContext);
                    // After merging, the whole nativeMsgs list, with every page loaded so far,
                    // replaces the rows stored for this category. The offline fallback and
                    // endHandle read those stored rows.
                    databaseUtil.replaceSystemMsgById(nativeMsgs, String.valueOf(typeId));
                    mListView.onRefreshComplete();
                    break;
                // Announcements are only merged into the list; this branch does not write them to
                // the database.
                case ANN_REQUEST:
                    currentPageNo = requestPageNo;
                    if (requestPageNo == 1) {
                        nativeAnnouncements.clear();
                    }
                    nativeAnnouncements.addAll(announcements);
                    myAnnouncementAdapter.notifyDataSetChanged();

                    mListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Stores the given message's id as the category's read status and then marks the category as
     * read, both through MessageHelper. msg and its message must be non-null.
     */
    public void setReadMessage(SystemMessageTO msg) {
        MessageHelper.setMessageTypeReadStatus(mContext, typeId, msg.getMessage().getId());
        MessageHelper.setMessageRead(mContext, typeId, true);
    }

    /**
     * Builds the rows for message mode from nativeMsgs. isEnabled returns false for every row, so
     * the ListView's own item click and selection never fire; taps are handled by listeners set on
     * each row's views.
     */
    class MyDetailMessageAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        @Override
        public int getCount() {
            return nativeMsgs.size();
        }

        @Override
        public Object getItem(int position) {
            return nativeMsgs.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final MessageTO mMessageTO = nativeMsgs.get(position).getMessage();
            boolean isUnReadMsg = false;
            if (!mMessageTO.isReaded()) {
                long msgTime = mMessageTO.getPublishTime();
                long localTimeTag = Util.getFromSharedPreferences(
                        HAVE_READ_TIME_TAG + typeId, mContext, 0L);
                if (msgTime < localTimeTag) {
                    isUnReadMsg = false;
                } else if (msgTime == localTimeTag) {
                    isUnReadMsg = true;
                } else {
                    isUnReadMsg = true;
                }
            }

            ViewHolder holder = null;
            View view = null;
            // View holder pattern: a row is inflated and its children are looked up only when no
            // recycled view is offered. Later calls reuse the holder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = LayoutInflater.from(mContext);
                view = mInflater.inflate(R.layout.dcn_message_system_info_item, null);
                holder.mContent = (TextView) view.findViewById(R.id.dcn_detail_message_content);
                holder.mTitle = (TextView) view.findViewById(R.id.dcn_detail_message_title);
                holder.mDate = (TextView) view.findViewById(R.id.dcn_detail_message_date);
                holder.mIcon = (CircleRoundImageView) view.findViewById(R.id.dcn_detail_message_icon);
                holder.mCheckDetail = (TextView) view.findViewById(R.id.dcn_detail_message_check);
                holder.mediaLayout = view.findViewById(R.id.dcn_message_media_ll);
                holder.mediaIcon = (ImageView) view.findViewById(R.id.dcn_message_media_iv);
                holder.mediaDuration = (TextView) view.findViewById(R.id.dcn_message_media_duration);
                holder.mediaFileSize = (TextView) view.findViewById(R.id.dcn_message_media_file_size);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            if (centerMessageTO == null || centerMessageTO.getIcon() == null) {// 没有给定图片资源则用系消系统
                holder.mIcon
                        .setImageResource(R.drawable.dcn_message_system_message);
            } else {
                BitmapBinder.bindNetImage(mContext, holder.mIcon,
                        centerMessageTO.getIcon(), R.drawable.dcn_logo, false);
            }

            holder.mTitle.setText(mMessageTO.getTitle());
            // loadWebView tags the TextView with the HTML string. The plain-text branch clears the
            // tag, so a pending image load for content previously bound to this recycled row fails
            // its tag check and cannot overwrite the new text.
            if (mMessageTO.getContentHtml() != null) {
                loadWebView(holder.mContent, mMessageTO.getContentHtml());

            } else {
                holder.mContent.setTag(null);
                holder.mContent.setText(mMessageTO.getContentText());
            }

            holder.mTitle.setTextColor(Color.parseColor("#666666"));
            holder.mContent.setTextColor(Color.parseColor("#666666"));
            holder.mDate.setText(getDateString(mMessageTO.getStartTime()));

            // Media type 1 gets the audio controls and 2 the video controls; both hide the detail
            // link. Any other value hides the media area and shows the detail link only when the
            // message has a URL, using INVISIBLE so the row keeps its height.
            if (mMessageTO.getMediaType() == 1) {
                setupAudioDetailView(holder, mMessageTO);
            } else if (mMessageTO.getMediaType() == 2) {
                setupVideoDetailView(holder, mMessageTO);
            } else {
                holder.mediaLayout.setVisibility(View.GONE);

                if (TextUtils.isEmpty(mMessageTO.getUrl())) {
                    holder.mCheckDetail.setVisibility(View.INVISIBLE);
                } else {
                    holder.mCheckDetail.setVisibility(View.VISIBLE);
                    holder.mCheckDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != floatFragment) {
                                floatFragment.openWebView("", mMessageTO.getUrl(), "");
                            }
                        }
                    });
                    holder.mCheckDetail.setText(R.string.dcn_announcement_view_detail);
                }
            }

            final ViewHolder mHolder = holder;
            // Long pressing copies the text to the clipboard and shows a toast. Returning false
            // leaves the long click unconsumed, so other long-click handling on the view can still
            // run.
            holder.mContent.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (!TextUtils.isEmpty(mHolder.mContent.getText())) {
                        ClipboardManager clip = (ClipboardManager) mContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(mHolder.mContent.getText());
                        Util.showToast(mContext, "消息内容已复制到粘贴板!");
                    }
                    return false;
                }
            });

            holder.mTitle.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (!TextUtils.isEmpty(mHolder.mTitle.getText())) {

                        ClipboardManager clip = (ClipboardManager) mContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(mHolder.mTitle.getText());
                        Util.showToast(mContext, "消息内容已复制到粘贴板!");
                    }
                    return false;
                }
            });

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SystemMessageTO temp = nativeMsgs.get(position);
                    MessageTO message = temp.getMessage();

                    if (typeId != 113) {
                        message.isReaded();
                    }
                }
            };

            view.setOnClickListener(listener);

            holder.mTitle.setOnClickListener(listener);
            holder.mContent.setOnClickListener(listener);

            return view;
        }
    }

    /**
     * Saves the read-time marker before the base class handles the back press.
     */
    @Override
    public boolean onBackPressed() {
        endHandle();
        return super.onBackPressed();
    }

    /**
     * In message mode, saves the publish time of the first stored row for the category as the read
     * marker. The adapter compares message publish times against this marker. If no rows are
     * stored, the current haveReadTimeTag is saved unchanged, which is 0 the first time.
     */
    private void endHandle() {
        if (typeId != 113L) {
            DatabaseUtil databaseUtil = DatabaseUtil.getInstance(mContext);
            List<MessageTO> msgList = databaseUtil
                    .getSystemMsgById(String.valueOf(typeId));
            if (msgList.size() > 0) {

                haveReadTimeTag = msgList.get(0).getPublishTime();
            }
            Util.sharedPreferencesSave(HAVE_READ_TIME_TAG + typeId,
                    haveReadTimeTag, mContext);
        }
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the device's default time zone; for
     * example, 0 becomes "1970-01-01 00:00" under UTC. A new formatter is built on each call
     * because SimpleDateFormat is not thread-safe. It returns null only if formatting throws.
     */
    private String getDateString(long ms) {
        try {
            Date date = new Date(ms);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the rows for announcement mode from nativeAnnouncements, using the same item layout
     * and ViewHolder as the message adapter. Every row shows the fixed announcement icon. Only the
     * title has a copy action, and its long click returns true, so the event is consumed.
     */
    class MyAnnouncementAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        @Override
        public int getCount() {
            return nativeAnnouncements.size();
        }

        @Override
        public Object getItem(int position) {
            return nativeAnnouncements.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new ViewHolder();
                mInflater = LayoutInflater.from(mContext);
                view = mInflater.inflate(R.layout.dcn_message_system_info_item, null);
                holder.mContent = (TextView) view.findViewById(R.id.dcn_detail_message_content);
                holder.mTitle = (TextView) view.findViewById(R.id.dcn_detail_message_title);
                holder.mDate = (TextView) view.findViewById(R.id.dcn_detail_message_date);
                holder.mIcon = (CircleRoundImageView) view.findViewById(R.id.dcn_detail_message_icon);
                holder.mCheckDetail = (TextView) view.findViewById(R.id.dcn_detail_message_check);
                holder.mediaLayout = view.findViewById(R.id.dcn_message_media_ll);
                holder.mediaIcon = (ImageView) view.findViewById(R.id.dcn_message_media_iv);
                holder.mediaDuration = (TextView) view.findViewById(R.id.dcn_message_media_duration);
                holder.mediaFileSize = (TextView) view.findViewById(R.id.dcn_message_media_file_size);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            final MessageTO mAnnouncement = nativeAnnouncements.get(position);
            holder.mIcon.setImageResource(R.drawable.dcn_message_announcement);
            holder.mTitle.setText(mAnnouncement.getTitle());
            // Uses the same tag handling as the message adapter, so a recycled row switching to
            // plain text cancels any pending HTML image result for it.
            if (mAnnouncement.getContentHtml() != null) {
                loadWebView(holder.mContent, mAnnouncement.getContentHtml());
            } else {
                holder.mContent.setTag(null);
                holder.mContent.setText(mAnnouncement.getContentText());
            }
            holder.mTitle.setTextColor(Color.parseColor("#666666"));
            holder.mContent.setTextColor(Color.parseColor("#666666"));
            holder.mDate.setText(getDateString(mAnnouncement.getStartTime()));

            if (mAnnouncement.getMediaType() == 1) {
                setupAudioDetailView(holder, mAnnouncement);
            } else if (mAnnouncement.getMediaType() == 2) {
                setupVideoDetailView(holder, mAnnouncement);
            } else {
                holder.mediaLayout.setVisibility(View.GONE);

                if (TextUtils.isEmpty(mAnnouncement.getUrl())) {
                    holder.mCheckDetail.setVisibility(View.INVISIBLE);
                } else {
                    holder.mCheckDetail.setVisibility(View.VISIBLE);
                    holder.mCheckDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != floatFragment) {
                                floatFragment.openWebView("", mAnnouncement.getUrl(), "");
                            }
                        }
                    });
                    holder.mCheckDetail.setText(R.string.dcn_announcement_view_detail);
                }
            }

            final ViewHolder mHolder = holder;
            holder.mTitle.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clip = (ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(mHolder.mTitle.getText());
                    Util.showToast(mContext, "消息内容已复制到粘贴板!");
                    return true;
                }
            });
            return view;
        }
    }

    private void announcementSaveDatabase(List<AnnouncementDetailTO> announcementList) {
        List<SystemMessageTO> msgList = new ArrayList<SystemMessageTO>();
        for (int i = 0; i < announcementList.size(); i++) {
            SystemMessageTO msgTemp = new SystemMessageTO();
            MessageTO message = new MessageTO();
            message.setBusinessCategory(113);
            message.setUrl(announcementList.get(i).getUrl());
            message.setTitle(announcementList.get(i).getTitle());
            message.setContentText(announcementList.get(i).getContentTXT());
            message.setContentHtml(announcementList.get(i).getContentHTML());
            message.setPublishTime(announcementList.get(i).getStartTime());
            msgTemp.setMessage(message);
            msgList.add(msgTemp);
        }
        DatabaseUtil databaseUtil = DatabaseUtil.getInstance(mContext);
        databaseUtil.replaceSystemMsgById(msgList, String.valueOf(113));
    }

    /**
     * Shared by both adapters because they inflate the same item layout; each recycled view
     * carries one of these in its tag.
     */
    class ViewHolder {
        TextView mContent;
        TextView mTitle;
        TextView mDate;
        TextView mCheckDetail;
        CircleRoundImageView mIcon;
        View mLine;
        View mediaLayout;
        ImageView mediaIcon;
        TextView mediaDuration;
        TextView mediaFileSize;
    }

    /**
     * Sets up the media area for a video. Without a media URL, the area is hidden. Otherwise a tap
     * on the play icon opens FloatVideoFragment with the URL, title and file size, and the
     * duration and file size are shown.
     */
    private void setupVideoDetailView(ViewHolder holder, final MessageTO mAnnouncement)
    {
        holder.mCheckDetail.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(mAnnouncement.getMediaUrl()))
        {
            holder.mediaLayout.setVisibility(View.GONE);
            return;
        }

        holder.mediaLayout.setVisibility(View.VISIBLE);
        holder.mediaIcon.setBackgroundResource(R.drawable.dcn_message_vidio_bg);
        holder.mediaIcon.setImageResource(R.drawable.dcn_message_video_play);
        holder.mediaIcon.setScaleType(ImageView.ScaleType.CENTER);
        int padding = Util.dip2px(mContext, 4.0F);
        // Only the left side is padded, by 4dp, which nudges the play glyph to the right inside
        // its background.
        holder.mediaIcon.setPadding(padding, 0, 0, 0);
        holder.mediaIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FloatVideoFragment.open(getActivity(), mAnnouncement.getMediaUrl(), mAnnouncement.getTitle(),
                        mAnnouncement.getFileSize());
            }
        });
        holder.mediaDuration.setText(Util.getDurationString(mAnnouncement.getDuration()));
        holder.mediaFileSize.setVisibility(View.VISIBLE);
        holder.mediaFileSize.setText(Formatter.formatFileSize(mContext, mAnnouncement.getFileSize()));
    }

    /**
     * Sets up the media area for audio. The animation state is matched to whether SoundUtil is
     * currently playing this message's cache file, so a recycled row shows the right state. A tap
     * either stops playback or downloads the file to that path and plays it.
     */
    private void setupAudioDetailView(ViewHolder holder, final MessageTO mAnnouncement)
    {
        holder.mCheckDetail.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(mAnnouncement.getMediaUrl()))
        {
            holder.mediaLayout.setVisibility(View.GONE);
            return;
        }

        holder.mediaLayout.setVisibility(View.VISIBLE);
        holder.mediaIcon.setBackgroundResource(R.drawable.dcn_message_audio_bg);
        holder.mediaIcon.setImageResource(R.drawable.dcn_message_sound);
        holder.mediaIcon.setScaleType(ImageView.ScaleType.FIT_START);
        int padding = Util.dip2px(mContext, 8.0F);
        // For example, on a density of 2 the 8dp padding is 16px, which gives 24px on the left and
        // 16px on the other sides.
        holder.mediaIcon.setPadding(padding + padding / 2, padding, padding, padding);
        // The cast requires the dcn_message_sound resource to be an AnimationDrawable.
        // selectDrawable(0) is used after stop to show the first, resting frame.
        final AnimationDrawable anim = (AnimationDrawable) holder.mediaIcon.getDrawable();
        final FileDownloader downloader = FileDownloader.getInstance();
        // The cache path is derived from the message id, so the isPlaying checks here and in the
        // click handler refer to the same file the download writes.
        final String cacheFilePath = downloader.getDownloadFilePathWithName(mAnnouncement.getId());
        if (SoundUtil.isPlaying(cacheFilePath)) {
            anim.start();
        } else {
            anim.stop();
            anim.selectDrawable(0);
        }

        holder.mediaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SoundUtil.isPlaying(cacheFilePath)) {
                    SoundUtil.stopSound();
                    anim.stop();
                    anim.selectDrawable(0);
                } else {
                    final DownloadFile downloadFile = new DownloadFile();
                    downloadFile.downloadUrl = mAnnouncement.getMediaUrl();
                    downloadFile.fileSize = mAnnouncement.getFileSize();
                    downloadFile.savePath = cacheFilePath;
                    downloader.startDownload(downloadFile, new IDownloadListener() {

                        @Override
                        public void onProgressUpdate(long totalSize, long downloadSize) {
                        }

                        @Override
                        public void onDownloadSuccess(final String filePath) {
                            // Download callbacks can arrive after the screen has closed, so UI
                            // work is skipped once there is no live activity.
                            if (getActivity() == null || getActivity().isFinishing())
                                return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Playback is started on the UI thread. Its completion
                                    // callback stops the animation and refreshes whichever adapter
                                    // this mode created, so every row updates its playing state.
                                    SoundUtil.playSoundFromFile(mContext, filePath,
                                            new SoundUtil.OnCompletionListener() {

                                                @Override
                                                public void onCompletion() {
                                                    SoundUtil.stopSound();
                                                    anim.stop();
                                                    anim.selectDrawable(0);
                                                    if (myAnnouncementAdapter != null) {
                                                        myAnnouncementAdapter
                                                                .notifyDataSetChanged();
                                                    } else if (myDetailMessageAdapter != null) {
                                                        myDetailMessageAdapter
                                                                .notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                    anim.start();
                                }
                            });
                        }

                        @Override
                        public void onDownloadError(int errorCode) {
                            if (getActivity() == null || getActivity().isFinishing())
                                return;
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

        holder.mediaDuration.setText(Util.getDurationString(mAnnouncement.getDuration()));
        holder.mediaFileSize.setVisibility(View.GONE);
    }

    /**
     * Sets the plain parsed text at once, then parses the HTML again on a background thread so
     * each embedded image can be downloaded synchronously by the ImageGetter; the finished text
     * replaces the first version on the view's thread unless the view has since been bound to
     * other content.
     */
    public void loadWebView(final TextView textView, final String contentHtml) {
        // The tag holds this exact String object. The check in the posted runnable compares by
        // reference, so any later binding of this view, even to equal text from another object,
        // makes the background result obsolete.
        textView.setTag(contentHtml);
        textView.setText(Html.fromHtml(contentHtml));
        // The first pass runs without an image getter, so text and links appear at once while the
        // images load.
        textView.setMovementMethod(new MyLinkMovementMethod(floatFragment));
        // 后台线程加载内容中的图片,再替换链接的点击处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final SpannableStringBuilder sp = (SpannableStringBuilder) Html.fromHtml(contentHtml,
                        new Html.ImageGetter() {

                            @Override
                            public Drawable getDrawable(String source) {
                                InputStream is = null;
                                try {
                                    is = (InputStream) new URL(source).getContent();
                                    Drawable d = Drawable.createFromStream(is, "src");
                                    // Images are scaled to the view width minus 15dp while keeping
                                    // their aspect ratio. For example, a 600px-wide view at
                                    // density 2 gives w = 570, and a 200×100 image gets h = 100 *
                                    // 570 / 200 = 285, with its top set at -57, which is 20% of h.
                                    int w = textView.getWidth() - Util.dip2px(mContext, 15.0F);
                                    int h = d.getIntrinsicHeight() * w / d.getIntrinsicWidth();

                                    d.setBounds(0, -(int) (h * 0.2), w, h);
                                    is.close();
                                    return d;
                                } catch (Exception e) {
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    return null;
                                }
                            }
                        }, null);

                // For each URLSpan, an extra ClickableSpan is added over the same range that opens
                // the link through floatFragment.openWebView. The original URLSpan is kept, so the
                // span that handles a tap depends on MyLinkMovementMethod.
                Object[] objs = sp.getSpans(0, sp.length(), Object.class);
                for (int i = 0; i < objs.length; i++) {
                    if (objs[i] instanceof URLSpan) {
                        final URLSpan urlSpan = (URLSpan) objs[i];
                        int start = sp.getSpanStart(urlSpan);
                        int end = sp.getSpanEnd(urlSpan);

                        ClickableSpan cs = new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                if (null != floatFragment) {
                                    floatFragment.openWebView("", urlSpan.getURL(), "");
                                }
                            }
                        };
                        sp.setSpan(cs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                }
                // The text must be set on the view's own thread, so the finished spans are posted
                // to the view rather than set from this worker thread.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (textView.getTag() != contentHtml) {
                            return;
                        }
                        textView.setText(sp);
                        MyLinkMovementMethod methodLm = new MyLinkMovementMethod(floatFragment);
                        textView.setMovementMethod(methodLm);
                    }
                });
            }
        }).start();
    }

    /**
     * Stops any audio started from these rows so that playback does not continue after the list
     * and its animations are gone.
     */
    @Override
    public void onDestroyView() {
        SoundUtil.stopSound();
        super.onDestroyView();
    }
}
