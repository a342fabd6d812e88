package com.dorrevik.util;

import com.dorrevik.LoginInfo;
import com.dorrevik.impl.CallbackListener;
import com.dorrevik.impl.InitListener;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.impl.LogoutListener;

/**
 * Static slots for the game's callbacks. The SDK entry points (impl.Dorrevik, Util.showAdv) store
 * the listener here; the screens that finish a job (login, pay, exit, bind, ad) read it back and
 * call it with a CallbackStatus code.
 */
public class ConstantsListener {

    /** Login result: 2000 with the user, 2001 with the message, 2002 cancelled. */
    public static CallbackListener<InnerLoginInfo> sLoginListener;

    /** Pay result: 2000 with the order number, 2001 failed, 2002 cancelled. */
    public static CallbackListener<String> sPayListener;

    /** Exit dialog: 2000 exit the game, 2002 stay. */
    public static CallbackListener<String> sExitLisener;

    /** Ad shown by Util.showAdv has been closed. */
    public static CallbackListener<String> advCallbackListener;

    public static LogoutListener sLogoutListener;

    /** Init finished, inside the SDK (InitManager to the activity that started it). */
    public static InitListener sInitListener;

    /** Init finished, towards the game that called Dorrevik.initDorrevik. */
    public static InitListener sInitListener2;

    /** Binding a phone, WeChat or QQ account from the member centre. */
    public static BindCallback sBindCallback;

    /**
     * Result of a binding. bindType: 0 phone, 1 WeChat, 2 QQ.
     */
    public interface BindCallback {
        void onBindSuccess(int bindType, LoginInfo loginInfo);

        void onBindFailure(int bindType, int code, String msg);
    }
}
