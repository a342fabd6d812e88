/*
 * Builds a message settings panel made of on/off switches, each bound to a boolean shared
 * preference. Three switches are fixed in the layout. One extra row is added for each message type
 * restored from storage, and its preference key is the type id joined to KEY_SETTING_PREFIX. Every
 * toggle logs a stat event and then writes the new state under that switch's key. The root view is
 * inflated and wired only once, then detached from any previous parent each time it is returned.
 */
package com.dorrevik.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.MsgTypeTo;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.download.AsyncImageLoader;
import com.dorrevik.widget.CustomSlipButton;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MessageSettingFragment extends BaseFragment{
	/**
	 * Joined with a message type id to form that type's preference key; for example, id 5 gives
	 * "dj_KEY_SETTING_PREFIX_5".
	 */
	public static final String KEY_SETTING_PREFIX = "dj_KEY_SETTING_PREFIX_";
    public static final String KEY_SETTING_ALL_MSG = "dj_KEY_SETTING_ALL_MSG";
    public static final String KEY_SETTING_LOGIN_ANN_MSG = "dj_KEY_SETTING_LOGIN_ANN_MSG";
    public static final String KEY_SETTING_ANIMATION = "dj_KEY_SETTING_ANIMATION";
    private ViewGroup mViewGroup;
    private TextView mTvTitle;
    private ImageView mImageCall;
    private View mBackView;
    private CustomSlipButton allMessage;//接收所有消息
    private CustomSlipButton animationSetting;//开启动画
    private CustomSlipButton loginMessage;//开启登录公告消息
    private LinearLayout linearLayout;
    private List<MsgTypeTo> msgList;
	public MessageSettingFragment(IDialogFragmentContainer container) {
		super(container);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating only when the view is missing lets the fragment reuse it, so setupViews runs
		// once and the per-type rows are not appended a second time.
		if(mViewGroup == null) {
			mViewGroup = (ViewGroup)inflater.inflate(R.layout.dcn_message_setting,container, false);
			// The empty listener makes the root clickable, so taps on blank areas are consumed
			// here and do not fall through to views beneath.
			mViewGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
			setupViews();
		}
		
		// A view can have only one parent, so the cached view is detached first; re-attaching it
		// while it still has a parent would throw.
		ViewGroup parent = (ViewGroup) mViewGroup.getParent();
		if (parent != null) {
			parent.removeView(mViewGroup);
		}
		
		return mViewGroup;
	}
	
	private void setupViews() {
		ViewGroup actionbar = (ViewGroup) mViewGroup.findViewById(R.id.dcn_actionbar);
		
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(mContext);
		// The title bar uses a locally cached image whose address is stored in preferences; if no
		// drawable is found, the layout's own background stays.
		String url = Util.getFromSharedPreferences("dj_float_title_pic_url", mContext, null);
		Drawable drawable = asyncImageLoader.getDrawbleFromLocal(url);
		if(drawable != null) {
			actionbar.setBackgroundDrawable(drawable);
		}
		
		Type type = new TypeToken<List<MsgTypeTo>>() {}.getType();
		// A TypeToken keeps the generic List<MsgTypeTo> element type, so Gson can rebuild typed
		// elements.
		msgList =  (List<MsgTypeTo>) Util.getObject(mContext, "dj_KEY_MSG_TYPES", type);
		
		mImageCall = (ImageView) mViewGroup.findViewById(R.id.dcn_message_setting_img);
		mImageCall.setVisibility(View.GONE);
		
		mTvTitle = (TextView) mViewGroup.findViewById(R.id.dcn_message_tv_title);

		allMessage = (CustomSlipButton) mViewGroup.findViewById(R.id.dcn_message_set_all_notice);
		animationSetting = (CustomSlipButton) mViewGroup.findViewById(R.id.dcn_message_animation_notice);
		loginMessage = (CustomSlipButton) mViewGroup.findViewById(R.id.dcn_message_set_login_notice);
		linearLayout = (LinearLayout) mViewGroup.findViewById(R.id.dcn_message_set_ll);
		mBackView = mViewGroup.findViewById(R.id.dcn_actionbar_close_iv);
		
		mTvTitle.setText("消息设置");
		
		mBackView.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (floatFragment != null) {
					floatFragment.goBackFragment();
				}
			}
		});
		
		// Each fixed switch starts from its stored preference, with true passed as the default.
		allMessage.setSwitchState(Util.getFromSharedPreferences(mContext, KEY_SETTING_ALL_MSG, true));
		animationSetting.setSwitchState(Util.getFromSharedPreferences(mContext, KEY_SETTING_ANIMATION, true));
		loginMessage.setSwitchState(Util.getFromSharedPreferences(mContext, KEY_SETTING_LOGIN_ANN_MSG, true));
	
		allMessage.setOnSwitchListener(new CustomSlipButton.OnSwitchListener() {
			
			@Override
			public void onSwitchChanged(boolean isSwitchOn) {
				StatUtil.logStatEvent(mContext, "J001");
        		// Both branches store isSwitchOn itself under the switch's key.
        		if (isSwitchOn) {
        			Util.sharedPreferencesSave(mContext, MessageSettingFragment.KEY_SETTING_ALL_MSG, true);
        		}else {
        			Util.sharedPreferencesSave(mContext, MessageSettingFragment.KEY_SETTING_ALL_MSG, false);
        		}
			}
		});
		
		animationSetting.setOnSwitchListener(new CustomSlipButton.OnSwitchListener() {
			
			@Override
			public void onSwitchChanged(boolean isSwitchOn) {
				StatUtil.logStatEvent(mContext, "J003");
        		if (isSwitchOn) {
        			Util.sharedPreferencesSave(mContext, MessageSettingFragment.KEY_SETTING_ANIMATION, true);
        		}else {
        			Util.sharedPreferencesSave(mContext, MessageSettingFragment.KEY_SETTING_ANIMATION, false);
        		}
				
			}
		});
		
		loginMessage.setOnSwitchListener(new CustomSlipButton.OnSwitchListener() {
			
			@Override
			public void onSwitchChanged(boolean isSwitchOn) {
				StatUtil.logStatEvent(mContext, "J002");
        		if (isSwitchOn) {
        			Util.sharedPreferencesSave(mContext, MessageSettingFragment.KEY_SETTING_LOGIN_ANN_MSG, true);
        		}else {
        			Util.sharedPreferencesSave(mContext, MessageSettingFragment.KEY_SETTING_LOGIN_ANN_MSG, false);
        		}
			}
		});
		
		// With no message types, the row container is hidden; otherwise one row is appended per
		// type, in list order.
		if(msgList.size() == 0) {
			linearLayout.setVisibility(View.GONE);
		}else {
			for(int i = 0; i < msgList.size(); i++) {
				// The row label is the type's name and the key is the prefix plus the id, so the
				// row reads and writes that type's own preference.
				View view = getGroupView(linearLayout, msgList.get(i).getName(), KEY_SETTING_PREFIX + msgList.get(i).getId());
				linearLayout.addView(view);
			}
		}
	}
	
	/**
	 * Inflates one row, labels it and binds its switch to prefKey, reading the initial state and
	 * writing every change back under the same key.
	 */
	private View getGroupView(ViewGroup parent,String text,final String prefKey) {
		View groupView = LayoutInflater.from(mContext).inflate(R.layout.dcn_message_setting_item, parent, false);
		groupView.findViewById(R.id.dcn_setting_message_line);
		final TextView msgTypeName = (TextView) groupView.findViewById(R.id.dcn_message_setting_notice);
		// Label rules: an empty name falls back to the panel title; a name already ending in the
		// suffix is shown as is; a name containing one of the three keywords gets the suffix
		// appended. For example, "VIP消息" becomes "VIP消息（建议开启）".
		if(text.length() != 0) {
			if(text.endsWith("（建议开启）")) {
				msgTypeName.setText(text);
    		}else {
    			if(text.contains("系统消息") || text.contains("活动消息") || text.contains("VIP")) {
    				msgTypeName.setText(text+"（建议开启）");
    			}else {
    				msgTypeName.setText(text);
    			}
    		}
		}else {
			msgTypeName.setText("消息设置");
		}
		
		// The lookup is scoped to groupView, so it finds this row's own switch even though the id
		// matches the fixed login switch in the main layout.
		CustomSlipButton switchButton = (CustomSlipButton) groupView.findViewById(R.id.dcn_message_set_login_notice);
		switchButton.setSwitchState(Util.getFromSharedPreferences(mContext,prefKey, true));
	
		switchButton.setOnSwitchListener(new CustomSlipButton.OnSwitchListener() {
			
			@Override
			public void onSwitchChanged(boolean isSwitchOn) {
				// The event carries the type id, recovered by stripping the prefix;
				// "dj_KEY_SETTING_PREFIX_5" gives "5".
				StatUtil.logDynStatEvent(mContext, "JM", prefKey.replace(KEY_SETTING_PREFIX, ""));
        		if (isSwitchOn) {
        			Util.sharedPreferencesSave(mContext, prefKey, true);
        		}else {
        			Util.sharedPreferencesSave(mContext, prefKey, false);
        		}
			}
		});
		
		return groupView;
	}
}
