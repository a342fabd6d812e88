package com.dorrevik.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AnnouncementListTO;
import com.dorrevik.data.to.MessageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.msgv2.MsgContentListTO;
import com.dorrevik.data.to.msgv2.MsgContentTO;
import com.dorrevik.fragment.msgv2.MessageV2Helper;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.FloatView;

import java.util.List;

public class PollingService extends Service {

	public static final String ACTION = "action.dorrevik.polling.service";

	private Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		this.mContext = this;
		LogUtil.d(TAG, "polling service oncreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG, "start polling...");
		new PollingThread().start();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "finish polling...");
	}

	class PollingThread extends Thread {
		@Override
		public void run() {
			LogUtil.d(TAG, "polling...");
			UserTO userTO = Util.getUserTO(mContext);
			if (userTO == null) {
				return;
			}
			if (UriHelper.isReserve()) {
				pullServerResumeAnn();
			} else {
				pullNewMsg(userTO);
			}
		}

		private void pullNewMsg(UserTO userTO) {
			String token = userTO.getAccessToken();
			String requestUri = UriHelper.getUnreadMsgListV2(mContext, token);
			Response.Listener<MsgContentListTO> pollingMsgListener = new Response.Listener<MsgContentListTO>() {
				@Override
				public void onResponse(MsgContentListTO response) {
					if (response == null) {
						return;
					}
					long code = response.getMsgCode();
					if (code != 2000L) {
						return;
					}
					List<MsgContentTO> unreadList = response.getList();
					if (unreadList == null || unreadList.isEmpty()) {
						return;
					}
					MessageV2Helper.onReceivedUnreadMsgList(mContext, unreadList);
				}
			};
			GsonRequest<MsgContentListTO> request = new GsonRequest<MsgContentListTO>(GsonRequest.Method.POST, requestUri, pollingMsgListener, null, null, MsgContentListTO.class);
			RequestManager.startRequest(mContext, request);
		}

		private void pullServerResumeAnn() {
			Uri uri = UriHelper.getServerResumedAnnUri(mContext);
			if (uri == null) {
				return;
			}
			Response.Listener<AnnouncementListTO> listener = new Response.Listener<AnnouncementListTO>() {
				@Override
				public void onResponse(AnnouncementListTO response) {
					List<MessageTO> list = null;
					if (response == null) {
						list = null;
					} else {
						list = response.getAnnouncementList();
					}
					if (list == null || list.isEmpty()) {
						return;
					}
					Dorrevik dorrevik = Dorrevik.getInstance();
					MessageTO msgTO = list.get(0);
					if (dorrevik != null) {
						Util.sharedPreferencesSave("SERVER_RESUME_MESSAGE", TextUtils.isEmpty(msgTO.getContentText()) ? msgTO.getContentHtml() : msgTO.getContentText(), mContext);
						onServerResumed(msgTO.getContentText());
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			};
			GsonRequest<AnnouncementListTO> request = new GsonRequest<AnnouncementListTO>(GsonRequest.Method.POST, uri.toString(), listener, errorListener, null, AnnouncementListTO.class);
			RequestManager.startRequest(getApplicationContext(), request);
		}
	}

	public void onServerResumed(String message) {
		try {
			UriHelper.setMainServerRegular(true);
			if (FloatView.getCurrent() != null) {
				FloatView.getCurrent().setBearNormal(true);
				FloatView.getCurrent().showServerResumeDialog(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String TAG = "PollingService";
}
