/*
 * Builds JSON POST requests for two services, signs them and adds them to the shared NetworkHolder
 * queue under a caller-chosen what code and listener. sendRequest and sendSignedRequest stamp a
 * clock-corrected time plus PaySDK's channelId and gameId, target the billing host and pass along
 * the stored "token". sendUnionRequest stamps raw device time as dealTime, targets the account
 * host and passes no token. The caller's JSONObject is changed in place, and on any exception
 * nothing is queued and the listener isn't called.
 */
package pay.winner.cn.paylibrary.api;

import android.content.Context;

import com.a.a.q;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.ui.NetworkHolder;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.PrefsStore;
import pay.winner.cn.paylibrary.utils.SignUtils;
import pay.winner.cn.paylibrary.utils.TimeOffsetStore;

public class RequestSender {
	/**
	 * The service host: the manifest meta-data of that name when set (a run or test points it at a
	 * stand-in), else the default.
	 */
	static String host(Context context, String name, String defaultHost) {
		try {
			android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
			// A missing bundle, or a key whose value isn't a string, gives null here and falls
			// through to the default.
			if (meta != null && meta.getString(name) != null) {
				return meta.getString(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultHost;
	}

	public static void sendRequest(final int type, Context mContext, String apiName, JSONObject params, com.a.a.f.c onResponseListener) {

		try {
			// Corrected time is the device clock plus the offset PaySDK stores from the checkTime
			// reply: a device at 1,000,000 ms with offset -2,000 sends 998,000.
			params.put("time", System.currentTimeMillis() + TimeOffsetStore.getLong(mContext, "time"));
			params.put("channelId", PaySDK.channelId);
			params.put("appId", PaySDK.gameId);
			// The sign covers the JSON with time, channelId and appId already in, but not the sign
			// field, which is added after.
			String sign = SignUtils.sign(mContext, params.toString());
			params.put("sign", sign);

			// checkTime sits directly under the host and every other API under "serverAPI/", so
			// "confirm" becomes host + "serverAPI/confirm".
			String url = host(mContext, "PAY_BILLING_HOST", "https://api.billing.example/") + (apiName.equals("checkTime") ? "" : "serverAPI/") + apiName;
			com.a.a.f.d request = com.a.a.k.a(url, q.POST);
			request.d(params.toString());
			String token = PrefsStore.get(mContext, "token");
			request.a("token", token);
			NetworkHolder.getRequestQueue().add(type, request, onResponseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void sendSignedRequest(int type, Context mContext, String apiName, JSONObject params, String oldSign, com.a.a.f.c onResponseListener) {
		try {
			// Computed once so that the digest string and the body carry the same time.
			long time = System.currentTimeMillis() + TimeOffsetStore.getLong(mContext, "time");
			// The digest covers the caller's sign string, not the JSON: oldSign "a=1", time 5000,
			// channel "c" and app "g" give "a=1&time=5000&channelId=c&appId=g".
			String signOld = oldSign + "&time=" + time + "&channelId=" + PaySDK.channelId + "&appId=" + PaySDK.gameId;
			String sign = SignUtils.digest(signOld);

			params.put("time", time);
			params.put("appId", PaySDK.gameId);
			params.put("channelId", PaySDK.channelId);
			params.put("sign", sign);

			String url = host(mContext, "PAY_BILLING_HOST", "https://api.billing.example/") + (apiName.equals("checkTime") ? "" : "serverAPI/") + apiName;
			com.a.a.f.d request = com.a.a.k.a(url, q.POST);
			request.d(params.toString());
			String token = PrefsStore.get(mContext, "token");
			request.a("token", token);
			NetworkHolder.getRequestQueue().add(type, request, onResponseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendUnionRequest(final int type, Context mContext, String apiName, JSONObject params, com.a.a.f.c onResponseListener) {

		try {
			// Raw device time, without the offset the billing requests add.
			params.put("dealTime", System.currentTimeMillis());
			String sign = SignUtils.sign(mContext, params.toString());
			params.put("sign", sign);

			String url = host(mContext, "PAY_ACCOUNT_HOST", "https://user.accounts.example/") + apiName;
			com.a.a.f.d request = com.a.a.k.a(url, q.POST);
			request.d(params.toString());
			NetworkHolder.getRequestQueue().add(type, request, onResponseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
