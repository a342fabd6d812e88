/*
 * Drives the account-name registration screen: password entry with a live length counter, an
 * animated random-password generator, and sending the registration request. Sending goes through
 * registerByName, which checks the password, stores its arguments in the last* fields and posts
 * the request. The response handler branches on the message code into success, unified validation,
 * vcode or geetest challenges, real-name entry, a ban screen, or an error message. Each challenge
 * path calls registerByName again with what it gathered, and the password is always reread from
 * the field. Network errors schedule a delayed retry through mHandler, which replays the last*
 * fields up to a limit kept in a static counter on LoginFragment2.
 */
package com.dorrevik.fragment.helper;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.GtSecondVerifyTO;
import com.dorrevik.data.to.GtVerifyTO;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.fragment.NameRegisterSuccessFragment;
import com.dorrevik.fragment.validcode.ValidCodeHelper;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.gt.GtUtil;
import com.dorrevik.widget.verify.VerifyDialog;
import com.dorrevik.widget.verify.VerifyLayout;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * 账号注册模式UiHelper.
 */
public class NameRegisterUiHelper extends BaseUiHelper implements View.OnClickListener,
		RealNameVerifyUiHelper.OnSaveRealNameListener {
	/**
	 * Set when the random generator fills the password and cleared by every edit of the field; on
	 * success it decides whether the success fragment opens before login completes.
	 */
	public boolean isRandomPassword = false;
	// 提示设置6-16位密码
	private TextView mPwdLengthView;
	// 密码
	private EditText mRegisterByNamePasswordView;
	// “完成”按钮
	private View mNameRegisterButtonView;
	// 随机按钮
	private ImageView mRandomView;
	// vcode验证弹窗
	private VerifyDialog mVerifyDialog;

	/**
	 * Underline of the password field, recoloured whenever the field gains or loses focus.
	 */
	private View registerPasswordLine;

	public NameRegisterUiHelper(LoginFragment2 loginFragment, View containerView) {
		super(loginFragment, containerView);
	}

	private ValidCodeHelper validCodeHelper;


	/**
	 * Created in setupViews from mCallback; carries the delayed retry message posted by the error
	 * listener.
	 */
	private Handler mHandler;
	private Handler.Callback mCallback;
	/**
	 * The last* fields hold the arguments of the most recent submission that passed validation, so
	 * the retry callback can resend the same request; each new submission overwrites them.
	 */
	private String lastVcode;
	private GtSecondVerifyTO lastGtValidation;
	private String lastRealName;
	private String lastIdNumber;
	private int lastRealStatus;
	private String lastValidActionId;
	private String lastValidVParams;

	/**
	 * Builds the callback that handles the retry message; it must run before the Handler is
	 * created in setupViews, because the Handler takes this callback when it is constructed.
	 */
	private void initCallback() {
		mCallback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// A retry resends the vcode, geetest data, real-name fields and validation of the
				// last submission.
				if (msg.what == 100016) {
					LogUtil.i("com.dorrevik", "retry register by name");
					registerByName(lastVcode, lastGtValidation, lastRealName, lastIdNumber,
							lastRealStatus, lastValidActionId, lastValidVParams);
				}
				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing for a plain Handler.
				return false;
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dorrevik.fragment.helper.BaseUiHelper#setupViews()
	 */
	@Override
	protected void setupViews() {
		// The callback has to exist before the Handler below is built with it.
		initCallback();
		mHandler = new Handler(mCallback);
		registerPasswordLine =  rootView.findViewById(R.id.dcn_register_name_set_password_line);
		// 提示设置6-16位密码
		mPwdLengthView = (TextView) rootView.findViewById(R.id.dcn_password_count);
		// 密码
		mRegisterByNamePasswordView = (EditText) rootView
				.findViewById(R.id.dcn_register_name_set_password);
		// “完成”按钮
		mNameRegisterButtonView = rootView.findViewById(R.id.dcn_complete_by_name);
		mNameRegisterButtonView.setOnClickListener(this);
		// 随机按钮
		mRandomView = (ImageView) rootView.findViewById(R.id.dcn_random);
		mRandomView.setOnClickListener(this);

		mRegisterByNamePasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A focused field gets the highlight colour; the unfocused colour depends on the
				// fragment's dark-theme flag.
				if (hasFocus) {
					registerPasswordLine.setBackgroundColor(Color.parseColor("#fffb6600"));;
				} else {
					if(LoginFragment2.isUsedDarkTheme) {
						registerPasswordLine.setBackgroundColor(Color.parseColor("#33ffffff"));;
					} else {
						registerPasswordLine.setBackgroundColor(Color.parseColor("#1e000000"));;
					}
				}
			}
		});

		mRegisterByNamePasswordView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, typed or set in code, clears the random flag; the generator sets it
				// again after its own setText.
				isRandomPassword = false;
				String password = mRegisterByNamePasswordView.getText().toString();
				// The counter shows the current length against the 16-character maximum, e.g.
				// "5/16" after five characters; an empty field shows "0/16".
				int length = 0;
				if (!TextUtils.isEmpty(password)) {
					length = password.length();
				}
				mPwdLengthView.setText(length + "/16");
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Registration is handed to fragment.tryLogin as a Runnable; this first attempt carries no
		// vcode and no geetest data.
		if (id == R.id.dcn_complete_by_name) {
			StatUtil.logStatEvent(mContext, "C050");
			fragment.tryLogin(new Runnable() {
				@Override
				public void run() {
					registerByName("", null);
				}
			});
		} else if (id == R.id.dcn_function_tip_container_1) {
			StatUtil.logStatEvent(mContext, "C048");
			fragment.switchView(fragment.emailRegisterUiHelper);
		} else if (id == R.id.dcn_function_tip_container_2) {
			StatUtil.logStatEvent(mContext, "C047");
			fragment.switchView(fragment.nameRegisterUiHelper);
		} else if (id == R.id.dcn_random) {
			StatUtil.logStatEvent(mContext, "C049");
			generateRandomPassword();
		}
	}

	private void generateRandomPassword() {
		final View view = mRandomView;
		// clear last scrolling anim before start the next one
		view.setRotation(0);
		view.setRotationX(0);
		view.animate().cancel();
		// The icon spins one full turn. At the start it tilts -15 on X, and at the end the
		// password is filled and the tilt is undone by +15, so the net X rotation is zero.
		view.animate().rotationBy(360).setDuration(1000).setInterpolator(new OvershootInterpolator())
				.withStartAction(new Runnable() {

					@Override
					public void run() {
						view.animate().rotationXBy(-15).setDuration(500)
								.setInterpolator(new AccelerateDecelerateInterpolator()).start();
					}
				}).withEndAction(new Runnable() {

					@Override
					public void run() {
						String password = getRandomStr(8);
						// setText fires the TextWatcher, which clears isRandomPassword, so the
						// flag must be set after this line; if the order were swapped the flag
						// would stay false. The cursor is then moved to the end.
						mRegisterByNamePasswordView.setText(password);
						mRegisterByNamePasswordView.setSelection(password.length());
						isRandomPassword = true;
						view.animate().rotationXBy(15).setDuration(500)
								.setInterpolator(new AccelerateDecelerateInterpolator()).start();
					}
				}).start();
	}
	
	   /**
	    * Builds a password of the requested length clamped to 6..16 (8 at the only call) from
	    * digit, uppercase, lowercase and special sets. Four distinct positions are picked first,
	    * one per set, so each kind appears at least once. All other positions draw only from the
	    * first three sets, so the result holds exactly one special character. Example: size 8 with
	    * fixed positions 5, 0, 7 and 2 gives a digit at 5, uppercase at 0, lowercase at 7 and
	    * special at 2, while positions 1, 3, 4 and 6 draw randomly from digit, upper and lower.
	    */
	   private String getRandomStr(int passwordLength) {
	        char[] numberChars = "01234567890".toCharArray();
	        char[] upperCaseChars = "ABCDEFGHJKLMNOPQRSTUVWXYZ".toCharArray();
	        char[] lowerCaseChars = "abcdefghijkmnopqrstuvwxyz".toCharArray();
	        char[] specialChars = "@#$&*+~".toCharArray();
	        Random rand = new SecureRandom();

	        // The size of password is between [6, 16]
	        int size = Math.min(16, Math.max(6, passwordLength));
	        // 由于可用字符从数字、大小写字母、特殊字符中随机的话，
	        // 有可能随机长度内没有其中某一（比如数字）的字符，所以是不合格的密码。
	        // 所以就先随机出固定位置来来固定字符使用什么类型，以确定密码里一定满足这些类型
	        int charTypeZeroPosition = rand.nextInt(size);
	        int charTypeOnePosition = getNextDiffRandom(size, new int[] { charTypeZeroPosition });
	        int charTypeTwoPosition = getNextDiffRandom(size, new int[] { charTypeZeroPosition, charTypeOnePosition });
	        int charTypeThreePosition = getNextDiffRandom(size, new int[] { charTypeZeroPosition, charTypeOnePosition, charTypeTwoPosition });
	        StringBuilder builder = new StringBuilder();
	        for (int i = 0; i < size; i++) {
	            int charType = i == charTypeZeroPosition ? 0
	                    : (i == charTypeOnePosition ? 1 : (i == charTypeTwoPosition) ? 2 : ((i == charTypeThreePosition) ? 3 : rand.nextInt(3)));
	            switch (charType) {
	                case 0:
	                    // number
	                    builder.append(numberChars[rand.nextInt(numberChars.length)]);
	                    break;
	                case 1:
	                    // upper case
	                    builder.append(upperCaseChars[rand.nextInt(upperCaseChars.length)]);
	                    break;
	                case 2:
	                    // lower case
	                    builder.append(lowerCaseChars[rand.nextInt(lowerCaseChars.length)]);
	                    break;
	                default:
	                    // special
	                    builder.append(specialChars[rand.nextInt(specialChars.length)]);
	            }
	        }
	        return builder.toString();
	    }
	   
	   /**
	    * Draws random indexes in 0..size-1 until one is not among the given values. It returns -1
	    * for a non-positive size, and a null array accepts the first draw. With size at least 6
	    * and at most three excluded values, a free index always exists, so the loop ends.
	    */
	   private int getNextDiffRandom(int size, int[] randoms) {
	        Random rand = new SecureRandom();
	        if (size <= 0) {
	            return -1;
	        }
	        Set<Integer> set = null;
	        if (randoms != null) {
	            set = new HashSet<Integer>();
	            for (int i = 0; i < randoms.length; i++) {
	                set.add(randoms[i]);
	            }
	        }
	        boolean find = false;
	        int result = -1;
	        while (!find) {
	            result = rand.nextInt(size);
	            find = set == null || !set.contains(result);
	        }
	        return result;
	    }
	

	/**
	 * Entry point for a fresh attempt or a vcode/geetest resubmission: the real-name fields
	 * default to empty with status 0, and the validation id and params to empty.
	 */
	public void registerByName(String vcode, GtSecondVerifyTO gtValidation) {
		registerByName(vcode, gtValidation, "", "", 0);
	}
	private void registerByName(String vcode, GtSecondVerifyTO gtValidation, String realName,
			String idNumber, int realStatus) {
		registerByName(vcode, gtValidation, realName, idNumber, realStatus, "", "");
	}

	private void registerByName(final String vcode, final GtSecondVerifyTO gtValidation,
			final String realName, final String idNumber, final int real_status, final String validActionId, final String validVParams) {
		// Every check here returns before showProgress. The network check also closes a dialog
		// still shown by an earlier attempt, since a delayed retry can reach it.
		if (!Util.checkNet(mContext)) {
			fragment.dismissProgress();
			return;
		}
		// The password is read from the field on every call, so retries and challenge
		// resubmissions send whatever the field holds at that moment.
		final String password = mRegisterByNamePasswordView.getText().toString();
		if (TextUtils.isEmpty(password)) {
			fragment.showMessage(mContext.getString(R.string.dcn_no_password_warning));
			return;
		}
		if (password.length() < 6 || password.length() > 16) {
			fragment.showMessage(mContext.getString(R.string.dcn_password_length_warning));
			return;
		}
		// Allows only printable ASCII from '!' to '~', so spaces and non-ASCII characters are
		// rejected; "abc 1234" fails here.
		if (!password.matches("[!-~]+")) {
			fragment.showMessage(mContext.getString(R.string.dcn_password_wrong_char_warning));
			return;
		}
		// Null real-name values become empty strings, so the query parameters and the stored retry
		// fields never hold null.
		final String name = (realName == null) ? "" : realName;
		final String id = idNumber == null ? "" : idNumber;
		// Stored only after every check passed, just before the request is built.
		lastVcode = vcode;
		lastGtValidation = gtValidation;
		lastRealName = name;
		lastIdNumber = id;
		lastRealStatus = real_status;
		lastValidActionId = validActionId;
		lastValidVParams = validVParams;
		// The progress dialog is closed at the end of onResponse, or in the error listener once
		// retries run out.
		fragment.showProgress(mContext.getString(R.string.dcn_registering_progress));
		// The real-name and validation values are appended to the URI from UriHelper even when
		// they are empty.
		Uri uri = UriHelper.getNewRegisterByNameUri(mContext, vcode, "1", password, gtValidation)
				.buildUpon().appendQueryParameter("real_name", name)
				.appendQueryParameter("Id_card", id).appendQueryParameter("real_status", real_status + "")
				.appendQueryParameter("action_id", validActionId)
				.appendQueryParameter("v_params", validVParams)
				.build();
		GsonRequest<UserTO> request = new GsonRequest<UserTO>(GsonRequest.Method.POST,
				uri.toString(), new Response.Listener<UserTO>() {
					@Override
					public void onResponse(final UserTO mUser) {
						// A response that arrives after the fragment has lost its activity is
						// dropped.
						if (fragment.getActivity() == null) {
							return;
						}
						if (mUser == null) {
							fragment.showMessage(mContext.getString(R.string.dcn_register_failed));
						} else if (mUser.getMsgCode() == 2000L) {
							Util.showToast(fragment.getActivity(),
									mContext.getString(R.string.dcn_register_success));
							mUser.setPassword(password);
							// 用户名、密码存到页面缓存
							fragment.commonLoginUiHelper.setLoginName(mUser.getUsername());
							fragment.commonLoginUiHelper.setLoginPassword(mUser.getPassword());
							mUser.setLastLoginType(5);
							// A generated password first opens the success fragment, and login
							// completes only when that fragment closes; a typed password completes
							// login at once.
							if (isRandomPassword) {
								fragment.setContainerVisibility(View.INVISIBLE);
								NameRegisterSuccessFragment.open(fragment.getActivity(), mUser,
										new NameRegisterSuccessFragment.OnFragmentClosedListener() {
											@Override
											public void onFragmentClosed(String data) {
												fragment.onLoginSucceed(mUser, true);
											}
										});
							} else {
								fragment.onLoginSucceed(mUser, true);
							}
						} else if (mUser.getMsgCode() == 2056L) {
							// 2056 hands off to unified validation, which resubmits with the
							// action id and params it returns.
							uniformValidCode(mUser, vcode, gtValidation, name, id, real_status);
						} else if (mUser.getMsgCode() == 2001L) {
							// Code 2001 picks the geetest dialog when the verify type is 2,
							// otherwise the vcode dialog.
							if (mUser.getVerifyType() == 2) {
								showGtDialog(mUser.getGtVerify());
							} else {
								showVerifyDialog(mUser);
							}
						} else if (mUser.getMsgCode() == 3048L) {
							// 3048, 3052 and 3049 open the same fragment with modes 0, 2 and 1.
							fragment.showCloseTestFragment(mUser, "", 0, true);
						} else if (mUser.getMsgCode() == 3052L) {
							fragment.showCloseTestFragment(mUser, "", 2, true);
						} else if (mUser.getMsgCode() == 3049L) {
							fragment.showCloseTestFragment(mUser, "", 1, true);
						} else if (RealNameVerifyUiHelper.needRealNameVerify(mUser.getMsgCode())) {
							// The bundle holds what onSuccess needs to resubmit after real-name
							// entry; its keys must match the ones read there.
							Bundle bundle = new Bundle();
							bundle.putString("type", "name_register");
							bundle.putString("vcode", vcode);
							bundle.putParcelable("gtVerify", gtValidation);
							bundle.putString("token", mUser.getAccessToken());
							bundle.putLong("mid", mUser.getMid());
							bundle.putLong("cert_type", mUser.getMsgCode());
							bundle.putString("validActionId", validActionId);
							bundle.putString("validVParams", validVParams);
							fragment.realNameVerifyUiHelper.setTag(bundle);
							fragment.realNameVerifyUiHelper
									.setOnSaveRealNameListener(NameRegisterUiHelper.this);
							// For 6070 and 6069 the server message, or a fixed fallback when it is
							// empty, is shown before the view switch.
							if(mUser.getMsgCode() == 6070L || mUser.getMsgCode() == 6069L) {
								String message =  TextUtils.isEmpty(mUser.getMsgDesc()) ? "实名认证名称或者身份证号码错误" : mUser.getMsgDesc();

								fragment.showMessage(message);
							}
							fragment.switchView(fragment.realNameVerifyUiHelper);
						} else if (mUser.getMsgCode() == 7000L) {
							LoginBannedTO loginBannedTO = new LoginBannedTO(mUser);
							fragment.loginBannedUiHelper.show(NameRegisterUiHelper.this, loginBannedTO);
						} else {
							String msgDesc = mUser.getMsgDesc();
							msgDesc = TextUtils.isEmpty(msgDesc) ? mContext.getString(R.string.dcn_register_failed) : msgDesc;
							fragment.showMessage(msgDesc);
						}
						// Every branch above reaches this line, so the progress closes whatever
						// the message code.
						fragment.dismissProgress();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (fragment.getActivity() == null) {
							return;
						}
						LogUtil.i("com.dorrevik", "HttpReqCount register = " + LoginFragment2.sHttpReqCount);
						// The counter is a static field of LoginFragment2, not of this helper.
						// Values 0, 1 and 2 each schedule a retry after 3000 ms, so up to three
						// retries run; at 3 the counter resets to 0, the progress closes and the
						// failure is reported.
						if (LoginFragment2.sHttpReqCount < 3) {
							LoginFragment2.sHttpReqCount++;
							mHandler.sendEmptyMessageDelayed(100016, 3000);
						} else {
							LoginFragment2.sHttpReqCount = 0;
							fragment.dismissProgress();
							fragment.showMessage(mContext.getString(R.string.dcn_register_failed));

							if (ConstantsListener.sLoginListener != null) {
								// The external login listener, if set, receives 2001 with the
								// error's message, or an empty string when the error is null.
								String errorMsg = "";
								if (error != null) {
									errorMsg = error.getMessage();
								}
								ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(errorMsg));
							}

						}
					}
				},
				null, UserTO.class);
		RequestManager.startRequest(mContext, request);
	}

	private void uniformValidCode(UserTO mUser, final String vcode, final GtSecondVerifyTO gtValidation, final String realName,
								  final String idNumber, final int real_status) {
		// Copies the validation fields from the response into the helper's input.
		ValidCodeHelper.ValidInParams inParams = new ValidCodeHelper.ValidInParams();
		inParams.setValidType(mUser.getValidType());
		inParams.setValidActionId(mUser.getValidActionId());
		inParams.setValidExtend(mUser.getValidExtend());
		inParams.setValidContent(mUser.getValidContent());
		validCodeHelper = new ValidCodeHelper(fragment.getActivity(), inParams, new ValidCodeHelper.ValidCodeCallback() {
			@Override
			public void onResult(int resultCode, ValidCodeHelper.ValidInParams inParams, ValidCodeHelper.ValidOutParams outParams) {
				// Result 200 resubmits with the action id and params the helper returned; any
				// other result goes back to the common login view.
				if (resultCode == 200) {
					registerByName(vcode, gtValidation, realName, idNumber, real_status, outParams.getValidActionId(), outParams.getValidVParams());
				} else {
					fragment.switchView(fragment.commonLoginUiHelper);
				}
			}
		});
		validCodeHelper.verify();
	}

	// 弹出vcode验证弹窗
	private void showVerifyDialog(UserTO response) {

		// An existing dialog is reused and told the last attempt failed; only the first vcode
		// challenge creates one.
		if (mVerifyDialog != null) {
			mVerifyDialog.verifyError(response);
		} else {
			mVerifyDialog = new VerifyDialog(fragment.getActivity(), R.style.dcn_dialog_login,
					response);
		}
		mVerifyDialog.setOnSubmitListener(new VerifyLayout.IOnSubmitListener() {

			@Override
			public void onSubmit(String vcode) {
				if (mVerifyDialog != null && mVerifyDialog.isShowing()) {
					mVerifyDialog.dismiss();
				}
				// Resubmits through the two-argument form, so the real-name and validation fields
				// reset to empty.
				registerByName(vcode, null);
			}
		});
		fragment.showDialog(mVerifyDialog, VerifyDialog.class.getName());
	}

	private void showGtDialog(GtVerifyTO gtVerify) {
		GtUtil gtUtil = new GtUtil(fragment);
		// A gtVerify success value of 1 is passed as isFirst; any other value passes false.
		boolean isFirst = (gtVerify.getSuccess() == 1) ? true : false;
		GtUtil.GtListener listener = new GtUtil.GtListener() {
			@Override
			public void onCancel(int status) {
			}

			@Override
			public void onFailed(String error) {
			}

			@Override
			public void onSuccess(final String challenge, final String validate,
					final String seccode) {
				// The three geetest results are wrapped for the request, which is resent with an
				// empty vcode.
				final GtSecondVerifyTO gtValidation = new GtSecondVerifyTO();
				gtValidation.setGeetest_challenge(challenge);
				gtValidation.setGeetest_validate(validate);
				gtValidation.setGeetest_seccode(seccode);
				// Should runOnUiThread for execution.
				fragment.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						registerByName("", gtValidation);
					}
				});
			}
		};
		gtUtil.showGtDialog(fragment.getActivity(), gtVerify.getGt(), gtVerify.getChallenge(),
				isFirst, listener);
	}

	@Override
	public void onSuccess(Bundle tag, String realName, String idNumber, int realStatus,
			RealInfoTo realInfo) {
		// These values come from the bundle built in the real-name branch of onResponse; missing
		// validation keys fall back to empty strings.
		String vcode = tag.getString("vcode");
		GtSecondVerifyTO gtValidation = tag.getParcelable("gtVerify");
		String validActionId = tag.getString("validActionId", "");
		String validVParams = tag.getString("validVParams", "");
		registerByName(vcode, gtValidation, realName, idNumber, realStatus, validActionId,
				validVParams);
	}

	@Override
	public int getRegisterType() {
		return 2;
	}

	@Override
	public int getViewType() {
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dorrevik.fragment.helper.BaseUiHelper#onViewSwitched()
	 */
	@Override
	public void onViewSwitched() {
		super.onViewSwitched();
		
		// 隐藏tip
		fragment.haveProblems.setVisibility(View.INVISIBLE);
		fragment.userProtocolContainer.setVisibility(View.VISIBLE);
		fragment.loginTypeUiHelper.setVisibility(View.GONE);
		fragment.registerTypeUiHelper.setVisibility(View.VISIBLE);
		fragment.userProtocolLine.setVisibility(View.VISIBLE);
		// When the stored third-party register list contains type 3, both tabs get labels and this
		// helper as listener; otherwise only the second tab is labelled and no listener is passed.
		if (LoginTypeUiHelper.hasRegisterType(DatabaseUtil.getInstance(mContext)
				.getAllThirdRegists(), 3)) {
			String tab1 = "邮箱注册";
			String tab2 = "快捷注册";
			fragment.updateTabStatus(tab1, tab2, 1, this);
		} else {
			fragment.updateTabStatus("", "快捷注册", 1, null);
		}
	}
}
