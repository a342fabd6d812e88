package com.dorrevik.skin;

import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Help to Create SkinAttr instance and apply skin change.
 * 皮肤更换逻辑中使用的常量
 * @see com.dorrevik.skin.SkinHelper#applySkin(View, AttributeSet)
 */
public class SkinHelper {
    static final String ALPHA_ATTR_NAME = "dcn_skin_alpha";
    static final String ENABLED_ATTR_NAME = "dcn_skin_enabled";
    static final String DEFAULT_SCHEMA_NAME = "http://schemas.android.com/apk/res-auto";

    /**
     * Filled by SkinAttrFactory.addSkinAttrFactory and applied in registration order, each name
     * once.
     */
    private static List<String> registeredAttrName = new ArrayList<>();

    /**
     * for skin if own attr is not added in the {@link DcnSkinAttrFactory}
     * @param attrName attr name. Exam:"dcn_background"
     */
    static void registerAttrName(String attrName) {
        if(!registeredAttrName.contains(attrName)) {
            registeredAttrName.add(attrName);
        }
    }

    /**
     * apply new skin
     * @param view view to change skin
     * @param attrs attr set
     */
    public static void applySkin(View view, AttributeSet attrs) {
        if(view  == null) {
            return;
        }

        if(attrs == null) {
            return;
        }

        for(String attrName : registeredAttrName) {
            applyAttr(view,attrs,attrName);
        }

    }

    /**
     * find skin attr value with attr name and apply the change to view
     * @param view view
     * @param attrs attr set
     * @param attrName dcn_text
     */
    private static void applyAttr(View view, AttributeSet attrs, String attrName) {
        // An attribute missing from the layout is skipped, and a name no factory handles does
        // nothing.
        String attrValue = attrs.getAttributeValue(DEFAULT_SCHEMA_NAME, attrName);
        if(TextUtils.isEmpty(attrValue)) {
            return;
        }

        BaseSkinAttr skinAttr = SkinAttrFactory.create(attrName);
        if(skinAttr != null) {
            skinAttr.apply(view,attrs,attrName,attrValue);
        }
    }

}
