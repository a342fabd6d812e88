/*
 * Shows the captcha as a dialog and runs a load, type and check loop over two HTTP calls made
 * through HttpHelper. show creates and adds the dialog with the caller's phone, verification code
 * and callback. onCreateView inflates the layout and starts the first loadImage. actionId is set
 * only when an image has loaded, and it gates check; the checking flag keeps one check in flight
 * at a time. finish is the single exit and reports to the callback at most once.
 */
package com.dorrevik.graphicsver.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.graphicsver.GraphicVerificationSdk;
import com.dorrevik.graphicsver.VerifyCallback;
import com.dorrevik.graphicsver.data.GetCodeTO;
import com.dorrevik.graphicsver.net.ApiHelper;
import com.dorrevik.graphicsver.net.IHttpCallback;
import com.dorrevik.graphicsver.util.HttpHelper;
import com.dorrevik.graphicsver.util.LogUtil;
import com.dorrevik.graphicsver.util.Resource;
import com.google.gson.Gson;

/**
 * The image-captcha dialog. It loads a captcha image (api/getCode), and once the player has typed
 * CODE_LENGTH characters sends them (api/checkCode). A pass closes the dialog and reports
 * STATE_SUCCESS with the action id and selection code; a miss loads a new image. Closing reports
 * STATE_CANCEL with no codes.
 */
public class GraphicVerificationFragment extends DialogFragment {
    /**
     * Result states passed to VerifyCallback.onVerifyResult; only success carries an action id and
     * a selection code.
     */
    public static final int STATE_SUCCESS = 200;
    public static final int STATE_CANCEL = 0;
    /**
     * Typing this many characters starts a check; longer input is sent as well, after trimming.
     */
    private static final int CODE_LENGTH = 4;
    private static final String TAG = "gvFragment";

    private String phone;
    private String verificationCode;
    private VerifyCallback callback;
    /**
     * Id of the image now shown; it is null while an image loads or after a failed load, and check
     * refuses to send without it.
     */
    private String actionId;
    /**
     * Set by the first finish, so a close tap and a late check result cannot both report.
     */
    private boolean reported;
    /**
     * True while a checkCode request is pending, so further edits do not send a second one.
     */
    private boolean checking;

    private ImageView imageView;
    private TextView hintView;
    private EditText codeInput;

