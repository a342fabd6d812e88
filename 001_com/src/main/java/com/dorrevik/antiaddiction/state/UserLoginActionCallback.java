/*
 * Handles the reply to the login-action report. The only data it takes is the logoutId, stored as
 * a string on the context for the online-time and logout requests. A null body, a non-200 code or
 * missing data leave the existing logoutId unchanged, and a failure is only logged.
 */
package com.dorrevik.antiaddiction.state;

import com.dorrevik.antiaddiction.data.BaseTO;
import com.dorrevik.antiaddiction.data.UserLoginActionTO;
import com.dorrevik.antiaddiction.net.GsonHttpCallback;
import com.dorrevik.antiaddiction.util.LogUtil;

import java.lang.reflect.Type;

class UserLoginActionCallback extends GsonHttpCallback<BaseTO<UserLoginActionTO>> {
    final BusinessContext businessContext;

    UserLoginActionCallback(BusinessContext businessContext, Type type) {
        super(type);
        this.businessContext = businessContext;
    }

    @Override
    public void onSuccess(BaseTO<UserLoginActionTO> resp) {
        if (resp == null) {
            return;
        }

        if (resp.getCode() != 200) {

            return;
        }

        final UserLoginActionTO loginActionTO = resp.getData();
        if (loginActionTO == null) {
            return;
        }

        // Overwrites any earlier logoutId, converted with String.valueOf.
        businessContext.logoutId = String.valueOf(loginActionTO.getLogoutId());
    }

    @Override
    public void onFailure(int reason, String message) {
        LogUtil.d("businessCtx", "reportUserLoginAction failed." + reason + "," + message);
    }

}
