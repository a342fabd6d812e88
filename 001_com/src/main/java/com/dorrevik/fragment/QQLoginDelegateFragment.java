/*
 * Runs a QQ login through the Tencent SDK and hands the user's profile JSON, open id and access
 * token to a static listener. open stores the listener and starts InnerSdkActivity, and when this
 * fragment's activity is created it creates the shared Tencent instance if needed and starts login
 * with mQQListener. Results arriving in onActivityResult go through Tencent.onActivityResultData
 * to that listener. A non-empty response sets the token and open id, then a UserInfo request
 * fetches the profile and passes it on. Errors, cancels and empty responses finish the fragment.
 */
package com.dorrevik.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.impl.ContextHelper;
import com.dorrevik.impl.IntentBuilder;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginDelegateFragment extends BaseFragment {
    private static final String TAG = "qqlogin";
    /**
     * Static, so it is created once and reused by later instances.
     */
    private static Tencent mTencent;
    /**
     * Static, because open stores it before the activity that hosts this fragment exists;
     * updateUserInfo reads it on success.
     */
    private static OnGotQQUserInfoListener sOnGotQQUserInfoListener;

    public QQLoginDelegateFragment(IDialogFragmentContainer container) {
        super(container);
    }

    public interface OnGotQQUserInfoListener {
        void onGotQQUserInfo(JSONObject jsonObject, String openId, String accessToken);
    }

    /**
     * NEW_TASK allows the activity to be started from a context that is not an Activity.
     */
    public static void open(Context context, OnGotQQUserInfoListener onGotQQUserInfoListener) {
        sOnGotQQUserInfoListener = onGotQQUserInfoListener;
        IntentBuilder builder = IntentBuilder.create(context, InnerSdkActivity.class);
        builder.intent().putExtra("KEY_POSITION", 25)
                .putExtra("KEY_THEME", R.style.dcn_float_activity)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.startActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception from setup or login shows a short toast and finishes the screen instead of
        // propagating.
        try {
            if (mTencent == null) {
                initTencent();
            }
            // If initTencent left mTencent null, this call throws; the catch below then shows the
            // toast and finishes.
            mTencent.login(getActivity(), "all", mQQListener);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The two package-manager lookups only log on failure and their results are discarded, so a
     * failed lookup never blocks createInstance. If createInstance throws, mTencent stays null.
     */
    private void initTencent() {
        try {
            final Context pluginContext = ContextHelper.getPluginContext(mContext);
            PackageManager pm = pluginContext.getPackageManager();
            Log.d("sdkplugin", "qqlogin pkgname=" + pluginContext.getPackageName() + ", pluginContext=" + pluginContext);
            pm.getActivityInfo(new ComponentName(pluginContext.getPackageName(), "com.tencent.tauth.AuthActivity"), 0);
            pm.getActivityInfo(new ComponentName(pluginContext.getPackageName(), "com.tencent.connect.common.AssistActivity"), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int[] getRequestCodes() {
        // 11101 is the only request code this fragment declares to BaseFragment.
        return new int[]{11101};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("sdkplugin", "QQLoginDelegateFragment onActivityResult reqCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        // Passing the result to the SDK with mQQListener delivers the login outcome to
        // BaseUiListener's callbacks.
        if (mQQListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQListener);
        }

    }

    IUiListener mQQListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            // The token and open id must be stored first, so that the session check in
            // updateUserInfo can pass.
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };

    private void updateUserInfo() {
        // Without a valid session no user-info request is made and the screen finishes.
        if (mTencent != null && mTencent.isSessionValid()) {
            // Each callback finishes the fragment. On success the response is cast to JSONObject
            // and passed on with the session's open id and access token.
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    Log.e(TAG, "updateUserInfo onError " + e.errorDetail);
                    Toast.makeText(mContext, "QQ登录失败", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onComplete(final Object response) {
                    sOnGotQQUserInfoListener.onGotQQUserInfo((JSONObject) response, mTencent.getOpenId(), mTencent.getAccessToken());
                    finish();
                }

                @Override
                public void onCancel() {
                    Log.e(TAG, " updateUserInfo cancel");
                    finish();
                }
            };
            mInfo = new UserInfo(mContext, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        } else {
            Log.e(TAG, "updateUserInfo session invalid");
            Toast.makeText(mContext, "QQ登录失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private UserInfo mInfo;

    /**
     * Filters login responses: null or empty JSON finishes the fragment, and only a non-empty
     * object reaches doComplete.
     */
    private abstract class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // the login response carries the access token, so only its presence is logged
            Log.d(TAG, "response = " + (response == null ? "null" : "received"));
            if (null == response) {
                finish();
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                finish();
                return;
            }
            doComplete((JSONObject) response);
        }

        protected abstract void doComplete(JSONObject values);

        @Override
        public void onError(UiError e) {
            Log.d(TAG, "onError = " + e.errorDetail);
            finish();
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "oncancel");
            finish();
        }
    }

    /**
     * The token is set only when access_token, expires_in and openid are all non-empty. A missing
     * key throws a JSONException that is silently caught, leaving the Tencent session as it was.
     */
    private static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

}
