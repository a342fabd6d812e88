package com.dorrevik.device.oaid;

/**
 * With DefaultHttpExecutor, both methods are called on the main thread.
 */
interface IHttpCallback {

    /**
     * 请求成功回调方法
     * @param response 返回的结果
     */
    public void onSuccess(String response);

    /**
     * 发生错误的回调方法
     * @param code 错误代码
     * @param msg 错误提示信息
     */
    public void onFailure(int code, String msg);

}
