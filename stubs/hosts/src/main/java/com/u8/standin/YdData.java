/*
 * The small data set of the YD server stand-in (YdServer): the games (appID -> openKey, the SDK
 * mode sdkFlag the switch request answers, appCode = ydConfig APP_ID), the YD accounts of the
 * in-house login (passwd = MD5 of the password; ydtest01 / 123456 and ydtest02 / 654321) and the
 * YD accounts made for channel users.
 */
package com.u8.standin;

final class YdData {
    static final String JSON = "{"
            + "\"apps\": {"
            + "  \"10001\": {\"openKey\": \"ydopenkey10001\", \"sdkFlag\": 0, \"appCode\": \"yd10001\", \"notifyUrl\": \"http://pay.ydsdk.example/notify/10001\"},"
            + "  \"10002\": {\"openKey\": \"ydopenkey10002\", \"sdkFlag\": 1, \"appCode\": \"yd10001\", \"notifyUrl\": \"http://pay.ydsdk.example/notify/10002\"},"
            + "  \"10003\": {\"openKey\": \"ydopenkey10003\", \"sdkFlag\": 2, \"appCode\": \"yd10001\", \"notifyUrl\": \"http://pay.ydsdk.example/notify/10003\"}"
            + "},"
            + "\"accounts\": {"
            + "  \"ydtest01\": {\"uid\": \"200001\", \"passwd\": \"e10adc3949ba59abbe56e057f20f883e\", \"birthday\": \"1990-05-01\", \"authState\": \"1\"},"
            + "  \"ydtest02\": {\"uid\": \"200002\", \"passwd\": \"c33367701511b4f6020ec61ded352059\", \"birthday\": \"\", \"authState\": \"0\"}"
            + "},"
            + "\"channelUsers\": {}"
            + "}";

    private YdData() {
    }
}
