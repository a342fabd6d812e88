/*
 * Shows a centered dialog that collects a real name and an ID card number, checks both locally,
 * and posts them to a server. The outcome is reported through RealNameResultListener status codes.
 * open packs token, mid and the skip flag into bundles for BaseFragment.show and then attaches the
 * listener to the returned instance; onActivityCreated reads those values back from the arguments.
 * onClick validates the input before calling saveRealName, whose success listener builds a
 * RealInfoTo and reports 200. Cancelling the dialog reports 201, pressing skip reports 203, and
 * submitting without a token or mid reports 202.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.SaveRealNameTO;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.IDCardUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.DeleteTextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog fragment for real-name verification; all results leave through resultListener, and each
 * path that reports 200, 202 or 203 also calls finish.
 */
public class RealNameFragment extends BaseFragment implements View.OnClickListener {

    private static final String KEY_TOKEN = "KEY_TOKEN";
    private static final String KEY_MID = "KEY_MID";
    private static final String KEY_TIPS = "KEY_TIPS";
    /**
     * The stored key string differs from the constant's name, but both open and onActivityCreated
     * go through the constant, so only the constant has to stay shared.
     */
    private static final String KEY_SKIPPABLE = "KEY_SKIP";
    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
     */
    private View mContentView;
    private Button btnCommit;
    private Button btnSkip;
    private EditText edtName;
    private EditText edtIdNumber;
    private ImageView imgDeleteName;
    private ImageView imgDeleteId;
    private View nameLine;
    private View idCardLine;
    /**
     * Set only by open after show returns, never from the arguments; while it is null every result
     * is dropped silently.
     */
    private RealNameResultListener resultListener;
    private String token;
    /**
     * Read from the arguments in onActivityCreated; saveRealName treats an empty token or a mid of
     * 0 as not logged in.
     */
    private long mid;
    /**
     * Stays false when there are no arguments, which keeps the skip button hidden.
     */
    private boolean skippable = false;

    /**
     * Returns silently on a null activity. Token, mid and the skip flag go into one bundle and a
     * position of 0 into another, both passed to show; the listener is attached only when show
     * returns an instance.
     */
    public static void open(Activity activity, String tips, String token, long mid, boolean btnSkippable, RealNameResultListener listener) {
        if (activity == null) {
            return;
        }
        final Bundle extra = new Bundle();
        extra.putString(KEY_TOKEN, token);
        extra.putLong(KEY_MID, mid);
        extra.putBoolean(KEY_SKIPPABLE, btnSkippable);

        Bundle args = new Bundle();
        args.putInt("KEY_POSITION", 0);
        RealNameFragment dialogFragment = (RealNameFragment) show(activity,
                RealNameFragment.class, extra, args);
        if (dialogFragment != null) {
            dialogFragment.resultListener = listener;
        }
    }

    /**
     * Same as the full overload with the skip button disabled.
     */
    public static void open(Activity activity, String tips, String token, long mid, RealNameResultListener listener) {
        open(activity, tips, token, mid, false, listener);
    }

    public RealNameFragment(IDialogFragmentContainer dialogFragmentContainer) {
        super(dialogFragmentContainer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_real_name_layout, null);
        }
        setupView();

