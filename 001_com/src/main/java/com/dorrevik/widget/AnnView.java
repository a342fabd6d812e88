/*
 * Shows announcements one at a time in an HTML WebView. Each item is shown only if its stored row
 * in the database says it is due. setData resets the position and calls autoNext. autoNext asks
 * showCurrent about each item in turn and skips those not due, until one is shown or the list runs
 * out; at that point OnShowComplete fires. Pressing the next button writes the item's next show
 * time back to the database and moves on. Force-shown items lock that button for five seconds.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.MessageTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.util.SchemeUtil;

import java.util.List;

/**
 * 公告界面（显示一条公告信息）
 */
public class AnnView extends FrameLayout implements View.OnClickListener {
	
	/**
	 * Prepended to every item's HTML in setDataItem, giving small gray body text and orange
	 * underlined links.
	 */
	private static final String WEB_SYTLE = "<style>body{font-size:10px;color:#666;line-height:1.5em;padding:0px;margin:0px;} a{color:#ff7800;text-decoration:underline;}</style>";
	
	/**
	 * Fired from autoNext only once the position passes the end of the list, not after each item.
	 */
	public interface OnShowComplete {
		public void onComplete();
	}

	private List<MessageTO> mData; // 要显示的公告数据
	private WebView mContent;
	/**
	 * Index into mData of the item on screen; moved forward by the next button and by autoNext
	 * when it skips an item.
	 */
	private int mPosition = 0;
	private Button nextBtn;
	private Button detailBtn;
	private DatabaseUtil mDatabaseUtil;
	private OnShowComplete mOnShowComplete;
	private TextView title;
	private View mContentRoot;

	public AnnView(Context context) {
		super(context);
		init(context);
	}

