package com.brimemex.onesdk.onesdkcore.onesdk;

/** The callbacks the OneSDK API reports through. */
public interface IOneSDKAPICallback {

    interface ICompleteCallback {
        void onComplete();
    }

    interface IExitCallback {
        /** The game shows its own exit view. */
        void onGameHasExitView();

        /** The channel showed its exit view and the player confirmed. */
        void onChannelHasExitView();
    }

    interface IInitCallback {
        void onInitSucceed();

        void onInitFailed(String rtnMsg);
    }

    interface ILoginCallback {
        void onLoginSucceed(String uid, String token);

        void onLoginFailed(String rtnMsg);

        void onLoginCancelled();
    }

    interface ILogoutCallback {
        void onLogoutSucceed();

        void onLogoutFailed(String rtnMsg);
    }

    interface IPayCallback {
        void onPaySucceed(String rtnMsg);

        void onPayFailed(String rtnCode, String rtnMsg);

        void onPayCancelled(String rtnMsg);

        void onPayUnkown(String rtnCode, String rtnMsg);
    }
}
