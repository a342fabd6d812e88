/*
 * Inflates a layout into this LinearLayout, looks up a title, a network image and a description
 * once during construction, then fills them from a WelFareVipModelTO in setData. Clicks are wired
 * to the image alone, and the image view is exposed for direct use.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.WelFareVipModelTO;
import com.dorrevik.util.SdkUtils;

public class WelFareVIPView extends LinearLayout {

    private TextView title;
    private NetworkImageView image;
    private TextView desc;

    public WelFareVIPView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is attached with this as its parent, so bindViews must run after inflation or
        // its lookups find nothing.
        LayoutInflater.from(context).inflate(R.layout.dcn_welfare_vip, this);
        bindViews();
    }

    public WelFareVIPView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WelFareVIPView(Context context) {
        this(context, null);
    }

    private void bindViews() {
        this.title = (TextView) findViewById(R.id.dcn_welfare_vip_title);
        this.image = (NetworkImageView) findViewById(R.id.dcn_welfare_vip_img);
        this.desc = (TextView) findViewById(R.id.dcn_welfare_vip_des);

    }

    /**
     * Expects a non-null vip; imgWidth goes straight to SdkUtils unchanged.
     */
    public void setData(WelFareVipModelTO vip, int imgWidth) {
        title.setText(vip.getTitle());
        desc.setText(vip.getDes());
        // The image is scaled to the width the panel computed.
        SdkUtils.loadNetworkImage(getContext(), image, vip.getBg_img(), imgWidth);
    }

    public NetworkImageView getNetImg() {
        return this.image;
    }

    /**
     * Only taps on the image reach the listener; taps on the title or description do not.
     */
    public void setListener(OnClickListener mlistener) {
        this.image.setOnClickListener(mlistener);
    }

}
