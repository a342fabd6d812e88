/*
 * Panel for an invalid code. It shows a given bitmap in its image view, and a tap on the refresh
 * button logs a stat event and then calls getQRCodeID on the fragment's qrCodeLoginUiHelper.
 */
package com.dorrevik.fragment.qrcode;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorrevik.R;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.util.StatUtil;

public class QRCodeInvalidHelper extends BaseCodeHelper implements View.OnClickListener{
    private ImageView qrcodeInvalidImage;
    private Button refreshBtn;

    public QRCodeInvalidHelper(LoginFragment2 fragment, View rootView) {
        super(fragment, rootView);
    }

    @Override
    protected void setupViews() {
        qrcodeInvalidImage = (ImageView) rootView.findViewById(R.id.dcn_qrcode_invalid_image);
        refreshBtn = (Button) rootView.findViewById(R.id.dcn_refresh_qrcode_btn);
        refreshBtn.setOnClickListener(this);
    }

    public void onClick(View view) {
        // setupViews registers this listener only on the refresh button.
        if (view.getId()==R.id.dcn_refresh_qrcode_btn) {
            StatUtil.logStatEvent(mContext,"C020");
            fragment.qrCodeLoginUiHelper.getQRCodeID();
        }
    }

    /**
     * QRCodeNormalHelper's expiry timer calls this with the last code bitmap, so this panel shows
     * the code that ran out.
     */
    public void setImage(Bitmap qrCodeBitmap) {
        qrcodeInvalidImage.setImageBitmap(qrCodeBitmap);
    }
}
