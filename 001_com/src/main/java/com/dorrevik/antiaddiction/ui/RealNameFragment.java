/*
 * show copies the message and callback into fields and installs a listener that forwards only the
 * skip result. The commit button validates the input and calls submit, which posts the data
 * through HttpHelper. A parsed reply closes the dialog and reports 200 or 202 from the submit
 * callback; a network failure leaves the dialog open for another try. Back cannot close it, so
 * skip and a parsed reply are the only two ways out.
 */
package com.dorrevik.antiaddiction.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.antiaddiction.RealNameInfo;
import com.dorrevik.antiaddiction.data.BaseTO;
import com.dorrevik.antiaddiction.data.SubmitRealNameTO;
import com.dorrevik.antiaddiction.net.ApiEntity;
import com.dorrevik.antiaddiction.net.ApiHelper;
import com.dorrevik.antiaddiction.net.GsonHttpCallback;
import com.dorrevik.antiaddiction.util.HttpHelper;
import com.dorrevik.antiaddiction.util.Resource;
import com.google.gson.reflect.TypeToken;

/**
 * The SDK's own real-name form: name and ID-card number, sent to api/submitReal. Results: 200 with
 * the server's SubmitRealNameTO, 202 when the server refuses the data, -1 when the player skips.
 */
public class RealNameFragment extends AbstractTipsFragment {
    /**
     * Reported with the server's data only when the reply code is 200.
     */
    public static final int RESULT_SUBMITTED = 200;
    /**
     * Reported for any parsed reply whose code is not 200, and for a null reply.
     */
    public static final int RESULT_REFUSED = 202;

    private String message;
    private RealNameResultCallback callback;
    /**
     * Set while a request is in flight, so a second tap on commit sends nothing. It is cleared in
     * both callbacks.
     */
    private boolean submitting;

    public interface RealNameResultCallback {
        void onRealNameResult(int resultCode, SubmitRealNameTO result);
    }

    public static void show(Activity activity, String message, final RealNameResultCallback callback) {
        final RealNameFragment fragment = new RealNameFragment();
        fragment.message = message;
        fragment.callback = callback;
        // Not cancellable: Back does not close the form, so onCancel never reports a result.
        fragment.setCancelable(false);
        fragment.setOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(int resultCode) {
                // The successful path reaches complete(RESULT_CONFIRM) too, and that code is
                // ignored here because submit reports it along with the data.
                if (resultCode == RESULT_CANCEL) {
                    callback.onRealNameResult(RESULT_CANCEL, null);
                }
            }
        });
        showIn(activity, fragment, "daa_real_name");
    }

    @Override
    protected int getLayoutId() {
        return Resource.layout.daa_real_name_layout;
    }

    @Override
    protected void initViews(View root) {
        TextView title = (TextView) root.findViewById(Resource.id.daa_tips_title);
        // Title and content are optional in the layout and null-checked; the two inputs and both
        // buttons are used without a check.
        if (title != null) {
            title.setText(Resource.string.daa_real_name_title);
        }
        TextView content = (TextView) root.findViewById(Resource.id.daa_tips_content);
        if (content != null) {
            content.setText(message);
        }
        final EditText nameInput = (EditText) root.findViewById(Resource.id.daa_name_ed);
        final EditText idInput = (EditText) root.findViewById(Resource.id.daa_id_number_ed);
        TextView skip = (TextView) root.findViewById(Resource.id.daa_tips_negative);
        skip.setText(Resource.string.daa_skip_real_name);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(RESULT_CANCEL);
            }
        });
        TextView commit = (TextView) root.findViewById(Resource.id.daa_tips_positive);
        commit.setText(Resource.string.daa_commit_real_name);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so text with only spaces counts as an empty name.
                String name = nameInput.getText().toString().trim();
                String idNumber = idInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    toast("请输入真实姓名");
                } else if (!idNumber.matches("\\d{17}[\\dXx]")) {
                    toast("请输入正确的身份证号码");
                } else {
                    // A trailing 'x' is sent as 'X'.
                    submit(name, idNumber.toUpperCase());
                }
            }
        });
    }

    private void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void submit(String name, String idNumber) {
        if (submitting) {
            return;
        }
        submitting = true;
        RealNameInfo info = new RealNameInfo();
        info.setRealName(name);
        info.setCertificateNo(idNumber);
        info.setCertificateType("0");
        ApiEntity api = ApiHelper.getSubmitRealNameApi(getActivity(), info);
        // Goes through HttpHelper, so the game's executor is used if one is set. Every parameter
        // value is encrypted by getEncryptParams before sending.
        HttpHelper.getInstance().submit(api.url, ApiHelper.getHeaders(), api.getEncryptParams(),
                new GsonHttpCallback<BaseTO<SubmitRealNameTO>>(new TypeToken<BaseTO<SubmitRealNameTO>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(BaseTO<SubmitRealNameTO> resp) {
                        submitting = false;
                        // complete comes first, so the dialog closes before the result is
                        // reported. Its RESULT_CONFIRM code is dropped by the listener set in
                        // show.
                        complete(RESULT_CONFIRM);
                        if (resp != null && resp.getCode() == 200) {
                            callback.onRealNameResult(RESULT_SUBMITTED, resp.getData());
                        } else {
                            callback.onRealNameResult(RESULT_REFUSED, null);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        // The dialog stays open for another try; the toast is shown only while the
                        // fragment is still attached.
                        submitting = false;
                        if (getActivity() != null) {
                            toast("网络异常，请稍后重试");
                        }
                    }
                });
    }
}
