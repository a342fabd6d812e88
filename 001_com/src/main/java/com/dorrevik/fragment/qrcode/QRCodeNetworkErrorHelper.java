/*
 * Panel for a network error with one refresh button. A tap asks for a new code ID only when
 * Util.checkNet passes for the context.
 */
package com.dorrevik.fragment.qrcode;

import android.view.View;
import android.widget.Button;

import com.dorrevik.R;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;

public class QRCodeNetworkErrorHelper extends BaseCodeHelper implements View.OnClickListener{
    private Button refreshBtn;

    public QRCodeNetworkErrorHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void setupViews() {
        refreshBtn = (Button)rootView.findViewById(R.id.dcn_refresh_qrcode_btn);
        refreshBtn.setOnClickListener(this);
    }

    public void onClick(View view) {
        // When checkNet fails, the tap is dropped and nothing is shown here.
        if (view.getId() == refreshBtn.getId() && Util.checkNet(mContext)) {
            StatUtil.logStatEvent(mContext,"C020");
            fragment.qrCodeLoginUiHelper.getQRCodeID();
        }
    }
}
