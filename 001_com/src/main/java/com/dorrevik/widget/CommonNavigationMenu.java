/*
 * Shows navigation items in a grid, with icons downloaded asynchronously and an extra message
 * entry carrying an unread badge. setFloatMenuTO replaces the items, appends that message entry
 * and starts loading two icons per item. Each download callback stores its bitmap in mBitmaps and
 * posts to mHandler, which refreshes the adapter; until then getBitmap falls back to a default
 * icon. The adapter holds mMenuData itself, so any change to that list appears on the next
 * notifyDataSetChanged. checkedTitleUrl chooses which cell is drawn as selected.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.FloatMenuItemTO;
import com.dorrevik.fragment.helper.MessageHelper;
import com.dorrevik.util.ViewHolder;
import com.dorrevik.util.download.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonNavigationMenu extends FrameLayout{

    private static final int		HANDLER_MSG_LOADER_FINISH = 1; //加载图片完成
    
    /**
     * Static, so one loader is shared by every instance of this view; it is created lazily in
     * loadImage.
     */
    private static AsyncImageLoader mLoader;
    private CommonNavMenuAdapter 	mAdapter;
    private AtomicInteger 			mBitmapCount;
    private HashMap<String, Bitmap> mBitmaps;
    private List<FloatMenuItemTO> 	mMenuData;
    private Context 				mContext;
    private Resources 				mResources;
    /**
     * Index of the highlighted cell; -1 means none is highlighted.
     */
    private int 					mPosition = -1;
    /**
     * -1 marks that the colour has not been read yet; getView loads it from resources on first
     * use.
     */
    private int 					mSelectedColor = -1;
    private GridView       			mGridView;
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the view, so download
     * callbacks refresh the adapter on that thread. Every message gets the same refresh whatever
     * its what value.
     */
    private Handler 				mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
		    mAdapter.notifyDataSetChanged();
			return true;
		}
	});
    
    public CommonNavigationMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CommonNavigationMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonNavigationMenu(Context context) {
        super(context);
        init(context);
    }
    
    public void setFloatMenuTO(List<FloatMenuItemTO> menuList) {
    	// A null or empty list leaves the current items in place, but images are still reloaded
    	// and the grid refreshed.
    	if (menuList != null && !menuList.isEmpty()) {
    		mMenuData.clear();
    		mMenuData.addAll(menuList);
    		FloatMenuItemTO messageMenu = new FloatMenuItemTO();
    		// The message entry has action 3 and empty picture URLs; getView recognises it by the
    		// "sdk_msg" URL prefix and uses built-in drawables instead.
    		messageMenu.setAction(3);
    		messageMenu.setUrl("sdk_msg");
    		messageMenu.setTitle(mContext.getString(R.string.dcn_navi_menu_message));
    		messageMenu.setPicNormal("");
    		messageMenu.setPicPressed("");
    		// 添加 消息
    		mMenuData.add(messageMenu);
    	}
    	loadImage(mContext, mMenuData);
    	mAdapter.notifyDataSetChanged();
    }
    
    private void init(Context context) {
    	mMenuData = new ArrayList<FloatMenuItemTO>();
    	mContext 	= context;
        mResources = mContext.getResources();
        mGridView = (GridView)LayoutInflater.from(mContext).inflate(R.layout.dcn_common_navigation_menu, null);
        addView(mGridView);
        mAdapter = new CommonNavMenuAdapter(LayoutInflater.from(mContext), mMenuData);
        mGridView.setAdapter(mAdapter);
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
       mGridView.setOnItemClickListener(listener);
    }
    
    public void checkedTitleUrl(String mTitleUrl){
		// An empty URL or no items clears the highlight.
		if(TextUtils.isEmpty(mTitleUrl) || mMenuData == null || mMenuData.size() == 0){
			mPosition = -1;
		}else{
			int menuLength = mMenuData.size();
			for(int mi = 0;mi < menuLength;mi++){
				FloatMenuItemTO item = mMenuData.get(mi); 
				if(item.getUrl().replace("https", "http").equals(mTitleUrl.replace("https", "http"))){
					mPosition = mi;
					break;
				}
			}
		}
		mAdapter.notifyDataSetChanged();
    }
    
    private class CommonNavMenuAdapter extends BaseAdapter {

    	private LayoutInflater 		mInflater;
        private List<FloatMenuItemTO> mData;  

        public CommonNavMenuAdapter(LayoutInflater inflater, List<FloatMenuItemTO> data) {
            mInflater = inflater;
            mData = data;
        }
        
        /**
         * 添加数据
         */
        public void appendData(FloatMenuItemTO item) {
        	// Appends to the same list the outer view holds, since the adapter was given mMenuData
        	// itself.
        	mData.add(item);
        	notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Reuses a recycled row when the grid passes one and inflates a new one otherwise;
            // either way every field is reset below.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.dcn_common_navigation_menu_item, null);
            } else {
                view = convertView;
            }
            ImageView icon = (ImageView) ViewHolder.get(view, R.id.dcn_icon);
            TextView text = (TextView) ViewHolder.get(view, R.id.dcn_title);
            TextView count = (TextView) ViewHolder.get(view, R.id.dcn_count);
            FloatMenuItemTO item = mData.get(position);
            Drawable normal = null;
            Drawable pressed = null;
            text.setText(item.getTitle());
            
            // The message entry's badge is read from MessageHelper each time the row is drawn, so
            // a refresh updates the count.
            if (item.getUrl().startsWith("sdk_msg")) {
                // 消息少于1显示为空
                int msgCount = MessageHelper.getNewMsgNum();
                setUnReadMsgCount(count, msgCount);
                normal = mContext.getResources().getDrawable(R.drawable.dcn_nav_menu_msg_n);
                pressed = mContext.getResources().getDrawable(R.drawable.dcn_nav_menu_msg_s);
            } else {
                count.setVisibility(View.GONE);
                normal = new BitmapDrawable(mResources, getBitmap(item.getPicNormal()));
                pressed = new BitmapDrawable(mResources, getBitmap(item.getPicPressed()));
            }
            // The selected cell uses the pressed icon and the orange colour, and all others use
            // the normal icon and white text.
            if (position == mPosition) {
            	if(mSelectedColor == -1){
            		Resources res = mContext.getResources();
            		mSelectedColor = res.getColor(R.color.dcn_orange_v403);
            	}
                icon.setImageDrawable(pressed);
                text.setTextColor(mSelectedColor);
            } else {
                icon.setImageDrawable(normal);
                text.setTextColor(Color.WHITE);
            }
            view.setTag(item);
            
            return view;
        }
    }
    
    private Bitmap getBitmap(String picUrl) {
    	// A URL still downloading or whose download failed has no entry, so the default icon is
    	// used until a later refresh.
    	Bitmap bmp = mBitmaps.get(picUrl);
    	return bmp == null ? ((BitmapDrawable)mContext.getResources().getDrawable(
    			R.drawable.dcn_floating_menu_default_icon)).getBitmap() : bmp;
    }
    
    /**
    * 设置未读消息个数
    * 
    */
    public void setUnReadMsgCount(TextView messageCount, int unReadCount) {
	    // 150 shows "99+", 7 shows "7", and zero or a negative count hides the badge.
	    if (unReadCount > 99) {
	        messageCount.setText("99+");
	    } else {
	    	messageCount.setText(String.valueOf(unReadCount));
	    }
	    messageCount.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
    }
    
    private void loadImage(Context context, List<FloatMenuItemTO> menuItems) {
    	if (menuItems == null || menuItems.size() == 0) {
    		return;
    	}
    	// Each call starts with a fresh map and counter, so bitmaps from an earlier list are
    	// dropped.
    	mBitmapCount = new AtomicInteger(0);
    	mBitmaps = new HashMap<String, Bitmap>(menuItems.size());
    	if (mLoader == null) {
    		mLoader = new AsyncImageLoader(context);
    	}
    	
    	for (int i = 0; i < menuItems.size(); i++) {
    		final FloatMenuItemTO item = menuItems.get(i);
    		mLoader.downloadImage(item.getPicNormal(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Bitmap imageBitmap, String url) {
					// Counted even when the bitmap is null, so the counter tracks finished
					// downloads, not successful ones.
					mBitmapCount.incrementAndGet();
					if (imageBitmap != null) {
						// Stored under the item's own picture URL rather than the callback's url
						// argument, the same key getBitmap looks up.
						mBitmaps.put(item.getPicNormal(), imageBitmap);
					}
					Message.obtain(mHandler, HANDLER_MSG_LOADER_FINISH).sendToTarget();
				}
			});
    		mLoader.downloadImage(item.getPicPressed(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Bitmap imageBitmap, String url) {
					mBitmapCount.incrementAndGet();
					if (imageBitmap != null) {
						mBitmaps.put(item.getPicPressed(), imageBitmap);
					}
					Message.obtain(mHandler, HANDLER_MSG_LOADER_FINISH).sendToTarget();
				}
			});
    	}
    }
    
}
