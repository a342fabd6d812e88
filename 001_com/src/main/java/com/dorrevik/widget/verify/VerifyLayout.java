/*
 * Builds a verification-code input panel that fetches a code image and a set of key labels by
 * POSTing to a URL, then lets the user type the code with eight on-screen keys. A response's
 * Base64 image is decoded into the picture view, and its bracketed, comma-separated selection code
 * relabels the keys. Key taps insert at the cursor, delete removes the character before it, and
 * submit strips spaces, requires exactly four characters, clears the field and passes the code to
 * the listener. Tapping the picture fetches again, and a failed request shows a retry view whose
 * click also fetches again.
 */
package com.dorrevik.widget.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.VCodeTO;
import android.util.Base64;
import com.dorrevik.util.LogUtil;

public class VerifyLayout implements View.OnClickListener {

	private Context mContext;
	private View mMainContent;
	private VerifyRetryView mVerifyRetryView;
	private String mVcodeUrl;
	private Button btnSubmit;
	private Button[] btnVerifyKeys;
	/**
	 * There are eight key IDs, and refreshVerifyKeyboard accepts only label arrays of exactly this
	 * length.
	 */
	private int[] btnVerifyKeyIDS = new int[] {
			R.id.dcn_btn_verify_key_01, R.id.dcn_btn_verify_key_02,
			R.id.dcn_btn_verify_key_03, R.id.dcn_btn_verify_key_04,
			R.id.dcn_btn_verify_key_05, R.id.dcn_btn_verify_key_06,
			R.id.dcn_btn_verify_key_07, R.id.dcn_btn_verify_key_08
	};
	private ImageView ivVerifyPic;
	private EditText etVerifyCode;

	private IOnSubmitListener mListener;

	/**
	 * The first fetch starts here, so the view exists when getContent is called, but the image and
	 * key labels arrive later through the request callbacks.
	 */
	public VerifyLayout(Context context, String vcodeUrl) {
		this.mContext = context;
		this.mVcodeUrl = vcodeUrl;
		initView();
		getImageFromUrl(mVcodeUrl);
		LogUtil.i("com.dorrevik", "mVcodeTo.vcode_url = " + mVcodeUrl);
	}

