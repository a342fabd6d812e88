/*
 * Shows a dialog that pages through a list of notices, drawing each one's title and HTML body and
 * skipping those whose stored display record says they are not due. showNoticeDialog puts the list
 * into the arguments, and init reads it and calls autoNext, which walks forward through
 * showCurrent until one notice is shown or the list runs out. Each confirm or close click writes a
 * new display record to DatabaseUtil, moves mPosition on and calls autoNext again. Running past
 * the end finishes the dialog and calls the static showCompleteListener.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.MessageTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.impl.PluginContextWrapper;
import com.dorrevik.impl.WebViewResourceHelper;
import com.dorrevik.util.Util;

import java.io.Serializable;
import java.util.List;

/**
 * 显示公告的对话框，包含标题、WebView内容以及上一条、下一条/确认、关闭按钮
 */

public class NoticeDialog extends BaseFragment implements View.OnClickListener {

	/**
	 * Used both as the Bundle key for the notice list and as the log tag.
	 */
	private static final String TAG = "notice";

	private List<MessageTO> noticeList;
	/**
	 * Index into noticeList of the notice on screen; autoNext may move it to noticeList.size(),
	 * which means every notice is done.
	 */
	private int mPosition = 0;
	private TextView noticeTitle;
	private WebView webView;
	private Button previousBtn, completeBtn;
	private ImageView closeBtn;
	/**
	 * Put in front of every notice's HTML so the body text and links get the dialog's colours and
	 * font size.
	 */
	private static final String WEB_SYTLE = "<style>body{font-size:14px;color:#d8e6eb;line-height:1.3em;padding:0px;margin:0px;}"
			+ " a{color:#a7b4ff;text-decoration:underline;}</style>";
	/**
	 * Static, so it is shared by every instance and must be set before the dialog runs out of
	 * notices, or the completion step is skipped.
	 */
	public static OnShowCompleteListener showCompleteListener;

	/**
	 * Inflated once and reused across onCreateView calls.
	 */
	private View mContentView;
	private DatabaseUtil mDatabaseUtil;

	public NoticeDialog(IDialogFragmentContainer container) {
		super(container);
	}

	public static void showNoticeDialog(Activity activity, List<MessageTO> list) {
		Bundle bundle = new Bundle();
		// The cast needs the runtime list to be Serializable, or a ClassCastException is thrown
		// here.
		bundle.putSerializable(TAG, (Serializable) list);
		show(activity, NoticeDialog.class, bundle, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		if (mContentView == null) {
			PluginContextWrapper contextWrapper = new PluginContextWrapper(getActivity(), true);
			mContentView = LayoutInflater.from(contextWrapper).inflate(R.layout.dcn_dialog_notice, null);
			init();
		}
		// A reused view may still be attached to an earlier parent, and a view can have only one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}

	private void init() {
		/*设置布局参数*/
		int width = Math.min(Util.dip2px(mContext, 340), Util.getScreenWidth(mContext));

		LinearLayout container = (LinearLayout) mContentView.findViewById(R.id.dcn_container);
		LinearLayout webViewContainer = (LinearLayout) mContentView.findViewById(R.id.dcn_webview_container);
		LayoutParams lp0 = container.getLayoutParams();
		LayoutParams lp = webViewContainer.getLayoutParams();
		lp0.width = width;
		container.setLayoutParams(lp0);
		// Because min is used, a negative layout constant such as WRAP_CONTENT (-2) or
		// MATCH_PARENT (-1) is kept as is; only a fixed height above 300dp is reduced.
		lp.height = Math.min(Util.dip2px(mContext, 300), lp.height);
		webViewContainer.setLayoutParams(lp);

		mDatabaseUtil = DatabaseUtil.getInstance(mContext);
		webView = (WebView) mContentView.findViewById(R.id.dcn_notice_webview);
		WebViewResourceHelper.addChromeResourceIfNeeded(mContext);
		noticeTitle = (TextView) mContentView.findViewById(R.id.dcn_notice_title);
		previousBtn = (Button) mContentView.findViewById(R.id.dcn_notice_previous);
		completeBtn = (Button) mContentView.findViewById(R.id.dcn_notice_complete);
		closeBtn = (ImageView) mContentView.findViewById(R.id.dcn_close_btn);

		// 添加点击事件监听
		previousBtn.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);

		// Colour 0 is fully transparent, so the dialog background shows through the WebView.
		webView.setBackgroundColor(0);
		Drawable d = webView.getBackground();
		if (d != null) {
			d.setAlpha(0);
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from navigating itself; the link opens in
				// MaiLiangWebFragment instead.
				MaiLiangWebFragment.show(getActivity(), url);
				return true;
			}
		});