        // Detaches the reused view from any earlier parent so it can be returned again; Android
        // refuses to add a view that already has a parent.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            token = args.getString(KEY_TOKEN);
            mid = args.getLong(KEY_MID);
            skippable = args.getBoolean(KEY_SKIPPABLE);
        }
        // btnSkip must already be bound here, which holds because setupView runs in onCreateView
        // earlier in the fragment lifecycle.
        btnSkip.setVisibility(skippable ? View.VISIBLE : View.GONE);
    }

    private void setupView() {
        final Resources res = mPluginContext.getResources();
        final int width = (int) res.getDimension(R.dimen.dcn_dialog_common_width);

        // Existing params are reused and only created when absent; a new set uses the dialog width
        // for both width and height, and the content is centered either way.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, width);
        }
        params.gravity = Gravity.CENTER;
        mContentView.setLayoutParams(params);

        edtName = (EditText) mContentView.findViewById(R.id.dcn_certification_name);
        imgDeleteName = (ImageView) mContentView.findViewById(R.id.dcn_certification_delete_name);
        nameLine = mContentView.findViewById(R.id.dcn_certification_name_line);

        edtIdNumber = (EditText) mContentView.findViewById(R.id.dcn_certification_id_number);
        imgDeleteId = (ImageView) mContentView.findViewById(R.id.dcn_certification_delete_id_number);
        idCardLine = mContentView.findViewById(R.id.dcn_certification_id_number_line);

        btnCommit = (Button) mContentView.findViewById(R.id.dcn_certification_commit);
        btnSkip = (Button) mContentView.findViewById(R.id.dcn_skip_certification_btn);

        btnCommit.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        // Each DeleteTextWatcher ties an input to its clear icon and underline view.
        edtName.addTextChangedListener(new DeleteTextWatcher(edtName, imgDeleteName, nameLine, null));
        edtIdNumber.addTextChangedListener(new DeleteTextWatcher(edtIdNumber, imgDeleteId, idCardLine, null));
    }

    /**
     * Accepts 2 to 20 characters, each being the middle dot U+00B7 or in the CJK range U+4E00 to
     * U+9FBF; for example "张三" and "张·三" pass, while a single character or any Latin letter fails.
     */
    private boolean validateName(String name) {
        if (TextUtils.isEmpty(name)) return false;

        Pattern pattern = Pattern.compile("^[\\u00B7\\u4E00-\\u9FBF]{2,20}$");
        Matcher m = pattern.matcher(name.trim());
        return m.find();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // 201 means cancelled, per the listener's status codes.
        if (resultListener != null) resultListener.onResult(201, null, null, null);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored so one press cannot send two requests.
        if (Util.isFastDoubleClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.dcn_skip_certification_btn) {
            if (resultListener != null) {
                resultListener.onResult(203, null, null, null);
            }
            finish();
        } else if (id == R.id.dcn_certification_commit) {
            String name = edtName.getText().toString().trim();
            String idNumber = edtIdNumber.getText().toString().trim();
            // Checks run in order: both empty, name empty, ID empty, name format, then ID check
            // through IDCardUtil; the first failure shows a toast and returns without any request.
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(idNumber)) {
                Toast.makeText(mContext, "请输入姓名和身份证号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(mContext, "请输入姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(idNumber)) {
                Toast.makeText(mContext, "请输入身份证号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!validateName(name)) {
                Toast.makeText(mContext, "姓名只能包含是2~20个汉字和间隔号“·”", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!IDCardUtil.isIDCard(idNumber)) {
                Toast.makeText(mContext, "身份证号码校验失败，请重新输入", Toast.LENGTH_SHORT).show();
                return;
            }

            saveRealName(token, mid, name, idNumber);
        }
    }

    /**
     * Long, centered toast used for the network outcomes, so the message shows over the dialog.
     */
    private void toast(String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void saveRealName(String token, final long mid, final String name, final String idCard) {
        // Without a session no request is sent; the entered name and ID are still handed back with
        // 202 and the dialog closes.
        if (TextUtils.isEmpty(token) || mid == 0) {
            if (resultListener != null) {
                resultListener.onResult(202, name, idCard, null);
            }
            finish();
            return;
        }
        // The token, name, ID and mid all travel in the URL built by UriHelper; the request itself
        // is a POST.
        final String url = UriHelper.getSaveRealNameUrl(mContext, token, name, idCard, mid);
        Response.Listener<SaveRealNameTO> successListener = new Response.Listener<SaveRealNameTO>() {
            @Override
            public void onResponse(SaveRealNameTO response) {
                // A null response is treated like a network error and the dialog stays open for
                // another try.
                if (response == null) {
                    toast("网络错误，请重试");
                    return;
                }
                // Message code 2000 is treated as success: the stat event and the 200 callback
                // fire only when a listener exists, but finish runs either way.
                if (response.getMsgCode() == 2000) {
                    if (resultListener != null) {
                        StatUtil.logStatEvent(mContext, "C037");
                        RealInfoTo realInfoTo = new RealInfoTo();
                        realInfoTo.setAge(response.getAge());
                        realInfoTo.setAdult(response.getAdult());
                        realInfoTo.setBirthday(response.getBirthday());
                        realInfoTo.setIdCardMd5(response.getIdCardMd5());
                        realInfoTo.setGovPi(response.getGovPi());
                        resultListener.onResult(200, name, idCard, realInfoTo);
                    }
                    finish();
                } else {
                    // Any other code shows the server's description and keeps the dialog open so
                    // the user can correct the input.
                    toast(response.getMsgDesc());
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors also leave the dialog open.
                error.printStackTrace();
                toast("网络错误，请重试");
            }
        };
        GsonRequest<SaveRealNameTO> request = new GsonRequest<>(com.dorrevik.android.volley.Request.Method.POST, url, successListener, errorListener, null, SaveRealNameTO.class);
        RequestManager.startRequest(mContext, request);
    }

    public interface RealNameResultListener {
        /**
         * 实名认证回调
         *
         * @param statusCode 200 认证成功，201 取消，202 未登录，203 跳过
         * @param name 真实姓名
         * @param id 身份证号码
         * @param realInfoTo 实名认证详情
         */
        void onResult(int statusCode, String name, String id, RealInfoTo realInfoTo);
    }
}
