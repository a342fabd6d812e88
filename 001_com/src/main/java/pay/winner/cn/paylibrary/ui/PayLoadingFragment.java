/*
 * Fragment version of PayLoadingDialog for a different response format: the tip comes from respMsg
 * and the result code is the respCode string. It is its own network callback, and
 * createResponseListener sets whether loading and tips appear. Subclasses bind views from their
 * inflated view with initLoadingViews and initFailView, and override onResult and onRetryClick.
 * Unlike the dialog and the activity, it does not check whether it is still visible, does not save
 * tokens and does not react to ret -1.
 */
package pay.winner.cn.paylibrary.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.a.a.e.f;
import com.a.a.e.g;
import com.a.a.f.c;
import com.a.a.f.h;

import java.net.ProtocolException;
import java.net.URLDecoder;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.SignUtils;
import pay.winner.cn.paylibrary.utils.ToastUtil;

public class PayLoadingFragment extends Fragment implements c {

    private boolean showLoading;
    /**
     * Defaults to true, so tips and failure toasts appear until createResponseListener turns them
     * off.
     */
    private boolean showTip = true;
    private LinearLayout loadingLayout;
    private ProgressBar loadingBar;
    public String errorMsg="";

    public RelativeLayout failLoadLayout;
    public void initFailView(View view) {
        // Resource ids are looked up through getActivity(), so this must run while the fragment is
        // attached, with a view that contains both ids.
        failLoadLayout = (RelativeLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "fail_load_layout"));
        view.findViewById(MResource.getIdByName(getActivity(), "id", "btn_anew")).setOnClickListener(new View.OnClickListener() {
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

    public void initLoadingViews(View view) {
        // Until this runs, showLoading and hideLoading do nothing.
        loadingLayout = (LinearLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "payLoadingLayout"));
        loadingBar = (ProgressBar) view.findViewById(MResource.getIdByName(getActivity(), "id", "payLoading"));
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
     * The flags are stored on the fragment, so they apply to every later callback until the next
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
            // The body is parsed without a lifecycle check; a malformed body lands in the catch
            // and onResult is skipped.
            JSONObject jsonData = new JSONObject(result);

            if (showTip) {
                // The tip comes from respMsg and is URL-decoded as UTF-8 before formatText.
                String tip = jsonData.optString("respMsg");
                if (!SignUtils.isEmpty(tip)) {
                    tip = URLDecoder.decode(tip, "UTF-8");
                    ToastUtil.show(getActivity(), SignUtils.formatText((tip)));
                }
            }
            // respCode stays a string, empty when absent, and is passed unchanged to onResult.
            String respCode = jsonData.optString("respCode");
            onResult(jsonData, result, what, respCode);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailed(int what, h response) {
        try {
            // Uses the same ordered exception-to-string mapping as the dialog, with checkNetwork
            // plus "01" as the fallback.
            if (showTip) {
                Exception exception = response.c();
                exception.printStackTrace();
                if (exception instanceof com.a.a.e.a_2) {
                    errorMsg = getActivity().getString(MResource.getIdByName(getActivity(), "string", "checkNetwork"));

                } else if (exception instanceof f) {
                    errorMsg = getActivity().getString(MResource.getIdByName(getActivity(), "string", "networkTimeout"));

                } else if (exception instanceof com.a.a.e.h) {
                    errorMsg = getActivity().getString(MResource.getIdByName(getActivity(), "string", "ERRORServerFound"));
                } else if (exception instanceof g) {
                    errorMsg = getActivity().getString(MResource.getIdByName(getActivity(), "string", "urlError"));
                } else if (exception instanceof com.a.a.e.b) {
                    errorMsg = getActivity().getString(MResource.getIdByName(getActivity(), "string", "NoCacheFound"));
                } else if (exception instanceof ProtocolException) {
                    errorMsg = getActivity().getString(MResource.getIdByName(getActivity(), "string", "protocolError"));
                } else {
                    errorMsg = getActivity().getString(MResource.getIdByName(getActivity(), "string", "checkNetwork"))+"01";
                }
                ToastUtil.show(getActivity(), errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFinish(int what) {
        try {
            hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the loading bar is released; loadingLayout keeps pointing at the old view until
        // initLoadingViews runs again on a new view.
        releaseLoadingBar();
    }

    /**
     * Empty hook, called only after the response has parsed.
     */
    public void onResult(JSONObject json, String result, int what, String respCode) {
    }
}