	public AnnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AnnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		mDatabaseUtil = DatabaseUtil.getInstance(context);
		setBackgroundResource(R.drawable.dcn_shape_dialog_bg);
		LayoutInflater.from(context).inflate(R.layout.dcn_widget_annlayout, this);
		mContentRoot = findViewById(R.id.dcn_annview_content);
		title = (TextView) findViewById(R.id.dcn_ann_title);
		title.setText("当乐公告");
		mContent = (WebView) findViewById(R.id.dcn_content); // 公告内容
		mContent.setWebViewClient(new WebViewClient() {
            
            // Returning true stops the WebView from loading links itself, so every tapped link
            // goes to SchemeUtil.openUrl instead.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SchemeUtil.openUrl(getContext(), url, url);
                return true;
            }
        });
		nextBtn = (Button) findViewById(R.id.dcn_next);
		detailBtn = (Button) findViewById(R.id.dcn_detail); // 查看详细按钮
		detailBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}

	/**
	 * 传入需要显示的公告数据
	 * 
	 * @param data
	 */
	public void setData(List<MessageTO> data) {
		mData = data;
		mPosition = 0;
		//先将内容区域隐藏
		mContentRoot.setVisibility(View.GONE);
		// The content area stays hidden until showCurrent finds a due item; if none is due, the
		// listener fires with it still hidden.
		this.autoNext();
	}

	private void setDataItem(MessageTO o) {
		this.setVisibility(View.VISIBLE);
		mContentRoot.setVisibility(View.VISIBLE);
		this.setVisibility(View.VISIBLE);
		title.setText(o.getTitle());
		mContent.loadDataWithBaseURL(null, (WEB_SYTLE + o.getContentHtml()), "text/html", "utf-8", null);
		//如果是强制显示的，则使得“知道了”按钮有5秒的不可点击时间，并且显示倒数秒数
		if(o.getIsForceShow() == 1){
			// Runs for 5000 ms with a tick every 1000 ms, keeping the button disabled. The label
			// uses integer seconds, so 4300 ms left shows "4s"; onFinish re-enables the button.
			new CountDownTimer(5000,1000){
				@Override
				public void onTick(long millisUntilFinished) {
					nextBtn.setEnabled(false);
					nextBtn.setTextColor(Color.parseColor("#50000000"));
					nextBtn.setText("知道了(" + millisUntilFinished/1000 +"s)");
				}

				@Override
				public void onFinish() {
					nextBtn.setEnabled(true);
					nextBtn.setText("知道了");
					nextBtn.setTextColor(Color.WHITE);
				}
			}.start();
		}
		//如果url为空，则不显示“查看详细”按钮
		if(TextUtils.isEmpty(mData.get(mPosition).getUrl())){
			// Reads the URL through mPosition rather than o; when called from showCurrent both
			// refer to the same item.
			detailBtn.setVisibility(View.GONE);
		}else{
			detailBtn.setVisibility(View.VISIBLE);
		}
	}

	private void autoNext() {
		boolean isFinish = false;
		// A null list or a position at or past the end means nothing is left, so the completion
		// listener is notified.
		if (mData == null || mPosition >= mData.size()) {
			isFinish = true;
		} else {
			// A skipped item advances the position and recurses, one stack frame per skipped item.
			// Once an item is shown, isFinish stays false and the listener is not called.
			if (!showCurrent()) {
				if (mPosition < mData.size()) {
					mPosition++;
					autoNext();
				}
			}
		}
		if (isFinish && mOnShowComplete != null) {
			mOnShowComplete.onComplete();
		}
	}

	/**
	 * 判断是否显示
	 * 
	 * @return
	 */
	private boolean showCurrent() {
		if (mData == null || mData.size() == 0 || mPosition >= mData.size()) {
			return false;
		}

		MessageTO ann = mData.get(mPosition);
		// The display rules come from the stored row, not the passed item; an item with no stored
		// row is never shown.
		MessageTO storedAnn = mDatabaseUtil.returnAnnById(ann.getId());
		boolean shouldShow = false;
		if (storedAnn != null) {
			// Type 0 with no forcing and zero hours, or type 1, shows once now passes
			// nextShowTime. Type 2 always shows. Type 3 shows until nextShowTime is set to -1. Any
			// other combination is skipped.
			if (storedAnn.getFrequencyType() == 0 && storedAnn.getIsForceShow() == 0
					&& storedAnn.getFrequencyHours() == 0) {
				if (System.currentTimeMillis() > storedAnn.getNextShowTime()) {
					shouldShow = true;
				}
			} else if (storedAnn.getFrequencyType() == 1 && System.currentTimeMillis() > storedAnn.getNextShowTime()) {
				shouldShow = true;
			} else if (storedAnn.getFrequencyType() == 2) {
				shouldShow = true;
			} else if (storedAnn.getFrequencyType() == 3 && storedAnn.getNextShowTime() != -1) {
				shouldShow = true;
			}
			if (!shouldShow) {
				return false;
			} else {
				setDataItem(ann);
				return true;
			}
		}
		return false;

	}

	/**
	 * 将当前position指向的公告设置为不再显示
	 */
	private void changeNeedShow() {
		if (mData == null) {
			return;
		}
		MessageTO ann = mData.get(mPosition);
		if (ann == null) {
			return;
		}
		// Writes only when the stored flag is still set, so repeated calls make no further writes.
		if (mDatabaseUtil.getAnnNeedShow(ann.getId())) {
			mDatabaseUtil.setAnnNeedShow(ann.getId(), false);
		}
	}

	/**
	 * 设置公告显示完成的监听器
	 * 
	 * @param onShowComplete
	 */
	public void setOnShowComplete(OnShowComplete onShowComplete) {
		mOnShowComplete = onShowComplete;
	}

	/**
	 * 点击事件响应
	 */
	@Override
	public void onClick(View v) {
		if (v == detailBtn) {
			if ( mData == null ||  mData.get(mPosition) == null) {
				return;
			}
			MessageTO ann = mData.get(mPosition);
			SchemeUtil.openUrl(getContext(), ann.getUrl(), ann.getTitle(), ann.getUrl());
		} else if (v == nextBtn) {
			// Dismissing reads the stored rules again and saves them together with the new next
			// show time.
			MessageTO storedAnn = mDatabaseUtil.returnAnnById(mData.get(mPosition).getId());
			long currentTimeMillis = System.currentTimeMillis();
			int frequencyType = storedAnn.getFrequencyType();
			int frequencyHours = storedAnn.getFrequencyHours();
			long nextShowTime = -1;
			if(frequencyType == 1){
				// The 1000L makes the product long before it is added. With 24 hours this gives
				// now + 86,400,000 ms.
				nextShowTime = System.currentTimeMillis() + frequencyHours * 1000L * 60 * 60;
			}
			// Types other than 1 store -1. Under type 3 that makes showCurrent skip the item from
			// then on, while for type 0 it is below any current time.
			mDatabaseUtil.setNewAnnNeedShow(storedAnn.getId(), currentTimeMillis, frequencyType, frequencyHours, storedAnn.getIsForceShow(),nextShowTime);
			mPosition++;
			autoNext();
		}
	}
}
