/*
 * Starts a lottery draw. The first gotoLottery filters out repeat taps, logged-out users and a
 * missing activity id, then POSTs for ad data. On message code 2000 it builds the lottery URL and
 * hands off to the second overload. That overload checks the style and rule, then either opens
 * styles 7–12 as a web page or launches InnerSdkActivity with the lottery details as extras. The
 * static isLoadedAd flag blocks new ad requests until the listener of the current request clears
 * it.
 */
package com.dorrevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AdLotteryDataTO;
import com.dorrevik.data.to.AdLotteryInfoTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.FloatFragment;

public class LotteryUtil {
    /**
     * Shared by all callers. It is set just before the ad request starts and cleared in both the
     * success and the error listener.
     */
    private static boolean isLoadedAd = false;

    public static void gotoLottery(final Context context, final FloatFragment fragment, long actId, long mapId) {
        // While a request is outstanding, further calls return silently with no toast.
        if (isLoadedAd) {
            return;
        }
        if (Util.isFastDoubleClick()) {
            return;
        }
        if (!Util.isLogined(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.dcn_tip_no_login), Toast.LENGTH_LONG).show();
            return;
        }
        // Only actId is range-checked here; mapId goes into the request URI as given.
        if (actId <= 0) {
            Toast.makeText(context, context.getResources().getString(R.string.dcn_lottery_error), Toast.LENGTH_LONG).show();
            return;
        }
        final UserTO userTO = Util.getUserTO(context);
        Uri uri = UriHelper.getLotteryAd(context, userTO.getMid(), mapId, actId);
        // Set only after every check has passed, so none of the early returns above can leave the
        // flag stuck on.
        isLoadedAd = true;
        // A final copy, so the anonymous listener below can capture the id.
        final long lotteryId = actId;
        RequestManager.startRequest(context, new GsonRequest<AdLotteryDataTO>(GsonRequest.Method.POST, uri.toString(),
                new Response.Listener<AdLotteryDataTO>() {
                    @Override
                    public void onResponse(AdLotteryDataTO response) {
                        // Cleared before the message code is inspected, so any response re-enables
                        // the entry point, whether or not it succeeded.
                        isLoadedAd = false;
                        // 2000 is the message code treated as success; any other code, or a null
                        // response, shows the generic lottery error.
                        if (null != response && response.getMsgCode() == 2000L) {
                            AdLotteryInfoTO ad = response.getAdLotteryTO().getAdv();

                            // The from-type value 1 is used both in the built URL and as
                            // KEY_LOTTERY_FROM in the second overload, and the ad id doubles as
                            // the draw id.
                            String url = UriHelper.getLotteryUrl(context, lotteryId, userTO.getMid(
                                    ), ad.getLotteryStyle(), 1, ad.getId(), userTO.getAccessToken());
                            gotoLottery(context, fragment, lotteryId, ad.getLotteryStyle(), ad.getLotteryRuleDesc(),
                                    url, 1, ad.getId());
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.dcn_lottery_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadedAd = false;
                Toast.makeText(context, context.getResources().getString(R.string.dcn_lottery_error), Toast.LENGTH_LONG)
                        .show();
            }
        }, null, AdLotteryDataTO.class));

    }

    /**
     * 抽奖
     *
     * @param style 抽奖样式, 7~12 以网页打开
     * @param rule  抽奖的规则（展示给玩家的东西）
     */
    public static void gotoLottery(Context context, FloatFragment fragment, long lotteryId, int style, String rule,
                                   String url, int fromIntenalType, long adId) {
        // Accepts styles 1 to 12 only; style 13 or style 0 shows the error toast. lotteryId must
        // be non-zero (negative values pass), and the rule text must be non-empty.
        if (lotteryId == 0 || style > 12 || style <= 0 || TextUtils.isEmpty(rule)) {
            Toast.makeText(context, context.getResources().getString(R.string.dcn_lottery_lottery_error), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        Intent intent = new Intent();
        // Web styles return before any extras are set. A fragment takes the URL even if it is
        // empty. Without a fragment, an empty URL shows the coming-soon toast instead of opening
        // anything.
        if (style >= 7 && style <= 12) {
            if (null != fragment) {
                fragment.openWebView("", url, "");
            } else {
                if (!TextUtils.isEmpty(url)) {
                    Util.openWebView(context, url, "");
                } else {
                    Util.showToast(context, context.getString(R.string.dcn_tip_coming_soon));
                }
            }
            return;
        } else if (style == 1 || style == 2 || style == 3) {
            intent.putExtra("KEY_POSITION", 21);
        } else if (style == 4 || style == 5 || style == 6) {
            intent.putExtra("KEY_POSITION", 20);
        }

        intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);

        intent.putExtra("KEY_LOTTERY_ID", lotteryId);
        intent.putExtra("KEY_LOTTERY_DRAW_ID", adId);
        intent.putExtra("KEY_LOTTERY_STYLE", style);
        intent.putExtra("KEY_LOTTERY_RULE", rule);
        intent.putExtra("KEY_LOTTERY_FROM", fromIntenalType);
        intent.setClass(context, InnerSdkActivity.class);
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
