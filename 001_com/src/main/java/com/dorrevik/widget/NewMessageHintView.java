/*
 * Shows one incoming message at a time as a floating banner added straight to the window manager
 * near the top of the screen. The banner is removed after a 15-second countdown, a tap, an upward
 * fling or the close button. showNewMsgHintView checks the message against a per-user history of
 * already-shown ids, downloads audio first when needed, and keeps the single live instance in a
 * static field; closeNewMsgHintView clears that field and starts the slide-out. Slide-in and
 * slide-out run on background threads that post layout updates back to the view. Every path that
 * ends without showing a hint, and every completed slide-out, reports to the closed listener.
 */
package com.dorrevik.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.msgv2.MsgContentTO;
import com.dorrevik.download.DownloadFile;
import com.dorrevik.download.FileDownloader;
import com.dorrevik.download.IDownloadListener;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.fragment.FloatVideoFragment;
import com.dorrevik.fragment.msgv2.MessageV2Helper;
import com.dorrevik.impl.ContextHelper;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.SoundUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.download.AsyncImageLoader;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewMessageHintView extends FrameLayout {

	/**
	 * Prefix of the stored key for the list of message ids already shown; the user's umid is
	 * appended, so each user has a separate history.
	 */
	private static final String KEY_HINT_MSG_HISTORY = "dj_hint_msg_history_";

	private WindowManager mWindowManager;
	/**
	 * Countdown length in milliseconds, also used as the progress bar's max, so the bar fills
	 * linearly from 0 to 15000 while the hint is visible.
	 */
	private final int TIME_CLOSE = 15 * 1000;
	private MsgContentTO msg;
	private TextView titleTextView;
	private TextView contentTextView;
	private NetworkImageView iconImageView;
	private Button closeButton;
	private ProgressBar progressBar;

	private View mMediaLayout;
	private ImageView mPlayView;
	private View mVideoInfoLayout;
	private TextView mAudioDuration;
	private TextView mVideoDuration;
	private TextView mVideoSize;

	private long countDownStartTime;
	private GestureDetectorCompat mGestureDetector;
	private int height;

	/**
	 * Shared by the slide threads and the UI thread; its y is rewritten on every animation step.
	 */
	private WindowManager.LayoutParams LAYOUT_PARAMS = null;

	private OnNewMessageHintViewClosedListener onNewMessageHintViewClosedListener;
	private Context pluginContext;
	private LayoutInflater mInflater;
	private NetworkImageView msgTypeIcon;
	private View mContentView;
	private Context mContext;
	private Activity mActivity;

	/**
	 * The one hint currently shown or sliding in, or null. showNewMsgHintView refuses new messages
	 * while it is set, and delayed callbacks compare against it to ignore hints that were already
	 * closed.
	 */
	private static NewMessageHintView newMessageHintView;

	public static long hintLatestTime;

	private Handler mHandler = null;
	/**
	 * Runs every 50 ms on mHandler. Progress is the time elapsed since countDownStartTime, so
	 * after 7.5 s the bar reads 7500 of 15000; once elapsed reaches 15000 the hint closes instead
	 * of rescheduling.
	 */
	private Runnable countDownCloseRunnable = new Runnable() {
		@Override
		public void run() {
			int progress = (int) (System.currentTimeMillis() - countDownStartTime);
			if (progress >= TIME_CLOSE) {
				closeNewMsgHintView();
			} else {
				progressBar.setProgress(progress);
				mHandler.postDelayed(this, 50);
			}
		}
	};

	private NewMessageHintView(Activity context, MsgContentTO msg) {
		super(context);
		this.mContext = context;
		this.mActivity = context;
		// Layouts and dimensions come from the plugin context, while the window service, sound and
		// read state use the activity.
		pluginContext = ContextHelper.getPluginContext(mContext);
		this.msg = msg;

		// Main-looper handler that carries the countdown, the delayed audio start and the icon
		// update; removeFromWindow clears all of its callbacks.
		mHandler = new Handler(getContext().getMainLooper());
		mInflater = LayoutInflater.from(pluginContext);
		mContentView = mInflater.inflate(R.layout.dcn_new_message_hint, null);
		this.addView(mContentView);
		setupViews(mContentView);
		// Audio hints start playback one second after construction, from the file that
		// downloadAudio saved under the message's object id, and animate the play icon while it
		// plays.
		if (isAudio(msg)) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String path = FileDownloader.getInstance().getDownloadFilePathWithName(msg.getObjId());
					((AnimationDrawable) mPlayView.getDrawable()).start();
					SoundUtil.playSoundFromFile(mContext, path, new SoundUtil.OnCompletionListener() {

						@Override
						public void onCompletion() {
							// Playback can finish after this hint was closed or replaced; only the
							// live instance marks the message read and closes.
							if (newMessageHintView != NewMessageHintView.this) {
								return;
							}
							setMessageRead();
							closeNewMsgHintView();
						}
					});
				}
			}, 1000);
		}
		StatUtil.logStatEvent(pluginContext, "A012");
	}

	private void setMessageRead() {
		// Messages of type 8888 are never marked read here; every other type goes through
		// MessageV2Helper.
		if (msg.getMsgTypeId() != 8888) {
			MessageV2Helper.setMsgRead(mContext, msg);
		}
	}

	private void setupViews(View view) {
		mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Window type 99 and format 1 are set as raw numbers; the flags keep focus away from the
		// banner and let touches outside it reach the app underneath.
		params.type = 99;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.format = 1;
		params.width = (int) pluginContext.getResources().getDimension(R.dimen.dcn_dialog_common_width);
		params.height = Util.dip2px(mContext, 70);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		LAYOUT_PARAMS = params;
		// Centers the banner horizontally: x = screenWidth / 2 - width / 2, so a 1080 px screen
		// and a 900 px banner give x = 90.
		params.x = Util.getScreenWidth(mContext) / 2 - LAYOUT_PARAMS.width / 2;
		// Resting top margin of 20 dp; attach and remove animate y between minus the banner height
		// and this value.
		height = Util.dip2px(mContext, 20);
		params.y = height;

		iconImageView = (NetworkImageView) view.findViewById(R.id.dcn_icon);
		titleTextView = (TextView) view.findViewById(R.id.dcn_title);
		contentTextView = (TextView) view.findViewById(R.id.dcn_content);
		closeButton = (Button) view.findViewById(R.id.dcn_close);
		mMediaLayout = view.findViewById(R.id.dcn_new_msg_media_ll);
		mVideoInfoLayout = view.findViewById(R.id.dcn_new_msg_video_info);
		mAudioDuration = (TextView) view.findViewById(R.id.dcn_new_msg_audio_duration);
		mVideoDuration = (TextView) view.findViewById(R.id.dcn_new_msg_media_duration);
		mVideoSize = (TextView) view.findViewById(R.id.dcn_new_msg_media_size);
		mPlayView = (ImageView) view.findViewById(R.id.dcn_new_msg_media_play);
		msgTypeIcon = (NetworkImageView) view.findViewById(R.id.dcn_new_msg_type_icon);

		// The type icon URL feeds the small type badge and, for types other than 112 and 113, the
		// main icon; an empty URL falls back to bundled drawables.
		String typeIcon = MessageV2Helper.getMsgTypeIcon(mContext, msg.getMsgTypeId());
		if (TextUtils.isEmpty(typeIcon)) {
			msgTypeIcon.setImageResource(R.drawable.dcn_new_msg_type_icon);
		} else {
			BitmapBinder.bindNetImage(mContext, msgTypeIcon, typeIcon, R.drawable.dcn_new_msg_type_icon, false);
		}

		if (msg.getMsgTypeId() == 112) {
			iconImageView.setImageResource(R.drawable.dcn_message_system_message);
		} else if (msg.getMsgTypeId() == 113){
			iconImageView.setImageResource(R.drawable.dcn_message_announcement);
		} else {
			if (TextUtils.isEmpty(typeIcon)) {
				iconImageView.setImageResource(R.drawable.dcn_logo);
			} else {
				loadIcon(typeIcon);
			}
		}

		iconImageView.setVisibility(View.GONE);
		titleTextView.setText(Util.filterHtml(msg.getMsgTitle()));
		contentTextView.setText(Util.filterHtml(msg.getMsgContent()));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatUtil.logStatEvent(mContext, "A013");
				closeNewMsgHintView();
			}
		});
		// Audio shows only its duration; video shows duration, file size and a play glyph; any
		// other media type hides the media row.
		if (isAudio(msg)) {
			mMediaLayout.setVisibility(View.VISIBLE);
			mVideoInfoLayout.setVisibility(View.GONE);
			mPlayView.setImageResource(R.drawable.dcn_audio_sound);
			mAudioDuration.setText(Util.getDurationString(msg.getMediaDuration()));
		} else if (isVideo(msg)) {
			mMediaLayout.setVisibility(View.VISIBLE);
			mAudioDuration.setVisibility(View.GONE);
			mPlayView.setImageResource(R.drawable.dcn_video_play_hint);
			mVideoDuration.setText(Util.getDurationString(msg.getMediaDuration()));
			mVideoSize.setText(Formatter.formatShortFileSize(mActivity, msg.getMediaFileSize()));
		} else {
			mMediaLayout.setVisibility(View.GONE);
		}
		// The id is recorded during setup, before the view is attached, so canShowMessage rejects
		// this message on any later call.
		saveShowMessageHistory(getContext(), msg);

		progressBar = (ProgressBar) mContentView.findViewById(R.id.dcn_new_msg_close_progress);
		progressBar.setMax(TIME_CLOSE);

		// Touches on the content go through the detector: a confirmed single tap opens the message
		// and an upward fling closes it.
		mGestureDetector = new GestureDetectorCompat(getContext(), onGestureListener);
		mContentView.setOnTouchListener(onTouchListener);
	}

	@SuppressWarnings("deprecation")
	private void loadIcon(String typeIcon) {
		// On success the loader's cached file for this URL is decoded and applied through
		// mHandler; a null bitmap falls back to the logo.
		final AsyncImageLoader imageLoader = new AsyncImageLoader(getContext());
		imageLoader.downloadImage(typeIcon, true, new AsyncImageLoader.ImageCallback() {

			@Override
			public void onImageLoaded(Bitmap image, String imageUrl) {
				if (image != null) {
					final String filePath = imageLoader.getFilePath(typeIcon);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							iconImageView.setImageDrawable(Drawable.createFromPath(filePath));
						}
					});
				} else {
					iconImageView.setImageResource(R.drawable.dcn_logo);
				}
			}
		});
	}

	private void onContentViewClick() {
		// Checks run in order: audio taps do nothing and keep the hint open; video opens the
		// floating player; no URL opens the message center; a URL the scheme helper accepts is
		// left to it; any other URL opens in the floating web view. Every non-audio tap then marks
		// the message read and closes the hint.
		StatUtil.logDynStatEvent(mContext, "AMW", msg.getMsgTypeId() + "");
		if (isAudio(msg)) {
			return;
		} else if (isVideo(msg)) {
			FloatVideoFragment.open(mActivity, msg.getMediaUrl(), msg.getMsgTitle(), msg.getMediaFileSize());
		} else if (TextUtils.isEmpty(msg.getMsgUrl())) {
			FloatFragment.openFloatMessageCenter(mContext);
		} else if (SchemeUtil.checkAndOpenGameCenter(getContext(), msg.getMsgUrl())) {
		} else {
			FloatFragment.openFloatWebView(getContext(), msg.getMsgUrl(), null);
		}
		setMessageRead();
		closeNewMsgHintView();
	}

	private void attachToWindow() {
		try {
			// Only an unattached view is added. It starts at y = -height, and its countdown starts
			// at once, alongside the slide-in.
			if (getParent() == null) {
				LAYOUT_PARAMS.y = -height;
				mWindowManager.addView(this, LAYOUT_PARAMS);
				// Slide-in takes 15 ms steps until 200 ms have passed (14 steps, the last at t =
				// 210). Each step sets y = (height + H) * t / 200 - H, with H the banner height.
				// While y is negative the window stays at 0 and the content is scrolled by -y, so
				// the banner seems to come in from the top edge. With height 40, H 140 and t 90:
				// 180 * 90 / 200 - 140 = -59, giving y 0 and scroll 59.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int seconds = 0;
						while (seconds < 200) {
							try {
								Thread.sleep(15);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							seconds += 15;
							LAYOUT_PARAMS.y = (height + LAYOUT_PARAMS.height) * seconds
									/ 200 - LAYOUT_PARAMS.height;
							final int offset;
							if (LAYOUT_PARAMS.y < 0) {
								offset = -LAYOUT_PARAMS.y;
								LAYOUT_PARAMS.y = 0;
							} else {
								offset = 0;
							}
							post(new Runnable() {
								@Override
								public void run() {
									try {
										setScrollY(offset);
										mWindowManager.updateViewLayout(NewMessageHintView.this, LAYOUT_PARAMS);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

						}
						// The last step at t = 210 overshoots the margin, so y is pinned back to
						// the resting offset.
						LAYOUT_PARAMS.y = height;
						post(new Runnable() {
							@Override
							public void run() {
								try {
									mWindowManager.updateViewLayout(NewMessageHintView.this, LAYOUT_PARAMS);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}).start();
				startCountDownClose();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (newMessageHintView == this) {
				mHandler.removeCallbacksAndMessages(null);
				newMessageHintView = null;
				notifyViewClosed(onNewMessageHintViewClosedListener, msg);
			}
		}
	}
	
	private void startCountDownClose() {
		// Clears any pending tick before the start time is reset, so only one countdown chain
		// runs.
		stopCountDownClose();
		countDownStartTime = System.currentTimeMillis();
		mHandler.postDelayed(countDownCloseRunnable, 50);
	}
	
	private void stopCountDownClose() {
		mHandler.removeCallbacks(countDownCloseRunnable);
	}

	/**
	 * Slide-out mirrors slide-in with y = height - (height + H) * t / 200; with height 40, H 140
	 * and t 30 that is 40 - 27 = 13. Once y is negative the window stays at 0 and the content
	 * scrolls up by -y. After the last step the view is removed and the listener is told. Handler
	 * callbacks are dropped first, so no countdown tick or pending audio start fires during the
	 * exit.
	 */
	private void removeFromWindow() {
		try {
			stopCountDownClose();
			mHandler.removeCallbacksAndMessages(null);
			LAYOUT_PARAMS.y = height;
			new Thread(new Runnable() {
				@Override
				public void run() {
					int seconds = 0;
					while (seconds < 200) {
						try {
							Thread.sleep(15);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						seconds += 15;
						LAYOUT_PARAMS.y = height - (height + LAYOUT_PARAMS.height) * seconds
								/ 200;
						final int offset;
						if (LAYOUT_PARAMS.y < 0) {
							offset = -LAYOUT_PARAMS.y;
							LAYOUT_PARAMS.y = 0;
						} else {
							offset = 0;
						}
						post(new Runnable() {
							@Override
							public void run() {
								try {
									setScrollY(offset);
									mWindowManager.updateViewLayout(NewMessageHintView.this,
											LAYOUT_PARAMS);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
					post(new Runnable() {
						@Override
						public void run() {
							try {
								mWindowManager.removeView(NewMessageHintView.this);
								notifyViewClosed(onNewMessageHintViewClosedListener, msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops any playing sound and clears the static slot at once, before the slide-out finishes,
	 * so a new hint can be accepted while the old one is still leaving.
	 */
	public static void closeNewMsgHintView() {
		if (newMessageHintView != null) {
			SoundUtil.stopSound();
			newMessageHintView.removeFromWindow();
			newMessageHintView = null;
		}
	}
	
	public static void showNewMsgHintView(Activity activity, MsgContentTO msg, 
			OnNewMessageHintViewClosedListener onNewMessageHintViewClosedListener) {
		// Only one hint exists at a time: a message that arrives while one is showing is reported
		// closed at once, not queued.
		if (newMessageHintView != null) {
			LogUtil.d("NewMsgHintView previous view is still showing " + newMessageHintView.msg.getObjId());
			notifyViewClosed(onNewMessageHintViewClosedListener, msg);
			return;
		}
		if (msg == null) {
			notifyViewClosed(onNewMessageHintViewClosedListener, msg);
			return;
		}
		
		if (!canShowMessage(activity, msg)) {
			LogUtil.d("NewMsgHintView cannot show this msg " + msg.getObjId());
			notifyViewClosed(onNewMessageHintViewClosedListener, msg);
			return;
		}
		// Audio must be downloaded before anything is shown; downloadAudio creates and attaches
		// the view on success.
		if (isAudio(msg)) {
			downloadAudio(activity, msg, onNewMessageHintViewClosedListener);
			return;
		}
		
		newMessageHintView = new NewMessageHintView(activity, msg);
		// The listener is set before attaching, so a failed attach can notify it. Closing happens
		// otherwise only later, through the countdown, a tap or a fling.
		newMessageHintView.setOnNewMessageHintViewClosedListener(onNewMessageHintViewClosedListener);
		newMessageHintView.attachToWindow();
		hintLatestTime = msg.getMsgCreatedDate();
	}

	/**
	 * Saves the audio under the path keyed by the message's object id, the same path the
	 * constructor plays from. A null or finishing activity, a download error, or a hint that is
	 * already showing when the UI thread runs each reports the message closed on the main thread
	 * without showing it.
	 */
	private static void downloadAudio(final Activity activity, final MsgContentTO msg, 
			final OnNewMessageHintViewClosedListener onNewMessageHintViewClosedListener) {
		FileDownloader fileDownloader = FileDownloader.getInstance();
		DownloadFile downloadFile = new DownloadFile();
		downloadFile.downloadUrl = msg.getMediaUrl();
		downloadFile.fileSize = msg.getMediaFileSize();
		downloadFile.savePath = fileDownloader.getDownloadFilePathWithName(msg.getObjId());
		fileDownloader.startDownload(downloadFile, new IDownloadListener() {
			
			@Override
			public void onProgressUpdate(long currentSize, long totalSize) {
				
			}
			
			@Override
			public void onDownloadSuccess(String path) {
				if (activity == null || activity.isFinishing()) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							notifyViewClosed(onNewMessageHintViewClosedListener, msg);
						}
					});
					return;
				}
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Another hint may have appeared while the download ran, so the
						// single-instance rule is checked again on the UI thread.
						if (newMessageHintView != null) {
							notifyViewClosed(onNewMessageHintViewClosedListener, msg);
							return;
						}
						newMessageHintView = new NewMessageHintView(activity, msg);
						newMessageHintView.setOnNewMessageHintViewClosedListener(onNewMessageHintViewClosedListener);
						newMessageHintView.attachToWindow();
						hintLatestTime = msg.getMsgCreatedDate();
					}
				});
				
			}
			
			@Override
			public void onDownloadError(int error) {
				LogUtil.e("NewMsgHintView download audio error " + error);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						notifyViewClosed(onNewMessageHintViewClosedListener, msg);
					}
				});
			}
		});
	}
	
	/**
	 * Media type 1 is treated as audio and 2 as video; other values get no media row and open by
	 * URL when tapped.
	 */
	private static boolean isAudio(MsgContentTO msg) {
		return msg.getMediaType() == 1;
	}
	
	private static boolean isVideo(MsgContentTO msg) {
		return msg.getMediaType() == 2;
	}
	
	/**
	 * A message can be shown only when a user is available and the message id is not yet in that
	 * user's history.
	 */
	private static boolean canShowMessage(Context context, MsgContentTO msg) {
		if (msg == null) {
			return false;
		}
		UserTO userTO = Util.getUserTO(context);
		if (userTO == null) {
			return false;
		}
		if (isMsgHintShown(context, userTO, msg.getObjId())) {
			Log.d("sdkplugin", "canShowMessage false already show " + msg.getObjId()
					+ ", for user " + userTO.getMid());
			return false;
		}
		return true;
	}
	
	private static boolean isMsgHintShown(Context context, UserTO userTO, String msgObjId) {
		// The history is read back through a Gson type token for List<String>; a missing list
		// means nothing has been shown yet.
		Type listType = new TypeToken<List<String>>(){}.getType();
		List<String> history = (List<String>) Util.getObject(context, KEY_HINT_MSG_HISTORY 
				+ userTO.getUmid(), listType);
		if (history == null) {
			return false;
		}
		return history.contains(msgObjId);
	}
	
	private static void saveShowMessageHistory(Context context, MsgContentTO msg) {
		UserTO userTO = Util.getUserTO(context);
		if (userTO == null) {
			return;
		}
		Type listType = new TypeToken<List<String>>(){}.getType();
		String key = KEY_HINT_MSG_HISTORY + userTO.getUmid();
		// Read-modify-write of the same stored list: each id is appended once and never removed,
		// so the list grows with every distinct message shown.
		List<String> history = (List<String>) Util.getObject(context, key, listType);
		if (history == null) {
			history = new ArrayList<String>();
		}
		String objId = msg.getObjId();
		
		if (!history.contains(objId)) {
			history.add(objId);
		}
		Util.saveObject(context, key, history);
	}

	
	public static interface OnNewMessageHintViewClosedListener {
		public void onNewMessageHintViewClosed(MsgContentTO msg);
	}
	
	public void setOnNewMessageHintViewClosedListener (OnNewMessageHintViewClosedListener l) {
		onNewMessageHintViewClosedListener = l;
	}
	
	private static void notifyViewClosed(
			OnNewMessageHintViewClosedListener l, MsgContentTO msg) {
		// A null listener is allowed and simply skipped.
		if (l == null) {
			return;
		}
		l.onNewMessageHintViewClosed(msg);
	}
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector is created in setupViews; until then touches are not consumed.
			if (mGestureDetector != null) {
				return mGestureDetector.onTouchEvent(event);
			} else {
				return false;
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		private final static float MIN_FLING_VELOCITY = 400;

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			onContentViewClick();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
							   float velocityX, float velocityY) {
			// A negative velocityY is an upward fling; its speed must exceed 400 pixels per second
			// to close the hint, and slower flings fall through to the default.
			if (velocityY < 0 && Math.abs(velocityY) > MIN_FLING_VELOCITY) {
				closeNewMsgHintView();
				return true;
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};
}
