/*
 * Dialog page where the player types a recharge amount; confirm or the keyboard Done action
 * validates it and, if it passes, opens UCenterRechargeFragment with the order fields. The order
 * details (product, trade number, zone, role, signature) arrive in the arguments, are read once in
 * onCreateView, and are passed on unchanged by doOpenPayment; only mMoney is replaced by the
 * typed, validated value. Cancel, the title exit and the back key each report 2002 "取消支付" to
 * ConstantsListener.sPayListener. When real-name settings apply, an asynchronous anti-addiction
 * check (possibly a real-name form, a commit and a second check for minors) must pass before
 * payment opens; rejections report 2001 and close the page.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.antiaddiction.AntiAddictionSdk;
import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.CommitCallback;
import com.dorrevik.antiaddiction.RealNameInfo;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.Util;
import com.dorrevik.widget.TitleLayer;

/**
 * @des 输入充值金额页面。
 */
public class UCenterInputRechargeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 标题栏
     */
    private TitleLayer mDialogTitleLayer;
    /**
     * 充值金额
     */
    private float mMoney;
    /**
     * 商品名称
     */
    private String mProductName;
    /**
     * 充值描述
     */
    private String mBody;
    /**
     * 游戏厂商订单号
     */
    private String mTransNo;
    /**
     * 额外信息
     */
    private String mExt;
    /**
     * 区服ID
     */
    private String mZoneId;
    /**
     * 区服名称
     */
    private String mZoneName;
    /**
     * 角色ID
     */
    private String mRoleId;
    /**
     * 角色名称
     */
    private String mRoleName;
    /**
     * 支付CP签名信息
     */
    private String mCpSign;
    /**
     * 确认
     */
    private Button mConfirmButton;
    /**
     * 取消
     */
    private Button mCancelButton;
    /**
     * 当前Fragment布局
     */
    private View mContentView;
    /**
     * 输入金额编辑框。
     */
    private EditText mInputMoneyView;

    /**
     * Position 1 is passed as a page setting; the bundle must carry the KEY_* order fields that
     * onCreateView reads.
     */
    public static void open(Activity activity, Bundle bundle) {
        if (activity == null) {
            return;
        }
        Bundle global = new Bundle();
        global.putInt("KEY_POSITION", 1);
        show(activity, UCenterInputRechargeFragment.class, bundle, global);
    }

    public UCenterInputRechargeFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read only when the view is first built; later calls reuse the stored
        // fields. The KEY_MONEY value read here is overwritten by showPayView before any payment
        // opens.
        if (mContentView == null) {
            Bundle bundle = getArguments();
            mMoney = bundle.getFloat("KEY_MONEY");
            mProductName = bundle.getString("KEY_PRDUCTNAME");
            mBody = bundle.getString("KEY_BODY");
            mTransNo = bundle.getString("KEY_TRANS_NO");
            mExt = bundle.getString("KEY_TRANS_EXT");
            mZoneId = bundle.getString("KEY_TRANS_ZONEID");
            mZoneName = bundle.getString("KEY_TRANS_ZONENAME");
            mRoleId = bundle.getString("KEY_TRANS_ROLEID");
            mRoleName = bundle.getString("KEY_TRANS_ROLENAME");
            mCpSign = bundle.getString("KEY_PAY_CP_SIGN");
            // With a null root the inflated view carries no layout params, so setupViews builds
            // its own.
            mContentView = inflater.inflate(R.layout.dcn_recharge_user_enter, null);
            setupViews();
        }
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    /**
     * 初始化控件。
     */
    private void setupViews() {
        // Width is 90% of the shorter screen side, e.g. a 1080x1920 screen gives min 1080 and a
        // width of 972 px; height fills the parent and the view is centered.
        int min = Math.min(Util.getScreenWidth(mContext), Util.getScreenHeight(mContext));
        int viewWidth = (int) (min * 0.9);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        layoutParams.gravity = Gravity.CENTER;
        mContentView.setLayoutParams(layoutParams);

        mDialogTitleLayer = (TitleLayer) mContentView.findViewById(R.id.dcn_recharge_user_enter_title_bar);
        mDialogTitleLayer.setTextColor(mContext.getResources().getColor(R.color.dcn_ucenter_navi_text_color_pressed));
        mDialogTitleLayer.setTextContent(R.string.dcn_recharge_user_enter_title);
        mDialogTitleLayer.setExit(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's exit behaves like the cancel button: report cancellation, then
                // close.
                if (ConstantsListener.sPayListener != null) {
                    ConstantsListener.sPayListener.callback(2002, "取消支付");
                }
                finish();
            }
        });
        mDialogTitleLayer.setExitVisibility(View.VISIBLE);

        mInputMoneyView = (EditText) mContentView.findViewById(R.id.dcn_user_enter_value);

        mInputMoneyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard and submits; other actions return false
                // so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    showPayView();
                    return true;
                }

                return false;
            }
        });
        mCancelButton = (Button) mContentView.findViewById(R.id.dcn_cancel_button);
        mCancelButton.setOnClickListener(this);
        mConfirmButton = (Button) mContentView.findViewById(R.id.dcn_confirm_button);
        mConfirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.dcn_cancel_button) {
            if (ConstantsListener.sPayListener != null) {
                ConstantsListener.sPayListener.callback(2002, "取消支付");
            }
            finish();
        } else if (id == R.id.dcn_confirm_button) {
            showPayView();
        }
    }

    /**
     * 点击充值按钮时对充值金额合法性的检查。
     */
    private void showPayView() {
        String inputMoney = mInputMoneyView.getText().toString();
        // An empty field or a lone "." cannot be parsed as an amount, so they are rejected before
        // Float.valueOf.
        if ((inputMoney.length() == 0) || ".".equals(inputMoney)) {
            showMessage(mContext.getString(R.string.dcn_recharge_user_enter_error_value));
            return;
        }
        // Digits past two decimals are cut off, not rounded: "12.345" has the dot at index 2 and
        // length 6, 6 - 2 = 4 > 2, so it becomes substring(0, 5) = "12.34"; "12.3" gives 4 - 2 = 2
        // and is kept.
        if (inputMoney.indexOf(".") != -1) {
            if (inputMoney.length() - inputMoney.indexOf(".") > 2) {
                inputMoney = inputMoney.substring(0, inputMoney.indexOf(".") + 3);
            }
        }
        mMoney = Float.valueOf(inputMoney);
        // Accepted range is exclusive on both ends: 0 and 100000 are rejected, 99999.99 is
        // accepted.
        if (mMoney <= 0 || mMoney >= 100000) {
            showMessage(mContext.getString(R.string.dcn_recharge_user_enter_error_value));
            return;
        }

        final UserTO user = Util.getUserTO(mContext);
        //判断是否有实名认证
        RealInfoTo realInfoTo = user.getRealInfo();
        // The anti-addiction check is skipped when the user has no real-name info, when its pay
        // real-name status is 3, or when no AntiAddictionSdk instance exists.
        if (realInfoTo ==null || realInfoTo.getPay_real_setting_status() == 3 //无实名不限制
                || AntiAddictionSdk.getInstance() == null) {  //防沉迷未接入
            doOpenPayment();    //继续进入支付流程
            return;
        }

        //防沉迷还要校验
        final Activity activity = getActivity();
        // The check is asynchronous; this method returns at once and the page stays open until the
        // callback acts.
        AntiAddictionSdk.getInstance().checkPay(activity, mMoney, new CheckPayCallback() {
            @Override
            public void callback(int code, String msg) {
                Log.d("ng_daa", "openPay antiSdk callback "+ code + ", "+ msg);
                switch (code) {
                    // Codes 200 and 199 both let payment continue.
                    case 200:
                    case 199:   //支付校验通过
                        doOpenPayment();
                        break;
                    // A refused amount reports 2001 with the SDK message appended and closes the
                    // page.
                    case 301: //支付校验不通过
                        if (ConstantsListener.sPayListener != null) {
                            ConstantsListener.sPayListener.callback(2001, "支付金额受限。" + msg);
                        }
                        //关闭支付流程
                        finish();
                        break;
                    // Code 302 opens the real-name form with the user's access token and mid; this
                    // page stays open and continues only from that form's result.
                    case 302: //需要实名认证
                        //跳转到认证界面
                        RealNameFragment.open(activity,
                                msg, user.getAccessToken(),
                                user.getMid(), new RealNameFragment.RealNameResultListener() {
                                    @Override
                                    public void onResult(int code, String msg, String cbInfo, RealInfoTo info) {
                                        // On a 200 result the returned info is converted into a
                                        // RealNameInfo, with the ID card MD5 as certificate number
                                        // and fixed certificate type "0" and verify status "1".
                                        if(code == 200){
                                            RealNameInfo rInfo = new RealNameInfo();
                                            rInfo.setCertificateNo(info.getIdCardMd5());
                                            rInfo.setCertificateType("0");
                                            rInfo.setAge(info.getAge() + "");
                                            rInfo.setIsAdult(info.getAdult() + "");
                                            rInfo.setBirthday(info.getBirthday());
                                            rInfo.setVerifyStatus("1");
                                            rInfo.setGovPi(info.getGovPi());
                                            // The real-name data must be committed before payment;
                                            // a non-200 commit result reports 2001 and closes the
                                            // page.
                                            AntiAddictionSdk.getInstance().cpCommitRealName(activity,
                                                    rInfo,
                                                    new CommitCallback() {
                                                        @Override
                                                        public void callback(int code, String msg) {
                                                            // After a successful commit, an adult flag of 0
                                                            // means the amount is checked again before payment;
                                                            // any other flag opens payment directly.
                                                            if(code == 200){
                                                                //实名认证已提交
                                                                if (info.getAdult() == 0) {
                                                                    //未成年人还需要再次进行金额校验
                                                                    AntiAddictionSdk.getInstance().checkPay(activity, mMoney, new CheckPayCallback() {
                                                                        @Override
                                                                        public void callback(int code, String msg) {
                                                                            // On the second check 301 reports the amount limit;
                                                                            // any other code besides 200 and 199 reports
                                                                            // "禁止本次操作"; both report 2001 and close the page.
                                                                            if (301 == code) {
                                                                                if (ConstantsListener.sPayListener != null) {
                                                                                    ConstantsListener.sPayListener.callback(2001, "支付金额受限。" + msg);
                                                                                }
                                                                                finish();
                                                                                return;
                                                                            }
                                                                            if (200 != code && 199 != code) {
                                                                                if (ConstantsListener.sPayListener != null) {
                                                                                    ConstantsListener.sPayListener.callback(2001, "禁止本次操作。" + msg);
                                                                                }
                                                                                Log.d("ng_daa", "after realname second checkPay：" + code + ", " + msg);
                                                                                //关闭支付流程
                                                                                finish();
                                                                            } else {
                                                                                doOpenPayment();
                                                                            }
                                                                        }
                                                                    });
                                                                } else {
                                                                    //继续进入支付流程
                                                                    doOpenPayment();
                                                                }
                                                            }else{
                                                                if(ConstantsListener.sPayListener != null){
                                                                    ConstantsListener.sPayListener.callback(2001, "实名认证提交失败");
                                                                }
                                                                //关闭支付流程
                                                                finish();
                                                            }
                                                        }
                                                    });
                                        }else{
                                            // Any result from the real-name form other than 200
                                            // ends the flow with 2001.
                                            if(ConstantsListener.sPayListener != null){
                                                ConstantsListener.sPayListener.callback(2001, "需要实名认证后才能支付");
                                            }
                                            //关闭支付流程
                                            finish();
                                        }
                                    }
                                });
                        break;
                    // Other first-check codes do nothing: no listener callback is made and the
                    // page stays open.
                    default:
                        break;

                }
            }
        });
    }

    /**
     * Passes the amount and order fields on to UCenterRechargeFragment, using the same keys this
     * page received. The extras are only the carrier: the recharge page is opened on Dorrevik's
     * activity, and this page then closes.
     */
    private void doOpenPayment() {
        Intent intent = new Intent();
        intent.putExtra("KEY_POSITION", 1);
        intent.putExtra("KEY_MONEY", mMoney);
        intent.putExtra("KEY_PRDUCTNAME", mProductName);
        intent.putExtra("KEY_BODY", mBody);
        intent.putExtra("KEY_TRANS_NO", mTransNo);
        intent.putExtra("KEY_TRANS_EXT", mExt);
        intent.putExtra("KEY_TRANS_ZONEID", mZoneId);
        intent.putExtra("KEY_TRANS_ZONENAME", mZoneName);
        intent.putExtra("KEY_TRANS_ROLEID", mRoleId);
        intent.putExtra("KEY_TRANS_ROLENAME", mRoleName);
        intent.putExtra("KEY_PAY_CP_SIGN", mCpSign);
        //非固定金额，值为0
        intent.putExtra("KEY_PAY_FIXED_AMOUNT", 0);
        intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
        intent.setClass(mContext, InnerSdkActivity.class);

        // mMoney here is the validated, truncated amount from showPayView. The page closes right
        // after, so only the recharge page remains.
        UCenterRechargeFragment.open(Dorrevik.getInstance().mActivity, intent.getExtras());
        finish();
    }

    /**
     * 显示消息。
     *
     * @param message 消息
     */
    private void showMessage(String message) {
        // When Util.showTokenError returns true it has handled the message, and no toast is shown.
        if (Util.showTokenError(mContext, message)) {
            return;
        }
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean onBackPressed() {
        // The cancellation is reported before the base class decides how the back key is handled.
        if (ConstantsListener.sPayListener != null) {
            ConstantsListener.sPayListener.callback(2002, "取消支付");
        }
        return super.onBackPressed();
    }
}
