/*
 * Panel for a successful scan that wraps its root view. setupViews only looks up the first success
 * text, and nothing in this class changes it afterwards.
 */
package com.dorrevik.fragment.qrcode;

import android.view.View;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.fragment.LoginFragment2;

public class QRCodeSuccessHelper extends BaseCodeHelper {
    private TextView successText1;

    public QRCodeSuccessHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void setupViews() {
        successText1 = (TextView) rootView.findViewById(R.id.dcn_qrcode_success_text1);
    }
}