    /**
     * Does nothing when the activity is null or finishing. The callback cannot go into a Bundle,
     * so it is set on the field directly; phone and code also go into the arguments so onCreate
     * can read them back.
     */
    public static void show(Activity activity, String phone, String verificationCode, VerifyCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        GraphicVerificationFragment fragment = new GraphicVerificationFragment();
        fragment.phone = phone;
        fragment.verificationCode = verificationCode;
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("verification_code", verificationCode);
        fragment.setArguments(args);
        // Not cancelable, so back presses and outside taps do not dismiss the dialog; the close
        // button is the exit, and it reports STATE_CANCEL.
        fragment.setCancelable(false);
        // Added without a container, so the fragment shows only as a dialog;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, "gv_main").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        Bundle args = getArguments();
        if (args != null) {
            phone = args.getString("phone");
            verificationCode = args.getString("verification_code");
        }
        if (callback == null) {
            // The caller's callback cannot be restored after re-creation, so close the orphaned dialog.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GraphicVerificationSdk sdk = GraphicVerificationSdk.getInstance(getActivity());
        LayoutInflater sdkInflater = sdk.getLayoutInflater();
        // Inflaters are tried in this order: the SDK's own, then one built from the plug-in
        // context, then the inflater passed in.
        if (sdkInflater == null && sdk.getPluginContext() != null) {
            sdkInflater = LayoutInflater.from(sdk.getPluginContext());
        }
        // The ids come from Resource.init; a field it never filled is still 0.
        View root = (sdkInflater != null ? sdkInflater : inflater).inflate(Resource.layout.gv_main, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        imageView = (ImageView) root.findViewById(Resource.id.gv_ver_image);
        hintView = (TextView) root.findViewById(Resource.id.gv_ver_hint_tv);
        codeInput = (EditText) root.findViewById(Resource.id.gv_code_et);
        root.findViewById(Resource.id.gv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(STATE_CANCEL, null, null);
            }
        });
        root.findViewById(Resource.id.gv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit; the field being cleared in loadImage gives length 0, so that
                // clear sends nothing.
                if (s.length() >= CODE_LENGTH) {
                    check(s.toString().trim());
                }
            }
        });
        loadImage();
        return root;
    }

    private void loadImage() {
        // Cleared first so that check stays blocked until the new image's action id arrives.
        actionId = null;
        imageView.setImageResource(Resource.drawable.gv_img_placeholder);
        hintView.setText(Resource.string.gv_input_hint);
        codeInput.setText("");
        HttpHelper.getInstance().submit(ApiHelper.getCodeUrl(), ApiHelper.getCodeParams(phone, verificationCode), ApiHelper.getHeaders(),
                new IHttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GetCodeTO to = parse(response);
                        // A parse failure, a non-200 code, missing content or an image that will
                        // not decode each count as a load failure, and actionId then stays null.
                        if (to == null || to.getCode() != 200 || to.getContent() == null || !showImage(to.getContent().getImage())) {
                            showError("验证码加载失败，请点击刷新");
                            return;
                        }
                        actionId = to.getActionId();
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        showError("网络异常，请点击刷新");
                    }
                });
    }

    private void check(String input) {
        // Input is dropped while a check is pending or before any image has loaded; the typed text
        // stays and is only sent on the next edit.
        if (checking || TextUtils.isEmpty(actionId)) {
            return;
        }
        checking = true;
        HttpHelper.getInstance().submit(ApiHelper.getCheckCodeUrl(), ApiHelper.getCheckCodeParams(phone, actionId, input), ApiHelper.getHeaders(),
                new IHttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Cleared before the result is handled, so the reload below can accept the
                        // next entry.
                        checking = false;
                        GetCodeTO to = parse(response);
                        if (to != null && to.getCode() == 200 && to.getContent() != null && to.getContent().isSuccess()) {
                            // Prefers the action id returned by checkCode and falls back to the
                            // one from getCode when that is empty.
                            finish(STATE_SUCCESS, TextUtils.isEmpty(to.getActionId()) ? actionId : to.getActionId(), to.getContent().getSelectionCode());
                        } else {
                            // A wrong answer fetches a new image, which also empties the input and
                            // clears actionId.
                            loadImage();
                            showError("验证码错误，请重新输入");
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        checking = false;
                        showError("网络异常，请稍后重试");
                    }
                });
    }

    /**
     * Any Gson error is logged and turned into null, and both callers treat null as a failure.
     */
    private GetCodeTO parse(String response) {
        try {
            return new Gson().fromJson(response, GetCodeTO.class);
        } catch (Exception e) {
            LogUtil.e(TAG, "parse error " + e);
            return null;
        }
    }

    /** The image is Base64 PNG/JPEG data, optionally as a data: URI. */
    private boolean showImage(String image) {
        if (TextUtils.isEmpty(image) || imageView == null) {
            return false;
        }
        try {
            // For example "data:image/png;base64,AAAA" loses everything up to its first comma,
            // while plain Base64 is decoded whole.
            int comma = image.indexOf(',');
            byte[] bytes = Base64.decode(image.startsWith("data:") && comma > 0 ? image.substring(comma + 1) : image, Base64.DEFAULT);
            // decodeByteArray gives null for bytes that are not an image, and Base64.decode throws
            // IllegalArgumentException on bad input; both cases return false.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return false;
            }
            imageView.setImageBitmap(bitmap);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void showError(String msg) {
        if (hintView != null) {
            hintView.setText(msg);
        }
        // The error drawable replaces the picture only while no action id is held.
        if (imageView != null && TextUtils.isEmpty(actionId)) {
            imageView.setImageResource(Resource.drawable.gv_img_error);
        }
    }

    private void finish(int state, String actionId, String selectionCode) {
        if (reported) {
            return;
        }
        // Marked before dismissing, so any later finish call returns at once.
        reported = true;
        dismissAllowingStateLoss();
        if (callback != null) {
            callback.onVerifyResult(state, actionId, selectionCode);
        }
    }
}
