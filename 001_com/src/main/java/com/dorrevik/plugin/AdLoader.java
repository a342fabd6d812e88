/*
 * Loads and shows rewarded video ads for one ad unit. loadAd fetches the unit's config list from
 * the server, sorts it by descending sort value and tries each entry in turn. Entries that are not
 * type 1 or have no platform impl are skipped, and a load failure reported through onAdLoadResult
 * moves on to the next entry. Each attempt gets a fresh uuid that keys the cached impl and config.
 * showAd takes that uuid back as the fxOrderId, creates an order on the server and then asks the
 * cached impl to play.
 */
package com.dorrevik.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.dorrevik.AdParams;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.base.AdCallback;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdLoader implements AdCallback {
  private static final String TAG = "AdLoader";
  private Activity activity;
  /**
   * Captured once in the constructor, so AdPluginManager.setAdCallback must be called before this
   * loader is created for results to reach the app.
   */
  private AdCallback adCallback;
  private String fxAdUnitId;
  private int loadIndex = 0;
  /**
   * Set while an impl load is outstanding; cleared when the list runs out or a result is
   * forwarded.
   */
  private boolean loadAdSequentially = false; // 顺序加载中的失败回调转为加载下一个
  private AdUnitConfigTO adUnitConfigTO;
  // key=fxOrderId即uuid
  private Map<String, IAd> loadedAd = new HashMap<String, IAd>();
  // key=fxOrderId即uuid, value=加载该uuid的config
  private Map<String, AdUnitConfigTO.Config> loadedConfigs = new HashMap<String, AdUnitConfigTO.Config>();

  public AdLoader(Activity activity, String fxAdUnitId) {
    this.activity = activity;
    this.fxAdUnitId = fxAdUnitId;
    adCallback = AdPluginManager.getInstance().getAdCallback();
  }

  public void loadAd() {
    UserTO userTO = Util.getUserTO(activity);
    if (userTO == null) {
      onAdLoadResult(2001, "not login", fxAdUnitId, "");
      return;
    }
    String url = UriHelper.getAdUnitConfigUrl(activity, userTO.getAccessToken(), fxAdUnitId);
    Response.Listener<AdUnitConfigTO> listener = new Response.Listener<AdUnitConfigTO>() {
      @Override
      public void onResponse(AdUnitConfigTO response) {
        if (response == null) {
          onAdLoadResult(2001, "empty response", fxAdUnitId, "");
        } else if (response.getMsgCode() == 2000L
            && response.getAdUnitConfigs() != null) {
          // Reached only when msgCode is 2000 and the list is non-null, so loadAdSequentially can
          // call size() without a null check.
          Collections.sort(response.getAdUnitConfigs(), new Comparator<AdUnitConfigTO.Config>() {
            @Override
            public int compare(AdUnitConfigTO.Config lhs, AdUnitConfigTO.Config rhs) {
              // Sorts by descending sort value. For lhs 1.5 and rhs 3.0, v is 1.5 and the result
              // is 1, so 3.0 comes first; signum keeps a gap like 0.5 from truncating to 0 and
              // counting as equal.
              float v = rhs.getSort() - lhs.getSort();
              return (int) Math.signum(v);
            }
          });
          // Stored before loading starts, because later failure callbacks continue from this saved
          // config.
          adUnitConfigTO = response;
          // 开始请求广告
          loadIndex = 0;
          loadAdSequentially(activity, fxAdUnitId, response, "");
        } else {
          onAdLoadResult(2001,
              "[" + response.getMsgCode() + "]" + response.getMsgDesc(), fxAdUnitId, "");
        }
      }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        onAdLoadResult(2001, "network error", fxAdUnitId, "");
      }
    };
    GsonRequest<AdUnitConfigTO> request =
        new GsonRequest<AdUnitConfigTO>(GsonRequest.Method.POST, url, listener, errorListener, null,
            AdUnitConfigTO.class);
    RequestManager.startRequest(activity, request);
  }

  /**
   * 使用递归的方法 顺序加载广告
   */
  private void loadAdSequentially(Activity activity, String fxAdUnitId,
      AdUnitConfigTO adUnitConfig, String failReason) {
    LogUtil.d(TAG, "loadAdSequentially, " + loadIndex + ", config=" + adUnitConfig);
    // Out of entries. The flag is cleared first so the 2001 result below is forwarded to the app
    // instead of re-entering this retry loop. An empty config list fails at once with an empty
    // reason.
    if (adUnitConfig == null || loadIndex >= adUnitConfig.getAdUnitConfigs().size()) {
      loadAdSequentially = false;
      onAdLoadResult(2001, "load ad failed " + failReason, fxAdUnitId, "");
      return;
    }
    AdUnitConfigTO.Config config = adUnitConfig.getAdUnitConfigs().get(loadIndex);
    // Only entries with adUnitType 1 are tried. Others are skipped by advancing loadIndex and
    // recursing, and the skip reason becomes the failure text if no later entry is usable.
    if (config.getAdUnitType() != 1) {
      // 要求为视频广告
      LogUtil.d(TAG, "incorrect adUnitType " + config.getAdUnitType());
      loadIndex++;
      loadAdSequentially(activity, fxAdUnitId, adUnitConfig,
          "incorrect adUnitType " + config.getAdUnitType());

      return;
    }

    IAd impl = AdPluginManager.getInstance().getImplByPlatform(config.getAdPlatformId());
    if (impl == null) {
      LogUtil.d(TAG, "no impl for platform " + config.getAdPlatformId());
      loadIndex++;
      loadAdSequentially(activity, fxAdUnitId, adUnitConfig,
          "no impl for platform " + config.getAdPlatformId());
      return;
    }
    // 生成一个OrderId，用做缓存的key
    String uuid = UUID.randomUUID().toString().replace("-", "");
    // The config carries the unit id and uuid to the impl, and the same uuid keys both caches
    // until a failure or showAd removes it.
    config.setFxAdUnitId(fxAdUnitId);
    config.setUuid(uuid);
    // 缓存实现类，下次show的时候直接获取对象
    loadedAd.put(uuid, impl);
    loadedConfigs.put(uuid, config);
    loadAdSequentially = true;
    // A non-2000 result for this attempt that reaches onAdLoadResult while the flag is set
    // advances to the next entry.
    impl.loadAd(activity, config);
  }

  public void showAd(final Activity activity, final AdParams params) {
      final String cpOrderId = params.getCpOrderId();
      final String fxAdUnitId = params.getAdUnitId();
      // Checks run in order: matching unit id, a loaded config, a cached impl for the uuid, a
      // config id, then a logged-in user. The first check that fails ends with onAdShowCompleted
      // and code 2001.
      if (!TextUtils.equals(this.fxAdUnitId, fxAdUnitId)) {
          LogUtil.e(TAG, "showAd(), fxAdUnitId required:" + this.fxAdUnitId + ", but found:" + fxAdUnitId);
          onAdShowCompleted(2001, "fxAdUnitId is unmatched", fxAdUnitId, cpOrderId);
          return;
      }
      if (adUnitConfigTO == null) {
          LogUtil.e(TAG, "showAd(), configTO is null");
          onAdShowCompleted(2001, "adUnitConfig is null", fxAdUnitId, cpOrderId);
          return;
      }

      final String uuid = params.getFxOrderId();// fxOrderId就是uuid
      // Removing the impl means a uuid can be shown at most once; a second showAd with it fails as
      // illegal.
      final IAd impl = loadedAd.remove(uuid);
      if (impl == null) {
          LogUtil.e(TAG, "showAd() with illegal fxOrderId");
          onAdShowCompleted(2001, "illegal fxOrderId", fxAdUnitId, cpOrderId);
          return;
      }
      int adUnitConfigId = -1;
      AdUnitConfigTO.Config loadedConfig = loadedConfigs.remove(uuid);
      if (loadedConfig != null) {
          adUnitConfigId = loadedConfig.getAdUnitConfigId();
      }
      // The config that loaded this uuid supplies the id; otherwise the first config whose
      // platform equals the impl's platform does.
      for (AdUnitConfigTO.Config config : adUnitConfigTO.getAdUnitConfigs()) {
          if (adUnitConfigId == -1 && config.getAdPlatformId() == impl.getPlatform()) {
              adUnitConfigId = config.getAdUnitConfigId();
              break;
          }
      }
      if (adUnitConfigId == -1) {
          onAdShowCompleted(2001, "no adUnitConfigId", fxAdUnitId, cpOrderId);
          return;
      }

      UserTO userTO = Util.getUserTO(activity);
      if (userTO == null) {
          onAdShowCompleted(2001, "not login", fxAdUnitId, cpOrderId);
          return;
      }
      String url = UriHelper.getCreateAdOrderUrl(activity, userTO.getAccessToken(), AdPluginManager.getInstance().getGoogleAdvId(), adUnitConfigId + "", params);
      Response.Listener<BaseTO> listener = new Response.Listener<BaseTO>() {
          @Override
          public void onResponse(BaseTO response) {
              if (response == null) {
                  onAdShowCompleted(2001, "empty response", fxAdUnitId, cpOrderId);
              } else if (response.getMsgCode() == 2000L) {
                  // 到服务端创建订单后就可以看做是点击广告
                  logAdEvent(false, uuid);
                  // Playback starts only after the server returns msgCode 2000 for the order.
                  impl.showAd(activity, params);
              } else {
                  onAdShowCompleted(2001, "[" + response.getMsgCode() + "]" + response.getMsgDesc(), fxAdUnitId, cpOrderId);
              }
          }
      };
      Response.ErrorListener error_listener = new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
              onAdShowCompleted(2001, "network error", fxAdUnitId, cpOrderId);
          }
      };
      GsonRequest<BaseTO> gsonRequest = new GsonRequest<BaseTO>(GsonRequest.Method.POST, url, listener, error_listener, null, BaseTO.class);
      RequestManager.startRequest(activity, gsonRequest);
  }


  /**
   * 广告加载成功/失败时的回调，需要做转发
   */
  @Override
  public void onAdLoadResult(int code, String message, String adUnitId, String uuid) {
    // A failed attempt during sequential loading is held back: its cache entries are dropped and
    // the next config is tried. During sequential loading the app therefore sees either a success
    // or the single final failure.
    if (loadAdSequentially && code != 2000) {
      LogUtil.e(TAG, "onAdLoadResult " + code + ", " + message + ", " + adUnitId + ", index="
          + loadIndex);
      loadedAd.remove(uuid);
      loadedConfigs.remove(uuid);
      loadIndex++;
      loadAdSequentially(activity, adUnitId, adUnitConfigTO, code + ", " + message);
    } else {
      // A success, or any result that arrives while no sequential load is active, ends loading and
      // is passed on unchanged.
      loadAdSequentially = false;
      if (adCallback != null) {
        adCallback.onAdLoadResult(code, message, adUnitId, uuid);
      }
    }
  }

  /**
   * 广告关闭时的回调，需要做转发
   */
  @Override
  public void onAdShowCompleted(int code, String message, String adUnitId, String cpOrderId) {
    LogUtil.d(TAG, "onAdShowCompleted " + code + ", " + message + ", " + adUnitId + ", " + cpOrderId);
    if (adCallback != null) {
      adCallback.onAdShowCompleted(code, message, adUnitId, cpOrderId);
    }
  }

  /**
   * isShow picks ng_ad_show or ng_ad_click, and the uuid doubles as the order id in the logged
   * params.
   */
  private void logAdEvent(boolean isShow, String orderId) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("ng_content_type", "rewarded_video");
    params.put("ng_order_id", orderId);
    EventLoggerPluginManager.getInstance().logEvent(Dorrevik.getInstance().mActivity,
        isShow ? "ng_ad_show" : "ng_ad_click", params);
  }
}
