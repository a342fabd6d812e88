/*
 * Adds to the base API channel functions chosen by a name string, which
 * onesdkCommonIsSupportFunction can probe, plus bound-phone calls and reports of the game's login
 * outcome. Results arrive as IOneSDKListener code and data pairs. OneSDKManagerAPI returns this
 * type by casting its channel.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

import java.util.Map;

/** The OneSDK functions beyond the base API: channel functions by name, bound phone, login reports. */
public interface IOneSDKAPIAdvanced extends IOneSDKAPI {
    boolean onesdkCommonIsSupportFunction(String function);

    boolean onesdkCommonIsSupportFunction(String function, String params);

    /**
     * The varargs accept zero, one or several listeners.
     */
    void onesdkCommonCallFunction(String function, OneSDKParam param, IOneSDKListener... listeners);

    void onesdkCommonCallFunction(Activity activity, String function, String extra, OneSDKParam param, IOneSDKListener... listeners);

    void getBoundPhone(IOneSDKListener listener);

    void startBindPhone(IOneSDKListener listener);

    void verifyBoundPhoneState(IOneSDKListener listener);

    void onesdkUploadGameLoginCorrect(String uid);

    void onesdkUploadGameLoginError(String uid, String extraData, String errorMsg);

    Map<String, String> onesdkGetCommonIdentification();
}
