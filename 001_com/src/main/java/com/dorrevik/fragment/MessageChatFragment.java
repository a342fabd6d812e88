/*
 * Shows one chat session as a pull-to-refresh list, backed by a list kept newest-first and drawn
 * in reverse so the newest message sits at the bottom. Pages of messages arrive from a JSON
 * request and are handed to mHandler. That handler either merges the newest page at the newest end
 * or appends an older page at the oldest end. The newest page is fetched on open and every 30
 * seconds by a Timer, and older pages after a pull. Page 1 is also written to the local database,
 * which is read back when a request fails and nothing is held yet. Sending shows the text locally
 * at once and then posts it.
 */
package com.dorrevik.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.android.volley.toolbox.StringRequest;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.SiteMessageDetailListTO;
import com.dorrevik.data.to.SiteMessageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.helper.MessageHelper;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.download.AsyncImageLoader;
import com.dorrevik.widget.pulltorefresh.PullToRefreshBase;
import com.dorrevik.widget.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A BaseFragment built with its container; navigation and web views go through the inherited
 * floatFragment when it is set.
 */
public class MessageChatFragment extends BaseFragment {
    /**
     * Items per requested page; the overlap trimming in the HANDLER_MESSAGE_CHAT_TOP case and the
     * page number in onRefresh both assume pages of exactly this size.
     */
    private final static int PAGE_SIZE = 10;
    public final static int MESSAGE_UPDATE_INTERVAL = 30 * 1000;//消息更新频率
    public final static int MESSAGE_DISPLAY_INTERVAL = 3* 60 * 1000;//消息显示时间间隔
    /**
     * Profile page prefix; a mid is appended when an avatar is tapped.
     */
    public static final String messageChatIconUrl = "https://i.d.cn/space/";
    /**
     * Message codes for mHandler: TOP appends an older page after a pull, BOTTOM merges the newest
     * page.
     */
    private final static int HANDLER_MESSAGE_CHAT_TOP = 0;
    private final static int HANDLER_MESSAGE_CHAT_BOTTOM = 1;
    /**
     * Values stored through setSendTag; the adapter picks the mine or the other half of a row from
     * them.
     */
    private final static int MINE = 0;
    private final static int OTHER = 1;
    private ViewGroup mContentView;
    private EditText mInputMessage;
    private Button mSend;
    private LinearLayout backLinearLayout;
    /**
     * All held messages, newest at index 0; shared with MyChatAdapter, which reads it in reverse.
     */
    private List<SiteMessageDetailListTO> messageChats;
    /**
     * The page most recently handed to mHandler, filtered before it is merged.
     */
    private List<SiteMessageDetailListTO> messagePageChats;
    /**
     * Session being shown, read from the activity intent under MESSAGE_CHAT_TO; its session id
     * keys both the requests and the database cache.
     */
    private CenterMessageTO messageTo;
    private PullToRefreshListView mListView;
    private MyChatAdapter myChatAdapter;
    private TextView mTitle;
    public final static String MESSAGE_CHAT_TO = "MESSAGE_CHAT_TO";
    private ImageView mImageView;
    private Intent intent;
    private Uri uri;
    /**
     * Signed-in user; its mid decides which messages count as MINE.
     */
    private UserTO user;
    /** 获取消息列表的页码 */
    private int pageNo = 1;
    /**
     * Handler created with the fragment, so merges into messageChats and adapter updates run on
     * its thread; messages arriving after the fragment has lost its activity are dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_MESSAGE_CHAT_BOTTOM:
                    messagePageChats = (List<SiteMessageDetailListTO>) msg.obj;
                    setMessageSenderTag(messagePageChats);
                    //查询出罗表中和网络接口中具有相同消息ID的对象
                    if(messageChats.size()>0){
                        // Find the newest held message that has a server id; locally sent items
                        // carry none, so they are skipped.
                        String firstHeldObjId = null;
                        for(int j=0;j<messageChats.size()&&firstHeldObjId==null;j++){
                            firstHeldObjId = messageChats.get(j).getObjId();
                        }
                        List<SiteMessageDetailListTO> temp = new ArrayList<SiteMessageDetailListTO>();
                        // Keep page items newer than that message, stopping at the first match.
                        // Example: held C,B,A and page E,D,C,B gives E,D. If no held message has
                        // an id nothing is kept; if the page has no match all of it is kept.
                        for(int i=0;i<messagePageChats.size();i++){
                            if(messagePageChats.get(i).getObjId().equals(firstHeldObjId)){
                                break;
                            }
                            if(firstHeldObjId!=null){
                                temp.add(messagePageChats.get(i));
                            }
                        }
                        messagePageChats=temp;

                    }

                    // Prepend at index 0, the newest end, which the adapter draws at the bottom.
                    if(messagePageChats.size()!=0){
                        messageChats.addAll(0, messagePageChats);
                        myChatAdapter.notifyDataSetChanged();
                        scrollMyListViewToBottom();
                    }

                    // Ends the pull indicator even when nothing new arrived.
                    mListView.onRefreshComplete();
                    break;
                case HANDLER_MESSAGE_CHAT_TOP:
                    messagePageChats = (List<SiteMessageDetailListTO>) msg.obj;
                    setMessageSenderTag(messagePageChats);
                    // A pull requests page size/10+1, so a partly filled last page is fetched
                    // again; its first size%10 items are taken as already held and dropped.
                    // Example: 23 held asks page 3 and drops its first 3 items.
                    if(messageChats.size()%PAGE_SIZE!=0){
                        int overlapCount = messageChats.size()%PAGE_SIZE;
                        for(int i =0;i<overlapCount&&!messagePageChats.isEmpty();i++){
                            messagePageChats.remove(0);
                        }
                    }
                    // Older messages go at the end of the list, which the adapter draws at the
                    // top.
                    messageChats.addAll(messagePageChats);

                    myChatAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete();
                    // Position 0 is the oldest row shown.
                    scrollMyListViewToTop();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Tags each message MINE when its sender mid equals the signed-in user's mid, otherwise OTHER;
     * user must already be loaded, as getNessaryData does.
     */
    private void setMessageSenderTag(List<SiteMessageDetailListTO> messageChats) {
        for (int i = 0; i < messageChats.size(); i++) {
            long senderMid = messageChats.get(i).getSenderMid();
            if( senderMid== user.getMid()){
                //赋予我的消息类型
            	messageChats.get(i).setSendTag(MINE);
            }else{
                //赋予别人的消息类型
            	messageChats.get(i).setSendTag(OTHER);
            }
		}
    }

