/*
 * Base dialog that is also its own network callback. createResponseListener sets whether requests
 * show the loading layout and toast tips, then returns the dialog to pass with the request.
 * Subclasses call initLoadingViews and initFailView after setting their content, and override
 * onRetryClick for the retry button and onResult to receive each parsed response. A response with
 * ret -1 dismisses the dialog and broadcasts BASEACTIONEXIT, which BasePayActivity handles by
 * returning to login. Responses that arrive while the dialog is not showing are dropped.
 */
package pay.winner.cn.paylibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.a.a.e.g;
import com.a.a.f.c;
import com.a.a.f.h;

import java.net.ProtocolException;
import java.net.URLDecoder;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.PrefsStore;
import pay.winner.cn.paylibrary.utils.SignUtils;
import pay.winner.cn.paylibrary.utils.ToastUtil;

public class PayLoadingDialog extends Dialog implements c {

    public PayLoadingDialog(Context context) {
        super(context);
    }

    public PayLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    protected PayLoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private boolean showLoading;
    /**
     * Defaults to true, so a dialog used as a listener without calling createResponseListener
     * still shows toasts.
     */
    private boolean showTip = true;
    private LinearLayout loadingLayout;
    private ProgressBar loadingBar;
    public String errorMsg="";

    public RelativeLayout failLoadLayout;
    public void initFailView() {
        // The content view must already contain fail_load_layout and btn_anew, since the button
        // lookup is used without a null check.
        failLoadLayout = (RelativeLayout) findViewById(MResource.getIdByName(getContext(), "id", "fail_load_layout"));
        findViewById(MResource.getIdByName(getContext(), "id", "btn_anew")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetryClick(view);
            }
        });
    }

    /**
     * Empty by default, so the retry button does nothing unless a subclass overrides this.
     */
    public void onRetryClick(View view) {
    }

    public void initLoadingViews() {
        // Until this runs, showLoading and hideLoading do nothing.
        loadingLayout = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "id", "payLoadingLayout"));
        loadingBar = (ProgressBar) findViewById(MResource.getIdByName(getContext(), "id", "payLoading"));
    }

    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void releaseLoadingBar() {
        if (loadingBar != null) {
            loadingBar.setIndeterminateDrawable(null);
        }
        loadingBar = null;
    }

    /**
     * The flags are stored on the dialog, so they apply to every later callback until the next
     * call.
     */
    public c createResponseListener(boolean showLoading, boolean showTip) {
        this.showLoading = showLoading;
        this.showTip = showTip;
        return this;
    }

    @Override
    public void onStart(int what) {
        try {
            if (showLoading) {
                showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSucceed(int what, h response) {
        String result = (String) response.b();
        try {
            // A dialog that is dismissed or not yet shown ignores the whole response, including
            // any token in it.
            if (!isShowing()) {
                return;
            }
            JSONObject jsonData = new JSONObject(result);

            if (showTip) {
                String tip = jsonData.optString("tip");
                if (!SignUtils.isEmpty(tip)) {
                    tip = URLDecoder.decode(tip, "UTF-8");
                    ToastUtil.show(getContext(), SignUtils.formatText((tip)));
                }
            }

            int ret = jsonData.optInt("ret");

            // 身份失效：关闭对话框并通知返回登录
            if (ret == -1) {
                // Processing continues after the dismiss: the token is still saved and onResult
                // still runs.
                dismiss();
                getContext().sendBroadcast(new Intent("BASEACTIONEXIT"));
            }

            String token = jsonData.optString("token");
            if (!SignUtils.isEmpty(token)) {
                PrefsStore.put(getContext(), "token", token);
            }
            // Subclasses receive the parsed JSON, the raw string, the request id and ret, which is
            // 0 when absent.
            onResult(jsonData, result, what, ret);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailed(int what, h response) {
        try {
            // Uses the same ordered exception-to-string mapping as the activity; nothing is shown
            // when tips are off or the dialog is hidden.
            if (showTip&&isShowing()) {
                Exception exception = response.c();
                exception.printStackTrace();
                if (exception instanceof com.a.a.e.a_2) {
                    errorMsg = getContext().getString(MResource.getIdByName(getContext(), "string", "checkNetwork"));

                } else if (exception instanceof com.a.a.e.f) {
                    errorMsg = getContext().getString(MResource.getIdByName(getContext(), "string", "networkTimeout"));

                } else if (exception instanceof com.a.a.e.h) {
                    errorMsg = getContext().getString(MResource.getIdByName(getContext(), "string", "ERRORServerFound"));
                } else if (exception instanceof g) {
                    errorMsg = getContext().getString(MResource.getIdByName(getContext(), "string", "urlError"));
                } else if (exception instanceof com.a.a.e.b) {
                    errorMsg = getContext().getString(MResource.getIdByName(getContext(), "string", "NoCacheFound"));
                } else if (exception instanceof ProtocolException) {
                    errorMsg = getContext().getString(MResource.getIdByName(getContext(), "string", "protocolError"));
                } else {
                    errorMsg = getContext().getString(MResource.getIdByName(getContext(), "string", "checkNetwork"))+"01";
                }
                ToastUtil.show(getContext(), errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFinish(int what) {
        try {
            // Always hides the loading layout, unlike the activity, which leaves it visible for
            // request 24.
            hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss, including the one for ret -1, also releases the loading bar drawable.
        super.dismiss();
        releaseLoadingBar();
    }

    /**
     * Empty hook, called only after the response has parsed.
     */
    public void onResult(JSONObject json, String result, int what, int ret) {
    }

}
