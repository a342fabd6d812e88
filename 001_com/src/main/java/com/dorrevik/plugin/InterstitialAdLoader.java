/*
 * Loads an interstitial ad for one fxAdUnitId by fetching its ad-unit configs from the server and
 * trying them one at a time. A valid reply is sorted by sort, highest first. loadAdSequentially
 * walks it from index 0, skipping unusable entries and asking the first usable implementation to
 * load. A failure reaching onInterAdLoadResult mid-sequence advances to the next entry, while a
 * success or the end of the list goes to AdPluginManager's callback. showAd later takes the loaded
 * implementation out of loadedAd and shows it.
 */
package com.dorrevik.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.dorrevik.AdParams;
import com.dorrevik.AdUiConfig;
import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.base.InterstitialAdCallback;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InterstitialAdLoader implements InterstitialAdCallback {
    private static final String TAG = "InterAdLoader";

    private Activity activity;
    private String fxAdUnitId;
    private AdUnitConfigTO adUnitConfigTO;
    /**
     * Position in the sorted config list for the running sequence; reset to 0 whenever a fresh
     * config arrives.
     */
    private int loadIndex = 0;
    /**
     * True while a platform load in the sequence is pending; it decides whether a failure moves on
     * to the next entry or is forwarded.
     */
    private boolean loadAdSequentially = false;
    /**
     * Maps each attempt's uuid to its implementation. Entries are removed on failure or when
     * shown, and showAd finds one only when fxOrderId equals such a uuid.
     */
    private Map<String, IAd> loadedAd = new HashMap<>();
    private InterstitialAdCallback adCallback;
    private AdUiConfig adUiConfig;

    public InterstitialAdLoader(Activity activity, String fxAdUnitId, AdUiConfig adUiConfig) {
        this.activity = activity;
        this.fxAdUnitId = fxAdUnitId;
        this.adUiConfig = adUiConfig;
        // The callback is read only once here, so a later change in AdPluginManager does not reach
        // this loader.
        adCallback = AdPluginManager.getInstance().getInterstitialAdCallback();
    }

    public void loadAd() {
        UserTO mUserTO = Util.getUserTO(activity);
        if (mUserTO == null) {
            onInterAdLoadResult(2001, "not login", fxAdUnitId, "");
            return;
        }
        String url = UriHelper.getAdUnitConfigUrl(activity, mUserTO.getAccessToken(), fxAdUnitId);
        Response.Listener<AdUnitConfigTO> listener = new Response.Listener<AdUnitConfigTO>() {
            @Override
            public void onResponse(AdUnitConfigTO newAdUnitConfigTO) {
                if (newAdUnitConfigTO == null) {
                    onInterAdLoadResult(2001, "empty response", fxAdUnitId, "");
                    return;
                }
                // Only msgCode 2000 with a non-null list continues; otherwise, for example, code
                // 4001 with description "x" is reported as "[4001]x".
                if (newAdUnitConfigTO.getMsgCode() != 2000 || newAdUnitConfigTO.getAdUnitConfigs() == null) {
                    onInterAdLoadResult(2001, "[" + newAdUnitConfigTO.getMsgCode() + "]" + newAdUnitConfigTO.getMsgDesc(), fxAdUnitId, "");
                    return;
                }
                Collections.sort(newAdUnitConfigTO.getAdUnitConfigs(), new Comparator<AdUnitConfigTO.Config>() {
                    @Override
                    public int compare(AdUnitConfigTO.Config o1, AdUnitConfigTO.Config o2) {
                        // signum: 1为正数，0为平等，-1为负数
                        return (int) Math.signum(o2.getSort() - o1.getSort());
                    }
                });
                // Stored before loading starts, so retries in onInterAdLoadResult and the null
                // check in showAd see this config.
                adUnitConfigTO = newAdUnitConfigTO;

                loadIndex = 0;
                loadAdSequentially(activity, fxAdUnitId, newAdUnitConfigTO, "");
            }
        };
        Response.ErrorListener errorListener;
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onInterAdLoadResult(2001, "network error", fxAdUnitId, "");
            }
        };
        GsonRequest<AdUnitConfigTO> adUnitConfigReq = new GsonRequest<>(Request.Method.POST, url, listener, errorListener, null, AdUnitConfigTO.class);
        RequestManager.startRequest(activity, adUnitConfigReq);
    }

    /**
     * Checks run in this order: matching unit ID, config present, loaded ad for fxOrderId,
     * logged-in user; each failure closes with 2001 and the caller's order ID. The ad is removed
     * before the login check, so a not-logged-in failure still uses it up.
     */
    public void showAd(Activity activity, AdParams adParams) {
        String orderId = adParams.getCpOrderId();
        String fxAdUnitId2 = adParams.getAdUnitId();
        if (!TextUtils.equals(fxAdUnitId, fxAdUnitId2)) {
            LogUtil.e(TAG, "showAd(), fxAdUnitId required:" + fxAdUnitId + ", but found:" + fxAdUnitId2);
            onInterAdClosed(2001, "fxAdUnitId is unmatched", fxAdUnitId2, orderId);
            return;
        }
        if (adUnitConfigTO == null) {
            LogUtil.e(TAG, "showAd(), configTO is null");
            onInterAdClosed(2001, "adUnitConfig is null", fxAdUnitId2, orderId);
            return;
        }

        String fxOrderId = adParams.getFxOrderId();
        IAd ad = loadedAd.remove(fxOrderId);
        if (ad == null) {
            LogUtil.e(TAG, "showAd() with illegal fxOrderId");
            onInterAdClosed(2001, "illegal fxOrderId", fxAdUnitId2, orderId);
            return;
        }
        UserTO userTO = Util.getUserTO(activity);
        if (userTO == null) {
            onInterAdClosed(2001, "not login", fxAdUnitId2, orderId);
            return;
        }
        ad.showInterstitialAd(activity, adParams);
    }

    /**
     * 依次加载adUnit
     *
     * @param activity
     * @param newAdUnitConfigTO
     * @param errorMsg          上一次load的错误信息
     */
    private void loadAdSequentially(Activity activity, String fxAdUnitId, AdUnitConfigTO newAdUnitConfigTO, String errorMsg) {
        LogUtil.d(TAG, "loadAdSequentially, " + loadIndex + ", config=" + newAdUnitConfigTO);
        // At the end of the list, the flag is cleared first so that the failure reported next is
        // forwarded rather than restarting the loop. For example, a last error "no impl for
        // platform 7" yields "load ad failed no impl for platform 7".
        if (newAdUnitConfigTO == null || loadIndex >= newAdUnitConfigTO.getAdUnitConfigs().size()) {
            loadAdSequentially = false;
            onInterAdLoadResult(2001, "load ad failed " + errorMsg, fxAdUnitId, "");
            return;
        }
        AdUnitConfigTO.Config adUnitConfig = newAdUnitConfigTO.getAdUnitConfigs().get(loadIndex);
        // Only types 2 and 3 are loaded; any other entry is skipped by recursing with the next
        // index, so recursion depth is at most the list length.
        if (adUnitConfig.getAdUnitType() != 2 && adUnitConfig.getAdUnitType() != 3) {
            LogUtil.d(TAG, "incorrect adUnitType " + adUnitConfig.getAdUnitType());
            loadIndex++;
            loadAdSequentially(activity, fxAdUnitId, newAdUnitConfigTO, "incorrect adUnitType " + adUnitConfig.getAdUnitType());
            return;
        }
        IAd impl = AdPluginManager.getInstance().getImplByPlatform(adUnitConfig.getAdPlatformId());
        if (impl == null) {
            LogUtil.d(TAG, "no impl for platform " + adUnitConfig.getAdPlatformId());
            loadIndex++;
            loadAdSequentially(activity, fxAdUnitId, newAdUnitConfigTO, "no impl for platform " + adUnitConfig.getAdPlatformId());
            return;
        }
        // Each attempt gets a fresh 32-character hex ID, written into the config alongside
        // fxAdUnitId and also used as the loadedAd key.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        adUnitConfig.setFxAdUnitId(fxAdUnitId);
        adUnitConfig.setUuid(uuid);
        loadedAd.put(uuid, impl);
        // Set before the load call, so a failure reported while loadInterstitialAd is still
        // running already counts as part of the sequence.
        loadAdSequentially = true;
        impl.loadInterstitialAd(activity, adUnitConfig, adUiConfig);
    }

    @Override
    public void onInterAdLoadResult(int msgCode, String msgDesc, String fxAdUnitId, String uuid) {
        // For example, with sorted entries A (type 1), B (no implementation) and C: A and B are
        // skipped and C loads. If C then reports 2005, its uuid is dropped, loadIndex becomes 3,
        // and loadAdSequentially forwards "load ad failed 2005, ..." through the else branch. A
        // 2000 result instead stops the sequence and is forwarded with C's uuid.
        if (loadAdSequentially && msgCode != 2000) {
            LogUtil.e(TAG, "onInterAdLoadResult " + msgCode + ", " + msgDesc + ", " + fxAdUnitId + ", index=" + loadIndex);
            // load插屏广告失败，自动加载下一个
            if (!TextUtils.isEmpty(uuid)) {
                loadedAd.remove(uuid);
            }
            loadIndex++;
            String errorMsg = msgCode + ", " + msgDesc;
            loadAdSequentially(activity, fxAdUnitId, adUnitConfigTO, errorMsg);
        } else {
            loadAdSequentially = false;
            if (adCallback != null) {
                adCallback.onInterAdLoadResult(msgCode, msgDesc, fxAdUnitId, uuid);
            }
        }
    }

    @Override
    public void onInterAdShow(String fxAdUnitId, String orderId) {
        if (adCallback != null) {
            adCallback.onInterAdShow(fxAdUnitId, orderId);
        }
    }

    @Override
    public void onInterAdClosed(int msgCode, String msgDesc, String fxAdUnitId, String orderId) {
        LogUtil.d(TAG, "onInterAdClosed " + msgCode + ", " + msgDesc + ", " + fxAdUnitId + ", " + orderId);
        if (adCallback != null) {
            adCallback.onInterAdClosed(msgCode, msgDesc, fxAdUnitId, orderId);
        }
    }
}
