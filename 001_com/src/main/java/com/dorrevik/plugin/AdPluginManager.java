/*
 * Owns the ad platform impls and keeps one loader per ad unit, an AdLoader for rewarded video and
 * an InterstitialAdLoader for interstitials. init fills the impl list and fetches the advertising
 * id on a background thread, and getImplByPlatform then lets loaders pick an impl. Load and show
 * calls create or look up the unit's loader. Callbacks received through this class's AdCallback
 * and InterstitialAdCallback methods are routed to the loader registered under the same ad unit
 * id. The app's callbacks are wrapped so that a failed load or a finished show removes the loader,
 * letting the next load for that unit start fresh.
 */
package com.dorrevik.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dorrevik.AdParams;
import com.dorrevik.AdUiConfig;
import com.dorrevik.base.AdCallback;
import com.dorrevik.base.InterstitialAdCallback;
import com.dorrevik.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdPluginManager implements AdCallback,InterstitialAdCallback {
  private static final String TAG = "AdPluginMgr";
   public static final int PLATFORM_TOUTIAO = 1;
  private List<IAd> impls;
  private AdCallback adCallback;
  private String googleAdvId;
  private Map<String, AdLoader> adLoaderMap = new HashMap<>();
  private Map<String, InterstitialAdLoader> interAdLoaderMap=new HashMap<>();
  private InterstitialAdCallback interstitialAdCallback;

  public static AdPluginManager getInstance() {
    // Holder is initialised only on first use, which gives one lazily created instance without
    // explicit locking.
    return Holder.INSTANCE;
  }

  private static class Holder {
    private static final AdPluginManager INSTANCE = new AdPluginManager();
  }

  public void init(final Context context) {
    impls = new ArrayList<IAd>();
    // Reset before the lookup starts, so getGoogleAdvId returns an empty string until the
    // background thread stores the id, and also if the lookup throws.
    googleAdvId = "";
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          AdvertisingIdClient.AdInfo adInfo =
              AdvertisingIdClient.getAdvertisingIdInfo(context);
          googleAdvId = adInfo.getId();
        } catch (Exception e) {
          e.printStackTrace();
          googleAdvId = "";
        }
      }
    }).start();
    // 目前只有一个实现
    IAd ttAdImpl = PluginConfigHelper.initPlugin(context, "TTAdImpl", IAd.class);
    if (ttAdImpl != null) {
      impls.add(ttAdImpl);
    }
    for (IAd impl : impls) {
      impl.init(context);
    }
  }

  private boolean notImpl() {
    return impls == null || impls.isEmpty();
  }

  /**
   * 初始化视频广告后（创建一个广告单元时）需要放置监听回调
   */
  public void setAdCallback(final AdCallback adCallback) {
    this.adCallback = new AdCallback() {
      @Override
      public void onAdLoadResult(int code, String message, String adUnitId, String uuid) {
        // A failed final load removes the loader so loadAd will accept the same unit again; a
        // success keeps it for showAd.
        if (code != 2000) {
          removeAdLoader(adUnitId);
        }
        adCallback.onAdLoadResult(code, message, adUnitId, uuid);
      }

      @Override
      public void onAdShowCompleted(int code, String message, String adUnitId, String cpOrderId) {
        // 视频播放完毕后移除adLoader
        removeAdLoader(adUnitId);
        adCallback.onAdShowCompleted(code, message, adUnitId, cpOrderId);
      }
    };
  }

  public AdCallback getAdCallback() {
    return adCallback;
  }

  String getGoogleAdvId() {
    return googleAdvId;
  }

  private void removeAdLoader(String adUnitId) {
    LogUtil.d(TAG, "removeAdLoader " + adUnitId);
    adLoaderMap.remove(adUnitId);
  }

  public void setInterstitialAdCallback(final InterstitialAdCallback interstitialAdCallback) {
    // Same wrapping for interstitials: on close the loader is removed before the caller is told,
    // so a load started from the callback keeps its loader.
    this.interstitialAdCallback = new InterstitialAdCallback() {
      @Override
      public void onInterAdLoadResult(int code, String message, String adUnitId, String uuid) {
        if (code != 2000) {
          removeInterAdLoader(adUnitId);
        }
        interstitialAdCallback.onInterAdLoadResult(code, message, adUnitId, uuid);
      }

      @Override
      public void onInterAdShow(String adUnitId, String cpOrderId) {
        interstitialAdCallback.onInterAdShow(adUnitId, cpOrderId);
      }

      @Override
      public void onInterAdClosed(int code, String message, String adUnitId, String cpOrderId) {
        // 广告关闭后移除adLoader
        removeInterAdLoader(adUnitId);
        interstitialAdCallback.onInterAdClosed(code, message, adUnitId, cpOrderId);
      }
    };
  }

  public InterstitialAdCallback getInterstitialAdCallback() {
    return interstitialAdCallback;
  }

  /**
   * 加载插屏广告
   */
  public void loadInterstitialAd(Activity activity, String adUnitId, AdUiConfig adUiConfig) {
    // Unlike loadAd, an existing loader is reused and loaded again, and the adUiConfig passed in
    // is used only when a new loader is created.
    InterstitialAdLoader adLoader = interAdLoaderMap.get(adUnitId);
    if (adLoader != null) {
      Log.d(TAG, "load " + adUnitId + " with previous loader");
    } else {
      adLoader = new InterstitialAdLoader(activity, adUnitId, adUiConfig);
      interAdLoaderMap.put(adUnitId, adLoader);
    }
    adLoader.loadAd();
  }

  /**
   * 显示插屏广告
   */
  public void showInterstitialAd(Activity activity, AdParams adParams) {
    final String cpOrderId = adParams.getCpOrderId();
    final String adUnitId = adParams.getAdUnitId();
    InterstitialAdLoader adLoader = interAdLoaderMap.get(adUnitId);
    if (adLoader == null) {
      final String errMsg = "cannot find adLoader for unitId:" + adUnitId;
      Log.e(TAG, errMsg);
      // interstitialAdCallback stays null until setInterstitialAdCallback is called, and until
      // then this failure is not reported at all.
      if (interstitialAdCallback != null) {
        interstitialAdCallback.onInterAdClosed(2001, errMsg, adUnitId, cpOrderId);
      }
      return;
    }
    adLoader.showAd(activity, adParams);
  }

  //==============插屏广告回调
  @Override
  public void onInterAdLoadResult(int code, String message, String adUnitId, String uuid) {
    LogUtil.d(TAG, "onInterAdLoadResult " + code + ", " + message + ", " + adUnitId + ", " + uuid);
    // Routes the result to the loader for this unit; a result for a unit with no loader is only
    // logged.
    InterstitialAdLoader adLoader = interAdLoaderMap.get(adUnitId);
    if (adLoader != null) {
      adLoader.onInterAdLoadResult(code, message, adUnitId, uuid);
    }
  }

  @Override
  public void onInterAdShow(String adUnitId, String cpOrderId) {
    LogUtil.d(TAG, "onInterAdShow " + adUnitId + ", " + cpOrderId);
    InterstitialAdLoader adLoader = interAdLoaderMap.get(adUnitId);
    if (adLoader != null) {
      adLoader.onInterAdShow(adUnitId, cpOrderId);
    }
  }

  @Override
  public void onInterAdClosed(int code, String message, String adUnitId, String cpOrderId) {
    LogUtil.d(TAG, "onInterAdClosed " + code + ", " + message + ", " + adUnitId + ", " + cpOrderId);
    InterstitialAdLoader adLoader = interAdLoaderMap.get(adUnitId);
    if (adLoader != null) {
      adLoader.onInterAdClosed(code, message, adUnitId, cpOrderId);
    }
  }

  private void removeInterAdLoader(String adUnitId) {
    LogUtil.d(TAG, "removeInterAdLoader " + adUnitId);
    interAdLoaderMap.remove(adUnitId);
  }


  public void loadAd(Activity activity, String fxAdUnitId) {
    // Only one video loader per unit at a time: while one is held, a repeat call is ignored with
    // no callback. The entry is removed through the wrapped callback on a failed load or a
    // completed show.
    if (adLoaderMap.containsKey(fxAdUnitId)) {
      Log.e(TAG, "previous ad " + fxAdUnitId + " is still loading");
      return;
    }
    AdLoader adLoader = new AdLoader(activity, fxAdUnitId);
    adLoaderMap.put(fxAdUnitId, adLoader);
    adLoader.loadAd();
  }

  /**
   * 显示视频广告时 触发
   */
  public void showAd(Activity activity, AdParams adParams) {
      final String cpOrderId = adParams.getCpOrderId();
      final String adUnitId = adParams.getAdUnitId();
      AdLoader adLoader = adLoaderMap.get(adUnitId);
      // Without a loader the app still gets a show result, code 2001 with an empty message,
      // through the wrapped callback.
      if (adLoader == null) {
          Log.e(TAG, "cannot find adLoader for unitId:" + adUnitId);
          if (adCallback != null) {
              adCallback.onAdShowCompleted(2001, "", adUnitId, cpOrderId);
          }
          return;
      }
      adLoader.showAd(activity, adParams);
  }

  //=================广告回调接口
  @Override
  public void onAdLoadResult(int code, String message, String adUnitId, String uuid) {
    LogUtil.d(TAG, "onAdLoadResult " + code + ", " + message + ", " + adUnitId + ", " + uuid);
    // Routed by unit id to the loader, which may retry with its next config before anything
    // reaches the app.
    AdLoader adLoader = adLoaderMap.get(adUnitId);
    if (adLoader != null) {
      adLoader.onAdLoadResult(code, message, adUnitId, uuid);
    }
  }

  @Override
  public void onAdShowCompleted(int code, String message, String adUnitId, String cpOrderId) {
    LogUtil.d(TAG, "onAdShowCompleted " + code + ", " + message + ", " + adUnitId + ", " + cpOrderId);
    AdLoader adLoader = adLoaderMap.get(adUnitId);
    if (adLoader != null) {
      adLoader.onAdShowCompleted(code, message, adUnitId, cpOrderId);
    }
  }

  /**
   * @param platform 类型
   * @return 实现类对象
   */
  IAd getImplByPlatform(int platform) {
    // Returns the first impl whose platform matches, or null before init, with no impls, or when
    // nothing matches.
    if (notImpl()) {
      return null;
    }
    for (IAd impl : impls) {
      if (impl.getPlatform() == platform) {
        return impl;
      }
    }
    return null;
  }
}
