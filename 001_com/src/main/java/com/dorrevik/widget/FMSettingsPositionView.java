/*
 * Lets the user pick where the floating menu appears: at the screen edge, in the notification bar,
 * or nowhere. Setup restores the saved choice, applies it and shows its label as the title. Each
 * later change is applied, saved and then closes the panel by clicking the cancel view.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.NotificationUtils;
import com.dorrevik.util.Util;

/**
 * <p>
 * 悬浮窗口设置界面
 * </p>
 */
public class FMSettingsPositionView extends FrameLayout {

    private RadioGroup 	mValueGroup;
    private TextView 	mTitle;
    private View        mCancle;

    public FMSettingsPositionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FMSettingsPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FMSettingsPositionView(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Returns the text of the checked button.
     */
    public String getPositionLabel() {
        return ((RadioButton)mValueGroup.findViewById(mValueGroup.getCheckedRadioButtonId())).getText().toString();
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.dcn_float_menu_settings_position, this);
        mTitle = (TextView)findViewById(R.id.dcn_fm_postion_label);
        mValueGroup = (RadioGroup)findViewById(R.id.dcn_fm_postion_value_group);
        mCancle = findViewById(R.id.dcn_float_settings_cancel);
        int radioId = Util.getFloatingSettingRadioId(context);
        // A stored id of zero or below falls back to the first option, showing at the screen edge.
        if(radioId <= 0){
            radioId=R.id.dcn_fm_postion_value_0;
        }
        // Checked before the listener is attached, so it does not fire here; updateFloatMenu is
        // therefore called once at the end of init.
        mValueGroup.check(radioId);
        RadioButton radioButton = (RadioButton) mValueGroup.findViewById(radioId);
        mTitle.setText(radioButton.getText());
        mValueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateFloatMenu(checkedId, context);

                mTitle.setText(((RadioButton)group.findViewById(checkedId)).getText());
                
                Util.setFloatingSettingRadioId(context,group.getCheckedRadioButtonId());
                // Clicking the cancel view closes the panel after every change.
                mCancle.performClick();
            }
        });
        
        updateFloatMenu(radioId, context);
    }
    
    /**
     * An id matching none of the three options changes nothing.
     */
    private void updateFloatMenu(int floatingMenuId, Context context) {
        //推送浮窗
        if(floatingMenuId == R.id.dcn_fm_postion_value_0){//在屏幕边缘显示
            // Screen edge: shows the floating icon and clears the notification.
            Dorrevik.getInstance().showDorrevikIconAfterLogined(true);
            NotificationUtils.clearNotify(context);//清除通知
        }else if(floatingMenuId == R.id.dcn_fm_postion_value_1){//在通知栏显示
            // Notification bar: shows the notification and hides the floating icon.
            NotificationUtils.showNotify(context);
            Dorrevik.getInstance().showDorrevikIconAfterLogined(false);
        }else if(floatingMenuId == R.id.dcn_fm_postion_value_2){//不显示
            // Hidden: clears the notification and hides the floating icon.
            NotificationUtils.clearNotify(context);//清除通知
            Dorrevik.getInstance().showDorrevikIconAfterLogined(false);
        }
    }
}