		noticeList = (List<MessageTO>) getArguments().get(TAG);
		if (noticeList != null && noticeList.size() > 0) {
			int size = noticeList.size();
			Log.e(TAG, "获取到公告条数：" + size);
			// With one notice the button reads confirm at once; with more it reads next until the
			// last one is reached in onClick.
			if (size > 1) {
				completeBtn.setText("下一条");
			} else {
				completeBtn.setText("确认");
			}

			autoNext();
		} else {
			// 没有公告，直接完成
			if (null != showCompleteListener) {
				// This branch does nothing when no listener is set.
				Log.e(TAG, "没有公告，直接完成");
				finish();
				showCompleteListener.onComplete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Previous decrements mPosition; the close and confirm buttons both save the current
		// notice's record and then advance.
		int size = noticeList.size();
		if (id == R.id.dcn_notice_previous) {
			mPosition--;
			Log.e(TAG, "上一条按钮，此时mPosition：" + mPosition + "，size：" + size);
			if (mPosition == 0) {
				previousBtn.setVisibility(View.GONE);
			}
			completeBtn.setText("下一条");
			setDataItem(noticeList.get(mPosition));
		} else if (id == R.id.dcn_close_btn || id == R.id.dcn_notice_complete) {
			// The stored record, not the list item, supplies the frequency fields, so the saved
			// values follow what the database already holds.
			MessageTO result = mDatabaseUtil.returnAnnById(noticeList.get(mPosition).getId());
			long lastTime = System.currentTimeMillis();
			int frequencyType = result.getFrequencyType();
			int frequencyHours = result.getFrequencyHours();
			long nextShowTime = -1;
			if (frequencyType == 1) {
				//轮询，多少小时后再显示
				nextShowTime = System.currentTimeMillis() + (1000L * 60 * 60 * frequencyHours);
			}
			mDatabaseUtil.setNewAnnNeedShow(
					result.getId(), lastTime, frequencyType, frequencyHours, result.getIsForceShow(), nextShowTime);

			mPosition++;
			Log.e(TAG, "点击下一条/确认按钮，此时mPosition：" + mPosition + "，size：" + size);
			// With three notices: the first click moves to 1 and shows previous; the second moves
			// to 2 and switches to confirm; the third moves to 3, and autoNext completes.
			if (mPosition < size - 1) {
				previousBtn.setVisibility(View.VISIBLE);
			} else if (mPosition == size - 1) {
				previousBtn.setVisibility(View.VISIBLE);
				completeBtn.setText("确认");
			}
			autoNext();
		}

	}

	/*
	 * 这里需要判断 公告是否都显示完成（或根据查询公告结果不存在时）， 公告全部显示完成后再调用onComplete方法
	 */
	private void autoNext() {
		// Recurses once for each notice that is not due, so a run of skipped notices at the end
		// leads straight to completion.
		boolean isComplete = false;
		if (noticeList != null && mPosition < noticeList.size()) {
			if (!showCurrent() && mPosition < noticeList.size()) {
				mPosition++;
				autoNext();
			}
		} else {
			isComplete = true;
		}

		if (isComplete == true && showCompleteListener != null) {
			finish();
			showCompleteListener.onComplete();
		}
	}

	/**
	 * 根据数据库中记录的显示频次和下次显示时间判断当前公告是否需要显示，需要时将其显示在界面上
	 *
	 * @return 是否显示
	 */
	private boolean showCurrent() {
		boolean needShow = false;
		// An empty list or a position past the end counts as not shown.
		if (noticeList == null || noticeList.size() == 0 || mPosition >= noticeList.size()) {
			return false;
		}
		MessageTO tempResult = noticeList.get(mPosition);
		// 查询数据库中之前存在的数据，取其最新的数据进行判断
		MessageTO currentResult = mDatabaseUtil.returnAnnById(tempResult.getId());
		if (currentResult != null) {
			// A record with type, force-show and hours all 0 is shown only once the current time
			// passes its next-show time.
			if (currentResult.getFrequencyType() == 0 && currentResult.getIsForceShow() == 0
					&& currentResult.getFrequencyHours() == 0) {
				// 与系统时间进行比较
				long currentTime = System.currentTimeMillis();
				if (currentTime > currentResult.getNextShowTime()) {
					needShow = true;
				} else {
					needShow = false;
				}
			} else if (currentResult.getFrequencyType() == 1 && System.currentTimeMillis() > currentResult.getNextShowTime()) {
				needShow = true;
			} else if (currentResult.getFrequencyType() == 2) {
				needShow = true;
			} else if (currentResult.getFrequencyType() == 3 && currentResult.getNextShowTime() != -1) {
				needShow = true;
			}
		}
		if (needShow) {
			// 显示在界面上
			setDataItem(tempResult);
			return true;
		} else {
			return false;
		}
	}

	private void setDataItem(MessageTO result) {
		noticeTitle.setText(result.getTitle());
		// A null base URL loads the content with no origin for relative links.
		webView.loadDataWithBaseURL(null, WEB_SYTLE + result.getContentHtml(), "text/html", "utf-8", null);
	}

	public interface OnShowCompleteListener {
		void onComplete();
	}

	/**
	 * 不允许手动取消
	 */
	@Override
	public boolean onBackPressed() {
		return true;
	}

}