    public MessageChatFragment(IDialogFragmentContainer contanier) {
        super(contanier);
    }
    /**
     * Started in setupViews to poll page 1 every MESSAGE_UPDATE_INTERVAL; onBackPressed is the
     * only place that cancels it.
     */
    Timer updateTimer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads the user on every call and the list and session only if unset; it must run before
        // setupViews, which reads messageTo and messageChats.
        getNessaryData();
        // The view is inflated once and reused when the fragment is shown again.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.dcn_message_chat_list, container, false);
            // An empty listener makes the root clickable, so taps on blank areas stop at this
            // view.
            mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            setupViews();
           
        }
        // A reused view may still be attached to its previous parent and must be detached before
        // being returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
		// Every creation fetches the newest page, merged at the newest end.
		getSiteMessageTO(1,HANDLER_MESSAGE_CHAT_BOTTOM);

		
        return mContentView;
    }
    
    private void scrollMyListViewToBottom() {
       // The last adapter position is the newest message because the adapter reverses the list.
       mListView.getRefreshableView().setSelection( myChatAdapter.getCount() - 1);
    }

	private void scrollMyListViewToTop() {
		 mListView.getRefreshableView().setSelection(0);
    }

	/**
	 * Ends the pull indicator through mHandler, so it runs on the handler's thread whichever
	 * thread the callback came from.
	 */
	private void completeRefresh() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}
 
	/**
	 * Keeps an existing list and session across view re-creation; the user is re-read each time
	 * and may be null, which getView covers by reading the database.
	 */
	private void getNessaryData() {
		if(messageChats==null){
			messageChats = new ArrayList<SiteMessageDetailListTO>();
		}
		if(messageTo==null){
			Intent intent = getActivity().getIntent();
			messageTo = intent.getParcelableExtra(MESSAGE_CHAT_TO);
		}
		user = Util.getUserTO(mContext);
	}
	/**
	 * Formats epoch milliseconds as year-month-day hour:minute; returns null if formatting throws.
	 */
	private String getDateString(long date){
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Requests one page of the session's messages and routes a non-empty successful page to
	 * mHandler under the given code. A null reply, a code other than 2000 or an empty page only
	 * ends the pull indicator.
	 */
	private void getSiteMessageTO(final int pageNo,final int handler) {
		Uri uri = UriHelper.querySiteMessageUri(mContext, pageNo, PAGE_SIZE,
				0, 0, messageTo.getSession_id(), user.getAccessToken(),
				user.getMid());
		GsonRequest<SiteMessageTO> mRequest = new GsonRequest<SiteMessageTO>(
				0, uri.toString(), new Response.Listener<SiteMessageTO>() {

					@Override
					public void onResponse(SiteMessageTO response) {
						if (response != null
								&& response.getCode().equals("2000")) {
                            if(response.getRes().getDatas().size()==0){
                                completeRefresh();
                                return;
                            }
							List<SiteMessageDetailListTO> datas = response.getRes().getDatas();
							Message msg = mHandler.obtainMessage();
							msg.what = handler;
							msg.obj = datas;
							mHandler.sendMessage(msg);
							// Only page 1 replaces the database copy of the session, so the cache
							// holds the newest page.
							if(pageNo==1){
								DatabaseUtil.getInstance(mContext).replaceSiteMessageList(
										datas,messageTo.getSession_id());
							}
						} else {
							completeRefresh();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
                        // With nothing shown yet, fall back to the cached session messages, added
                        // on the UI thread.
                        if(messageChats.size()==0&&getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                            messageChats.addAll(DatabaseUtil.getInstance(mContext)
                                    .getAllSiteMessage(messageTo.getSession_id()));
                            myChatAdapter.notifyDataSetChanged();
                                }
                            });
                        }
						completeRefresh();
						LogUtil.i("com.dorrevik","getSiteMessageTO onFailure");
					}

				}, null, SiteMessageTO.class);
		RequestManager.startRequest(mContext, mRequest);
	}

    /**
     * Binds views, listeners, the adapter and the poll timer; it runs once per inflated view, so
     * one timer is started per inflation.
     */
    private void setupViews() {
    	ViewGroup actionbar = (ViewGroup) mContentView.findViewById(R.id.dcn_actionbar);
    	
    	//读取标题栏背景图片的地址
		Drawable dra = new AsyncImageLoader(mContext).getDrawbleFromLocal(
				Util.getFromSharedPreferences("dj_float_title_pic_url", mContext, null));
		// The title bar keeps its layout background unless a locally cached image exists for the
		// saved URL.
		if(dra!=null){
			actionbar.setBackgroundDrawable(dra);
		}
        mImageView = (ImageView) mContentView
                .findViewById(R.id.dcn_message_setting_img);
        backLinearLayout = (LinearLayout) mContentView
                .findViewById(R.id.dcn_message_ll_back);
        mListView = (PullToRefreshListView) mContentView
                .findViewById(R.id.dcn_message_chat_list);
        mTitle = (TextView) mContentView.findViewById(R.id.dcn_message_tv_title);
        mSend = (Button) mContentView.findViewById(R.id.dcn_message_sendMessage);
        mInputMessage = (EditText) mContentView.findViewById(R.id.dcn_message_chat_text);
        if(messageTo!=null){
            mTitle.setText(messageTo.getName());
        }else{
            mTitle.setText("系统标题");
        }

        // Styles the send button for the input as it stands before any typing.
        changeButtonBg();
        myChatAdapter = new MyChatAdapter(messageChats);
        mListView.setAdapter(myChatAdapter);
        // After 300 ms, passes true to the read-state helper for this session.
        mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setReadMessage(true);
			}
		}, 300);
        backLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (floatFragment != null) {
                    floatFragment.goBackFragment();
                }
            }
        });

        // Asks the container to add fragment 1002 with no arguments.
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (floatFragment != null) {
                    floatFragment.addFragment(1002, null);
                }
            }
        });
        mSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field only restyles the button; otherwise the text appears at once as a
                // MINE item at index 0, the bottom row, and is then posted.
                final String sendString = mInputMessage.getText().toString();
                if(TextUtils.isEmpty(mInputMessage.getText())){
                    mSend.setTextColor(Color.GRAY);
                    mSend.setBackgroundResource(R.drawable.dcn_message_button);
                }else{
                    mSend.setTextColor(Color.WHITE);
                    mSend.setBackgroundResource(R.drawable.dcn_message_numbers);
                    // Clearing the field fires the TextWatcher, whose changeButtonBg call sets the
                    // button back to its empty style.
                    mInputMessage.setText("");
                    SiteMessageDetailListTO model = new SiteMessageDetailListTO();
                    model.setSendTag(MINE);
                    model.setContent(sendString);
                    messageChats.add(0, model);
                    myChatAdapter.notifyDataSetChanged();
                    scrollMyListViewToBottom();
                    // Recipient is the session's sender mid and name; the local item has no object
                    // id, so later BOTTOM merges skip it when looking for overlap.
                    uri = UriHelper.sendSiteMessageUri(mContext, user.getMid(),user.getNickname(),messageTo.getSender_mid(), messageTo.getName(),sendString, user.getAccessToken(),user.getMid());
                    // The reply body is ignored and failures are only logged; the local item stays
                    // either way.
                    StringRequest mRequest = new StringRequest(StringRequest.Method.POST,
                            uri.toString(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.e(error.toString());
                        }
                    });
                    RequestManager.startRequest(mContext, mRequest);
                }

			}
		});
        mInputMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //改变发送按钮的背景
                changeButtonBg();
            }
        });
        // A pull loads the page after the held messages; with no network it only ends the
        // indicator and scrolls to the top.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

	                 @Override
                     public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                             if(Util.checkNet(mContext)){
                                 // Literal 10 matches PAGE_SIZE; 20 held gives page 3, and so does
                                 // 25.
                                 pageNo = messageChats.size() / 10 + 1;
                                 getSiteMessageTO(pageNo,HANDLER_MESSAGE_CHAT_TOP);
                             }else{
                                 mListView.onRefreshComplete();
                                 scrollMyListViewToTop();
                             }

			}
		});
        // The timer task runs on the timer's own thread; its results reach the list only through
        // mHandler's BOTTOM case.
        updateTimer = new Timer();
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getSiteMessageTO(1,HANDLER_MESSAGE_CHAT_BOTTOM);
            }
        }, MESSAGE_UPDATE_INTERVAL, MESSAGE_UPDATE_INTERVAL);
    }
    /**
     * Forwards the read flag for this session to MessageHelper.
     */
    public void setReadMessage(boolean is) {
		MessageHelper.setChatMessageRead(mContext, messageTo, is);
	}
    @Override
    public boolean onBackPressed() {
        if(updateTimer!=null){
            updateTimer.cancel();
        }
        setReadMessage(false);
        return super.onBackPressed();

    }

    /**
     * Gray text on dcn_message_button when the field is empty, white text on dcn_message_numbers
     * otherwise.
     */
    private void changeButtonBg() {
        if(TextUtils.isEmpty(mInputMessage.getText())){
            mSend.setTextColor(Color.GRAY);
            mSend.setBackgroundResource(R.drawable.dcn_message_button);
        }else{
            mSend.setTextColor(Color.WHITE);
            mSend.setBackgroundResource(R.drawable.dcn_message_numbers);
        }
    }
    /**
     * Draws messageChats in reverse: position p shows element size-1-p, so index 0, the newest, is
     * the last row. times holds a timestamp per position, or 0 to hide it.
     */
    class MyChatAdapter extends BaseAdapter {
        private List<SiteMessageDetailListTO> datas;
        LayoutInflater mInflater;
        /*维护需要显示的时间序列数组*/
        private long[] times;
        private SiteMessageDetailListTO siteMessageDetailListTO;

        public MyChatAdapter(List<SiteMessageDetailListTO> list) {
            datas = list;
            initTime();
        }
        @Override
        public int getCount() {
            return datas.size();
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
        public View getView(final int position, View contentView, ViewGroup parent) {
            // Falls back to the first stored user when none was loaded, since avatars and the MINE
            // tap need it.
            if (user == null) {
                user = DatabaseUtil.getInstance(mContext).getAllUserList()
                        .get(0);
            }
            final ViewHolder holder;
            // Child views are looked up once per new row and kept in the tagged holder for
            // recycled rows.
            if (contentView == null) {
                mInflater = LayoutInflater.from(mContext);
                holder =  new ViewHolder();
                contentView = mInflater.inflate(R.layout.dcn_message_chat_item, null);
                holder.otherIcon = (NetworkImageView)contentView.findViewById(R.id.dcn_chat_other_icon);
                holder.myIcon = (NetworkImageView) contentView
                        .findViewById(R.id.dcn_chat_mine_icon);
                holder.myText =(TextView)contentView.findViewById(R.id.dcn_chat_mine_content);
                holder.otherText =(TextView)contentView.findViewById(R.id.dcn_chat_other_content);
                holder.timeText = (TextView)contentView.findViewById(R.id.dcn_message_chat_time);
                contentView.setTag(holder);
            }else{
                holder = (ViewHolder)contentView.getTag();
            }
                // Reverse index: with 5 messages, position 0 reads element 4, the oldest.
                siteMessageDetailListTO = datas.get(getCount()-1-position);
                final SiteMessageDetailListTO currentMessage = siteMessageDetailListTO;
                // times is rebuilt on every notifyDataSetChanged, so its length matches datas.
                long time = times[position];
                if(time>0){
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(getDateString(time));
                }else{
                    holder.timeText.setVisibility(View.GONE);
                }
                //判断发送这的内容
                if(siteMessageDetailListTO.getSendTag()==MINE){
                    //判断是不是已经加载完毕，防止和OTHER类型冲突
                    if(holder.myText.getVisibility()==View.GONE&&holder.myIcon.getVisibility()==View.GONE){
                        holder.myIcon.setVisibility(View.VISIBLE);
                        holder.myText.setVisibility(View.VISIBLE);
                    }
                    // A recycled row may still show the other half, so both halves are set for
                    // every row.
                    holder.otherIcon.setVisibility(View.GONE);
                    holder.otherText.setVisibility(View.GONE);
                    // My avatar comes from the user record; the other side's avatar comes from the
                    // session icon.
                    BitmapBinder.bindNetImage(mContext, holder.myIcon, user.getAvatar(),
                        R.drawable.dcn_user_avatar_defalt, false);
                    holder.myText.setText(siteMessageDetailListTO.getContent());
                }else if(siteMessageDetailListTO.getSendTag()==OTHER){
                    if(holder.otherText.getVisibility()==View.GONE&&holder.otherIcon.getVisibility()==View.GONE){
                    holder.otherIcon.setVisibility(View.VISIBLE);
                    holder.otherText.setVisibility(View.VISIBLE);
                    }
                    holder.myIcon.setVisibility(View.GONE);
                    holder.myText.setVisibility(View.GONE);
                    BitmapBinder.bindNetImage(mContext, holder.otherIcon, messageTo.getIcon(),
                            R.drawable.dcn_user_avatar_defalt, false);
                    holder.otherText.setText(siteMessageDetailListTO.getContent());
                }
                // Listeners are attached only to the visible half of the row.
                if(holder.myIcon.getVisibility()==View.VISIBLE){
                    holder.myIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the profile page for the signed-in user's mid.
                            if(floatFragment!=null){
                                floatFragment.openWebView(
                                        "",
                                        messageChatIconUrl
                                                + user.getMid(), "");                          }
                        }
                    });
                    holder.myText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Copies the bubble text to the clipboard; returning false leaves the
                            // long press unconsumed.
                            if(!TextUtils.isEmpty(holder.myText.getText())){
                                ClipboardManager clipboard = (ClipboardManager)
                                        mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(holder.myText.getText());
                                Util.showToast(mContext, "亲，内容复制到粘贴板上了!");
                            }
                            return false;
                        }
                    });
                }

                if(holder.otherIcon.getVisibility()==View.VISIBLE){
                    holder.otherIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        // Uses the message captured for this row, so the mid matches the bubble
                        // that was tapped.
                        if(floatFragment!=null){
                            floatFragment.openWebView(
                                    "",
                                    messageChatIconUrl
                                            + currentMessage.getSenderMid(), "");
                        }
                        }
                    });
                    holder.otherText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(!TextUtils.isEmpty(holder.otherText.getText())){
                                ClipboardManager clipboard = (ClipboardManager)
                                        mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(holder.otherText.getText());
                                Util.showToast(mContext, "亲，内容复制到粘贴板上了!");
                            }
                            return false;
                        }
                    });
                }
            return contentView;
        }
        @Override
        public void notifyDataSetChanged() {
            initTime();
            super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            initTime();
            super.notifyDataSetInvalidated();
        }

        /**初始化时间*/
        private void initTime(){
            // Walks from oldest to newest and keeps a timestamp only if it is more than
            // MESSAGE_DISPLAY_INTERVAL after the last kept one, not the previous message. Example
            // at 0, 2, 4 and 10 minutes: 0 is kept, 2 hidden, 4 kept since it is 4 minutes after
            // 0, and 10 kept.
            times = new long[datas.size()];
            int i;
            long last=0;
            for(i=0;i<datas.size();i++){
                long cacheTime = (datas.get(getCount()-1-i)).getCreateTime();
                if(cacheTime-last>MESSAGE_DISPLAY_INTERVAL){
                    times[i]=cacheTime;
                    last=cacheTime;
                }else{
                    times[i]=0;
                }
                LogUtil.e(times[i]+"");
            }
        }
    }

    /**
     * Child views of one chat row; every row has both halves, and visibility picks the one shown.
     */
    class ViewHolder{
        NetworkImageView otherIcon, myIcon;
        TextView otherText, myText;
        TextView timeText;
    }
}
