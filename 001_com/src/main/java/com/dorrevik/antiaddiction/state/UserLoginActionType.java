/*
 * Captures BaseTO<UserLoginActionTO> as a generic type for Gson deserialization, and the
 * constructor also stores the context.
 */
package com.dorrevik.antiaddiction.state;

import com.dorrevik.antiaddiction.data.BaseTO;
import com.dorrevik.antiaddiction.data.UserLoginActionTO;
import com.google.gson.reflect.TypeToken;

/**
 * BaseTO&lt;UserLoginActionTO&gt; 的类型标记
 */
class UserLoginActionType extends TypeToken<BaseTO<UserLoginActionTO>> {
    final BusinessContext businessContext;

    UserLoginActionType(BusinessContext businessContext) {
        this.businessContext = businessContext;
    }
}
