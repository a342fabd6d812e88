/*
 * Base class for SDK requests that run behind an optional spinner dialog. execute checks
 * connectivity, then asks the subclass for a request body through buildRequest and posts it to the
 * fixed url through a RequestSender, which parses the reply into responseClass. On each outcome
 * the spinner is dismissed first, then one of onSuccess, onVolleyError or onNetworkError runs, and
 * the sender is cancelled afterwards. Cancelling the spinner cancels the request in flight.
 */
package com.brimemex.onesdk.onesdkcore.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.brimemex.android.volley.Response;
import com.brimemex.android.volley.VolleyError;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestCommon;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.LibNetworkUtil;
import com.brimemex.onesdk.onesdkcore.net.RequestSender;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;
import com.brimemex.onesdk.onesdkcore.util.VolleyErrorUtil;

public abstract class ProgressRequest<T> {
    private final Activity activity;
    private final String url;
    private final Class<T> responseClass;

    private final RequestSender requestSender;

    private ProgressDialog progressDialog;

    /**
     * Package-private, so only subclasses in this package can build one. A null
     * messageWhileWaiting means no spinner at all.
     */
    ProgressRequest(Activity activity, String url, Class<T> responseClass, String messageWhileWaiting) {
        this.activity = activity;
        this.url = url;
        this.responseClass = responseClass;

        requestSender = new RequestSender(this.activity);

        if (messageWhileWaiting != null) {
            progressDialog = new ProgressDialog(this.activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(messageWhileWaiting);
            // Outside touches are ignored, so only an explicit cancel such as the back key reaches
            // the cancel listener.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelRequest();
                }
            });
        }
    }

    private void start() {
        // Skipped when the activity is finishing or the spinner is already showing.
        if (progressDialog != null && !progressDialog.isShowing() && !activity.isFinishing()) progressDialog.show();

        int netWorkType = LibNetworkUtil.getInstance(activity).getNetworkType();
        // -1 is treated as no network: the subclass gets the CORE_NET_ENV note and no request is
        // sent.
        if (netWorkType == -1) {
            dismissProgress();
            onNetworkError(OneSDKLocalConfig.getInstance().CORE_NET_ENV);
            cancelRequest();
        } else {
            sendRequest();
        }
    }

    private void sendRequest() {
        NewApiRequestCommon request = buildRequest();
        requestSender.send(url, request,
                responseClass,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        dismissProgress();
                        onSuccess(response);
                        // The sender is cancelled only after the handler, so the subclass sees the
                        // result first.
                        cancelRequest();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // error may be null; it is logged only when present but is still passed to
                        // onVolleyError.
                        if (error!=null){
                            String statusCodeStr = "";
                            // A status code exists only when the server answered; otherwise it is
                            // logged as empty.
                            if (error.networkResponse!=null){
                                LogUtil.d("OneSDKRequest", "");
                                statusCodeStr = error.networkResponse.statusCode + "";
                            }
                            LogUtil.d("OneSDKRequest", "statusCode = " + statusCodeStr);
                            LogUtil.d("OneSDKRequest", "volleyError = " + error.getMessage());
                            LogUtil.d("OneSDKRequest", "volleyErrorCode = " + VolleyErrorUtil.getErrorCode(error));
                        }

                        dismissProgress();
                        onVolleyError(error);
                        cancelRequest();
                    }
                });
    }

    private void dismissProgress() {
        // Skipped when the activity is finishing, matching the guard in start.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) progressDialog.dismiss();
    }

    /**
     * Called after every outcome and when the spinner is cancelled.
     */
    void cancelRequest() {
        if (requestSender != null) requestSender.cancel();
    }

    public abstract NewApiRequestCommon buildRequest();

    protected abstract void onVolleyError(VolleyError error);

    protected abstract void onSuccess(T response);

    protected abstract void onNetworkError(String note);

    /**
     * Each call runs the connectivity check again and sends a new body built by buildRequest.
     */
    public void execute() {
        start();
    }
}
