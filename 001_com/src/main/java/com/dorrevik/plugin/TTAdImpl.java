/*
 * Loads and shows reward-video, interstitial and banner ads through the ad SDK, one request per
 * uuid, and reports each outcome to AdPluginManager with code 2000 for success and 2001 for
 * failure. init must run before any load, because every load path calls ttAdManager. A successful
 * load stores the SDK ad object under the uuid in one of three maps, and the matching show method
 * finds it by the fxOrderId in AdParams, so that id must equal the uuid used at load time. A
 * reward video is removed from its map when shown and is tracked in showingAd until it closes.
 * Interstitial and banner entries are read with get and stay in their maps after a show, and a
 * banner also keeps the AdUiConfig whose container it is drawn into.
 */
package com.dorrevik.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.multipro.b;
import com.dorrevik.AdParams;
import com.dorrevik.AdUiConfig;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.impl.ContextHelper;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTAdImpl implements IAd {

    private static final String TAG = "TTAdImpl";

    private TTAdManager ttAdManager;
    /**
     * Reward-video ads waiting to be shown. Entries are added on load and removed when shown.
     */
    private Map<String, TTRewardVideoAd> loadedAd = new HashMap<>();
    /**
     * Maps the uuid of a reward video now on screen to its plugin order id; the entry is put after
     * showRewardVideoAd and removed in onAdClose.
     */
    private Map<String, String> showingAd = new HashMap<>();

    /**
     * Banner ads loaded under their uuid. showInterstitialAd checks this map only when
     * loadedInterAd has no entry for the uuid.
     */
    private Map<String, TTNativeExpressAd> loadedBannerAd = new HashMap<>();
    private Map<String, TTNativeExpressAd> loadedInterAd = new HashMap<>();
    /**
     * The UI config of each loaded banner, written in the same step as loadedBannerAd so that
     * showBannerAd can find the container to draw into.
     */
    private Map<String, AdUiConfig> bannerUiConfigs = new HashMap<>();

    /**
     * Requests a reward video for the platform code id. A logged-in user is required: the user's
     * mid becomes the SDK user id and the uuid is sent as media extra. The ad is stored in
     * onRewardVideoAdLoad, but success is reported only from onRewardVideoCached.
     */
    @Override
    public void loadAd(final Activity activity, AdUnitConfigTO.Config config) {
        final String adUnitId = config.getFxAdUnitId();
        final String codeId = config.getPlatformAdUnitId();
        final String uuid = config.getUuid();
        UserTO userTO = Util.getUserTO(activity);
        // With no user, 2001 "not login" is reported before any SDK call is made.
        if (userTO == null) {
            AdPluginManager.getInstance().onAdLoadResult(2001, "not login", adUnitId, uuid);
            return;
        }


        // 创建TTAdNative对象
        TTAdNative mTTAdNative = ttAdManager.createAdNative(activity.getApplicationContext());
        // 创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("\u91d1\u5e01") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("" + userTO.getMid())//用户id
                .setMediaExtra(uuid) //附加参数
                .setOrientation(2) //期望视频的播放方向
                .build();

        //请求广告，对请求回调的广告作处理
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.e(TAG, "load ad error " + code + ", " + message + ", codeId=" + codeId);
                // The SDK code is wrapped in brackets ahead of the message, e.g. code 5 with
                // "fail" gives "[5],fail".
                AdPluginManager.getInstance().onAdLoadResult(2001, "["+code+"],"+message, adUnitId, uuid);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                LogUtil.d(TAG, "videoAdLoaded " + adUnitId + ", " + uuid);

                System.out.println("jsh--isMultiPro="+b.b());


                // Reads two private fields of the ad object by reflection and looks up a layout id
                // in the plugin context, only to print them. Any exception is printed and
                // swallowed, so the ad is still stored below.
                try {
                    // 通过反射打印广告对象内部的字段，用于调试插件环境
                    Class<?> adClass = ttRewardVideoAd.getClass();

                    Field fieldB = adClass.getDeclaredField("b");
                    fieldB.setAccessible(true);
                    Object fieldBValue = fieldB.get(ttRewardVideoAd);
                    System.out.println("jsh--ttRewardVideoAd k b=" + fieldBValue);

                    Field fieldA = adClass.getDeclaredField("a");
                    fieldA.setAccessible(true);
                    Object fieldAValue = fieldA.get(ttRewardVideoAd);
                    Context context = (Context)fieldAValue;
                    System.out.println("jsh--ttRewardVideoAd origContext = " + context);


                    Context pluginContext = ContextHelper.getPluginContext(activity);
                    int layoutId = pluginContext.getResources().getIdentifier("tt_activity_rewardvideo", "layout", pluginContext.getPackageName());
                    System.out.println("jsh--ttRewardVideoAd layoutId =" + layoutId + ", " + pluginContext.getPackageName());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A second load with the same uuid replaces the earlier ad. Nothing is reported
                // here; the caller hears of success only from onRewardVideoCached.
                loadedAd.put(uuid, ttRewardVideoAd);
            }

            @Override
            public void onRewardVideoCached() {
                LogUtil.d(TAG, "videoAdCached " + adUnitId + ", " + uuid);
                // The only place a reward-video load reports 2000.
                AdPluginManager.getInstance().onAdLoadResult(2000, "", adUnitId, uuid);
            }
        });
    }

    /**
     * Takes the ad out of loadedAd with remove, so each loaded ad can be shown at most once. A
     * second show with the same fxOrderId gets 2001 "illegal fxOrderId". The final result is
     * reported by the listener, not by this method.
     */
    @Override
    public void showAd(final Activity activity, AdParams adParams) {
        final String uuid = adParams.getFxOrderId();
        final String adUnitId = adParams.getAdUnitId();
        final String pluginOrderId = adParams.getCpOrderId();

        TTRewardVideoAd ttRewardVideoAd = loadedAd.remove(uuid);
        if (ttRewardVideoAd == null) {
            AdPluginManager.getInstance().onAdShowCompleted(2001, "illegal fxOrderId", adUnitId, pluginOrderId);
            return;
        }

        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            // Set by onVideoComplete or onRewardVerify, and read in onAdClose to choose between
            // 2000 and 2001.
            private boolean rewardedOrCompleted = false;
            // Set once onVideoError has reported a failure, so that onAdClose does not report a
            // second result for the same show.
            private boolean errorReported = false;
            @Override
            public void onAdShow() {
                //广告展示
                LogUtil.d(TAG, "onAdShow " + adUnitId + ", " + uuid);
            }

            @Override
            public void onAdVideoBarClick() {
                //广告的下载bar点击回调
                LogUtil.d(TAG, "onAdVideoBarClick " + adUnitId + ", " + uuid);

            }
            @Override
            public void onAdClose() {
                //广告关闭
                LogUtil.d(TAG, "onAdClose " + rewardedOrCompleted + ", " + adUnitId + ", " + uuid);

                // The entry is removed before the error check, so showingAd is cleared even after
                // an error. Example: complete then close gives 2000; close before completion or
                // reward gives 2001 "close without rewarded"; error then close gives only the
                // error result.
                String pluginOrderId = showingAd.remove(uuid);
                if (errorReported) {
                    return;
                }
                if (rewardedOrCompleted) {
                    AdPluginManager.getInstance().onAdShowCompleted(2000, "", adUnitId, pluginOrderId);
                } else {
                    AdPluginManager.getInstance().onAdShowCompleted(2001, "close without rewarded", adUnitId, pluginOrderId);
                }
            }
            @Override
            public void onVideoComplete() {
                LogUtil.d(TAG, "onVideoComplete " + adUnitId + ", " + uuid);
                // Completion alone counts as success, even without a reward callback.
                rewardedOrCompleted = true;
            }
            @Override
            public void onVideoError() {
                LogUtil.d(TAG, "onVideoError " + adUnitId + ", " + uuid);
                // Reported at once, with the order id captured from AdParams rather than the one
                // in showingAd.
                AdPluginManager.getInstance().onAdShowCompleted(2001, "ttAdImpl onVideoError", adUnitId, pluginOrderId);
                errorReported = true;
            }
            @Override
            public void onRewardVerify(boolean rewardVerify,
                                       int rewardAmount,
                                       String rewardName) {
                LogUtil.d(TAG, "onRewardVerify " + rewardVerify + ", amount=" + rewardAmount + ", rewardName=" + rewardName + ", " + adUnitId + ", " + uuid);
                // Sets the flag whatever value rewardVerify holds.
                rewardedOrCompleted = true;
                //奖励验证回调
            }
            @Override
            public void onSkippedVideo() {
                // Skipping sets no flag, so skip then close reports 2001 unless completion or
                // reward came first.
                LogUtil.d(TAG, "onSkippedVideo " + adUnitId + ", " + uuid);
            }
        });
        ttRewardVideoAd.showRewardVideoAd(activity);
        // Recorded after the show call; onAdClose reads the order id from here.
        showingAd.put(uuid, pluginOrderId);
    }

    @Override
    public int getPlatform() {
        return 1;
    }

    /**
     * Fetches the SDK ad manager; every load path needs it, so this call must come first.
     */
    @Override
    public void init(Context context) {
        ttAdManager = TTAdSdk.getAdManager();
        System.out.println("jsh--ttadimpl init " + ttAdManager.getSDKVersion());
    }

    /**
     * Checks for a logged-in user, then sends type 2 to loadBannerAd and type 3 to loadInterAd.
     */
    @Override
    public void loadInterstitialAd(final Activity activity, AdUnitConfigTO.Config config, final AdUiConfig uiConfig) {
        final String adUnitId = config.getFxAdUnitId();
        final String codeId = config.getPlatformAdUnitId();
        final String uuid = config.getUuid();
        UserTO userTO = Util.getUserTO(activity);
        if (userTO == null) {
            AdPluginManager.getInstance().onInterAdLoadResult(2001, "not login", adUnitId, uuid);

            return;
        }

        // 2 为banner广告，3 为插屏广告
        if (config.getAdUnitType() == 2) {
            loadBannerAd(activity, uiConfig, adUnitId, codeId, uuid);

        } else if (config.getAdUnitType() == 3) {
            loadInterAd(activity, uiConfig, adUnitId, codeId, uuid);
        }
    }

    /**
     * Looks in the interstitial map first, then the banner map. If the uuid is in neither, 2001 is
     * reported through onInterAdClosed.
     */
    @Override
    public void showInterstitialAd(Activity activity, AdParams adParams) {
        final String uuid = adParams.getFxOrderId();
        final String adUnitId = adParams.getAdUnitId();
        final String pluginOrderId = adParams.getCpOrderId();

        TTNativeExpressAd interAd = loadedInterAd.get(uuid);
        if (interAd != null) {
            showInterAd(activity, interAd, adUnitId, uuid, pluginOrderId);
            return;
        }

        TTNativeExpressAd bannerAd = loadedBannerAd.get(uuid);
        if (bannerAd != null) {
            showBannerAd(activity, bannerAd, adUnitId, uuid, pluginOrderId);
            return;
        }

        AdPluginManager.getInstance().onInterAdClosed(2001, "ad not load. please load interstitialAd first.",
                adUnitId, pluginOrderId);
    }

    /**
     * Width and height default to 300 when the config is null or a value is not positive; e.g.
     * width 0 and height 500 give a 300x500 request. The same size is used for both the image and
     * the express view, and only one ad is requested.
     */
    private void loadInterAd(final Activity activity, AdUiConfig adUiConfig, final String adUnitId, final String codeId, final String uuid) {
        int width = 0, height = 0;
        if (adUiConfig != null) {
            width = adUiConfig.getWidth();
            height = adUiConfig.getHeight();
        }
        if (width <= 0) {
            width = 300;
        }
        if (height <= 0) {
            height = 300;
        }

        // 创建TTAdNative对象
        TTAdNative mTTAdNative = ttAdManager.createAdNative(activity.getApplicationContext());
        AdSlot interAdSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(width, height)
                .setExpressViewAcceptedSize(width, height)  // 期望模版广告view的size
                .build();

        mTTAdNative.loadInteractionExpressAd(interAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.d(TAG, "onError " + code + ", " + message + ", " + adUnitId + ", " + uuid);
                AdPluginManager.getInstance().onInterAdLoadResult(2001, "["+code + "]" + message , adUnitId, uuid);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list, or a null first ad, reports 2001. Only the first ad in the
                // list is used.
                if (null == ads || ads.size() == 0) {
                    AdPluginManager.getInstance().onInterAdLoadResult(2001, "interAd list == null", adUnitId, uuid);
                } else {
                    TTNativeExpressAd interAd = ads.get(0);
                    if (interAd == null) {
                        AdPluginManager.getInstance().onInterAdLoadResult(2001, "interAd == null", adUnitId, uuid);
                    } else {
                        // The ad is stored before 2000 is reported, so a show made from the
                        // success callback can find it.
                        loadedInterAd.put(uuid, interAd);

                        AdPluginManager.getInstance().onInterAdLoadResult(2000, "", adUnitId, uuid);
                    }
                }
            }
        });

    }

    /**
     * Sets the listener, then calls render(). The ad is shown only from onRenderSuccess, so a
     * render failure reports 2001 through onInterAdClosed and nothing is displayed.
     */
    private void showInterAd(final Activity activity, final TTNativeExpressAd interAd, final String adUnitId, String uuid, final String pluginOrderId) {
        interAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            // Makes sure onInterAdShow is reported once per show, even if the SDK calls onAdShow
            // more than once.
            private boolean adShown = false;
            @Override
            public void onAdShow(View view, int type) {
                if (!adShown) {
                    AdPluginManager.getInstance().onInterAdShow(adUnitId, pluginOrderId);
                    adShown = true;
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e(TAG, "render fail:" + code + ", " + msg);
                AdPluginManager.getInstance().onInterAdClosed(2001, msg, adUnitId, pluginOrderId);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高
                Log.d(TAG, "render success " + width + ", " + height);
                interAd.showInteractionExpressAd(activity);
            }

            @Override
            public void onAdDismiss() {
                // Dismissal is the success result for an interstitial: 2000 through
                // onInterAdClosed.
                AdPluginManager.getInstance().onInterAdClosed(2000, "", adUnitId, pluginOrderId);
            }
        });
        //调用render开始渲染广告
        interAd.render();

    }

    /**
     * A banner needs both the config and its container at load time; missing either reports 2001.
     * Width defaults to 600 and height to 150 when not positive; e.g. width -1 and height 90 give
     * 600x90.
     */
    private void loadBannerAd(final Activity activity, AdUiConfig uiConfig, final String adUnitId, final String codeId, final String uuid) {
        if (uiConfig == null) {
            AdPluginManager.getInstance().onInterAdLoadResult(2001, "for bannerAd, AdUiConfig cannot be null", adUnitId, uuid);
            return;
        }
        if (uiConfig.getContainer() == null) {
            AdPluginManager.getInstance().onInterAdLoadResult(2001, "for bannerAd, AdUiConfig.container cannot be null", adUnitId, uuid);
            return;
        }

        int width = uiConfig.getWidth();
        int height = uiConfig.getHeight();
        if (width <= 0) {
            width = 600;
        }
        if (height <= 0) {
            height = 150;
        }

        // 创建TTAdNative对象
        TTAdNative mTTAdNative = ttAdManager.createAdNative(activity.getApplicationContext());
        AdSlot bannerAdSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(width, height)  //发起请求时的期望size
                .setExpressViewAcceptedSize(width, height)  // 期望模版广告view的size
                .build();

        mTTAdNative.loadBannerExpressAd(bannerAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.d(TAG, "onError " + code + ", " + message + ", " + adUnitId + ", " + uuid);
                AdPluginManager.getInstance().onInterAdLoadResult(2001, "["+code+"]"+message, adUnitId, uuid);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (null == ads || ads.size() == 0) {
                    AdPluginManager.getInstance().onInterAdLoadResult(2001, "bannerAd list == null", adUnitId, uuid);
                } else {
                    TTNativeExpressAd bannerAd = ads.get(0);
                    if (bannerAd == null) {
                        AdPluginManager.getInstance().onInterAdLoadResult(2001, "bannerAd == null", adUnitId, uuid);
                    } else {
                        // Ad and config are stored under the same uuid, because showBannerAd reads
                        // both.
                        loadedBannerAd.put(uuid, bannerAd);
                        bannerUiConfigs.put(uuid, uiConfig);

                        AdPluginManager.getInstance().onInterAdLoadResult(2000, "", adUnitId, uuid);
                    }
                }
            }
        });
    }

    /**
     * Checks the stored config and its container again before rendering. The rendered view is
     * added to that container in onRenderSuccess.
     */
    private void showBannerAd(final Activity activity, final TTNativeExpressAd bannerAd, final String adUnitId, String uuid, final String pluginOrderId) {
        AdUiConfig bannerUiConfig = bannerUiConfigs.get(uuid);
        if (bannerUiConfig == null) {
            AdPluginManager.getInstance().onInterAdClosed(2001, "banner AdUiConfig not found", adUnitId, pluginOrderId);
            return;
        }
        final ViewGroup bannerContainer = bannerUiConfig.getContainer();
        if (bannerContainer == null) {
            AdPluginManager.getInstance().onInterAdClosed(2001, "banner container not found", adUnitId, pluginOrderId);
            return;
        }



        //设置广告互动监听回调
        bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            // Same once-per-show guard as for interstitials.
            private boolean adShown = false;
            @Override
            public void onAdShow(View view, int type) {
                if (!adShown) {
                    AdPluginManager.getInstance().onInterAdShow(adUnitId, pluginOrderId);
                    adShown = true;
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e(TAG, "render fail:" + code + ", " + msg);
                AdPluginManager.getInstance().onInterAdClosed(2001, msg, adUnitId, pluginOrderId);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高
                Log.d(TAG, "render success " + width + ", " + height);
                // Clears the container first so it holds just this ad view; any banner drawn there
                // before is replaced.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }

        });
        //设置dislike回调
        bannerAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                bannerContainer.removeAllViews();
                AdPluginManager.getInstance().onInterAdClosed(2000, "dislike " + value, adUnitId, pluginOrderId);
            }

            @Override
            public void onCancel() {
            }
        });
        //调用render开始渲染广告
        bannerAd.render();

    }
}
