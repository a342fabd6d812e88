/*
 * Collects a real name and ID card number during login or registration, checks them, and either
 * submits them with a POST request or reports them back directly through ResultListener2.
 * setCertBundle must run before the page is shown or its buttons are used. onShow reads cert_type
 * from that bundle to pick the tip text and to choose which of the fragment's skip and back
 * buttons is visible. The click and back handlers read type, token and mid from the same bundle,
 * which is stored as the commit button's tag. The listener receives 0 after a successful or
 * locally bypassed submission, and 2 when the fragment's back button is pressed.
 */
package com.dorrevik.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.ApiUrls;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.util.IdCardUtils;
import com.dorrevik.util.SdkUtils;
import com.dorrevik.widget.ClearTextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CertificationPage extends BaseFragmentPage implements View.OnClickListener {

    /**
     * 获取实名认证时用户点击按钮后的回调，用于通知结果
     * 
     */
    public interface ResultListener2 {
        /**
         * 提交实名认证成功/跳过实名认证时回调此方法
         * 
         * @param b 实名认证参数
         * @param realName 真实姓名
         * @param idcard 身份证号
         * @param result 结果码：0表示提交实名成功；2表示跳过实名认证
         */
        public void onResult(Bundle b, String realName, String idcard, int result);
    }

    // 标题
    private TextView tipsView;
    // 姓名输入框
    private EditText nameInput;
    // 身份证输入框
    private EditText idNumberInput;
    // 实名认证按钮
    private Button commitButton;

    /** 实名认证回调，用于通知结果 */
    private ResultListener2 resultListener;

    /** 登录属性设置 */
    private Bundle certBundle;

    public CertificationPage(LoginFragment2 fragment, View view) {
        super(fragment, view);
    }

    /**
     * Registering this page on fragment.backButton routes that button's clicks to onClick below,
     * where a press means skip rather than navigation.
     */
    @Override
    protected void onInit() {
        this.tipsView = (TextView) rootView.findViewById(R.id.dcn_certification_tips);
        this.nameInput = (EditText) rootView.findViewById(R.id.dcn_certification_name);
        this.idNumberInput = (EditText) rootView.findViewById(R.id.dcn_certification_id_number);
        this.commitButton = (Button) rootView.findViewById(R.id.dcn_certification_commit);
        this.commitButton.setOnClickListener(this);

        nameInput.addTextChangedListener(new ClearTextWatcher(nameInput, rootView
                .findViewById(R.id.dcn_certification_delete_name), null));
        idNumberInput.addTextChangedListener(new ClearTextWatcher(idNumberInput, rootView
                .findViewById(R.id.dcn_certification_delete_id_number), null));

        fragment.backButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (SdkUtils.isDoubleClick()) {
            return;// 防止双击
        }
        int id = v.getId();
        // A back-button press reports result 2 with empty name and ID and the current certBundle,
        // without looking at or validating either input.
        if (id == fragment.backButton.getId()) {
            if (resultListener != null) {
                resultListener.onResult(certBundle, "", "", 2);// 跳过实名认证
            }
        } else if (id == R.id.dcn_certification_commit) {
            // 姓名
            String name = nameInput.getText().toString().trim();
            // 身份证号
            String idNumber = idNumberInput.getText().toString().trim();
            // 姓名和身份证号均为空
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(idNumber)) {
                // Checks run in a fixed order, and each one shows a toast and stops: both empty,
                // name empty, ID empty, name format, ID format. For example, a name "x" with an
                // empty ID shows the ID-empty toast before any format check runs.
                Toast.makeText(context, "", 0)
                        .show();
                return;
            }
            // 姓名输入不能为空
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(context, "", 0).show();
                return;
            }
            // 身份证号不能为空
            if (TextUtils.isEmpty(idNumber)) {
                Toast.makeText(context, "", 0).show();
                return;
            }
            // 姓名格式有误
            if (!isValidName(name)) {
                Toast.makeText(context, "姓名只能是2-10汉字", Toast.LENGTH_SHORT).show();
                return;
            }
            // 身份证号格式有误
            if (!IdCardUtils.isValidIdCard(idNumber)) {
                Toast.makeText(context, "", 0).show();
                return;
            }
            // The bundle comes from the button tag set in setCertBundle and is used without a null
            // check, so it must be set before a commit click. A missing or empty type ends the
            // click silently, with no toast.
            Bundle b = (Bundle) commitButton.getTag();
            String type = b.getString("type");
            // 未设置登录类型时不提交
            if (TextUtils.isEmpty(type)) {
                return;
            }
            // token and mid come from the bundle, and Bundle.getLong returns 0 when mid is absent,
            // which submitCertification treats as the no-request path.
            submitCertification(b.getString("token"), b.getLong("mid"), name, idNumber);
        }
    }

    /**
     * 校验姓名是否合法
     * 
     * @param name 用户输入的姓名
     * @return true表示合法，false表示不合法
     */
    private boolean isValidName(String name) {
        // Null and empty names are rejected before any pattern matching.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(name.trim());
        return m.find();
    }

    /**
     * 设置实名认证参数
     * 
     * @param b
     */
    public void setCertBundle(Bundle b) {
        // The same bundle is kept as the commit button's tag, which onClick and onBack read, and
        // in certBundle, which onShow reads and which is passed back to the listener.
        commitButton.setTag(b);
        certBundle = b;
    }

    /**
     * 设置修改文字
     * 
     */
    private void updateCertificationView() {
        // Only the four cert_type groups below change the views; any other value, including 0 when
        // cert_type is absent, leaves the title, skip and back buttons as they were. For example,
        // 3061 shows back and hides skip, while 3060 does the reverse.
        long certType = certBundle.getLong("cert_type");
        if (certType == 3060L || certType == 3054L) {
            fragment.titleLayout.setVisibility(View.VISIBLE);
            fragment.skipButton.setVisibility(View.VISIBLE);
            fragment.backButton.setVisibility(View.GONE);
            tipsView.setText(R.string.dcn_finish_register_certification);
        } else if (certType == 3061L) {
            fragment.titleLayout.setVisibility(View.VISIBLE);
            fragment.skipButton.setVisibility(View.GONE);
            fragment.backButton.setVisibility(View.VISIBLE);
            tipsView.setText(R.string.dcn_finish_register_certification);
        } else if (certType == 6070L) {
            fragment.titleLayout.setVisibility(View.VISIBLE);
            fragment.skipButton.setVisibility(View.VISIBLE);
            fragment.backButton.setVisibility(View.GONE);
            tipsView.setText(R.string.dcn_wrong_certification);
        } else if (certType == 6069L) {
            fragment.titleLayout.setVisibility(View.VISIBLE);
            fragment.skipButton.setVisibility(View.GONE);
            fragment.backButton.setVisibility(View.VISIBLE);
            tipsView.setText(R.string.dcn_wrong_certification);
        }
    }

    /**
     * 设置监听器，用于获取实名认证结果
     * 
     * @param listener
     */
    public void setResultListener(ResultListener2 listener) {
        this.resultListener = listener;
    }

    /**
     * Maps the login type stored in the tag bundle to the page the user came from, and returns
     * true to mark the back press as handled. Any other type, or none, falls through to the base
     * page's handling. Like onClick, this needs setCertBundle to have run first.
     */
    @Override
    public boolean onBack() {
        Bundle b = (Bundle) commitButton.getTag();
        String type = b.getString("type");
        if ("common_login".equals(type) || "weibo_login".equals(type)
                || "qq_login".equals(type)) {
            fragment.switchPage(fragment.loginPage);// 返回登录页
            return true;
        } else if ("phone_login".equals(type)) {
            // 手机注册提交实名认证时后退，返回手机注册页
            fragment.switchPage(fragment.phoneLoginPage);
            return true;
        } else if ("email_register".equals(type)) {
            // 邮箱注册提交实名认证时后退，返回邮箱注册页
            fragment.switchPage(fragment.emailRegisterPage);
            return true;
        } else if ("name_register".equals(type)) {
            // 普通注册提交实名认证时后退，返回名称注册页
            fragment.switchPage(fragment.nameRegisterPage);
            return true;
        }
        return super.onBack();
    }

    /**
     * 提交实名认证接口
     * 
     * @param name 真实姓名
     * @param idNumber 身份证号
     */
    private void submitCertification(String token, long mid, final String name, final String idNumber) {
        // With no token or with a zero mid, no request is made: the entered name and ID are
        // reported at once as result 0.
        if (TextUtils.isEmpty(token) || mid == 0) {
            if (resultListener != null) {
                resultListener.onResult(certBundle, name, idNumber, 0);// 提交实名成功
            }
            return;
        }
        // Token, name, ID number and mid are all placed into the URL by
        // ApiUrls.buildSaveRealNameUrl.
        String url = ApiUrls.buildSaveRealNameUrl(context, token, name, idNumber, mid);
        Response.Listener<BaseTO> listener = new Response.Listener<BaseTO>() {
            @Override
            public void onResponse(BaseTO baseTO) {
                // A null parsed reply is shown as an error. Code 2000 counts as success and
                // reports result 0, and any other code shows the server's message through the
                // fragment.
                if (baseTO == null) {
                    fragment.showError("");
                    return;
                }
                if (baseTO.getCode() == 2000L) {
                    // 提交实名认证成功
                    if (resultListener != null) {
                        resultListener.onResult(certBundle, name, idNumber, 0);
                    }
                    return;
                }
                fragment.showError(baseTO.getMessage());
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or parse failure prints the stack trace and shows an error without
                // calling the listener, so the page stays open for another attempt.
                error.printStackTrace();
                fragment.showError("");
            }
        };

        JsonRequest<BaseTO> request = new JsonRequest<BaseTO>(JsonRequest.Method.POST, url,
                listener, errorListener, null, BaseTO.class);
        // The request is sent asynchronously; the callbacks above run later and use name and
        // idNumber captured as finals.
        RequestQueueHolder.addRequest(context, request);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The header is refreshed on every show, so a cert_type set since the last show takes
        // effect.
        updateCertificationView();
    }

    /**
     * 指定的状态码是否属于实名认证
     * 
     * @param statsCode
     * @return true表示指定的状态码属于实名认证，否则false
     */
    public static boolean isCertificationType(long statsCode) {
        // Accepts exactly the five codes that updateCertificationView handles, so any code passing
        // here selects one of that method's branches.
        return statsCode == 3054L
                || statsCode == 3060L
                || statsCode == 3061L
                || statsCode == 6070L
                || statsCode == 6069L;
    }
}