	private void initView() {
		mMainContent = LayoutInflater.from(mContext).inflate(
				R.layout.dcn_verify_main, null);
		mVerifyRetryView = (VerifyRetryView) mMainContent
				.findViewById(R.id.dcn_verify_retryview);

		mVerifyRetryView.setRetryClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用获取验证对话框资源
				getImageFromUrl(mVcodeUrl);

			}
		});

		ivVerifyPic = (ImageView) mMainContent.findViewById(R.id.dcn_iv_verify_pic);
		mMainContent.findViewById(R.id.dcn_fl_verify_pic).setOnClickListener(this);
		etVerifyCode = (EditText) mMainContent.findViewById(R.id.dcn_et_verify_code);
		// Submit is enabled only while the field holds text. btnSubmit is assigned further down,
		// which works because the watcher runs only on later edits.
		etVerifyCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					btnSubmit.setEnabled(false);
				} else {
					btnSubmit.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btnSubmit = (Button) mMainContent.findViewById(R.id.dcn_btn_verify_submit);
		btnSubmit.setOnClickListener(this);

		mMainContent.findViewById(R.id.dcn_btn_verify_delete).setOnClickListener(this);
		btnVerifyKeys = new Button[btnVerifyKeyIDS.length];
		for (int i = 0; i < btnVerifyKeyIDS.length; i++) {
			btnVerifyKeys[i] = (Button) mMainContent.findViewById(btnVerifyKeyIDS[i]);
			btnVerifyKeys[i].setOnClickListener(this);
		}

	}
	
	/**
	 * The new URL replaces the stored one, so later picture taps and retries also use it.
	 */
	public void refreshView(BaseTO bto) {
		mVcodeUrl = bto.getVcodeUrl();
		getImageFromUrl(mVcodeUrl);
	}

	public View getContent() {
		return mMainContent;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.dcn_btn_verify_submit) {
			LogUtil.i("com.dorrevik", "etVerifyCode.getText().toString() = " + etVerifyCode.getText().toString());
			// Spaces are removed before the length check, so "12 34" becomes "1234" and passes,
			// while "123" or an empty field shows the format toast and leaves the text as it was.
			String verifyCode = etVerifyCode.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(verifyCode)) {
				Toast toast = Toast.makeText(mContext, R.string.dcn_verify_format_not_correct, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			if (verifyCode.length() != 4) {
				Toast toast = Toast.makeText(mContext, R.string.dcn_verify_format_not_correct, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			etVerifyCode.setText("");
			if (mListener != null) {
				mListener.onSubmit(verifyCode);
			}
		} else if (viewId == R.id.dcn_btn_verify_delete) {
			deleteText(etVerifyCode);
		} else if (viewId == R.id.dcn_fl_verify_pic) {
			getImageFromUrl(mVcodeUrl);
		} else {
			// Only the eight key buttons are left to reach this branch, and each inserts its
			// trimmed label at the cursor.
			if (v instanceof Button) {
				Button btnKey = (Button) v;
				insertText(etVerifyCode, btnKey.getText().toString().trim());
			}
		}
	}

	private int getEditTextCursorIndex(EditText mEditText) {
		return mEditText.getSelectionStart();
	}

	private void insertText(EditText edittext, String text) {
		// Text goes in at the selection start, so a selected range is not replaced.
		edittext.getText().insert(getEditTextCursorIndex(edittext), text);
	}

	private void deleteText(EditText edittext) {
		if (!TextUtils.isEmpty(edittext.getText().toString())) {
			int cursorIndex = getEditTextCursorIndex(edittext);
			// nothing to delete before the start of the text
			if (cursorIndex > 0) {
				edittext.getText().delete(cursorIndex - 1, cursorIndex);
			}
		}
	}

	/**
	 * A null array or one whose length differs from eight leaves the current key labels unchanged.
	 */
	public void refreshVerifyKeyboard(String[] keys) {
		if (keys == null) {
			return;
		}
		if (keys.length != btnVerifyKeys.length) {
			return;
		}

		for (int i = 0; i < keys.length; i++) {
			Button btnKey = btnVerifyKeys[i];
			btnKey.setText(keys[i]);
			btnKey.setOnClickListener(this);
		}
	}

	public Bitmap stringtoBitmap(String encodeImage) {
		Bitmap bitmap = null;
		try {
			// Flag 0 is Base64.DEFAULT. If decoding throws, the bitmap stays null, and the image
			// view is then cleared.
			byte[] bitmapArray = Base64.decode(encodeImage, 0);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ivVerifyPic.setImageBitmap(bitmap);
		return bitmap;
	}

	private void getImageFromUrl(String imageUrl) {

		Uri imageUri = Uri.parse(mVcodeUrl);
		GsonRequest<VCodeTO> requset = new GsonRequest<VCodeTO>(Request.Method.POST,
				imageUri.toString(),
				new Response.Listener<VCodeTO>() {

					@Override
					public void onResponse(VCodeTO t) {
						// A null response leaves both the image and the selection code empty, so
						// neither the picture nor the keys change.
						String image = "";
						if (t == null) {
						} else {
							image = t.getImage();
						}
						if (!TextUtils.isEmpty(image)) {
							stringtoBitmap(image);
						}

						String selectioncode = "";
						if (t == null) {
						} else {
							selectioncode = t.getSelectionCode();
						}

						// For "[a,b,c,d,e,f,g,h]" the brackets come off and the split gives eight
						// labels, which fill the keys in order.
						if (!TextUtils.isEmpty(selectioncode)) {
							// strip the enclosing brackets before splitting the key list
							selectioncode = selectioncode.substring(1,
									selectioncode.length() - 1);
							String[] selectionCodeKeys = selectioncode.split(",");
							refreshVerifyKeyboard(selectionCodeKeys);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The retry view is shown here.
						mVerifyRetryView.setVisibility(View.VISIBLE);
					}

				},null, VCodeTO.class);

		// The request runs asynchronously, and the view updates happen only in the callbacks
		// above.
		RequestManager.startRequest(mContext, requset);
	}

	public void setOnSubmitListener(IOnSubmitListener listener) {
		mListener = listener;
	}

	/**
	 * onSubmit receives the code with its spaces already stripped and exactly four characters
	 * long.
	 */
	public interface IOnSubmitListener {
		public void onSubmit(String verify);
	}

}
